// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A small working stand-in for the app's shop backend (and the weather API it calls), on the JDK's
 * com.sun.net.httpserver, with an in-memory {@link Store} seeded from stubs/server/seed.json.
 *
 * <p>Start: {@code ShopServer s = ShopServer.start(18080); ... s.stop();} or
 * {@code java -cp gson.jar:classes stub.server.ShopServer [port]} (default 18080, the port of the
 * app's R.string.url). The seed file is stubs/server/seed.json relative to the working directory,
 * or the path in the system property {@code stub.server.seed}.
 *
 * <p>Calls: every path accepts GET and POST (any method); the query string and the body (JSON
 * object, form-urlencoded or multipart) merge into one parameter map ({@link Request}). Handled
 * paths answer HTTP 200 with {@code Content-Type: application/json; charset=utf-8}; a handler
 * fails a call by throwing {@link ApiError}, which answers {"error":{"code":..,"msg":..}}.
 * Handlers run one at a time (under the store's lock). The token travels in the x-token header
 * ({@link #userOf}).
 *
 * <p>Routes: every public class of package stub.server that implements {@link Routes} (with a
 * no-argument constructor) is found on start and asked to {@link Routes#register register} its
 * paths with {@link #on}/{@link #onPrefix}; so an area adds its endpoints by adding one file, e.g.
 * {@code public class MallRoutes implements ShopServer.Routes}. Classes register in name order; a
 * path registered twice keeps the later handler (with a warning).
 */
public class ShopServer {

    /** One endpoint. Returns a JsonElement (sent as JSON) or a {@link Binary}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A set of endpoints of one area; see the class comment. */
    public interface Routes {
        void register(ShopServer server);
    }

    /** A non-JSON reply (images). */
    public static final class Binary {
        public final String contentType;
        public final byte[] bytes;

        public Binary(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final int DEFAULT_PORT = 18080;
    public static final String JSON_TYPE = "application/json; charset=utf-8";

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
    private final Path seedFile;
    private HttpServer http;
    private ExecutorService pool;
    private String baseUrl;
    private Store store;
    private final Set<String> down = new HashSet<String>();

    private ShopServer(Path seedFile) {
        this.seedFile = seedFile;
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed file. */
    public static ShopServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static ShopServer start(int port, Path seedFile) throws IOException {
        ShopServer s = new ShopServer(seedFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.store = Store.load(seedFile, s.baseUrl);
        s.installDiscoveredRoutes();
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.dispatch(exchange);
            }
        });
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops everything the calls created and reloads the seed. */
    public void reset() throws IOException {
        Store fresh = Store.load(seedFile, baseUrl);
        synchronized (this) {
            store = fresh;
            down.clear();
        }
    }

    /** For tests: the path answers HTTP 500, as a failing server does, until the next reset. */
    public synchronized void fail(String path) {
        down.add(path);
    }

    /** For tests: the path answers again, as after a passing outage. */
    public synchronized void recover(String path) {
        down.remove(path);
    }

    public static Path defaultSeed() {
        String p = System.getProperty("stub.server.seed");
        return Paths.get(p != null && !p.isEmpty() ? p : "stubs/server/seed.json");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final ShopServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        System.out.println("Stub shop server on " + s.baseUrl + " (seed " + s.seedFile.toAbsolutePath() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return baseUrl;
    }

    public synchronized Store store() {
        return store;
    }

    // ---------------------------------------------------------------- routes

    /** Registers the handler of one path (e.g. "/api/app/user/user_get"). */
    public void on(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            System.err.println("stub server: route " + path + " registered twice; the later one is used");
        }
    }

    /** Registers a handler for every path starting with prefix (e.g. "/img/"); longest prefix wins. */
    public void onPrefix(String prefix, Handler handler) {
        if (prefixRoutes.put(prefix, handler) != null) {
            System.err.println("stub server: prefix " + prefix + " registered twice; the later one is used");
        }
    }

    public void install(Routes routes) {
        routes.register(this);
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String prefix : prefixRoutes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    private void installDiscoveredRoutes() {
        List<String> names = new ArrayList<String>();
        String pkg = ShopServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/') + "/";
        try {
            URL here = ShopServer.class.getResource("ShopServer.class");
            if (here != null && "file".equals(here.getProtocol())) {
                File[] files = new File(here.toURI()).getParentFile().listFiles();
                if (files != null) {
                    for (File f : files) {
                        String n = f.getName();
                        if (n.endsWith(".class") && !n.contains("$")) {
                            names.add(n.substring(0, n.length() - ".class".length()));
                        }
                    }
                }
            } else if (here != null && "jar".equals(here.getProtocol())) {
                JarFile jar = ((JarURLConnection) here.openConnection()).getJarFile();
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    String n = en.nextElement().getName();
                    if (n.startsWith(dir) && n.endsWith(".class") && !n.contains("$")
                            && n.indexOf('/', dir.length()) < 0) {
                        names.add(n.substring(dir.length(), n.length() - ".class".length()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot list the route classes", e);
        }
        Collections.sort(names);
        for (String n : names) {
            try {
                Class<?> c = Class.forName(pkg + "." + n, true, ShopServer.class.getClassLoader());
                if (Routes.class.isAssignableFrom(c) && !c.isInterface()
                        && !Modifier.isAbstract(c.getModifiers()) && Modifier.isPublic(c.getModifiers())) {
                    install((Routes) c.getConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stub server: cannot load routes " + n, e);
            }
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = new Request(this, exchange);
            path = request.path;
            Handler h = find(request.path);
            if (isDown(path)) {
                status = 500;
                result = error(500, "server error");
            } else if (h == null) {
                status = 404;
                System.err.println("stub server: no route for " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI());
                result = error(404, "not found: " + request.path);
            } else {
                try {
                    synchronized (this) {
                        result = h.handle(request);
                    }
                } catch (ApiError e) {
                    result = error(e.code, e.getMessage());
                }
            }
        } catch (ApiError e) {
            result = error(e.code, e.getMessage());
        } catch (Exception e) {
            System.err.println("stub server: " + path + " failed");
            e.printStackTrace();
            status = 500;
            result = error(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("stub.server.verbose")) {
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        byte[] body;
        String type;
        if (result instanceof Binary) {
            body = ((Binary) result).bytes;
            type = ((Binary) result).contentType;
        } else {
            body = GSON.toJson(result == null ? ok() : (JsonElement) result).getBytes(StandardCharsets.UTF_8);
            type = JSON_TYPE;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        try {
            if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized boolean isDown(String path) {
        return down.contains(path);
    }

    // ---------------------------------------------------------------- auth

    /** The user of a valid x-token, or null ("", "Yes" and unknown tokens are not valid). */
    public synchronized JsonObject userOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("x-token");
        if (token == null) {
            return null;
        }
        Long id = store.tokens.get(token.trim());
        return id == null ? null : store.byId("users", id);
    }

    /** Issues a new token for the user. */
    public synchronized String newToken(JsonObject user) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String token = sb.toString();
        store.tokens.put(token, user.get("id").getAsLong());
        return token;
    }

    /** Random decimal digits (SMS codes and the like). */
    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** {"error":{"code":0,"msg":"success"}} */
    public static JsonObject ok() {
        return error(0, "success");
    }

    /** ok() plus one more top-level key. */
    public static JsonObject ok(String key, Object value) {
        JsonObject o = ok();
        o.add(key, toJson(value));
        return o;
    }

    /** {"error":{"code":code,"msg":msg}} */
    public static JsonObject error(int code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("msg", msg == null ? "" : msg);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    public static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) value) {
                a.add(toJson(o));
            }
            return a;
        }
        return GSON.toJsonTree(value);
    }

    /** A string field ("" when absent or null). */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---------------------------------------------------------------- list helper

    /** {@link #select(Collection, Request, Function)} on the objects themselves. */
    public static List<JsonObject> select(Collection<JsonObject> items, Request request) {
        return select(items, request, null);
    }

    /**
     * Applies the request's "where" (JSON object: equality on fields, nested objects matched
     * field by field), "order" ("-field" descending, "field" ascending, several comma-separated),
     * "skip" and "limit" (absent or 0: all). {@code view} picks the object the where and order
     * apply to (e.g. the "product" of a joined {product, mastersku}); null means the item itself.
     */
    public static List<JsonObject> select(Collection<JsonObject> items, Request request,
                                          Function<JsonObject, JsonObject> view) {
        JsonElement where = request.jsonParam("where");
        String order = request.param("order");
        int skip = request.intParam("skip", 0);
        int limit = request.intParam("limit", 0);
        return select(items, where, order, skip, limit, view);
    }

    public static List<JsonObject> select(Collection<JsonObject> items, JsonElement where, String order,
                                          int skip, int limit, final Function<JsonObject, JsonObject> view) {
        final Function<JsonObject, JsonObject> v = view != null ? view : new Function<JsonObject, JsonObject>() {
            @Override
            public JsonObject apply(JsonObject o) {
                return o;
            }
        };
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (where == null || where.isJsonNull() || matches(v.apply(item), where)) {
                out.add(item);
            }
        }
        if (order != null && !order.trim().isEmpty()) {
            final String[] keys = order.split(",");
            Collections.sort(out, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    for (String k : keys) {
                        k = k.trim();
                        boolean desc = k.startsWith("-");
                        String field = desc || k.startsWith("+") ? k.substring(1) : k;
                        int c = compareValues(field(v.apply(a), field), field(v.apply(b), field));
                        if (c != 0) {
                            return desc ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        int from = Math.min(Math.max(skip, 0), out.size());
        int to = limit > 0 ? Math.min(out.size(), from + limit) : out.size();
        return new ArrayList<JsonObject>(out.subList(from, to));
    }

    /** A field by name; "a.b" reaches into nested objects. */
    public static JsonElement field(JsonObject o, String name) {
        JsonElement cur = o;
        for (String part : name.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            cur = cur.getAsJsonObject().get(part);
        }
        return cur;
    }

    /** Does the item satisfy the where object (every key equal; nested objects recursively)? */
    public static boolean matches(JsonObject item, JsonElement where) {
        if (!where.isJsonObject()) {
            throw new ApiError(400, "where must be a JSON object");
        }
        for (Entry<String, JsonElement> e : where.getAsJsonObject().entrySet()) {
            JsonElement want = e.getValue();
            JsonElement have = field(item, e.getKey());
            if (want.isJsonObject()) {
                if (have == null || !have.isJsonObject() || !matches(have.getAsJsonObject(), want)) {
                    return false;
                }
            } else if (have != null && have.isJsonArray() && !want.isJsonArray()) {
                boolean any = false;
                for (JsonElement x : have.getAsJsonArray()) {
                    any |= sameValue(x, want);
                }
                if (!any) {
                    return false;
                }
            } else if (!sameValue(have, want)) {
                return false;
            }
        }
        return true;
    }

    /** The record ?id= names in the collection, which must be the logged-in user's. */
    public static JsonObject owned(Store store, String collection, Request r) {
        JsonObject user = r.requireUser();
        JsonObject o = store.byId(collection, r.longParam("id", 0));
        if (o == null || !sameValue(o.get("user_id"), user.get("id"))) {
            throw new ApiError(404, "not found");
        }
        return o;
    }

    /** Loose equality: numbers by value, 12 equals "12", true equals "true"; null equals absent. */
    public static boolean sameValue(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull && bNull;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y) == 0;
            }
            return a.getAsString().equals(b.getAsString());
        }
        return a.equals(b);
    }

    private static BigDecimal number(JsonElement e) {
        try {
            return new BigDecimal(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? 1 : -1);
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return a.getAsString().compareTo(b.getAsString());
        }
        return a.toString().compareTo(b.toString());
    }
}
