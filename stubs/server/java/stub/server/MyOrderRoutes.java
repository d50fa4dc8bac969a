// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * My orders: the logged-in user's purchase orders, cancelling one and rating one.
 *
 * Orders live in collection "orders" (created by app_trade_create), one record per order with the
 * fields of the app's order object (OrderParser's "order"): id, user_id, order_no, status,
 * product_id, sku_id, dealer_id, num, deposit, price, created, ... A field a record lacks is
 * answered with its empty value (0, "", false). The record may carry its own "sku_props" in the
 * reply's shape ([{"prop_name":{name..},"prop_values":[{value..}]}]); otherwise they are made from
 * its SKU's "props" (ids of "prop_values", each naming its "prop_names" row).
 *
 * Status (the app's labels): 0 unpaid (not listed: the app has no label for it), 1 deposit paid, 2-4 dealer chosen (4 = may be rated), 5-7 rated or
 * done, 8 cancel requested, 9-12 refunded/cancelled/terminated. Cancelling is allowed below 3 and
 * sets 8; rating is allowed at 4, stores the ratings and sets 5.
 */
public class MyOrderRoutes implements ShopServer.Routes {

    /** The order object's integer fields (OrderParser reads them with getInt). */
    static final String[] INTS = {"id", "user_id", "status", "origin", "trade_id", "product_id", "sku_id",
            "sales_dept_id", "dealer_id", "micro_broker_id", "num", "point", "micro_broker_commission_id",
            "refund_status", "refund_user_alipay_id", "refund_time", "refund_no", "rating_time",
            "deposit_transfered_dealer_status", "deposit_transfered_dealer_no", "overall_rating",
            "attitude_rating", "promptness_rating", "ended", "created"};
    static final String[] STRINGS = {"order_no", "deposit", "price", "remark", "phone", "address", "commission",
            "refund_user_alipay_account", "refund_amount", "vin", "contract_path", "plate_city", "plate_province",
            "deposit_transfered_dealer_time", "rating", "terminate_reason"};
    static final String[] BOOLEANS = {"contract_approved", "user_rated"};

    @Override
    public void register(final ShopServer server) {
        server.on("/api/app/mall/purchase_order_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                List<JsonObject> mine = store.findAllBy("orders", "user_id", user.get("id"));
                mine.removeIf(o -> !o.has("status") || o.get("status").getAsInt() == 0);
                String order = r.param("order").isEmpty() ? "-created,-id" : r.param("order");
                JsonArray out = new JsonArray();
                for (JsonObject o : ShopServer.select(mine, r.jsonParam("where"), order,
                        r.intParam("skip", 0), r.intParam("limit", 0), null)) {
                    out.add(ext(store, user, o));
                }
                return ShopServer.ok("orders_ext", out);
            }
        });

        server.on("/api/app/mall/purchase_order_cancel", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject o = ownOrder(server.store(), r);
                if (o.get("status").getAsInt() >= 3) {
                    throw new ApiError(400, "该订单不能取消");
                }
                o.addProperty("status", 8);
                Store.touch(o);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/purchase_order_rating", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject o = ownOrder(server.store(), r);
                if (o.get("status").getAsInt() != 4 || o.has("user_rated") && o.get("user_rated").getAsBoolean()) {
                    throw new ApiError(400, "该订单不能评价");
                }
                for (String f : new String[]{"overall_rating", "attitude_rating", "promptness_rating"}) {
                    int v = r.intParam(f, 0);
                    if (v < 0 || v > 5) {
                        throw new ApiError(400, f + " must be 0..5");
                    }
                    o.addProperty(f, v);
                }
                o.addProperty("rating", r.param("rating"));
                o.addProperty("user_rated", true);
                o.addProperty("rating_time", Store.now());
                o.addProperty("status", 5);
                Store.touch(o);
                return ShopServer.ok();
            }
        });
    }

    /** The order named by ?id= that belongs to the logged-in user, completed with its defaults. */
    static JsonObject ownOrder(Store store, Request r) {
        JsonObject user = r.requireUser();
        JsonObject o = store.byId("orders", r.longParam("id", 0));
        if (o == null || !ShopServer.sameValue(o.get("user_id"), user.get("id"))) {
            throw new ApiError(404, "订单不存在");
        }
        complete(o);
        return o;
    }

    /** Adds every order field the record lacks, with its empty value. */
    static void complete(JsonObject o) {
        for (String f : INTS) {
            if (!o.has(f) || o.get(f).isJsonNull()) {
                o.addProperty(f, 0);
            }
        }
        for (String f : STRINGS) {
            if (!o.has(f) || o.get(f).isJsonNull()) {
                o.addProperty(f, "");
            }
        }
        for (String f : BOOLEANS) {
            if (!o.has(f) || o.get(f).isJsonNull()) {
                o.addProperty(f, false);
            }
        }
    }

    /** One element of orders_ext: the order with its user, dealer, product and SKU properties. */
    static JsonObject ext(Store store, JsonObject user, JsonObject record) {
        complete(record);
        JsonObject order = record.deepCopy();
        order.remove("sku_props");
        JsonObject product = store.byId("products", order.get("product_id").getAsLong());
        JsonObject dealer = store.byId("dealers", order.get("dealer_id").getAsLong());
        String gender = ShopServer.str(user, "gender");
        JsonObject e = new JsonObject();
        e.addProperty("user_name", ShopServer.str(user, "name"));
        e.addProperty("user_gender", gender.matches("\\d+") ? Integer.parseInt(gender) : 0);
        e.addProperty("dealer_name", ShopServer.str(dealer, "name"));
        e.addProperty("product_name", ShopServer.str(product, "name"));
        e.addProperty("product_img", ShopServer.str(product, "main_img"));
        e.add("order", order);
        e.add("sku_props", skuProps(store, record));
        return e;
    }

    /** The record's own "sku_props", else one row per property value of its SKU's "props". */
    private static JsonArray skuProps(Store store, JsonObject record) {
        if (record.has("sku_props") && record.get("sku_props").isJsonArray()) {
            return record.getAsJsonArray("sku_props");
        }
        JsonArray out = new JsonArray();
        JsonObject sku = store.byId("skus", record.get("sku_id").getAsLong());
        if (sku == null || !sku.has("props")) {
            return out;
        }
        for (JsonElement vid : sku.getAsJsonArray("props")) {
            JsonObject value = store.byId("prop_values", vid.getAsLong());
            if (value == null) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.add("prop_name", store.byId("prop_names", value.get("prop_name_id").getAsLong()));
            JsonArray values = new JsonArray();
            values.add(value);
            entry.add("prop_values", values);
            out.add(entry);
        }
        return out;
    }
}
