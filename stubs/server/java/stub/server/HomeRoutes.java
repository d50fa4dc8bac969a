// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's events (promotions and service events) and the user's point log.
 *
 * Seed collections: "events" ({id, title, description, context, image:[..], type (1 promotion,
 * 2 service event), published, publish_date, publish_group_id, publish_role_id, created, modified})
 * and "point_logs" ({id, operation_type (1 earned, 2 spent), operation ("+15"/"-30"), explanation,
 * operater_id, operater_name, created, modified} plus either "user_id" or "phone"). A log seeded
 * with a phone belongs to whichever user has that phone, so it applies once that phone has logged
 * in (users are created at login).
 */
public class HomeRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        // {"event_slice":[..]}: all events (the app keeps the published ones of the tab's type).
        server.on("/api/app/mall/event_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("event_slice", ShopServer.select(server.store().all("events"), r));
            }
        });

        // {"point_logs":[..]}: the logs of the x-token's user, user_id filled in; where/order apply.
        server.on("/api/app/mall/point_log_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("point_logs", ShopServer.select(logsOf(server.store(), r.requireUser()), r));
            }
        });
    }

    /** The user's point logs, user_id filled in. */
    static List<JsonObject> logsOf(Store store, JsonObject user) {
        String phone = ShopServer.str(user, "phone");
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject log : store.all("point_logs")) {
            boolean byId = ShopServer.sameValue(log.get("user_id"), user.get("id"));
            boolean byPhone = !phone.isEmpty() && phone.equals(ShopServer.str(log, "phone"));
            if (byId || byPhone) {
                JsonObject copy = log.deepCopy();
                copy.remove("phone");
                copy.add("user_id", user.get("id"));
                mine.add(copy);
            }
        }
        return mine;
    }

    /** The balance of the user's point logs: "+n" earned, "-n" spent. */
    static int points(Store store, JsonObject user) {
        int points = 0;
        for (JsonObject log : logsOf(store, user)) {
            points += Integer.parseInt(ShopServer.str(log, "operation").replace("+", ""));
        }
        return points;
    }
}
