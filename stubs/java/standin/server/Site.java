// Stand-in for a web site the user keeps a passcard for (outside sites are not available here): its login page.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import standin.server.StandInServer.Res;

/**
 * A test site at /testsite with a login form whose fields the tower's pattern for this address
 * names (Data.PATTERNS): #username, #password and #signin. A sign-in is recorded as received and
 * answered with the signed-in page; a form with a field left empty comes back with an error. Its
 * icon, /testsite/favicon.ico, holds a 16 px and a 32 px image.
 */
final class Site {

    private final State state;

    Site(State state) {
        this.state = state;
    }

    /** The colours (ARGB) of the site icon's images, by side. */
    private static final int ICON_16 = 0xFF1E64C8;
    private static final int ICON_32 = 0xFFE07020;

    void routes(StandInServer s) {
        s.route("GET", "/testsite/favicon.ico", (r, m) -> new Res(200, "image/x-icon", icon(new int[] {16, 32}, new int[] {ICON_16, ICON_32})));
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

    /** An ICO file of one-colour 32-bit images: the directory, then each image's header, pixels and AND mask. */
    private static byte[] icon(int[] sides, int[] colours) {
        java.io.ByteArrayOutputStream images = new java.io.ByteArrayOutputStream();
        ByteBuffer dir = ByteBuffer.allocate(6 + 16 * sides.length).order(ByteOrder.LITTLE_ENDIAN);
        dir.putShort((short) 0).putShort((short) 1).putShort((short) sides.length);
        for (int i = 0; i < sides.length; i++) {
            int n = sides[i];
            int maskStride = ((n + 31) / 32) * 4;
            ByteBuffer image = ByteBuffer.allocate(40 + 4 * n * n + maskStride * n).order(ByteOrder.LITTLE_ENDIAN);
            image.putInt(40).putInt(n).putInt(2 * n).putShort((short) 1).putShort((short) 32).putInt(0).putInt(4 * n * n)
                    .putInt(0).putInt(0).putInt(0).putInt(0);
            for (int p = 0; p < n * n; p++) {
                image.putInt(colours[i]); // BGRA in the file's byte order
            }
            dir.put((byte) n).put((byte) n).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32)
                    .putInt(image.capacity()).putInt(6 + 16 * sides.length + images.size());
            images.write(image.array(), 0, image.capacity());
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(dir.array(), 0, dir.capacity());
        out.write(images.toByteArray(), 0, images.size());
        return out.toByteArray();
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
