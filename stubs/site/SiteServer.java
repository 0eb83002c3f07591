// Stand-in for the site's HTTP API and image hosts: an HTTPS server on 127.0.0.1:443 answering from data.json.
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Serves the site API under /api5/ (lists, tags, search, entities, comments, track sources and the
 * action/* calls: sign-in, profile, rating, comment actions and posts) from the items, tags, comments and
 * users of its data file, kept in memory and changed by the calls; any other path gets a small PNG.
 * Started by {@link #startOnce()} as a child process (the host names reach it through the JVM settings
 * that pom.xml's test argLine sets), or by hand: {@code java -cp ... site.SiteServer [port]}.
 */
public final class SiteServer {
    static final String DATA = "stubs/site/data.json";
    static final String KEY_STORE = "target/site/server.p12";
    static final String PASSWORD = "changeit";
    static final int PORT = 443;
    static final int PAGE = 10;
    static final long DAY = 86400;
    static final Set<String> CONTENT = new HashSet<>(List.of("song", "mixtape", "video", "article"));

    private static Process child;

    private final List<JsonObject> entities = new ArrayList<>();
    private final Map<String, JsonObject> byKey = new HashMap<>();
    private final Map<Long, JsonObject> tags = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final Set<String> commentVotes = new HashSet<>();
    private long nextCommentId;
    private long nextUserId;

    SiteServer(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("entities")) {
            JsonObject entity = e.getAsJsonObject();
            entities.add(entity);
            byKey.put(key(entity), entity);
        }
        for (JsonElement e : data.getAsJsonArray("tags")) {
            tags.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            comments.add(e.getAsJsonObject());
            nextCommentId = Math.max(nextCommentId, e.getAsJsonObject().get("commentId").getAsLong());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
            nextUserId = Math.max(nextUserId, e.getAsJsonObject().get("id").getAsLong());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        SiteServer site = new SiteServer(JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(System.getProperty("site.data", DATA))), StandardCharsets.UTF_8)).getAsJsonObject());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", site::handle);
        server.start();
        System.out.println("site stand-in listening on 127.0.0.1:" + port);

        if (args.length > 1 && args[1].equals("child")) {
            // Started by startOnce: end with the parent, whose end closes our stdin.
            while (System.in.read() >= 0) {
                continue;
            }
            System.exit(0);
        }
    }

    /**
     * Starts the stand-in in its own JVM, output to target/site/server.log, ended with this JVM. A stand-in
     * this JVM trusts that is already listening is used instead; one it doesn't trust (another checkout's,
     * with its own certificate and data) is waited out, so test runs on one machine take turns.
     */
    public static synchronized void startOnce() throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 600_000;
        while (child == null) {
            if (accepts() && trusted()) {
                return;
            }
            if (!accepts()) {
                Process started = launch();
                for (int i = 0; i < 200 && started.isAlive() && !(accepts() && trusted()); i++) {
                    Thread.sleep(50);
                }
                if (started.isAlive()) {
                    child = started;
                    Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IOException("port " + PORT + " stays taken, see target/site/server.log");
            }
            Thread.sleep(500);
        }
    }

    private static Process launch() throws IOException {
        String classPath = root("site/SiteServer.class") + File.pathSeparator + root("com/google/gson/Gson.class");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(java, "-Dsite.data=" + System.getProperty("site.data", DATA), "-cp", classPath,
                SiteServer.class.getName(), String.valueOf(PORT), "child")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/site/server.log"))
                .start();
    }

    private static boolean trusted() {
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 1000);
            socket.setSoTimeout(2000);
            socket.startHandshake();
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The class path entry (folder or jar) holding a resource.
     */
    private static String root(String resource) {
        String url = ClassLoader.getSystemResource(resource).toString();
        String path = url.startsWith("jar:") ? url.substring(4, url.indexOf("!/")) : url.substring(0, url.length() - resource.length());
        return Paths.get(java.net.URI.create(path)).toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api5/")) {
                // Unlike a real image host, this server answers every path outside /api5/ with 200
                // and a generated 32x32 one-colour PNG, so any image URL loads.
                send(exchange, 200, "image/png", png(path));
                return;
            }
            Map<String, String> params = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonArray items = new JsonArray();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null && type.contains("json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        items = e.getValue().getAsJsonArray();
                    } else {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (body.length > 0) {
                readForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Reply reply;
            synchronized (this) {
                reply = route(path.substring("/api5/".length()).split("/"), params, items);
            }
            send(exchange, reply.status, "application/json; charset=utf-8", reply.json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "application/json; charset=utf-8", message("error", String.valueOf(e)).json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply route(String[] p, Map<String, String> params, JsonArray items) {
        switch (p[0]) {
            case "list":
                return list(p[1], Integer.parseInt(p[2]));
            case "tag":
                return page(contentOf(p[3], e -> hasTag(e, Long.parseLong(p[2]))), Integer.parseInt(p[4]), false);
            case "search":
                String query = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return page(contentOf(p[1], e -> e.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)),
                        Integer.parseInt(p[2]), false);
            case "entities":
                return entities(params.getOrDefault("ids", ""));
            case "comments":
                return comments(p[1], Long.parseLong(p[2]), Integer.parseInt(p[3]));
            case "tracks":
                return tracks(items);
            case "action":
                return action(p[1], p.length > 2 ? p[2] : null, params);
            case "":
                return postComment(params);
            default:
                return new Reply(404, message("error", "No such call").json);
        }
    }

    private Reply list(String name, int page) {
        List<JsonObject> items;
        switch (name) {
            case "Home":
                items = contentOf(null, e -> true);
                break;
            case "News":
            case "TrendingNews":
                items = contentOf("article", e -> true);
                break;
            case "TodaySongs":
                return todaySongs(page);
            case "TrendingSongs":
            case "Top100":
                items = contentOf("song", e -> true);
                break;
            case "Mixtapes":
            case "TrendingMixtapes":
                items = contentOf("mixtape", e -> true);
                break;
            case "Videos":
            case "TrendingVideos":
                items = contentOf("video", e -> true);
                break;
            default:
                items = new ArrayList<>();
        }
        boolean chart = name.startsWith("Trending") || name.equals("Top100");
        if (chart) {
            items.sort(Comparator.comparingInt((JsonObject e) -> e.get("views").getAsInt()).reversed());
        }
        return page(items, page, chart);
    }

    /**
     * Today's songs, one (UTC) day a page, newest day first from page 1 (the app's first page; page 0, which a
     * refresh asks for, is the newest day too), the day's start as the page's panelTime and positions
     * running on across the days.
     */
    private Reply todaySongs(int page) {
        List<JsonObject> songs = contentOf("song", e -> true);
        List<Long> days = new ArrayList<>();
        for (JsonObject e : songs) {
            long day = e.get("posted").getAsLong() / DAY * DAY;
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        int index = Math.max(0, page - 1);
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = 0; i < songs.size(); i++) {
            if (index < days.size() && songs.get(i).get("posted").getAsLong() / DAY * DAY == days.get(index)) {
                items.add(item(songs.get(i), i + 1, false));
            }
        }
        reply.add("items", items);
        reply.addProperty("updateMode", "replace");
        if (index < days.size()) {
            reply.addProperty("panelTime", String.valueOf(days.get(index)));
        }
        return new Reply(200, reply);
    }

    /**
     * Content items of a type (all content for null), newest first.
     */
    private List<JsonObject> contentOf(String type, java.util.function.Predicate<JsonObject> filter) {
        String wanted = "news".equals(type) ? "article" : type;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : entities) {
            String t = e.get("type").getAsString();
            if ((wanted == null ? CONTENT.contains(t) : t.equals(wanted)) && filter.test(e)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject e) -> e.get("posted").getAsLong()).reversed());
        return found;
    }

    private static boolean hasTag(JsonObject entity, long tagId) {
        if (entity.has("tags")) {
            for (JsonElement ref : entity.getAsJsonArray("tags")) {
                if (ref.getAsJsonObject().get("id").getAsLong() == tagId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One page of list keys; a chart page (Top100, Trending*: most viewed first) replaces the stored list,
     * with positions and trend data.
     */
    private static Reply page(List<JsonObject> all, int page, boolean chart) {
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) {
            items.add(item(all.get(i), i + 1, chart));
        }
        reply.add("items", items);
        if (chart) {
            reply.addProperty("updateMode", "replace");
        }
        return new Reply(200, reply);
    }

    private static JsonObject item(JsonObject e, int position, boolean chart) {
        JsonObject item = new JsonObject();
        item.add("type", e.get("type"));
        item.add("id", e.get("id"));
        item.add("date", e.get("posted"));
        item.addProperty("position", position);
        if (chart && e.has("chart")) {
            JsonObject extra = new JsonObject();
            extra.add("_diff", e.getAsJsonObject("chart").get("diff"));
            extra.add("_week_counter", e.getAsJsonObject("chart").get("weeks"));
            item.add("extra", extra);
        }
        return item;
    }

    /**
     * @param ids by type, e.g. "song(3,5,)article(7,)"
     */
    private Reply entities(String ids) {
        JsonArray data = new JsonArray();
        Matcher m = Pattern.compile("(\\w+)\\(([\\d,]*)\\)").matcher(ids);
        while (m.find()) {
            for (String id : m.group(2).split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                JsonObject found = m.group(1).equals("tag") ? tags.get(Long.parseLong(id)) : byKey.get(m.group(1) + ":" + id);
                if (found != null) {
                    data.add(m.group(1).equals("tag") ? found : full(found));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new Reply(200, reply);
    }

    /**
     * An item as the entities call gives it: tag references filled in, tracks and videos with their
     * owner, the ratings and comment count as they stand now.
     */
    private JsonObject full(JsonObject stored) {
        JsonObject e = stored.deepCopy();
        e.remove("chart");
        String type = e.get("type").getAsString();
        long id = e.get("id").getAsLong();
        if (e.has("tags")) {
            JsonArray full = new JsonArray();
            for (JsonElement ref : e.getAsJsonArray("tags")) {
                JsonObject tag = tags.get(ref.getAsJsonObject().get("id").getAsLong()).deepCopy();
                tag.add("field", ref.getAsJsonObject().get("field"));
                full.add(tag);
            }
            e.add("tags", full);
        }
        for (String owned : new String[]{"tracks", "videos"}) {
            if (e.has(owned)) {
                for (JsonElement part : e.getAsJsonArray(owned)) {
                    part.getAsJsonObject().addProperty("etype", type);
                    part.getAsJsonObject().addProperty("eid", id);
                }
            }
        }
        if (CONTENT.contains(type)) {
            e.add("rating", rating(key(stored), "rate_up_down", 2));
            e.add("userRating", rating(key(stored), "rate_user_rating", 5));
            e.addProperty("comments", commentsOf(type, id).size());
        }
        return e;
    }

    private JsonObject rating(String entity, String field, int buckets) {
        JsonObject rate = new JsonObject();
        int count = 0;
        int sum = 0;
        for (int i = 0; i < buckets; i++) {
            int n = 0;
            for (Map.Entry<String, Integer> vote : votes.entrySet()) {
                if (vote.getKey().startsWith(entity + "|" + field + "|") && vote.getValue() == i) {
                    n++;
                }
            }
            rate.addProperty("votes" + i, n);
            count += n;
            sum += n * (buckets == 2 ? i : i + 1);
        }
        rate.addProperty("votes", count);
        rate.addProperty("average", count == 0 ? 0f : (float) sum / count);
        return rate;
    }

    private List<JsonObject> commentsOf(String type, long id) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("etype").getAsString().equals(type) && c.get("eid").getAsLong() == id) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> c.get("created").getAsLong()).reversed());
        // Threaded as the app lists them: each top-level comment, newest first, then its replies, oldest first.
        List<JsonObject> threaded = new ArrayList<>();
        for (JsonObject c : found) {
            if (c.get("parent").getAsLong() == 0) {
                threaded.add(c);
                for (int i = found.size() - 1; i >= 0; i--) {
                    if (found.get(i).get("parent").getAsLong() == c.get("commentId").getAsLong()) {
                        threaded.add(found.get(i));
                    }
                }
            }
        }
        return threaded;
    }

    private Reply comments(String type, long id, int page) {
        List<JsonObject> all = commentsOf(type, id);
        JsonArray data = new JsonArray();
        for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) {
            JsonObject c = all.get(i).deepCopy();
            c.addProperty("position", i);
            data.add(c);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new Reply(200, reply);
    }

    /**
     * Stream urls of the asked tracks: items of {eid, etype, id, type}.
     */
    private Reply tracks(JsonArray items) {
        JsonArray data = new JsonArray();
        for (JsonElement item : items) {
            JsonObject asked = item.getAsJsonObject();
            JsonObject owner = byKey.get(asked.get("etype").getAsString() + ":" + asked.get("eid").getAsString());
            if (owner == null || !owner.has("tracks")) {
                continue;
            }
            for (JsonElement t : owner.getAsJsonArray("tracks")) {
                JsonObject track = t.getAsJsonObject();
                if (track.get("id").getAsString().equals(asked.get("id").getAsString())) {
                    JsonObject source = new JsonObject();
                    source.add("mp3", track.get("mp3"));
                    source.add("type", track.get("type"));
                    source.add("id", track.get("id"));
                    data.add(source);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return new Reply(200, reply);
    }

    // ---------------------------------------------------------------------------------------------
    // Actions

    private Reply action(String name, String target, Map<String, String> params) {
        switch (name) {
            case "nativeAuth":
                return nativeAuth(params);
            case "googleAuth":
            case "facebookAuth":
            case "twitterAuth":
                return socialAuth(name, params);
            case "postComment":
                return postComment(params);
            default:
                break;
        }
        JsonObject user = user(params);
        if (user == null) {
            return new Reply(403, message("error", "Please sign in again").json);
        }
        switch (name) {
            case "profile":
                JsonObject profile = new JsonObject();
                profile.add("title", user.get("title"));
                profile.add("avatar", user.get("avatar"));
                return new Reply(200, profile);
            case "rate":
                return rate(user, params);
            case "likeComment":
            case "dislikeComment":
                return likeComment(user, Long.parseLong(target), name.equals("likeComment") ? "like" : "dislike");
            case "editComment":
            case "deleteComment":
                return changeComment(user, Long.parseLong(target), name.equals("editComment") ? params.get("text") : null);
            default:
                return new Reply(404, message("error", "No such call").json);
        }
    }

    private Reply nativeAuth(Map<String, String> params) {
        String email = params.getOrDefault("email", "");
        JsonObject known = null;
        for (JsonObject u : users) {
            if (u.has("email") && u.get("email").getAsString().equalsIgnoreCase(email)) {
                known = u;
            }
        }
        if ("1".equals(params.get("register"))) {
            if (known != null || email.isEmpty()) {
                return message("error", "This email is already registered");
            }
            JsonObject user = newUser(email.substring(0, Math.max(0, email.indexOf('@'))));
            user.addProperty("email", email);
            user.addProperty("password", params.getOrDefault("password", ""));
            return credentials(user);
        }
        if (known == null || !known.get("password").getAsString().equals(params.get("password"))) {
            return message("error", "Wrong email or password");
        }
        return credentials(known);
    }

    /**
     * A social sign-in can't be checked here: its token (or its other params) names the account,
     * which is made on first use.
     */
    private Reply socialAuth(String name, Map<String, String> params) {
        String account = name + ":" + (params.containsKey("token") ? params.get("token") : new java.util.TreeMap<>(params).toString());
        for (JsonObject u : users) {
            if (u.has("account") && u.get("account").getAsString().equals(account)) {
                return credentials(u);
            }
        }
        JsonObject user = newUser(name.replace("Auth", " user"));
        user.addProperty("account", account);
        return credentials(user);
    }

    private JsonObject newUser(String title) {
        JsonObject user = new JsonObject();
        user.addProperty("id", ++nextUserId);
        user.addProperty("title", title);
        user.addProperty("avatar", "https://ssl.images.example/avatars/" + nextUserId + ".png");
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        users.add(user);
        return user;
    }

    /**
     * Flat strings only: the app reads this reply as a map of strings.
     */
    private static Reply credentials(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", user.get("id").getAsString());
        reply.addProperty("token", user.get("token").getAsString());
        return new Reply(200, reply);
    }

    private JsonObject user(Map<String, String> params) {
        for (JsonObject u : users) {
            if (u.get("id").getAsString().equals(params.get("uid")) && u.get("token").getAsString().equals(params.get("api_hash"))) {
                return u;
            }
        }
        return null;
    }

    /**
     * One vote per user and field; a new vote replaces the user's last one.
     */
    private Reply rate(JsonObject user, Map<String, String> params) {
        String field = params.get("field_name");
        String entity = params.get("etype") + ":" + params.get("eid");
        int buckets = "rate_up_down".equals(field) ? 2 : 5;
        int vote = Integer.parseInt(params.getOrDefault("vote", "-1"));
        if (!byKey.containsKey(entity) || !("rate_up_down".equals(field) || "rate_user_rating".equals(field)) || vote < 0 || vote >= buckets) {
            return new Reply(400, message("error", "This vote can't be counted").json);
        }
        votes.put(entity + "|" + field + "|" + user.get("id").getAsString(), vote);
        JsonObject reply = new JsonObject();
        reply.add("rate", rating(entity, field, buckets));
        return new Reply(200, reply);
    }

    private JsonObject comment(long commentId) {
        for (JsonObject c : comments) {
            if (c.get("commentId").getAsLong() == commentId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Counts one like (or dislike) per user and comment.
     */
    private Reply likeComment(JsonObject user, long commentId, String field) {
        JsonObject c = comment(commentId);
        if (c == null) {
            return new Reply(404, message("error", "No such comment").json);
        }
        if (commentVotes.add(field + "|" + commentId + "|" + user.get("id").getAsString())) {
            c.addProperty(field, c.get(field).getAsLong() + 1);
        }
        JsonObject reply = new JsonObject();
        reply.add("like", c.get("like"));
        reply.add("dislike", c.get("dislike"));
        return new Reply(200, reply);
    }

    /**
     * Edits (text given) or deletes a comment of the signed-in user.
     */
    private Reply changeComment(JsonObject user, long commentId, String text) {
        JsonObject c = comment(commentId);
        if (c == null || !c.get("uid").getAsString().equals(user.get("id").getAsString())) {
            return new Reply(403, message("error", "You can only change your own comments").json);
        }
        if (text == null) {
            comments.remove(c);
        } else {
            c.addProperty("content", text);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonArray());
        reply.getAsJsonArray("data").add(c);
        return new Reply(200, reply);
    }

    private Reply postComment(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return new Reply(403, message("error", "Please sign in again").json);
        }
        if (!byKey.containsKey(params.get("etype") + ":" + params.get("eid")) || params.getOrDefault("text", "").trim().isEmpty()) {
            return new Reply(400, message("error", "This comment can't be posted").json);
        }
        JsonObject c = new JsonObject();
        c.addProperty("commentId", ++nextCommentId);
        c.addProperty("etype", params.get("etype"));
        c.addProperty("eid", Long.parseLong(params.get("eid")));
        c.addProperty("content", params.get("text"));
        c.addProperty("created", System.currentTimeMillis() / 1000);
        c.add("uid", user.get("id"));
        c.add("userName", user.get("title"));
        c.add("userAvatar", user.get("avatar"));
        c.addProperty("parent", Long.parseLong(params.getOrDefault("parent", "0")));
        c.addProperty("like", 0);
        c.addProperty("dislike", 0);
        comments.add(c);
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonArray());
        reply.getAsJsonArray("data").add(c);
        return new Reply(200, reply);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static String key(JsonObject entity) {
        return entity.get("type").getAsString() + ":" + entity.get("id").getAsString();
    }

    private static Reply message(String status, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        m.addProperty("text", text);
        JsonObject reply = new JsonObject();
        reply.add("messages", new JsonArray());
        reply.getAsJsonArray("messages").add(m);
        return new Reply(200, reply);
    }

    private static void readForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A 32x32 PNG of one colour, taken from the path.
     */
    static byte[] png(String path) throws IOException {
        int size = 32;
        int rgb = path.hashCode();
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[raw.length + 64];
        int packedLength = deflater.deflate(packed);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray(), header.size());
        chunk(out, "IDAT", packed, packedLength);
        chunk(out, "IEND", new byte[0], 0);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data, int length) throws IOException {
        out.writeInt(length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data, 0, length);
        out.writeInt((int) crc.getValue());
    }

    private static final class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }
    }
}
