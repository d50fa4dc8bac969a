// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The start path: featured cars (product + master SKU), news, app version.
 * Seed collections: "products", "skus" (one per product with "master_sku": true), "news",
 * "app_versions".
 */
public class StartRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        // {"product_masterskus":[{"product":{..},"mastersku":{..}|null}]}; where/order apply to
        // the product (e.g. {"list":true}, {"product_line_id":"12"}, {"cid":"3"}, order=-priority).
        server.on("/api/app/mall/product_mastersku_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Store store = server.store();
                List<JsonObject> joined = new ArrayList<JsonObject>();
                for (JsonObject product : store.all("products")) {
                    JsonObject row = new JsonObject();
                    row.add("product", product);
                    JsonObject master = masterSku(store, product.get("id"));
                    row.add("mastersku", master == null ? JsonNull.INSTANCE : master);
                    joined.add(row);
                }
                List<JsonObject> rows = ShopServer.select(joined, r, new Function<JsonObject, JsonObject>() {
                    @Override
                    public JsonObject apply(JsonObject row) {
                        return row.getAsJsonObject("product");
                    }
                });
                return ShopServer.ok("product_masterskus", rows);
            }
        });

        // {"news_slice":[{id, title, description, context, image:[..], publish_date, published, ..}]}
        server.on("/api/app/mall/news_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("news_slice", ShopServer.select(server.store().all("news"), r));
            }
        });

        // {"app_version":{..}}: the highest version_code (of the platform, when one is sent).
        server.on("/api/app/version/app_version_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject best = null;
                for (JsonObject v : server.store().all("app_versions")) {
                    if (r.has("platform") && !ShopServer.sameValue(v.get("platform"), r.get("platform"))) {
                        continue;
                    }
                    if (best == null || v.get("version_code").getAsInt() > best.get("version_code").getAsInt()) {
                        best = v;
                    }
                }
                if (best == null) {
                    throw new ApiError(404, "no app version");
                }
                return ShopServer.ok("app_version", best);
            }
        });
    }

    /** The SKU of the product that has "master_sku": true, or null. */
    public static JsonObject masterSku(Store store, JsonElement productId) {
        for (JsonObject sku : store.all("skus")) {
            if (ShopServer.sameValue(sku.get("product_id"), productId)
                    && ShopServer.sameValue(sku.get("master_sku"), ShopServer.toJson(true))) {
                return sku;
            }
        }
        return null;
    }
}
