// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonObject;

/**
 * Pictures: a placeholder PNG for every seeded image URL (${base}/img/NAME.png), and uploads
 * (/api/app/mall/img_upload, multipart field "image", served back under /uploads/).
 */
public class ImageRoutes implements ShopServer.Routes {

    @Override
    public void register(final ShopServer server) {
        server.onPrefix("/img/", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return new ShopServer.Binary("image/png", Png.placeholder(r.path, 320, 240));
            }
        });

        server.on("/api/app/mall/img_upload", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                Request.Upload image = r.files.get("image");
                if (image == null || image.bytes.length == 0) {
                    throw new ApiError(400, "no image");
                }
                Store store = server.store();
                long id = store.nextId("uploads");
                String ext = "";
                int dot = image.filename.lastIndexOf('.');
                if (dot >= 0 && image.filename.length() - dot <= 6) {
                    ext = image.filename.substring(dot).toLowerCase();
                }
                String name = id + ext;
                store.blobs.put(name, image);
                String url = r.baseUrl() + "/uploads/" + name;
                JsonObject rec = new JsonObject();
                rec.addProperty("id", id);
                rec.addProperty("url", url);
                rec.addProperty("filename", image.filename);
                rec.addProperty("content_type", image.contentType);
                rec.addProperty("size", image.bytes.length);
                store.insert("uploads", rec);
                return ShopServer.ok("url", url);
            }
        });

        server.onPrefix("/uploads/", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                String name = r.path.substring("/uploads/".length());
                Request.Upload u = server.store().blobs.get(name);
                if (u == null) {
                    throw new ApiError(404, "no such upload: " + name);
                }
                return new ShopServer.Binary(u.contentType, u.bytes);
            }
        });
    }
}
