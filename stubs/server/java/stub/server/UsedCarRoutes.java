// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

/**
 * Used vehicles: the dealer-published listings the app searches, the user's own listings and
 * trade-in requests.
 *
 * Collections: "usedmotor_dealer_published" (seeded: the keys SecondParser.getlist reads from
 * "used_motor_pubished", plus "id"; "status" 1 means on sale), "usedmotor_user_published" (made by
 * usedmotor_user_published_add: the SecondCarPostBean fields, with "user_id" from the token,
 * "status" 0, "dealer_id" 0) and "usedmotor_exchanges" (made by usedmotor_exchange_add: the
 * exchangeBean fields with "user_id").
 *
 * Replies:
 * - usedmotor_dealer_published_ext_get_all: {"error":..,"usedmotor_dealer_published_ext_slice":
 *   [{"dealer_name","dealer_telephone_num","dealer_mobilephone_num","used_motor_pubished":{..}}]}.
 *   The where applies to the listing; besides equality (loose: "4200" equals 4200) a field may hold
 *   {"$gt"|"$gte"|"$lt"|"$lte": number,..}. order/skip/limit as usual.
 * - the two adds (logged in): the {"error":..} envelope.
 */
public class UsedCarRoutes implements ShopServer.Routes {

    /** The bean fields a user listing keeps. */
    static final String[] USER_FIELDS = {"brand", "vehicle", "carrier", "van_type", "van_length", "drive_type",
            "wheelbase", "engine", "vin", "remark", "register_date", "traveled_distance", "suggested_price",
            "user_name", "user_info", "province", "city", "county", "img"};

    /** The bean fields a trade-in keeps. */
    static final String[] EXCHANGE_FIELDS = {"brand", "vehicle", "remark", "engine", "old_carrier", "old_van_type",
            "old_van_length", "old_drive_type", "old_wheelbase", "province", "city", "county", "suggested_price",
            "traveled_distance", "user_name", "user_info", "register_date", "pic", "new_carrier", "new_van_type",
            "new_van_length", "new_drive_type", "new_wheelbase", "new_tonnage", "img"};

    @Override
    public void register(final ShopServer server) {
        server.on("/api/app/mall/usedmotor_dealer_published_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                JsonElement where = r.jsonParam("where");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject car : store.all("usedmotor_dealer_published")) {
                    if (where == null || matches(car, where.getAsJsonObject())) {
                        found.add(car);
                    }
                }
                found = ShopServer.select(found, null, r.param("order"), r.intParam("skip", 0),
                        r.intParam("limit", 0), null);
                JsonArray out = new JsonArray();
                for (JsonObject car : found) {
                    JsonObject dealer = store.byId("dealers", car.get("dealer_id").getAsLong());
                    JsonObject ext = new JsonObject();
                    ext.addProperty("dealer_name", ShopServer.str(dealer, "name"));
                    ext.addProperty("dealer_telephone_num", ShopServer.str(dealer, "telephone"));
                    ext.addProperty("dealer_mobilephone_num", ShopServer.str(dealer, "mobilephone"));
                    JsonObject published = car.deepCopy();
                    published.remove("id");
                    ext.add("used_motor_pubished", published);
                    out.add(ext);
                }
                return ShopServer.ok("usedmotor_dealer_published_ext_slice", out);
            }
        });

        server.on("/api/app/mall/usedmotor_user_published_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                JsonObject rec = copy(r, USER_FIELDS);
                rec.addProperty("user_id", user.get("id").getAsLong());
                rec.addProperty("dealer_id", 0);
                rec.addProperty("status", 0);
                server.store().insert("usedmotor_user_published", rec);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/usedmotor_exchange_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                JsonObject rec = copy(r, EXCHANGE_FIELDS);
                rec.addProperty("user_id", user.get("id").getAsLong());
                server.store().insert("usedmotor_exchanges", rec);
                return ShopServer.ok();
            }
        });
    }

    /** The named request fields ("" for absent strings is left to the caller: absent stays absent). */
    static JsonObject copy(Request r, String[] fields) {
        JsonObject rec = new JsonObject();
        for (String f : fields) {
            JsonElement v = r.get(f);
            if (v != null) {
                rec.add(f, v.deepCopy());
            }
        }
        if (!rec.has("county")) {
            rec.addProperty("county", "");
        }
        return rec;
    }

    /** ShopServer.matches, plus range conditions {"$gt"|"$gte"|"$lt"|"$lte": number}. */
    static boolean matches(JsonObject item, JsonObject where) {
        JsonObject plain = new JsonObject();
        for (Entry<String, JsonElement> e : where.entrySet()) {
            JsonElement want = e.getValue();
            if (want.isJsonObject() && isRange(want.getAsJsonObject())) {
                JsonElement have = ShopServer.field(item, e.getKey());
                if (have == null || !have.isJsonPrimitive()) {
                    return false;
                }
                BigDecimal h;
                try {
                    h = new BigDecimal(have.getAsString().trim());
                } catch (NumberFormatException ex) {
                    return false;
                }
                for (Entry<String, JsonElement> op : want.getAsJsonObject().entrySet()) {
                    int c = h.compareTo(new BigDecimal(op.getValue().getAsString().trim()));
                    if ("$gt".equals(op.getKey()) && c <= 0 || "$gte".equals(op.getKey()) && c < 0
                            || "$lt".equals(op.getKey()) && c >= 0 || "$lte".equals(op.getKey()) && c > 0) {
                        return false;
                    }
                }
            } else {
                plain.add(e.getKey(), want);
            }
        }
        return ShopServer.matches(item, plain);
    }

    private static boolean isRange(JsonObject o) {
        if (o.size() == 0) {
            return false;
        }
        for (String k : o.keySet()) {
            if (!k.equals("$gt") && !k.equals("$gte") && !k.equals("$lt") && !k.equals("$lte")) {
                return false;
            }
        }
        return true;
    }
}
