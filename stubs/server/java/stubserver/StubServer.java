/*
 * Each request goes to handle. Without an action query parameter it is served as a file; otherwise
 * the query and the form body are merged into one map, with the body winning on equal keys, and
 * act runs under the instance lock, so actions read and change the shared db one at a time. Public
 * actions are answered first, and the rest need member() to match user_id or mobile with appkey.
 * Only one server is kept in the static running field, and start() stops the previous one.
 */
package stubserver;

// Stand-in for the app's HTTP server, which can't be had. One endpoint takes ?action=NAME with
// form fields and answers JSON in the shapes of the app's model classes (status 1 = ok, -1 = login
// lost). State lives in memory, seeded from stubs/server/seed.json; files under stubs/server/files
// and uploads are served under imgurl. Its SMS gateway (Sms) and payment service (Payment) are
// stand-ins too.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final String STRINGS = "src/main/res/values/strings.xml";
    static final File HOME = new File("stubs/server");
    static final String[] LIST_KEYS = {"id", "title", "lb", "is_jie", "is_hot", "num_view", "num_favorite",
            "num_link", "status", "add_time", "img_url"};
    static final String[] DETAIL_KEYS = {"id", "userid", "title", "lb", "category_id", "category_child_id",
            "provice", "city", "msg", "is_zj", "num_topday", "linkperson", "linkmobile", "img_url", "num_view",
            "num_favorite", "add_time", "albums"};
    static final String[] EDIT_KEYS = {"title", "lb", "category_id", "category_child_id", "provice", "city", "msg",
            "is_zj", "num_topday", "linkperson", "linkmobile", "img_url", "albums"};
    static final String[] PROFILE_KEYS = {"nick_name", "sex", "avatar", "cardno", "khh", "amount", "num_link",
            "num_message", "num_add", "num_top"};
    static StubServer running;

    HttpServer http;
    File uploads;
    JsonObject db;
    Gson gson = new Gson();

    /**
     * Listens on 127.0.0.1 at the port of appurl in strings.xml (args[0], or the app's file when
     * run from the project folder).
     */
    public static void main(String[] args) throws Exception {
        URL appurl = appurl(new File(args.length > 0 ? args[0] : STRINGS));
        start(appurl.getPort());
        System.out.println("服务器替身已启动: " + appurl);
    }

    static URL appurl(File strings) throws IOException {
        String xml = new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"appurl\">\\s*(.*?)\\s*</string>").matcher(xml);
        if (!m.find()) {
            throw new IOException("no appurl in " + strings);
        }
        return new URL(m.group(1));
    }

    /**
     * Starts a fresh server with the seed state (a running one is stopped first).
     */
    public static synchronized StubServer start(int port) throws IOException {
        if (running != null) {
            running.stop();
        }
        StubServer s = new StubServer();
        s.reset();
        s.uploads = Files.createTempDirectory("stub-uploads").toFile();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        running = s;
        return s;
    }

    /**
     * Starts on the port of the app's appurl (run from the project folder).
     */
    public static StubServer start() throws IOException {
        return start(appurl(new File(STRINGS)).getPort());
    }

    public void stop() {
        http.stop(0);
        if (running == this) {
            running = null;
        }
    }

    /**
     * Puts the state back to the seed, forgets SMS codes and sets payment to unpaid.
     */
    public synchronized void reset() throws IOException {
        try (InputStreamReader r = new InputStreamReader(
                Files.newInputStream(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        Sms.clear();
        Payment.paid = false;
    }

    /**
     * The live state, for tests that need to change it (e.g. the version).
     */
    public synchronized JsonObject state() {
        return db;
    }

    public static String lastSmsCode(String mobile) {
        return Sms.last(mobile);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if (!p.containsKey("action")) {
                serveFile(ex);
                return;
            }
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String body;
            synchronized (this) {
                body = gson.toJson(act(p.get("action"), p));
            }
            System.out.println(p.get("action") + ": " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void parse(String form, Map<String, String> p) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Seed files by their path, uploads under /upload/, and the update file at /update/app.apk.
     */
    void serveFile(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getPath(), "UTF-8");
        boolean upload = path.startsWith("/upload/");
        File base = (upload ? uploads : new File(HOME, "files")).getCanonicalFile();
        File f = new File(base, upload ? path.substring(8) : path).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- actions ----

    JsonElement act(String a, Map<String, String> p) throws IOException {
        switch (a) {
            case "get_app_version":
                return db.get("version");
            case "get_content": {
                JsonElement text = db.getAsJsonObject("contents").get(str(p, "type"));
                if (text == null) {
                    return reply(0, "没有该条款");
                }
                JsonObject r = reply(1, "ok");
                r.add("info", text);
                return r;
            }
            case "get_category": {
                int pid = num(p, "p", 0);
                JsonArray r = new JsonArray();
                for (JsonObject o : rows(num(p, "channel_id", 7) == 8 ? "areas" : "categories")) {
                    if (i(o, "pid") == pid) {
                        r.add(o);
                    }
                }
                return r;
            }
            case "get_area":
                return db.get(num(p, "channel_id", 8) == 7 ? "categories" : "areas");
            case "get_article": {
                int channel = num(p, "channel_id", 0);
                int category = num(p, "category_id", 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : rows("articles")) {
                    if ((channel == 0 || i(o, "channel_id") == channel) && (category == 0 || i(o, "category_id") == category)) {
                        list.add(o);
                    }
                }
                sort(list, "add_time desc");
                return page(list, p, "id", "title", "img_url", "link_url", "call_index", "add_time");
            }
            case "get_article_detail": {
                JsonObject o = find("articles", "id", num(p, "id", 0));
                if (o == null) {
                    return reply(0, "该文章不存在");
                }
                JsonArray items = new JsonArray();
                items.add(pick(o, "id", "title", "add_time", "content"));
                JsonObject r = reply(1, "ok");
                r.add("items", items);
                return r;
            }
            case "get_project_list":
                return projectList(p);
            case "get_project_detail":
                return projectDetail(p);
            case "login": {
                JsonObject u = find("users", "mobile", str(p, "mobile"));
                if (u == null || !s(u, "password").equals(str(p, "password"))) {
                    return reply(0, "手机号或密码错误");
                }
                return userReply(u, "登陆成功");
            }
            case "get_sms_code":
                if (str(p, "mobile").length() != 11) {
                    return reply(0, "手机号码无效");
                }
                if (find("users", "mobile", str(p, "mobile")) != null) {
                    return reply(0, "该手机号已注册");
                }
                Sms.send(str(p, "mobile"));
                return reply(1, "验证码已发送");
            case "get_sms_code_forget":
                if (find("users", "mobile", str(p, "mobile")) == null) {
                    return reply(0, "该手机号未注册");
                }
                Sms.send(str(p, "mobile"));
                return reply(1, "验证码已发送");
            case "get_sms_ver":
                return Sms.check(str(p, "mobile"), str(p, "smscode")) ? reply(1, "验证成功") : reply(0, "验证码错误或已过期");
            case "reg":
                return register(p);
            case "upload_file":
                return upload(p);
            default:
                break;
        }
        JsonObject me = member(p);
        if (me == null) {
            return reply(-1, "登陆失效,请重新登陆");
        }
        int uid = i(me, "id");
        switch (a) {
            case "get_usercount":
                return userCount(uid);
            case "get_profile": {
                JsonObject r = reply(1, "ok");
                r.add("items", pick(me, PROFILE_KEYS));
                return r;
            }
            case "user_profile_update": {
                for (String k : new String[]{"nick_name", "sex", "avatar", "cardno", "khh"}) {
                    if (p.containsKey(k)) {
                        me.addProperty(k, p.get(k).trim());
                    }
                }
                boolean done = !s(me, "nick_name").isEmpty() && !s(me, "sex").isEmpty()
                        && !s(me, "cardno").isEmpty() && !s(me, "khh").isEmpty();
                me.addProperty("is_ver", done ? 1 : 0);
                JsonObject r = reply(1, done ? "保存成功" : "保存成功,请完善昵称、性别、卡号和开户行");
                r.addProperty("is_ver", i(me, "is_ver"));
                return r;
            }
            case "modifypassword":
                if (!s(me, "password").equals(str(p, "password_old"))) {
                    return reply(0, "原密码错误");
                }
                if (str(p, "password").length() < 6) {
                    return reply(0, "新密码至少6位");
                }
                me.addProperty("password", str(p, "password"));
                return userReply(me, "修改成功");
            case "modifymobile": {
                String tel = str(p, "tel");
                if (tel.length() != 11) {
                    return reply(0, "新手机号无效");
                }
                if (find("users", "mobile", tel) != null) {
                    return reply(0, "该手机号已注册");
                }
                if (!Sms.check(s(me, "mobile"), str(p, "smscode"))) {
                    return reply(0, "验证码错误或已过期");
                }
                me.addProperty("mobile", tel);
                return userReply(me, "修改成功");
            }
            case "user_ask": {
                if (str(p, "content").trim().isEmpty()) {
                    return reply(0, "请输入内容");
                }
                JsonObject o = row("asks");
                o.addProperty("user_id", uid);
                o.addProperty("content", str(p, "content"));
                return reply(1, "提交成功,我们会尽快回复您");
            }
            case "user_project_add":
            case "user_project_update":
                return saveProject(uid, p, a.equals("user_project_add"));
            case "user_project_del": {
                JsonObject pr = find("projects", "id", projectId(p));
                if (pr == null) {
                    return reply(0, "该信息不存在");
                }
                if (i(pr, "userid") != uid) {
                    return reply(0, "只能删除自己发布的信息");
                }
                t("projects").remove(pr);
                for (String table : new String[]{"favorites", "links", "views"}) {
                    for (Iterator<JsonElement> it = t(table).iterator(); it.hasNext(); ) {
                        if (i(it.next().getAsJsonObject(), "project_id") == i(pr, "id")) {
                            it.remove();
                        }
                    }
                }
                return reply(1, "删除成功");
            }
            case "user_project_favorite": {
                JsonObject pr = find("projects", "id", projectId(p));
                if (pr == null) {
                    return reply(0, "该信息不存在");
                }
                if (relation("favorites", uid, i(pr, "id")) != null) {
                    return reply(0, "您已经表示过感兴趣了");
                }
                JsonObject o = row("favorites");
                o.addProperty("user_id", uid);
                o.addProperty("project_id", i(pr, "id"));
                pr.addProperty("num_favorite", i(pr, "num_favorite") + 1);
                return reply(1, "已表示感兴趣");
            }
            case "user_project_favorite_remove": {
                JsonObject pr = find("projects", "id", projectId(p));
                JsonObject o = pr == null ? null : relation("favorites", uid, i(pr, "id"));
                if (o == null) {
                    return reply(0, "您还没有表示过感兴趣");
                }
                t("favorites").remove(o);
                pr.addProperty("num_favorite", Math.max(0, i(pr, "num_favorite") - 1));
                return reply(1, "已取消感兴趣");
            }
            case "user_project_link": {
                JsonObject pr = find("projects", "id", projectId(p));
                if (pr == null) {
                    return reply(0, "该信息不存在");
                }
                if (relation("links", uid, i(pr, "id")) == null) {
                    JsonObject o = row("links");
                    o.addProperty("user_id", uid);
                    o.addProperty("project_id", i(pr, "id"));
                    pr.addProperty("num_link", i(pr, "num_link") + 1);
                }
                JsonObject r = reply(1, "ok");
                r.add("items", pick(pr, "id", "linkperson", "linkmobile"));
                return r;
            }
            case "get_user_project_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : rows("projects")) {
                    if (i(o, "userid") == uid) {
                        list.add(o);
                    }
                }
                sort(list, "add_time desc");
                return page(list, p, LIST_KEYS);
            }
            case "get_user_favorite_list":
                return relationList("favorites", uid, false, p);
            case "get_user_favorite_my_list":
                return relationList("favorites", uid, true, p);
            case "get_user_link_list":
                return relationList("links", uid, false, p);
            case "get_user_link_my_list":
                return relationList("links", uid, true, p);
            case "get_user_view_list":
                return relationList("views", uid, false, p);
            case "get_user_message": {
                List<JsonObject> list = mine("messages", uid, null);
                sort(list, "add_time desc");
                return page(list, p, "id", "title", "msg", "username_from", "is_read", "add_time");
            }
            case "user_message_read": {
                JsonObject o = find("messages", "id", num(p, "id", 0));
                if (o == null || i(o, "user_id") != uid) {
                    return reply(0, "该消息不存在");
                }
                o.addProperty("is_read", 1);
                return reply(1, "ok");
            }
            case "get_usertrade": {
                List<JsonObject> list = mine("trades", uid, num(p, "type", 1));
                sort(list, "add_time desc");
                return page(list, p, "trade_no", "remark", "fee", "ZFPS", "add_time");
            }
            case "get_user_moneyout": {
                List<JsonObject> list = mine("outs", uid, null);
                sort(list, "add_time desc");
                return page(list, p, "fee", "rate", "is_zx", "add_time");
            }
            case "moneyout":
                return moneyOut(me, p);
            case "user_charge":
                return charge(me, p);
            default:
                return reply(0, "未知操作: " + a);
        }
    }

    /**
     * The member named by user_id (or mobile) when mobile and appkey match it; otherwise null.
     */
    JsonObject member(Map<String, String> p) {
        int uid = num(p, "user_id", 0);
        String mobile = str(p, "mobile");
        JsonObject u = uid > 0 ? find("users", "id", uid) : find("users", "mobile", mobile);
        if (u == null || !mobile.isEmpty() && !mobile.equals(s(u, "mobile")) || !s(u, "appkey").equals(str(p, "appkey"))) {
            return null;
        }
        return u;
    }

    JsonObject userReply(JsonObject u, String msg) {
        JsonObject r = reply(1, msg);
        r.addProperty("userid", i(u, "id"));
        r.addProperty("mobile", s(u, "mobile"));
        r.addProperty("appkey", s(u, "appkey"));
        r.addProperty("is_ver", i(u, "is_ver"));
        return r;
    }

    JsonObject register(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (mobile.length() != 11) {
            return reply(0, "手机号码无效");
        }
        if (find("users", "mobile", mobile) != null) {
            return reply(0, "该手机号已注册");
        }
        if (str(p, "password").length() < 6) {
            return reply(0, "密码至少6位");
        }
        if (!Sms.check(mobile, str(p, "smscode"))) {
            return reply(0, "验证码错误或已过期");
        }
        JsonObject u = row("users");
        u.addProperty("mobile", mobile);
        u.addProperty("password", str(p, "password"));
        u.addProperty("appkey", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        u.addProperty("referee", str(p, "referee"));
        for (String k : new String[]{"nick_name", "sex", "avatar", "cardno", "khh"}) {
            u.addProperty(k, "");
        }
        for (String k : new String[]{"amount", "num_link", "num_message", "num_add", "num_top", "is_ver"}) {
            u.addProperty(k, 0);
        }
        return userReply(u, "注册成功");
    }

    JsonObject userCount(int uid) {
        JsonObject c = new JsonObject();
        int my = 0, myView = 0;
        for (JsonObject o : rows("projects")) {
            if (i(o, "userid") == uid) {
                my++;
                myView += i(o, "num_view");
            }
        }
        int unread = 0;
        for (JsonObject o : mine("messages", uid, null)) {
            unread += i(o, "is_read") == 0 ? 1 : 0;
        }
        c.addProperty("num_message", unread);
        c.addProperty("num_view", relations("views", uid, false).size());
        c.addProperty("num_myview", myView);
        c.addProperty("num_favorite", relations("favorites", uid, false).size());
        c.addProperty("num_myfavorite", relations("favorites", uid, true).size());
        c.addProperty("num_mylink", relations("links", uid, true).size());
        c.addProperty("num_link", relations("links", uid, false).size());
        c.addProperty("num_my", my);
        JsonObject r = reply(1, "ok");
        r.add("items", c);
        return r;
    }

    // ---- projects ----

    JsonObject projectList(Map<String, String> p) {
        int category = num(p, "category", num(p, "category_id", 0));
        int child = num(p, "child_id", 0);
        int provice = num(p, "provice", 0);
        int city = num(p, "city", 0);
        String lb = str(p, "lb").trim();
        String key = str(p, "key").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows("projects")) {
            if (i(o, "status") != 1
                    || category > 0 && i(o, "category_id") != category
                    || child > 0 && i(o, "category_child_id") != child
                    || provice > 0 && i(o, "provice") != provice
                    || city > 0 && i(o, "city") != city
                    || !lb.isEmpty() && !lb.equals("0") && !lb.equals(s(o, "lb"))
                    || !key.isEmpty() && !s(o, "title").contains(key) && !s(o, "msg").contains(key)) {
                continue;
            }
            list.add(o);
        }
        sort(list, p.get("orderby"));
        return page(list, p, LIST_KEYS);
    }

    /**
     * Counts the view; a logged-in member (mobile/appkey/user_id sent) also gets it in his browse
     * history.
     */
    JsonObject projectDetail(Map<String, String> p) {
        boolean asked = num(p, "user_id", 0) > 0 || !str(p, "mobile").isEmpty();
        JsonObject me = asked ? member(p) : null;
        if (asked && me == null) {
            return reply(-1, "登陆失效,请重新登陆");
        }
        JsonObject pr = find("projects", "id", num(p, "id", 0));
        if (pr == null) {
            return reply(0, "该信息不存在或已删除");
        }
        pr.addProperty("num_view", i(pr, "num_view") + 1);
        if (me != null) {
            JsonObject v = relation("views", i(me, "id"), i(pr, "id"));
            if (v != null) {
                t("views").remove(v);
            }
            v = row("views");
            v.addProperty("user_id", i(me, "id"));
            v.addProperty("project_id", i(pr, "id"));
        }
        JsonObject it = pick(pr, DETAIL_KEYS);
        it.addProperty("category", title("categories", i(pr, "category_id")) + "-" + title("categories", i(pr, "category_child_id")));
        it.addProperty("area", title("areas", i(pr, "provice")) + "-" + title("areas", i(pr, "city")));
        JsonObject r = reply(1, "ok");
        r.add("items", it);
        return r;
    }

    /**
     * The "json" field holds the project as the edit screens send it; a new one waits for review
     * (status 0).
     */
    JsonObject saveProject(int uid, Map<String, String> p, boolean add) {
        JsonObject in;
        try {
            in = JsonParser.parseString(str(p, "json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(0, "提交的数据有误");
        }
        JsonObject pr;
        if (add) {
            pr = row("projects");
            pr.addProperty("userid", uid);
            pr.addProperty("status", 0);
            for (String k : new String[]{"num_view", "num_favorite", "num_link", "is_jie", "is_hot", "is_top"}) {
                pr.addProperty(k, 0);
            }
        } else {
            pr = find("projects", "id", i(in, "id"));
            if (pr == null || i(pr, "userid") != uid) {
                return reply(0, "只能修改自己发布的信息");
            }
        }
        for (String k : EDIT_KEYS) {
            if (in.has(k)) {
                pr.add(k, in.get(k));
            }
        }
        return reply(1, add ? "发布成功,请等待审核" : "修改成功");
    }

    int projectId(Map<String, String> p) {
        return num(p, "id", num(p, "project_id", 0));
    }

    JsonObject relation(String table, int uid, int projectId) {
        for (JsonObject o : rows(table)) {
            if (i(o, "user_id") == uid && i(o, "project_id") == projectId) {
                return o;
            }
        }
        return null;
    }

    /**
     * The projects of the member's own records (ofMine false) or of others' records on his
     * projects (ofMine true), newest record first.
     */
    List<JsonObject> relations(String table, int uid, boolean ofMine) {
        List<JsonObject> recs = rows(table);
        sort(recs, "add_time desc,id desc");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recs) {
            JsonObject pr = find("projects", "id", i(r, "project_id"));
            if (pr != null && (ofMine ? i(pr, "userid") == uid && i(r, "user_id") != uid : i(r, "user_id") == uid)) {
                list.add(pr);
            }
        }
        return list;
    }

    JsonObject relationList(String table, int uid, boolean ofMine, Map<String, String> p) {
        return page(relations(table, uid, ofMine), p, LIST_KEYS);
    }

    // ---- account ----

    JsonObject moneyOut(JsonObject me, Map<String, String> p) {
        double fee = dec(p, "fee"), rate = dec(p, "rate");
        double total = round(fee + rate);
        if (fee <= 0 || rate < 0) {
            return reply(0, "提现金额无效");
        }
        if (total > d(me, "amount") + 0.001) {
            return reply(0, "提现金额超过余额");
        }
        me.addProperty("amount", round(d(me, "amount") - total));
        JsonObject o = row("outs");
        o.addProperty("user_id", i(me, "id"));
        o.addProperty("fee", round(fee));
        o.addProperty("rate", round(rate));
        o.addProperty("is_zx", 0);
        for (String k : new String[]{"khh", "nickname", "cardno"}) {
            o.addProperty(k, str(p, k));
        }
        return reply(1, "提现申请已提交,请等待审核");
    }

    JsonObject charge(JsonObject me, Map<String, String> p) {
        double amount = round(dec(p, "amount"));
        if (amount <= 0) {
            return reply(0, "充值金额无效");
        }
        if (!Payment.charge(i(me, "id"), amount)) {
            return reply(0, "支付未完成,余额未变");
        }
        me.addProperty("amount", round(d(me, "amount") + amount));
        JsonObject o = row("trades");
        o.addProperty("user_id", i(me, "id"));
        o.addProperty("type", 1);
        o.addProperty("trade_no", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + i(o, "id"));
        o.addProperty("remark", "账户充值");
        o.addProperty("fee", amount);
        o.addProperty("ZFPS", "在线支付");
        return reply(1, "充值成功");
    }

    JsonObject upload(Map<String, String> p) throws IOException {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(str(p, "strbase64"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) {
            return reply(0, "图片无效");
        }
        boolean jpg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        String name = UUID.randomUUID().toString().replace("-", "") + (jpg ? ".jpg" : ".png");
        Files.write(new File(uploads, name).toPath(), data);
        JsonObject r = reply(1, "上传成功");
        r.addProperty("src", "/upload/" + name);
        return r;
    }

    // ---- state helpers ----

    JsonArray t(String table) {
        return db.getAsJsonArray(table);
    }

    List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : t(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * Rows of a member, of one type when type is not null.
     */
    List<JsonObject> mine(String table, int uid, Integer type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (i(o, "user_id") == uid && (type == null || i(o, "type") == type)) {
                list.add(o);
            }
        }
        return list;
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonObject o : rows(table)) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    String title(String table, int id) {
        JsonObject o = find(table, "id", id);
        return o == null ? "" : s(o, "title");
    }

    /**
     * Appends a new row with the next id and the current time.
     */
    JsonObject row(String table) {
        int id = 0;
        for (JsonObject o : rows(table)) {
            id = Math.max(id, i(o, "id"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id + 1);
        o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t(table).add(o);
        return o;
    }

    JsonObject page(List<JsonObject> list, Map<String, String> p, String... keys) {
        int page = Math.max(1, num(p, "page", 1));
        int size = num(p, "pagesize", 20);
        size = size > 0 ? size : 20;
        JsonArray items = new JsonArray();
        for (int k = (page - 1) * size; k < list.size() && k < page * size; k++) {
            items.add(pick(list.get(k), keys));
        }
        JsonObject r = reply(1, "ok");
        r.add("items", items);
        return r;
    }

    /**
     * Sorts by an SQL-like list such as " is_jie desc,add_time desc"; numbers compare as numbers,
     * other values as text.
     */
    static void sort(List<JsonObject> list, String orderby) {
        if (orderby == null) {
            return;
        }
        Comparator<JsonObject> c = null;
        for (String part : orderby.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            final String col = w[0];
            final boolean desc = w.length > 1 && w[1].equalsIgnoreCase("desc");
            Comparator<JsonObject> one = (x, y) -> (desc ? -1 : 1) * compare(x.get(col), y.get(col));
            c = c == null ? one : c.thenComparing(one);
        }
        if (c != null) {
            list.sort(c);
        }
    }

    static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null || !a.isJsonPrimitive() || !b.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isNumber() && y.isNumber()) {
            return Double.compare(x.getAsDouble(), y.getAsDouble());
        }
        return x.getAsString().compareTo(y.getAsString());
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                r.add(k, o.get(k));
            }
        }
        return r;
    }

    static JsonObject reply(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(str(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dec(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(str(p, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
