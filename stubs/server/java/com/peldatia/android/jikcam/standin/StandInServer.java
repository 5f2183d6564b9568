/*
 * Stand-in for the app's server, its comment server and the YouTube data API: a local HTTP server
 * on 127.0.0.1 that holds the seed data in memory, checks the URL signatures, filters, orders,
 * pages, searches, counts and stores, and serves plain one-colour PNG thumbnails.
 */
package com.peldatia.android.jikcam.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.util.MacUrlHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String TAG = "StandInServer";

    public static final int PORT = 18480;

    private static StandInServer instance;

    private final HttpServer server;
    private final JsonArray seed;
    private final List<JsonObject> jikcams = new ArrayList<JsonObject>();
    private final Map<String, Long> durations = new HashMap<String, Long>();
    /** objectId -> registeredDate of its count object */
    private final Map<String, Long> countObjects = new HashMap<String, Long>();
    private final List<JsonObject> commentStore = new ArrayList<JsonObject>();
    private long nextCommentId;
    private int refused;
    private boolean failing;

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println(TAG + " listening on http://127.0.0.1:" + PORT + "/");
    }

    private StandInServer() throws IOException {
        String path = System.getProperty("standin.seed", "stubs/server/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")).getAsJsonArray();
        reset();
        // loads the image classes now, so the first thumbnail does not hold up other answers
        thumbnail("");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            if (instance == this) {
                instance = null;
            }
        }
    }

    public synchronized void reset() {
        jikcams.clear();
        durations.clear();
        countObjects.clear();
        commentStore.clear();
        nextCommentId = 1;
        refused = 0;
        failing = false;
        for (JsonElement e : seed) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            durations.put(str(j, "videoId"), j.remove("duration").getAsLong());
            jikcams.add(j);
        }
    }

    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized JsonObject jikcam(long id) {
        JsonObject j = find(id);
        return j == null ? null : j.deepCopy();
    }

    public synchronized int refusedCount() {
        return refused;
    }

    public synchronized List<JsonObject> comments(long jikcamId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : commentStore) {
            if (str(c, "objectId").equals(String.valueOf(jikcamId))) {
                list.add(c.deepCopy());
            }
        }
        return list;
    }

    public synchronized boolean hasCountObject(long jikcamId) {
        return countObjects.containsKey(String.valueOf(jikcamId));
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonElement in = JsonParser.parseString(new String(readAll(ex.getRequestBody()), "UTF-8"));
        JsonObject body = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        JsonObject res = null;
        // Answers only video ids found in the seed, and gives just id, duration and thumbnail,
        // while the YouTube data API's video entry also carries fields such as title, uploader and
        // viewCount.
        if (path.startsWith("/youtube/videos/")) {
            String id = path.substring(16);
            if (durations.containsKey(id)) {
                JsonObject thumb = new JsonObject();
                // Both entries name the same 120x90 PNG in this stub; on YouTube, hqDefault is a
                // larger 480x360 image than sqDefault.
                thumb.addProperty("sqDefault", "http://" + host + "/thumbs/" + id + ".png");
                thumb.addProperty("hqDefault", "http://" + host + "/thumbs/" + id + ".png");
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                data.addProperty("duration", durations.get(id));
                data.add("thumbnail", thumb);
                res = new JsonObject();
                res.addProperty("apiVersion", "2.1");
                res.add("data", data);
            }
        } else if (path.startsWith("/thumbs/") && path.endsWith(".png")) {
            String id = path.substring(8, path.length() - 4);
            if (durations.containsKey(id)) {
                send(ex, 200, "image/png", thumbnail(id));
                return;
            }
        } else if (path.startsWith("/jikcam/") || path.startsWith("/comment/")) {
            boolean jikcamCall = path.startsWith("/jikcam/");
            if (jikcamCall && failing) {
                send(ex, 500, "application/json", "{\"code\":500}".getBytes("UTF-8"));
                return;
            }
            if (!signed(ex, host, path)) {
                refused++;
                send(ex, 403, "application/json", "{\"code\":403}".getBytes("UTF-8"));
                return;
            }
            res = jikcamCall ? jikcamApi(path.substring(8), body) : commentApi(path.substring(9), body);
        }
        if (res == null) {
            send(ex, 404, "application/json", "{\"code\":404}".getBytes("UTF-8"));
        } else {
            send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes("UTF-8"));
        }
    }

    /** Rebuilds the signed URL from the Host header, path and query before msgpad. */
    private boolean signed(HttpExchange ex, String host, String path) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            return false;
        }
        String q = "&" + query;
        int at = q.indexOf("&msgpad=");
        if (at < 0) {
            return false;
        }
        String url = "http://" + host + path + (at > 0 ? "?" + q.substring(1, at) : "");
        String msgpad = null;
        String md = null;
        try {
            for (String p : q.substring(at + 1).split("&")) {
                if (p.startsWith("msgpad=")) {
                    msgpad = p.substring(7);
                } else if (p.startsWith("md=")) {
                    md = URLDecoder.decode(p.substring(3), "UTF-8");
                }
            }
            return md != null && md.equals(MacUrlHelper.getMessageDigest(JikCamClient.MAC_KEY, url, msgpad));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject jikcamApi(String op, JsonObject body) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (op.equals("list")) {
            String sex = str(body, "sex");
            for (JsonObject j : jikcams) {
                if (sex.length() == 0 || sex.equals(str(j, "sex"))) {
                    found.add(j);
                }
            }
            sort(found, num(body, "listType", 0) == 0 ? "viewCount" : "jikcamId");
            return page(found, body, 30, "jikCamList");
        } else if (op.equals("search")) {
            for (JsonObject j : jikcams) {
                if (matches(j, body.getAsJsonArray("tokens"))) {
                    found.add(j);
                }
            }
            sort(found, "jikcamId");
            return page(found, body, 30, "jikCamList");
        } else if (op.equals("hot")) {
            found.addAll(jikcams);
            sort(found, "viewCount");
            return page(found.subList(0, Math.min(10, found.size())), new JsonObject(), 10, "jikCamList");
        }
        String[] parts = op.split("/");
        if (parts.length != 2 || !Arrays.asList("like", "unlike", "view").contains(parts[0])) {
            return null;
        }
        JsonObject j = find(Long.parseLong(parts[1]));
        if (j == null) {
            return code(500);
        }
        if (parts[0].equals("view")) {
            j.addProperty("viewCount", j.get("viewCount").getAsLong() + 1);
        } else {
            long likes = j.get("likeCount").getAsLong() + (parts[0].equals("like") ? 1 : -1);
            j.addProperty("likeCount", Math.max(0, likes));
        }
        return code(0);
    }

    private JsonObject commentApi(String op, JsonObject body) {
        String objectId = str(body, "objectId");
        if (op.equals("count")) {
            if (!countObjects.containsKey(objectId)) {
                return code(500);
            }
            JsonObject res = code(0);
            res.addProperty("objectId", objectId);
            res.addProperty("registeredDate", countObjects.get(objectId));
            res.addProperty("likeCount", 0);
            res.addProperty("commentCount", shown(objectId).size());
            return res;
        } else if (op.equals("count/add")) {
            if (!countObjects.containsKey(objectId)) {
                countObjects.put(objectId, System.currentTimeMillis());
            }
            return code(0);
        } else if (op.equals("list")) {
            return page(shown(objectId), body, 10, "commentList");
        } else if (op.equals("add")) {
            JsonObject c = body.deepCopy();
            c.addProperty("commentId", nextCommentId++);
            c.addProperty("reported", false);
            commentStore.add(c);
            JsonObject res = code(0);
            res.add("commentId", c.get("commentId"));
            return res;
        } else if (op.equals("remove") || op.equals("report")) {
            JsonObject c = null;
            for (JsonObject o : commentStore) {
                if (o.get("commentId").getAsLong() == num(body, "commentId", -1)) {
                    c = o;
                }
            }
            if (c == null || op.equals("remove") && !str(c, "userId").equals(str(body, "userId"))) {
                return code(500);
            }
            if (op.equals("remove")) {
                commentStore.remove(c);
            } else {
                c.addProperty("reported", true);
            }
            return code(0);
        }
        return null;
    }

    /** Comments of an object that are not reported, newest first. */
    private List<JsonObject> shown(String objectId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = commentStore.size() - 1; i >= 0; i--) {
            JsonObject c = commentStore.get(i);
            if (str(c, "objectId").equals(objectId) && !c.get("reported").getAsBoolean()) {
                JsonObject copy = c.deepCopy();
                copy.remove("reported");
                list.add(copy);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject j, JsonArray tokens) {
        String text = (str(j, "person") + "\n" + str(j, "group") + "\n" + str(j, "song") + "\n" + str(j, "title"))
                .toLowerCase(Locale.ROOT);
        if (tokens != null) {
            for (JsonElement t : tokens) {
                String token = t.getAsString().toLowerCase(Locale.ROOT);
                if (token.length() > 0 && !text.contains(token)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sorts by the given field, then by jikcamId, both descending. */
    private static void sort(List<JsonObject> list, final String field) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
                return c != 0 ? c : Long.compare(b.get("jikcamId").getAsLong(), a.get("jikcamId").getAsLong());
            }
        });
    }

    private static JsonObject page(List<JsonObject> list, JsonObject body, int defaultSize, String key) {
        int size = (int) num(body, "pagesize", defaultSize);
        int from = Math.max(0, ((int) num(body, "pageno", 1) - 1) * size);
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            items.add(list.get(i));
        }
        JsonObject res = code(0);
        res.addProperty("hasMore", from + size < list.size());
        res.add(key, items);
        return res;
    }

    private JsonObject find(long id) {
        for (JsonObject j : jikcams) {
            if (j.get("jikcamId").getAsLong() == id) {
                return j;
            }
        }
        return null;
    }

    private static JsonObject code(int code) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        return res;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    /** A 120x90 PNG in one colour taken from the video id. */
    private static byte[] thumbnail(String videoId) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 90];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((videoId.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        image.setRGB(0, 0, 120, 90, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
