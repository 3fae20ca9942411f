// Stand-in for the feedback, telemetry, install-attribution, app-scanning, product-update and AWS SNS services, which are not available here.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Res;
import standin.server.State.Account;

import static standin.server.State.str;

/**
 * Active-user feedback, telemetry pixels, analytics events and install attribution (kept as received), app scanning
 * (verdicts from a small list), product updates (the packages a test publishes), and SNS CreatePlatformEndpoint in the AWS query protocol, with the
 * keys the portal's devices/sts gave out.
 */
final class Services {

    /** A 1x1 transparent PNG, the telemetry pixel. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    private final State state;

    Services(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("POST", "/pum", (r, m) -> {
            state.record("active user", r.json());
            return StandInServer.reply("0", new JsonObject());
        });
        s.route("GET", "/tc\\.png", (r, m) -> {
            state.record("telemetry", State.GSON.toJsonTree(r.query));
            return new Res(200, "image/png", PIXEL);
        });
        s.route("POST", "/2014-06-05/events", (r, m) -> {
            state.record("analytics events", r.json());
            return new Res(202, "application/json", new byte[0]);
        });
        s.route("POST", "/events/app-information", (r, m) -> {
            JsonObject b = r.object();
            state.record("install", b);
            String uuid = str(b, "uuid");
            JsonObject o = new JsonObject();
            synchronized (state) {
                String custom = state.installs.get(uuid);
                if (custom == null) {
                    custom = state.token(8);
                    state.installs.put(uuid, custom);
                }
                o.addProperty("custom_id", custom);
            }
            o.addProperty("event_id", str(b, "event_id").isEmpty() ? state.token(8) : str(b, "event_id"));
            o.addProperty("source", "organic");
            o.addProperty("referrer", "");
            o.addProperty("params", "");
            return Res.json(o);
        });

        // app scanning: GET /api/mars/v1/scan?pkgname=<package> -> {pkgname,label,malware,genuine}; 404 for a package without a verdict
        s.route("GET", "/api/mars/v1/scan", (r, m) -> {
            String pkg = r.q("pkgname");
            if (pkg.isEmpty()) {
                return Res.json(400, error("pkgname is needed"));
            }
            JsonObject v = Data.verdict(pkg);
            if (v != null) {
                return Res.json(v);
            }
            JsonObject unknown = new JsonObject();
            unknown.addProperty("pkgname", pkg);
            unknown.addProperty("label", "");
            unknown.addProperty("malware", "0");
            unknown.addProperty("genuine", "0");
            return Res.json(404, unknown);
        });

        // product update: GET <update address>/product?type=<n> -> {type,version,size,path} of the latest
        // package published for the type, 404 when none is; GET <path> -> the package
        s.route("GET", "(/activeupdate/.*)/product", (r, m) -> {
            JsonObject p;
            synchronized (state) {
                p = state.products.get(r.q("type"));
            }
            if (p == null) {
                return Res.json(404, error("no product of type " + r.q("type")));
            }
            JsonObject o = p.deepCopy();
            o.addProperty("path", m.group(1) + "/product/" + str(p, "type") + "/" + str(p, "version") + ".apk");
            return Res.json(o);
        });
        s.route("GET", "/activeupdate/.*/product/(\\d+)/([^/]+)\\.apk", (r, m) -> {
            synchronized (state) {
                JsonObject p = state.products.get(m.group(1));
                if (p == null || !str(p, "version").equals(m.group(2))) {
                    return Res.json(404, error("no such package"));
                }
                return new Res(200, "application/vnd.android.package-archive", state.productFiles.get(m.group(1)));
            }
        });

        s.route("POST", "/", (r, m) -> {
            Map<String, String> f = r.form();
            // Only the access key named in the Authorization header's Credential part is looked
            // up, and the request signature is never checked, unlike AWS, which rejects a request
            // whose Signature Version 4 signature does not match.
            Matcher key = CREDENTIAL.matcher(r.header("Authorization") == null ? "" : r.header("Authorization"));
            Account a;
            synchronized (state) {
                a = key.find() ? state.stsKeys.get(key.group(1)) : null;
            }
            if (a == null) {
                return awsError(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
            }
            // Any action other than CreatePlatformEndpoint gets InvalidAction here, while SNS
            // itself serves its whole query API.
            if (!"CreatePlatformEndpoint".equals(f.get("Action"))) {
                return awsError(400, "InvalidAction", "Could not find operation " + f.get("Action"));
            }
            String app = f.getOrDefault("PlatformApplicationArn", "");
            String token = f.getOrDefault("Token", "");
            if (!app.contains(":app/") || token.isEmpty()) {
                return awsError(400, "InvalidParameter", "PlatformApplicationArn and Token are needed");
            }
            String arn;
            // Custom user data and endpoint attributes are ignored, so the same application and
            // token always give back the stored ARN, unlike SNS, which rejects a repeat request
            // whose attributes differ.
            synchronized (state) {
                arn = state.snsEndpoints.get(app + " " + token);
                if (arn == null) {
                    arn = app.replace(":app/", ":endpoint/") + "/" + java.util.UUID.randomUUID();
                    state.snsEndpoints.put(app + " " + token, arn);
                }
            }
            return xml(200, "<CreatePlatformEndpointResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\">"
                    + "<CreatePlatformEndpointResult><EndpointArn>" + arn + "</EndpointArn></CreatePlatformEndpointResult>"
                    + "<ResponseMetadata><RequestId>" + java.util.UUID.randomUUID() + "</RequestId></ResponseMetadata>"
                    + "</CreatePlatformEndpointResponse>");
        });
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static Res awsError(int status, String code, String message) {
        return xml(status, "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type>"
                + "<Code>" + code + "</Code><Message>" + message + "</Message></Error>"
                + "<RequestId>" + java.util.UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }

    private static Res xml(int status, String body) {
        return new Res(status, "text/xml", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
