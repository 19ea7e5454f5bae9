/* Replacement for the portal's remote server (the /tm/device/*.do interface, course files, images,
 * web pages and the app package), which cannot be had. Runs on 127.0.0.1 with com.sun.net.httpserver;
 * the JVM proxy setting sends every host the app names here, and requests are answered by path.
 * All replies are computed from PortalData (seeded from stubs/server/data/portal.json). */
package com.callerix.stubserver;

import com.callerix.cloudclassroom_hbwy.tools.DesUtil;
import com.callerix.stubserver.PortalData.Assign;
import com.callerix.stubserver.PortalData.Chat;
import com.callerix.stubserver.PortalData.Clazz;
import com.callerix.stubserver.PortalData.Comment;
import com.callerix.stubserver.PortalData.Course;
import com.callerix.stubserver.PortalData.Enrol;
import com.callerix.stubserver.PortalData.Group;
import com.callerix.stubserver.PortalData.Notice;
import com.callerix.stubserver.PortalData.Photo;
import com.callerix.stubserver.PortalData.Sco;
import com.callerix.stubserver.PortalData.Study;
import com.callerix.stubserver.PortalData.Subject;
import com.callerix.stubserver.PortalData.User;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer implements HttpHandler {

    private static final String KEY = "stubserver.portal";
    static final Object LOCK = new Object();
    static final Gson OUT = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(PortalData.In.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).disableHtmlEscaping().create();
    private static HttpServer server;
    static PortalData d;

    /** 每个 JVM 只开一个（属于最近调用它的类加载器）：空闲端口、守护线程，设置代理属性，返回端口 */
    public static int start() {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().get(KEY);
            if (running != null && running[2] == PortalServer.class) {
                return (Integer) running[0];
            }
            if (running != null) {
                // 另一个类加载器（另一个 Robolectric 沙箱）启动的：停掉，在本类加载器重开，state() 才看得到数据
                ((Runnable) running[3]).run();
            }
            System.setProperty("java.awt.headless", "true");
            try {
                d = PortalData.load();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new PortalServer());
                server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "portal-server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                // 分发线程继承创建者的守护属性，所以在守护线程里启动
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                t.setDaemon(true);
                t.start();
                t.join();
            } catch (Exception e) {
                throw new IllegalStateException("portal server", e);
            }
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("http.nonProxyHosts", "");
            System.getProperties().put(KEY, new Object[]{port, new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        d = PortalData.load();
                    }
                }
            }, PortalServer.class, new Runnable() {
                @Override
                public void run() {
                    server.stop(0);
                }
            }});
            return port;
        }
    }

    /** 重新读入种子数据（也对另一个类加载器启动的服务器有效） */
    public static void reset() {
        Object[] running = (Object[]) System.getProperties().get(KEY);
        if (running != null) {
            ((Runnable) running[1]).run();
        }
    }

    /** 本类加载器启动的服务器的状态（测试查看用） */
    public static PortalData state() {
        return d;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("portal server on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- 请求

    /** 一次请求：参数、上传文件和回复 */
    static class Req {
        HttpExchange ex;
        String method, path;
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int n(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        void send(int code, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
        }

        void text(String s) throws IOException {
            send(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        void json(Object o) throws IOException {
            send(200, "application/json; charset=UTF-8", OUT.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        void html(String s) throws IOException {
            send(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** 文件，支持 Range（视频拖动） */
        void file(String type, byte[] b) throws IOException {
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (m != null && m.find() && b.length > 0) {
                int from = m.group(1).isEmpty() ? Math.max(0, b.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
                int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                    send(416, type, new byte[0]);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(b, from, part, 0, part.length);
                send(206, type, part);
            } else {
                send(200, type, b);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type, r);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.ISO_8859_1), r.p);
            }
            synchronized (LOCK) {
                if (!route(r)) {
                    r.send(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** url 编码的参数（UTF-8）；原样的非 ASCII 字节也按 UTF-8 读 */
    static void form(String raw, Map<String, String> p) throws IOException {
        if (raw == null) {
            return;
        }
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    static void multipart(byte[] body, String type, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String v = part.substring(h + 4);
            v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
            byte[] bytes = v.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** 用 App 的 DesUtil 解密密码；不是密文时为空串 */
    static String pw(String s) {
        try {
            return DesUtil.decrypt(s);
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String year() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    // ---------------------------------------------------------------- 分发

    boolean route(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/tm/upload/")) {
            byte[] b = d.uploads.get(path);
            if (b == null && !d.images().contains(path)) {
                return false;
            }
            r.file(b != null ? "image/jpeg" : "image/png", b != null ? b : PortalPages.png(path));
            return true;
        }
        if (path.equals("/tm/app/CloudClassRoom.apk")) {
            File apk = new File(System.getProperty("stubserver.apk", "target/resources.ap_"));
            if (!apk.isFile()) {
                return false;
            }
            r.file("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            return true;
        }
        for (Course c : d.courses) {
            String base = new URI(c.course_url).getPath() + "/" + c.course_no + "/";
            if (path.startsWith(base)) {
                return courseFile(r, c, path.substring(base.length()));
            }
        }
        if (PortalPages.page(r)) {
            return true;
        }
        if (!path.startsWith("/tm/device/")) {
            return false;
        }
        User u = d.user(r.n("user_id"));
        String name = path.substring("/tm/device/".length());
        if (account(r, name, u) || courses(r, name, u) || study(r, name, u) || classes(r, name, u)) {
            return true;
        }
        return false;
    }

    boolean courseFile(Req r, Course c, String rest) throws Exception {
        if (rest.equals("imsmanifest.xml")) {
            r.send(200, "text/xml; charset=UTF-8", PortalPages.manifest(c).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        for (Sco s : d.scos(c)) {
            if (rest.startsWith(s.folder + "/")) {
                String f = rest.substring(s.folder.length() + 1);
                if (f.equals("data.zip")) {
                    r.file("application/zip", PortalPages.zip(c, s));
                    return true;
                }
                byte[] b = PortalPages.media(c, s, f);
                if (b != null) {
                    r.file(f.endsWith(".pdf") ? "application/pdf" : "video/mp4", b);
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 账号

    boolean account(Req r, String name, User u) throws Exception {
        if (name.equals("login.do")) {
            User x = d.userByName(r.s("username"));
            if (x == null || !x.password.equals(pw(r.s("password")))) {
                r.json(m("status", 0, "message", "用户名或密码错误"));
                return true;
            }
            if (x.status == 1) {
                x.clientid = UUID.randomUUID().toString().replace("-", "");
            }
            boolean teacher = false;
            for (Clazz c : d.classes) teacher |= c.teacher_id == x.id;
            r.json(m("status", 1, "system_uuid", d.system_uuid, "is_class_teacher", teacher ? "1" : "0",
                    "user", m("id", x.id, "uuid", x.uuid, "status", x.status, "realname", x.realname,
                            "avatar", x.avatar, "clientid", x.clientid == null ? "" : x.clientid)));
        } else if (name.equals("user_status.do")) {
            if (u == null || u.status != 1) {
                r.json(m("status", "0", "clientid", "", "message", u == null ? "用户不存在" : "该帐号已停用"));
            } else {
                r.json(m("status", "1", "clientid", u.clientid == null ? "" : u.clientid, "message", ""));
            }
        } else if (name.equals("change_password.do")) {
            String old = pw(r.s("old_password")), now = pw(r.s("new_password"));
            boolean ok = u != null && u.password.equals(old) && !now.isEmpty();
            if (ok) {
                u.password = now;
            }
            r.text(ok ? "1" : "0");
        } else if (name.equals("register_sms.do") || name.equals("get_sms.do")) {
            String mobile = r.s("mobile");
            boolean known = false;
            for (User x : d.users) known |= mobile.equals(x.mobile);
            boolean register = name.startsWith("register");
            String err = !mobile.matches("1\\d{10}") ? "手机号码格式不正确"
                    : register && known ? "该手机号已注册" : !register && !known ? "该手机号未注册" : null;
            if (err != null) {
                r.json(m("status", 0, "sms", "", "message", err));
            } else {
                String code = String.format("%06d", (int) (Math.random() * 1000000));
                d.smsCodes.put(mobile, code);
                r.json(m("status", 1, "sms", code, "message", "验证码已发送"));
            }
        } else if (name.equals("register.do")) {
            String mobile = r.s("mobile"), user = r.s("username"), pass = pw(r.s("password"));
            String err = !r.s("sms").equals(d.smsCodes.get(mobile)) ? "验证码错误"
                    : user.isEmpty() || pass.isEmpty() ? "用户名和密码不能为空"
                    : d.userByName(user) != null ? "该用户名已存在" : null;
            if (err == null) {
                User x = new User();
                x.id = d.nextId();
                x.username = user;
                x.realname = user;
                x.password = pass;
                x.mobile = mobile;
                x.status = 1;
                x.uuid = UUID.randomUUID().toString();
                x.avatar = "";
                d.users.add(x);
                d.smsCodes.remove(mobile);
            }
            r.json(m("status", err == null ? 1 : 0, "message", err == null ? "注册成功" : err));
        } else if (name.equals("password_getback.do")) {
            // 手机号 + 验证码重设密码
            String mobile = r.s("mobile"), pass = pw(r.s("password"));
            User x = null;
            for (User y : d.users) if (mobile.equals(y.mobile)) x = y;
            boolean ok = x != null && !pass.isEmpty() && r.s("sms").equals(d.smsCodes.get(mobile));
            if (ok) {
                x.password = pass;
                d.smsCodes.remove(mobile);
            }
            r.json(m("status", ok ? 1 : 0, "message", ok ? "密码已重置" : "手机号或验证码错误"));
        } else if (name.equals("upload_avatar.do")) {
            byte[] img = r.files.get("image");
            if (u == null || img == null || img.length == 0) {
                r.json(m("status", 0, "avatar", ""));
            } else {
                u.avatar = "/tm/upload/avatar/" + u.id + "_" + d.nextId() + ".jpg";
                d.uploads.put(u.avatar, img);
                r.json(m("status", 1, "avatar", u.avatar));
            }
        } else if (name.equals("version_check.do")) {
            r.text(newer(d.latest_version, r.s("version")) ? "1:" + d.update_message : "0");
        } else if (name.equals("zwy_login.do")) {
            if (u == null || u.status != 1) {
                r.json(m("status", 0, "url", "", "message", "用户不存在或已停用"));
            } else {
                r.json(m("status", 1, "url", "http://credit-portal.example/portal/index!index.action?user_id=" + u.id, "message", ""));
            }
        } else if (name.equals("refer.do")) {
            boolean ok = u != null && !r.s("question").isEmpty();
            if (ok) {
                d.refers.add(u.id + ":" + r.s("question"));
            }
            r.text(ok ? "1" : "0");
        } else if (name.equals("exception!push.do")) {
            d.exceptions.add(r.s("exception"));
            r.text("1");
        } else if (name.equals("check_submit.do")) {
            // 服务器要求上传一次诊断日志
            r.text(u != null && d.log_requests.remove(u.id) ? "1" : "0");
        } else if (name.equals("check_submit!uploadErrorLog.do")) {
            byte[] f = r.files.get("errorLogFile1");
            if (f != null) {
                d.errorLogs.add(f);
            }
            r.text(f != null ? "1" : "0");
        } else {
            return false;
        }
        return true;
    }

    /** a 比 b 新（按点分数字比较） */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- 课程

    static JsonObject course(Course c) {
        return OUT.toJsonTree(d.fresh(c)).getAsJsonObject();
    }

    static List<JsonObject> list(List<Course> cs) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Course c : cs) list.add(course(c));
        return list;
    }

    static String assignName(int id) {
        for (Assign a : d.assigns) if (a.assign_id == id) return a.assign_name;
        return "";
    }

    /** 选课记录：课程字段平铺，id 为选课记录号，course_id 为课程号 */
    static JsonObject enrol(Enrol e) {
        JsonObject o = course(d.course(e.course_id));
        o.remove("id");
        o.addProperty("id", e.id);
        o.addProperty("course_id", e.course_id);
        userCourse(o, e);
        return o;
    }

    static void userCourse(JsonObject o, Enrol e) {
        o.addProperty("user_course_id", e.id);
        o.addProperty("type", e.type);
        o.addProperty("status", e.status);
        o.addProperty("progress", d.progress(e));
        o.addProperty("assign_id", e.assign_id);
        o.addProperty("assign_name", assignName(e.assign_id));
        o.addProperty("elective_time", e.elective_time);
        o.addProperty("complete_date", e.complete_date);
        o.addProperty("complete_year", e.complete_year);
    }

    static boolean inSubject(Course c, int sid) {
        return sid >= 0 && ("," + c.category + ",").contains("," + sid + ",");
    }

    static Subject fresh(Subject s) {
        s.course_count = 0;
        s.total_period = 0;
        for (Course c : d.courses) {
            if (inSubject(c, s.id)) {
                s.course_count++;
                s.total_period += d.fresh(c).duration;
            }
        }
        return s;
    }

    boolean courses(Req r, String name, User u) throws Exception {
        List<Course> found = new ArrayList<Course>();
        if (name.equals("recommend.do")) {
            for (Course c : d.courses) if (c.recommend) found.add(c);
            r.json(m("status", 1, "recommend", d.banners, "course", list(found)));
        } else if (name.equals("recommend!subject.do") || name.equals("subject.do") || name.equals("subject!microcourse.do")) {
            int cat = name.equals("subject.do") ? r.n("category_id") : 0;
            List<Subject> list = new ArrayList<Subject>();
            for (Subject s : d.subjects) {
                if (name.startsWith("recommend") ? s.recommend : s.category_id == cat) list.add(fresh(s));
            }
            r.json(m("status", 1, "subject", list));
        } else if (name.equals("category.do")) {
            r.json(m("status", 1, "category_group", Collections.singletonList(m("category", d.categories))));
        } else if (name.equals("channel!course.do")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (PortalData.Channel ch : d.channels) {
                if (ch.id == r.n("channel_id")) {
                    for (int cid : ch.course_ids) {
                        JsonObject o = course(d.course(cid));
                        o.addProperty("sn", list.size() + 1);
                        list.add(o);
                    }
                }
            }
            r.json(m("status", 1, "course", list));
        } else if (name.equals("channel!newCourse.do")) {
            String date = r.s("date");
            String from = r.s("type").equals("1") ? PortalData.time(new java.util.Date(System.currentTimeMillis()
                    - Math.max(0, r.n("date")) * 86400000L)) : null;
            for (Course c : d.courses) {
                if (from != null ? c.create_time.compareTo(from) >= 0 : !date.isEmpty() && c.create_time.startsWith(date)) {
                    found.add(c);
                }
            }
            Collections.sort(found, new java.util.Comparator<Course>() {
                @Override
                public int compare(Course a, Course b) {
                    return b.create_time.compareTo(a.create_time);
                }
            });
            r.json(m("status", 1, "course", list(found)));
        } else if (name.equals("channel!hot.do") || name.equals("course!list.do") || name.equals("teacher!course.do")
                || name.equals("search.do")) {
            String key = r.s("keyword");
            for (Course c : d.courses) {
                if (name.equals("channel!hot.do") ? c.hot : name.equals("course!list.do") ? inSubject(c, r.n("subject_id"))
                        : name.equals("teacher!course.do") ? c.teacher_id == r.n("teacher_id")
                        : !key.isEmpty() && (c.course_name + c.lecturer + c.course_introduction).contains(key)) {
                    found.add(c);
                }
            }
            r.json(m("status", 1, "course", list(found)));
        } else if (name.equals("teacher.do")) {
            r.json(m("status", 1, "teacher", d.teachers));
        } else if (name.equals("course.do")) {
            Course c = d.course(r.n("course_id"));
            if (c != null) found.add(c);
            r.json(m("status", c == null ? 0 : 1, "course", list(found)));
        } else if (name.equals("course!elective.do")) {
            Course c = d.course(r.n("course_id"));
            String err = u == null || c == null ? "课程不存在" : d.enrol(u.id, c.id, -1) != null ? "您已经选过该课程" : null;
            if (err != null) {
                r.json(m("status", 0, "message", err, "elective_count", c == null ? 0 : d.fresh(c).elective_count, "user_course_id", 0));
                return true;
            }
            Enrol e = new Enrol();
            e.id = d.nextId();
            e.user_id = u.id;
            e.course_id = c.id;
            e.elective_time = PortalData.now();
            for (Assign a : d.assigns) {
                if (a.assign_id == r.n("assign_id") && a.user_ids.contains(u.id) && a.course_ids.contains(c.id)) {
                    e.assign_id = a.assign_id;
                }
            }
            e.type = e.assign_id > 0 ? 0 : 1;
            d.enrols.add(e);
            r.json(m("status", 1, "message", "选课成功", "elective_count", d.fresh(c).elective_count, "user_course_id", e.id));
        } else if (name.equals("course!unelective.do")) {
            String err = unelective(u, r.n("user_course_id"));
            Enrol e = d.enrolment(r.n("user_course_id"));
            Course c = e == null ? null : d.course(e.course_id);
            if (err == null) {
                d.enrols.remove(e);
            }
            r.json(m("status", err == null ? 1 : 0, "message", err == null ? "退选成功" : err,
                    "elective_count", c == null ? 0 : d.fresh(c).elective_count));
        } else if (name.equals("course!unelectives.do")) {
            List<Object> result = new ArrayList<Object>();
            int ok = 0;
            for (String id : r.s("user_course_ids").split(",")) {
                if (id.trim().isEmpty()) continue;
                Enrol e = d.enrolment(num(id));
                String err = unelective(u, num(id));
                if (err == null) {
                    d.enrols.remove(e);
                    ok++;
                }
                Course c = e == null ? null : d.course(e.course_id);
                result.add(m("status", err == null ? 1 : 0, "user_course_ids", id.trim(),
                        "elective_count", c == null ? 0 : d.fresh(c).elective_count, "message", err == null ? "退选成功" : err));
            }
            r.json(m("status", ok > 0 ? 1 : 0, "message", ok > 0 ? "成功退选" + ok + "门课程" : "退选失败", "result", result));
        } else if (name.equals("course!clickLike.do")) {
            Course c = d.course(r.n("course_id"));
            boolean ok = u != null && c != null && c.likes.add(u.id);
            r.json(m("status", ok ? 1 : 0, "click_like", c == null ? 0 : c.likes.size()));
        } else if (name.equals("course!assign.do")) {
            List<Object> rows = new ArrayList<Object>();
            for (Assign a : d.assigns) {
                for (int cid : a.course_ids) {
                    if (u != null && a.user_ids.contains(u.id) && d.enrol(u.id, cid, -1) == null) {
                        rows.add(m("assign_id", a.assign_id, "assign_name", a.assign_name, "course_id", cid));
                        if (!found.contains(d.course(cid))) found.add(d.course(cid));
                    }
                }
            }
            r.json(m("status", 1, "course", list(found), "assign", rows));
        } else if (name.equals("user_course.do") || name.equals("user_course!all.do") || name.equals("user_course!finishCourse.do")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Enrol e : d.enrols) {
                if (u != null && e.user_id == u.id && (name.equals("user_course!all.do")
                        || name.equals("user_course.do") && e.type == r.n("course_type")
                        || name.endsWith("finishCourse.do") && e.status == 1 && r.s("year").equals(e.complete_year))) {
                    list.add(enrol(e));
                }
            }
            r.json(m("status", 1, "user_course", list));
        } else if (name.equals("course_note.do")) {
            String note = u == null ? null : d.notes.get(u.id + "_" + r.n("course_id"));
            r.text(note == null ? "" : note);
        } else if (name.equals("course_note!save.do")) {
            boolean ok = u != null && d.course(r.n("course_id")) != null;
            if (ok) {
                d.notes.put(u.id + "_" + r.n("course_id"), r.s("note"));
            }
            r.text(ok ? "1" : "0");
        } else if (name.equals("comment!list.do")) {
            List<Object> list = new ArrayList<Object>();
            for (Comment c : d.comments) {
                if (c.course_id == r.n("course_id")) {
                    User x = d.user(c.user_id);
                    list.add(0, m("id", c.id, "course_id", c.course_id, "user_id", c.user_id, "realname", x == null ? "" : x.realname,
                            "avatar", x == null ? "" : x.avatar, "score", c.score, "content", c.content, "create_time", c.create_time));
                }
            }
            r.json(m("status", 1, "comment", list));
        } else if (name.equals("comment!send.do")) {
            Course c = d.course(r.n("course_id"));
            boolean done = false;
            for (Comment x : d.comments) done |= u != null && x.user_id == u.id && c != null && x.course_id == c.id;
            int score = r.n("score");
            String err = u == null || c == null ? "课程不存在" : done ? "您已经评价过了" : score < 1 || score > 5 ? "请选择评分" : null;
            if (err == null) {
                Comment x = new Comment();
                x.id = d.nextId();
                x.course_id = c.id;
                x.user_id = u.id;
                x.score = score;
                x.content = r.s("content");
                x.create_time = PortalData.now();
                d.comments.add(x);
                d.fresh(c);
            }
            r.json(m("status", err == null ? 1 : 0, "message", err == null ? "评价成功" : err,
                    "comment_score", c == null ? 0 : c.comment_score, "comment_count", c == null ? 0 : c.comment_count));
        } else {
            return false;
        }
        return true;
    }

    /** 退选检查；null 表示可以退选 */
    static String unelective(User u, int id) {
        Enrol e = d.enrolment(id);
        return u == null || e == null || e.user_id != u.id ? "没有该选课记录"
                : e.type == 2 ? "班级课程不能退选" : e.status == 1 ? "已完成的课程不能退选" : null;
    }

    // ---------------------------------------------------------------- 学习记录

    boolean study(Req r, String name, User u) throws Exception {
        if (name.equals("datetime.do")) {
            r.text(PortalData.now());
        } else if (name.equals("study_sync.do")) {
            r.text(DesUtil.encrypt(OUT.toJson(sync(r.s("data")))));
        } else if (name.equals("course!syncData.do")) {
            Enrol e = d.enrolment(r.n("user_course_id"));
            List<Object> list = new ArrayList<Object>();
            if (u != null && e != null && e.user_id == u.id && e.course_id == r.n("course_id")) {
                for (Map.Entry<String, Study> s : e.study.entrySet()) {
                    list.add(m("sco_id", s.getKey(), "last_learn_time", s.getValue().last_learn_time,
                            "lesson_location", s.getValue().lesson_location));
                }
            }
            r.json(m("status", 1, "syncData", list));
        } else if (name.equals("stat!courseNum.do")) {
            TreeSet<Integer> open = new TreeSet<Integer>();
            int study = 0;
            for (Assign a : d.assigns) {
                for (int cid : a.course_ids) {
                    if (u != null && a.user_ids.contains(u.id) && d.enrol(u.id, cid, -1) == null) open.add(cid);
                }
            }
            for (Enrol e : d.enrols) if (u != null && e.user_id == u.id && e.type == 0 && e.status == 0) study++;
            r.json(m("status", u == null ? 0 : 1, "nostudy", open.size(), "study", study));
        } else if (name.equals("stat!getOnhook.do")) {
            r.json(m("status", 1, "Hang", d.hang));
        } else if (name.equals("user_record.do")) {
            r.json(record(u, r.s("year").isEmpty() ? year() : r.s("year")));
        } else {
            return false;
        }
        return true;
    }

    /** study_sync.do：解密、核对摘要、累加学习时长、回复各课程进度 */
    static Map<String, Object> sync(String data) throws Exception {
        JsonObject s = JsonParser.parseString(DesUtil.decrypt(data)).getAsJsonObject().getAsJsonObject("study_sync");
        User u = d.user(s.get("user_id").getAsInt());
        String dt = s.get("datatime").getAsString();
        if (u == null || dt.isEmpty() || !md5(dt + u.uuid + "CloudStudy").equalsIgnoreCase(s.get("digest").getAsString())) {
            return m("status", 0, "message", "数据校验失败");
        }
        List<Object> list = new ArrayList<Object>();
        for (JsonElement el : s.getAsJsonArray("course")) {
            JsonObject c = el.getAsJsonObject();
            Enrol e = d.enrolment(c.get("user_course_id").getAsInt());
            if (e == null || e.user_id != u.id) continue;
            for (JsonElement x : c.getAsJsonArray("scorm_data")) {
                JsonObject o = x.getAsJsonObject();
                String sco = o.get("sco_id").getAsString();
                Study st = e.study.get(sco);
                if (st == null) e.study.put(sco, st = new Study());
                st.session_time += Math.max(0, o.get("session_time").getAsInt());
                st.learn_times += Math.max(0, o.get("learn_times").getAsInt());
                st.lesson_location = o.get("lesson_location").getAsInt();
                st.last_learn_time = o.get("last_learn_time").getAsString();
            }
            double p = d.progress(e);
            if (p >= 1 && e.status == 0) {
                e.status = 1;
                e.complete_date = PortalData.now().substring(0, 10);
                e.complete_year = year();
            }
            list.add(m("course_id", e.course_id, "user_course_id", e.id, "progress", p));
        }
        return m("status", 1, "course", list);
    }

    /** 学习档案：计划学时、网络学时（已完成课程）、专题班学时、线下培训学时 */
    static Map<String, Object> record(User u, String year) {
        if (u == null) {
            return m("status", 0);
        }
        double online = 0, clazz = 0, project = 0, education = 0, other = 0;
        for (Enrol e : d.enrols) {
            if (e.user_id == u.id && e.status == 1 && year.equals(e.complete_year)) {
                double p = d.course(e.course_id).period;
                if (e.type == 2) clazz += p;
                else online += p;
            }
        }
        for (PortalData.Record x : d.records) {
            if (x.user_id == u.id && year.equals(x.year)) {
                project += x.project;
                education += x.education;
                other += x.other;
            }
        }
        double left = Math.max(0, u.year_plan - online - clazz - project - education - other);
        return m("status", 1, "year", year, "yearPlan", f(u.year_plan), "online", f(online), "subjectClass", f(clazz),
                "trainingProject", f(project), "trainingEducation", f(education), "trainingOther", f(other),
                "unfinishTotalPeriod", f(left));
    }

    static String f(double x) {
        return String.format("%.1f", x);
    }

    // ---------------------------------------------------------------- 班级

    static Map<String, Object> person(int id) {
        User x = d.user(id);
        return m("id", id, "realname", x == null ? "" : x.realname, "avatar", x == null ? "" : x.avatar,
                "mobile", x == null ? "" : x.mobile);
    }

    static boolean member(Clazz c, User u) {
        return c != null && u != null && (c.member_ids.contains(u.id) || c.teacher_id == u.id);
    }

    static Map<String, Object> chat(Chat c) {
        User x = d.user(c.user_id);
        return m("id", c.id, "relation_id", String.valueOf(c.class_id), "user_id", c.user_id,
                "realname", x == null ? "" : x.realname, "avatar", x == null ? "" : x.avatar,
                "content", c.content, "create_time", c.create_time);
    }

    static Map<String, Object> photo(Photo p, User u) {
        User x = d.user(p.user_id);
        return m("id", p.id, "relation_id", String.valueOf(p.class_id), "user_id", p.user_id,
                "realname", x == null ? "" : x.realname, "url", p.url, "description", p.description,
                "create_time", p.create_time, "zan", u != null && p.likes.contains(u.id) ? 1 : 0, "zan_count", p.likes.size());
    }

    static Photo photoOf(Req r) {
        for (Photo p : d.photos) if (p.id == r.n("photo_id") && !p.deleted) return p;
        return null;
    }

    boolean classes(Req r, String name, User u) throws Exception {
        Clazz cl = d.clazz(name.startsWith("chat") || name.startsWith("photo") ? r.n("relation_id") : r.n("class_id"));
        if (name.equals("user_class.do") || name.equals("teacher_class.do") || name.equals("clazz.do")) {
            List<Object> list = new ArrayList<Object>();
            for (Clazz c : d.classes) {
                if (name.equals("clazz.do") ? c.status == 0 : u != null
                        && (name.equals("user_class.do") ? c.member_ids.contains(u.id) : c.teacher_id == u.id)) {
                    User t = d.user(c.teacher_id);
                    list.add(m("id", c.id, "class_name", c.class_name, "status", c.status, "start_date", c.start_date,
                            "end_date", c.end_date, "teacher_name", t == null ? "" : t.realname, "member_count", c.member_ids.size()));
                }
            }
            r.json(m("status", 1, name.equals("clazz.do") ? "clazz" : "user_class", list));
        } else if (name.equals("clazz!course_new.do")) {
            if (!member(cl, u)) {
                r.json(m("status", 0, "requiredCourse", new Object[0], "optionalCourse", new Object[0]));
                return true;
            }
            double[] sums = new double[4];
            List<List<JsonObject>> lists = new ArrayList<List<JsonObject>>();
            for (int k = 0; k < 2; k++) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (int cid : k == 0 ? cl.required_ids : cl.optional_ids) {
                    JsonObject o = course(d.course(cid));
                    Enrol e = d.enrol(u.id, cid, 2);
                    if (e != null) {
                        userCourse(o, e);
                        sums[k + 2] += e.status == 1 ? d.course(cid).period : 0;
                    }
                    sums[k] += d.course(cid).period;
                    list.add(o);
                }
                lists.add(list);
            }
            r.json(m("status", 1, "class_id", cl.id, "class_name", cl.class_name, "requiredCourse", lists.get(0),
                    "optionalCourse", lists.get(1), "need_learn_required_period", f(sums[0]),
                    "need_learn_elective_period", f(sums[1]), "completed_required_period", f(sums[2]),
                    "completed_elective_period", f(sums[3])));
        } else if (name.equals("clazz!user.do") || name.equals("group!user.do")) {
            List<Integer> ids = new ArrayList<Integer>();
            if (cl != null) ids = cl.member_ids;
            for (Group g : d.groups) if (name.startsWith("group") && g.id == r.n("group_id")) ids = g.member_ids;
            List<Object> list = new ArrayList<Object>();
            for (int id : ids) list.add(person(id));
            r.json(m("status", 1, "user", list));
        } else if (name.equals("group!list.do")) {
            List<Object> list = new ArrayList<Object>();
            for (Group g : d.groups) {
                list.add(m("id", g.id, "name", g.name, "user_count", g.member_ids.size(),
                        "is_join", u != null && g.member_ids.contains(u.id) ? 1 : 0));
            }
            r.json(m("status", 1, "group", list));
        } else if (name.equals("chat.do") || name.equals("chat!submit.do")) {
            if (name.equals("chat!submit.do") && member(cl, u) && !r.s("content").isEmpty()) {
                Chat c = new Chat();
                c.id = d.nextId();
                c.class_id = cl.id;
                c.user_id = u.id;
                c.content = r.s("content");
                c.create_time = PortalData.now();
                d.chats.add(c);
            }
            List<Object> list = new ArrayList<Object>(), del = new ArrayList<Object>();
            for (Chat c : d.chats) {
                if (cl != null && c.class_id == cl.id) {
                    if (c.deleted) del.add(c.id);
                    else if (c.id > r.n("id")) list.add(chat(c));
                }
            }
            r.json(m("status", cl == null ? 0 : 1, "chat", list, "del", del));
        } else if (name.equals("photo.do")) {
            List<Object> list = new ArrayList<Object>(), del = new ArrayList<Object>();
            for (Photo p : d.photos) {
                if (cl != null && p.class_id == cl.id) {
                    if (p.deleted) del.add(p.id);
                    else if (p.id > r.n("id")) list.add(0, photo(p, u));
                }
            }
            r.json(m("status", cl == null ? 0 : 1, "photo", list, "del", del));
        } else if (name.equals("photo!zan.do")) {
            Photo p = photoOf(r);
            if (p == null || u == null) {
                r.json(m("status", 0, "zan", 0, "zan_count", p == null ? 0 : p.likes.size()));
                return true;
            }
            if (!p.likes.remove(u.id)) {
                p.likes.add(u.id);
            }
            r.json(m("status", 1, "zan", p.likes.contains(u.id) ? 1 : 0, "zan_count", p.likes.size()));
        } else if (name.equals("photo!delete.do")) {
            Photo p = photoOf(r);
            boolean ok = p != null && !p.deleted && u != null && (p.user_id == u.id || d.clazz(p.class_id) != null && d.clazz(p.class_id).teacher_id == u.id);
            if (ok) {
                p.deleted = true;
            }
            r.text(ok ? "1" : "0");
        } else if (name.equals("photo!upload.do")) {
            byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (!member(cl, u) || img == null || img.length == 0) {
                r.json(m("status", 0, "message", "上传失败"));
                return true;
            }
            Photo p = new Photo();
            p.id = d.nextId();
            p.class_id = cl.id;
            p.user_id = u.id;
            p.url = "/tm/upload/photo/" + cl.id + "_" + p.id + ".jpg";
            p.description = r.s("description");
            p.create_time = PortalData.now();
            d.uploads.put(p.url, img);
            d.photos.add(p);
            r.json(m("status", 1, "message", "上传成功", "photo", photo(p, u)));
        } else if (name.equals("notice.do")) {
            User x = u != null ? u : d.user(r.n("class_id"));
            List<Object> list = new ArrayList<Object>();
            for (Notice n : d.notices) {
                if (x != null && (n.user_ids.contains(x.id) || member(d.clazz(n.class_id), x)
                        || n.user_ids.isEmpty() && n.class_id == 0)) {
                    list.add(0, m("id", n.id, "uuid", n.uuid, "content", n.content, "create_time", n.create_time));
                }
            }
            r.json(m("status", x == null ? 0 : 1, "notice", list));
        } else if (name.equals("notice!register.do")) {
            List<String> tags = new ArrayList<String>();
            if (u != null) {
                tags.add("user_" + u.id);
                for (Clazz c : d.classesOf(u.id)) tags.add("class_" + c.id);
            }
            r.json(m("status", u == null ? 0 : 1, "register", tags));
        } else {
            return false;
        }
        return true;
    }
}
