// Stand-in for the product's servers (not available here): the state that all their roles share.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts and what belongs to them, sessions, tokens and codes, the mails the servers "send" and
 * what the telemetry hosts receive. One instance per process, shared by every server started in it.
 */
public final class State {

    static final int TRIAL_DAYS = 30;
    private static State sShared;

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private int nextAccountId = 100001;

    final Map<String, Account> accounts = new LinkedHashMap<>();   // by lower-case e-mail
    final Map<String, Account> sessions = new HashMap<>();         // ci_session -> account
    /** The account the tower works for in local mode (no session). */
    Account local = new Account("", "", "");
    /** The session the tower was given by readDeviceStatus; "" in local mode. */
    String towerSession = "";
    final Map<String, String> sessionKeys = new HashMap<>();       // device id -> session key
    final Map<String, JsonObject> omegaTokens = new HashMap<>();   // access_token -> app
    final Map<String, JsonObject> credentials = new LinkedHashMap<>(); // credential_id -> credential
    final Map<String, JsonObject> authCodes = new HashMap<>();     // OIDC code -> request
    final Map<String, Account> refreshTokens = new HashMap<>();
    final Map<String, JsonObject> pins = new HashMap<>();          // account id + target -> pin
    final Map<String, Account> stsKeys = new HashMap<>();          // AWS access key -> account
    final Map<String, String> snsEndpoints = new HashMap<>();      // push token -> endpoint ARN
    final Map<String, String> installs = new HashMap<>();          // device uuid -> custom id
    final Map<String, JsonObject> products = new HashMap<>();     // product type -> latest published
    final Map<String, byte[]> productFiles = new HashMap<>();     // product type -> its package
    /** What the servers received from the app that nobody answers with data. */
    final List<JsonObject> received = new ArrayList<>();
    final List<String> mails = new ArrayList<>();

    /** Called after the tower's data changed (set by the script engine's stand-in to persist it). */
    Runnable onTowerChange;

    private State() {
        random.nextBytes(signingKey);
    }

    /** The state of this process's servers. */
    public static synchronized State shared() {
        if (sShared == null) {
            sShared = new State();
        }
        return sShared;
    }

    /** An account with its vault, settings, licence, monitors and alerts. */
    public static final class Account {
        final String id, email, password;
        String firstName = "", lastName = "", consumerId, locale = "en-US";
        long created = System.currentTimeMillis();
        long trialEnds = created + TRIAL_DAYS * 86400000L;
        /** Switched to the free (Lite) licence, which does not expire. */
        boolean lite;
        JsonObject masterpassword = new JsonObject();
        final JsonObject prefs = new JsonObject();
        List<JsonObject> passcards = new ArrayList<>(), folders = new ArrayList<>(),
                notes = new ArrayList<>(), vault = new ArrayList<>();
        String profile = "";
        boolean formFilling = true;
        String monitorsEncrypted = "";
        JsonObject monitorsData = new JsonObject();
        long monitorsModified;
        final List<JsonObject> basicEmail = new ArrayList<>(), basicPhone = new ArrayList<>();
        final List<JsonObject> verifiedEmails = new ArrayList<>();   // other e-mail addresses verified by PIN
        final List<JsonObject> alerts = new ArrayList<>();
        final Map<String, String> devices = new HashMap<>();     // device id -> endpoint ARN
        int nextItem = 1;

        Account(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            consumerId = id.isEmpty() ? "" : Long.toHexString(Long.parseLong(id) * 7919L);
        }

        public String id() { return id; }
        public String email() { return email; }
        public String consumerId() { return consumerId; }
        public List<JsonObject> passcards() { return copy(passcards); }
        public List<JsonObject> folders() { return copy(folders); }
        public List<JsonObject> notes() { return copy(notes); }
        public List<JsonObject> vault() { return copy(vault); }
        public List<JsonObject> alerts() { return copy(alerts); }
        /** A copy, taken under the account's lock that the servers write under: a test reads it while they may be writing. */
        private List<JsonObject> copy(List<JsonObject> list) {
            synchronized (this) {
                return Collections.unmodifiableList(new java.util.ArrayList<>(list));
            }
        }
        /** The monitored items the app uploaded, by category ({"credit_card":[{value,mask_data}],...}). */
        public JsonObject monitors() { return monitorsData.deepCopy(); }
        public JsonObject masterpassword() { return masterpassword.deepCopy(); }
        public JsonObject prefs() { return prefs.deepCopy(); }
        public String profile() { return profile; }
        public Map<String, String> devices() { return Collections.unmodifiableMap(devices); }

        boolean hasMasterpassword() {
            return !State.str(masterpassword, "Major").isEmpty();
        }

        /** The trial ends now, as it does when a real account reaches its end date. */
        public synchronized void endTrial() {
            trialEnds = Math.min(trialEnds, System.currentTimeMillis() - 86400000L);
        }

        boolean expired() {
            return !lite && System.currentTimeMillis() >= trialEnds;
        }

        /** Moves the end of the trial, as the days passing would (a test's clock). */
        public void trialEndsIn(int days) {
            synchronized (State.shared()) {
                trialEnds = System.currentTimeMillis() + days * 86400000L;
            }
        }

        /** Ends the portal's sessions (ci_session) of the account, as their lifetime running out would. */
        public void expireSessions() {
            synchronized (State.shared()) {
                State.shared().sessions.values().removeIf(a -> a == this);
            }
        }

        int remainingDays() {
            return (int) Math.floor((trialEnds - System.currentTimeMillis()) / 86400000.0);
        }

        String newItemId() {
            return Integer.toString(nextItem++);
        }

        boolean isEmpty() {
            return !hasMasterpassword() && passcards.isEmpty() && notes.isEmpty() && vault.isEmpty();
        }
    }

    // ----- accounts and sessions

    synchronized Account createAccount(String email, String password) {
        String key = email.trim().toLowerCase();
        if (accounts.containsKey(key)) {
            return null;
        }
        Account account = new Account(Integer.toString(nextAccountId++), email.trim(), password);
        String name = key.indexOf('@') > 0 ? key.substring(0, key.indexOf('@')) : key;
        account.firstName = name;
        accounts.put(key, account);
        return account;
    }

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase());
    }

    synchronized Account accountById(String id) {
        for (Account a : accounts.values()) {
            if (a.id.equals(id) || a.consumerId.equals(id)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account signIn(String email, String password) {
        Account a = account(email);
        return a != null && a.password.equals(password) ? a : null;
    }

    synchronized String newSession(Account account) {
        String session = token(16);
        sessions.put(session, account);
        return session;
    }

    synchronized Account session(String ciSession) {
        return ciSession == null ? null : sessions.get(ciSession);
    }

    /** Ends the account's sign-in at the identity provider; the portal's sessions (ci_session) are the portal's own. */
    synchronized void endSessions(Account account) {
        refreshTokens.values().removeIf(a -> a == account);
    }

    /** Records a mail to the user and prints it, as a mail server would deliver it. */
    synchronized void mail(String to, String text) {
        String mail = "To: " + to + "\n" + text;
        mails.add(mail);
        System.out.println("[stand-in mail] " + mail.replace('\n', ' '));
    }

    synchronized void record(String what, JsonElement body) {
        JsonObject r = new JsonObject();
        r.addProperty("what", what);
        r.addProperty("time", System.currentTimeMillis());
        r.add("body", body);
        received.add(r);
    }

    void towerChanged() {
        Runnable r = onTowerChange;
        if (r != null) {
            r.run();
        }
    }

    // ----- the tower's own state, as the script engine persists it

    synchronized String towerJson() {
        JsonObject o = new JsonObject();
        o.addProperty("session", towerSession);
        o.add("local", State.GSON.toJsonTree(local));
        o.add("sessionKeys", State.GSON.toJsonTree(sessionKeys));
        return o.toString();
    }

    synchronized void restoreTower(String json) {
        if (json == null || json.trim().isEmpty()) { // a new install: the tower starts empty
            towerSession = "";
            local = new Account("", "", "");
            sessionKeys.clear();
            return;
        }
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        towerSession = str(o, "session");
        local = State.GSON.fromJson(o.get("local"), Account.class);
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("sessionKeys").entrySet()) {
            sessionKeys.put(e.getKey(), e.getValue().getAsString());
        }
    }

    // ----- tokens

    String token(int bytes) {
        byte[] b = new byte[bytes];
        synchronized (random) {
            random.nextBytes(b);
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    int digits(int n) {
        synchronized (random) {
            return random.nextInt(n);
        }
    }

    /** A JWT signed with HS256 under this state's key. */
    String jwt(JsonObject claims) {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + b64(hmac(header + "." + payload));
    }

    /** The claims of a JWT this state signed and that has not expired, else null. */
    JsonObject verify(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.trim().split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        long exp = claims.has("exp") ? claims.get("exp").getAsLong() : Long.MAX_VALUE;
        return exp * 1000L > System.currentTimeMillis() ? claims : null;
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ----- small helpers

    static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().serializeNulls().create();

    static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member's text, "" when it is missing or null; the name is matched ignoring case. */
    static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonElement get(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        if (o.has(name)) {
            return o.get(name);
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o.deepCopy());
        }
        return a;
    }
}
