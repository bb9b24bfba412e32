// Stand-in for the maker's account server (a sign-in service, not rebuilt here). It serves, on
// 127.0.0.1 only, exactly the paths this library calls (see app.net2.* and app.net.ApiCallback), with
// the JSON field names of the project's request and response classes. It answers from what it is sent
// and keeps its state in memory; verification codes are printed to System.out, as a text message
// would carry them. Errors are BaseData JSON {code, message, errorExtend} with HTTP 400.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class AccountServer {
    public static final int VERIFY_MAX_COUNT = 3;
    /** Slide challenge: background size and the square piece's side, in pixels. */
    public static final int BG_WIDTH = 300, BG_HEIGHT = 150, PIECE = 40;
    /** A slide passes when its x is within this many percent points of the target. */
    public static final int TOLERANCE = 5;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    /** One behaviour challenge: its private key and target, kept until it is verified once. */
    static class Challenge {
        PrivateKey privateKey;
        int targetX;
    }

    /** An error answer: HTTP status plus the BaseData code and message. */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        int status, code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    public String privacyVersion = "2", userAgreementVersion = "2";
    /** Version of the cloud config, sent back by clients in the Version-ID header. */
    public String configVersion = "1";

    private final Map<String, String> keys = new HashMap<>();           // Device-ID -> publicKey1061
    private final Map<String, String> keyIds = new HashMap<>();         // Device-ID -> keyId
    private int applyKeyCount;
    private final Map<String, Challenge> challenges = new HashMap<>();  // ticket -> challenge
    private final Map<String, Integer> failCounts = new HashMap<>();    // Device-ID -> failed verifies
    private final Set<String> passedTickets = new HashSet<>();          // passed behaviour checks
    private final Map<String, String> captchas = new HashMap<>();       // captcha ticket -> code
    private String lastCaptchaCode;
    private final Map<String, String> sentCodes = new HashMap<>();      // account -> last code sent
    private final Map<String, String> liveCodes = new HashMap<>();      // account -> code not yet used
    private final Map<String, String> userIds = new HashMap<>();        // account -> xuanniaoId
    private final Map<String, String> openIds = new HashMap<>();        // account|clientId -> openId
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> account

    /** Binds to 127.0.0.1 on the given port (0 picks a free one); call start() to serve. */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // Read-only views for tests and the example.
    public synchronized String lastCode(String account) { return sentCodes.get(account); }
    public synchronized String keyFor(String deviceId) { return keys.get(deviceId); }
    public synchronized int applyKeyCount() { return applyKeyCount; }
    public synchronized Integer targetX(String ticket) {
        Challenge c = challenges.get(ticket);
        return c == null ? null : c.targetX;
    }
    public synchronized String lastCaptchaCode() { return lastCaptchaCode; }

    private void handle(HttpExchange ex) {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            try {
                Object answer = route(ex);
                if (answer instanceof String) {   // an HTML page
                    type = "text/html; charset=utf-8";
                    out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof byte[]) {  // a PNG
                    type = "image/png";
                    out = (byte[]) answer;
                } else {
                    out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Failure f) {
                status = f.status;
                out = gson.toJson(baseData(f.code, f.getMessage())).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                out = gson.toJson(baseData(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            System.out.println("[account-server] could not answer: " + e);
        } finally {
            ex.close();
        }
    }

    private synchronized Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String device = ex.getRequestHeaders().getFirst("Device-ID");
        if ("GET".equals(method)) {
            if (path.equals("/app/policy/get")) return policy(query(ex.getRequestURI()));
            if (path.endsWith("/terms.html")) return page("Terms of use", path);
            if (path.endsWith("/policy.html")) return page("Privacy policy", path);
            if (path.equals("/avatar.png")) return png(solid(64, 64, new Color(0x8AB4F8)));
        } else if ("POST".equals(method)) {
            JsonObject body = readBody(ex);
            switch (path) {
                case "/sdk/config/apply-key": return applyKey(body, device);
                case "/app/cloud/config": return cloudConfig();
                case "/app/country/list": return countries(str(body, "language"));
                case "/sdk/verification/behavior/get": return behaviorGet(device);
                case "/sdk/verification/behavior/verify": return behaviorVerify(body, device);
                case "/sdk/verification/acquire-captcha": return acquireCaptcha();
                case "/sdk/verification/acquire-code": return acquireCode(body, device);
                case "/sdk/login/login-by-verificationcode": return login(body);
                case "/sdk/login/refresh-token": return refresh(body);
                default: break;
            }
        }
        throw new Failure(404, 404, "not found: " + method + " " + path);
    }

    private Object applyKey(JsonObject body, String device) throws Exception {
        String key = str(body, "publicKey1061"), keyId = str(body, "keyId");
        if (isEmpty(key)) throw new Failure(400, 400001, "publicKey1061 missing");
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(Base64.getMimeDecoder().decode(key));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) hex.append(String.format("%02x", b));
        if (!hex.toString().equalsIgnoreCase(keyId)) throw new Failure(400, 400001, "keyId does not match publicKey1061");
        if (isEmpty(device)) device = str(body, "deviceId");
        keys.put(device, key);
        keyIds.put(device, keyId);
        applyKeyCount++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "ok");
        return m;
    }

    private Object cloudConfig() {
        Map<String, Object> configMap = new LinkedHashMap<>();
        configMap.put("privacyVersion", privacyVersion);
        configMap.put("userAgreementVersion", userAgreementVersion);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", 15);
        item.put("configMap", configMap);
        List<Object> items = new ArrayList<>();
        items.add(item);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cloudClientConfigs", items);
        m.put("sysTime", System.currentTimeMillis());
        m.put("validPeriod", 600000L);
        m.put("version", configVersion);
        return m;
    }

    private Object countries(String language) {
        String[][] rows = {
                {"India", "91", "404", "IN"}, {"Nigeria", "234", "621", "NG"}, {"Kenya", "254", "639", "KE"},
                {"United States of America", "1", "310", "US"}, {"United Kingdom", "44", "234", "GB"},
                {"Hong Kong", "852", "454", "HK"}};
        List<Object> list = new ArrayList<>();
        for (String[] r : rows) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("country", r[0]);
            c.put("code", r[1]);
            c.put("mcc", r[2]);
            c.put("iso", r[3]);
            c.put("displayName", r[0]);   // English names for every language
            c.put("localName", r[0]);
            c.put("language", language);
            list.add(c);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("countries", list);
        m.put("baseTime", System.currentTimeMillis());
        m.put("validity", 86400000L);
        return m;
    }

    private Object policy(Map<String, String> q) throws Exception {
        String base = getBaseUrl() + "/legal/" + enc(q.get("brand")) + "/" + enc(q.get("language")) + "/";
        String type = "?type=" + enc(q.get("type"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("usageUrl", base + "terms.html" + type);
        m.put("privacyUrl", base + "policy.html" + type);
        return m;
    }

    private String page(String title, String path) {
        String t = title + " (" + path.substring(1, path.lastIndexOf('/')) + ")";
        t = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head>"
                + "<body><h1>" + t + "</h1><p>Served by the stand-in account server.</p></body></html>";
    }

    private Object behaviorGet(String device) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048, random);
        KeyPair pair = gen.generateKeyPair();
        Challenge c = new Challenge();
        c.privateKey = pair.getPrivate();
        c.targetX = 30 + random.nextInt(51);
        int ypos = 10 + random.nextInt(51);
        String ticket = UUID.randomUUID().toString();
        challenges.put(ticket, c);

        BufferedImage bg = solid(BG_WIDTH, BG_HEIGHT, new Color(0xDCEBF5));
        Graphics2D g = bg.createGraphics();
        g.setColor(new Color(0x5A6E7D));
        g.fillRect(c.targetX * BG_WIDTH / 100, ypos * BG_HEIGHT / 100, PIECE, PIECE);
        g.dispose();
        BufferedImage piece = solid(PIECE, PIECE, new Color(0x4A90D9));

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        m.put("ticket", ticket);
        m.put("verificationType", "SLIDE");
        m.put("bg", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(bg)));
        m.put("slide", Base64.getEncoder().encodeToString(png(piece)));
        m.put("ypos", ypos);
        m.put("verifyCount", fails(device));
        m.put("verifyMaxCount", VERIFY_MAX_COUNT);
        return m;
    }

    private Object behaviorVerify(JsonObject body, String device) {
        Challenge c = challenges.remove(str(body, "ticket"));
        if (c == null) throw new Failure(400, 400100, "unknown ticket");
        boolean pass = false;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, c.privateKey);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(str(body, "data")));
            JsonObject point = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8))
                    .getAsJsonArray().get(0).getAsJsonObject();
            pass = Math.abs(point.get("xPos").getAsDouble() - c.targetX) <= TOLERANCE;
        } catch (Exception e) {
            // data that does not decrypt or parse counts as a failed attempt
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (pass) {
            String captchaTicket = UUID.randomUUID().toString();
            passedTickets.add(captchaTicket);
            failCounts.remove(device);
            m.put("result", true);
            m.put("captchaTicket", captchaTicket);
        } else {
            int count = fails(device) + 1;
            failCounts.put(device, count);
            if (count > VERIFY_MAX_COUNT) throw new Failure(400, 400102, "too many failed checks");
            m.put("result", false);
            m.put("captchaTicket", null);
        }
        return m;
    }

    private Object acquireCaptcha() throws Exception {
        String code = "";
        for (int i = 0; i < 4; i++) code += random.nextInt(10);
        String ticket = UUID.randomUUID().toString();
        captchas.put(ticket, code);
        lastCaptchaCode = code;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("captchaTicket", ticket);
        m.put("captchaBase64", Base64.getEncoder().encodeToString(png(drawCode(code))));
        m.put("captchaCode", "");
        return m;
    }

    private Object acquireCode(JsonObject body, String device) {
        String account = account(body);
        String ticket = str(body, "captchaTicket"), typed = str(body, "captchaCode");
        if (ticket != null && passedTickets.remove(ticket)) {
            // a passed behaviour check, now used
        } else if (ticket != null && captchas.containsKey(ticket) && captchas.get(ticket).equalsIgnoreCase(typed)) {
            captchas.remove(ticket);
        } else {
            throw new Failure(400, 400100, "wrong picture code");
        }
        failCounts.remove(device);
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(account, code);
        liveCodes.put(account, code);
        System.out.println("[account-server] code for " + account + ": " + code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        return m;
    }

    private Object login(JsonObject body) {
        String account = account(body);
        String code = str(body, "verificationCode");
        if (code == null || !code.equals(liveCodes.get(account))) throw new Failure(400, 400100, "wrong verification code");
        liveCodes.remove(account);
        boolean isNew = !userIds.containsKey(account);
        if (isNew) userIds.put(account, String.valueOf(100000001L + userIds.size()));
        String openKey = account + "|" + str(body, "clientId");
        if (!openIds.containsKey(openKey)) openIds.put(openKey, UUID.randomUUID().toString());

        Map<String, Object> user = new LinkedHashMap<>();
        user.put("xuanniaoId", userIds.get(account));
        user.put("nickname", account.contains("@") ? account.substring(0, account.indexOf('@'))
                : "User " + account.substring(Math.max(0, account.length() - 4)));
        user.put("username", account);
        user.put("avatarUrl", getBaseUrl() + "/avatar.png");
        user.put("openId", openIds.get(openKey));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account", user);
        m.put("token", tokens(account, isNew ? "register" : "login"));
        return m;
    }

    private Object refresh(JsonObject body) {
        String account = refreshTokens.remove(String.valueOf(str(body, "refreshToken")));
        if (account == null) throw new Failure(400, 400006, "refresh token not valid");
        return tokens(account, "refresh");
    }

    private Map<String, Object> tokens(String account, String eventType) {
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, account);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accessToken", UUID.randomUUID().toString());
        t.put("refreshToken", refreshToken);
        t.put("eventType", eventType);
        return t;
    }

    // ---- helpers ----

    private int fails(String device) {
        Integer n = failCounts.get(device);
        return n == null ? 0 : n;
    }

    private String account(JsonObject body) {
        String account = str(body, "phone");
        if (isEmpty(account)) account = str(body, "email");
        if (isEmpty(account)) throw new Failure(400, 400001, "phone or email missing");
        return account;
    }

    /** Draws the digits as seven-segment patterns of filled rectangles (no fonts needed). */
    private BufferedImage drawCode(String code) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = solid(120, 48, new Color(0xF2F2F2));
        Graphics2D g = img.createGraphics();
        int w = 18, h = 34, t = 4;
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + i * 28, y = 7 + random.nextInt(4) - 2;
            int s = segments[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), 80 + random.nextInt(100)));
            if ((s & 1) != 0) g.fillRect(x, y, w, t);                      // a: top
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);          // b: upper right
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);  // c: lower right
            if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);              // d: bottom
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);         // e: lower left
            if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);                 // f: upper left
            if ((s & 64) != 0) g.fillRect(x, y + h / 2 - t / 2, w, t);     // g: middle
        }
        g.dispose();
        return img;
    }

    private static BufferedImage solid(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, 400001, "request body is not JSON");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(URI uri) throws Exception {
        Map<String, String> q = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
    }

    private static Map<String, Object> baseData(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("errorExtend", null);
        return m;
    }

    /** Starts on the port of the "account.host" property (default 8089) and keeps serving. */
    public static void main(String[] args) throws Exception {
        int port = URI.create(System.getProperty("account.host", "http://127.0.0.1:8089")).getPort();
        AccountServer server = new AccountServer(port < 0 ? 8089 : port);
        server.start();
        System.out.println("[account-server] listening on " + server.getBaseUrl());
    }
}
