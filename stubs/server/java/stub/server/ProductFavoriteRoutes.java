// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The logged-in user's favourite products: the list (with each product's master SKU prices) and
 * removing one.
 *
 * Favourites live in collection "product_favorites" (created by product_favorite_add), one record
 * per favourite: {id, user_id, product_id, created, modified}. The list answers
 * {"product_favorites_ext":[{"product_favorite":{..the record..}, "product_name", "product_main_img",
 * "product_list", "show_discount", "mastersku_deposit", "mastersku_shop_price",
 * "mastersku_stand_price", "mastersku_stand_price_max", "mastersku_discount_price"}]}, newest first
 * unless "order" says otherwise; a product taken off the list ("list": false) stays in it.
 */
public class ProductFavoriteRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        server.on("/api/app/mall/product_favorite_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                String order = r.param("order").isEmpty() ? "-created,-id" : r.param("order");
                JsonArray out = new JsonArray();
                for (JsonObject f : ShopServer.select(store.findAllBy("product_favorites", "user_id", user.get("id")),
                        r.jsonParam("where"), order, r.intParam("skip", 0), r.intParam("limit", 0), null)) {
                    out.add(ext(store, f));
                }
                return ShopServer.ok("product_favorites_ext", out);
            }
        });

        server.on("/api/app/mall/product_favorite_delete", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                JsonObject f = store.byId("product_favorites", r.longParam("id", 0));
                if (f == null || !ShopServer.sameValue(f.get("user_id"), user.get("id"))) {
                    throw new ApiError(404, "收藏不存在");
                }
                store.all("product_favorites").remove(f);
                return ShopServer.ok();
            }
        });
    }

    static JsonObject ext(Store store, JsonObject favorite) {
        JsonObject product = store.byId("products", favorite.get("product_id").getAsLong());
        JsonObject sku = null;
        for (JsonObject s : store.findAllBy("skus", "product_id", favorite.get("product_id"))) {
            if (sku == null || s.has("master_sku") && s.get("master_sku").getAsBoolean()) {
                sku = s;
            }
        }
        JsonObject e = new JsonObject();
        e.add("product_favorite", favorite);
        e.addProperty("product_name", ShopServer.str(product, "name"));
        e.addProperty("product_main_img", ShopServer.str(product, "main_img"));
        e.addProperty("product_list", product != null && product.has("list") && product.get("list").getAsBoolean());
        e.addProperty("show_discount", sku != null && sku.has("show_discount") && sku.get("show_discount").getAsBoolean());
        e.addProperty("mastersku_deposit", ShopServer.str(sku, "deposit"));
        e.addProperty("mastersku_shop_price", ShopServer.str(sku, "shop_price"));
        e.addProperty("mastersku_stand_price", ShopServer.str(sku, "standard_price"));
        e.addProperty("mastersku_stand_price_max", ShopServer.str(sku, "standard_price_max"));
        e.addProperty("mastersku_discount_price", ShopServer.str(sku, "discount_price"));
        return e;
    }
}
