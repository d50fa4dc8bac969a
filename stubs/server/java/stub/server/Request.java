// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One call: its path and one parameter map merged from the query string and the body (a JSON
 * object, form-urlencoded fields, or multipart fields; multipart file parts go to {@link #files}).
 * Body values override query values of the same name. JSON body values keep their JSON type;
 * every other value is a JSON string.
 */
public class Request {

    /** A multipart file part. */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final HttpExchange exchange;
    public final ShopServer server;
    /** The URI path without a trailing slash (an absolute proxy URI gives just its path). */
    public final String path;
    public final Map<String, JsonElement> params = new LinkedHashMap<String, JsonElement>();
    public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

    Request(ShopServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        String p = exchange.getRequestURI().getPath();
        if (p == null || p.isEmpty()) {
            p = "/";
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        this.path = p;
        parseForm(exchange.getRequestURI().getRawQuery());
        parseBody(readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
    }

    // ---- accessors ----

    public boolean has(String name) {
        JsonElement e = params.get(name);
        return e != null && !e.isJsonNull();
    }

    /** The raw value (JSON body values keep their type), or null. */
    public JsonElement get(String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** The value as text ("" when absent); a JSON array/object gives its JSON text. */
    public String param(String name) {
        return param(name, "");
    }

    public String param(String name, String def) {
        JsonElement e = get(name);
        if (e == null) {
            return def;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long longParam(String name, long def) {
        String s = param(name, "").trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            throw new ApiError(400, "bad " + name + ": " + s);
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /**
     * A parameter that holds JSON (the "where" of list calls): a JSON body value as it is, or a
     * string value parsed as JSON. Null when absent or empty.
     */
    public JsonElement jsonParam(String name) {
        JsonElement e = get(name);
        if (e == null) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                return JsonParser.parseString(s);
            } catch (RuntimeException ex) {
                throw new ApiError(400, "bad " + name + ": " + s);
            }
        }
        return e;
    }

    /** The x-token header ("" when absent). */
    public String token() {
        String t = exchange.getRequestHeaders().getFirst("x-token");
        return t == null ? "" : t.trim();
    }

    /** The logged-in user, or null. */
    public JsonObject user() {
        return server.userOf(exchange);
    }

    /** The logged-in user, or an ApiError 401 that answers {"error":{"code":401,"msg":"unauthorized"}}. */
    public JsonObject requireUser() {
        JsonObject u = user();
        if (u == null) {
            throw new ApiError(401, "unauthorized");
        }
        return u;
    }

    /** http://HOST:PORT as the client addressed this server (for URLs put into replies). */
    public String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            return server.baseUrl();
        }
        return "http://" + host;
    }

    // ---- parsing ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void parseForm(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), new JsonPrimitive(URLDecoder.decode(v, "UTF-8")));
        }
    }

    private void parseBody(byte[] body, String contentType) throws IOException {
        if (body.length == 0) {
            return;
        }
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            parseMultipart(body, contentType);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.contains("json") || text.startsWith("{")) {
            JsonElement json;
            try {
                json = JsonParser.parseString(text);
            } catch (RuntimeException ex) {
                throw new ApiError(400, "bad JSON body");
            }
            if (json.isJsonObject()) {
                for (Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue() == null ? JsonNull.INSTANCE : e.getValue());
                }
            }
            return;
        }
        if (ct.isEmpty() || ct.contains("x-www-form-urlencoded") || text.contains("=")) {
            parseForm(text);
        }
    }

    private void parseMultipart(byte[] body, String contentType) throws UnsupportedEncodingException {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            throw new ApiError(400, "multipart without boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parsePart(body, start, end);
            pos = next;
        }
    }

    private void parsePart(byte[] body, int start, int end) throws UnsupportedEncodingException {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        int dataStart;
        if (headEnd < 0 || headEnd > end) {
            sep = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headEnd = indexOf(body, sep, start);
            if (headEnd < 0 || headEnd > end) {
                return;
            }
        }
        dataStart = headEnd + sep.length;
        String headers = new String(body, start, headEnd - start, "UTF-8");
        String name = null;
        String filename = null;
        String partType = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                partType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            files.put(name, new Upload(filename, partType, data));
        } else {
            params.put(name, new JsonPrimitive(new String(data, "UTF-8")));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith(attr + "=")) {
                String v = piece.substring(attr.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
