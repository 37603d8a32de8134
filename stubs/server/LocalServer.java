// Stands in for the app's backend hosts (SdkUrlApi.BASE_URL with its /mileren/... API, and
// SdkUrlApi.BASE_TJ_URL with the /flow/... statistics reports): a small local server on a free
// loopback port, for the start command and the tests. It is not part of the app.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.protobuf.MessageLite;
import com.jaltano.wallpaper.statistics.WallpaperReportData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes: POST /mileren/... (form body, signed as MyCommon.getSign signs it) to Backend; GET
 * /flow/start|event|ad?<base64 protobuf> to the kept reports; GET /files/<key>_<w>x<h>.png and
 * /files/<key>.mp4 to placeholders made here; GET /page/<name> to the small pages the config links.
 */
public class LocalServer {

    /** Read from the working directory, which is the project root for the start and the tests. */
    private static final String MANIFEST = "src/main/AndroidManifest.xml";
    private static final Pattern FILE = Pattern.compile("/files/([a-z]\\d+)(?:_(\\d{1,4})x(\\d{1,4}))?\\.(png|mp4)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<MessageLite> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String appKey;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Backend backend;

    /**
     * Binds 127.0.0.1 on a free port, with the APP_ID and APP_KEY meta-data of the manifest.
     */
    public static LocalServer start() {
        try {
            Map<String, String> meta = new HashMap<>();
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(MANIFEST)).getElementsByTagName("meta-data");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                meta.put(e.getAttribute("android:name"), asRead(e.getAttribute("android:value")));
            }
            return new LocalServer(meta.getOrDefault("APP_ID", ""), meta.getOrDefault("APP_KEY", ""));
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the local server from " + MANIFEST, e);
        }
    }

    /**
     * The text the app gets from metaData.get(name).toString(): a value that reads as a number
     * is kept as one, so "007" is read as "7" and "1.50" as "1.5".
     */
    static String asRead(String value) {
        if (value.equals("true") || value.equals("false") || value.startsWith("#")) {
            return value;
        }
        try {
            return value.contains(".") ? String.valueOf(Float.parseFloat(value)) : String.valueOf(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private LocalServer(String appId, String appKey) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStreamReader in = new InputStreamReader(LocalServer.class.getResourceAsStream("/server/data.json"), StandardCharsets.UTF_8)) {
            backend = new Backend(gson.fromJson(in, JsonObject.class), baseUrl, appId);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The decoded /flow/... reports, oldest first: FlowStart, FlowEvent or FlowAd messages. */
    public List<MessageLite> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The kept user/feedback rows: uid, type, ctn, imgid, time. */
    public List<Map<String, String>> feedback() {
        return backend.feedback();
    }

    /** Lets the given number of days go by for the backend's dates (sign-in rounds, daily counts). */
    public void passDays(int days) {
        Backend.daysPassed += days;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String page = path.startsWith("/page/") ? backend.page(path.substring(6)) : null;
            if (path.startsWith("/mileren/") && "POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(path.substring(9), form(ex))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/flow/")) {
                send(ex, report(path.substring(6), ex.getRequestURI().getRawQuery()) ? 200 : 400, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                Matcher m = FILE.matcher(path);
                byte[] file = m.matches() ? file(m) : null;
                if (file != null) {
                    send(ex, 200, m.group(4).equals("png") ? "image/png" : "video/mp4", file);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Checks the sign, then lets the backend answer. */
    private Map<String, Object> api(String name, Map<String, String> params) {
        String sign = params.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        if (sign == null || !sign.equals(md5(text + appKey))) {
            return Backend.m("ret", 0, "msg", "签名错误");
        }
        return backend.call(name, params);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The query is the whole payload, standard base64 with '+', '/' and '=' as sent. */
    private boolean report(String kind, String query) {
        try {
            byte[] bytes = Base64.getDecoder().decode(query);
            MessageLite message;
            switch (kind) {
                case "start": message = WallpaperReportData.FlowStart.parseFrom(bytes); break;
                case "event": message = WallpaperReportData.FlowEvent.parseFrom(bytes); break;
                case "ad": message = WallpaperReportData.FlowAd.parseFrom(bytes); break;
                default: return false;
            }
            reports.add(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A solid PNG whose colour follows the key (an image, topic, avatar or banner id), so the
     * thumbnail and the full picture of one wallpaper match; or a few bytes of an MP4 header.
     */
    private byte[] file(Matcher m) {
        String key = m.group(1);
        if (m.group(4).equals("mp4")) {
            return m.group(2) == null ? files.computeIfAbsent(m.group(), k -> video(key)) : null;
        }
        if (m.group(2) == null) {
            return null;
        }
        int w = Integer.parseInt(m.group(2));
        int h = Integer.parseInt(m.group(3));
        if (w < 1 || h < 1 || w > 1080 || h > 1920) {
            return null;
        }
        return files.computeIfAbsent(m.group(), k -> {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            int hash = key.hashCode() * 31 + key.length();
            g.setColor(Color.getHSBColor((hash & 0xff) / 256f, key.startsWith("u") ? 0.25f : 0.5f, key.startsWith("b") ? 0.6f : 0.9f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** An ISO media "ftyp" box, then a "free" box naming the video. */
    private static byte[] video(String key) {
        byte[] name = key.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        out.writeBytes(new byte[]{0, 0, 0, (byte) (8 + name.length), 'f', 'r', 'e', 'e'});
        out.writeBytes(name);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
