// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

/**
 * Alliance partners and their news, products and promotions (read by the app with Gson, no token).
 *
 * Collections (seeded): "alliences" {id, url, created, main_img, name, images[], introduction (HTML),
 * modified}; "allience_news" {id, allience_id, created, context (HTML), image[], description, title,
 * modified}; "allience_products" {id, allience_id, created, images[], modified, description};
 * "allience_promotions" {id, title, description, allience_id, created, context (HTML), image[],
 * list, modified}.
 *
 * Replies: allience_get_all {"alliences":[..]}; allience_get?id= {"allience":{..}} (404 for an
 * unknown id); allience_news_get_all {"allience_news_slice":[..]}; allience_product_get_all
 * {"allience_products":[..]}; allience_promotion_get_all {"allience_promotions":[..]} (promotions
 * with list false are sent too; the app shows only list true). Lists take where/order/skip/limit,
 * each with the {"error":..} envelope.
 */
public class AllienceRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        list(server, "/api/app/mall/allience_get_all", "alliences", "alliences");
        list(server, "/api/app/mall/allience_news_get_all", "allience_news", "allience_news_slice");
        list(server, "/api/app/mall/allience_product_get_all", "allience_products", "allience_products");
        list(server, "/api/app/mall/allience_promotion_get_all", "allience_promotions", "allience_promotions");

        server.on("/api/app/mall/allience_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                long id = r.longParam("id", 0);
                com.google.gson.JsonObject a = server.store().byId("alliences", id);
                if (a == null) {
                    throw new ApiError(404, "no such allience: " + id);
                }
                return ShopServer.ok("allience", a);
            }
        });
    }

    private static void list(final ShopServer server, String path, final String collection, final String key) {
        server.on(path, new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok(key, ShopServer.select(server.store().all(collection), r));
            }
        });
    }
}
