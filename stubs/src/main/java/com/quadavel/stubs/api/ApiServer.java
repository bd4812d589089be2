package com.quadavel.stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own API server (the host in Const.HTTP, reached through
 * api/ApiPath). A small HTTP server on a loopback port that keeps users, sign-in tokens, SMS
 * codes, WeChat codes, cloud folders, labels, uploaded files, recent labels, print records,
 * template settings, orders, feedback and releases in memory and computes every answer from that
 * state and the request, as the app's CustomConvertFactory and callers read it:
 * {"code":100,"message":..,"data":..,"attachment":..}, compact JSON, code 100 for success and a
 * message on every failure.
 *
 * <p>Paths: /api/v1/... (the ApiPath calls, see AccountApi, CloudApi, MediaApi), /files/ID/NAME
 * (stored uploads, fetched by ApiPath.Download and image loaders), /pages/NAME.html (agreement
 * and privacy pages).
 *
 * <p>Test hooks: {@link #smsCode} reads the code an SMS would carry (it is also printed in the
 * log), {@link #issueWechatCode} stands for WeChat's authorisation (the WeChat stand-in calls it),
 * {@link #payOrder} / {@link #setVip} stand for a completed payment (without them, membership
 * stays unpaid), {@link #addProduct} fills the barcode product catalogue and
 * {@link #publishRelease} publishes an app update.
 */
public final class ApiServer {

    /** Computes the answer of one API path. Called with the server's lock held. */
    interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** One API call: merged query and form parameters, headers, multipart parts, the user. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final List<Part> parts = new ArrayList<>();
        ApiData.User user;

        String s(String name) {
            return params.get(name);
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** A multipart part: form name, decoded file name, content type and bytes. */
    static final class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    /** The envelope sent back. */
    static final class Resp {
        final int code;
        final String message;
        final Object data, attachment;

        Resp(int code, String message, Object data, Object attachment) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.attachment = attachment;
        }
    }

    static Resp ok(Object data) {
        return new Resp(100, "OK", data, null);
    }

    static Resp ok(Object data, String message) {
        return new Resp(100, message, data, null);
    }

    static Resp fail(int code, String message) {
        return new Resp(code, message, null, null);
    }

    static Resp needLogin() {
        return fail(1001, "Please sign in first");
    }

    private static volatile ApiServer running;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final String origin;
    private int nextId = 1;

    // State. Everything but the stored files is guarded by this object's lock.
    final Map<Integer, ApiData.User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, ApiData.WechatGrant> wechatCodes = new HashMap<>();
    final Map<String, ApiData.Order> orders = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, Map<String, String>> products = new HashMap<>();
    final Set<String> dailyVisitors = new HashSet<>();
    ApiData.Release release;
    final Map<Integer, ApiData.StoredFile> files = new ConcurrentHashMap<>();
    final Map<String, String> pages = new ConcurrentHashMap<>();

    final AccountApi account = new AccountApi(this);
    final CloudApi cloud = new CloudApi(this);
    final MediaApi media = new MediaApi(this);

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        account.register(routes);
        cloud.register(routes);
        media.register(routes);
        media.seed();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts a server on the loopback port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        running = server;
        log("started at " + server.baseUrl());
        return server;
    }

    /** The most recently started server that is still running, or null. */
    public static ApiServer running() {
        return running;
    }

    /** Base URL of the API, e.g. http://127.0.0.1:PORT/api/ (the app's "app.api.base"). */
    public String baseUrl() {
        return origin + "api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (running == this) {
            running = null;
        }
        log("stopped");
    }

    /** The last verification code "sent" to a phone number or e-mail and not yet used, or null. */
    public synchronized String smsCode(String contact) {
        return smsCodes.get(contact);
    }

    /**
     * Issues a one-time WeChat authorisation code for a WeChat user, as WeChat does after the
     * user confirms a sign-in; thirdParty/login exchanges it.
     */
    public synchronized String issueWechatCode(String openId, String unionId, String nickName) {
        ApiData.WechatGrant grant = new ApiData.WechatGrant();
        grant.openId = openId;
        grant.unionId = unionId;
        grant.nickName = nickName;
        String code = "wx-" + hex(12);
        wechatCodes.put(code, grant);
        return code;
    }

    /** Marks a WeChat payment order paid (membership +365 days, or +500 cloud files). */
    public synchronized boolean payOrder(String orderNo) {
        ApiData.Order order = orders.get(orderNo);
        ApiData.User user = order == null ? null : users.get(order.userId);
        if (user == null || order.paid) {
            return false;
        }
        order.paid = true;
        if ("vip".equals(order.kind)) {
            user.vipUntil = Math.max(user.vipUntil, System.currentTimeMillis()) + 365L * 24 * 3600 * 1000;
        } else {
            user.extraSpace += 500;
        }
        log("order " + orderNo + " paid");
        return true;
    }

    /** Grants (one year) or withdraws membership of the account with this phone number or e-mail. */
    public synchronized void setVip(String contact, boolean vip) {
        ApiData.User user = account.userByContact(contact);
        if (user != null) {
            user.vipUntil = vip ? System.currentTimeMillis() + 365L * 24 * 3600 * 1000 : 0;
        }
    }

    /** Adds a product to the barcode catalogue (fields as ANCCModel names them: goodsName, price...). */
    public synchronized void addProduct(String barcode, Map<String, String> fields) {
        Map<String, String> product = new LinkedHashMap<>(fields);
        product.put("code", barcode);
        products.put(barcode, product);
    }

    /** Publishes an app release; updateType 3 makes it a forced update. */
    public synchronized void publishRelease(String version, String description, int updateType, byte[] apk) {
        release = new ApiData.Release();
        release.version = version;
        release.description = description;
        release.updateType = updateType;
        release.filePath = store("app-" + version + ".apk", "application/vnd.android.package-archive", apk);
    }

    /** Starts the stand-in on the port given as argument (default 0) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // Shared helpers of the API classes

    synchronized int nextId() {
        return nextId++;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format(Locale.ENGLISH, "%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** Keeps a file and returns the URL it is served at. */
    String store(String name, String contentType, byte[] bytes) {
        ApiData.StoredFile file = new ApiData.StoredFile();
        file.id = nextId();
        file.name = name == null || name.isEmpty() ? "file" : name.replace('/', '_');
        file.contentType = contentType == null ? "application/octet-stream" : contentType;
        file.bytes = bytes;
        file.md5 = md5(bytes);
        files.put(file.id, file);
        return fileUrl(file);
    }

    String fileUrl(ApiData.StoredFile file) {
        return origin + fileKey(file);
    }

    static String fileKey(ApiData.StoredFile file) {
        try {
            return "files/" + file.id + "/" + URLEncoder.encode(file.name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored file a URL of this server points at, or null. */
    ApiData.StoredFile fileAt(String url) {
        if (url == null || !url.startsWith(origin + "files/")) {
            return null;
        }
        String rest = url.substring(origin.length() + 6);
        int slash = rest.indexOf('/');
        try {
            return files.get(Integer.parseInt(slash < 0 ? rest : rest.substring(0, slash)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String pageUrl(String name, String title, String body) {
        pages.put(name, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
        return origin + "pages/" + name;
    }

    static void log(String message) {
        System.out.println("[ApiServer] " + message);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                ApiData.StoredFile file = fileAt(origin + path.substring(1));
                if (file == null) {
                    send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.bytes);
                }
                return;
            }
            if (path.startsWith("/pages/") && pages.containsKey(path.substring(7))) {
                send(ex, 200, "text/html; charset=utf-8", pages.get(path.substring(7)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.startsWith("/api/") ? path.substring(5) : path;
            Handler handler = routes.get(route);
            Resp resp;
            int status = 200;
            if (handler == null) {
                status = 404;
                resp = fail(404, "Unknown API path: " + route);
            } else {
                Req req = parse(ex);
                synchronized (this) {
                    String token = req.headers.get("accesstoken");
                    if (token == null) {
                        token = req.s("token");
                    }
                    Integer userId = token == null ? null : tokens.get(token);
                    req.user = userId == null ? null : users.get(userId);
                    resp = handler.handle(req);
                }
            }
            log(ex.getRequestMethod() + " " + route + " -> " + resp.code + " " + resp.message);
            Map<String, Object> body = ApiData.obj("code", resp.code, "message", resp.message,
                    "data", resp.data, "attachment", resp.attachment);
            send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String json = gson.toJson(ApiData.obj("code", 500, "message", "Server error: " + e));
            send(ex, 500, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ENGLISH), v.get(0)));
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req.parts);
        }
        return req;
    }

    private static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.putIfAbsent(key, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, List<Part> into) throws UnsupportedEncodingException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    String fileName = attribute(line, "filename");
                    part.fileName = fileName == null ? null : URLDecoder.decode(fileName, "UTF-8");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            into.add(part);
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        String key = "; " + name + "=\"";
        int at = header.indexOf(key);
        if (at < 0) {
            return null;
        }
        int end = header.indexOf('"', at + key.length());
        return end < 0 ? null : header.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
