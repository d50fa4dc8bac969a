// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dealers, service providers and the user's favourite dealers.
 *
 * Collections: "dealers" and "service_providers" (seeded; every key the app's SrviceProvideParser
 * reads, "list" a boolean, "id" an integer, "latitude"/"longitude" decimal texts in BD-09, city
 * names without 市 as the app sends them), and "dealer_favorites" ({id, dealer_id, user_id,
 * created, modified}, made by dealer_favorite_add).
 *
 * Replies:
 * - dealer_get_all: {"error":..,"dealers":[dealer..]}; service_provider_get_all:
 *   {"error":..,"service_providers":[provider..]}; both filtered by where/order/skip/limit. Entries
 *   with "list" false are sent too (the app's parser drops them).
 * - dealer_favorite_ext_get_all (logged in): {"error":..,"dealer_favorites_ext":[{"dealer_favorite":
 *   {id, created, dealer_id, user_id, modified}, "dealer_name", "dealer_addr", "dealer_telephone",
 *   "dealer_latitude", "dealer_longitude"}]}, newest first unless an order is given; the where
 *   applies to the dealer_favorite record.
 * - dealer_favorite_add (logged in, dealer_id): the envelope and the record's "id"; adding a dealer that is already a
 *   favourite keeps the one record. dealer_favorite_delete (logged in, id = the record's id): the
 *   envelope; 404 when the user has no such record.
 */
public class DealerRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        server.on("/api/app/mall/dealer_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("dealers", ShopServer.select(server.store().all("dealers"), r));
            }
        });

        server.on("/api/app/mall/service_provider_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("service_providers",
                        ShopServer.select(server.store().all("service_providers"), r));
            }
        });

        server.on("/api/app/mall/dealer_favorite_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                long dealerId = r.longParam("dealer_id", 0);
                Store store = server.store();
                if (store.byId("dealers", dealerId) == null) {
                    throw new ApiError(404, "no such dealer: " + dealerId);
                }
                for (JsonObject f : mine(store, user)) {
                    if (f.get("dealer_id").getAsLong() == dealerId) {
                        return ShopServer.ok("id", f.get("id"));
                    }
                }
                JsonObject rec = new JsonObject();
                rec.addProperty("dealer_id", dealerId);
                rec.addProperty("user_id", user.get("id").getAsLong());
                return ShopServer.ok("id", store.insert("dealer_favorites", rec).get("id"));
            }
        });

        server.on("/api/app/mall/dealer_favorite_delete", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                long id = r.longParam("id", 0);
                Store store = server.store();
                for (JsonObject f : mine(store, user)) {
                    if (f.get("id").getAsLong() == id) {
                        store.all("dealer_favorites").remove(f);
                        return ShopServer.ok();
                    }
                }
                throw new ApiError(404, "no such favourite: " + id);
            }
        });

        server.on("/api/app/mall/dealer_favorite_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                String order = r.param("order").trim().isEmpty() ? "-created,-id" : r.param("order");
                List<JsonObject> favs = ShopServer.select(mine(store, user), r.jsonParam("where"), order,
                        r.intParam("skip", 0), r.intParam("limit", 0), null);
                JsonArray out = new JsonArray();
                for (JsonObject f : favs) {
                    JsonObject dealer = store.byId("dealers", f.get("dealer_id").getAsLong());
                    JsonObject ext = new JsonObject();
                    ext.add("dealer_favorite", f);
                    ext.addProperty("dealer_name", ShopServer.str(dealer, "name"));
                    ext.addProperty("dealer_addr", ShopServer.str(dealer, "addr"));
                    ext.addProperty("dealer_telephone", ShopServer.str(dealer, "telephone"));
                    ext.addProperty("dealer_latitude", ShopServer.str(dealer, "latitude"));
                    ext.addProperty("dealer_longitude", ShopServer.str(dealer, "longitude"));
                    out.add(ext);
                }
                return ShopServer.ok("dealer_favorites_ext", out);
            }
        });
    }

    /** The user's favourite-dealer records. */
    static List<JsonObject> mine(Store store, JsonObject user) {
        return new ArrayList<JsonObject>(store.findAllBy("dealer_favorites", "user_id", user.get("id")));
    }
}
