package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.wallpaper.utils.MyCommon;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LocalServer;

/** The local server's rules the jobs rest on, over HTTP, signed as the app signs (MyCommon.getSign). */
public class ServerTest {
    private static final String APP_ID = "wp10086a";
    private static final String APP_KEY = "k3f9a27c1e8d4b60f5a2c9e7d13b84f0";
    private static LocalServer server;
    private static String uid, token;

    @BeforeClass
    public static void start() throws Exception {
        server = LocalServer.start();
        JsonObject user = call("user/init", new HashMap<>()).getAsJsonObject("content");
        uid = user.get("uid").getAsString();
        token = user.get("token").getAsString();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** A signed POST with the common fields; "package" holds the time unless another payload is given. */
    private static JsonObject call(String path, Map<String, Object> fields) throws Exception {
        return post(path, fields, true);
    }

    private static JsonObject post(String path, Map<String, Object> fields, boolean signed) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("appid", APP_ID);
        map.put("time", time);
        map.put("uid", uid == null ? "" : uid);
        map.put("token", token == null ? "" : token);
        map.put("package", new BnFmdsz().textEncode(null, APP_ID, time + fields.getOrDefault("package", "")));
        fields.remove("package");
        map.putAll(fields);
        map.put("sign", signed ? MyCommon.getSign(map, APP_KEY) : "0123456789abcdef0123456789abcdef");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/mileren/" + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static List<String> ids(JsonObject reply) {
        List<String> ids = new ArrayList<>();
        for (JsonElement image : reply.getAsJsonObject("content").getAsJsonArray("images")) {
            ids.add(image.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    @Test
    public void badSignIsRefused() throws Exception {
        JsonObject reply = post("image/list", fields("imgkind", "2", "imgtype", "new"), false);
        assertEquals(0, reply.get("ret").getAsInt());
        assertEquals("签名错误", reply.get("msg").getAsString());
    }

    @Test
    public void listsPageByOffsetAndLimit() throws Exception {
        JsonObject first = call("image/list", fields("imgkind", "2", "imgtype", "new", "offset", "0", "limit", 10));
        assertEquals(10, ids(first).size());
        assertEquals("10", first.getAsJsonObject("content").get("offset").getAsString());
        JsonObject last = call("image/list", fields("imgkind", "2", "imgtype", "new", "offset", "20", "limit", 10));
        assertEquals(List.of("204", "203", "202", "201"), ids(last));
        assertEquals("24", last.getAsJsonObject("content").get("offset").getAsString());
    }

    @Test
    public void searchFindsTheKeywordAndWantsOne() throws Exception {
        assertEquals(List.of("208", "214"), ids(call("search/results", fields("kw", "樱花", "imgkind", "2", "offset", "0", "limit", 10))));
        assertEquals("请输入搜索内容", call("search/results", fields("kw", " ", "imgkind", "2")).get("msg").getAsString());
    }

    @Test
    public void likeTogglesOnAndOff() throws Exception {
        assertEquals(1, call("image/like", fields("imgid", "305", "op", "1")).get("ret").getAsInt());
        assertEquals(List.of("305"), ids(call("image/userlikes", fields("imgkind", "3", "offset", "0", "limit", 10))));
        call("image/like", fields("imgid", "305", "op", "2"));
        assertEquals(List.of(), ids(call("image/userlikes", fields("imgkind", "3", "offset", "0", "limit", 10))));
    }

    @Test
    public void withdrawNeedsTheCoins() throws Exception {
        // A WeChat account: the sign-in task's coins are its only balance.
        JsonObject user = call("user/login", fields("type", "1", "wx_code", "code-" + System.nanoTime())).getAsJsonObject("content");
        String touristUid = uid, touristToken = token;
        uid = user.get("uid").getAsString();
        token = user.get("token").getAsString();
        try {
            assertEquals("金币不足", call("wallet/withdraw", fields("package", "_^30")).get("msg").getAsString());
            assertEquals("1000", call("welfare/task", fields("task_id", "wxf")).getAsJsonObject("content").get("my_coin").getAsString());
            JsonObject paid = call("wallet/withdraw", fields("package", "_^30"));
            assertEquals(1, paid.get("ret").getAsInt());
            assertEquals("0", paid.getAsJsonObject("content").get("my_coin").getAsString());
        } finally {
            uid = touristUid;
            token = touristToken;
        }
    }
}
