// Stand-in for the app's own server (not the real one): the actions and their in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The actions of the stand-in server (see {@link StubServer}): data from data.json, state in
 * memory. A user is made by `index` for each device_id (the guest account) or by `login` for a
 * new Taobao open_uid; a token, handed out by `login` / `bind_ali_user`, names the user in later
 * calls.
 */
public class Api {

    /** A reply body and its content type. */
    public static class Reply {
        final String contentType;
        final byte[] body;

        Reply(String contentType, String body) {
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Thrown where a token is needed and unknown: the reply is {"code":333,...}. */
    private static class ReLogin extends RuntimeException {
        ReLogin(String message) {
            super(message);
        }
    }

    public static class Chance {
        public String id, name, text = "";
        public boolean used;
    }

    public static class Hongbao {
        public String id, source, tag, memo, status, pic, link;
        public int jifenbao;
    }

    public static class User {
        public String uid, deviceId, openUid = "", nick = "", token = "", alipay = "", phone = "", inviter = "";
        public int jifenbao, growth, alipayChanges;
        public String alipayMonth = "";
        public final List<Map<String, Object>> income = new ArrayList<>(), expense = new ArrayList<>(),
                growthLog = new ArrayList<>(), messages = new ArrayList<>();
        public int readMessages;
        public final List<String> clicked = new ArrayList<>(), orders = new ArrayList<>();
        public final List<String[]> invited = new ArrayList<>();
        public String chanceDay = "";
        public final List<Chance> chances = new ArrayList<>();
        public String answerDay = "";
        public final List<String> answers = new ArrayList<>(), grades = new ArrayList<>();
        public boolean noviceDone;
        public final List<Hongbao> hongbao = new ArrayList<>();
    }

    private static final int PAGE = 10;
    /** The invite log's page: the app shows five and collapses back to page 1's five. */
    private static final int INVITE_PAGE = 5;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Random random = new Random();
    private final long startedAt = System.currentTimeMillis();

    private final Map<String, User> byUid = new LinkedHashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final List<String> shakeLog = new ArrayList<>();
    private final List<String> hongbaoLog = new ArrayList<>();
    private int nextUid = 100001, nextId = 1;

    public Api(File dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- state for tests ----

    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    public synchronized User userByToken(String token) {
        return byToken.get(token);
    }

    public synchronized User userByDevice(String deviceId) {
        return byDevice.get(deviceId);
    }

    public synchronized User userByUid(String uid) {
        return byUid.get(uid);
    }

    /** Sets the version `new_ver` offers and the installed versionNames that must update. */
    public synchronized void setVersion(String ver, String need) {
        data.getAsJsonObject("version").addProperty("ver", ver);
        data.getAsJsonObject("version").addProperty("need", need);
    }

    // ---- dispatch ----

    synchronized Reply action(String ac, Map<String, String> f, String host) {
        String device = f.get("device_id");
        if (device == null || device.isEmpty()) {
            return json(map("code", 400, "message", "invalid device_id"));
        }
        try {
            switch (ac) {
                case "init": return json(map("code", 200, "result", map("host", str(data.getAsJsonObject("init"), "host"))));
                case "index": return index(f);
                case "user_info": return json(map("code", 200, "message", "ok", "result", aliUser(user(f, true))));
                case "login": return login(f);
                case "bind_ali_user": return bindAliUser(f);
                case "bind_ali_account": return bindAliAccount(f);
                case "order_info": return orderInfo(f);
                case "click_item": return clickItem(f);
                case "req_phone_code": return reqPhoneCode(f);
                case "user_bind_phone": return bindPhone(f);
                case "alipay": return alipay(f);
                case "alipay_info": return alipayInfo(f);
                case "modify_alipay": return modifyAlipay(f);
                case "tixian": return tixian(f);
                case "account": return account(f);
                case "message": return message(f);
                case "vip": return vip(f);
                case "vip_growth_log": return json(map("code", 200, "message", "ok", "result", page(user(f, true).growthLog, f)));
                case "get_inviter": return json(map("code", 200, "data", user(f, true).uid));
                case "inviter_info": return inviterInfo(f);
                case "invite_announcement": user(f, true);
                    return json(map("code", 200, "message", "ok", "result", data.getAsJsonObject("invite").get("announcement")));
                case "home": return home(f);
                case "goods": return json(map("code", 200, "message", "ok", "result", page(goods(f, "goods", homeOrder()), f)));
                case "sales": return sales(f);
                case "goods_list": return json(map("code", 200, "data", page(goods(f, "goods", filter(f, "goods")), f)));
                case "goods_small_category": return smallCategories(f);
                case "brand": return brand(f);
                case "activities": return json(map("code", 200, "data", data.get("activities")));
                case "shake_index": return shakeIndex(f);
                case "do_shake": return doShake(f);
                case "daren": return daren(f);
                case "answer_question": return answerQuestion(f);
                case "new_hand_task": return newHandTask(f);
                case "new_hand_task_status": return newHandTaskStatus(f);
                case "hongbao_index": return hongbaoIndex(f);
                case "hongbao_list": return hongbaoList(f);
                case "open_hongbao": return openHongbao(f);
                case "new_ver": return newVer(host);
                case "help": return json(map("code", 200, "data", list(data.get("faq"))));
                default: return json(map("code", 404, "message", "unknown action " + ac));
            }
        } catch (ReLogin e) {
            return json(map("code", 333, "message", e.getMessage()));
        }
    }

    // ---- users ----

    private User deviceUser(String device) {
        User u = byDevice.get(device);
        if (u == null) {
            u = newUser(device);
            byDevice.put(device, u);
        }
        return u;
    }

    private User newUser(String device) {
        User u = new User();
        u.uid = "" + nextUid++;
        u.deviceId = device;
        long now = now();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            u.messages.add(0, map("time", time(now - m.get("days_ago").getAsLong() * 86400), "title", str(m, "title"), "link", str(m, "link")));
        }
        byUid.put(u.uid, u);
        return u;
    }

    /**
     * The user that the request names: its token when one is sent (unknown -> 333), else, when the
     * action does not need a login, the device's guest account.
     */
    private User user(Map<String, String> f, boolean tokenNeeded) {
        String token = f.get("token");
        if (token != null && !token.isEmpty()) {
            User u = byToken.get(token);
            if (u == null) throw new ReLogin("登录已过期，请重新登录淘宝账号");
            return u;
        }
        if (tokenNeeded) throw new ReLogin("请先登录淘宝账号");
        return deviceUser(f.get("device_id"));
    }

    /** The user for goods lists (only for `accessed`): never 333. */
    private User viewer(Map<String, String> f) {
        String token = f.get("token");
        User u = token == null || token.isEmpty() ? null : byToken.get(token);
        return u != null ? u : byDevice.get(f.get("device_id"));
    }

    private void giveToken(User u) {
        if (!u.token.isEmpty()) return;
        u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        byToken.put(u.token, u);
        for (JsonElement e : data.getAsJsonObject("hongbao").getAsJsonArray("new_user")) {
            JsonObject h = e.getAsJsonObject();
            addHongbao(u, h, h.get("jifenbao").getAsInt(), str(h, "status"), str(h, "tag"));
        }
    }

    private Hongbao addHongbao(User u, JsonObject h, int jifenbao, String status, String tag) {
        Hongbao b = new Hongbao();
        b.id = "" + nextId++;
        b.source = str(h, "source");
        b.memo = str(h, "memo");
        b.pic = str(h, "pic");
        b.link = str(h, "link");
        b.jifenbao = jifenbao;
        b.status = status;
        b.tag = tag;
        u.hongbao.add(b);
        return b;
    }

    /** Adds earned jifenbao: balance, income log, growth value and its log. */
    private void earn(User u, int n, String reason, String type) {
        if (n <= 0) return;
        long now = now();
        u.jifenbao += n;
        u.income.add(0, map("create_at", "" + now, "jifenbao_chg", "" + n, "reason", reason, "type", type, "user_jifenbao", "" + u.jifenbao));
        u.growth += n;
        u.growthLog.add(0, map("balance", "" + u.growth, "cyclenum", "+" + n, "time", time(now), "tips", "", "title", reason, "type", type));
    }

    private void notify(User u, String title, String link) {
        u.messages.add(0, map("time", time(now()), "title", title, "link", link));
    }

    private int vipLevel(User u) {
        int level = 0;
        JsonArray levels = data.getAsJsonObject("vip").getAsJsonArray("levels");
        for (int i = 1; i < levels.size(); i++) {
            if (u.growth >= levels.get(i).getAsInt()) level = i;
        }
        return level;
    }

    private boolean needPhone(User u) {
        return data.getAsJsonObject("index").get("need_bind_phone").getAsBoolean() && u.phone.isEmpty();
    }

    private Map<String, Object> aliUser(User u) {
        return map("alipay", maskAlipay(u.alipay), "growth_value", "" + u.growth, "invite_id", u.uid,
                "jifenbao", "" + u.jifenbao, "message_num", "" + (u.messages.size() - u.readMessages),
                "need_bind_phone", needPhone(u) ? "1" : "0", "nick", u.nick, "phone", maskPhone(u.phone),
                "portrait", "default_img", "token", u.token, "user_id", u.uid, "vip_level", "" + vipLevel(u));
    }

    private Reply index(Map<String, String> f) {
        User u = deviceUser(f.get("device_id"));
        JsonObject ix = data.getAsJsonObject("index");
        Map<String, Object> r = map("uid", u.uid, "jifenbao", "" + u.jifenbao, "alipay", maskAlipay(u.alipay));
        for (String k : new String[]{"useShowPage", "apiUrl", "jfqRank", "search_text"}) r.put(k, str(ix, k));
        r.put("message_num", "" + (u.messages.size() - u.readMessages));
        r.put("login_reward_text", str(ix, "login_reward_text"));
        r.put("bind_reward_text", str(ix, "bind_reward_text"));
        r.put("vip_level", "" + vipLevel(u));
        r.put("growth_value", "" + u.growth);
        r.put("phone", maskPhone(u.phone));
        r.put("need_bind_phone", needPhone(u) ? "1" : "0");
        for (String k : new String[]{"hb_open", "top_logo", "index_ad", "index_ad_link", "index_ad_time"}) r.put(k, str(ix, k));
        return json(r);
    }

    private Reply login(Map<String, String> f) {
        String openUid = f.getOrDefault("open_uid", "");
        if (openUid.isEmpty()) return json(map("code", 301, "message", "淘宝授权信息不全，请重新授权"));
        List<User> bound = new ArrayList<>();
        for (User u : byUid.values()) if (openUid.equals(u.openUid)) bound.add(u);
        bound.sort(Comparator.comparingInt((User u) -> -u.jifenbao).thenComparing(u -> u.uid));
        User u;
        int code;
        String message;
        if (bound.isEmpty()) {
            u = newUser(f.get("device_id"));
            u.openUid = openUid;
            u.nick = f.getOrDefault("nick", "");
            giveToken(u);
            int reward = data.get("new_user_jifenbao").getAsInt();
            earn(u, reward, "新用户奖励", "1");
            User inviter = byUid.get(f.getOrDefault("inviter", ""));
            if (inviter != null) {
                int n = data.getAsJsonObject("invite").get("reward_jifenbao").getAsInt();
                u.inviter = inviter.uid;
                inviter.invited.add(0, new String[]{u.uid, "" + n});
                earn(inviter, n, "邀请好友奖励", "6");
                notify(inviter, "您邀请的好友ID:" + u.uid + "已登录，奖励<red>" + n + "</red>集分宝", "byby://activity/invite/");
            }
            code = 200;
            message = "登录成功，新用户奖励" + reward + "集分宝";
        } else if (bound.size() > 1 && !"1".equals(f.get("checked"))) {
            List<Map<String, Object>> ids = new ArrayList<>();
            for (User b : bound) ids.add(map("uid", b.uid, "jifenbao", "" + b.jifenbao));
            return json(map("code", 300, "message", "该淘宝账号授权过以下ID，确认后将登录余额最多的<orange>ID:" + bound.get(0).uid + "</orange>", "result", ids));
        } else {
            u = bound.get(0);
            giveToken(u);
            String nick = f.getOrDefault("nick", "");
            if (!nick.isEmpty()) u.nick = nick;
            code = 201;
            message = "登录成功";
        }
        return json(map("code", code, "message", message, "result", aliUser(u)));
    }

    private Reply bindAliUser(Map<String, String> f) {
        User u = deviceUser(f.get("device_id"));
        String openUid = f.getOrDefault("open_uid", "");
        if (openUid.isEmpty()) return json(map("code", 301, "message", "淘宝授权信息不全，请重新授权"));
        if (!u.openUid.isEmpty() && !u.openUid.equals(openUid)) {
            return json(map("code", 302, "message", "ID:" + u.uid + "已绑定其他淘宝账号"));
        }
        boolean first = u.openUid.isEmpty();
        u.openUid = openUid;
        u.nick = f.getOrDefault("nick", u.nick);
        giveToken(u);
        if (first) earn(u, data.get("new_user_jifenbao").getAsInt(), "绑定淘宝账号奖励", "2");
        return json(map("code", 200, "message", "ID:" + u.uid + "已绑定淘宝账号" + u.nick, "result", aliUser(u)));
    }

    private Reply bindAliAccount(Map<String, String> f) {
        User u = user(f, true);
        if (u.openUid.isEmpty()) u.openUid = f.getOrDefault("user_id", "");
        String nick = f.getOrDefault("nick", "");
        if (!nick.isEmpty()) u.nick = nick;
        return json(map("code", 200, "message", "ok"));
    }

    private Reply orderInfo(Map<String, String> f) {
        User u = user(f, true);
        int added = 0;
        for (String id : f.getOrDefault("ids", "").split(",")) {
            id = id.trim();
            if (id.isEmpty() || u.orders.contains(id)) continue;
            u.orders.add(id);
            JsonObject o = data.getAsJsonObject("hongbao").getAsJsonObject("order");
            addHongbao(u, o, o.get("jifenbao").getAsInt(), "2", str(o, "tag")).memo = str(o, "memo") + "（订单" + id + "）";
            added++;
        }
        return json(map("code", 200, "message", "ok", "result", map("num", "" + added)));
    }

    private Reply clickItem(Map<String, String> f) {
        User u = user(f, false);
        String item = f.getOrDefault("item_id", "");
        if (!item.isEmpty() && !u.clicked.contains(item)) u.clicked.add(item);
        return json(map("code", 200, "message", "ok"));
    }

    private User phoneOwner(String phone) {
        for (User o : byUid.values()) if (phone.equals(o.phone)) return o;
        return null;
    }

    private Reply reqPhoneCode(Map<String, String> f) {
        User u = user(f, false);
        String phone = f.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) return json(map("code", 301, "message", "请输入正确的手机号"));
        User owner = phoneOwner(phone);
        if (owner != null && owner != u) return json(map("code", 302, "message", "该手机号已绑定其他账号"));
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        // No text message goes out here, unlike a real phone-code service, which delivers the code
        // to the phone. The code is only printed to standard output and kept in phoneCodes, where
        // tests read it through phoneCode(phone), yet the reply still says it was sent.
        System.out.println("stubserver: SMS to " + phone + ": " + code);
        return json(map("code", 200, "message", "验证码已发送至" + maskPhone(phone)));
    }

    private Reply bindPhone(Map<String, String> f) {
        User u = user(f, false);
        String phone = f.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) return json(map("code", 301, "message", "请输入正确的手机号"));
        User owner = phoneOwner(phone);
        if (owner != null && owner != u) return json(map("code", 302, "message", "该手机号已绑定其他账号"));
        String sent = phoneCodes.get(phone);
        if (sent == null) return json(map("code", 303, "message", "请先获取验证码"));
        if (!sent.equals(f.get("code"))) return json(map("code", 304, "message", "验证码错误，请重新输入"));
        phoneCodes.remove(phone);
        u.phone = phone;
        return json(map("code", 200, "message", "手机号绑定成功"));
    }

    private static boolean alipayFormat(String a) {
        return a.matches("1\\d{10}") || a.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    private User alipayOwner(String a) {
        for (User o : byUid.values()) if (a.equals(o.alipay)) return o;
        return null;
    }

    private Reply alipay(Map<String, String> f) {
        User u = user(f, true);
        String a = f.getOrDefault("alipay", "").trim();
        if (!alipayFormat(a)) return text("-1");
        User owner = alipayOwner(a);
        if (owner != null && owner != u) return text("-2");
        u.alipay = a;
        return text("1");
    }

    private int alipayChangesLeft(User u) {
        String month = LocalDate.now().toString().substring(0, 7);
        if (!month.equals(u.alipayMonth)) {
            u.alipayMonth = month;
            u.alipayChanges = 0;
        }
        return Math.max(0, data.getAsJsonObject("alipay").get("modify_per_month").getAsInt() - u.alipayChanges);
    }

    private Reply alipayInfo(Map<String, String> f) {
        User u = user(f, true);
        int left = alipayChangesLeft(u);
        String message = u.alipay.isEmpty() ? "您还没有绑定支付宝账号"
                : "已绑定支付宝：" + maskAlipay(u.alipay) + (left > 0 ? "，本月还可修改" + left + "次" : "，本月修改次数已用完");
        return json(map("code", 200, "message", message, "result", map("allow", !u.alipay.isEmpty() && left > 0 ? "1" : "0", "num", "" + left)));
    }

    private Reply modifyAlipay(Map<String, String> f) {
        User u = user(f, true);
        String oldA = f.getOrDefault("old_alipay", "").trim(), newA = f.getOrDefault("new_alipay", "").trim();
        if (u.alipay.isEmpty()) return json(map("code", 301, "message", "您还没有绑定支付宝账号"));
        if (!oldA.equals(u.alipay)) return json(map("code", 302, "message", "原支付宝账号不正确"));
        if (!alipayFormat(newA)) return json(map("code", 303, "message", "新支付宝账号格式不对，需要邮箱或是手机格式"));
        User owner = alipayOwner(newA);
        if (owner != null) return json(map("code", 304, "message", owner == u ? "新账号与原账号相同" : "新支付宝账号已经绑定到其他账号了"));
        if (alipayChangesLeft(u) == 0) return json(map("code", 305, "message", "本月修改次数已用完"));
        u.alipayChanges++;
        u.alipay = newA;
        return json(map("code", 200, "message", "支付宝账号修改成功"));
    }

    private Reply tixian(Map<String, String> f) {
        User u = user(f, false);
        JsonObject t = data.getAsJsonObject("tixian");
        int min = t.get("min").getAsInt(), max = t.get("max").getAsInt(), n;
        try {
            n = Integer.parseInt(f.getOrDefault("jifenbao", "").trim());
        } catch (NumberFormatException e) {
            return json(map("data", "0", "msg", "请输入正确的集分宝数"));
        }
        if (n < min) return json(map("data", "0", "msg", "最少提现" + min + "集分宝"));
        if (n > max) return json(map("data", "0", "msg", "一次性提现不能超过" + max + "集分宝"));
        if (n > u.jifenbao) return json(map("data", "0", "msg", "集分宝余额不足，当前余额" + u.jifenbao));
        if (u.alipay.isEmpty()) return json(map("data", "-1", "msg", "请先绑定支付宝账号"));
        if (needPhone(u)) return json(map("data", "-2", "msg", "请先绑定手机号"));
        u.jifenbao -= n;
        u.expense.add(0, map("create_at", "" + now(), "jifenbao", "" + n, "reason", maskAlipay(u.alipay), "status", "0"));
        notify(u, "您的提现申请（<red>" + n + "</red>集分宝）已提交，预计1-3个工作日到账", "");
        return json(map("data", "1", "msg", "提现申请已提交，" + n + "集分宝将转入支付宝" + maskAlipay(u.alipay) + "，预计1-3个工作日到账"));
    }

    private Reply account(Map<String, String> f) {
        User u = user(f, true);
        return json(map("code", 200, "data", page("minus".equals(f.get("flag")) ? u.expense : u.income, f)));
    }

    private Reply message(Map<String, String> f) {
        User u = user(f, false);
        List<Object> p = page(u.messages, f);
        if ("1".equals(f.getOrDefault("page", "1"))) u.readMessages = u.messages.size();
        return json(map("code", 200, "message", "ok", "result", p));
    }

    private Reply vip(Map<String, String> f) {
        User u = user(f, true);
        return json(map("code", 200, "message", "ok", "result", map("vip_level", "" + vipLevel(u), "growth_value", "" + u.growth,
                "announcement", data.getAsJsonObject("vip").get("announcement"))));
    }

    private Reply inviterInfo(Map<String, String> f) {
        User u = user(f, true);
        List<Map<String, Object>> log = new ArrayList<>();
        int sum = 0;
        for (String[] i : u.invited) {
            log.add(map("uid", i[0], "reward_jifenbao", i[1]));
            sum += Integer.parseInt(i[1]);
        }
        return json(map("code", 200, "message", "ok", "result", map("invite_num", "" + u.invited.size(),
                "invite_reward_jifenbao", "" + sum, "invite_log", page(log, intOf(f.get("page"), 1), INVITE_PAGE))));
    }

    // ---- goods ----

    private List<JsonObject> homeOrder() {
        return list(data.get("goods"));
    }

    private Reply home(Map<String, String> f) {
        JsonObject h = data.getAsJsonObject("home");
        List<JsonObject> all = homeOrder();
        return json(map("code", 200, "message", "ok", "result", map("banner", h.get("banner"),
                "goods", page(goods(f, "goods", all), f), "goods_total", "" + all.size(), "nav", h.get("nav"), "tips", h.get("tips"))));
    }

    private Reply sales(Map<String, String> f) {
        int size = PAGE;
        try {
            size = Integer.parseInt(f.getOrDefault("number", "10"));
        } catch (NumberFormatException ignored) {
        }
        return json(map("code", 200, "data", page(goods(f, "goods", homeOrder()), intOf(f.get("page"), 1), size)));
    }

    /** Copies of the goods for the reply: `accessed` from the viewer's clicks, server keys dropped. */
    private List<Object> goods(Map<String, String> f, String source, List<JsonObject> items) {
        User viewer = viewer(f);
        List<Object> out = new ArrayList<>();
        for (JsonObject g : items) {
            JsonObject c = g.deepCopy();
            c.remove("cat");
            c.addProperty("accessed", viewer != null && viewer.clicked.contains(str(g, "item_id")) ? "1" : "0");
            out.add(c);
        }
        return out;
    }

    private static String keyword(Map<String, String> f) {
        String k = f.getOrDefault("k", "").trim();
        // SaleListView and SearchResultActivity send the keyword already URL-encoded once.
        if (k.matches(".*%[0-9A-Fa-f]{2}.*")) k = StubServer.decode(k);
        return k;
    }

    private static boolean nameMatches(JsonObject g, String k) {
        String name = str(g, "item_name").toLowerCase(Locale.ROOT);
        for (String w : k.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty() && !name.contains(w)) return false;
        }
        return true;
    }

    /** Keyword `k`, category `cid` / `id`, mall `mid`, price range and order, as goods_list asks. */
    private List<JsonObject> filter(Map<String, String> f, String source) {
        String k = keyword(f), cid = f.getOrDefault("cid", ""), id = f.getOrDefault("id", ""), mid = f.getOrDefault("mid", "0");
        double begin = intOf(f.get("begin_price"), 0), end = intOf(f.get("end_price"), 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list(data.get(source))) {
            double price = Double.parseDouble(str(g, "item_price"));
            if (!k.isEmpty() && !nameMatches(g, k)) continue;
            if (!cid.isEmpty() && !inCategory(g, cid)) continue;
            if (!id.isEmpty() && !inCategory(g, id)) continue;
            if (("1".equals(mid) || "2".equals(mid)) && !mid.equals(str(g, "mall_id"))) continue;
            if (begin > 0 && price < begin) continue;
            if (end > 0 && price > end) continue;
            out.add(g);
        }
        sort(out, f.getOrDefault("order", ""));
        return out;
    }

    private static void sort(List<JsonObject> items, String order) {
        Comparator<JsonObject> price = Comparator.comparingDouble(g -> Double.parseDouble(str(g, "item_price")));
        switch (order) {
            case "sales": items.sort(Comparator.comparingInt((JsonObject g) -> -Integer.parseInt(str(g, "want_buy")))); break;
            case "price_asc": items.sort(price); break;
            case "price_desc": items.sort(price.reversed()); break;
            case "new": items.sort(Comparator.comparing((JsonObject g) -> !"1".equals(str(g, "is_new")))
                    .thenComparing(g -> -Long.parseLong(str(g, "item_id")))); break;
            default: break;
        }
    }

    /** A big category id (or that id + "0", its "全部") holds its small ones; 10000-30000 hold all. */
    private boolean inCategory(JsonObject g, String x) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject big = e.getAsJsonObject();
            String bid = str(big, "id");
            if (x.equals(bid) || x.equals(bid + "0")) {
                if (big.get("all").getAsBoolean()) return true;
                for (JsonElement s : big.getAsJsonArray("small")) {
                    if (str(s.getAsJsonObject(), "id").equals(str(g, "cat"))) return true;
                }
                return false;
            }
        }
        return x.equals(str(g, "cat"));
    }

    private Reply smallCategories(Map<String, String> f) {
        String cid = f.getOrDefault("cid", "");
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject big = e.getAsJsonObject();
            if (!cid.equals(str(big, "id"))) continue;
            out.add(map("id", cid + "0", "name", "全部"));
            for (JsonElement s : big.getAsJsonArray("small")) out.add(s);
        }
        return json(map("code", 200, "data", out));
    }

    /** The Taobao results on the user api url: matching items first, then the rest. */
    synchronized byte[] atbItemsGet(Map<String, String> f) {
        String device = f.get("device_id");
        if (device == null || device.isEmpty()) return json(map("code", 400, "message", "invalid device_id")).body;
        Map<String, String> q = new HashMap<>(f);
        String k = keyword(f);
        q.put("k", "");
        List<JsonObject> items = filter(q, "taobao_goods");
        if (!k.isEmpty()) {
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonObject g : items) if (nameMatches(g, k)) ranked.add(g);
            for (JsonObject g : items) if (!nameMatches(g, k)) ranked.add(g);
            items = ranked;
        }
        return json(map("code", 200, "data", page(goods(f, "taobao_goods", items), f))).body;
    }

    /** suggest.taobao.com/sug: goods names starting with q, as [name, sold count]. */
    synchronized byte[] suggest(String q) {
        List<Object> out = new ArrayList<>();
        String p = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (!p.isEmpty()) {
            List<String> seen = new ArrayList<>();
            for (String source : new String[]{"goods", "taobao_goods"}) {
                for (JsonObject g : list(data.get(source))) {
                    String name = str(g, "item_name");
                    if (out.size() < 10 && name.toLowerCase(Locale.ROOT).startsWith(p) && !seen.contains(name)) {
                        seen.add(name);
                        out.add(Arrays.asList(name, str(g, "want_buy")));
                    }
                }
            }
        }
        return gson.toJson(map("result", out)).getBytes(StandardCharsets.UTF_8);
    }

    private Reply brand(Map<String, String> f) {
        JsonObject b = data.getAsJsonObject("brand");
        List<Object> brands = new ArrayList<>();
        for (JsonObject e : list(b.get("brands"))) {
            JsonObject c = e.deepCopy();
            long left = startedAt + c.remove("end_days").getAsLong() * 86400000L - System.currentTimeMillis();
            c.addProperty("end_time", left <= 0 ? "已结束" : (left / 86400000L) + "天" + (left / 3600000L % 24) + "小时");
            brands.add(c);
        }
        int p = intOf(f.get("page"), 1);
        if (p > 1) return json(map("code", 200, "message", "ok", "result", page(brands, p, PAGE)));
        return json(map("code", 200, "message", "ok", "result", map("banner", b.get("banner"), "brand", page(brands, 1, PAGE), "channel", b.get("channel"))));
    }

    // ---- activities ----

    private void todayChances(User u, boolean loggedIn) {
        String day = LocalDate.now().toString();
        if (!day.equals(u.chanceDay)) {
            u.chanceDay = day;
            u.chances.clear();
        }
        JsonArray daily = data.getAsJsonObject("shake").getAsJsonArray("daily_chances");
        for (int i = 0; i < daily.size(); i++) {
            JsonObject c = daily.get(i).getAsJsonObject();
            String id = u.uid + "-" + day.replace("-", "") + "-" + (i + 1);
            boolean have = false;
            for (Chance ch : u.chances) have |= ch.id.equals(id);
            if (have || (c.get("need_login").getAsBoolean() && !loggedIn)) continue;
            Chance ch = new Chance();
            ch.id = id;
            ch.name = str(c, "name");
            u.chances.add(ch);
        }
    }

    private Reply shakeIndex(Map<String, String> f) {
        User u = user(f, false);
        todayChances(u, !u.token.isEmpty() && u.token.equals(f.get("token")));
        List<Object> list = new ArrayList<>();
        int unused = 0;
        for (Chance c : u.chances) {
            if (c.used) continue;
            list.add(map("id", c.id, "name", c.name, "status", unused == 0 ? "1" : "0", "status_text", unused == 0 ? "使用中" : "未使用"));
            unused++;
        }
        for (Chance c : u.chances) {
            if (c.used) list.add(map("id", c.id, "name", c.name, "status", "2", "status_text", c.text));
        }
        List<String> log = new ArrayList<>();
        String mine = maskUid(u.uid);
        for (String s : shakeLog) if (log.size() < 10 && !s.contains(mine)) log.add(s);
        if (log.size() < 3) for (JsonElement e : data.getAsJsonObject("shake").getAsJsonArray("seed_log")) log.add(e.getAsString());
        JsonObject s = data.getAsJsonObject("shake");
        return json(map("code", 200, "result", map("other_user_shake_log", log, "user_shake_chance_list", list,
                "chance_num", "" + unused, "title", str(s, "title"), "desc", str(s, "desc"), "link", str(s, "link"))));
    }

    private Reply doShake(Map<String, String> f) {
        User u = user(f, false);
        todayChances(u, !u.token.isEmpty() && u.token.equals(f.get("token")));
        String id = f.getOrDefault("id", "-1");
        Chance chance = null;
        boolean any = false;
        for (Chance c : u.chances) {
            any |= !c.used;
            if (c.id.equals(id)) chance = c;
        }
        if (!any || "-1".equals(id)) return json(map("code", 300, "message", "今天的摇一摇机会用完了，明天再来吧"));
        if (chance == null || chance.used) return json(map("code", 301, "message", "这次机会已经用过了，请刷新后再摇"));

        JsonObject s = data.getAsJsonObject("shake");
        List<JsonObject> prizes = list(s.get("prizes"));
        int total = 0;
        for (JsonObject p : prizes) total += p.get("weight").getAsInt();
        int roll = random.nextInt(total);
        JsonObject prize = prizes.get(0);
        for (JsonObject p : prizes) {
            roll -= p.get("weight").getAsInt();
            if (roll < 0) {
                prize = p;
                break;
            }
        }
        int base = prize.get("jifenbao").getAsInt();
        String extra = base > 0 && vipLevel(u) >= 2 ? "*2" : "";
        int won = extra.isEmpty() ? base : base * 2;
        chance.used = true;
        chance.text = won > 0 ? "已获" + won + "集分宝" : "未中奖";
        earn(u, won, "摇一摇", "3");
        if (won > 0) shakeLog.add(0, "用户" + maskUid(u.uid) + " 摇到了" + won + "集分宝");

        Map<String, Object> result = map("jifenbao", "" + won, "extra", extra);
        String box = str(prize, "box");
        if ("1".equals(box)) {
            List<JsonObject> goods = list(data.get("goods"));
            JsonObject g = goods.get(random.nextInt(goods.size()));
            Map<String, Object> d = map();
            for (String k : new String[]{"mall_id", "item_name", "item_price", "pay_gai", "want_buy", "reward", "item_pic_src"}) d.put(k, str(g, k));
            result.put("ad_info", map("box_type", "1", "click", str(g, "click_url"), "data", d));
        } else if ("2".equals(box)) {
            JsonObject ad = s.getAsJsonObject("ad");
            result.put("ad_info", map("box_type", "2", "click", str(ad, "click"), "data", map("pic_src", str(ad, "pic_src"))));
        }
        return json(map("code", 200, "message", str(prize, "message"), "result", result));
    }

    private List<JsonObject> todaysQuestions() {
        JsonObject a = data.getAsJsonObject("answer");
        List<JsonObject> pool = list(a.get("questions"));
        List<JsonObject> out = new ArrayList<>();
        if (pool.isEmpty()) return out;
        int n = Math.min(a.get("per_day").getAsInt(), pool.size());
        int start = (int) (LocalDate.now().toEpochDay() * n % pool.size());
        for (int i = 0; i < n; i++) out.add(pool.get((start + i) % pool.size()));
        return out;
    }

    private Reply daren(Map<String, String> f) {
        User u = user(f, false);
        JsonObject a = data.getAsJsonObject("answer");
        List<JsonObject> qs = todaysQuestions();
        boolean answered = LocalDate.now().toString().equals(u.answerDay);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            JsonObject q = qs.get(i);
            Map<String, Object> r = map();
            for (String k : new String[]{"title", "img", "A", "A_k", "B", "B_k", "C", "C_k", "click"}) r.put(k, str(q, k));
            r.put("mycheck", answered ? u.answers.get(i) : "");
            r.put("result", answered ? u.grades.get(i) : "");
            rows.add(r);
        }
        Map<String, Object> result = map("title", str(a, "title"), "desc", str(a, "desc"), "link", str(a, "link"), "data", rows);
        if (qs.isEmpty()) return json(map("code", 300, "message", "今天没有题目", "result", result));
        if (answered) return json(map("code", 201, "message", "今天的题目已经答过了，明天再来哦", "result", result));
        return json(map("code", 200, "message", "ok", "result", result));
    }

    private Reply answerQuestion(Map<String, String> f) {
        User u = user(f, false);
        JsonObject a = data.getAsJsonObject("answer");
        List<JsonObject> qs = todaysQuestions();
        if (LocalDate.now().toString().equals(u.answerDay)) return json(map("data", "-1"));
        List<String> given = Arrays.asList(f.getOrDefault("answer", "").split(",", -1));
        if (given.size() != qs.size()) return json(map("data", "0"));
        for (String g : given) if (!g.matches("[ABC]")) return json(map("data", "0"));
        List<String> grades = new ArrayList<>();
        int right = 0;
        for (int i = 0; i < qs.size(); i++) {
            String correct = str(qs.get(i), "answer");
            grades.add(correct.equals(given.get(i)) ? "1" : correct);
            if (correct.equals(given.get(i))) right++;
        }
        int reward = right * a.get("reward_per_correct").getAsInt();
        u.answerDay = LocalDate.now().toString();
        u.answers.clear();
        u.answers.addAll(given);
        u.grades.clear();
        u.grades.addAll(grades);
        earn(u, reward, "返现达人答题奖励", "4");
        String msg = right == 0 ? "很遗憾，一题都没答对，明天再来哦" : "答对" + right + "题，获得" + reward + "集分宝";
        return json(map("data", grades, "msg", msg, "url", str(a, "url"), "share_url", str(a, "share_url"), "share_notice", str(a, "share_notice")));
    }

    private Hongbao noviceHongbao(User u) {
        String source = str(data.getAsJsonObject("hongbao").getAsJsonObject("novice"), "source");
        for (Hongbao h : u.hongbao) if (h.source.equals(source)) return h;
        return null;
    }

    private Reply newHandTask(Map<String, String> f) {
        User u = user(f, false);
        if (u.noviceDone) return json(map("code", 201, "message", "新手任务已经完成过了"));
        u.noviceDone = true;
        JsonObject n = data.getAsJsonObject("novice");
        JsonObject h = data.getAsJsonObject("hongbao").getAsJsonObject("novice");
        addHongbao(u, h, n.get("hongbao_jifenbao").getAsInt(), "1", str(h, "tag"));
        return json(map("code", 200, "message", str(n, "message")));
    }

    private Reply newHandTaskStatus(Map<String, String> f) {
        User u = user(f, false);
        Hongbao h = noviceHongbao(u);
        if (h != null && "3".equals(h.status)) return json(map("code", 300, "message", "新手任务已结束"));
        return json(map("code", 200, "message", "ok", "result", map("status", u.noviceDone ? "2" : "0")));
    }

    private Reply hongbaoIndex(Map<String, String> f) {
        User u = user(f, false);
        int opened = 0, sum = 0, claimable = 0, pending = 0;
        for (Hongbao h : u.hongbao) {
            if ("3".equals(h.status)) {
                opened++;
                sum += h.jifenbao;
            } else if ("1".equals(h.status)) {
                claimable++;
            } else {
                pending++;
            }
        }
        String tab = claimable > 0 ? "1" : pending > 0 ? "2" : "3";
        JsonObject hb = data.getAsJsonObject("hongbao");
        return json(map("code", 200, "message", "ok", "result", map(
                "user_hongbao_info", map("jifenbao", "" + sum, "total", "" + opened, "total_status_1", "" + claimable,
                        "total_status_2", "" + pending, "tab", tab),
                "banner", hb.get("banner"), "hongbao_log", hongbaoLog.subList(0, Math.min(10, hongbaoLog.size())))));
    }

    private Reply hongbaoList(Map<String, String> f) {
        User u = user(f, false);
        String tab = f.getOrDefault("tab", "1");
        // Tab 1 claimable, tab 2 pending, tab 3 all (the app marks a packet opened in tab 3's list).
        String status = "2".equals(tab) ? "2" : "3".equals(tab) ? "" : "1";
        List<Object> rows = new ArrayList<>();
        for (int i = u.hongbao.size() - 1; i >= 0; i--) {
            Hongbao h = u.hongbao.get(i);
            if (!status.isEmpty() && !h.status.equals(status)) continue;
            rows.add(map("id", h.id, "link", h.link, "source", h.source, "jifenbao", "" + h.jifenbao,
                    "tag", "3".equals(h.status) ? "已领取" : h.tag, "memo", h.memo, "status", h.status, "pic", h.pic));
        }
        return json(map("code", 200, "message", "ok", "result", map("data", page(rows, f))));
    }

    private Reply openHongbao(Map<String, String> f) {
        User u = user(f, false);
        String id = f.getOrDefault("id", "");
        for (Hongbao h : u.hongbao) {
            if (!h.id.equals(id)) continue;
            if ("3".equals(h.status)) return json(map("code", 301, "message", "这个红包已经领取过了"));
            if (!"1".equals(h.status)) return json(map("code", 302, "message", "红包还未到账，请耐心等待"));
            h.status = "3";
            earn(u, h.jifenbao, "红包：" + h.source, "5");
            hongbaoLog.add(0, "用户" + maskUid(u.uid) + " 领取了" + h.jifenbao + "集分宝红包");
            return json(map("code", 200, "message", "领取成功", "result", map("jifenbao", "" + h.jifenbao, "tips", h.jifenbao + "集分宝已存入您的账户")));
        }
        return json(map("code", 404, "message", "红包不存在"));
    }

    private Reply newVer(String host) {
        JsonObject v = data.getAsJsonObject("version");
        String ver = str(v, "ver");
        String url = ver.isEmpty() ? "" : "http://" + host + "/download/cashback_" + ver + ".apk";
        return json(map("code", 200, "data", url, "ver", ver, "need", str(v, "need"), "notice", str(v, "notice"), "content", str(v, "content")));
    }

    /** The download that `new_ver` offers: apk_size bytes starting like a zip. */
    synchronized byte[] apkBytes() {
        // The download is not a working APK, unlike what a real update link serves. Only its first
        // two bytes match a zip header, and the rest is filler. A size check or a zip-signature
        // check passes, but unpacking or installing the file fails.
        byte[] b = new byte[data.getAsJsonObject("version").get("apk_size").getAsInt()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31);
        b[0] = 'P';
        b[1] = 'K';
        return b;
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static String maskAlipay(String a) {
        return a.length() < 2 ? a : a.substring(0, 2) + "***";
    }

    private static String maskPhone(String p) {
        return p.length() < 6 ? p : p.substring(0, 2) + "****" + p.substring(p.length() - 4);
    }

    private static String maskUid(String uid) {
        return uid.charAt(0) + "****" + uid.charAt(uid.length() - 1);
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        else if (array != null && array.isJsonObject()) out.add(array.getAsJsonObject());
        return out;
    }

    private static List<Object> page(List<?> items, Map<String, String> f) {
        return page(items, intOf(f.get("page"), 1), PAGE);
    }

    private static List<Object> page(List<?> items, int page, int size) {
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < items.size() && i < page * size; i++) out.add(items.get(i));
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Reply json(Object o) {
        return new Reply("application/json; charset=utf-8", gson.toJson(o));
    }

    private static Reply text(String s) {
        return new Reply("text/plain; charset=utf-8", s);
    }
}
