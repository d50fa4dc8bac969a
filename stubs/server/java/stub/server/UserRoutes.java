// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonObject;

/**
 * Login, token refresh and the user's own record.
 *
 * Replies (read by the app's Parser.loginParser):
 * - token replies: {"error":{"code":0,"msg":"success"},"token":"<token>"}; an invalid token on
 *   refresh: {"error":{"code":401,"msg":"unauthorized"}} (the parser yields "no"); other failures
 *   another code with a readable msg (the parser yields "").
 * - SMS code, binds, user_update: the {"error":..} envelope alone.
 * - WeChat parameters: {"error":..,"app_id","scope","state"}.
 *
 * SMS codes ("sms_codes": phone, code, created) stand in for an SMS gateway: the code is printed
 * to stdout as "SMS code for PHONE: CODE", is valid for 10 minutes and is used up by a successful
 * login or bind. WeChat: the authorisation code is taken as the WeChat user's identity
 * (wechat_openid); the state must be one this server issued ("wechat_states").
 */
public class UserRoutes implements ShopServer.Routes {

    static final long CODE_LIFETIME_SECONDS = 600;
    /** The app id the app registers with WeChat (the app's R.string.weike). */
    static final String WECHAT_APP_ID = "wxforland";

    @Override
    public void register(final ShopServer server) {
        server.on("/api/app/user/refresh", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                return ShopServer.ok("token", server.newToken(user));
            }
        });

        server.on("/api/app/auth/auth_get_phone_code", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                String phone = phone(r);
                Store store = server.store();
                JsonObject old = store.findBy("sms_codes", "phone", phone);
                if (old != null) {
                    store.all("sms_codes").remove(old);
                }
                String code = ShopServer.randomDigits(6);
                JsonObject rec = new JsonObject();
                rec.addProperty("phone", phone);
                rec.addProperty("code", code);
                store.insert("sms_codes", rec);
                System.out.println("SMS code for " + phone + ": " + code);
                System.out.flush();
                return ShopServer.ok();
            }
        });

        server.on("/api/app/auth/auth_phone_code", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                String phone = phone(r);
                useCode(server.store(), phone, r.param("code").trim());
                Store store = server.store();
                JsonObject user = store.findBy("users", "phone", phone);
                if (user == null) {
                    user = newUser(store);
                    user.addProperty("phone", phone);
                    user.addProperty("bound_types", 1);
                    // points the phone already earned (seeded point logs) make the opening balance
                    user.addProperty("points", HomeRoutes.points(store, user));
                }
                return ShopServer.ok("token", server.newToken(user));
            }
        });

        server.on("/api/app/auth/oauth_wechat_open_app_get_para", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                String state = "st" + ShopServer.randomDigits(12);
                JsonObject rec = new JsonObject();
                rec.addProperty("state", state);
                server.store().insert("wechat_states", rec);
                JsonObject reply = ShopServer.ok();
                reply.addProperty("app_id", WECHAT_APP_ID);
                reply.addProperty("scope", "snsapi_userinfo");
                reply.addProperty("state", state);
                return reply;
            }
        });

        server.on("/api/app/auth/oauth_wechat_open_app", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                String openid = wechatIdentity(server.store(), r);
                Store store = server.store();
                JsonObject user = store.findBy("users", "wechat_openid", openid);
                if (user == null) {
                    user = newUser(store);
                    user.addProperty("wechat_openid", openid);
                    user.addProperty("bound_types", 2);
                    user.addProperty("nickname", "微信用户");
                }
                return ShopServer.ok("token", server.newToken(user));
            }
        });

        server.on("/api/app/user/oauth_bind_wechat_open_app", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                String openid = wechatIdentity(server.store(), r);
                JsonObject other = server.store().findBy("users", "wechat_openid", openid);
                if (other != null && other != user) {
                    throw new ApiError(409, "该微信已绑定其他账号");
                }
                user.addProperty("wechat_openid", openid);
                user.addProperty("bound_types", user.get("bound_types").getAsInt() | 2);
                Store.touch(user);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/user/auth_bind_phone_code", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                String phone = phone(r);
                JsonObject other = server.store().findBy("users", "phone", phone);
                if (other != null && other != user) {
                    throw new ApiError(409, "该手机号已绑定其他账号");
                }
                useCode(server.store(), phone, r.param("code").trim());
                user.addProperty("phone", phone);
                user.addProperty("bound_types", user.get("bound_types").getAsInt() | 1);
                Store.touch(user);
                return ShopServer.ok();
            }
        });

        server.on("/api/app/user/user_get", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                return ShopServer.ok("user", r.requireUser());
            }
        });

        // Partial update: only the fields sent (and not null) change.
        server.on("/api/app/user/user_update", new ShopServer.Handler() {
            @Override
            public Object handle(Request r) {
                JsonObject user = r.requireUser();
                String g = r.param("gender").trim();
                if (g.endsWith(".0")) {
                    g = g.substring(0, g.length() - 2);
                }
                if (r.has("gender") && !g.equals("1") && !g.equals("2")) {
                    throw new ApiError(400, "gender must be 1 or 2");
                }
                for (String f : new String[]{"nickname", "name", "address", "province", "city", "county"}) {
                    if (r.has(f)) {
                        user.addProperty(f, r.param(f));
                    }
                }
                if (r.has("gender")) {
                    user.addProperty("gender", g);
                }
                Store.touch(user);
                return ShopServer.ok();
            }
        });
    }

    /** A new user with every key UserParser reads ("" for unset strings). */
    public static JsonObject newUser(Store store) {
        JsonObject u = new JsonObject();
        u.addProperty("id", store.nextId("users"));
        u.addProperty("bound_types", 0);
        u.addProperty("nickname", "");
        u.addProperty("wechat_openid", "");
        u.addProperty("phone", "");
        u.addProperty("address", "");
        u.addProperty("is_member", false);
        u.addProperty("points", 0);
        u.addProperty("income", "0.00");
        u.addProperty("payout", "0.00");
        u.addProperty("level", 0);
        u.addProperty("name", "");
        u.addProperty("gender", "");
        u.addProperty("dealer_id", 0);
        u.addProperty("is_micro_broker", false);
        u.addProperty("recommended_micro_broker", "");
        u.addProperty("enable", true);
        u.addProperty("province", "");
        u.addProperty("city", "");
        u.addProperty("county", "");
        return store.insert("users", u);
    }

    private static String phone(Request r) {
        String phone = r.param("phone_num").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号码格式不正确");
        }
        return phone;
    }

    /** Checks and uses up the SMS code of the phone. */
    private static void useCode(Store store, String phone, String code) {
        JsonObject rec = store.findBy("sms_codes", "phone", phone);
        if (rec == null || code.isEmpty() || !code.equals(rec.get("code").getAsString())) {
            throw new ApiError(400, "验证码错误");
        }
        if (Store.now() - rec.get("created").getAsLong() > CODE_LIFETIME_SECONDS) {
            store.all("sms_codes").remove(rec);
            throw new ApiError(400, "验证码已过期");
        }
        store.all("sms_codes").remove(rec);
    }

    /** The WeChat identity of a code+state reply: the code, once the state is one we issued. */
    private static String wechatIdentity(Store store, Request r) {
        String code = r.param("code").trim();
        String state = r.param("state").trim();
        JsonObject issued = store.findBy("wechat_states", "state", state);
        if (code.isEmpty() || state.isEmpty() || issued == null) {
            throw new ApiError(400, "微信授权无效");
        }
        store.all("wechat_states").remove(issued);
        return code;
    }
}
