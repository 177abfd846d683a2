/*
 * Stand-in for the photo service's backend: the API host named in UrlUtils (/service/...), the
 * Qiniu upload host (multipart POST "/") and the image hosts (*.example/<key>) that the app loads
 * pictures from. Written from the app's requests (shared/reference/http-api.md); it holds users,
 * tokens, SMS codes, albums, likes, orders, payments and uploaded files in memory and computes
 * every answer from them. Staff work is one plain request:
 *   POST /admin/review/<user_id>?status=8|2   (approve or reject a photographer under review)
 * Run: java -cp <test classes>:<android-all jar> stubserver.PhotoServer [port] [seed.json]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PhotoServer {
    static final int PAGE = 10;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final int PUBLISHED = 16;

    private HttpServer http;
    private JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> albums = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();            // token -> user_id
    private final Map<String, JSONObject> verifyTokens = new HashMap<>();  // verify_token -> {mobile,type,code,validated}
    private final Map<String, String> smsCodes = new HashMap<>();          // mobile -> last code sent
    private final Set<String> likes = new LinkedHashSet<>();               // "user_id album_id", in order of liking
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> seededKeys = new HashSet<>();
    private JSONArray discover = new JSONArray(), styles = new JSONArray(), categories = new JSONArray();
    private JSONObject activity;
    private int nextId = 1;
    private final Random random = new Random();

    /** A business refusal: HTTP 200 with status "failure", a non-zero code and msg. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    // ---------------------------------------------------------------- life cycle

    public static PhotoServer start(String host, int port) throws IOException {
        final PhotoServer s = new PhotoServer();
        s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { s.handle(ex); }
        });
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public synchronized void loadSeed(File file) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), UTF8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reset();
    }

    /** Drops all data and loads the seed again, if one was loaded. */
    public synchronized void reset() {
        users.clear(); albums.clear(); orders.clear(); tokens.clear(); verifyTokens.clear(); smsCodes.clear();
        likes.clear(); uploadTokens.clear(); files.clear(); seededKeys.clear();
        discover = new JSONArray(); styles = new JSONArray(); categories = new JSONArray(); activity = null;
        nextId = 1;
        if (seed != null) applySeed(copy(seed));
    }

    public static void main(String[] args) throws IOException {
        PhotoServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) s.loadSeed(new File(args[1]));
        System.out.println("PhotoServer listening on http://127.0.0.1:" + s.getPort()
                + (args.length > 1 ? " with seed " + args[1] : ""));
    }

    // ---------------------------------------------------------------- accessors for tests

    public synchronized String lastVerifyCode(String mobile) { return smsCodes.get(mobile); }

    /** Logs in as the app does; returns the token, or null for a wrong mobile or password. */
    public synchronized String login(String mobile, String password) {
        JSONObject u = userByMobile(mobile);
        return u != null && u.optString("password").equals(password) ? newSession(u).optString("token") : null;
    }

    public synchronized JSONObject user(String id) { return users.containsKey(id) ? profile(users.get(id)) : null; }

    public synchronized JSONObject album(String id) { return albums.containsKey(id) ? albumOut(albums.get(id), null) : null; }

    public synchronized JSONObject order(String id) { return orders.containsKey(id) ? orderOut(orders.get(id)) : null; }

    public synchronized JSONArray albums() {
        JSONArray a = new JSONArray();
        for (JSONObject x : albums.values()) a.put(albumOut(x, null));
        return a;
    }

    public synchronized JSONArray orders() {
        JSONArray a = new JSONArray();
        for (JSONObject x : orders.values()) a.put(orderOut(x));
        return a;
    }

    /** An uploaded file's bytes, or null. */
    public synchronized byte[] file(String key) { return files.get(key); }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("POST") && path.equals("/")) {
                upload(ex, body);
                return;
            }
            if (!path.startsWith("/service/") && !path.startsWith("/admin/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(body, UTF8).trim();
            JSONObject in = new JSONObject();
            if (text.startsWith("{")) in = new JSONObject(text);
            JSONObject out;
            try {
                out = route(method, path, q, in);
                if (out == null) out = env("failure", 404, "no such path", null); // e.g. a logged-out user's empty id
            } catch (Fail f) {
                out = env("failure", f.code, f.getMessage(), null);
            }
            send(ex, 200, "application/json; charset=utf-8", out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", env("failure", 500, String.valueOf(e), null));
        }
    }

    private JSONObject route(String m, String p, Map<String, String> q, JSONObject in) {
        String id;
        boolean get = m.equals("GET"), post = m.equals("POST"), put = m.equals("PUT");
        if (post && p.equals("/service/user/login")) return login(in);
        if (post && p.equals("/service/user/logout")) return logout(q);
        if (post && p.equals("/service/user/verify_code")) return requestCode(in);
        if (post && p.equals("/service/user/verify_code/validate")) return validateCode(in);
        if (post && p.equals("/service/user/signup")) return signUp(in);
        if (post && p.equals("/service/user/password/reset")) return resetPassword(in);
        if ((id = tail(p, "/service/user/profile/")) != null) {
            if (get) return ok(profile(userOr404(id)));
            if (put) return updateProfile(id, q, in);
        }
        if (get && p.equals("/service/system/storage/token")) {
            // Shaped as the Qiniu SDK parses it: "<access key>:<sign>:<url-safe base64 of {scope, deadline}>".
            String policy = obj("scope", "photos", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            // The middle segment here is a random hex string, not the signature Qiniu expects in
            // that place: Qiniu signs the encoded policy with HMAC-SHA1 under the account's secret
            // key and puts the URL-safe Base64 of that digest there. The Qiniu SDK only parses the
            // policy segment, so the app accepts this token.
            String t = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF8));
            uploadTokens.add(t);
            return ok(obj("token", t));
        }
        if (get && p.equals("/service/album/square")) return albumPage(published(null), q);
        if (get && (id = tail(p, "/service/album/info/")) != null) return ok(albumOut(albumOr404(id), me(q)));
        if ((id = tail(p, "/service/album/support/")) != null) return support(m, id, q);
        if (get && (id = tail(p, "/service/album/supported/by/")) != null) return supportedBy(id, q);
        if (get && (id = tail(p, "/service/album/created/by/")) != null) return createdBy(id);
        if (post && p.equals("/service/album/new")) return newAlbum(q, in);
        if (get && p.equals("/service/discover/square")) return discoverSquare();
        if (get && (id = tail(p, "/service/discover/list/")) != null) return discoverList(id, q);
        if (get && p.equals("/service/activity/list")) return activityList(q);
        if (get && p.equals("/service/search")) return search(q);
        if (get && p.equals("/service/tag/list/of/style")) return tagList(styles, q);
        if (get && p.equals("/service/tag/list/of/category")) return tagList(categories, q);
        if (post && p.equals("/service/order/new")) return newOrder(q, in);
        if (get && (id = tail(p, "/service/order/created/by/")) != null) return orderList(id, "user_id", q);
        if (get && (id = tail(p, "/service/order/authorized/by/")) != null) return orderList(id, "author_id", q);
        if ((id = tail(p, "/service/order/info/")) != null) {
            if (get) return ok(orderOut(orderOfParty(id, auth(q))));
            if (put) return updateOrder(id, q, in);
        }
        if (post && p.equals("/service/payment/new")) return newPayment(q, in);
        if (post && (id = tail(p, "/admin/review/")) != null) return review(id, q);
        return null;
    }

    // ---------------------------------------------------------------- users

    private JSONObject login(JSONObject in) {
        JSONObject u = userByMobile(in.optString("mobile"));
        if (u == null || !u.optString("password").equals(in.optString("password"))) throw new Fail(401, "手机号或密码错误");
        return ok(newSession(u));
    }

    private JSONObject logout(Map<String, String> q) {
        if (tokens.remove(str(q.get("t"))) == null) throw new Fail(401, "未登录");
        return env("success", 0, "已退出登录", new JSONObject());
    }

    private JSONObject requestCode(JSONObject in) {
        String mobile = in.optString("mobile");
        boolean forReset = in.optString("type").equals("1");
        if (!mobile.matches("\\d{11}")) throw new Fail(400, "请输入正确的手机号");
        if (forReset && userByMobile(mobile) == null) throw new Fail(404, "该手机号尚未注册");
        if (!forReset && userByMobile(mobile) != null) throw new Fail(409, "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        String vt = UUID.randomUUID().toString();
        verifyTokens.put(vt, obj("mobile", mobile, "type", forReset ? "1" : "0", "code", code, "validated", false));
        smsCodes.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] 验证码 " + code + (forReset ? " (重置密码)" : " (注册)"));
        return ok(obj("verify_token", vt));
    }

    private JSONObject validateCode(JSONObject in) {
        JSONObject v = verifyTokens.get(in.optString("verify_token"));
        if (v == null) throw new Fail(404, "验证码已失效，请重新获取");
        if (!v.optString("code").equals(in.optString("verify_code"))) throw new Fail(400, "验证码错误");
        put(v, "validated", true);
        return ok(new JSONObject());
    }

    private JSONObject signUp(JSONObject in) {
        String vt = in.optString("verify_token");
        JSONObject v = verifyTokens.get(vt);
        if (v == null || !v.optString("type").equals("0") || !v.optBoolean("validated")) throw new Fail(403, "请先验证手机号");
        if (userByMobile(v.optString("mobile")) != null) throw new Fail(409, "该手机号已注册");
        if (in.optString("password").isEmpty()) throw new Fail(400, "请输入密码");
        if (in.optString("user_alias").isEmpty()) throw new Fail(400, "请输入昵称");
        verifyTokens.remove(vt);
        JSONObject u = putUser(obj("mobile", v.optString("mobile"), "password", in.optString("password"),
                "user_alias", in.optString("user_alias"), "avatar_url", in.optString("avatar_url")));
        return ok(newSession(u));
    }

    private JSONObject resetPassword(JSONObject in) {
        String vt = in.optString("verify_token");
        JSONObject v = verifyTokens.get(vt);
        if (v == null || !v.optString("type").equals("1")) throw new Fail(403, "请先获取验证码");
        if (!v.optString("code").equals(in.optString("verify_code"))) throw new Fail(400, "验证码错误");
        String pw = in.optString("password");
        if (pw.isEmpty() || !pw.equals(in.optString("password_confirmation"))) throw new Fail(400, "两次输入的密码不一致");
        verifyTokens.remove(vt);
        put(userByMobile(v.optString("mobile")), "password", pw);
        return ok(new JSONObject());
    }

    private JSONObject updateProfile(String uid, Map<String, String> q, JSONObject in) {
        JSONObject u = userOr404(uid);
        if (!uid.equals(auth(q))) throw new Fail(403, "无权修改该用户资料");
        if (in.has("status")) {
            // Only the photographer agreement (16) is set here, after staff approved (8).
            if (in.optInt("status") != 16 || u.optInt("status") != 8) throw new Fail(409, "审核通过后才能签署协议");
            put(u, "status", 16);
            put(u, "type", "photographer");
            for (JSONObject a : albums.values())
                if (a.optString("author_id").equals(uid) && a.optInt("status") == 8) put(a, "status", PUBLISHED);
        }
        for (String k : new String[]{"user_alias", "gender", "avatar_url", "background_url", "residence", "tags", "description"})
            if (in.has(k)) put(u, k, in.opt(k));
        return ok(profile(u));
    }

    /** Staff review of a user whose first album is under review (status 1): 8 approves, 2 rejects. */
    private JSONObject review(String uid, Map<String, String> q) {
        JSONObject u = userOr404(uid);
        int s = toInt(q.get("status"));
        if (s != 8 && s != 2) throw new Fail(400, "status must be 8 (approve) or 2 (reject)");
        if (u.optInt("status") != 1) throw new Fail(409, "该用户不在审核中");
        put(u, "status", s);
        for (JSONObject a : albums.values())
            if (a.optString("author_id").equals(uid) && a.optInt("status") == 1) put(a, "status", s);
        return ok(profile(u));
    }

    private JSONObject putUser(JSONObject u) {
        String[] defaults = {"user_alias", "avatar_url", "background_url", "residence", "description", "mobile", "password"};
        for (String k : defaults) if (!u.has(k)) put(u, k, "");
        if (!u.has("gender")) put(u, "gender", 0);
        if (!u.has("tags")) put(u, "tags", new JSONArray());
        if (!u.has("type")) put(u, "type", "default");
        if (!u.has("status")) put(u, "status", 0);
        put(u, "user_id", id(u.optString("user_id")));
        users.put(u.optString("user_id"), u);
        return u;
    }

    private JSONObject newSession(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.optString("user_id"));
        return put(profile(u), "token", t);
    }

    /** The public profile: every stored field but mobile and password, plus supported_total. */
    private JSONObject profile(JSONObject u) {
        JSONObject p = copy(u);
        p.remove("mobile");
        p.remove("password");
        int total = 0;
        for (JSONObject a : albums.values())
            if (a.optString("author_id").equals(u.optString("user_id"))) total += likeCount(a.optString("album_id"));
        return put(p, "supported_total", total);
    }

    private JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) if (u.optString("mobile").equals(mobile) && !mobile.isEmpty()) return u;
        return null;
    }

    private JSONObject userOr404(String id) {
        JSONObject u = users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    /** The caller's user_id from ?t=, or null. */
    private String me(Map<String, String> q) { return tokens.get(str(q.get("t"))); }

    private String auth(Map<String, String> q) {
        String uid = me(q);
        if (uid == null) throw new Fail(401, "请先登录");
        return uid;
    }

    // ---------------------------------------------------------------- albums

    private JSONObject newAlbum(Map<String, String> q, JSONObject in) {
        String uid = auth(q);
        JSONObject u = users.get(uid);
        JSONObject a = copy(in);
        if (!(a.opt("tags") instanceof JSONArray)) {
            // The app sends tags ""; the album's category and style become its tags.
            JSONArray tags = new JSONArray();
            for (String k : new String[]{"category", "style"}) if (!a.optString(k).isEmpty()) tags.put(a.optString(k));
            put(a, "tags", tags);
        }
        put(a, "author_id", uid);
        // A photographer publishes at once; anyone else submits the album for review and is under review.
        boolean photographer = !u.optString("type").equals("default");
        int userStatus = u.optInt("status");
        put(a, "status", photographer ? PUBLISHED : userStatus == 8 ? 8 : 1);
        if (!photographer && (userStatus == 0 || userStatus == 2)) put(u, "status", 1);
        return ok(albumOut(putAlbum(a), uid));
    }

    private JSONObject putAlbum(JSONObject a) {
        for (String k : new String[]{"caption", "description", "cover_url"})
            if (!a.has(k)) put(a, k, "");
        if (!a.has("tags")) put(a, "tags", new JSONArray());
        if (!a.has("album_items")) put(a, "album_items", new JSONArray());
        if (!a.has("price")) put(a, "price", "0");
        if (!a.has("status")) put(a, "status", PUBLISHED);
        if (!a.has("created_at")) put(a, "created_at", now());
        String id = id(a.optString("album_id"));
        put(a, "album_id", id);
        put(a, "share_url", "http://v1.photo-service.example/album/" + id);
        albums.put(id, a);
        return a;
    }

    /** An album as the app reads it: stored fields, author, supported_count, supported_status (0 without a viewer). */
    private JSONObject albumOut(JSONObject a, String viewer) {
        JSONObject o = copy(a);
        JSONObject u = users.get(a.optString("author_id"));
        put(o, "author", obj("user_id", u.optString("user_id"), "user_alias", u.optString("user_alias"),
                "avatar_url", u.optString("avatar_url"), "residence", u.optString("residence")));
        put(o, "supported_count", likeCount(a.optString("album_id")));
        put(o, "supported_status", viewer != null && likes.contains(viewer + " " + a.optString("album_id")) ? 1 : 0);
        return o;
    }

    private JSONObject albumOr404(String id) {
        JSONObject a = albums.get(id);
        if (a == null) throw new Fail(404, "作品不存在");
        return a;
    }

    /** Published albums, newest first, optionally only those carrying a tag. */
    private List<JSONObject> published(String tag) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : newestFirst(albums.values()))
            if (a.optInt("status") == PUBLISHED && (tag == null || contains(a.optJSONArray("tags"), tag))) list.add(a);
        return list;
    }

    private JSONObject support(String m, String albumId, Map<String, String> q) {
        albumOr404(albumId);
        String uid = me(q);
        if (!m.equals("GET")) {
            uid = auth(q);
            if (m.equals("PUT")) likes.add(uid + " " + albumId);
            else if (m.equals("DELETE")) likes.remove(uid + " " + albumId);
            else return null;
        }
        boolean liked = uid != null && likes.contains(uid + " " + albumId);
        return ok(obj("supported_status", liked ? 1 : 0, "supported_count", likeCount(albumId)));
    }

    private int likeCount(String albumId) {
        int n = 0;
        for (String k : likes) if (k.endsWith(" " + albumId)) n++;
        return n;
    }

    private JSONObject supportedBy(String uid, Map<String, String> q) {
        userOr404(uid);
        List<JSONObject> list = new ArrayList<>();
        List<String> keys = new ArrayList<>(likes);
        Collections.reverse(keys); // latest like first
        for (String k : keys) {
            String[] ua = k.split(" ");
            JSONObject a = albums.get(ua[1]);
            if (ua[0].equals(uid) && a != null && a.optInt("status") == PUBLISHED) list.add(a);
        }
        return albumPage(list, q);
    }

    /** An author's published albums, all in one list (the app sends no token and no cursor here). */
    private JSONObject createdBy(String uid) {
        userOr404(uid);
        JSONArray out = new JSONArray();
        for (JSONObject a : published(null)) if (a.optString("author_id").equals(uid)) out.put(albumOut(a, null));
        return ok(obj("list", out, "last_left", 0, "last_id", ""));
    }

    private JSONObject discoverSquare() {
        JSONArray out = new JSONArray();
        for (int i = 0; i < discover.length(); i++) {
            JSONObject d = discover.optJSONObject(i);
            List<JSONObject> list = published(d.optString("tag"));
            String cover = d.optString("cover_url", list.isEmpty() ? "" : list.get(0).optString("cover_url"));
            out.put(obj("discover_id", d.optString("discover_id"), "tag", d.optString("tag"), "cover_url", cover, "count", list.size()));
        }
        return ok(obj("list", out, "last_left", 0, "last_id", ""));
    }

    private JSONObject discoverList(String id, Map<String, String> q) {
        for (int i = 0; i < discover.length(); i++)
            if (discover.optJSONObject(i).optString("discover_id").equals(id))
                return albumPage(published(discover.optJSONObject(i).optString("tag")), q);
        throw new Fail(404, "专题不存在");
    }

    private JSONObject activityList(Map<String, String> q) {
        JSONArray list = new JSONArray(), banner = new JSONArray();
        if (activity != null) {
            for (JSONObject a : published(activity.optString("tag"))) list.put(albumOut(a, me(q)));
            banner.put(obj("cover_url", activity.optString("cover_url"), "title", activity.optString("title")));
        }
        return ok(obj("list", list, "banner", banner, "last_left", 0, "last_id", ""));
    }

    private JSONObject search(Map<String, String> q) {
        String word = str(q.get("q")).toLowerCase();
        boolean byUser = "user".equals(q.get("type"));
        List<JSONObject> found = new ArrayList<>();
        if (byUser) {
            for (JSONObject u : users.values()) if (u.optString("user_alias").toLowerCase().contains(word)) found.add(u);
        } else {
            for (JSONObject a : published(null)) {
                String text = a.optString("caption") + "\n" + a.optString("description") + "\n" + a.optJSONArray("tags");
                if (text.toLowerCase().contains(word)) found.add(a);
            }
        }
        String viewer = me(q);
        return ok(page(found, byUser ? "user_id" : "album_id", q.get("l"), x -> {
            if (!byUser) return obj("model", albumOut(x, viewer));
            JSONArray covers = new JSONArray();
            for (JSONObject a : published(null))
                if (a.optString("author_id").equals(x.optString("user_id"))) covers.put(obj("cover_url", a.optString("cover_url")));
            return obj("model", obj("user_id", x.optString("user_id"), "user_alias", x.optString("user_alias"),
                    "avatar_url", x.optString("avatar_url"), "residence", x.optString("residence"), "albums", covers));
        }));
    }

    private JSONObject tagList(JSONArray names, Map<String, String> q) {
        int max = q.containsKey("c") ? toInt(q.get("c")) : 50;
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length() && i < max; i++) out.put(obj("tag_id", String.valueOf(i + 1), "name", names.optString(i)));
        return ok(obj("list", out, "last_left", 0, "last_id", ""));
    }

    // ---------------------------------------------------------------- orders and payments

    private JSONObject newOrder(Map<String, String> q, JSONObject in) {
        String uid = auth(q);
        JSONObject a = albumOr404(in.optString("album_id"));
        if (a.optString("author_id").equals(uid)) throw new Fail(403, "不能预约自己的作品");
        if (a.optInt("status") != PUBLISHED) throw new Fail(409, "该作品暂不可预约");
        if (!in.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, "请选择预约日期");
        JSONObject o = obj("order_id", id(""), "album_id", a.optString("album_id"), "user_id", uid,
                "author_id", a.optString("author_id"), "date", in.optString("date"), "price", a.optString("price"),
                "status", 0, "created_at", now(), "payments", new JSONArray());
        orders.put(o.optString("order_id"), o);
        return ok(orderOut(o));
    }

    private static boolean closed(JSONObject o) { return o.optInt("status") == 64 || o.optInt("status") == 128; }

    /** s=0: open orders (not cancelled 64 nor completed 128); s=1: closed ones. */
    private JSONObject orderList(String uid, String party, Map<String, String> q) {
        if (!uid.equals(auth(q))) throw new Fail(403, "无权查看");
        boolean wantClosed = "1".equals(q.get("s"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : newestFirst(orders.values()))
            if (o.optString(party).equals(uid) && closed(o) == wantClosed) list.add(o);
        return ok(page(list, "order_id", q.get("l"), this::orderOut));
    }

    private JSONObject orderOfParty(String id, String uid) {
        JSONObject o = orders.get(id);
        if (o == null) throw new Fail(404, "订单不存在");
        if (!uid.equals(o.optString("user_id")) && !uid.equals(o.optString("author_id"))) throw new Fail(403, "无权查看该订单");
        return o;
    }

    private JSONObject updateOrder(String id, Map<String, String> q, JSONObject in) {
        String uid = auth(q);
        JSONObject o = orderOfParty(id, uid);
        boolean photographer = uid.equals(o.optString("author_id")), customer = uid.equals(o.optString("user_id"));
        if (in.has("status")) {
            int to = in.optInt("status"), from = o.optInt("status");
            boolean allowed = (photographer && from == 0 && to == 2) || (customer && from == 0 && to == 64)
                    || (customer && from == 4 && to == 128);
            if (!allowed) throw new Fail(409, "订单当前状态不能进行此操作");
        }
        if (in.has("price") || in.has("date")) {
            if (!photographer) throw new Fail(403, "只有摄影师可以修改价格和日期");
            if (closed(o)) throw new Fail(409, "订单已结束");
            if (in.has("date") && !in.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, "日期格式不正确");
        }
        for (String k : new String[]{"status", "price", "date"}) if (in.has(k)) put(o, k, k.equals("status") ? in.optInt(k) : in.optString(k));
        return ok(orderOut(o));
    }

    /** A payment request by the customer of a confirmed order, recorded against it. */
    private JSONObject newPayment(Map<String, String> q, JSONObject in) {
        String uid = auth(q);
        JSONObject o = orderOfParty(in.optString("order_id"), uid);
        if (!uid.equals(o.optString("user_id"))) throw new Fail(403, "只有下单用户可以付款");
        if (o.optInt("status") != 2) throw new Fail(409, "订单当前不能付款");
        String pid = id("");
        String caption = albums.get(o.optString("album_id")).optString("caption");
        JSONObject pay = obj("payment_id", pid, "amount", o.optString("price"), "state", "pending", "created_at", now());
        o.optJSONArray("payments").put(pay);
        String info = "out_trade_no=\"" + pid + "\"&order_id=\"" + o.optString("order_id") + "\"&subject=\"" + caption
                + "\"&total_fee=\"" + o.optString("price") + "\"";
        return ok(obj("order_info", info));
    }

    /** An order as the app reads it: both parties (author = photographer, user = customer) and the album. */
    private JSONObject orderOut(JSONObject o) {
        JSONObject out = copy(o);
        JSONObject a = albums.get(o.optString("album_id"));
        put(out, "album", obj("album_id", a.optString("album_id"), "cover_url", a.optString("cover_url"), "caption", a.optString("caption")));
        for (String party : new String[]{"author", "user"}) {
            JSONObject u = users.get(o.optString(party + "_id"));
            put(out, party, obj("user_id", u.optString("user_id"), "user_alias", u.optString("user_alias"), "avatar_url", u.optString("avatar_url")));
        }
        return out;
    }

    // ---------------------------------------------------------------- uploads and files

    /** Answers as Qiniu's form upload does: fields token, key (optional), file; 200 {"key","hash"} and X-Reqid. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), UTF8) : "";
        // The upload is accepted only if the token was issued earlier by the storage/token route.
        // The stub does not check the signature, the policy's deadline or its scope. Qiniu refuses
        // an upload whose token has a bad signature or whose deadline has passed.
        if (!uploadTokens.contains(token)) {
            send(ex, 401, "application/json", obj("error", "bad token"));
            return;
        }
        if (!parts.containsKey("file")) {
            send(ex, 400, "application/json", obj("error", "file not specified"));
            return;
        }
        byte[] data = parts.get("file");
        // The hash is the hex SHA-1 of the file's bytes. Qiniu's form upload returns its own etag
        // instead, a URL-safe Base64 string built from SHA-1 digests, so the two never look alike.
        // When no key field is sent, the stub stores the file under this hex hash, matching
        // Qiniu's use of the hash as the default key, but the key string differs from the one
        // Qiniu would give.
        String hash = sha1(data);
        String key = parts.containsKey("key") ? new String(parts.get("key"), UTF8) : hash;
        files.put(key, data);
        send(ex, 200, "application/json", obj("key", key, "hash", hash));
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data = files.get(key);
        if (data == null && seededKeys.contains(key)) data = png(120, 80, key.hashCode() & 0xffffff | 0x404040);
        if (data == null || !ex.getRequestMethod().equals("GET")) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        boolean isPng = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        boolean isJpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        send(ex, 200, isPng ? "image/png" : isJpeg ? "image/jpeg" : "application/octet-stream", data);
    }

    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(str(contentType));
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(UTF8);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // after the delimiter and its CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, UTF8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A solid-colour PNG, the placeholder image for keys named in the seed. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
        }
        z.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(w);
        ih.writeInt(h);
        ih.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF8));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(UTF8));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- seed

    private void applySeed(JSONObject s) {
        JSONArray us = s.optJSONArray("users"), as = s.optJSONArray("albums");
        for (int i = 0; us != null && i < us.length(); i++) putUser(us.optJSONObject(i));
        for (int i = 0; as != null && i < as.length(); i++) {
            JSONObject a = as.optJSONObject(i);
            JSONArray fans = (JSONArray) a.remove("supported_by");
            putAlbum(a);
            for (int j = 0; fans != null && j < fans.length(); j++) likes.add(fans.optString(j) + " " + a.optString("album_id"));
        }
        if (s.has("discover")) discover = s.optJSONArray("discover");
        if (s.has("styles")) styles = s.optJSONArray("styles");
        if (s.has("categories")) categories = s.optJSONArray("categories");
        activity = s.optJSONObject("activity");
        collectKeys(s);
    }

    /** Keys of the image URLs (http://<host>.example/<key>) named in the seed, served as placeholders. */
    private void collectKeys(Object v) {
        if (v instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) collectKeys(((JSONObject) v).opt(it.next()));
        } else if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) collectKeys(((JSONArray) v).opt(i));
        } else if (v instanceof String) {
            Matcher m = Pattern.compile("^https?://[^/]+\\.example(:\\d+)?/(.+)$").matcher((String) v);
            if (m.find()) seededKeys.add(m.group(2));
        }
    }

    // ---------------------------------------------------------------- helpers

    private String id(String given) {
        if (given.isEmpty()) return String.valueOf(nextId++);
        if (given.matches("\\d+")) nextId = Math.max(nextId, Integer.parseInt(given) + 1);
        return given;
    }

    /** One page of items after the one whose idKey equals l (the cursor); last_left counts what follows. */
    private JSONObject page(List<JSONObject> items, String idKey, String l, Function<JSONObject, JSONObject> out) {
        int start = 0;
        if (l != null && !l.isEmpty()) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) if (items.get(i).optString(idKey).equals(l)) start = i + 1;
        }
        int end = Math.min(items.size(), start + PAGE);
        JSONArray list = new JSONArray();
        for (JSONObject x : items.subList(start, end)) list.put(out.apply(x));
        String lastId = end > start ? items.get(end - 1).optString(idKey) : str(l);
        return obj("list", list, "last_left", items.size() - end, "last_id", lastId);
    }

    private JSONObject albumPage(List<JSONObject> albums, Map<String, String> q) {
        String viewer = me(q);
        return ok(page(albums, "album_id", q.get("l"), a -> albumOut(a, viewer)));
    }

    private static List<JSONObject> newestFirst(Iterable<JSONObject> values) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : values) list.add(0, x); // insertion order is creation order
        return list;
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
        return false;
    }

    static JSONObject ok(JSONObject data) { return env("success", 0, "", data); }

    static JSONObject env(String status, int code, String msg, JSONObject data) {
        return obj("status", status, "code", code, "msg", msg, "data", data == null ? new JSONObject() : data);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static String str(String s) { return s == null ? "" : s; }

    static int toInt(String s) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(URLDecoder.decode(pair, "UTF-8"), "");
            else q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, JSONObject body) throws IOException {
        send(ex, code, type, body.toString().getBytes(UTF8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** The id after prefix, or null when the path is not prefix + one segment. */
    static String tail(String path, String prefix) {
        if (!path.startsWith(prefix)) return null;
        String rest = path.substring(prefix.length());
        return rest.isEmpty() || rest.contains("/") ? null : rest;
    }
}
