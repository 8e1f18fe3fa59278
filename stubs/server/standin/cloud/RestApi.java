/*
 * Stand-in cloud (see CloudServer): the app's REST API as NetWorkManager calls it, not the real
 * service. "POST /api/<method>" takes a form (upload: multipart) and answers
 * {"retCode":0|1,"message":…,"data":…}. Users, verify codes, bound devices, uploads, feedback and
 * Strava links are kept in memory. Read from dataDir: devices.json (the models offered for binding),
 * faq.json (per app package; its pages under faq/), weather.json (per city), oauth.json (OAuth
 * consumers and tokens), versions/firmware|ui/<packtype>/<version>.* and versions/app/<package>/<version>.*
 * (beside an app version, <version>.json: its isforced and versionDesc for upGrade).
 * Also served: GET /files/… (uploads and data files), GET /strava/link?userId= (the link page; opening
 * it links the account), GET /outbox?account= (the verify-code message a real service would send).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RestApi {
    private static final Map<CloudServer, RestApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<String> PROFILE = Arrays.asList("nickName", "photoId", "height", "sex", "cityId",
            "weight", "steplen", "signature", "birthday", "email", "mobileNo");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // Requests run one at a time on the server's thread; only sessions is written from elsewhere.
    private final CloudServer server;
    private final Map<String, Map<String, String>> users = new HashMap<>();   // userId → profile and password
    private final Map<String, Map<String, String>> devices = new HashMap<>(); // MAC → bound device
    private final Map<String, String> codes = new HashMap<>();               // account → verify code issued
    private final Set<String> verified = new HashSet<>();                    // accounts whose code was confirmed
    private final Map<String, String> sessions = new ConcurrentHashMap<>();  // session sn → userId
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> strava = new HashSet<>();                      // userIds linked to Strava
    private final Map<String, String> outbox = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();

    private RestApi(CloudServer server) {
        this.server = server;
    }

    static void register(CloudServer server) {
        RestApi api = new RestApi(server);
        APIS.put(server, api);
        server.http.createContext("/api/", api::api);
        server.http.createContext("/files/", api::files);
        server.http.createContext("/strava/link", api::stravaLink);
        server.http.createContext("/outbox", ex -> {
            String text = api.outbox.get(form(ex.getRequestURI().getRawQuery()).get("account"));
            send(ex, text == null ? 404 : 200, "text/plain; charset=utf-8", String.valueOf(text).getBytes(UTF_8));
        });
    }

    public static RestApi of(CloudServer server) {
        return APIS.get(server);
    }

    /** The check-in side tells which user holds session sn; getUserInfo asks by sn. */
    public void linkSn(String sn, String userId) {
        sessions.put(sn, userId);
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            if (type.startsWith("multipart/")) multipart(body, type, p, files);
            else p.putAll(form(new String(body, UTF_8)));
            if (!signed(ex, p)) {
                send(ex, 401, "application/json", "{\"err_code\":401,\"err_detail\":\"bad OAuth signature\"}".getBytes(UTF_8));
                return;
            }
            reply = call(ex.getRequestURI().getPath().substring("/api/".length()), p, files);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            return;
        }
        if (reply == null) send(ex, 404, "text/plain", "no such method".getBytes(UTF_8));
        else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
    }

    private Map<String, Object> call(String method, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        Map<String, String> u = users.get(p.get("userId"));
        switch (method) {
            case "login": {
                Map<String, String> a = byAccount(p.get("account"));
                if (a == null || !a.get("password").equals(p.get("password"))) return fail("wrong account or password");
                return ok(Map.of("userId", a.get("userId"), "mobileNo", a.get("mobileNo")));
            }
            case "getVerifyingCode": {
                if (empty(p.get("account"))) return fail("enter a phone number or an email");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("account"), code);
                outbox.put(p.get("account"), "Your verify code is " + code);
                return ok(null);
            }
            case "compareVerifyCode":
                if (empty(p.get("code")) || !p.get("code").equals(codes.get(p.get("account")))) return fail("wrong verify code");
                verified.add(p.get("account"));
                return ok(null);
            case "regUser": {
                String phone = p.get("phone");
                if (empty(p.get("verifyCode")) || !p.get("verifyCode").equals(codes.get(phone))) return fail("wrong verify code");
                if (empty(p.get("password"))) return fail("no password");
                if (byAccount(phone) != null) return fail("this phone number is already registered");
                codes.remove(phone);
                Map<String, String> n = new HashMap<>();
                for (String k : PROFILE) n.put(k, "");
                n.put("userId", String.valueOf(ids.incrementAndGet()));
                n.put("mobileNo", phone);
                n.put("password", p.get("password"));
                users.put(n.get("userId"), n);
                return ok(Map.of("userId", n.get("userId")));
            }
            case "getUserInfo": {
                Map<String, String> s = users.get(sessions.get(String.valueOf(p.get("curSn"))));
                if (s == null) return fail("no user is signed in with this sn");
                Map<String, Object> data = new HashMap<>(s);
                data.remove("password");
                data.put("list", json("devices.json"));
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> d : devices.values()) if (d.get("userId").equals(s.get("userId"))) list.add(d);
                data.put("deviceList", list);
                data.put("interestList", List.of());
                data.put("userOauthList", List.of());
                return ok(data);
            }
            case "update":
                if (u == null) return fail("no such user");
                if (taken(p.get("mobileNo"), u) || taken(p.get("email"), u)) return fail("this account is used by another user");
                for (String k : PROFILE) if (p.containsKey(k)) u.put(k, p.get(k));
                return ok(null);
            case "updatePassword":
                if (u == null) return fail("no such user");
                if (empty(p.get("phone")) || taken(p.get("phone"), u)) return fail("this phone number is used by another user");
                if (empty(p.get("password"))) return fail("no password");
                u.put("mobileNo", p.get("phone"));
                u.put("password", p.get("password"));
                return ok(null);
            case "updPassword":
                if (p.containsKey("oldPassword")) { // changing: the old password proves the user
                    if (u == null || !u.get("password").equals(p.get("oldPassword"))) return fail("wrong old password");
                } else { // forgotten: userId is the account, whose verify code must have been confirmed
                    u = byAccount(p.get("userId"));
                    if (u == null || !verified.remove(p.get("userId"))) return fail("confirm the verify code first");
                }
                if (empty(p.get("newPassword"))) return fail("no new password");
                u.put("password", p.get("newPassword"));
                return ok(null);
            case "checkDeviceByMac":
                if (empty(p.get("mac"))) return fail("no MAC address");
                return devices.containsKey(p.get("mac")) ? fail("this bracelet is already bound to an account") : ok(null);
            case "bindDevice": {
                String mac = p.get("mac");
                if (u == null || empty(mac)) return fail("no such user or no MAC address");
                Map<String, String> d = devices.get(mac);
                if (d != null && !d.get("userId").equals(u.get("userId"))) return fail("this bracelet is bound to another account");
                if (d == null) {
                    // the sn is digits: the upload header carries it as BCD
                    d = new HashMap<>(Map.of("sn", String.format("%012d", ids.incrementAndGet()), "androidonlymark", mac, "wxqrcode", "",
                            "userId", u.get("userId"), "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                    devices.put(mac, d);
                }
                d.put("deviceNickName", String.valueOf(p.get("bluetoothName")));
                d.put("deviceTypeCode", String.valueOf(p.get("deviceTypeCode")));
                return ok(GSON.toJson(List.of(d)));
            }
            case "unbindDevice":
                for (Map<String, String> d : devices.values()) {
                    if (d.get("sn").equals(p.get("sn")) && d.get("userId").equals(p.get("userId"))) {
                        devices.remove(d.get("androidonlymark"));
                        return ok(null);
                    }
                }
                return fail("no such bound device");
            case "appDealDeviceWechat": {
                Map<String, String> d = devices.get(p.get("mac"));
                if (d == null || !d.get("userId").equals(p.get("userId"))) return fail("this bracelet is not bound to this user");
                if (d.get("wxqrcode").isEmpty()) d.put("wxqrcode", "WX" + Long.toHexString(random.nextLong()));
                return ok(Map.of("wxqrcode", d.get("wxqrcode")));
            }
            case "upload": {
                byte[] file = files.get("f");
                if (!"p_appPic".equals(p.get("type")) && !"p_appVoice".equals(p.get("type"))) return fail("unknown file type");
                if (file == null || file.length == 0) return fail("empty file");
                String name = Long.toHexString(random.nextLong()) + "-" + p.get("f").replaceAll("[^\\w.]", "_");
                uploads.put(name, file);
                Map<String, Object> r = ok(null);
                r.put("url", server.baseUrl() + "/files/upload/" + name);
                return r;
            }
            case "saveUserFeedBack":
                if (empty(p.get("remark"))) return fail("the feedback is empty");
                feedback.add(p);
                return ok(null);
            case "queryProblemType": {
                JsonElement types = json("faq.json").getAsJsonObject().get(String.valueOf(p.get("appPackName")));
                if (types == null) return fail("no questions for this app");
                for (JsonElement t : types.getAsJsonArray()) {
                    for (JsonElement q : t.getAsJsonObject().getAsJsonArray("problemlist")) {
                        JsonObject o = q.getAsJsonObject();
                        o.addProperty("contenturl", server.baseUrl() + "/files/" + o.get("contenturl").getAsString());
                    }
                }
                return ok(types);
            }
            case "getWeather": {
                JsonObject w = json("weather.json").getAsJsonObject().getAsJsonObject(String.valueOf(p.get("city")));
                if (w == null) return fail("no weather for this city");
                return ok(List.of(Map.of("pm25", w.get("pm25").getAsInt(), "currTemp", w.get("currTemp").getAsInt(),
                        "content", w.get("forecast").toString())));
            }
            case "checkBandStavaStatus":
                return u == null ? fail("no such user") : ok(strava.contains(p.get("userId")) ? "1" : "0");
            case "unBandStavaStatus":
                if (u == null) return fail("no such user");
                strava.remove(p.get("userId"));
                return ok(null);
            case "queryNewVersion": {
                File f = newest("firmware/" + p.get("packtype"), String.valueOf(p.get("firmwareCode")), -1);
                return ok(f == null ? Map.of() : Map.of("version", version(f), "pack_path", url(f)));
            }
            case "queryMaxVersionCommon": {
                File f = newest("ui/" + p.get("packtype"), "", -1);
                return ok(f == null ? Map.of() : Map.of("uiversion", version(f), "uiurl", url(f)));
            }
            case "upGrade": {
                if (!users.containsKey(p.get("userid"))) return fail("no such user");
                JsonObject cur = JsonParser.parseString(p.get("curtVersionList")).getAsJsonArray().get(0).getAsJsonObject();
                File f = newest("app/" + cur.get("apppackname").getAsString(), "", Long.parseLong(cur.get("version").getAsString()));
                if (f == null) return ok(List.of());
                File about = new File(f.getParentFile(), version(f) + ".json"); // {"isforced":0|1,"versionDesc":…}
                JsonObject a = about.isFile() ? JsonParser.parseString(Files.readString(about.toPath())).getAsJsonObject() : new JsonObject();
                String info = GSON.toJson(Map.of("isforced", a.has("isforced") ? a.get("isforced").getAsInt() : 0, "packPath", url(f),
                        "version", version(f), "versionDesc", a.has("versionDesc") ? a.get("versionDesc").getAsString() : ""));
                return ok(List.of(Map.of("flag", 0, "info", info)));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new HashMap<>(Map.of("retCode", 0, "message", "ok"));
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String message) {
        return new HashMap<>(Map.of("retCode", 1, "message", message));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private Map<String, String> byAccount(String account) {
        if (empty(account)) return null;
        for (Map<String, String> u : users.values()) {
            if (account.equals(u.get("mobileNo")) || account.equals(u.get("email"))) return u;
        }
        return null;
    }

    /** account belongs to a user other than u */
    private boolean taken(String account, Map<String, String> u) {
        Map<String, String> other = byAccount(account);
        return other != null && other != u;
    }

    private JsonElement json(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(server.dataDir, name).toPath()));
    }

    /** A file under dataDir, or null when rel leads outside it. */
    private File inData(String rel) throws IOException {
        File f = new File(server.dataDir, rel).getCanonicalFile();
        return f.getPath().startsWith(server.dataDir.getCanonicalPath() + File.separator) ? f : null;
    }

    /** The highest <version>.* in versions/dir whose version starts with prefix and exceeds above. */
    private File newest(String dir, String prefix, long above) throws IOException {
        File d = inData("versions/" + dir);
        File best = null;
        for (File f : d == null || d.listFiles() == null ? new File[0] : d.listFiles()) {
            String v = version(f);
            if (v.matches("\\d+") && !f.getName().endsWith(".json") && v.startsWith(prefix) && Long.parseLong(v) > above
                    && (best == null || Long.parseLong(v) > Long.parseLong(version(best)))) best = f;
        }
        return best;
    }

    private static String version(File f) {
        return f.getName().replaceFirst("\\..*$", "");
    }

    private String url(File f) throws IOException {
        return server.baseUrl() + "/files/" + f.getPath().substring(server.dataDir.getCanonicalPath().length() + 1).replace(File.separatorChar, '/');
    }

    private void files(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring("/files/".length());
        File f = rel.startsWith("upload/") ? null : inData(rel);
        byte[] data = rel.startsWith("upload/") ? uploads.get(rel.substring(7)) : f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, rel.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", data);
    }

    private void stravaLink(HttpExchange ex) throws IOException {
        String userId = form(ex.getRequestURI().getRawQuery()).get("userId");
        boolean known = users.containsKey(userId);
        if (known) strava.add(userId);
        send(ex, known ? 200 : 404, "text/html; charset=utf-8",
                ("<html><body><h1>" + (known ? "Strava is linked" : "No such user") + "</h1></body></html>").getBytes(UTF_8));
    }

    /**
     * A request without an OAuth header passes. With one, its consumer and token must be in
     * oauth.json, oauth_signature must sign the oauth_* fields and oauth_signature_v2 those plus
     * the request's parameters (HMAC-SHA1, RFC 5849).
     */
    private boolean signed(HttpExchange ex, Map<String, String> params) throws Exception {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) return true;
        Map<String, String> o = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) o.put(m.group(1), URLDecoder.decode(m.group(2), UTF_8));
        JsonObject keys = json("oauth.json").getAsJsonObject();
        JsonElement cs = keys.getAsJsonObject("consumers").get(String.valueOf(o.get("oauth_consumer_key")));
        JsonElement ts = keys.getAsJsonObject("tokens").get(String.valueOf(o.get("oauth_token")));
        if (cs == null || ts == null) return false;
        String url = server.baseUrl() + ex.getRequestURI();
        Map<String, String> signed = new HashMap<>();
        for (String k : new String[]{"consumer_key", "token", "signature_method", "timestamp", "nonce", "version"}) {
            signed.put("oauth_" + k, String.valueOf(o.get("oauth_" + k)));
        }
        if (!hmac(ex.getRequestMethod(), url, signed, cs.getAsString(), ts.getAsString()).equals(o.get("oauth_signature"))) return false;
        signed.putAll(params);
        for (int late = 0; late < 2; late++) { // the v2 timestamp is taken a moment after the first
            signed.put("oauth_timestamp", String.valueOf(Long.parseLong(o.get("oauth_timestamp")) + late));
            if (hmac(ex.getRequestMethod(), url, signed, cs.getAsString(), ts.getAsString()).equals(o.get("oauth_signature_v2"))) return true;
        }
        return false;
    }

    private static String hmac(String method, String url, Map<String, String> params, String consumerSecret, String tokenSecret) throws Exception {
        List<String[]> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) pairs.add(new String[]{enc(e.getKey()), enc(e.getValue())});
        pairs.sort(Comparator.comparing((String[] a) -> a[0]).thenComparing(a -> a[1]));
        StringJoiner normalized = new StringJoiner("&");
        for (String[] pair : pairs) normalized.add(pair[0] + "=" + pair[1]);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(UTF_8), "HmacSHA1"));
        byte[] sig = mac.doFinal((method + "&" + enc(url) + "&" + enc(normalized.toString())).getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(sig);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** Text parts go to p; a file part puts its file name in p and its bytes in files. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = value.getBytes(ISO_8859_1);
            if (file.find()) {
                p.put(name.group(1), file.group(1));
                files.put(name.group(1), bytes);
            } else {
                p.put(name.group(1), new String(bytes, UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
