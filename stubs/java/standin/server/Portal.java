// Stand-in for the product's portal (cloud account, licence and store, dark-web monitoring), which is not available here.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.State.Account;

import static standin.server.StandInServer.error;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;
import static standin.server.StandInServer.sessionExpired;
import static standin.server.State.str;

/**
 * Sign-in to the portal (ci_session), the licence and store calls (a new account is a trial,
 * nothing is ever paid, an expired trial may switch to the free licence), the local-to-cloud
 * merge check, monitors with their PIN verification and alerts, push devices, footprints and
 * uploaded logs. The vault paths are the tower's (shared).
 */
final class Portal {

    static final String SIGN_IN_FAILED = "98000004";
    static final String LICENSE_EXPIRED = "94050003";
    static final String NOTHING_PAID = "91000026";
    static final String NO_ACCOUNT_FOR_TOKEN = "91000045";
    private static final long PIN_LIFETIME = 10 * 60 * 1000L;
    private static final int PIN_TRIES = 3, PIN_MAILS = 5;

    private final State state;

    Portal(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("POST", "/api/auth/checkaccount", (r, m) -> {
            JsonObject b = r.object();
            return signedIn(state.signIn(str(b, "account"), str(b, "password")), null);
        });
        s.route("POST", "/api/auth/checkaccount_by_credential", (r, m) -> checkAccountByCredential(r.object()));
        s.route("GET", "/", (r, m) -> Res.text(200, "stand-in servers"));
        s.route("GET", "/extensionFiles/healthCheck.php", (r, m) -> Res.text(200, "OK"));
        s.route("POST", "/api/footprint", (r, m) -> cloud(r, a -> {
            state.record("footprint " + a.id, r.json());
            return error("0", "recorded");
        }));

        // licence and store: a trial that nothing ever pays for
        s.route("GET", "/api/auth/GetProductInfoList", (r, m) -> {
            JsonObject list = new JsonObject();
            list.add("ProductInfoList", Data.PRODUCTS.deepCopy());
            return store("GetProductInfoListResponse", "0", list);
        });
        s.route("POST", "/api/auth/GetAccountByGoogleSubscriptionToken", (r, m) ->
                store("GetAccountByGoogleSubscriptionTokenResponse", NO_ACCOUNT_FOR_TOKEN,
                        new com.google.gson.JsonPrimitive("no account holds this subscription token")));
        s.route("POST", "/api/auth/UpdateLicenseByInAppPurchase", (r, m) -> cloud(r, a ->
                store("UpdateLicenseByInAppPurchaseResponse", NOTHING_PAID,
                        new com.google.gson.JsonPrimitive("the store has no payment for this purchase"))));
        s.route("POST", "/api/auth/UpdateLicenseByInAppSubscription", (r, m) -> cloud(r, a ->
                store("UpdateLicenseByInAppSubscriptionGoogleResponse", NOTHING_PAID,
                        new com.google.gson.JsonPrimitive("the store has no payment for this subscription"))));
        // an expired licence may switch to the free one (Lite); that is no payment
        s.route("GET", "/api/license/downgrade", (r, m) -> cloud(r, a -> {
            if (!a.expired()) {
                return error(Tower.INVALID, "only an expired licence switches to the free version");
            }
            a.lite = true;
            return reply("0", new JsonObject());
        }));
        s.route("POST", "/api/auth/is_able_to_merge", (r, m) -> cloud(r, a -> a.isEmpty()
                ? error("0", "the account is empty: local data can be merged")
                : error(Tower.MASTERPASSWORD_EXISTS, "the account has a master password or data")));

        // monitors, their verification and alerts
        s.route("GET", "/api/monitors/force", (r, m) -> cloud(r, a -> monitors(a, true)));
        s.route("GET", "/api/monitors", (r, m) -> cloud(r, a -> {
            long since = r.q("last_modified").isEmpty() ? 0 : Long.parseLong(r.q("last_modified"));
            return monitors(a, a.monitorsModified > since);
        }));
        s.route("PUT", "/api/monitors", (r, m) -> cloud(r, a -> {
            JsonObject b = r.object();
            JsonElement emails = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data").get("email") : null;
            for (JsonElement e : emails != null && emails.isJsonArray() ? emails.getAsJsonArray() : new JsonArray()) {
                if (e.isJsonObject() && verified(a, str(e.getAsJsonObject(), "value")) == null) {
                    return error("94000020", "Email is not verified");
                }
            }
            a.monitorsEncrypted = str(b, "encrypted");
            a.monitorsData = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject();
            a.monitorsModified = Tower.now();
            checkBreaches(a);
            return monitors(a, true);
        }));
        s.route("POST", "/api/dwm_auth/user_validation", (r, m) -> cloud(r, a -> sendPin(a, r.object())));
        s.route("POST", "/api/dwm_auth/verification_code", (r, m) -> {
            Account a = state.session(r.cookie("ci_session"));
            if (a == null) {
                return idsError(401, "", "not signed in");
            }
            synchronized (a) {
                return verifyPin(a, r.object(), true);
            }
        });
        s.route("GET", "/api/dwm_auth/auth_token/", (r, m) -> cloud(r, a ->
                a.expired() ? error(LICENSE_EXPIRED, "User license is expired") : authToken(a.id)));
        s.route("GET", "/api/dwm_auth/auth_token/trial", (r, m) -> authToken("trial-" + state.token(8)));
        s.route("GET", "/api/alerts", (r, m) -> cloud(r, a -> {
            JsonObject o = new JsonObject();
            o.addProperty("returncode", "0");
            o.add("alerts", State.array(a.alerts));
            return Res.json(o);
        }));

        // push devices
        s.route("GET", "/api/devices/sts", (r, m) -> cloud(r, a -> {
            JsonObject d = new JsonObject();
            String key = "ASIA" + state.token(8).toUpperCase();
            synchronized (state) {
                state.stsKeys.put(key, a);
            }
            d.addProperty("access_key", key);
            d.addProperty("secret_access_key", state.token(20));
            d.addProperty("session_token", state.token(32));
            return ok(d);
        }));
        s.route("PUT", "/api/devices/sns/register", (r, m) -> cloud(r, a -> {
            JsonObject b = r.object();
            if (str(b, "DeviceID").isEmpty() || str(b, "Token").isEmpty()) {
                return error(Tower.INVALID, "DeviceID and Token are needed");
            }
            a.devices.put(str(b, "DeviceID"), str(b, "Token"));
            return reply("0", new JsonObject());
        }));
        s.route("PUT", "/api/devices/sns/account_sign_out", (r, m) -> cloud(r, a -> {
            return a.devices.remove(str(r.object(), "DeviceID")) != null
                    ? reply("0", new JsonObject()) : error(Tower.INVALID, "no such device");
        }));

        s.route("POST", "/api/logger/uploadLocalTowerLog/([^/]+)", (r, m) -> cloud(r, a -> {
            JsonObject d = new JsonObject();
            d.addProperty("file_name", m.group(1) + "-" + Tower.now() + ".log");
            JsonObject rec = d.deepCopy();
            rec.addProperty("account", a.id);
            rec.addProperty("content", r.body);
            state.record("uploaded log", rec);
            return ok(d);
        }));
    }

    interface Work {
        Res run(Account a) throws Exception;
    }

    /** A portal call: the ci_session cookie must name a signed-in session (else 94010001). */
    private Res cloud(Req r, Work w) throws Exception {
        Account a = state.session(r.cookie("ci_session"));
        if (a == null) {
            return sessionExpired();
        }
        synchronized (a) {
            return w.run(a);
        }
    }

    // ----- sign-in

    private Res checkAccountByCredential(JsonObject b) {
        if (!str(b, "CredentialID").isEmpty()) {
            JsonObject c;
            synchronized (state) {
                c = state.credentials.get(str(b, "CredentialID"));
            }
            boolean valid = c != null && c.get("expiry").getAsLong() > System.currentTimeMillis() / 1000L;
            return signedIn(valid ? state.accountById(str(c, "account")) : null, null);
        }
        if (!str(b, "AccessToken").isEmpty()) {
            JsonObject claims = state.verify(str(b, "AccessToken"));
            Account a = claims == null ? null : state.accountById(str(claims, "sub"));
            String client = str(b, "ClientID").isEmpty() ? str(claims, "azp") : str(b, "ClientID");
            return signedIn(a, a == null ? null : new Identity(state).tokens(a, client, null));
        }
        return error(Tower.INVALID, "CredentialID or AccessToken is needed");
    }

    private Res signedIn(Account a, JsonObject tokenSet) {
        if (a == null) {
            return error(SIGN_IN_FAILED, "sign-in failed");
        }
        String session = state.newSession(a);
        JsonObject d = new JsonObject();
        d.addProperty("account", a.email);
        d.addProperty("user_name", a.firstName);
        d.addProperty("need_migration", false);
        d.add("oidc_tokenset", tokenSet);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.addProperty("ci_session", session);
        o.add("data", d);
        return Res.json(o).header("Set-Cookie", "ci_session=" + session + "; Path=/; HttpOnly");
    }

    private static Res store(String name, String code, JsonElement response) {
        JsonObject inner = new JsonObject();
        inner.addProperty("ReturnCode", code);
        inner.add("Response", response);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.add(name, inner);
        JsonObject d = new JsonObject();
        d.addProperty("description", "0".equals(code) ? "" : response.getAsString());
        o.add("data", d);
        return Res.json(o);
    }

    // ----- monitors and alerts

    private Res monitors(Account a, boolean withData) {
        JsonObject basic = new JsonObject();
        basic.add("email", State.array(a.basicEmail));
        basic.add("telephone", State.array(a.basicPhone));
        basic.addProperty("_last_modified", a.monitorsModified);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.add("basic", basic);
        if (withData) {
            o.addProperty("encrypted", a.monitorsEncrypted);
            o.addProperty("LastModified", a.monitorsModified);
        }
        return Res.json(o);
    }

    /** Adds an alert for each breach that leaked one of the account's monitored items, once. */
    void checkBreaches(Account a) {
        for (JsonElement b : Data.BREACHES) {
            JsonObject breach = b.getAsJsonObject();
            JsonObject triggers = new JsonObject();
            for (Map.Entry<String, JsonElement> leaked : breach.getAsJsonObject("leaked").entrySet()) {
                JsonArray hits = new JsonArray();
                for (String hash : monitored(a, leaked.getKey())) {
                    if (leaked.getValue().getAsJsonArray().contains(new com.google.gson.JsonPrimitive(hash))) {
                        JsonObject v = new JsonObject();
                        v.addProperty("value", hash);
                        hits.add(v);
                    }
                }
                if (hits.size() > 0) {
                    triggers.add(leaked.getKey(), hits);
                }
            }
            String id = str(breach, "title") + "-" + a.id;
            if (triggers.size() == 0 || Tower.find(a.alerts, "alert_id", id) != null) {
                continue;
            }
            JsonObject alert = new JsonObject();
            alert.addProperty("alert_id", id);
            for (String f : new String[]{"title", "site", "breach_date", "leak_date"}) {
                alert.addProperty(f, str(breach, f));
            }
            alert.add("compromised_field", breach.get("compromised_field").deepCopy());
            alert.addProperty("is_retrospective", true);
            alert.add("trigger_items", triggers);
            a.alerts.add(alert);
        }
    }

    /** The hashes of the account's monitored items of one type, verified account items included. */
    private static java.util.Set<String> monitored(Account a, String type) {
        java.util.Set<String> hashes = new java.util.HashSet<>();
        JsonElement list = a.monitorsData.get(type);
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                hashes.add(e.isJsonObject() ? str(e.getAsJsonObject(), "value") : e.getAsString());
            }
        }
        for (JsonObject v : "email".equals(type) ? a.basicEmail : "telephone".equals(type) ? a.basicPhone : new java.util.ArrayList<JsonObject>()) {
            hashes.add(str(v, "value"));
        }
        return hashes;
    }

    // ----- PIN codes

    private Res sendPin(Account a, JsonObject b) {
        if (a.expired()) {
            return error(LICENSE_EXPIRED, "User license is expired");
        }
        boolean phone = !str(b, "telephone").isEmpty();
        String target = phone ? str(b, "telephone") : str(b, "email");
        if (target.isEmpty() || (!phone && !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return error(Tower.INVALID, "Parameter incorrect, email domain not valid");
        }
        String key = a.id + "|" + State.hex("SHA-256", target.toLowerCase());
        synchronized (state) {
            JsonObject old = state.pins.get(key);
            int sent = old == null ? 0 : old.get("sent").getAsInt();
            if (sent >= PIN_MAILS) {
                return error(phone ? "94000030" : "94000020", phone ? "Sending SMS exceeds user quota" : "Mails sent exceed user quota");
            }
            String code = String.format("%06d", state.digits(1000000));
            JsonObject pin = new JsonObject();
            pin.addProperty("target", target);
            pin.addProperty("type", phone ? "telephone" : "email");
            pin.addProperty("code", code);
            pin.addProperty("expires", System.currentTimeMillis() + PIN_LIFETIME);
            pin.addProperty("tries", 0);
            pin.addProperty("sent", sent + 1);
            state.pins.put(key, pin);
            state.mail(target, "Your verification code is " + code + ". It is valid for 10 minutes.");
        }
        return error("0", "sent");
    }

    /**
     * Checks a PIN the account asked for; 201 verified, 409 verified before, 422 with error_code
     * otherwise. The account's own e-mail address or phone number joins its account monitor; any
     * other e-mail address may then be monitored.
     */
    Res verifyPin(Account a, JsonObject b, boolean own) {
        String code = str(b, "code").toLowerCase();
        String key = null;
        synchronized (state) {
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (!e.getKey().equalsIgnoreCase("code") && e.getValue().isJsonPrimitive()) {
                    String v = e.getValue().getAsString().toLowerCase();
                    for (String k : new String[]{a.id + "|" + v, a.id + "|" + State.hex("SHA-256", v)}) {
                        if (state.pins.containsKey(k)) {
                            key = k;
                        }
                    }
                }
            }
            if (key == null) {
                String hash = "";
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    if (!e.getKey().equalsIgnoreCase("code") && e.getValue().isJsonPrimitive()) {
                        hash = e.getValue().getAsString();
                    }
                }
                return verified(a, hash) != null ? new Res(409, "application/json", "{}".getBytes())
                        : idsError(422, "10300.0001", "no code was sent or it expired");
            }
            JsonObject pin = state.pins.get(key);
            if (pin.get("expires").getAsLong() < System.currentTimeMillis()) {
                state.pins.remove(key);
                return idsError(422, "10300.0001", "the code expired");
            }
            if (!pin.get("code").getAsString().equals(code)) {
                int tries = pin.get("tries").getAsInt() + 1;
                pin.addProperty("tries", tries);
                if (tries >= PIN_TRIES) {
                    state.pins.remove(key);
                    return idsError(422, "10300.0003", "too many wrong codes");
                }
                return idsError(422, "10300.0002", "the code is not correct");
            }
            state.pins.remove(key);
            String target = pin.get("target").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("value", State.hex("SHA-256", target.toLowerCase()));
            item.addProperty("display_value", target);
            item.addProperty("mask_data", mask(target));
            item.addProperty("is_validated", true);
            List<JsonObject> list = !own ? a.verifiedEmails : "telephone".equals(str(pin, "type")) ? a.basicPhone : a.basicEmail;
            list.removeIf(o -> str(o, "value").equals(str(item, "value")));
            list.add(item);
            a.monitorsModified = Tower.now();
        }
        checkBreaches(a);
        return new Res(201, "application/json", "{}".getBytes());
    }

    private static JsonObject verified(Account a, String hash) {
        for (JsonObject o : a.verifiedEmails) {
            if (str(o, "value").equalsIgnoreCase(hash)) {
                return o;
            }
        }
        for (JsonObject o : a.basicEmail) {
            if (str(o, "value").equalsIgnoreCase(hash)) {
                return o;
            }
        }
        for (JsonObject o : a.basicPhone) {
            if (str(o, "value").equalsIgnoreCase(hash)) {
                return o;
            }
        }
        return null;
    }

    /** An e-mail address keeps its first two letters and domain, a phone number its last four digits. */
    private static String mask(String v) {
        int at = v.indexOf('@');
        return at > 0 ? v.substring(0, Math.min(2, at)) + "***" + v.substring(at)
                : "***" + v.substring(Math.max(0, v.length() - 4));
    }

    static Res idsError(int status, String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", errorCode);
        o.addProperty("message", message);
        o.addProperty("request_id", Long.toHexString(System.nanoTime()));
        o.addProperty("returncode", errorCode);
        return Res.json(status, o);
    }

    /** The identity server's token for an account (or a local-mode trial user): a day's JWT. */
    private Res authToken(String subject) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", subject);
        claims.addProperty("scope", "ids");
        claims.addProperty("iat", Tower.now());
        claims.addProperty("exp", Tower.now() + 86400);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.addProperty("token", state.jwt(claims));
        o.add("data", new JsonObject());
        return Res.json(o);
    }
}
