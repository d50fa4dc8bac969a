// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The product centre (brands, showcase products and their props), price enquiries, test-drive
 * (trial) appointments and maintenance appointments; and the used-car tab of My services.
 *
 * Seed collections: "productcenter_brands" {id, brand, created, modified}; "productcenter_products"
 * {id, name, brand_id, list, main_img, detail_img, sub_imgs, propsa:[{propname, propvalue}],
 * created, modified}. Read, not owned: "dealers", "service_providers", "users",
 * "usedmotor_user_published" (UsedCarRoutes; the user's listings, cancelled here: status 4).
 * Made by the calls: "product_enquiries", "trial_appointments", "maintenance_appointments".
 *
 * Replies (read by Parser.ProductParser, DrivingTestParser, RepairParser and Gson beans):
 * {"productcenter_brands":[..]}, {"productcenter_products":[..]}, {"productcenter_product":{..}},
 * {"count":n}, {"product_enquiries":[..]}, {"trial_appointments_ext":[{dealer_name, user_name,
 * user_gender, phone_num, address, trial_appointment:{..}}]}, {"maintenance_appointments_ext":
 * [{service_provider_name, user_name, user_gender, phone_num, address, maintenance_appointment:{..}}]}.
 * The user's lists honour where/order/limit/skip on the appointment itself.
 *
 * Status: a trial appointment is 1 申请中 when made, 2 经销商已确认 / 4 总部已确认 when confirmed, 3
 * 经销商已取消 when the user cancels it (only while 1), 5 总部已取消; it can be rated once when 2 or 4
 * (the status stays). A maintenance appointment is 1 待处理 when made, 2 处理中, 3 处理完成, 4 已取消
 * when the user cancels it (only while 1); it can be rated once when 2 or 3, which makes it 3.
 * Confirming and handling are the dealer's and provider's, outside the app.
 */
public class ServiceRoutes implements ShopServer.Routes {

    private static final Function<JsonObject, JsonObject> TRIAL = new Function<JsonObject, JsonObject>() {
        @Override
        public JsonObject apply(JsonObject row) {
            return row.getAsJsonObject("trial_appointment");
        }
    };

    private static final Function<JsonObject, JsonObject> MAINTENANCE = new Function<JsonObject, JsonObject>() {
        @Override
        public JsonObject apply(JsonObject row) {
            return row.getAsJsonObject("maintenance_appointment");
        }
    };

    @Override
    public void register(final ShopServer server) {
        // ---------------------------------------------------------------- product centre

        server.on("/api/app/mall/productcenter_brand_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("productcenter_brands",
                        ShopServer.select(server.store().all("productcenter_brands"), r));
            }
        });

        // where e.g. {"list":true} or {"brand_id":"2"}
        server.on("/api/app/mall/productcenter_product_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("productcenter_products",
                        ShopServer.select(server.store().all("productcenter_products"), r));
            }
        });

        server.on("/api/app/mall/productcenter_product_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("productcenter_product", product(server.store(), r.longParam("id", 0)));
            }
        });

        // ---------------------------------------------------------------- price enquiries

        // How often a product has been enquired about (by anyone): where {"product_id":n}.
        server.on("/api/app/mall/product_enquiry_count", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("count", ShopServer.select(server.store().all("product_enquiries"), r).size());
            }
        });

        server.on("/api/app/mall/product_enquiry_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                JsonObject enquiry = new JsonObject();
                enquiry.addProperty("user_id", user.get("id").getAsLong());
                enquiry.addProperty("replied", false);
                enquiryFields(server.store(), r, enquiry);
                server.store().insert("product_enquiries", enquiry);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/product_enquiry_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                return ShopServer.ok("product_enquiries", ShopServer.select(
                        server.store().findAllBy("product_enquiries", "user_id", user.get("id")), r));
            }
        });

        // Only the user's own enquiry, and only until a dealer has replied.
        server.on("/api/app/mall/product_enquiry_update", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject enquiry = ShopServer.owned(server.store(), "product_enquiries", r);
                if (enquiry.get("replied").getAsBoolean()) {
                    throw new ApiError(409, "经销商已回复，不能修改");
                }
                enquiryFields(server.store(), r, enquiry);
                Store.touch(enquiry);
                return ShopServer.ok();
            }
        });

        // ---------------------------------------------------------------- test drives

        server.on("/api/app/mall/trial_appointment_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                long dealerId = r.longParam("dealer_id", 0);
                if (store.byId("dealers", dealerId) == null) {
                    throw new ApiError(404, "没有这个经销商");
                }
                String product = r.param("product_name").trim();
                if (product.isEmpty()) {
                    throw new ApiError(400, "请选择车型");
                }
                JsonObject t = new JsonObject();
                t.addProperty("user_id", user.get("id").getAsLong());
                t.addProperty("product_name", product);
                t.addProperty("remark", r.param("remark"));
                t.addProperty("dealer_id", dealerId);
                t.addProperty("date", date(r));
                t.addProperty("status", 1);
                unrated(t);
                store.insert("trial_appointments", t);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/trial_appointment_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : store.findAllBy("trial_appointments", "user_id", user.get("id"))) {
                    JsonObject row = ext(user);
                    row.addProperty("dealer_name", ShopServer.str(store.byId("dealers", t.get("dealer_id").getAsLong()), "name"));
                    row.add("trial_appointment", t);
                    rows.add(row);
                }
                return ShopServer.ok("trial_appointments_ext", ShopServer.select(rows, r, TRIAL));
            }
        });

        server.on("/api/app/mall/trial_appointment_cancel", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject t = ShopServer.owned(server.store(), "trial_appointments", r);
                if (t.get("status").getAsInt() != 1) {
                    throw new ApiError(409, "只能取消申请中的预约");
                }
                t.addProperty("status", 3);
                Store.touch(t);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/trial_appointment_rating", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject t = ShopServer.owned(server.store(), "trial_appointments", r);
                int status = t.get("status").getAsInt();
                if (status != 2 && status != 4) {
                    throw new ApiError(409, "预约确认后才能评价");
                }
                rate(r, t);
                return ShopServer.ok();
            }
        });

        // ---------------------------------------------------------------- maintenance

        server.on("/api/app/mall/maintenance_appointment_add", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                long providerId = r.longParam("service_provider_id", 0);
                if (store.byId("service_providers", providerId) == null) {
                    throw new ApiError(404, "没有这个服务商");
                }
                int type = r.intParam("service_type", 0);
                if (type < 1 || type > 3) {
                    throw new ApiError(400, "service_type must be 1, 2 or 3");
                }
                JsonObject m = new JsonObject();
                m.addProperty("user_id", user.get("id").getAsLong());
                m.addProperty("service_provider_id", providerId);
                m.addProperty("service_type", type);
                m.addProperty("vehicle", r.param("vehicle"));
                m.addProperty("plate_num", r.param("plate_num"));
                m.addProperty("remark", r.param("remark"));
                m.addProperty("date", date(r));
                m.addProperty("status", 1);
                unrated(m);
                store.insert("maintenance_appointments", m);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/maintenance_appointment_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : store.findAllBy("maintenance_appointments", "user_id", user.get("id"))) {
                    JsonObject row = ext(user);
                    row.addProperty("service_provider_name", ShopServer.str(
                            store.byId("service_providers", m.get("service_provider_id").getAsLong()), "name"));
                    row.add("maintenance_appointment", m);
                    rows.add(row);
                }
                return ShopServer.ok("maintenance_appointments_ext", ShopServer.select(rows, r, MAINTENANCE));
            }
        });

        server.on("/api/app/mall/maintenance_appointment_cancel", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject m = ShopServer.owned(server.store(), "maintenance_appointments", r);
                if (m.get("status").getAsInt() != 1) {
                    throw new ApiError(409, "只能取消待处理的预约");
                }
                m.addProperty("status", 4);
                Store.touch(m);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/mall/maintenance_appointment_rating", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject m = ShopServer.owned(server.store(), "maintenance_appointments", r);
                int status = m.get("status").getAsInt();
                if (status != 2 && status != 3) {
                    throw new ApiError(409, "服务处理后才能评价");
                }
                rate(r, m);
                m.addProperty("status", 3);
                return ShopServer.ok();
            }
        });

        usedCars(server);
    }

    /** The keys SecondParser.getbean reads from a listing, with what a missing one reads as. */
    private static final String[] LISTING_STRINGS = {"brand", "vehicle", "engine", "wheelbase", "carrier", "van_type",
            "drive_type", "vin", "province", "city", "user_name", "user_info", "remark"};
    private static final String[] LISTING_NUMBERS = {"id", "user_id", "dealer_id", "status", "van_length",
            "register_date", "traveled_distance", "suggested_price", "created"};

    /** My services' used-car tab, on the listings usedmotor_user_published_add makes (UsedCarRoutes). */
    private static void usedCars(final ShopServer server) {
        // {"usedmotor_user_published_ext_slice":[{user_name, user_gender, phone_num, dealer_name,
        // dealer_telephone_num, dealer_mobilephone_num, usedmotor_user_published:{..}}]}
        server.on("/api/app/mall/usedmotor_user_published_ext_get_all", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                Store store = server.store();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject car : store.findAllBy("usedmotor_user_published", "user_id", user.get("id"))) {
                    JsonObject listing = car.deepCopy();
                    for (String k : LISTING_STRINGS) {
                        listing.addProperty(k, ShopServer.str(car, k));
                    }
                    for (String k : LISTING_NUMBERS) {
                        JsonElement v = car.get(k);
                        listing.addProperty(k, v == null || v.isJsonNull() || ShopServer.str(car, k).isEmpty()
                                ? 0 : (long) v.getAsDouble());
                    }
                    if (!listing.has("img")) {
                        listing.add("img", null);
                    }
                    JsonObject dealer = store.byId("dealers", listing.get("dealer_id").getAsLong());
                    JsonObject row = ext(user);
                    row.addProperty("dealer_name", ShopServer.str(dealer, "name"));
                    row.addProperty("dealer_telephone_num", ShopServer.str(dealer, "telephone"));
                    row.addProperty("dealer_mobilephone_num", ShopServer.str(dealer, "mobilephone"));
                    row.add("usedmotor_user_published", listing);
                    rows.add(row);
                }
                return ShopServer.ok("usedmotor_user_published_ext_slice", ShopServer.select(rows, r,
                        new Function<JsonObject, JsonObject>() {
                            @Override
                            public JsonObject apply(JsonObject row) {
                                return row.getAsJsonObject("usedmotor_user_published");
                            }
                        }));
            }
        });

        // The user's own listing, until it has been handled (status 3 or 4).
        server.on("/api/app/mall/usedmotor_user_published_cancel", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject car = ShopServer.owned(server.store(), "usedmotor_user_published", r);
                if (car.get("status").getAsInt() >= 3) {
                    throw new ApiError(409, "已处理的发布不能取消");
                }
                car.addProperty("status", 4);
                Store.touch(car);
                return ShopServer.ok();
            }
        });
    }

    private static JsonObject product(Store store, long id) {
        JsonObject p = store.byId("productcenter_products", id);
        if (p == null) {
            throw new ApiError(404, "没有这个产品");
        }
        return p;
    }

    /** The fields an enquiry is made or changed with (1 to 3 dealers, purchase_time 1 to 3). */
    private static void enquiryFields(Store store, Request r, JsonObject enquiry) {
        long productId = r.longParam("product_id", 0);
        product(store, productId);
        String name = r.param("name").trim();
        String phone = r.param("phone").trim();
        if (name.isEmpty() || phone.isEmpty()) {
            throw new ApiError(400, "请填写姓名和手机号码");
        }
        int time = r.intParam("purchase_time", 0);
        if (time < 1 || time > 3) {
            throw new ApiError(400, "purchase_time must be 1, 2 or 3");
        }
        JsonElement ids = r.jsonParam("dealer_id");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() < 1 || ids.getAsJsonArray().size() > 3) {
            throw new ApiError(400, "请选择1到3个经销商");
        }
        JsonArray dealers = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            if (store.byId("dealers", id.getAsLong()) == null) {
                throw new ApiError(404, "没有这个经销商");
            }
            dealers.add(id.getAsLong());
        }
        enquiry.addProperty("product_id", productId);
        enquiry.addProperty("name", name);
        enquiry.addProperty("phone", phone);
        enquiry.addProperty("location", r.param("location"));
        enquiry.addProperty("loan", Boolean.parseBoolean(r.param("loan")));
        enquiry.addProperty("purchase_time", time);
        enquiry.add("dealer_id", dealers);
    }

    /** The appointment time, epoch seconds. */
    private static long date(Request r) {
        long date = r.longParam("date", 0);
        if (date <= 0) {
            throw new ApiError(400, "请选择预约时间");
        }
        return date;
    }

    private static void unrated(JsonObject o) {
        o.addProperty("rating_time", 0);
        o.addProperty("overall_rating", 0);
        o.addProperty("attitude_rating", 0);
        o.addProperty("promptness_rating", 0);
        o.addProperty("rating", "");
    }

    /** Stores the three ratings (0 to 5) and the text, once. */
    private static void rate(Request r, JsonObject o) {
        if (o.get("rating_time").getAsLong() != 0) {
            throw new ApiError(409, "已经评价过了");
        }
        for (String k : new String[]{"overall_rating", "attitude_rating", "promptness_rating"}) {
            int v = r.intParam(k, 0);
            if (v < 0 || v > 5) {
                throw new ApiError(400, k + " must be 0 to 5");
            }
            o.addProperty(k, v);
        }
        o.addProperty("rating", r.param("rating"));
        o.addProperty("rating_time", Store.now());
        Store.touch(o);
    }

    /** The user part of an ext row. */
    private static JsonObject ext(JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("user_name", ShopServer.str(user, "name"));
        String g = ShopServer.str(user, "gender");
        row.addProperty("user_gender", g.matches("\\d+") ? Integer.parseInt(g) : 0);
        row.addProperty("phone_num", ShopServer.str(user, "phone"));
        row.addProperty("address", ShopServer.str(user, "address"));
        return row;
    }
}
