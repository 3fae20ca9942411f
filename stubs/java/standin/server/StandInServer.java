// Stand-in for the product's servers (not available here): one HTTP server on 127.0.0.1 for every role.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on one address, the tower (the app's local script server), the portal, the auth gateway
 * (Omega and token exchange), the identity server, the account API, the OIDC identity provider,
 * feedback and telemetry, app scanning, product update, AWS SNS and a test site with a login page.
 * Paths tell the roles apart; where tower and portal share a path they share the state. Start it
 * alone with
 * {@code java -cp <classes>:<gson.jar> standin.server.StandInServer [port]}.
 */
public final class StandInServer {

    private static StandInServer sShared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state = State.shared();
    private final List<Route> routes = new ArrayList<>();
    private final Tower tower = new Tower(state);

    private StandInServer(int port, boolean towerOnly) throws IOException {
        tower.routes(this);
        if (!towerOnly) {
            new Portal(state).routes(this);
            new Identity(state).routes(this);
            new Services(state).routes(this);
            new Site(state).routes(this);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts every role on the given port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, false);
    }

    /** Starts the tower's paths alone on the given port (0: a free one), as the script engine serves them. */
    public static StandInServer startTower(int port) throws IOException {
        return new StandInServer(port, true);
    }

    /** One server with every role for this process, started on a free port the first time. */
    public static synchronized StandInServer shared() throws IOException {
        if (sShared == null) {
            sShared = start(0);
        }
        return sShared;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (sShared == this) {
                sShared = null;
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app's server setting, e.g. {@code http://127.0.0.1:40123}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ----- reading the state as a user would

    /** Creates an account, as signing up on the identity provider's page does; null if the e-mail is taken. */
    public State.Account createAccount(String email, String password) {
        return state.createAccount(email, password);
    }

    public State.Account account(String email) {
        return state.account(email);
    }

    /** Stores a passcard in the account, as another of the user's devices does; returns it with its id. */
    public JsonObject addPasscard(String email, JsonObject passcard) {
        return tower.addPasscard(state.account(email), passcard);
    }

    /** Every mail sent so far (PIN codes among them), oldest first. */
    public List<String> mails() {
        synchronized (state) {
            return new ArrayList<>(state.mails);
        }
    }

    /** The newest PIN code sent to the given e-mail address or phone number, or null. */
    public String lastPin(String to) {
        List<String> mails = mails();
        for (int i = mails.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("^To: " + Pattern.quote(to) + "\n.*code is (\\d+)", Pattern.DOTALL).matcher(mails.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** What the feedback, telemetry and logging endpoints received, oldest first. */
    public List<JsonObject> received() {
        synchronized (state) {
            return new ArrayList<>(state.received);
        }
    }

    /**
     * Publishes a product package on the update server: from now on it is the latest of its type
     * (the app's string au_phone_product_type), with the given version ("1.6.1002").
     */
    public void publishProduct(int productType, String version, byte[] apk) {
        JsonObject p = new JsonObject();
        p.addProperty("type", productType);
        p.addProperty("version", version);
        p.addProperty("size", apk.length);
        synchronized (state) {
            state.products.put(String.valueOf(productType), p);
            state.productFiles.put(String.valueOf(productType), apk.clone());
        }
    }

    /**
     * Signs in on the identity provider's page of the given authorization request, as the user does
     * in the browser, and returns the redirect URI (with the code) the browser is sent to.
     */
    public String signIn(String authorizationRequestUri, String email, String password) {
        return new Identity(state).signIn(authorizationRequestUri, email, password);
    }

    // ----- for the script engine's stand-in, which runs the tower in the app's process

    /** Runs after each change of the tower's data or session (the engine persists them then). */
    public void onTowerChange(Runnable listener) {
        state.onTowerChange = listener;
    }

    /** The tower's passcards, notes and vault items, as the app reads them from its files. */
    public String towerData() {
        return tower.persistData();
    }

    /** The tower's own state (its local-mode account, session and session keys), to persist. */
    public String towerState() {
        return state.towerJson();
    }

    public void restoreTower(String towerState) {
        state.restoreTower(towerState);
    }

    /** The session the tower works for ("" for local mode), as the app hands it over. */
    public void towerSession(String session) {
        synchronized (state) {
            state.towerSession = session == null ? "" : session;
        }
    }

    /** The scout script the tower serves (the engine reads it from the tower's scripts). */
    public void scout(String script) {
        tower.scout = script;
    }

    /** The form filler's site table, as the tower keeps it in the app's files. */
    public static String patternData() {
        JsonObject list = new JsonObject();
        com.google.gson.JsonArray domains = new com.google.gson.JsonArray();
        for (JsonElement p : Data.PATTERNS) {
            JsonObject d = new JsonObject();
            d.add("DomainURL", p.getAsJsonObject().get("DomainURL"));
            d.add("SiteId", p.getAsJsonObject().get("SiteId"));
            domains.add(d);
        }
        list.add("domainlist", domains);
        JsonObject db = new JsonObject();
        db.addProperty("data", list.toString());
        JsonObject o = new JsonObject();
        o.add("domainDB", db);
        return o.toString();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in servers at " + s.baseUrl() + " (set -Ddirectpass.server=" + s.baseUrl() + ")");
        System.out.println("Mails (PIN codes) are printed here as they are sent. Ctrl-C stops.");
    }

    // ----- HTTP

    interface Handler {
        Res handle(Req req, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            res = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Matcher m = r.path.matcher(req.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (r.method.equals(req.method) || (r.method.equals("GET") && req.method.equals("HEAD"))) {
                        res = r.handler.handle(req, m);
                        break;
                    }
                }
            }
            if (res == null) {
                res = pathKnown ? Res.text(405, "Method Not Allowed") : Res.text(404, "Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.text(500, "Internal Server Error");
        }
        for (Map.Entry<String, List<String>> h : res.headers.entrySet()) {
            for (String v : h.getValue()) {
                ex.getResponseHeaders().add(h.getKey(), v);
            }
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        // no connection is kept for a next request: this server drops one that sits idle, and the
        // app's clients do not retry a request on a connection that was dropped
        ex.getResponseHeaders().set("Connection", "close");
        boolean noBody = ex.getRequestMethod().equals("HEAD") || res.status == 204 || res.status == 304 || res.body.length == 0;
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    /** A request: method, decoded path, query, headers and body. */
    static final class Req {
        final String method, path, body;
        final Map<String, String> query;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = decodeForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The value of a cookie, or null when the request has none of that name. */
        String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all == null) {
                return null;
            }
            for (String header : all) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                        return part.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        /** The host the client addressed, for URLs that lead back here. */
        String origin() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        JsonElement json() {
            return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }

        JsonObject object() {
            JsonElement e = json();
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        Map<String, String> form() {
            return decodeForm(body);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /** A reply. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8", State.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement body) {
            return json(200, body);
        }

        static Res text(int status, String body) {
            return new Res(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String body) {
            return new Res(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Res redirect(String location) {
            return new Res(302, "text/plain", new byte[0]).header("Location", location);
        }

        Res header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }
    }

    /** The product servers' reply: {@code {"returncode": code, "data": data}}. */
    static Res reply(String code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("returncode", code);
        o.add("data", data);
        return Res.json(o);
    }

    static Res ok(JsonElement data) {
        return reply("0", data);
    }

    /** A failure the app reads as returncode plus data.description. */
    static Res error(String code, String description) {
        JsonObject d = new JsonObject();
        d.addProperty("description", description);
        return reply(code, d);
    }

    static final String SESSION_EXPIRED = "94010001";

    static Res sessionExpired() {
        return error(SESSION_EXPIRED, "session expired or not signed in");
    }
}
