// Stand-in for the product's servers (not available here): the small data sets they answer from.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Leaked-password hashes, known breaches, app-scan verdicts, login-form patterns and store products. */
final class Data {

    private Data() {
    }

    /**
     * SHA-256 of the lower-case hex SHA-1 of passwords found in public leaks (123456, password,
     * 123456789, qwerty, 12345678, 111111, abc123, password1, iloveyou, letmein, admin, welcome).
     */
    static final Set<String> LEAKED_PASSWORDS = new HashSet<>(Arrays.asList(
            "299bbc6453f96d5cb3e91f389a2df191748fb32623c293eeabec236f3184c468",
            "0d287772dfced30917b9dbb547a3dfc2b8ddfa82ef867191f73c64f4770face9",
            "490fc9b1d73fe65c94d9924ed055408fc2874e7cd0387f18a7221331f691ee5a",
            "b7deb5b2557562a27828b73ee8ade434d1ac0b1ce2682732d794764a79691af6",
            "a667acc9affed0bfc77635365652ecc105220f975db482c86f6c66dfdc2e586c",
            "7e261f28db5baa424babf0abeea3c84b7d49c49ada8ed06f46e8a673fa4100f5",
            "1ad69fdc9394f84314ed68beeafb561b904075fdd53677598a06688098eb6427",
            "f80210eb295ef7bb3505afb68562acd71717c900f0eb73c33bb7e8e51de14c37",
            "d1c7e6a1dc9683041775d493becae6d8f51a7d872512390c504d342098bfe440",
            "4c719ac368f4ce753ff85c60685e4f7244fd0e3057f82d8e6611e4a56989da6c",
            "b5a04226bda8fc65a475e3e76359fdec6fe75dced1924004d1e170cc47ea3f1b",
            "7f6b2113c33bb6b45d5476a13f1f90405a4694c0d36c2a2b4e67f4b9cbc824a2"));

    /**
     * Breaches with the SHA-256 of the lower-cased items leaked in them: the e-mail addresses
     * leaked.user@mail.example and breached@mail.example, the phone number +15555550123, the card
     * number 4111111111111111 and the SSN 123-45-6789.
     */
    static final JsonArray BREACHES = JsonParser.parseString("["
            + "{\"title\":\"shop-example\",\"site\":\"shop.example\",\"breach_date\":\"2019-03-14\",\"leak_date\":\"2020-01-09\","
            + "\"compromised_field\":[\"email\",\"password\",\"credit_card\"],\"leaked\":{"
            + "\"email\":[\"73071ecae73baa1e00954143cdfbc00993936e8e03b1eca0054f37e68e9f1cbb\"],"
            + "\"credit_card\":[\"9bbef19476623ca56c17da75fd57734dbf82530686043a6e491c6d71befe8f6e\"]}},"
            + "{\"title\":\"forum-example\",\"site\":\"forum.example\",\"breach_date\":\"2021-06-01\",\"leak_date\":\"2021-08-20\","
            + "\"compromised_field\":[\"email\",\"telephone\",\"ssn\"],\"leaked\":{"
            + "\"email\":[\"73071ecae73baa1e00954143cdfbc00993936e8e03b1eca0054f37e68e9f1cbb\","
            + "\"4f6f9f40cf03af0d0139336e487bba9ece51794a9fdc36ab5876962727b06d66\"],"
            + "\"telephone\":[\"468a4b26753815290dc13ee82f453df24fd974c708542d1f3c497c7b4e7e4413\"],"
            + "\"ssn\":[\"01a54629efb952287e554eb23ef69c52097a75aecc0e3a93ca0855ab6d7a31a0\"]}}"
            + "]").getAsJsonArray();

    /**
     * App-scan verdicts by package: malware 300 is a potentially unwanted app, 400 a malicious
     * one, genuine -1 a fake of a known app. A package not listed gets no verdict.
     */
    static final JsonArray VERDICTS = JsonParser.parseString("["
            + "{\"pkgname\":\"com.android.chrome\",\"label\":\"Chrome\",\"malware\":\"0\",\"genuine\":\"1\"},"
            + "{\"pkgname\":\"com.google.android.gm\",\"label\":\"Gmail\",\"malware\":\"0\",\"genuine\":\"1\"},"
            + "{\"pkgname\":\"com.example.flashlight.ads\",\"label\":\"Flashlight Plus\",\"malware\":\"300\",\"genuine\":\"0\"},"
            + "{\"pkgname\":\"com.example.bank.reward\",\"label\":\"Bank Reward\",\"malware\":\"400\",\"genuine\":\"0\"},"
            + "{\"pkgname\":\"com.example.whatsapp.free\",\"label\":\"WhatsApp\",\"malware\":\"0\",\"genuine\":\"-1\"}"
            + "]").getAsJsonArray();

    /**
     * Login forms the form filler knows: the site id and the CSS selectors of the form's fields
     * (127.0.0.1: the test site these servers serve, Site).
     */
    static final JsonArray PATTERNS = JsonParser.parseString("["
            + "{\"DomainURL\":\"accounts.google.com\",\"SiteId\":\"101\",\"Pattern\":\"{\\\"username\\\":\\\"input[type=email]\\\",\\\"password\\\":\\\"input[type=password]\\\",\\\"submit\\\":\\\"#identifierNext,#passwordNext\\\"}\"},"
            + "{\"DomainURL\":\"login.yahoo.com\",\"SiteId\":\"102\",\"Pattern\":\"{\\\"username\\\":\\\"#login-username\\\",\\\"password\\\":\\\"#login-passwd\\\",\\\"submit\\\":\\\"#login-signin\\\"}\"},"
            + "{\"DomainURL\":\"www.facebook.com\",\"SiteId\":\"103\",\"Pattern\":\"{\\\"username\\\":\\\"#email\\\",\\\"password\\\":\\\"#pass\\\",\\\"submit\\\":\\\"button[name=login]\\\"}\"},"
            + "{\"DomainURL\":\"github.com\",\"SiteId\":\"104\",\"Pattern\":\"{\\\"username\\\":\\\"#login_field\\\",\\\"password\\\":\\\"#password\\\",\\\"submit\\\":\\\"input[type=submit]\\\"}\"},"
            + "{\"DomainURL\":\"www.amazon.com\",\"SiteId\":\"105\",\"Pattern\":\"{\\\"username\\\":\\\"#ap_email\\\",\\\"password\\\":\\\"#ap_password\\\",\\\"submit\\\":\\\"#signInSubmit\\\"}\"},"
            + "{\"DomainURL\":\"127.0.0.1\",\"SiteId\":\"106\",\"Pattern\":\"{\\\"username\\\":\\\"#username\\\",\\\"password\\\":\\\"#password\\\",\\\"submit\\\":\\\"#signin\\\"}\"}"
            + "]").getAsJsonArray();

    /** The store's products (the app's in-app SKUs are parts of these ids). */
    static final JsonArray PRODUCTS = JsonParser.parseString("["
            + "{\"ProductID\":\"iz_moai_dwm_ar1month_jp\",\"ProductName\":\"1 month\",\"Period\":\"P1M\"},"
            + "{\"ProductID\":\"iz_moai_dwm_ar1year_jp\",\"ProductName\":\"1 year\",\"Period\":\"P1Y\"}"
            + "]").getAsJsonArray();

    /** The pattern of a host, or of its parent domains, or null. */
    static JsonObject pattern(String host) {
        String h = host == null ? "" : host.toLowerCase();
        while (!h.isEmpty()) {
            for (int i = 0; i < PATTERNS.size(); i++) {
                JsonObject p = PATTERNS.get(i).getAsJsonObject();
                String d = p.get("DomainURL").getAsString();
                if (d.equals(h) || d.equals("www." + h)) {
                    return p;
                }
            }
            int dot = h.indexOf('.');
            h = dot < 0 ? "" : h.substring(dot + 1);
        }
        return null;
    }

    static JsonObject verdict(String pkg) {
        for (int i = 0; i < VERDICTS.size(); i++) {
            if (VERDICTS.get(i).getAsJsonObject().get("pkgname").getAsString().equals(pkg)) {
                return VERDICTS.get(i).getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
