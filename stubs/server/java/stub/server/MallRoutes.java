// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The mall: product lines, categories, product detail, SKUs and their properties, ratings, the
 * cart, favourite products, and trades (orders) with the Alipay deposit request.
 *
 * Seed collections: "products" (each with "bind_props": ids of its attribute values), "skus"
 * (each with "props": ids of its property values, one per SKU property row of its category),
 * "product_lines", "categories", "prop_names" (prop_type 1: chosen per SKU, 2: product
 * attribute), "prop_values", "product_ratings". Created by the calls: "carts", "product_favorites"
 * (listed and deleted by ProductFavoriteRoutes), "trades", "orders" (one per unit bought, with
 * every field of Parser.OrderParser's "order" plus the SKU's "sku_props" rows in that parser's
 * shape; listed by MyOrderRoutes).
 *
 * A SKU's on_sale reads false once its sale_end has passed. Replies carry every key the app's
 * parsers read (CarsParser, ShoppingCartParser, FavoriteCarParser).
 */
public class MallRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        // {"product_lines":[{id, name, created, modified}]}
        server.on("/api/app/mall/product_line_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("product_lines", ShopServer.select(server.store().all("product_lines"), r));
            }
        });

        // {"categories":[{id, name, created, modified}]}
        server.on("/api/app/mall/category_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("categories", ShopServer.select(server.store().all("categories"), r));
            }
        });

        // {"product_ext":{"product":{..},"bind_props":[{pid, pname, vid, vname, sort_order}]}}
        server.on("/api/app/mall/product_ext_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject product = product(store, r.longParam("id", 0));
                JsonObject p = product.deepCopy();
                p.remove("bind_props");
                JsonObject ext = new JsonObject();
                ext.add("product", p);
                ext.add("bind_props", props(store, product.getAsJsonArray("bind_props")));
                return ShopServer.ok("product_ext", ext);
            }
        });

        // {"product_ratings":[{user_name, rating_time, overall_rating, attitude_rating,
        // promptness_rating, rating}]}, newest first: the seeded ratings and the rated orders.
        server.on("/api/app/mall/product_ratings_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                long id = product(store, r.longParam("id", 0)).get("id").getAsLong();
                List<JsonObject> ratings = new ArrayList<JsonObject>();
                for (JsonObject o : store.findAllBy("product_ratings", "product_id", id)) {
                    ratings.add(o);
                }
                for (JsonObject o : store.findAllBy("orders", "product_id", id)) {
                    if (!o.get("user_rated").getAsBoolean()) {
                        continue;
                    }
                    JsonObject user = store.byId("users", o.get("user_id").getAsLong());
                    JsonObject rating = new JsonObject();
                    String name = ShopServer.str(user, "nickname");
                    rating.addProperty("user_name", name.isEmpty() ? ShopServer.str(user, "name") : name);
                    for (String f : new String[]{"rating_time", "overall_rating", "attitude_rating",
                            "promptness_rating", "rating"}) {
                        rating.add(f, o.get(f));
                    }
                    ratings.add(rating);
                }
                return ShopServer.ok("product_ratings", ShopServer.select(ratings, r.jsonParam("where"),
                        "-rating_time", r.intParam("skip", 0), r.intParam("limit", 0), null));
            }
        });

        // {"sku_props_ext":[{"prop_name":{..},"prop_values":[{..}]}]}: the property rows of the
        // product's SKUs in sort order, each with the values its SKUs use.
        server.on("/api/app/mall/product_sku_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject product = product(store, r.longParam("id", 0));
                JsonArray values = new JsonArray();
                for (JsonObject sku : store.findAllBy("skus", "product_id", product.get("id"))) {
                    values.addAll(sku.getAsJsonArray("props"));
                }
                return ShopServer.ok("sku_props_ext", propRows(store, values));
            }
        });

        // {"skus_ext":[{"sku_props":[{pid, pname, vid, vname, sort_order}],"sku":{..}}]} of the
        // product_id sent; sku_props in the same row order as product_sku_get_all.
        server.on("/api/app/mall/skus_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject product = product(store, r.longParam("product_id", 0));
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject sku : ShopServer.select(store.findAllBy("skus", "product_id", product.get("id")), r)) {
                    JsonObject ext = new JsonObject();
                    ext.add("sku_props", props(store, sku.getAsJsonArray("props")));
                    ext.add("sku", skuView(sku));
                    out.add(ext);
                }
                return ShopServer.ok("skus_ext", out);
            }
        });

        // Body {product_id, sku_id, product_num}; the same SKU again adds to the line's count.
        server.on("/api/app/mall/cart_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                JsonObject sku = sku(store, r.longParam("product_id", 0), r.longParam("sku_id", 0));
                int num = count(r);
                for (JsonObject cart : store.findAllBy("carts", "user_id", user.get("id"))) {
                    if (ShopServer.sameValue(cart.get("sku_id"), sku.get("id"))) {
                        cart.addProperty("product_num", cart.get("product_num").getAsInt() + num);
                        Store.touch(cart);
                        return ShopServer.ok("id", cart.get("id"));
                    }
                }
                JsonObject cart = new JsonObject();
                cart.addProperty("user_id", user.get("id").getAsLong());
                cart.add("product_id", sku.get("product_id"));
                cart.add("sku_id", sku.get("id"));
                cart.addProperty("product_num", num);
                return ShopServer.ok("id", store.insert("carts", cart).get("id"));
            }
        });

        // {"carts_ext":[{"cart":{id, user_id, product_id, product_num, sku_id}, product_main_img,
        // product_name, product_list, sku_deposit (number), sku_stand_price, sku_shop_price,
        // sku_quantity, sku_stand_price_max, sku_discount_price, sku_on_sale, sku_sale_end}]}
        server.on("/api/app/mall/cart_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject cart : ShopServer.select(store.findAllBy("carts", "user_id", user.get("id")), r)) {
                    JsonObject product = store.byId("products", cart.get("product_id").getAsLong());
                    JsonObject sku = store.byId("skus", cart.get("sku_id").getAsLong());
                    if (product == null || sku == null) {
                        continue;
                    }
                    sku = skuView(sku);
                    JsonObject line = new JsonObject();
                    JsonObject c = new JsonObject();
                    for (String f : new String[]{"id", "user_id", "product_id", "product_num", "sku_id"}) {
                        c.add(f, cart.get(f));
                    }
                    line.add("cart", c);
                    line.add("product_main_img", product.get("main_img"));
                    line.add("product_name", product.get("name"));
                    line.add("product_list", product.get("list"));
                    line.addProperty("sku_deposit", new BigDecimal(sku.get("deposit").getAsString()));
                    line.add("sku_stand_price", sku.get("standard_price"));
                    line.add("sku_shop_price", sku.get("shop_price"));
                    line.add("sku_quantity", sku.get("quantity"));
                    line.add("sku_stand_price_max", sku.get("standard_price_max"));
                    line.add("sku_discount_price", sku.get("discount_price"));
                    line.add("sku_on_sale", sku.get("on_sale"));
                    line.add("sku_sale_end", sku.get("sale_end"));
                    out.add(line);
                }
                return ShopServer.ok("carts_ext", out);
            }
        });

        // ?id=<cart id>, body {product_id, sku_id, product_num}: the line's new count.
        server.on("/api/app/mall/cart_update", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject cart = ShopServer.owned(server.store(), "carts", r);
                cart.addProperty("product_num", count(r));
                Store.touch(cart);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/cart_delete", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject cart = ShopServer.owned(server.store(), "carts", r);
                server.store().delete("carts", cart.get("id").getAsLong());
                return ShopServer.ok();
            }
        });

        // Body {product_id}.
        server.on("/api/app/mall/product_favorite_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                JsonObject product = product(store, r.longParam("product_id", 0));
                for (JsonObject f : store.findAllBy("product_favorites", "user_id", user.get("id"))) {
                    if (ShopServer.sameValue(f.get("product_id"), product.get("id"))) {
                        throw new ApiError(409, "已收藏");
                    }
                }
                JsonObject f = new JsonObject();
                f.add("product_id", product.get("id"));
                f.add("user_id", user.get("id"));
                return ShopServer.ok("id", store.insert("product_favorites", f).get("id"));
            }
        });

        // Body {num, product_id:[..], sku_id:[..] (one entry per unit), name, phone, address,
        // remark, plate_province, plate_city}: a trade (unpaid, status 0) and one order per unit.
        // Reply {"error":..,"id":<trade id>}.
        server.on("/api/app/mall/app_trade_create", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                JsonArray productIds = array(r.get("product_id"));
                JsonArray skuIds = array(r.get("sku_id"));
                int num = r.intParam("num", 0);
                if (num < 1 || productIds.size() != num || skuIds.size() != num) {
                    throw new ApiError(400, "num must equal the number of product_id and sku_id entries");
                }
                for (String f : new String[]{"name", "phone", "address"}) {
                    if (r.param(f).trim().isEmpty()) {
                        throw new ApiError(400, "请先完善信息");
                    }
                }
                List<JsonObject> skus = new ArrayList<JsonObject>();
                BigDecimal deposit = BigDecimal.ZERO;
                for (int i = 0; i < num; i++) {
                    JsonObject sku = sku(store, productIds.get(i).getAsLong(), skuIds.get(i).getAsLong());
                    skus.add(sku);
                    deposit = deposit.add(new BigDecimal(sku.get("deposit").getAsString()));
                }
                long now = Store.now();
                JsonObject trade = new JsonObject();
                long tradeId = store.nextId("trades");
                trade.addProperty("id", tradeId);
                trade.addProperty("trade_no", String.format("T%d%04d", now, tradeId));
                trade.add("user_id", user.get("id"));
                trade.addProperty("num", num);
                trade.addProperty("deposit", deposit.setScale(2).toPlainString());
                trade.addProperty("status", 0);
                store.insert("trades", trade);
                for (int i = 0; i < num; i++) {
                    JsonObject sku = skuView(skus.get(i));
                    JsonObject product = store.byId("products", sku.get("product_id").getAsLong());
                    boolean sale = sku.get("on_sale").getAsBoolean() && sku.get("quantity").getAsInt() > 0;
                    JsonObject o = new JsonObject();
                    long id = store.nextId("orders");
                    o.addProperty("id", id);
                    o.add("user_id", user.get("id"));
                    o.addProperty("order_no", String.format("%s%02d", trade.get("trade_no").getAsString(), i + 1));
                    o.addProperty("status", 0);
                    o.addProperty("origin", 1);
                    o.addProperty("trade_id", tradeId);
                    o.add("product_id", sku.get("product_id"));
                    o.add("sku_id", sku.get("id"));
                    o.add("sales_dept_id", product.get("sales_dept_id"));
                    o.addProperty("dealer_id", 0);
                    o.addProperty("micro_broker_id", 0);
                    o.addProperty("num", 1);
                    o.addProperty("deposit", sku.get("deposit").getAsString());
                    o.addProperty("price", sku.get(sale ? "discount_price" : "shop_price").getAsString());
                    o.addProperty("name", r.param("name"));
                    o.addProperty("remark", r.param("remark"));
                    o.addProperty("phone", r.param("phone"));
                    o.addProperty("point", 0);
                    o.addProperty("address", r.param("address"));
                    o.addProperty("commission", "0.00");
                    o.addProperty("micro_broker_commission_id", 0);
                    o.addProperty("refund_status", 0);
                    o.addProperty("refund_user_alipay_id", 0);
                    o.addProperty("refund_user_alipay_account", "");
                    o.addProperty("refund_amount", "0.00");
                    o.addProperty("refund_time", 0);
                    o.addProperty("refund_no", 0);
                    o.addProperty("vin", "");
                    o.addProperty("contract_path", "");
                    o.addProperty("rating_time", 0);
                    o.addProperty("plate_city", r.param("plate_city"));
                    o.addProperty("plate_province", r.param("plate_province"));
                    o.addProperty("contract_approved", false);
                    o.addProperty("deposit_transfered_dealer_status", 0);
                    o.addProperty("deposit_transfered_dealer_no", 0);
                    o.addProperty("deposit_transfered_dealer_time", "");
                    o.addProperty("overall_rating", 0);
                    o.addProperty("attitude_rating", 0);
                    o.addProperty("promptness_rating", 0);
                    o.addProperty("rating", "");
                    o.addProperty("ended", 0);
                    o.addProperty("user_rated", false);
                    o.addProperty("terminate_reason", "");
                    o.add("sku_props", propRows(store, skus.get(i).getAsJsonArray("props")));
                    store.insert("orders", o);
                }
                return ShopServer.ok("id", tradeId);
            }
        });

        // ?id=<trade id>: {"error":..,"alipay_info":{"pay_req_str":"<order string>"}} for an
        // unpaid trade of the user.
        server.on("/api/app/mall/trade_deposit_alipay_info_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject trade = ShopServer.owned(server.store(), "trades", r);
                if (trade.get("status").getAsInt() != 0) {
                    throw new ApiError(409, "该订单已支付");
                }
                JsonObject info = new JsonObject();
                // Unlike an order string for Alipay's mobile.securitypay.pay service, this one has
                // no partner, seller_id, sign or sign_type, so Alipay would not take it for a real
                // payment.
                info.addProperty("pay_req_str", "out_trade_no=\"" + trade.get("trade_no").getAsString()
                        + "\"&subject=\"购车定金\"&total_fee=\"" + trade.get("deposit").getAsString()
                        + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
                return ShopServer.ok("alipay_info", info);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject product(Store store, long id) {
        JsonObject p = store.byId("products", id);
        if (p == null) {
            throw new ApiError(404, "商品不存在");
        }
        return p;
    }

    /** The SKU, which must belong to the product. */
    private static JsonObject sku(Store store, long productId, long skuId) {
        JsonObject sku = store.byId("skus", skuId);
        if (sku == null || sku.get("product_id").getAsLong() != productId || store.byId("products", productId) == null) {
            throw new ApiError(404, "暂无车型");
        }
        return sku;
    }

    private static int count(Request r) {
        int num = r.intParam("product_num", 0);
        if (num < 1) {
            throw new ApiError(400, "product_num must be at least 1");
        }
        return num;
    }

    private static JsonArray array(JsonElement e) {
        if (e == null) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** A copy of the SKU without its "props", on_sale false once sale_end has passed. */
    private static JsonObject skuView(JsonObject sku) {
        JsonObject s = sku.deepCopy();
        s.remove("props");
        if (s.get("on_sale").getAsBoolean() && s.get("sale_end").getAsLong() <= Store.now()) {
            s.addProperty("on_sale", false);
        }
        return s;
    }

    /** The prop values of the ids, in row order: [{pid, pname, vid, vname, sort_order}]. */
    private static JsonArray props(Store store, JsonArray valueIds) {
        JsonArray out = new JsonArray();
        for (JsonObject[] nv : sortedValues(store, valueIds)) {
            JsonObject p = new JsonObject();
            p.add("pid", nv[0].get("id"));
            p.add("pname", nv[0].get("name"));
            p.add("vid", nv[1].get("id"));
            p.add("vname", nv[1].get("value"));
            p.add("sort_order", nv[0].get("sort_order"));
            out.add(p);
        }
        return out;
    }

    /** The prop rows of the value ids: [{"prop_name":{..},"prop_values":[{..}]}], distinct values. */
    private static JsonArray propRows(Store store, JsonArray valueIds) {
        JsonArray out = new JsonArray();
        JsonObject row = null;
        for (JsonObject[] nv : sortedValues(store, valueIds)) {
            if (row == null || row.get("prop_name") != nv[0]) {
                row = new JsonObject();
                row.add("prop_name", nv[0]);
                row.add("prop_values", new JsonArray());
                out.add(row);
            }
            JsonArray values = row.getAsJsonArray("prop_values");
            if (!values.contains(nv[1])) {
                values.add(nv[1]);
            }
        }
        return out;
    }

    /** [prop name, prop value] pairs, by the name's sort_order and id, then the value's. */
    private static List<JsonObject[]> sortedValues(Store store, JsonArray valueIds) {
        List<JsonObject[]> pairs = new ArrayList<JsonObject[]>();
        if (valueIds == null) {
            return pairs;
        }
        for (JsonElement id : valueIds) {
            JsonObject v = store.byId("prop_values", id.getAsLong());
            JsonObject n = v == null ? null : store.byId("prop_names", v.get("prop_name_id").getAsLong());
            if (n != null) {
                pairs.add(new JsonObject[]{n, v});
            }
        }
        Collections.sort(pairs, new Comparator<JsonObject[]>() {
            @Override
            public int compare(JsonObject[] a, JsonObject[] b) {
                for (int i = 0; i < 2; i++) {
                    int c = Long.compare(a[i].get("sort_order").getAsLong(), b[i].get("sort_order").getAsLong());
                    if (c == 0) {
                        c = Long.compare(a[i].get("id").getAsLong(), b[i].get("id").getAsLong());
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
        return pairs;
    }
}
