// Stand-in for a web site the user keeps a passcard for (outside sites are not available here): its login page.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Map;

import standin.server.StandInServer.Res;

/**
 * A test site at /testsite with a login form whose fields the tower's pattern for this address
 * names (Data.PATTERNS): #username, #password and #signin. A sign-in is recorded as received and
 * answered with the signed-in page; a form with a field left empty comes back with an error.
 */
final class Site {

    private final State state;

    Site(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("GET", "/testsite/login", (r, m) -> Res.html(loginPage("")));
        s.route("POST", "/testsite/login", (r, m) -> {
            Map<String, String> f = r.form();
            String user = f.getOrDefault("username", "");
            if (user.isEmpty() || f.getOrDefault("password", "").isEmpty()) {
                return Res.html(loginPage("Enter your user name and password."));
            }
            JsonObject signIn = new JsonObject();
            signIn.addProperty("username", user);
            state.record("test site sign-in", signIn);
            return Res.html("<!DOCTYPE html><html><head><title>Test site</title></head><body><p>Signed in as "
                    + html(user) + ".</p></body></html>");
        });
    }

    private static String loginPage(String message) {
        return "<!DOCTYPE html><html><head><title>Test site: sign in</title></head><body><h1>Sign in</h1>"
                + (message.isEmpty() ? "" : "<p class=\"error\">" + html(message) + "</p>")
                + "<form method=\"post\" action=\"/testsite/login\">"
                + "<input id=\"username\" name=\"username\" type=\"text\">"
                + "<input id=\"password\" name=\"password\" type=\"password\">"
                + "<button id=\"signin\" type=\"submit\">Sign in</button></form></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
