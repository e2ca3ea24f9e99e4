// Stand-in server for the app's hosts (timing/speedway/events/results/live.example, gdata.youtube.com): HTTPS on 443 and the live-race WebSocket on 8008, answering from the JSON files in stubs/data.
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.net.ssl.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.*;

public class StubServer {
    private static final String[] FILES = {"events.json", "races.json", "season.json"};
    private static final String STOP_KEY = "stubserver.stop", JSON_TYPE = "application/json; charset=utf-8";
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    };
    private static StubServer running;

    private final File dir;
    private final Map<String, String> changedPasswords = new ConcurrentHashMap<>(); // by PATCH, in memory only
    private final AtomicBoolean closed = new AtomicBoolean();
    private volatile JSONObject db; // last good read of the files: {events, races, season}
    private String stamp = "";
    private ExecutorService pool;
    private ScheduledExecutorService ticker;
    private HttpsServer https;
    private WebSocketServer live;
    private Runnable stopper;

    private StubServer(File dataDir) {
        dir = dataDir;
    }

    /** Starts the server, or returns the running one; if another class loader (Robolectric sandbox) started it, a handle to stop it. */
    public static synchronized StubServer start(File dataDir) throws Exception {
        if (running != null) return running;
        StubServer server = new StubServer(dataDir);
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            server.stopper = (Runnable) other;
        } else {
            server.stopper = () -> {
                synchronized (StubServer.class) {
                    if (running == server) running = null;
                }
                server.close();
            };
            try {
                server.open();
            } catch (Exception e) {
                server.stopper.run();
                throw e;
            }
            System.getProperties().put(STOP_KEY, server.stopper);
        }
        return running = server;
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
        System.getProperties().remove(STOP_KEY, stopper);
        stopper.run();
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("Stub server on 127.0.0.1:443 and :8008");
        Thread.currentThread().join();
    }

    private void open() throws Exception {
        reload();
        if (db == null) throw new IOException("Cannot read the data files in " + dir.getAbsolutePath());
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) throw new IllegalStateException("No key store: set javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(DAEMON);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();

        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        live = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8008)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (handshake.getResourceDescriptor().startsWith("/live-race/")) conn.send(activeRace(refresh()));
                else conn.close(1008);
            }
            @Override public void onMessage(WebSocket conn, String message) {
                conn.send(activeRace(refresh()));
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }
            @Override public void onError(WebSocket conn, Exception e) {
                if (conn == null) { // the bind failed
                    failure[0] = e;
                    started.countDown();
                }
            }
            @Override public void onStart() {
                started.countDown();
            }
        };
        live.setReuseAddr(true);
        live.setDaemon(true);
        live.setConnectionLostTimeout(0);
        live.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
        if (failure[0] != null) throw failure[0];
        ticker = Executors.newSingleThreadScheduledExecutor(DAEMON);
        ticker.scheduleWithFixedDelay(this::refresh, 200, 200, TimeUnit.MILLISECONDS);
    }

    private void close() {
        if (!closed.compareAndSet(false, true)) return;
        if (ticker != null) ticker.shutdownNow();
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        try {
            if (live != null) live.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads the files again if one changed; if one does not parse (half written), keeps the old data and tries again later. */
    private synchronized boolean reload() {
        StringBuilder now = new StringBuilder();
        for (String name : FILES) now.append(new File(dir, name).lastModified()).append('/').append(new File(dir, name).length()).append(';');
        if (now.toString().equals(stamp)) return false;
        try {
            JSONObject races = new JSONObject(read(FILES[1]));
            races.getJSONArray("races");
            db = new JSONObject().put("events", new JSONArray(read(FILES[0]))).put("races", races).put("season", new JSONObject(read(FILES[2])));
            stamp = now.toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Reloads changed files, then pushes the active race to every WebSocket client; returns the data. */
    private JSONObject refresh() {
        try {
            if (reload() && live != null) live.broadcast(activeRace(db));
        } catch (RuntimeException e) { // keeps ticking
        }
        return db;
    }

    private static JSONObject race(JSONObject db, int id) throws JSONException {
        JSONArray races = db.getJSONObject("races").getJSONArray("races");
        for (int i = 0; i < races.length(); i++) {
            if (races.getJSONObject(i).getInt("id") == id) return races.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject group(JSONObject db, int id) throws JSONException {
        JSONArray events = db.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONArray groups = events.getJSONObject(i).getJSONArray("groups");
            for (int j = 0; j < groups.length(); j++) {
                if (groups.getJSONObject(j).getInt("id") == id) return groups.getJSONObject(j);
            }
        }
        return new JSONObject().put("id", id).put("name", "");
    }

    /** The active race as GET /api/event-race/active/ sends it, or "" when none is active. */
    private static String activeRace(JSONObject db) {
        try {
            JSONObject races = db.getJSONObject("races");
            JSONObject race = races.isNull("active") ? null : race(db, races.getInt("active"));
            return race == null ? "" : raceReply(db, race).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** A race with its results; a result's position is its place in the array, its total time its last lap's. */
    private static JSONObject raceReply(JSONObject db, JSONObject race) throws JSONException {
        JSONArray results = new JSONArray(), rows = race.getJSONArray("results");
        double metres = db.getJSONObject("races").getDouble("track_metres");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            results.put(new JSONObject().put("id", r.get("id")).put("driver", r.get("driver")).put("driver_name", r.get("driver_name"))
                    .put("position", i + 1)
                    .put("total_time", clock(r.isNull("last_lap") ? 0 : r.getJSONObject("last_lap").getDouble("total_time_seconds")))
                    .put("start_number", r.get("start_number"))
                    .put("laps_to_go", r.isNull("laps_to_go") ? JSONObject.NULL : r.get("laps_to_go"))
                    .put("best_lap", lap(race, r, "best_lap", metres))
                    .put("last_lap", lap(race, r, "last_lap", metres)));
        }
        return new JSONObject().put("id", race.get("id")).put("run_id", race.get("run_id")).put("description", race.get("description"))
                .put("started_at", race.get("started_at")).put("group", group(db, race.getInt("group")))
                .put("flag_status", race.get("flag_status")).put("results", results);
    }

    /** A stored lap plus race, driver, speed, times as text, and time stamps (race start + total time). */
    private static Object lap(JSONObject race, JSONObject result, String key, double trackMetres) throws JSONException {
        if (result.isNull(key)) return JSONObject.NULL;
        JSONObject lap = new JSONObject(result.getJSONObject(key).toString());
        double total = lap.getDouble("total_time_seconds");
        String at = LocalDateTime.parse(race.getString("started_at")).plus(Math.round(total * 1000), ChronoUnit.MILLIS)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        double time = lap.getDouble("laptime_seconds");
        return lap.put("race", race.get("id")).put("driver", result.get("driver")).put("laptime", clock(time)).put("total_time", clock(total))
                .put("average_speed_kph", Math.round(trackMetres * 360 / time) / 100.0).put("updated_at", at).put("created_at", at);
    }

    private static String clock(double seconds) {
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static JSONArray eventList(JSONObject db) throws JSONException {
        JSONArray events = db.getJSONArray("events"), races = db.getJSONObject("races").getJSONArray("races"), out = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = new JSONObject(events.getJSONObject(i).toString());
            JSONArray list = new JSONArray();
            for (int j = 0; j < races.length(); j++) {
                JSONObject race = races.getJSONObject(j);
                if (race.getInt("event") == event.getInt("id")) {
                    list.put(new JSONObject().put("id", race.get("id")).put("group", group(db, race.getInt("group")))
                            .put("started_at", race.get("started_at")).put("description", race.get("description")));
                }
            }
            out.put(event.put("races", list));
        }
        return out;
    }

    private static String rss(JSONObject news) throws JSONException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        tags(b, news);
        JSONArray items = news.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            tags(b.append("\n<item>"), items.getJSONObject(i));
            b.append("</item>");
        }
        return b.append("\n</channel></rss>\n").toString();
    }

    /** One element per text field. */
    private static void tags(StringBuilder b, JSONObject o) throws JSONException {
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(o.get(key) instanceof String)) continue;
            String text = o.getString(key).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            b.append('<').append(key).append('>').append(text).append("</").append(key).append('>');
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            JSONObject db = refresh(), season = db.getJSONObject("season");
            String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
            boolean get = method.equals("GET");
            File media = new File(dir, path.substring(1));
            JSONObject race;
            if (get && path.equals("/api/event/")) {
                json(x, 200, eventList(db));
            } else if (get && path.equals("/api/event-race/active/")) {
                send(x, 200, JSON_TYPE, activeRace(db).getBytes(StandardCharsets.UTF_8));
            } else if (get && path.matches("/api/event-race/\\d{1,9}/") && (race = race(db, Integer.parseInt(path.split("/")[3]))) != null) {
                json(x, 200, raceReply(db, race));
            } else if (get && path.equals("/api/event-schedule/")) {
                json(x, 200, season.getJSONArray("schedule"));
            } else if (get && path.equals("/api/ad/")) {
                json(x, 200, season.getJSONObject("ad"));
            } else if ((get || method.equals("PATCH")) && path.equals("/api/user/current/")) {
                user(x, season.getJSONArray("users"), !get);
            } else if (get && path.equals("/feed/")) {
                send(x, 200, "application/rss+xml; charset=utf-8", rss(season.getJSONObject("news")).getBytes(StandardCharsets.UTF_8));
            } else if (get && path.startsWith("/feeds/api/playlists/")) {
                String id = path.substring("/feeds/api/playlists/".length());
                JSONArray videos = season.getJSONObject("playlists").optJSONArray(id), items = new JSONArray();
                if (videos == null) {
                    json(x, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Playlist not found")));
                    return;
                }
                for (int i = 0; i < videos.length(); i++) items.put(new JSONObject().put("video", videos.get(i)));
                json(x, 200, new JSONObject().put("data", new JSONObject().put("items", items)));
            } else if (get && path.matches("/media/\\w[\\w.-]*") && media.isFile()) {
                // not image/*: URL.getContent() would give the app an image object instead of a stream
                send(x, 200, "application/octet-stream", Files.readAllBytes(media.toPath()));
            } else {
                json(x, 404, new JSONObject().put("detail", "Not found."));
            }
        } catch (Exception e) {
            send(x, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    /** GET or PATCH /api/user/current/: Basic auth against the users; PATCH {"password": ...} changes the password. */
    private void user(HttpExchange x, JSONArray users, boolean patch) throws IOException, JSONException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String[] given = {};
        try {
            if (auth != null && auth.startsWith("Basic ")) {
                given = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            }
        } catch (IllegalArgumentException e) {
            // not base64: unauthenticated
        }
        for (int i = 0; i < users.length(); i++) {
            String name = users.getJSONObject(i).getString("username");
            if (given.length == 2 && name.equals(given[0])
                    && changedPasswords.getOrDefault(name, users.getJSONObject(i).getString("password")).equals(given[1])) {
                if (patch) {
                    String password = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("password");
                    if (!password.isEmpty()) changedPasswords.put(name, password);
                }
                json(x, 200, new JSONObject().put("username", name));
                return;
            }
        }
        x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
        json(x, 401, new JSONObject().put("detail", "Invalid username/password."));
    }

    private static void json(HttpExchange x, int code, Object body) throws IOException {
        send(x, code, JSON_TYPE, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // -1: no body, Content-Length 0
        if (body.length > 0) x.getResponseBody().write(body);
    }
}
