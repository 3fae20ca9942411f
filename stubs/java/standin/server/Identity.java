// Stand-in for the identity provider (OIDC), the Omega auth gateway, the account API and the identity server, which are not available here.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.State.Account;

import static standin.server.State.str;

/**
 * The OIDC identity provider of realm "Consumer" (discovery, login page, authorization codes with
 * PKCE, token, refresh and token exchange, logout; tokens are JWTs), the Omega gateway (app access
 * tokens and account credentials), the account API and the identity server's v2 monitors and
 * leaked-password search.
 */
final class Identity {

    /** The issuer the tokens name; the endpoints are wherever the provider is reached. */
    static final String ISSUER = "https://login.example/auth/realms/Consumer";
    private static final String REALM = "/auth/realms/Consumer";
    private static final String OIDC = REALM + "/protocol/openid-connect";
    /** An access token lasts a day: the app takes one with less than an hour left (OIDConfig) as expiring. */
    private static final long ACCESS_LIFETIME = 86400, REFRESH_LIFETIME = 30 * 86400L;

    private final State state;

    Identity(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("GET", REALM + "/?(\\.well-known/openid-configuration)?", (r, m) -> Res.json(discovery(r.origin())));
        // The key set is always empty in this stub, while an OpenID Connect provider publishes at
        // jwks_uri the public keys its tokens are signed with.
        s.route("GET", OIDC + "/certs", (r, m) -> Res.json(JsonParser.parseString("{\"keys\":[]}")));
        s.route("GET", OIDC + "/auth", (r, m) -> Res.html(loginPage(r.query, "")));
        s.route("POST", OIDC + "/auth", (r, m) -> {
            Map<String, String> f = r.form();
            String location = authorize(f, f.get("email"), f.get("password"), f.containsKey("register"));
            return location.startsWith("error:") ? Res.html(loginPage(f, location.substring(6))) : Res.redirect(location);
        });
        s.route("POST", OIDC + "/token", (r, m) -> token(r.form()));
        s.route("GET", OIDC + "/logout", (r, m) -> {
            JsonObject claims = claims(r.q("id_token_hint"));
            Account a = claims == null ? null : state.accountById(str(claims, "sub"));
            if (a != null) {
                state.endSessions(a);
            }
            // The post-logout redirect is followed for any URI given, whereas OpenID Connect
            // RP-initiated logout only redirects to a post_logout_redirect_uri registered for the
            // client.
            String back = r.q("post_logout_redirect_uri");
            return back.isEmpty() ? Res.text(200, "signed out")
                    : Res.redirect(back + (r.q("state").isEmpty() ? "" : (back.contains("?") ? "&" : "?") + "state=" + enc(r.q("state"))));
        });

        // Omega: app access tokens and account credentials
        s.route("POST", "/v2/api_auth.access_token", (r, m) -> {
            JsonObject b = r.object();
            if (b.has("payload") && b.get("payload").isJsonObject()) {
                b = b.getAsJsonObject("payload");
            }
            if (str(b, "app_key").isEmpty() || str(b, "app_secret").isEmpty()) {
                return omegaError(400, "001503.1.1.400", "invalid_request", "app_key and app_secret are needed");
            }
            JsonObject app = new JsonObject();
            app.addProperty("app_key", str(b, "app_key"));
            app.addProperty("token_secret_key", state.token(16));
            String token = state.token(24);
            synchronized (state) {
                state.omegaTokens.put(token, app);
            }
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_secret_key", str(app, "token_secret_key"));
            return Res.json(o);
        });
        s.route("POST", "/v2/account.credentials", (r, m) -> {
            if (!appAuthorized(r)) {
                return forbidden();
            }
            JsonObject b = r.object();
            JsonArray missing = new JsonArray();
            for (String f : new String[]{"email", "password"}) {
                if (str(b, f).isEmpty()) {
                    missing.add(f);
                }
            }
            if (missing.size() > 0) {
                JsonObject o = omegaBody("001501.4.D422", "invalid_body", "missing fields");
                o.add("Invalid_fields", missing);
                return Res.json(422, o);
            }
            Account a = state.signIn(str(b, "email"), str(b, "password"));
            if (a == null) {
                return omegaError(403, "001501.4.D403", "forbidden", "the e-mail address or password is not correct");
            }
            JsonObject c = new JsonObject();
            c.addProperty("credential_id", state.token(16));
            c.addProperty("client_token", str(b, "client_token").isEmpty() ? state.token(16) : str(b, "client_token"));
            c.addProperty("consumer_account_id", a.consumerId);
            c.addProperty("expiry", Tower.now() + 600);
            c.addProperty("account", a.id);
            c.addProperty("application_id", str(b, "application_id"));
            c.addProperty("chosen", false);
            synchronized (state) {
                state.credentials.put(str(c, "credential_id"), c);
            }
            JsonObject o = c.deepCopy();
            o.remove("account");
            o.remove("chosen");
            o.remove("application_id");
            return Res.json(201, o);
        });
        s.route("GET", "/v2/account.credentials", (r, m) -> {
            if (!appAuthorized(r)) {
                return forbidden();
            }
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (JsonObject c : state.credentials.values()) {
                    if (str(c, "client_token").equals(r.q("client_token")) && c.get("expiry").getAsLong() > Tower.now()) {
                        JsonObject o = c.deepCopy();
                        o.remove("account");
                        Account a = state.accountById(str(c, "account"));
                        o.addProperty("email", a == null ? "" : a.email);
                        list.add(o);
                    }
                }
            }
            return Res.json(list);
        });
        s.route("PUT", "/v2/account.credentials.choice", (r, m) -> {
            if (!appAuthorized(r)) {
                return forbidden();
            }
            JsonObject c;
            synchronized (state) {
                c = state.credentials.get(str(r.object(), "credential_id"));
                if (c != null) {
                    c.addProperty("chosen", true);
                }
            }
            return c == null ? omegaError(422, "001501.4.D422", "invalid_body", "no such credential") : Res.json(new JsonObject());
        });

        // the account API
        s.route("GET", "/c2/account\\.accounts/consumer_account_id=([^/]+)", (r, m) -> {
            JsonObject claims = claims(bearer(r.header("Authorization")));
            if (claims == null) {
                return accountError(401, "unauthorized", "001500.1.1.401");
            }
            Account a = state.accountById(str(claims, "sub"));
            if (a == null || !m.group(1).equals(caid(a))) {
                return accountError(403, "forbidden", "001500.1.1.403");
            }
            JsonObject u = new JsonObject();
            u.addProperty("account_id", a.id);
            u.addProperty("consumer_account_id", a.consumerId);
            u.addProperty("email", a.email);
            u.addProperty("first_name", a.firstName);
            u.addProperty("last_name", a.lastName);
            u.addProperty("country_id", "US");
            u.addProperty("locale", a.locale);
            u.addProperty("account_region", "US");
            return Res.json(u);
        });

        // the identity server
        s.route("GET", "/api/v2/monitors(/T0EMFZ)?", (r, m) -> {
            Account a = idsAccount(r);
            if (a == null) {
                return Portal.idsError(401, "401", "the token is not valid");
            }
            JsonObject data = new JsonObject();
            synchronized (a) {
                if (m.group(1) == null) {
                    for (Map.Entry<String, JsonElement> e : a.monitorsData.entrySet()) {
                        data.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                data.add("email", State.array(a.basicEmail));
                data.add("telephone", State.array(a.basicPhone));
            }
            JsonObject o = new JsonObject();
            o.addProperty("target_id", a.consumerId);
            o.addProperty("product_id", r.header("dk-product") == null ? "" : r.header("dk-product"));
            o.add("data", data);
            o.addProperty("modify_time", a.monitorsModified);
            o.addProperty("create_time", a.created / 1000L);
            return Res.json(o);
        });
        s.route("POST", "/api/v2/user_validation/email/verification", (r, m) -> {
            Account a = idsAccount(r);
            if (a == null) {
                return Portal.idsError(401, "401", "the token is not valid");
            }
            synchronized (a) {
                return new Portal(state).verifyPin(a, r.object(), false);
            }
        });
        s.route("POST", "/api/v2/searches/password", (r, m) -> {
            if (claims(bearer(r.header("Authorization"))) == null) {
                return Portal.idsError(401, "401", "the token is not valid");
            }
            JsonObject found = new JsonObject();
            JsonElement hashes = State.get(r.object(), "hashes");
            if (hashes == null || !hashes.isJsonArray()) {
                return Portal.idsError(400, "400", "hashes are needed");
            }
            for (JsonElement h : hashes.getAsJsonArray()) {
                JsonObject v = new JsonObject();
                v.addProperty("is_found", Data.LEAKED_PASSWORDS.contains(h.getAsString().toLowerCase()));
                found.add(h.getAsString(), v);
            }
            return Res.json(found);
        });
    }

    // ----- OIDC

    private static JsonObject discovery(String origin) {
        JsonObject d = new JsonObject();
        // The issuer is always the fixed ISSUER, while the endpoints follow the origin the request
        // came to; OpenID Connect Discovery has the returned issuer match the URL the
        // configuration was fetched from.
        d.addProperty("issuer", ISSUER);
        d.addProperty("authorization_endpoint", origin + OIDC + "/auth");
        d.addProperty("token_endpoint", origin + OIDC + "/token");
        d.addProperty("end_session_endpoint", origin + OIDC + "/logout");
        d.addProperty("jwks_uri", origin + OIDC + "/certs");
        d.add("response_types_supported", JsonParser.parseString("[\"code\"]"));
        d.add("subject_types_supported", JsonParser.parseString("[\"public\"]"));
        d.add("id_token_signing_alg_values_supported", JsonParser.parseString("[\"HS256\"]"));
        d.add("scopes_supported", JsonParser.parseString("[\"openid\",\"email\",\"profile\",\"offline_access\"]"));
        d.add("grant_types_supported", JsonParser.parseString("[\"authorization_code\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:token-exchange\"]"));
        d.add("code_challenge_methods_supported", JsonParser.parseString("[\"plain\",\"S256\"]"));
        return d;
    }

    private static String loginPage(Map<String, String> params, String message) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><body><h1>Sign in</h1>");
        if (!message.isEmpty()) {
            sb.append("<p class=\"error\">").append(html(message)).append("</p>");
        }
        sb.append("<form method=\"post\">");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("email") && !e.getKey().equals("password") && !e.getKey().equals("register")) {
                sb.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"").append(html(e.getValue())).append("\">");
            }
        }
        String hint = params.containsKey("email") ? params.get("email") : params.getOrDefault("login_hint", "");
        sb.append("<input name=\"email\" type=\"email\" value=\"").append(html(hint)).append("\">")
                .append("<input name=\"password\" type=\"password\">")
                .append("<label><input name=\"register\" type=\"checkbox\"> create this account</label>")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        return sb.toString();
    }

    /** The user's sign-in on the login page: the redirect with a code, or "error:" and why. */
    private String authorize(Map<String, String> p, String email, String password, boolean register) {
        // Any client_id and redirect_uri are accepted here, as long as they are not empty; an
        // OpenID Connect provider takes only a registered client and a redirect_uri that exactly
        // matches one registered for it.
        if (!"code".equals(p.get("response_type")) || isEmpty(p.get("client_id")) || isEmpty(p.get("redirect_uri"))) {
            return "error:response_type=code, client_id and redirect_uri are needed";
        }
        if (isEmpty(email) || isEmpty(password)) {
            return "error:Enter your e-mail address and password.";
        }
        Account a = register ? state.createAccount(email, password) : state.signIn(email, password);
        if (a == null) {
            return register ? "error:This e-mail address has an account." : "error:The e-mail address or password is not correct.";
        }
        String code = state.token(16);
        JsonObject c = new JsonObject();
        c.addProperty("account", a.id);
        c.addProperty("expires", System.currentTimeMillis() + 60000L);
        for (String f : new String[]{"client_id", "redirect_uri", "nonce", "code_challenge", "code_challenge_method", "scope"}) {
            if (p.get(f) != null) {
                c.addProperty(f, p.get(f));
            }
        }
        synchronized (state) {
            state.authCodes.put(code, c);
        }
        String uri = p.get("redirect_uri");
        return uri + (uri.contains("?") ? "&" : "?") + "code=" + code + (isEmpty(p.get("state")) ? "" : "&state=" + enc(p.get("state")));
    }

    String signIn(String authorizationRequestUri, String email, String password) {
        String location = authorize(StandInServer.decodeForm(URI.create(authorizationRequestUri).getRawQuery()), email, password, false);
        if (location.startsWith("error:")) {
            throw new IllegalArgumentException(location.substring(6));
        }
        return location;
    }

    private Res token(Map<String, String> f) throws Exception {
        String grant = f.getOrDefault("grant_type", "");
        String client = f.getOrDefault("client_id", "");
        if (grant.equals("authorization_code")) {
            JsonObject c;
            synchronized (state) {
                c = state.authCodes.remove(f.getOrDefault("code", ""));
            }
            if (c == null || c.get("expires").getAsLong() < System.currentTimeMillis()
                    || !str(c, "client_id").equals(client) || !str(c, "redirect_uri").equals(f.getOrDefault("redirect_uri", ""))) {
                return oauthError("invalid_grant", "the code is not valid");
            }
            if (!str(c, "code_challenge").isEmpty() && !str(c, "code_challenge").equals(challenge(str(c, "code_challenge_method"), f.getOrDefault("code_verifier", "")))) {
                return oauthError("invalid_grant", "PKCE verification failed");
            }
            return Res.json(tokens(state.accountById(str(c, "account")), client, str(c, "nonce")));
        }
        if (grant.equals("refresh_token")) {
            Account a;
            synchronized (state) {
                a = state.refreshTokens.get(f.getOrDefault("refresh_token", ""));
            }
            JsonObject claims = claims(f.getOrDefault("refresh_token", ""));
            if (a == null || claims == null) {
                return oauthError("invalid_grant", "the refresh token is not valid");
            }
            // The client_id sent is not compared with the refresh token's azp; RFC 6749 has the
            // server check that a refresh token was issued to the client that presents it.
            return Res.json(tokens(a, client.isEmpty() ? str(claims, "azp") : client, null));
        }
        if (grant.equals("urn:ietf:params:oauth:grant-type:token-exchange")) {
            JsonObject claims = claims(f.getOrDefault("subject_token", ""));
            Account a = claims == null ? null : state.accountById(str(claims, "sub"));
            if (a == null || client.isEmpty()) {
                return oauthError("invalid_token", "the subject token is not valid");
            }
            return Res.json(tokens(a, client, null));
        }
        return oauthError("unsupported_grant_type", grant);
    }

    /** A token set for the account and client: JWT access, refresh and ID tokens. */
    JsonObject tokens(Account a, String client, String nonce) {
        long now = Tower.now();
        JsonObject user = new JsonObject();
        user.addProperty("iss", ISSUER);
        user.addProperty("sub", a.id);
        user.addProperty("azp", client);
        user.addProperty("iat", now);
        user.addProperty("email", a.email);
        user.addProperty("email_verified", true);
        user.addProperty("name", (a.firstName + " " + a.lastName).trim());
        user.addProperty("FirstName", a.firstName);
        user.addProperty("LastName", a.lastName);
        user.addProperty("ConsumerAccountID", a.consumerId);
        user.addProperty("Signature", signature(a));
        String session = state.token(8);
        user.addProperty("session_state", session);

        JsonObject access = user.deepCopy();
        access.addProperty("typ", "Bearer");
        access.addProperty("jti", state.token(8));
        access.addProperty("exp", now + ACCESS_LIFETIME);
        access.addProperty("scope", "openid email profile offline_access");
        JsonObject id = user.deepCopy();
        id.addProperty("typ", "ID");
        id.addProperty("aud", client);
        id.addProperty("auth_time", now);
        id.addProperty("exp", now + ACCESS_LIFETIME);
        if (nonce != null && !nonce.isEmpty()) {
            id.addProperty("nonce", nonce);
        }
        JsonObject refresh = new JsonObject();
        refresh.addProperty("sub", a.id);
        refresh.addProperty("azp", client);
        refresh.addProperty("typ", "Offline");
        refresh.addProperty("jti", state.token(8));
        refresh.addProperty("exp", now + REFRESH_LIFETIME);
        String refreshToken = state.jwt(refresh);
        synchronized (state) {
            state.refreshTokens.put(refreshToken, a);
        }

        JsonObject t = new JsonObject();
        t.addProperty("access_token", state.jwt(access));
        t.addProperty("expires_in", ACCESS_LIFETIME);
        t.addProperty("refresh_token", refreshToken);
        t.addProperty("refresh_expires_in", REFRESH_LIFETIME);
        t.addProperty("id_token", state.jwt(id));
        t.addProperty("token_type", "Bearer");
        t.addProperty("not-before-policy", 0);
        t.addProperty("session_state", session);
        t.addProperty("scope", "openid email profile offline_access");
        return t;
    }

    private static String challenge(String method, String verifier) throws Exception {
        if (!"S256".equals(method)) {
            return verifier;
        }
        byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
    }

    // ----- tokens presented back

    private JsonObject claims(String jwt) {
        return state.verify(jwt);
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    /** The account of an identity-server token (a local-mode trial token has none: a fresh one stands for it). */
    private Account idsAccount(Req r) {
        JsonObject claims = claims(bearer(r.header("Authorization")));
        if (claims == null || !"ids".equals(str(claims, "scope"))) {
            return null;
        }
        Account a = state.accountById(str(claims, "sub"));
        return a != null ? a : new Account("", "", "");
    }

    private static String signature(Account a) {
        return State.hex("SHA-256", "caid:" + a.consumerId).substring(0, 16);
    }

    private static String caid(Account a) {
        return a.consumerId + "." + signature(a);
    }

    private boolean appAuthorized(Req r) {
        String auth = r.header("authorization");
        if (auth == null) {
            return false;
        }
        synchronized (state) {
            for (String token : state.omegaTokens.keySet()) {
                if (auth.contains(token)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Res forbidden() {
        return omegaError(403, "001503.1.1.403-api_authentication", "forbidden", "the request is not signed with a valid access token");
    }

    private static Res omegaError(int status, String code, String type, String reason) {
        return Res.json(status, omegaBody(code, type, reason));
    }

    /** The gateway's error body: code, type and reason. */
    private static JsonObject omegaBody(String code, String type, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("type", type);
        o.addProperty("reason", reason);
        return o;
    }

    private static Res oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Res.json(400, o);
    }

    private static Res accountError(int status, String type, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("code", code);
        return Res.json(status, o);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
