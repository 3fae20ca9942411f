// Stand-in for the tower (the app's local script server, whose scripts are not here) and the vault paths the portal shares with it.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;
import standin.server.State.Account;

import static standin.server.StandInServer.error;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.reply;
import static standin.server.StandInServer.sessionExpired;
import static standin.server.State.str;

/**
 * Settings, user data, the master-password table, passcards, folders, notes, vault items and the
 * form-filling profile of an account, the session key and the tower's own calls. A call works for
 * the account of its {@code ci_session} cookie; without one (or with an empty one) for the session
 * the tower was given by readDeviceStatus, or in local mode for the tower's local account.
 */
final class Tower {

    static final String NO_MASTERPASSWORD = "94010002";
    static final String MASTERPASSWORD_EXISTS = "94010006";
    static final String INVALID = "94000002";
    static final String DUPLICATE_PASSCARD = "93040002";

    private final State state;
    /** The page side of auto sign-in that the tower serves to the in-app browser's pages. */
    volatile String scout;

    Tower(State state) {
        this.state = state;
    }

    void routes(StandInServer s) {
        s.route("GET", "/api/settings(/force)?", (r, m) -> withAccount(r, a -> ok(settings(a))));
        s.route("PUT", "/api/settings", (r, m) -> withAccount(r, a -> {
            editPrefs(a, r.object());
            return ok(settings(a));
        }));
        s.route("POST", "/api/settings/ga_feedback", (r, m) -> withAccount(r, a -> {
            a.prefs.addProperty("provide_anonymous_feedback", "true".equals(str(r.object(), "provide_anonymous_feedback")));
            return ok(settings(a));
        }));
        s.route("GET", "/api/settings/switchLocalMode", (r, m) -> withCloud(r, a -> {
            for (Map.Entry<String, JsonElement> e : state.local.prefs.entrySet()) {
                a.prefs.add(e.getKey(), e.getValue().deepCopy());
            }
            return ok(settings(a));
        }));
        s.route("GET", "/api/userdata", (r, m) -> withAccount(r, a -> ok(userdata(a))));

        s.route("GET", "/api/masterpassword", (r, m) -> withAccount(r, a ->
                a.hasMasterpassword() ? ok(one(mp(a))) : error(NO_MASTERPASSWORD, "no master password")));
        s.route("POST", "/api/masterpassword/create", (r, m) -> withAccount(r, a -> create(a, r.object())));
        s.route("GET", "/api/masterpassword/switchLocalMode", (r, m) -> withCloud(r, a -> {
            if (a.hasMasterpassword()) {
                return error(MASTERPASSWORD_EXISTS, "the account has a master password");
            }
            if (!state.local.hasMasterpassword()) {
                return error(NO_MASTERPASSWORD, "no local master password");
            }
            a.masterpassword = state.local.masterpassword.deepCopy();
            changed(a);
            return ok(one(mp(a)));
        }));
        s.route("POST", "/api/masterpassword/resetempty", (r, m) -> withAccount(r, a -> reset(a, r.object())));
        s.route("POST", "/api/masterpassword/change", (r, m) -> withAccount(r, a -> change(a, r.object())));
        s.route("GET", "/api/masterpassword/checkmasterpin_result/(\\d+)", (r, m) -> withAccount(r, a -> {
            JsonObject d = new JsonObject();
            d.addProperty("result", a.hasMasterpassword() ? 1 : 0);
            return ok(d);
        }));

        s.route("GET", "/api/getSessionKey", (r, m) -> {
            String device = r.q("sessionId");
            synchronized (state) {
                String key = state.sessionKeys.get(device);
                if (key == null) {
                    key = state.token(32);
                    state.sessionKeys.put(device, key);
                }
                return Res.text(200, key);
            }
        });
        s.route("GET", "/api/getTowerInfo", (r, m) -> withAccount(r, a -> {
            JsonObject machine = new JsonObject();
            machine.addProperty("enable_formfilling_v2", a.formFilling);
            JsonObject o = new JsonObject();
            o.addProperty("returncode", "0");
            o.add("machineSettings", machine);
            o.addProperty("mode", a == state.local ? "local" : "cloud");
            return Res.json(o);
        }));
        s.route("GET", "/api/readDeviceStatus", (r, m) -> {
            String session = r.q("paramOne");
            Account a = session.isEmpty() ? state.local : state.session(session);
            if (a == null) {
                return sessionExpired();
            }
            synchronized (state) {
                state.towerSession = session;
            }
            state.towerChanged();
            JsonObject d = new JsonObject();
            d.addProperty("mode", a == state.local ? "local" : "cloud");
            d.addProperty("account", a.email);
            return ok(d);
        });
        s.route("GET", "/api/logout", (r, m) -> {
            synchronized (state) {
                state.towerSession = "";
            }
            state.towerChanged();
            return Res.text(200, "OK");
        });
        s.route("GET", "/api/uploadLocalData", (r, m) -> withCloud(r, a -> {
            synchronized (state) {
                Account l = state.local;
                for (JsonObject f : l.folders) {
                    add(a, a.folders, f, "ID");
                }
                for (JsonObject p : l.passcards) {
                    add(a, a.passcards, p, "ID");
                }
                for (JsonObject n : l.notes) {
                    add(a, a.notes, n, "id");
                }
                for (JsonObject v : l.vault) {
                    add(a, a.vault, v, "ID");
                }
                if (a.profile.isEmpty()) {
                    a.profile = l.profile;
                }
                state.local = new Account("", "", "");
                state.towerSession = r.cookie("ci_session");
            }
            changed(a);
            return reply("0", new JsonObject());
        }));

        // passcards
        s.route("GET", "/api/extension_passcard", (r, m) -> withAccount(r, a -> ok(State.array(a.passcards))));
        s.route("GET", "/api/extension_passcard/([^/]+)", (r, m) -> withAccount(r, a -> found(find(a.passcards, "ID", m.group(1)))));
        s.route("POST", "/api/extension_passcard", (r, m) -> withAccount(r, a -> {
            JsonObject p = r.object();
            if (duplicate(a, p, null)) {
                return error(DUPLICATE_PASSCARD, "the account has this passcard");
            }
            JsonObject added = add(a, a.passcards, p, "ID");
            changed(a);
            return ok(added);
        }));
        s.route("PUT", "/api/extension_passcard/([^/]+)", (r, m) -> withAccount(r, a -> {
            JsonObject p = r.object();
            if (duplicate(a, p, m.group(1))) {
                return error(DUPLICATE_PASSCARD, "the account has this passcard");
            }
            return update(a, a.passcards, "ID", m.group(1), p);
        }));
        s.route("DELETE", "/api/extension_passcard/([^/]+)", (r, m) -> withAccount(r, a -> remove(a, a.passcards, "ID", m.group(1))));
        s.route("GET", "/api/passcard_update/LastUsed/([^/]+)", (r, m) -> withAccount(r, a -> {
            JsonObject p = find(a.passcards, "ID", m.group(1));
            if (p == null) {
                return error(INVALID, "no such passcard");
            }
            p.addProperty("LastUsed", now());
            p.addProperty("UsageCount", p.has("UsageCount") ? p.get("UsageCount").getAsInt() + 1 : 1);
            changed(a);
            return ok(p.deepCopy());
        }));

        // folders
        s.route("GET", "/api/folder", (r, m) -> withAccount(r, a -> ok(State.array(a.folders))));
        s.route("GET", "/api/folder/(\\d+)", (r, m) -> withAccount(r, a -> found(find(a.folders, "FolderID", m.group(1)))));
        s.route("POST", "/api/folder", (r, m) -> withAccount(r, a -> {
            JsonObject f = add(a, a.folders, folder(r.object()), "ID");
            changed(a);
            return ok(f);
        }));
        s.route("PUT", "/api/folder/(\\d+)", (r, m) -> withAccount(r, a -> update(a, a.folders, "FolderID", m.group(1), folder(r.object()))));
        s.route("DELETE", "/api/folder/(\\d+)", (r, m) -> withAccount(r, a -> {
            if (find(a.folders, "FolderID", m.group(1)) == null) {
                return error(INVALID, "no such folder");
            }
            synchronized (state) {
                a.folders.removeIf(f -> str(f, "FolderID").equals(m.group(1)));
                for (JsonObject p : a.passcards) {
                    if (str(p, "FolderID").equals(m.group(1))) {
                        p.addProperty("FolderID", 0);
                        p.addProperty("FolderName", "");
                    }
                }
            }
            changed(a);
            return ok(State.array(a.folders));
        }));

        // the form-filling profile and switch
        s.route("GET", "/api/extension_profile", (r, m) -> withAccount(r, a -> reply("0", new com.google.gson.JsonPrimitive(a.profile))));
        s.route("POST", "/api/extension_profile", (r, m) -> withAccount(r, a -> {
            JsonElement body = r.json();
            a.profile = body.isJsonPrimitive() ? body.getAsString() : body.toString();
            changed(a);
            return reply("0", new com.google.gson.JsonPrimitive(a.profile));
        }));
        s.route("PUT", "/api/enableFormfilling", (r, m) -> withAccount(r, a -> {
            for (Map.Entry<String, JsonElement> e : r.object().entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                    a.formFilling = e.getValue().getAsBoolean();
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("enable_formfilling_v2", a.formFilling);
            return ok(d);
        }));

        // secure notes
        s.route("GET", "/api/securenote", (r, m) -> withAccount(r, a -> ok(State.array(a.notes))));
        s.route("POST", "/api/securenote", (r, m) -> withAccount(r, a -> {
            JsonObject n = add(a, a.notes, r.object(), "id");
            changed(a);
            return ok(n);
        }));
        s.route("PUT", "/api/securenote/([^/]+)", (r, m) -> withAccount(r, a -> update(a, a.notes, "id", m.group(1), r.object())));
        s.route("DELETE", "/api/securenote/([^/]+)", (r, m) -> withAccount(r, a -> remove(a, a.notes, "id", m.group(1))));

        // vault items
        s.route("GET", "/api/vault", (r, m) -> withAccount(r, a -> ok(State.array(a.vault))));
        s.route("GET", "/api/vault/([^/]+)", (r, m) -> withAccount(r, a -> found(find(a.vault, "ID", m.group(1)))));
        s.route("POST", "/api/vault", (r, m) -> withAccount(r, a -> {
            JsonObject v = add(a, a.vault, r.object(), "ID");
            changed(a);
            return ok(v);
        }));
        s.route("PUT", "/api/vault/([^/]+)", (r, m) -> withAccount(r, a -> update(a, a.vault, "ID", m.group(1), r.object())));
        s.route("DELETE", "/api/vault/([^/]+)", (r, m) -> withAccount(r, a -> remove(a, a.vault, "ID", m.group(1))));

        // imports from local mode into the cloud account
        s.route("POST", "/api/datacontrol_import", (r, m) -> withCloud(r, a -> imports(a, a.passcards, "ID", r.json())));
        s.route("POST", "/api/securenote_import", (r, m) -> withCloud(r, a -> imports(a, a.notes, "id", r.json())));
        s.route("POST", "/api/vault/import", (r, m) -> withCloud(r, a -> imports(a, a.vault, "ID", r.json())));

        // form-filling patterns, feedback and logs
        s.route("GET", "/api/getPatternByDomain", (r, m) -> {
            JsonObject p = Data.pattern(r.q("domain"));
            JsonObject o = new JsonObject();
            o.addProperty("returncode", "0");
            o.addProperty("SiteID", p == null ? 0 : p.get("SiteId").getAsInt());
            o.addProperty("Pattern", p == null ? "" : p.get("Pattern").getAsString());
            return Res.json(o);
        });
        s.route("GET", "/scout\\.android\\.bundle\\.js", (r, m) -> scout == null ? Res.text(404, "Not Found")
                : new Res(200, "application/javascript; charset=utf-8", scout.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s.route("POST", "/api/sendRealtimeFeedback", (r, m) -> {
            state.record("realtime feedback", r.json());
            return reply("0", new JsonObject());
        });
        s.route("GET", "/api/logReport", (r, m) -> {
            File log = new File(r.q("filePath"));
            if (!log.isFile()) {
                return error(INVALID, "no log file at " + r.q("filePath"));
            }
            JsonObject d = new JsonObject();
            d.addProperty("file_name", log.getName());
            JsonObject rec = d.deepCopy();
            rec.addProperty("content", new String(Files.readAllBytes(log.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            state.record("tower log", rec);
            return ok(d);
        });
    }

    // ----- whose data

    interface Work {
        Res run(Account a) throws Exception;
    }

    /** The account of the call (see the class comment); a session that is not known gets 94010001. */
    Account account(Req r) {
        return account(r.cookie("ci_session"));
    }

    private Account account(String session) {
        if (session == null || session.isEmpty()) {
            synchronized (state) {
                session = state.towerSession;
            }
        }
        return session == null || session.isEmpty() ? state.local : state.session(session);
    }

    private Res withAccount(Req r, Work w) throws Exception {
        Account a = account(r);
        if (a == null) {
            return sessionExpired();
        }
        return run(a, w);
    }

    /** For the cloud account's calls: a signed-in session is required. */
    Res withCloud(Req r, Work w) throws Exception {
        Account a = state.session(r.cookie("ci_session"));
        if (a == null) {
            return sessionExpired();
        }
        return run(a, w);
    }

    /** Whether the call on this thread changed its account's data (null: no call on this thread). */
    private static final ThreadLocal<Boolean> CHANGED = new ThreadLocal<>();

    /**
     * The call under the account's lock; a change is written once the account is free (the hook
     * runs on the app's main looper, where a test may read the account), before the answer.
     */
    private Res run(Account a, Work w) throws Exception {
        CHANGED.set(Boolean.FALSE);
        try {
            synchronized (a) {
                return w.run(a);
            }
        } finally {
            boolean changed = CHANGED.get();
            CHANGED.remove();
            if (changed) {
                state.towerChanged();
            }
        }
    }

    private void changed(Account a) {
        // the tower keeps its account's data in the app's files; the hook writes them again
        if (CHANGED.get() == null) {
            state.towerChanged();
        } else {
            CHANGED.set(Boolean.TRUE);
        }
    }

    // ----- settings and user data

    JsonObject settings(Account a) {
        boolean expired = a.expired();
        int days = a.lite ? 0 : a.remainingDays();
        JsonObject s = new JsonObject();
        s.addProperty("user_name", a.firstName);
        s.addProperty("user_account", a.email);
        s.addProperty("locale", a.locale);
        s.addProperty("env", "production");
        s.addProperty("sorting", "default");
        s.addProperty("note_sorting", "default");
        s.addProperty("idle_for_lock", 5);
        s.addProperty("auto_signin", false);
        s.addProperty("provide_anonymous_feedback", false);
        s.addProperty("is_folder_editable", true);
        s.addProperty("is_passcard_sortable", true);
        s.addProperty("limit_passcard", expired);
        s.addProperty("is_migration_user", false);
        s.addProperty("show_cessp_migration_popup", false);
        s.addProperty("setup_security_question", false);
        s.addProperty("show_license_downgraded_msg", false);
        s.addProperty("show_license_upgraded_msg", false);
        s.addProperty("wtp_enable", false);
        s.addProperty("wtp_level", 0);
        s.addProperty("activation_date", State.date(a.created));
        s.addProperty("is_expired", expired);
        for (Map.Entry<String, JsonElement> e : a.prefs.entrySet()) {
            s.add(e.getKey(), e.getValue().deepCopy());
        }

        JsonObject info = new JsonObject();
        info.addProperty("Account", a.email);
        info.addProperty("FirstName", a.firstName);
        info.addProperty("LastName", a.lastName);
        info.addProperty("Region", "US");
        info.addProperty("CountryID", "US");
        JsonObject auth = new JsonObject();
        auth.addProperty("AccountID", a.id);
        auth.addProperty("AccountToken", a.id.isEmpty() ? "" : State.hex("SHA-256", a.id + a.email));
        JsonObject licence = new JsonObject();
        licence.addProperty("ServiceID", a.lite ? "3062" : "3061");
        licence.addProperty("ServiceName", a.lite ? "Lite" : "Trial");
        licence.addProperty("ServiceStatus", "0");
        licence.addProperty("BizModel", a.lite ? "Free" : "Trial");
        licence.addProperty("Channel", "Retail");
        licence.addProperty("ExpireDate", State.date(a.trialEnds));
        licence.addProperty("RemainDays", String.valueOf(days));
        licence.addProperty("AutoRenew", "N");
        licence.addProperty("AutoRenewPeriod", "0");
        licence.addProperty("IsSoftCancel", "N");
        licence.addProperty("IsAllowPromote", "True");
        licence.addProperty("PID", "");
        licence.addProperty("VID", "");
        licence.addProperty("SN", "");
        licence.addProperty("GUID", a.consumerId);
        licence.addProperty("ServicePID", "");
        JsonObject userLicense = new JsonObject();
        userLicense.add("AccountInfo", info);
        userLicense.add("AccountAuthentication", auth);
        userLicense.add("LicenseInfo", licence);
        s.add("user_license", userLicense);

        JsonObject sub = new JsonObject();
        sub.addProperty("license_type", a.lite ? 0 : expired ? 2 : 1);
        sub.addProperty("license_detail_type", 4); // a licence with an end date (ONE_TIME_PURCHASE), no store subscription
        sub.addProperty("expires", State.date(a.trialEnds));
        sub.addProperty("remain_days", String.valueOf(days));
        sub.addProperty("status_symbol", expired ? 2 : 0);
        sub.addProperty("show_subscription", true);
        sub.addProperty("subscription_button", 1);
        sub.addProperty("subscription_button_link", "");
        sub.addProperty("show_downgrade_to_lite", expired);
        sub.addProperty("downgrade_to_lite_api", "/api/license/downgrade");
        sub.addProperty("show_ak", true); // a retail licence may be activated with a key
        sub.addProperty("show_no_ak_provided", false);
        s.add("subscription_info", sub);

        JsonObject popup = new JsonObject();
        popup.addProperty("goingexpire_14", !a.lite && !expired && days <= 14);
        popup.addProperty("goingexpire_6", !a.lite && !expired && days <= 6);
        popup.addProperty("expired", expired);
        popup.addProperty("retailmigration", false);
        popup.addProperty("ID30_over30days", false);
        s.add("displaypopup", popup);
        return s;
    }

    private static final String[] FIXED = {"user_license", "subscription_info", "is_expired", "limit_passcard",
            "displaypopup", "user_account", "activation_date", "env", "oidc_tokenset", "description",
            "show_license_downgraded_msg", "show_license_upgraded_msg", "is_migration_user"};

    /** Takes the settings a user may change; the licence and account facts stay the server's. */
    private void editPrefs(Account a, JsonObject edits) {
        for (Map.Entry<String, JsonElement> e : edits.entrySet()) {
            boolean fixed = false;
            for (String f : FIXED) {
                fixed |= f.equals(e.getKey());
            }
            if (!fixed && !e.getValue().isJsonNull()) {
                a.prefs.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    JsonObject userdata(Account a) {
        JsonObject d = new JsonObject();
        d.add("masterpassword", one(mp(a)));
        d.add("settings", settings(a));
        d.add("passcard", State.array(a.passcards));
        d.add("folder", State.array(a.folders));
        d.add("securenote", State.array(a.notes));
        return d;
    }

    /** What the tower keeps in the app's files for the app to read (its passcards, notes and vault items). */
    String persistData() {
        Account a = account((String) null);
        if (a == null) {
            return null;
        }
        synchronized (a) {
            JsonObject o = new JsonObject();
            o.add("Passcards", list(a.passcards));
            o.add("Securenote", list(a.notes));
            o.add("Vault", list(a.vault));
            return o.toString();
        }
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.add("data", State.array(items));
        return o;
    }

    // ----- the master-password table

    /** The account's master-password record; its table fields are empty while it has none. */
    private JsonObject mp(Account a) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"Identifier", "Major", "Initiator", "Signature", "Auxiliary", "Hint"}) {
            m.addProperty(f, str(a.masterpassword, f));
        }
        m.addProperty("AccountID", a.id);
        m.addProperty("_ID", a.id);
        m.addProperty("PinId", intOf(a.masterpassword, "PinId"));
        m.addProperty("Version", intOf(a.masterpassword, "Version"));
        m.addProperty("State", a.hasMasterpassword() ? 1 : 0);
        m.addProperty("LastModified", intOf(a.masterpassword, "LastModified"));
        m.addProperty("LastModifier", str(a.masterpassword, "LastModifier"));
        return m;
    }

    private Res create(Account a, JsonObject body) {
        if (a.hasMasterpassword()) {
            return error(MASTERPASSWORD_EXISTS, "the master password was created already");
        }
        JsonObject pin = objectMember(body, "MasterPin");
        if (pin == null || str(pin, "Major").isEmpty()) {
            return error(INVALID, "no master password table");
        }
        setTable(a, pin, str(body, "Hint"));
        JsonObject note = objectMember(body, "PreloadSecureNote");
        if (note != null && !str(note, "NoteTitle").isEmpty()) {
            JsonObject n = new JsonObject();
            n.addProperty("NoteTitle", str(note, "NoteTitle"));
            n.addProperty("NoteBody", str(note, "NoteBody"));
            n.addProperty("Category", 0);
            add(a, a.notes, n, "id");
        }
        JsonObject hidden = objectMember(body, "HiddenProfile");
        if (hidden != null && a.profile.isEmpty()) {
            a.profile = str(hidden, "AccountInfo"); // the account's empty profile, encrypted with the new key: the form fills it
        }
        changed(a);
        return ok(one(mp(a)));
    }

    private Res change(Account a, JsonObject body) {
        if (!a.hasMasterpassword()) {
            return error(NO_MASTERPASSWORD, "no master password to change");
        }
        JsonObject pin = objectMember(body, "masterpassword");
        if (pin == null || str(pin, "Major").isEmpty()) {
            return error(INVALID, "no master password table");
        }
        setTable(a, pin, body.has("Hint") ? str(body, "Hint") : str(a.masterpassword, "Hint"));
        changed(a);
        return reply("0", new JsonObject());
    }

    /** Resets the master password to none, which leaves the data under it unreadable: it goes too. */
    private Res reset(Account a, JsonObject body) {
        boolean proven;
        if (!str(body, "access_token").isEmpty()) {
            JsonObject claims = state.verify(str(body, "access_token"));
            proven = claims != null && a.id.equals(str(claims, "sub"));
        } else {
            proven = a == state.local || (a.email.equalsIgnoreCase(str(body, "account")) && a.password.equals(str(body, "password")));
        }
        if (!proven) {
            return error("94010004", "account and password do not match");
        }
        a.masterpassword = new JsonObject();
        a.passcards.clear();
        a.notes.clear();
        a.vault.clear();
        a.profile = "";
        changed(a);
        return reply("0", new JsonObject());
    }

    private void setTable(Account a, JsonObject pin, String hint) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"Identifier", "Major", "Initiator", "Signature", "Auxiliary"}) {
            m.addProperty(f, str(pin, f));
        }
        m.addProperty("Hint", hint);
        m.addProperty("PinId", intOf(a.masterpassword, "PinId") + 1);
        m.addProperty("Version", intOf(a.masterpassword, "Version") + 1);
        m.addProperty("LastModified", now());
        m.addProperty("LastModifier", "android");
        a.masterpassword = m;
    }

    // ----- items

    /** Stores a copy of the item under a new id (unless it keeps one the account does not use) and returns it. */
    private JsonObject add(Account a, List<JsonObject> items, JsonObject item, String idField) {
        JsonObject o = item.deepCopy();
        String id = str(o, idField);
        if (id.isEmpty() || "0".equals(id) || find(items, idField, id) != null) {
            id = a.newItemId();
        }
        o.addProperty(idField, id);
        o.addProperty("_ID", id);
        if (items == a.folders) {
            o.addProperty("FolderID", Integer.parseInt(id));
            o.addProperty("id", Integer.parseInt(id));
        }
        o.addProperty("AccountID", a.id);
        o.addProperty("Version", 1);
        o.addProperty("Editable", 1);
        stamp(a, items, o);
        if (items == a.vault && intOf(o, "CreatedAt") == 0) {
            o.addProperty("CreatedAt", now());
        }
        synchronized (state) {
            items.add(o);
        }
        return o.deepCopy();
    }

    /** A passcard another of the account's devices stored. */
    JsonObject addPasscard(Account a, JsonObject passcard) {
        JsonObject added;
        synchronized (a) {
            added = add(a, a.passcards, passcard, "ID");
        }
        changed(a);
        return added;
    }

    private Res update(Account a, List<JsonObject> items, String idField, String id, JsonObject edits) {
        JsonObject o = find(items, idField, id);
        if (o == null) {
            return error(INVALID, "no such item: " + id);
        }
        int version = intOf(o, "Version");
        for (Map.Entry<String, JsonElement> e : edits.entrySet()) {
            if (!e.getKey().equals(idField) && !e.getKey().equals("_ID") && !e.getKey().equals("AccountID") && !e.getValue().isJsonNull()) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        o.addProperty("Version", version + 1);
        stamp(a, items, o);
        changed(a);
        return ok(o.deepCopy());
    }

    /** Notes carry their time as text, the other items as a number of seconds. */
    private static void stamp(Account a, List<JsonObject> items, JsonObject o) {
        if (items == a.notes) {
            o.addProperty("LastModified", String.valueOf(now()));
        } else {
            o.addProperty("LastModified", now());
        }
    }

    private Res remove(Account a, List<JsonObject> items, String idField, String id) {
        JsonObject o = find(items, idField, id);
        if (o == null) {
            return error(INVALID, "no such item: " + id);
        }
        synchronized (state) {
            items.remove(o);
        }
        changed(a);
        return ok(o);
    }

    private Res imports(Account a, List<JsonObject> items, String idField, JsonElement body) {
        int added = 0, updated = 0;
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject item = e.getAsJsonObject();
                String id = str(item, idField);
                if (!id.isEmpty() && find(items, idField, id) != null) {
                    update(a, items, idField, id, item);
                    updated++;
                } else {
                    add(a, items, item, idField);
                    added++;
                }
            }
        }
        if (added + updated == 0) {
            return error(INVALID, "nothing to import");
        }
        changed(a);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.addProperty("success", added + updated);
        o.addProperty("_new", added);
        o.addProperty("_update", updated);
        o.addProperty("data", "");
        return Res.json(o);
    }

    /** A second passcard for the same account name on the same domain. */
    private boolean duplicate(Account a, JsonObject p, String exceptId) {
        String hash = str(State.get(p, "Attr") instanceof JsonObject ? (JsonObject) State.get(p, "Attr") : null, "AccountHash");
        if (hash.isEmpty()) {
            return false;
        }
        for (JsonObject o : a.passcards) {
            JsonElement attr = State.get(o, "Attr");
            if (!str(o, "ID").equals(exceptId) && str(o, "Domain").equalsIgnoreCase(str(p, "Domain"))
                    && attr instanceof JsonObject && hash.equals(str((JsonObject) attr, "AccountHash"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject folder(JsonObject body) {
        String name = str(body, "FolderName");
        if (name.isEmpty()) {
            name = str(body, "name");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (name.isEmpty() && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                name = e.getValue().getAsString();
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("FolderName", name);
        f.addProperty("DisplayName", name);
        return f;
    }

    static JsonObject find(List<JsonObject> items, String idField, String id) {
        for (JsonObject o : items) {
            if (str(o, idField).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static Res found(JsonObject o) {
        return o == null ? error(INVALID, "no such item") : ok(o.deepCopy());
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject objectMember(JsonObject o, String name) {
        JsonElement e = State.get(o, name);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static int intOf(JsonObject o, String name) {
        try {
            return Integer.parseInt(str(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
