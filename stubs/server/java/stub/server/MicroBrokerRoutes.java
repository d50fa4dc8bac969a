// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The micro-broker centre: the user's own broker record (apply, read, correct), the broker's
 * commissions, the orders made through the broker, the commission rates by product line, and the
 * broker's test-drive referrals (trials).
 *
 * Collections:
 * - "micro_brokers": one per user (user_id), with every key Micro_brokerParser reads. status 1
 *   pending, 2 active, 3 disabled, 4 rejected; type 1 dealer broker, 2 value customer, 3 first-level
 *   broker. Approving, disabling and rejecting belong to the back office: here they are edits of the
 *   stored record. commission / already_credited / not_credited are the sums of the broker's
 *   commissions (all / confirmed / unconfirmed), as integer text.
 * - "micro_broker_commissions": micro_broker_id, type (1 order, 2 trial), type_id, date, commission
 *   (integer text), confirmed.
 * - "micro_broker_trials": micro_broker_id, dealer_id, user_name, user_drving_license, user_phone,
 *   commission, date, status (1 applied, 2 confirmed, 3 cancelled), micro_broker_commission_id,
 *   user_drving_license_photo (URLs).
 * - "micro_broker_commission_rates" (seeded): product_line_id, order_commission, trial_commission,
 *   use_rate, order_commission_rate.
 * - read only: "orders" (the mall's; those with this broker's micro_broker_id), "dealers",
 *   "products", "users".
 *
 * Lists take where/order/skip/limit on the record itself (the "micro_broker_commission",
 * "micro_broker_trial" or "order" of the reply rows).
 */
public class MicroBrokerRoutes implements ShopServer.Routes {

    static final String BROKERS = "micro_brokers";
    static final String COMMISSIONS = "micro_broker_commissions";
    static final String TRIALS = "micro_broker_trials";
    static final String RATES = "micro_broker_commission_rates";

    /** The type names, stored as the record's "property" (shown as 属性). */
    static final String[] TYPE_NAMES = {"", "经销商微客", "价值客户", "一级微客"};

    /** The fields of an application (micro_broker_add, full micro_broker_update). */
    static final String[] APPLY_STRINGS = {"name", "phone", "address", "vin", "model", "remark"};
    static final String[] APPLY_INTS = {"dealer_id", "buy_date", "type"};

    static final String[] TRIAL_STRINGS = {"user_name", "user_drving_license", "user_phone"};

    @Override
    public void register(final ShopServer server) {
        // {"micro_broker": {..} | null}
        server.on("/api/app/mall/micro_broker_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                JsonObject broker = store.findBy(BROKERS, "user_id", user.get("id"));
                if (broker != null) {
                    credit(store, broker);
                }
                return ShopServer.ok("micro_broker", broker == null ? JsonNull.INSTANCE : broker);
            }
        });

        // The application: a new record with status 1 (pending).
        server.on("/api/app/mall/micro_broker_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                if (store.findBy(BROKERS, "user_id", user.get("id")) != null) {
                    throw new ApiError(409, "您已申请过微客");
                }
                JsonObject b = new JsonObject();
                long id = store.nextId(BROKERS);
                b.addProperty("id", id);
                b.addProperty("user_id", user.get("id").getAsLong());
                b.addProperty("status", 1);
                b.addProperty("dealer_id", 0);
                b.addProperty("commission", "0");
                b.addProperty("not_credited", "0");
                b.addProperty("already_credited", "0");
                b.addProperty("share_url", r.baseUrl() + "/app/auth?mbId=" + id);
                b.addProperty("share_times", 0);
                b.addProperty("name", "");
                b.addProperty("qq", 0);
                b.addProperty("wechat", "");
                b.addProperty("phone", "");
                b.addProperty("address", "");
                b.addProperty("vin", "");
                b.addProperty("leader", false);
                b.addProperty("purchase_order_num", 0);
                b.addProperty("buy_date", 0);
                b.addProperty("model", "");
                b.addProperty("remark", "");
                b.addProperty("approval", "");
                b.addProperty("property", "");
                b.addProperty("value_client_name", "");
                b.addProperty("type", 1);
                apply(r, b);
                store.insert(BROKERS, b);
                return ShopServer.ok();
            }
        });

        // The user's own record: the whole application (re-submitting a rejected one makes it
        // pending again) or just phone, address and remark. A disabled broker cannot change it.
        server.on("/api/app/mall/micro_broker_update", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject b = ownBroker(server.store(), r);
                if (b.get("status").getAsInt() == 3) {
                    throw new ApiError(403, "您的微客已被禁用");
                }
                apply(r, b);
                if (b.get("status").getAsInt() == 4) {
                    b.addProperty("status", 1);
                }
                Store.touch(b);
                return ShopServer.ok();
            }
        });

        // {"micro_broker_commission_ext_slice":[{"micro_broker_commission":{..}, phone_num,
        // micro_broker_name, dealer_name, dealer_telephone_num, dealer_mobilephone_num}]}
        server.on("/api/app/mall/micro_broker_commission_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject b = ownBroker(store, r);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : store.findAllBy(COMMISSIONS, "micro_broker_id", b.get("id"))) {
                    JsonObject row = ext(store, b);
                    row.add("micro_broker_commission", c);
                    rows.add(row);
                }
                return ShopServer.ok("micro_broker_commission_ext_slice", ShopServer.select(rows, r, view("micro_broker_commission")));
            }
        });

        // {"orders_ext":[{"product_name", "user_name" (the buyer), "order":{..}}]}
        server.on("/api/app/mall/micro_broker_order_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject b = ownBroker(store, r);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : store.findAllBy("orders", "micro_broker_id", b.get("id"))) {
                    JsonObject row = new JsonObject();
                    JsonObject product = o.has("product_id") && o.get("product_id").isJsonPrimitive()
                            ? store.byId("products", o.get("product_id").getAsLong()) : null;
                    row.addProperty("product_name", ShopServer.str(product, "name"));
                    JsonObject buyer = o.has("user_id") ? store.byId("users", o.get("user_id").getAsLong()) : null;
                    String buyerName = ShopServer.str(buyer, "name");
                    row.addProperty("user_name", buyerName.isEmpty() ? ShopServer.str(buyer, "nickname") : buyerName);
                    row.add("order", o);
                    rows.add(row);
                }
                return ShopServer.ok("orders_ext", ShopServer.select(rows, r, view("order")));
            }
        });

        // {"micro_broker_commission_rates":[{product_line_id, order_commission, trial_commission,
        // use_rate, order_commission_rate}]}; public.
        server.on("/api/app/mall/micro_broker_commission_rate_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("micro_broker_commission_rates", ShopServer.select(server.store().all(RATES), r));
            }
        });

        // {"micro_broker_trial_ext_slice":[{phone_num, micro_broker_name, dealer_mobilephone_num,
        // dealer_telephone_num, dealer_name, "micro_broker_trial":{..}}]}; cancelled ones included.
        server.on("/api/app/mall/micro_broker_trial_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject b = ownBroker(store, r);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : store.findAllBy(TRIALS, "micro_broker_id", b.get("id"))) {
                    JsonObject row = ext(store, b);
                    row.add("micro_broker_trial", t);
                    rows.add(row);
                }
                return ShopServer.ok("micro_broker_trial_ext_slice", ShopServer.select(rows, r, view("micro_broker_trial")));
            }
        });

        // A new referral (status 1) of an active broker, at the broker's dealer.
        server.on("/api/app/mall/micro_broker_trial_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject b = ownBroker(store, r);
                if (b.get("status").getAsInt() != 2) {
                    throw new ApiError(403, "微客状态不正常");
                }
                JsonObject t = new JsonObject();
                t.addProperty("id", store.nextId(TRIALS));
                t.addProperty("micro_broker_id", b.get("id").getAsLong());
                t.addProperty("dealer_id", b.get("dealer_id").getAsLong());
                t.addProperty("user_name", "");
                t.addProperty("user_drving_license", "");
                t.addProperty("user_phone", "");
                t.addProperty("commission", "0");
                t.addProperty("date", 0);
                t.addProperty("status", 1);
                t.addProperty("micro_broker_commission_id", 0);
                t.add("user_drving_license_photo", new JsonArray());
                trial(r, t);
                if (ShopServer.str(t, "user_name").isEmpty() || ShopServer.str(t, "user_drving_license").isEmpty()) {
                    throw new ApiError(400, "请完善信息");
                }
                store.insert(TRIALS, t);
                return ShopServer.ok();
            }
        });

        // ?id=: with the referral's fields, changes them; with none (the list's delete), cancels it
        // (status 3). Only the broker's own applied (status 1) referrals.
        server.on("/api/app/mall/micro_broker_trial_update", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonObject b = ownBroker(store, r);
                JsonObject t = store.byId(TRIALS, r.longParam("id", 0));
                if (t == null || !ShopServer.sameValue(t.get("micro_broker_id"), b.get("id"))) {
                    throw new ApiError(404, "没有该试驾");
                }
                if (t.get("status").getAsInt() != 1) {
                    throw new ApiError(403, "该试驾已确认或已取消");
                }
                if (trial(r, t) == 0) {
                    t.addProperty("status", 3);
                }
                Store.touch(t);
                return ShopServer.ok();
            }
        });
    }

    /** The user's broker record, or 401 (not logged in) / 404 (not a broker). */
    static JsonObject ownBroker(Store store, Request r) {
        JsonObject user = r.requireUser();
        JsonObject b = store.findBy(BROKERS, "user_id", user.get("id"));
        if (b == null) {
            throw new ApiError(404, "您还不是微客");
        }
        return b;
    }

    /** Copies the application fields that were sent; the type also sets the property. */
    static void apply(Request r, JsonObject b) {
        for (String f : APPLY_STRINGS) {
            if (r.has(f)) {
                b.addProperty(f, r.param(f));
            }
        }
        for (String f : APPLY_INTS) {
            if (r.has(f)) {
                b.addProperty(f, r.longParam(f, 0));
            }
        }
        if (r.has("leader")) {
            b.addProperty("leader", Boolean.parseBoolean(r.param("leader")));
        }
        int type = b.get("type").getAsInt();
        if (r.has("type") && type > 0 && type < TYPE_NAMES.length) {
            b.addProperty("property", TYPE_NAMES[type]);
        }
    }

    /** Copies the referral fields that were sent; returns how many there were. */
    static int trial(Request r, JsonObject t) {
        int n = 0;
        for (String f : TRIAL_STRINGS) {
            if (r.has(f)) {
                t.addProperty(f, r.param(f));
                n++;
            }
        }
        if (r.has("date")) {
            t.addProperty("date", r.longParam("date", 0));
            n++;
        }
        JsonElement photos = r.jsonParam("user_drving_license_photo");
        if (photos != null) {
            if (!photos.isJsonArray()) {
                throw new ApiError(400, "user_drving_license_photo must be an array");
            }
            t.add("user_drving_license_photo", photos);
            n++;
        }
        return n;
    }

    /** The outer keys of a commission or trial row: the broker's phone and name, and its dealer. */
    static JsonObject ext(Store store, JsonObject b) {
        JsonObject dealer = store.byId("dealers", b.get("dealer_id").getAsLong());
        JsonObject row = new JsonObject();
        row.addProperty("phone_num", ShopServer.str(b, "phone"));
        row.addProperty("micro_broker_name", ShopServer.str(b, "name"));
        row.addProperty("dealer_mobilephone_num", ShopServer.str(dealer, "mobilephone"));
        row.addProperty("dealer_telephone_num", ShopServer.str(dealer, "telephone"));
        row.addProperty("dealer_name", ShopServer.str(dealer, "name"));
        return row;
    }

    /** Sums the broker's commissions into commission / already_credited / not_credited. */
    static void credit(Store store, JsonObject b) {
        long yes = 0;
        long no = 0;
        for (JsonObject c : store.findAllBy(COMMISSIONS, "micro_broker_id", b.get("id"))) {
            long amount = (long) Double.parseDouble(ShopServer.str(c, "commission"));
            if (c.get("confirmed").getAsBoolean()) {
                yes += amount;
            } else {
                no += amount;
            }
        }
        b.addProperty("commission", String.valueOf(yes + no));
        b.addProperty("already_credited", String.valueOf(yes));
        b.addProperty("not_credited", String.valueOf(no));
    }

    static Function<JsonObject, JsonObject> view(final String key) {
        return new Function<JsonObject, JsonObject>() {
            @Override
            public JsonObject apply(JsonObject row) {
                return row.getAsJsonObject(key);
            }
        };
    }
}
