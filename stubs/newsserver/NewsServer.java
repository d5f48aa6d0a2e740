/*
 * Answers HTTP requests on the loopback port from JSON read by load(), which the constructor calls
 * before the server starts: load() swaps the {server} placeholder for the server's own address,
 * clears all in-memory state and rebuilds the trend index, article bodies and zeroed hit counters
 * from each trend, its BlogData id and its posts. Each request goes through handle, which reads
 * the body and then, under the object's lock, logs the request and lets answer pick a reply by
 * method and first path segment. A null reply becomes 404, an IllegalArgumentException or
 * JSONException becomes 400 with the quoted message, and any other exception becomes 500. Reads go
 * to the trend, article and media data; writes go to the user, short-link and hit or share
 * counters, or append to the public lists. Tests read these lists and call hits, shareCount and
 * user, all guarded by the same lock as request handling; hits gives -1 for an id it does not
 * know.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement for the app's news server and link shortener, which can't be had:
 * one HTTP server on this machine serving every URL that APIHelper builds, from a JSON data file
 * (stubs/newsserver/sample-data.json is a sample; "{server}" in it stands for this server's
 * address). State lives in memory: users, short links,
 * counters and the reports the app sends, so a test can read them back. load() starts again from
 * the file.
 */
public class NewsServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private final HttpServer server;
    private final File dataFile;
    private final int port;
    private JSONObject data;
    /** every trend, post and article by its _id */
    private final Map<String, JSONObject> trends = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> articleBodies = new HashMap<String, String>();
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> shortLinks = new HashMap<String, String>();
    public final List<String> requests = new ArrayList<String>();
    public final List<JSONObject> events = new ArrayList<JSONObject>();
    public final List<JSONObject> devices = new ArrayList<JSONObject>();
    public final List<JSONObject> notificationData = new ArrayList<JSONObject>();

    public NewsServer(int port, File dataFile) throws Exception {
        this.dataFile = dataFile;
        this.port = port;
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void load() throws Exception {
        // media links in the data name this server as {server}
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", "http://127.0.0.1:" + port));
        trends.clear();
        articleBodies.clear();
        hits.clear();
        users.clear();
        shortLinks.clear();
        requests.clear();
        events.clear();
        devices.clear();
        notificationData.clear();
        JSONArray all = data.getJSONArray("trends");
        for (int i = 0; i < all.length(); i++) {
            JSONObject trend = all.getJSONObject(i);
            trends.put(trend.getString("_id"), trend);
            keepArticle(trend.getString("_id"), trend);
            JSONObject blog = trend.optJSONObject("BlogData");
            if (blog != null && blog.has("_id"))
                keepArticle(blog.getString("_id"), trend);
            JSONArray posts = trend.optJSONArray("Posts");
            for (int p = 0; posts != null && p < posts.length(); p++) {
                keepArticle(posts.getJSONObject(p).getString("_id"), posts.getJSONObject(p));
            }
        }
    }

    private void keepArticle(String id, JSONObject item) {
        hits.put(id, 0);
        if (item.has("ArticleBody"))
            articleBodies.put(id, item.optString("ArticleBody"));
    }

    public synchronized int hits(String id) {
        return hits.containsKey(id) ? hits.get(id) : -1;
    }

    public synchronized int shareCount(String trendId) {
        return Integer.parseInt(trends.get(trendId).optString("ShareCount", "0"));
    }

    public synchronized JSONObject user(String id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        byte[] reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            byte[] body = read(exchange.getRequestBody());
            Object answer;
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                answer = answer(exchange.getRequestMethod(), path, new String(body, StandardCharsets.UTF_8));
            }
            if (answer == null) {
                status = 404;
                reply = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                reply = (byte[]) answer;
            } else {
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            reply = JSONObject.quote(String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            reply = JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply for a request, or null for an unknown path or id (404). */
    private Object answer(String method, String[] path, String body) throws Exception {
        String name = path[0];
        if (method.equals("GET")) {
            if (name.equals("trends") && path.length == 5)
                return trends(path[1], path[2], number(path[3]), number(path[4]));
            if (name.equals("posts") && path.length == 2)
                return posts(path[1]);
            if (name.equals("article") && path.length == 2)
                return trends.containsKey(path[1]) && trends.get(path[1]).has("BlogData")
                        ? new JSONObject().put("BlogData", trends.get(path[1]).getJSONObject("BlogData")) : null;
            if (name.equals("articlebody") && path.length == 2)
                return articleBodies.containsKey(path[1]) ? new JSONObject().put("ArticleBody", articleBodies.get(path[1])) : null;
            if (name.equals("hitcount") && path.length == 2 && hits.containsKey(path[1])) {
                hits.put(path[1], hits.get(path[1]) + 1);
                return new JSONObject().put("_id", path[1]).put("HitCount", hits.get(path[1]));
            }
            if (name.equals("sharecount") && path.length == 2 && trends.containsKey(path[1])) {
                JSONObject trend = trends.get(path[1]);
                trend.put("ShareCount", String.valueOf(Integer.parseInt(trend.optString("ShareCount", "0")) + 1));
                return new JSONObject().put("_id", path[1]).put("ShareCount", trend.getString("ShareCount"));
            }
            if (name.equals("notificationpriorities"))
                return data.getJSONArray("notificationPriorities");
            if (name.equals("categoryorder"))
                return data.getJSONArray("categoryOrder");
            if (name.equals("media") && path.length == 2 && data.getJSONObject("media").has(path[1]))
                return Base64.getDecoder().decode(data.getJSONObject("media").getString(path[1]));
            return null;
        }
        if (name.equals("user") && path.length == 2)
            return user(path[1], form(body));
        if (name.equals("shorten"))
            return shorten(body.trim());
        if (name.equals("events")) {
            JSONArray sent = new JSONObject(body).getJSONArray("Events");
            for (int i = 0; i < sent.length(); i++) {
                events.add(sent.getJSONObject(i));
            }
            return new JSONObject().put("received", sent.length());
        }
        if (name.equals("device"))
            return keep(devices, body);
        if (name.equals("notificationdata"))
            return keep(notificationData, body);
        return null;
    }

    private static int number(String text) {
        int n = Integer.parseInt(text);
        if (n < 1)
            throw new IllegalArgumentException("page and limit start at 1");
        return n;
    }

    /** The country's trends of one category, page by page; page 1 holds the first limit trends. */
    private JSONArray trends(String country, String category, int page, int limit) throws JSONException {
        JSONArray result = new JSONArray();
        int index = 0;
        for (JSONObject trend : trends.values()) {
            if (trend.getString("Country").equals(country) && trend.getString("Category").equalsIgnoreCase(category)) {
                if (index >= (page - 1) * limit && index < page * limit)
                    result.put(listed(trend));
                index++;
            }
        }
        return result;
    }

    /** A trend as the lists show it: its first three posts as Tweets, without posts and body. */
    private JSONObject listed(JSONObject trend) throws JSONException {
        JSONObject copy = new JSONObject(trend.toString());
        copy.remove("Posts");
        copy.remove("ArticleBody");
        JSONArray posts = trend.optJSONArray("Posts");
        JSONArray tweets = new JSONArray();
        for (int i = 0; posts != null && i < posts.length() && i < 3; i++) {
            tweets.put(posts.get(i));
        }
        copy.put("Tweets", tweets);
        return copy;
    }

    /** The trend's posts and up to five other trends of its country and category. */
    private JSONObject posts(String id) throws JSONException {
        JSONObject trend = trends.get(id);
        if (trend == null)
            return null;
        JSONArray related = new JSONArray();
        for (JSONObject other : trends.values()) {
            if (other != trend && related.length() < 5 && other.getString("Country").equals(trend.getString("Country"))
                    && other.getString("Category").equals(trend.getString("Category")))
                related.put(listed(other));
        }
        JSONArray posts = trend.optJSONArray("Posts");
        return new JSONObject().put("posts", posts == null ? new JSONArray() : posts).put("related_trends", related);
    }

    /** register stores a new user (one per email); update changes the user with that _id. */
    private JSONObject user(String action, Map<String, String> form) throws JSONException {
        String email = form.get("Email");
        if (email == null || !EMAIL.matcher(email).matches())
            throw new IllegalArgumentException("a valid Email is required");
        JSONObject user;
        if (action.equals("register")) {
            user = null;
            for (JSONObject known : users.values()) {
                if (known.getString("Email").equalsIgnoreCase(email))
                    user = known;
            }
            if (user == null) {
                user = new JSONObject().put("_id", "u" + (users.size() + 1));
                users.put(user.getString("_id"), user);
            }
        } else if (action.equals("update")) {
            user = users.get(form.get("_id"));
            if (user == null)
                return null;
        } else {
            return null;
        }
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("_id"))
                user.put(field.getKey(), field.getValue());
        }
        return user;
    }

    /** One short code per long URL; a bit.ly link is answered as one already. */
    private JSONObject shorten(String longUrl) throws JSONException {
        if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://"))
            throw new IllegalArgumentException("not a URL: " + longUrl);
        if (longUrl.contains("bit.ly/"))
            return new JSONObject().put("status_txt", "ALREADY_A_BITLY_LINK").put("data", new JSONArray());
        String code = shortLinks.get(longUrl);
        if (code == null) {
            code = Integer.toString(1000 + shortLinks.size(), 36);
            shortLinks.put(longUrl, code);
        }
        return new JSONObject().put("status_txt", "OK")
                .put("data", new JSONObject().put("url", "http://bit.ly/" + code).put("long_url", longUrl));
    }

    private static JSONObject keep(List<JSONObject> list, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        list.add(json);
        return new JSONObject().put("received", list.size());
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
