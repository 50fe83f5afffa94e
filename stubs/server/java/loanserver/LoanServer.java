/*
 * Stand-in for the loan server that the app reaches through com.torsania.easystar.start.ApiUrls.
 * A small working HTTP server (JDK com.sun.net.httpserver + Gson), not part of the app: each
 * path /loan/<name> (the ApiUrls field name without "Url") takes a POSTed JSON body (uploadFile:
 * multipart field "file") and answers the envelope {code, msg, success, data} that bean.http.HttpRequest
 * reads. State (users, SMS codes, tokens, loans, messages, uploaded files) lives in memory; dictionaries,
 * banners, documents and FAQ come from loanserver/data.json. The SMS gateway is stood in for by printing
 * "SMS to <mobile>: <code>"; tests read the code with lastCode(mobile). Paths registered with login = true check the
 * "token" header that AppHelper.getTokenHeaders sends. Besides the API paths it serves
 * /loan/images/banner<N>.png (solid-colour placeholders drawn at run time), /loan/files/<name> (uploads)
 * and /loan/page/<htmlType> (a document as a page, the banners' links).
 * Run: java -cp <classes>:gson-2.10.1.jar loanserver.LoanServer [port]   (default 8080, 127.0.0.1)
 */
package loanserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoanServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;

    /** A refused call: answered with success false and this message. */
    private static class Refused extends Exception {
        final String code;

        Refused(String msg) {
            this("500", msg);
        }

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A successful answer: its message and data. */
    private record Ok(String msg, Object data) {
    }

    private interface Api {
        Ok call(JsonObject body, User user, HttpExchange ex) throws Exception;
    }

    private static class User {
        String idCard, mobileNo, password, userName = "", userNameEn = "", email = "", blnReceiveMsg = "Y", registrationId = "";
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    private static class Loan {
        String id, loanNo, applyDate, status, loanType, meetingDate;
        User owner;
        double amount, rate, monthly;
        int period;
        JsonObject applyInfo, addInfo;
    }

    private record StoredFile(String type, byte[] bytes) {
    }

    private final HttpServer http;
    private final JsonObject data;
    private final JsonObject rules;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Boolean> loginNeeded = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();            // by idCard
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();        // mobile -> {code, expiry ms}
    private final Map<String, Loan> loans = new LinkedHashMap<>();      // by loanRecordId, in order
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<Integer, byte[]> bannerImages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int loanSeq = 1000, msgSeq = 0, fileSeq = 0;

    private LoanServer(int port) throws IOException {
        data = JsonParser.parseString(readData()).getAsJsonObject();
        rules = data.getAsJsonObject("loanRules");
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/loan/", this::handle);
        http.start();
    }

    public static LoanServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new LoanServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the loan server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this number, or null. */
    public synchronized String lastCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) {
        LoanServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Loan server listening on http://127.0.0.1:" + server.port() + "/loan/");
    }

    private static String readData() throws IOException {
        try (InputStream in = LoanServer.class.getResourceAsStream("/loanserver/data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Run from the checkout without the resource on the class path.
        return Files.readString(Paths.get("stubs/server/resources/loanserver/data.json"));
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/loan/".length());
            if (name.startsWith("images/banner") || name.startsWith("files/") || name.startsWith("page/")) {
                serveStatic(ex, name);
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Api api = apis.get(name);
                if (api == null) throw new Refused("404", "沒有此功能：" + name);
                User user = null;
                if (loginNeeded.get(name)) {
                    user = tokens.get(ex.getRequestHeaders().getFirst("token"));
                    if (user == null) throw new Refused("401", "請先登錄");
                }
                JsonObject body = new JsonObject();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (raw.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                    JsonElement el = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (!el.isJsonObject()) throw new Refused("請求格式錯誤");
                    body = el.getAsJsonObject();
                }
                ex.setAttribute("raw", raw);
                Ok ok = api.call(body, user, ex);
                env.put("code", "200");
                env.put("msg", ok.msg());
                env.put("success", true);
                env.put("data", ok.data());
            } catch (Refused r) {
                env.put("code", r.code);
                env.put("msg", r.getMessage());
                env.put("success", false);
                env.put("data", null);
            } catch (Exception e) {
                env.put("code", "500");
                env.put("msg", "請求格式錯誤：" + e.getMessage());
                env.put("success", false);
                env.put("data", null);
            }
            String json = GSON.toJson(env);
            System.out.println("/loan/" + name + " -> " + json);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        if (name.startsWith("files/")) {
            StoredFile f = files.get(name.substring("files/".length()));
            if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, f.type(), f.bytes());
        } else if (name.startsWith("page/")) {
            JsonElement doc = data.getAsJsonObject("documents").get(name.substring("page/".length()));
            if (doc == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", doc.getAsString().getBytes(StandardCharsets.UTF_8));
        } else {
            String n = name.substring("images/banner".length()).replace(".png", "");
            JsonArray banners = data.getAsJsonArray("banners");
            int i = n.matches("\\d+") ? Integer.parseInt(n) : 0;
            if (i < 1 || i > banners.size()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] png = bannerImages.computeIfAbsent(i, k -> solidPng(banners.get(k - 1).getAsJsonObject().get("color").getAsString()));
            send(ex, 200, "image/png", png);
        }
    }

    private static byte[] solidPng(String color) {
        BufferedImage img = new BufferedImage(750, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** This server's base address as the client reached it, e.g. "http://127.0.0.1:8080/loan/". */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/loan/";
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static String need(JsonObject b, String key, String msg) throws Refused {
        String v = str(b, key);
        if (v.isEmpty()) throw new Refused(msg);
        return v;
    }

    /** A number above 0 given as text or number, else refused. */
    private static double positive(JsonObject b, String key, String label) throws Refused {
        double v = number(b, key, label);
        if (!(v > 0)) throw new Refused(label + "必須大於0");
        return v;
    }

    private static double number(JsonObject b, String key, String label) throws Refused {
        double v;
        try {
            v = Double.parseDouble(str(b, key));
        } catch (NumberFormatException e) {
            throw new Refused(label + "必須是數字");
        }
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new Refused(label + "必須是數字");
        return v;
    }

    private static double cents(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String text(double v, int scale) {
        BigDecimal d = BigDecimal.valueOf(v);
        return (scale < 0 ? d.stripTrailingZeros() : d.setScale(scale, RoundingMode.HALF_UP)).toPlainString();
    }

    /** Equal monthly payment: M = P·r / (1 − (1 + r)^−n), r = rate / 1200; P / n at rate 0. */
    private static double monthlyPayment(double amount, double period, double rate) {
        double r = rate / 1200;
        return r == 0 ? amount / period : amount * r / (1 - Math.pow(1 + r, -period));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Page "current" (from 1) of pageSize items; defaults 1 and 10. */
    private static <T> List<T> page(List<T> all, JsonObject b) {
        int size = intOr(b, "pageSize", 10), current = intOr(b, "current", 1);
        long from = (long) (current - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static int intOr(JsonObject b, String key, int dflt) {
        try {
            int v = (int) Double.parseDouble(str(b, key));
            return v > 0 ? v : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private JsonArray dict(String type) {
        return data.getAsJsonObject("dicts").getAsJsonArray(type);
    }

    private String dictName(String type, String code) {
        for (JsonElement e : dict(type)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("itemCode").getAsString().equals(code)) return o.get("itemName").getAsString();
        }
        return code;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private void checkCode(String mobile, String code) throws Refused {
        String[] c = codes.get(mobile);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Refused("驗證碼已過期，請重新取得");
        if (!c[0].equals(code)) throw new Refused("驗證碼不正確");
        codes.remove(mobile);
    }

    private void message(User u, String type, String title, String content) {
        u.messages.add(0, map("msgId", String.valueOf(++msgSeq), "msgType", type, "msgTitle", title,
                "msgContent", content, "msgDesc", content, "msgSrc", "SYSTEM", "url", "",
                "publicTime", now("yyyy-MM-dd HH:mm:ss"), "readFlag", "N"));
    }

    /** The login answer's data, with a new token unless one is given. */
    private Map<String, Object> loginData(User u, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
        }
        return map("token", token, "userName", u.userName, "userNameEn", u.userNameEn, "mobileNo", u.mobileNo,
                "idCard", u.idCard, "email", u.email);
    }

    private Loan ownLoan(JsonObject b, User u) throws Refused {
        Loan loan = loans.get(need(b, "loanRecordId", "缺少貸款編號"));
        if (loan == null || loan.owner != u) throw new Refused("找不到此貸款記錄");
        return loan;
    }

    private void notCancelled(Loan loan) throws Refused {
        if (loan.status.equals(rules.get("cancelledStatus").getAsString())) throw new Refused("此貸款申請已取消");
    }

    private Map<String, Object> loanDetail(Loan l) {
        return map("loanRecordId", l.id, "loanNo", l.loanNo, "applyDate", l.applyDate, "loanAmount", text(l.amount, 2),
                "loanPeriod", String.valueOf(l.period), "loanRate", text(l.rate, -1), "perMonthlyRepaid", text(l.monthly, 2));
    }

    private void api(String name, boolean login, Api api) {
        apis.put(name, api);
        loginNeeded.put(name, login);
    }

    // ---------------------------------------------------------------- the paths

    private void routes() {
        api("validateCode", false, (b, u, ex) -> {
            String mobile = need(b, "mobile", "請輸入手機號碼");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
            System.out.println("SMS to " + mobile + ": " + code);
            return new Ok("驗證碼已發送", null);
        });

        api("register", false, (b, u, ex) -> {
            String idCard = need(b, "idCard", "請輸入身份證號");
            String mobile = need(b, "mobileNo", "請輸入手機號碼");
            String code = need(b, "validateCode", "請輸入驗證碼");
            String password = need(b, "password", "請輸入密碼");
            if (users.containsKey(idCard)) throw new Refused("此身份證號已註冊");
            checkCode(mobile, code);
            User n = new User();
            n.idCard = idCard;
            n.mobileNo = mobile;
            n.password = password;
            n.registrationId = str(b, "registrationId");
            users.put(idCard, n);
            message(n, "1", "歡迎使用", "您的帳戶已開立，歡迎使用。");
            return new Ok("註冊成功", loginData(n, null));
        });

        api("login", false, (b, u, ex) -> {
            User found = users.get(need(b, "idCard", "請輸入身份證號"));
            if (found == null || !found.password.equals(need(b, "password", "請輸入密碼"))) throw new Refused("身份證號或密碼不正確");
            if (!str(b, "registrationId").isEmpty()) found.registrationId = str(b, "registrationId");
            return new Ok("登錄成功", loginData(found, null));
        });

        api("forgetPassword", false, (b, u, ex) -> {
            String idCard = need(b, "idCard", "請輸入身份證號");
            String mobile = need(b, "mobileNo", "請輸入手機號碼");
            String code = need(b, "validateCode", "請輸入驗證碼");
            String password = need(b, "password", "請輸入新密碼");
            User found = users.get(idCard);
            if (found == null || !found.mobileNo.equals(mobile)) throw new Refused("手機號碼與身份證號不符");
            checkCode(mobile, code);
            found.password = password;
            return new Ok("密碼已重設，請重新登錄", null);
        });

        api("updateUserInfo", true, (b, u, ex) -> {
            String idCard = need(b, "idCard", "請輸入身份證號");
            User other = users.get(idCard);
            if (other != null && other != u) throw new Refused("此身份證號已被其他帳戶使用");
            u.userNameEn = need(b, "userNameEn", "請輸入英文姓名");
            u.userName = need(b, "userName", "請輸入中文姓名");
            u.mobileNo = need(b, "mobileNo", "請輸入手機號碼");
            u.email = need(b, "email", "請輸入電郵地址");
            u.password = need(b, "password", "請輸入新密碼");
            if (!str(b, "blnReceiveMsg").isEmpty()) u.blnReceiveMsg = str(b, "blnReceiveMsg");
            users.remove(u.idCard);
            u.idCard = idCard;
            users.put(idCard, u);
            return new Ok("資料已更新", loginData(u, ex.getRequestHeaders().getFirst("token")));
        });

        api("calculateLoan", false, (b, u, ex) -> {
            double amount = positive(b, "loanAmount", "貸款金額");
            double period = positive(b, "loanPeriod", "供款期數");
            double rate = number(b, "loanRate", "年利率");
            if (rate < 0) throw new Refused("年利率不能小於0");
            double m = monthlyPayment(amount, period, rate);
            return new Ok("計算成功", map("loanAmount", cents(amount), "loanPeriod", period, "loanRate", rate,
                    "monthlyPaymentAmount", cents(m), "interestAmount", cents(m * period - amount), "totalAmount", cents(m * period)));
        });

        api("dictList", false, (b, u, ex) -> {
            String type = need(b, "dictTypeCode", "缺少字典類型");
            if (dict(type) == null) throw new Refused("沒有此字典：" + type);
            return new Ok("查詢成功", dict(type));
        });

        api("bannerList", false, (b, u, ex) -> {
            List<Object> list = new ArrayList<>();
            JsonArray banners = data.getAsJsonArray("banners");
            for (int i = 0; i < banners.size(); i++) {
                String url = banners.get(i).getAsJsonObject().get("url").getAsString();
                list.add(map("pic", base(ex) + "images/banner" + (i + 1) + ".png", "url", url.isEmpty() ? "" : base(ex) + url));
            }
            return new Ok("查詢成功", list);
        });

        api("htmlStatics", false, (b, u, ex) -> {
            JsonElement doc = data.getAsJsonObject("documents").get(need(b, "htmlType", "缺少文件類型"));
            if (doc == null) throw new Refused("沒有此文件：" + str(b, "htmlType"));
            return new Ok("查詢成功", map("itemDescription", doc.getAsString()));
        });

        api("commonProblemList", false, (b, u, ex) -> {
            List<JsonElement> all = new ArrayList<>();
            data.getAsJsonArray("faq").forEach(all::add);
            return new Ok("查詢成功", map("items", page(all, b)));
        });

        api("msgList", true, (b, u, ex) -> {
            String type = str(b, "msgType");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> m : u.messages)
                if (type.isEmpty() || type.equals("0") || type.equals(m.get("msgType"))) all.add(m);
            return new Ok("查詢成功", page(all, b));
        });

        api("saveApplyLoan", true, (b, u, ex) -> {
            double amount = positive(b, "applyAmount", "貸款金額");
            if (amount > rules.get("maxAmount").getAsDouble()) throw new Refused("貸款金額不能超過 " + rules.get("maxAmount").getAsString());
            String period = need(b, "applyPeriod", "請選擇還款期");
            boolean known = false;
            for (JsonElement e : dict("LOAN_PERIOD")) known |= e.getAsJsonObject().get("itemCode").getAsString().equals(period);
            if (!known) throw new Refused("沒有此還款期：" + period);
            Loan l = new Loan();
            l.id = String.valueOf(++loanSeq);
            l.loanNo = "EL" + now("yyyyMMdd") + l.id;
            l.applyDate = now("yyyy-MM-dd");
            l.owner = u;
            l.amount = amount;
            l.period = Integer.parseInt(period);
            l.rate = rules.get("loanRate").getAsDouble();
            l.monthly = cents(monthlyPayment(l.amount, l.period, l.rate));
            l.status = dict("LOAN_STATUS").get(0).getAsJsonObject().get("itemCode").getAsString();
            l.loanType = rules.get("newLoanType").getAsString();
            l.applyInfo = b;
            loans.put(l.id, l);
            message(u, "2", "貸款申請已提交", "申請編號 " + l.loanNo + "，金額 $" + text(amount, 2) + "，還款期 " + period
                    + " 個月，每月供款 $" + text(l.monthly, 2) + "。我們會盡快審批。");
            return new Ok("申請已提交", l.id);
        });

        api("viewLoanRecord", true, (b, u, ex) -> new Ok("查詢成功", loanDetail(ownLoan(b, u))));

        api("loanList", true, (b, u, ex) -> {
            String status = str(b, "loanStatus");
            List<Object> all = new ArrayList<>();
            for (Loan l : loans.values())
                if (l.owner == u && (status.isEmpty() || l.status.equals(status)))
                    all.add(map("loanRecordId", l.id, "loanType", dictName("LOAN_TYPE", l.loanType),
                            "applyDate", l.applyDate, "loanAmount", text(l.amount, 2), "loanPeriod", String.valueOf(l.period),
                            "loanStatusName", dictName("LOAN_STATUS", l.status)));
            java.util.Collections.reverse(all); // newest first
            return new Ok("查詢成功", map("items", page(all, b)));
        });

        api("rejectImmediateApproval", true, (b, u, ex) -> {
            Loan l = ownLoan(b, u);
            notCancelled(l);
            l.status = rules.get("cancelledStatus").getAsString();
            message(u, "2", "貸款申請已取消", "申請編號 " + l.loanNo + " 已按您的要求取消。");
            return new Ok("已取消申請", l.id);
        });

        api("saveMeetingDate", true, (b, u, ex) -> {
            Loan l = ownLoan(b, u);
            notCancelled(l);
            String when = need(b, "meetingDate", "請選擇面簽日期");
            Date date;
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setLenient(false);
                date = f.parse(when);
            } catch (ParseException e) {
                throw new Refused("面簽日期格式應為 yyyy-MM-dd HH:mm:ss");
            }
            if (date.before(new Date())) throw new Refused("面簽時間不能早於現在");
            l.meetingDate = when;
            l.status = rules.get("meetingStatus").getAsString();
            message(u, "2", "已預約面簽", "申請編號 " + l.loanNo + " 的面簽時間：" + when + "。");
            return new Ok("已預約面簽", l.id);
        });

        api("saveAddApproveLoan", true, (b, u, ex) -> {
            Loan l = ownLoan(b, u);
            notCancelled(l);
            l.addInfo = b;
            message(u, "2", "補充資料已收到", "申請編號 " + l.loanNo + " 的補充資料已收到，加批金額 $"
                    + text(b.has("addAmount") ? b.get("addAmount").getAsDouble() : 0, 2) + "，期數 " + str(b, "addPeriod") + "。");
            return new Ok("補充資料已提交", l.id);
        });

        api("uploadFile", true, (b, u, ex) -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) throw new Refused("請以 multipart/form-data 上載檔案");
            String name = keepFile((byte[]) ex.getAttribute("raw"), type.substring(at + 9).replace("\"", "").split(";")[0].trim());
            return new Ok("上載成功", base(ex) + "files/" + name);
        });
    }

    /** Keeps the multipart part named "file" and returns the name it is served under. */
    private String keepFile(byte[] body, String boundary) throws Refused {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int hs = pos + delim.length;
            if (hs + 2 > body.length || body[hs] == '-') break;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
            if (he < 0) break;
            String head = new String(body, hs, he - hs, StandardCharsets.UTF_8);
            int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), he + 4);
            if (end < 0) break;
            if (head.matches("(?is).*content-disposition:[^\\r\\n]*[; ]name=\"file\".*")) {
                String type = "application/octet-stream", ext = "";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                    int fn = line.indexOf("filename=\"");
                    if (fn >= 0) {
                        String file = line.substring(fn + 10, line.indexOf('"', fn + 10));
                        if (file.lastIndexOf('.') >= 0) ext = file.substring(file.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
                    }
                }
                if (type.contains("*")) type = java.net.URLConnection.guessContentTypeFromName("x" + ext);
                if (type == null) type = "application/octet-stream";
                byte[] bytes = java.util.Arrays.copyOfRange(body, he + 4, end);
                if (bytes.length == 0) throw new Refused("檔案是空的");
                String name = "f" + (++fileSeq) + ext;
                files.put(name, new StoredFile(type, bytes));
                return name;
            }
            pos = end + 2;
        }
        throw new Refused("缺少檔案欄位 file");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
