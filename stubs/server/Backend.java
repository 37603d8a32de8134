// Stands in for the logic behind the app's /mileren/... API: users, wallpapers, topics, search,
// likes, orders (never paid), wallet and welfare, kept in memory and seeded from data.json. Part
// of the local server in stubs/server, not of the app.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltano.bnnative.BnFmdsz;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the whole service state in memory for the life of one process: the constructor reads
 * images and topics from the data file, and each request then enters through call(), which checks
 * the appid, lets user/init through without a session, and requires any other name to carry a uid
 * and token that match a known user. Each handler either returns the reply's content, which ok()
 * wraps with ret 1, or throws Fail, which call() turns into ret 0 with the Fail's text as msg. The
 * entry points call, feedback() and page(String) are synchronized, so users, counters, likes and
 * view counts change one request at a time. Nothing is written back to the data file, so a restart
 * loses every account, like, order and coin.
 */
class Backend {

    /** A request the rules turn down; the text becomes the reply's msg. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static class Img {
        String id, kind, title, uname;
        Set<String> tags = new HashSet<>();
        int likes, secret;
    }

    static class Topic {
        int id, views, likes;
        String title, words, kw;
    }

    static class User {
        String uid, token, nickname = "", avatar = "";
        boolean bound;
        int coin;
        long created;
        final Set<String> likes = new LinkedHashSet<>();
        final Set<Integer> topicLikes = new HashSet<>();
        final Set<Long> signed = new HashSet<>();
        /** Counters: task progress, and what was used of a day's or a round's allowance. */
        final Map<String, Integer> counts = new HashMap<>();
        /** Tasks taken ("<key>#taken") and rewards claimed ("<key>#claimed"). */
        final Set<String> flags = new HashSet<>();
        final Map<String, Long> adAt = new HashMap<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(-?\\d+)");

    private final Gson gson = new Gson();
    private final BnFmdsz codec = new BnFmdsz();
    private final Random random = new Random();
    private final JsonObject data;
    private final String base, appId;
    private final List<Img> images = new ArrayList<>();
    private final Map<String, Img> imageById = new HashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> wxAccounts = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int seq = 100000;

    Backend(JsonObject data, String base, String appId) {
        this.data = data;
        this.base = base;
        this.appId = appId;
        JsonArray uploaders = data.getAsJsonArray("uploaders");
        for (Map.Entry<String, JsonElement> kind : data.getAsJsonObject("images").entrySet()) {
            JsonArray rows = kind.getValue().getAsJsonArray();
            for (int i = 0; i < rows.size(); i++) {
                JsonArray row = rows.get(i).getAsJsonArray();
                Img img = new Img();
                img.kind = kind.getKey();
                img.id = kind.getKey() + String.format("%02d", i + 1);
                img.title = row.get(0).getAsString();
                img.tags.addAll(List.of(row.get(1).getAsString().split(" ")));
                img.likes = row.get(2).getAsInt();
                img.secret = row.size() > 3 ? row.get(3).getAsInt() : 0;
                img.uname = uploaders.get(images.size() % uploaders.size()).getAsString();
                images.add(img);
                imageById.put(img.id, img);
            }
        }
        JsonArray rows = data.getAsJsonArray("topics");
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            Topic t = new Topic();
            t.id = i + 1;
            t.title = row.get(0).getAsString();
            t.words = row.get(1).getAsString();
            t.kw = row.get(2).getAsString();
            t.views = row.get(3).getAsInt();
            t.likes = t.views / 20;
            topics.add(t);
        }
    }

    synchronized Map<String, Object> call(String name, Map<String, String> p) {
        try {
            if (!appId.equals(p.get("appid"))) {
                throw new Fail("应用不存在");
            }
            if (name.equals("user/init")) {
                return ok(init(p));
            }
            User u = users.get(p.get("uid"));
            if (u == null || !u.token.equals(p.get("token"))) {
                throw new Fail("登录已失效, 请重新打开应用");
            }
            switch (name) {
                case "user/conf": pkg(p, 1); return ok(conf());
                case "user/info": pkg(p, 1); return ok(account(u));
                case "user/login": return ok(login(p));
                case "user/feedback": feedback(u, p); return ok(null);
                case "image/list": return ok(imageList(u, p));
                case "image/like": likeImage(u, p); return ok(null);
                case "image/userlikes": return ok(userLikes(u, p));
                case "search/hotwords": return ok(m("hotwords", data.get("hotwords")));
                case "search/results": return ok(search(u, p));
                case "topic/slide": return ok(m("topics", topicRows(u, topics.subList(0, data.get("slides").getAsInt()))));
                case "topic/list": return ok(topicList(u, p));
                case "topic/images": return ok(topicImages(u, p));
                case "topic/info": return ok(topicInfo(u, p));
                case "topic/like": likeTopic(u, p); return ok(null);
                case "fu/init": return ok(order(u, p));
                case "fu/state": return ok(orderState(u, p));
                case "wallet/init": return ok(wallet(u));
                case "wallet/eggs": return ok(egg(u));
                case "wallet/withdraw": return ok(withdraw(u, p));
                case "wallet/record": return ok(records(u, p));
                case "welfare/init": return ok(welfare(u));
                case "welfare/signin": return ok(signin(u, p));
                case "welfare/watch": return ok(watch(u, p));
                case "welfare/taskrec": takeTask(u, p); return ok(null);
                case "welfare/task": return ok(claimTask(u, p));
                case "welfare/draw": return ok(draw(u, p));
                case "event/push": event(u, p); return ok(null);
                default: throw new Fail("接口不存在");
            }
        } catch (Fail e) {
            return m("ret", 0, "msg", e.getMessage());
        }
    }

    synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- session ----

    /** A known uid/token pair keeps its account; anything else gets a new tourist. */
    private Map<String, Object> init(Map<String, String> p) {
        pkg(p, 1);
        User u = users.get(p.get("uid"));
        if (u == null || !u.token.equals(p.get("token"))) {
            u = newUser();
        }
        JsonArray ab = data.getAsJsonArray("ab");
        Map<String, Object> content = account(u);
        content.putAll(m("uid", u.uid, "token", u.token, "wx_appid", data.get("wx_appid"), "update_conf", "1",
                "ab_conf_id", ab.get(0), "ab_rule_id", ab.get(1), "products", data.get("products")));
        // The start-up window of the data file, and its new version only for an app older than it.
        JsonArray win = data.getAsJsonArray("windows");
        JsonArray ver = data.getAsJsonArray("new_version");
        content.put("windows", win == null ? m() : m("name", win.get(0), "img_url", file("w1", 540, 720),
                "url", base + "/page/" + win.get(0).getAsString(), "scheme", win.get(1)));
        content.put("new_version", ver == null || !older(p.get("appv"), ver.get(0).getAsString()) ? m()
                : m("appv", ver.get(0), "desc", ver.get(1), "url", base + "/page/update"));
        return content;
    }

    private Map<String, Object> conf() {
        List<Object> entrances = new ArrayList<>();
        for (JsonElement act : data.getAsJsonArray("acts")) {
            String name = act.getAsJsonArray().get(0).getAsString();
            entrances.add(m("img_url", file("e" + (entrances.size() + 1), 320, 120), "name", name, "url", base + "/page/" + name));
        }
        return m("welfare_tab", "1", "coin_entrance", "1", "life_price", data.get("life_price"), "lock_num", data.get("lock_num"),
                "kinds", data.get("kinds"), "popups_hot", m("url", base + "/page/hot"), "popups_find", m("url", base + "/page/find"),
                "popups_my", m("url", base + "/page/my"), "welfare_act_entrance", entrances);
    }

    private Map<String, Object> account(User u) {
        return m("avatar_url", u.avatar, "bind_type", u.bound ? 1 : 0, "nickname", u.nickname, "wx_bind", u.bound,
                "my_coin", String.valueOf(u.coin), "vip", ""); // no order is ever paid, so no user has VIP
    }

    /** The WeChat code names the account: one bound account per code, made on first use. */
    private Map<String, Object> login(Map<String, String> p) {
        pkg(p, 1);
        String code = p.getOrDefault("wx_code", "");
        if (!"1".equals(p.get("type")) || code.isEmpty() || code.equals("null")) {
            throw new Fail("微信授权失败");
        }
        User u = users.get(wxAccounts.get(code));
        if (u == null) {
            u = newUser();
            u.bound = true;
            u.nickname = "微信用户" + u.uid.substring(u.uid.length() - 4);
            u.avatar = file("u" + u.uid, 96, 96);
            wxAccounts.put(code, u.uid);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        progress(u, "wxf", 1, true);
        Map<String, Object> content = account(u);
        content.putAll(m("uid", u.uid, "token", u.token, "wx_appid", data.get("wx_appid")));
        return content;
    }

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.created = today();
        users.put(u.uid, u);
        return u;
    }

    private void feedback(User u, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String ctn = p.getOrDefault("ctn", "").trim();
        if (!type.matches("[1-5]")) {
            throw new Fail("请选择举报类型");
        }
        if (ctn.length() < 5 || ctn.length() > 200) {
            throw new Fail("内容需为5到200个字");
        }
        image(p.get("imgid"));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", u.uid);
        row.put("type", type);
        row.put("ctn", ctn);
        row.put("imgid", p.get("imgid"));
        row.put("time", p.get("time"));
        feedback.add(row);
    }

    // ---- wallpapers ----

    /** "hot" by likes, "new" by id, any other type by tag; "my" lists go to image/userlikes. */
    private Map<String, Object> imageList(User u, Map<String, String> p) {
        String type = p.getOrDefault("imgtype", "");
        List<Img> list = ofKind(p.get("imgkind"));
        if (type.equals("hot")) {
            list.sort(Comparator.comparingInt((Img i) -> -i.likes));
        } else if (type.equals("new")) {
            list.sort(Comparator.comparing((Img i) -> i.id).reversed());
        } else if (data.getAsJsonObject("tags").has(type)) {
            list.removeIf(i -> !i.tags.contains(type));
        } else {
            throw new Fail("分类不存在");
        }
        return page(u, list, p, "images");
    }

    private Map<String, Object> userLikes(User u, Map<String, String> p) {
        String kind = p.get("imgkind");
        List<Img> list = new ArrayList<>();
        for (String id : u.likes) {
            if (imageById.get(id).kind.equals(kind)) {
                list.add(0, imageById.get(id));
            }
        }
        return page(u, list, p, "images");
    }

    private Map<String, Object> search(User u, Map<String, String> p) {
        String kw = p.getOrDefault("kw", "").trim();
        if (kw.isEmpty()) {
            throw new Fail("请输入搜索内容");
        }
        List<Img> list = ofKind(p.get("imgkind"));
        list.removeIf(i -> !matches(i, kw));
        return page(u, list, p, "images");
    }

    /** The title holds the word, or a tag's name holds it or is held in it. */
    private boolean matches(Img img, String kw) {
        if (img.title.contains(kw)) {
            return true;
        }
        for (String tag : img.tags) {
            String name = data.getAsJsonObject("tags").get(tag).getAsString();
            if (name.contains(kw) || kw.contains(name)) {
                return true;
            }
        }
        return false;
    }

    private List<Img> ofKind(String kind) {
        List<Img> list = new ArrayList<>();
        for (Img img : images) {
            if (img.kind.equals(kind)) {
                list.add(img);
            }
        }
        if (list.isEmpty()) {
            throw new Fail("分类不存在");
        }
        return list;
    }

    private void likeImage(User u, Map<String, String> p) {
        Img img = image(p.get("imgid"));
        img.likes += toggle(u.likes, img.id, p.get("op"));
    }

    /** op 1 adds the id to the user's likes, op 2 takes it out; the change to the like count. */
    private static <T> int toggle(Set<T> likes, T id, String op) {
        if ("1".equals(op)) {
            return likes.add(id) ? 1 : 0;
        } else if ("2".equals(op)) {
            return likes.remove(id) ? -1 : 0;
        }
        throw new Fail("参数错误");
    }

    private Img image(String id) {
        Img img = imageById.get(id);
        if (img == null) {
            throw new Fail("壁纸不存在");
        }
        return img;
    }

    private Map<String, Object> item(User u, Img img) {
        boolean square = img.kind.equals("3");
        int w = square ? 400 : 540, h = square ? 400 : 960;
        String small = file("i" + img.id, w / 3, h / 3);
        return m("id", img.id, "kind", img.kind, "url", img.kind.equals("1") ? base + "/files/v" + img.id + ".mp4" : file("i" + img.id, w, h),
                "url_small", small, "width", w, "height", h, "uname", img.uname, "like_count", img.likes,
                "liked", u.likes.contains(img.id), "secret", img.secret);
    }

    /** offset and limit as sent ("30,30" reads as 30); the next offset is where this page ends. */
    private Map<String, Object> page(User u, List<?> list, Map<String, String> p, String key) {
        List<?> rows = slice(list, p, 10);
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            out.add(row instanceof Img ? item(u, (Img) row) : topicRow(u, (Topic) row));
        }
        return m("offset", String.valueOf(number(p.get("offset"), 0) + rows.size()), key, out);
    }

    private static <T> List<T> slice(List<T> list, Map<String, String> p, int defaultLimit) {
        int offset = (int) Math.min(Math.max(number(p.get("offset"), 0), 0), list.size());
        int limit = (int) Math.min(Math.max(number(p.get("limit"), defaultLimit), 1), 50);
        return list.subList(offset, Math.min(offset + limit, list.size()));
    }

    // ---- topics ----

    private Topic topic(String id) {
        int i = (int) number(id, 0);
        if (i < 1 || i > topics.size()) {
            throw new Fail("专题不存在");
        }
        return topics.get(i - 1);
    }

    private List<Img> topicImages(Topic t) {
        List<Img> list = new ArrayList<>();
        for (Img img : images) {
            if (matches(img, t.kw)) {
                list.add(img);
            }
        }
        return list;
    }

    private Map<String, Object> topicRow(User u, Topic t) {
        List<Object> strip = new ArrayList<>();
        for (Img img : topicImages(t)) {
            if (strip.size() < 4) {
                strip.add(item(u, img).get("url_small"));
            }
        }
        return m("id", t.id, "title", t.title, "words", t.words, "view_count", t.views, "like_count", t.likes,
                "liked", u.topicLikes.contains(t.id), "img_url", file("t" + t.id, 360, 200), "background_url", file("b" + t.id, 360, 200),
                "angle_url", file("a" + t.id, 120, 60), "video_url", "", "image_list_url", strip);
    }

    private List<Object> topicRows(User u, List<Topic> list) {
        List<Object> out = new ArrayList<>();
        for (Topic t : list) {
            out.add(topicRow(u, t));
        }
        return out;
    }

    private Map<String, Object> topicList(User u, Map<String, String> p) {
        return page(u, topics, p, "topics");
    }

    /** The first page of a topic's images counts as a view. */
    private Map<String, Object> topicImages(User u, Map<String, String> p) {
        Topic t = topic(p.get("topicid"));
        if (number(p.get("offset"), 0) == 0) {
            t.views++;
        }
        return page(u, topicImages(t), p, "images");
    }

    private Map<String, Object> topicInfo(User u, Map<String, String> p) {
        Topic t = topic(p.get("topicid"));
        t.views++;
        return m("info", topicRow(u, t));
    }

    private void likeTopic(User u, Map<String, String> p) {
        Topic t = topic(p.get("topicid"));
        t.likes += toggle(u.topicLikes, t.id, p.get("op"));
    }

    // ---- orders: created, never paid ----

    private Map<String, Object> order(User u, Map<String, String> p) {
        JsonObject products = data.getAsJsonObject("products");
        Map<String, String> prices = new HashMap<>();
        prices.put("vip.1month", products.get("month").getAsString());
        prices.put("vip.1year", products.get("year").getAsString());
        prices.put("vip.lifetime", data.get("life_price").getAsString());
        String price = prices.get(p.get("product_id"));
        if (!"1".equals(p.get("kind")) && !"2".equals(p.get("kind"))) {
            throw new Fail("支付方式不支持");
        }
        if (price == null) {
            throw new Fail("商品不存在");
        }
        if (!price.equals(p.get("total"))) {
            throw new Fail("订单金额不符");
        }
        String sn = "VO" + p.get("time") + (++seq);
        orders.put(sn, u.uid);
        // WeChat pays in its app (type 1), Alipay on a payment page in the app (type 2).
        return m("sn", sn, "type", "2".equals(p.get("kind")) ? 2 : 1, "data", base + "/page/pay?sn=" + sn);
    }

    private Map<String, Object> orderState(User u, Map<String, String> p) {
        if (!u.uid.equals(orders.get(p.get("sn")))) {
            throw new Fail("订单不存在");
        }
        // Any order this user made answers payed false every time, because nothing here takes a
        // payment. An sn that is unknown, or that belongs to another user, fails instead.
        return m("payed", false);
    }

    // ---- wallet ----

    private Map<String, Object> wallet(User u) {
        List<Object> options = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("withdraw")) {
            JsonArray o = e.getAsJsonArray();
            options.add(m("money", o.get(0).getAsString(), "coin", o.get(1).getAsString(), "desc", o.get(2).getAsString(),
                    "user_left", String.valueOf(withdrawsLeft(u, o))));
        }
        return m("my_coin", String.valueOf(u.coin), "eggs_left_num", String.valueOf(eggsLeft(u)), "withdraw_info", options);
    }

    /** -1 for an option without a limit. */
    private int withdrawsLeft(User u, JsonArray option) {
        int limit = option.get(3).getAsInt();
        return limit < 0 ? -1 : Math.max(0, limit - u.counts.getOrDefault("withdraw:" + option.get(0).getAsString(), 0));
    }

    private int eggsLeft(User u) {
        return data.getAsJsonArray("eggs").get(0).getAsInt() - u.counts.getOrDefault("eggs:" + today(), 0);
    }

    private Map<String, Object> egg(User u) {
        JsonArray eggs = data.getAsJsonArray("eggs");
        if (eggsLeft(u) <= 0) {
            throw new Fail("今天的金蛋已经砸完了");
        }
        u.counts.merge("eggs:" + today(), 1, Integer::sum);
        int coin = eggs.get(1).getAsInt() + random.nextInt(eggs.get(2).getAsInt() - eggs.get(1).getAsInt() + 1);
        u.coin += coin;
        return m("my_coin", String.valueOf(u.coin), "eggs_left_num", String.valueOf(eggsLeft(u)), "get_coin", String.valueOf(coin));
    }

    /** package: "<time>_^<money in fen>". */
    private Map<String, Object> withdraw(User u, Map<String, String> p) {
        String money = pkg(p, 2)[1];
        if (!u.bound) {
            throw new Fail("请先登录");
        }
        JsonArray o = row("withdraw", money);
        if (o == null) {
            throw new Fail("提现金额不存在");
        }
        if (withdrawsLeft(u, o) == 0) {
            throw new Fail("该档位提现次数已用完");
        }
        if (u.coin < o.get(1).getAsInt()) {
            throw new Fail("金币不足");
        }
        u.coin -= o.get(1).getAsInt();
        u.counts.merge("withdraw:" + money, 1, Integer::sum);
        Date now = new Date(System.currentTimeMillis());
        // The new record's state is fixed at 审核中 and nothing here ever changes it or pays money
        // out. The coins are still taken off the balance, and the option's use count still goes
        // up.
        u.records.add(0, m("orderSn", "WD" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (++seq),
                "crtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now),
                "money", new BigDecimal(money).movePointLeft(2).stripTrailingZeros().toPlainString(), "state", "审核中"));
        return m("my_coin", String.valueOf(u.coin));
    }

    private List<Map<String, Object>> records(User u, Map<String, String> p) {
        return slice(u.records, p, 30);
    }

    // ---- welfare ----

    private Map<String, Object> welfare(User u) {
        List<Object> ads = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonArray ad = e.getAsJsonArray();
            ads.add(m("ad_id", ad.get(0).getAsString(), "task_id", ad.get(1).getAsString(), "coin", ad.get(2).getAsString(),
                    "wait_time", String.valueOf(adWait(u, ad))));
        }
        return m("user_info", m("my_coin", String.valueOf(u.coin)), "sign_info", signInfo(u),
                "task_info", m("ad", ads, "first", tasks(u, false), "daily", tasks(u, true)));
    }

    /** Seven-day rounds counted from the day the account was made; round_num is today's index. */
    private Map<String, Object> signInfo(User u) {
        long today = today(), start = roundStart(u);
        JsonArray coins = data.getAsJsonArray("sign");
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            long day = start + i;
            days.add(m("day", LocalDate.ofEpochDay(day).toString(), "label", day == today ? "今天" : "第" + (i + 1) + "天",
                    "state", u.signed.contains(day) ? "1" : day < today ? "3" : "2",
                    "sign_coin", coins.get(i).getAsJsonArray().get(0).getAsString(), "reward_coin", coins.get(i).getAsJsonArray().get(1).getAsString()));
        }
        return m("keep_num", String.valueOf(keep(u)), "round_num", String.valueOf(today - start),
                "left_reward_num", String.valueOf(data.get("sign_double").getAsInt() - u.counts.getOrDefault("double:" + today, 0)),
                "left_repair_num", String.valueOf(data.get("sign_repair").getAsInt() - u.counts.getOrDefault("repair:" + start, 0)),
                "lists", days);
    }

    private long roundStart(User u) {
        return u.created + Math.floorDiv(today() - u.created, 7) * 7;
    }

    /** Days signed in a row up to today, or up to yesterday while today is not signed yet. */
    private int keep(User u) {
        long day = u.signed.contains(today()) ? today() : today() - 1;
        int n = 0;
        while (u.signed.contains(day - n)) {
            n++;
        }
        return n;
    }

    /**
     * package: "<time>_^<day>_^<flag>". Today with flag 0 signs; an earlier day of the round is a
     * make-up; today again with flag 1 is the video double.
     */
    private Map<String, Object> signin(User u, Map<String, String> p) {
        String[] a = pkg(p, 3);
        long day, today = today(), start = roundStart(u);
        try {
            day = LocalDate.parse(a[1]).toEpochDay();
        } catch (RuntimeException e) {
            throw new Fail("参数错误");
        }
        if (day < start || day > today) {
            throw new Fail("不在本轮签到日期内");
        }
        JsonArray coins = data.getAsJsonArray("sign").get((int) (day - start)).getAsJsonArray();
        int coin;
        if ("1".equals(a[2])) {
            if (day != today || !u.signed.contains(today)) {
                throw new Fail("请先签到");
            }
            if (u.counts.getOrDefault("double:" + today, 0) >= data.get("sign_double").getAsInt()) {
                throw new Fail("今日翻倍次数已用完");
            }
            u.counts.merge("double:" + today, 1, Integer::sum);
            coin = coins.get(1).getAsInt();
        } else {
            if (u.signed.contains(day)) {
                throw new Fail("已经签过了");
            }
            if (day < today) {
                if (u.counts.getOrDefault("repair:" + start, 0) >= data.get("sign_repair").getAsInt()) {
                    throw new Fail("补签次数已用完");
                }
                u.counts.merge("repair:" + start, 1, Integer::sum);
            }
            u.signed.add(day);
            coin = coins.get(0).getAsInt();
            if (day == today) {
                progress(u, "signd", 1, true);
            }
            for (String task : new String[]{"keep3", "keep5", "keep7"}) {
                progress(u, task, keep(u), true);
            }
        }
        u.coin += coin;
        return m("my_coin", String.valueOf(u.coin), "keep_num", String.valueOf(keep(u)), "get_coin", String.valueOf(coin));
    }

    private long adWait(User u, JsonArray ad) {
        Long at = u.adAt.get(ad.get(0).getAsString());
        long left = at == null ? 0 : at + ad.get(3).getAsLong() * 1000 - System.currentTimeMillis();
        return Math.max(0, (left + 999) / 1000);
    }

    /** package: "<time>_^<ad_id>_^1". A slot pays again once its wait is over. */
    private Map<String, Object> watch(User u, Map<String, String> p) {
        String id = pkg(p, 3)[1];
        JsonArray ad = row("ads", id);
        if (ad == null) {
            throw new Fail("视频不存在");
        }
        long wait = adWait(u, ad);
        if (wait > 0) {
            throw new Fail("请" + wait + "秒后再来");
        }
        u.adAt.put(id, System.currentTimeMillis());
        u.coin += ad.get(2).getAsInt();
        return m("my_coin", String.valueOf(u.coin), "wait_time", ad.get(3).getAsString(), "get_coin", ad.get(2).getAsString());
    }

    /** A daily task's counters are kept per day; a novice task's once. */
    private String taskKey(String id, boolean daily) {
        return daily ? "d" + today() + ":" + id : "f:" + id;
    }

    private JsonArray task(String id) {
        JsonArray task = row("first", id);
        return task != null ? task : row("daily", id);
    }

    private boolean isDaily(JsonArray task) {
        return data.getAsJsonArray("daily").contains(task);
    }

    /** "0" not taken, "1" taken, "2" done and unclaimed, "3" claimed. */
    private String taskState(User u, JsonArray task) {
        String key = taskKey(task.get(0).getAsString(), isDaily(task));
        if (u.flags.contains(key + "#claimed")) {
            return "3";
        }
        if (u.counts.getOrDefault(key, 0) >= task.get(4).getAsInt()) {
            return "2";
        }
        return u.flags.contains(key + "#taken") ? "1" : "0";
    }

    private List<Object> tasks(User u, boolean daily) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(daily ? "daily" : "first")) {
            JsonArray t = e.getAsJsonArray();
            Map<String, Object> row = m("task_id", t.get(0).getAsString(), "title", t.get(1).getAsString(), "desc", t.get(2).getAsString(),
                    "coin", t.get(3).getAsString(), "state", taskState(u, t));
            if (daily) {
                row.putAll(m("cur", String.valueOf(u.counts.getOrDefault(taskKey(t.get(0).getAsString(), true), 0)), "target", t.get(4).getAsString()));
            }
            out.add(row);
        }
        return out;
    }

    /** Adds n to a task's progress, or raises it to n when absolute; never past the target. */
    private void progress(User u, String id, int n, boolean absolute) {
        JsonArray task = task(id);
        if (task != null) {
            String key = taskKey(id, isDaily(task));
            int cur = u.counts.getOrDefault(key, 0);
            u.counts.put(key, Math.min(task.get(4).getAsInt(), absolute ? Math.max(cur, n) : cur + n));
        }
    }

    private JsonArray knownTask(Map<String, String> p) {
        JsonArray task = task(p.get("task_id"));
        if (task == null) {
            throw new Fail("任务不存在");
        }
        return task;
    }

    private void takeTask(User u, Map<String, String> p) {
        JsonArray task = knownTask(p);
        if (!taskState(u, task).equals("0")) {
            throw new Fail("任务已领取");
        }
        u.flags.add(taskKey(task.get(0).getAsString(), isDaily(task)) + "#taken");
    }

    private Map<String, Object> claimTask(User u, Map<String, String> p) {
        JsonArray task = knownTask(p);
        String state = taskState(u, task);
        if (!state.equals("2")) {
            throw new Fail(state.equals("3") ? "奖励已领取" : "任务未完成");
        }
        u.flags.add(taskKey(task.get(0).getAsString(), isDaily(task)) + "#claimed");
        u.coin += task.get(3).getAsInt();
        return m("my_coin", String.valueOf(u.coin), "get_coin", task.get(3).getAsString());
    }

    /** viewd, collectd, downd and setd move the daily task of that name, and the novice one. */
    private void event(User u, Map<String, String> p) {
        String event = p.getOrDefault("event", "");
        if (!event.matches("viewd|collectd|downd|setd")) {
            throw new Fail("未知事件");
        }
        image(p.get("img_id"));
        progress(u, event, 1, false);
        if (!event.equals("viewd")) {
            progress(u, event.substring(0, event.length() - 1) + "f", 1, false);
        }
    }

    /**
     * The pages' draw: package "<time>_^<json from the page>_^<flag>", the json naming the act.
     * content.result is "v1" + the codec's text of base64(json result).
     */
    private Map<String, Object> draw(User u, Map<String, String> p) {
        String act;
        try {
            act = JsonParser.parseString(pkg(p, 3)[1]).getAsJsonObject().get("act").getAsString();
        } catch (RuntimeException e) {
            throw new Fail("参数错误");
        }
        JsonArray row = row("acts", act);
        if (row == null) {
            throw new Fail("活动不存在");
        }
        String key = "draw:" + act + ":" + today();
        int left = row.get(2).getAsInt() - u.counts.getOrDefault(key, 0);
        if (left <= 0) {
            throw new Fail("今天的次数已用完");
        }
        u.counts.merge(key, 1, Integer::sum);
        JsonArray prizes = row.get(3).getAsJsonArray();
        int coin = prizes.get(random.nextInt(prizes.size())).getAsInt();
        u.coin += coin;
        return m("result", encode(gson.toJson(m("act", act, "coin", coin, "my_coin", String.valueOf(u.coin), "left", left - 1))));
    }

    // ---- pages ----

    /** The pages the config, init and orders link to; null for an unknown name. */
    synchronized String page(String name) {
        String title = null, text = "", extra = "";
        if (data.getAsJsonObject("pages").has(name)) {
            JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(name);
            title = page.get(0).getAsString();
            text = page.get(1).getAsString();
        }
        JsonArray act = row("acts", name);
        if (act != null) {
            title = act.get(1).getAsString();
            text = "每天可抽" + act.get(2).getAsInt() + "次";
            extra = "<p><a href=\"f23ed13e://poster/reward,/onDraw," + URLEncoder.encode("mileren/welfare/draw", StandardCharsets.UTF_8) + ","
                    + URLEncoder.encode("{\"act\":\"" + name + "\"}", StandardCharsets.UTF_8) + "\">抽奖</a></p><p id=\"r\"></p>"
                    + "<script>function onDraw(s){var o=JSON.parse(s);document.getElementById('r').textContent="
                    + "o.ret==1?'获得'+o.content.coin+'金币':o.msg;}</script>";
        }
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p>" + extra
                + "<p><a href=\"f23ed13e://pclose\">关闭</a></p></body></html>";
    }

    // ---- helpers ----

    /** The row of the data file's list whose first value is id, or null. */
    private JsonArray row(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonArray().get(0).getAsString().equals(id)) {
                return e.getAsJsonArray();
            }
        }
        return null;
    }

    /** package: the codec's text of "<time>_^...", n parts, the time within 5 minutes of "time". */
    private String[] pkg(Map<String, String> p, int n) {
        String[] parts;
        try {
            parts = codec.textDecode(null, p.get("package")).split("_\\^", -1);
        } catch (RuntimeException e) {
            throw new Fail("参数错误");
        }
        if (parts.length != n || Math.abs(number(parts[0], -1) - number(p.get("time"), 0)) > 300) {
            throw new Fail("参数错误");
        }
        return parts;
    }

    /** What the app undoes: drop two characters, the codec's decode, then base64. */
    private String encode(String text) {
        return "v1" + codec.textEncode(null, appId, Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String file(String key, int w, int h) {
        return base + "/files/" + key + "_" + w + "x" + h + ".png";
    }

    /** Days let pass on top of the clock (LocalServer.passDays), so sign-in rounds can be followed over days. */
    static volatile long daysPassed;

    private static long today() {
        // The local date in the system time zone, moved ahead by daysPassed. Every per-day counter
        // key and every sign-in round follows this shifted date, not the device's real date.
        return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay() + daysPassed;
    }

    /** Whether version a comes before b, compared part by part ("1.0.9" before "1.1.0"). */
    static boolean older(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i], 0) : 0) - (i < y.length ? number(y[i], 0) : 0);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    /** The leading integer of s, e.g. 30 for "30,30"; def when there is none. */
    static long number(String s, long def) {
        Matcher m = s == null ? null : LEADING_NUMBER.matcher(s);
        return m != null && m.find() ? Long.parseLong(m.group(1)) : def;
    }

    static Map<String, Object> ok(Object content) {
        return m("ret", 1, "msg", "", "content", content);
    }

    static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
