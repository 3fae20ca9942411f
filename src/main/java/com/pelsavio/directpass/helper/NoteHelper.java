/*
 * Keeps one static list of secure notes that every caller shares. getCurrentSecureNotes fills it
 * from the JSON that PassCardHelper reads synchronously, decryptedSecureNotes decrypts titles and
 * bodies in place on that same list, and replaceSecureNotes or clearSecureNotes swap in another
 * list. sForceRefresh is set and cleared only through doSyncNotes; while it is true, every read
 * parses the file again, so the flag must be turned off once the reload has been taken. The
 * per-note decrypted flags are the only guard against decrypting a value twice. Nothing is
 * synchronized, so reads and swaps must stay on one worker thread.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local copy of the secure notes: loaded from the tower's data file ("Securenote"), decrypted
 * in place, replaced by the screens after their edits, reloaded while a sync is pending. Like
 * VaultHelper, the state is static and meant for one worker thread.
 */
public class NoteHelper {

    static final Logger Log = LoggerFactory.getLogger(NoteHelper.class);

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile NoteHelper sInstance = null;
    /**
     * Static and replaced rather than cleared, so a list handed out earlier keeps its old contents
     * after a swap.
     */
    private static ArrayList<UserDataResponse.DataBean.SecurenoteBean> sNotes = new ArrayList<>();
    /**
     * While true, getCurrentSecureNotes reloads on every call and checkCurrentSecureNoteState
     * always answers false.
     */
    private static boolean sForceRefresh = false;

    private Context mContext;

    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static NoteHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NoteHelper.class) {
                if (sInstance == null) {
                    sInstance = new NoteHelper(context);
                }
            }
        }
        return sInstance;
    }

    private NoteHelper(Context context) {
        mContext = context;
    }

    /** Seconds since the epoch that a note's LastModified holds; 0 when it is empty or not a number. */
    public static long getTimeStamp(String lastModified) {
        if (TextUtils.isEmpty(lastModified)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first: " 42 " gives 42, while "abc" gives 0 and a
            // debug line.
            return Long.parseLong(lastModified.trim());
        } catch (NumberFormatException e) {
            Log.debug("not a timestamp: " + lastModified);
            return 0;
        }
    }

    /** "5 minutes ago" and the like for a time in epoch seconds. */
    public static String getRelativeTime(Context context, Long timeStamp) {
        // Null is treated as 0, the epoch, and seconds become milliseconds: 90 gives 90000.
        long millis = (timeStamp == null ? 0 : timeStamp) * 1000;
        // The minimum resolution is a minute, so a span shorter than that is reported in minutes,
        // not seconds.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** True when a cached note still holds an encrypted title or body, unless a reload is pending. */
    public boolean checkCurrentSecureNoteState() {
        // A pending reload brings in freshly parsed beans anyway, so the beans cached now are not
        // checked.
        if (!sForceRefresh) {
            for (UserDataResponse.DataBean.SecurenoteBean note : sNotes) {
                // A note counts as still encrypted when either its title or its body has not been
                // decrypted.
                if (!(note.isNoteTitleDecrypted() && note.isNoteBodyDecrypted())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearSecureNotes() {
        sNotes = new ArrayList<>();
    }

    /** The current notes with title and body decrypted in place, each at most once. */
    @WorkerThread
    public ArrayList<UserDataResponse.DataBean.SecurenoteBean> decryptedSecureNotes() {
        // getCurrentSecureNotes may reload and replace sNotes first, so the loop runs over the
        // list that is returned below.
        for (UserDataResponse.DataBean.SecurenoteBean note : getCurrentSecureNotes()) {
            if (!note.isNoteTitleDecrypted()) {
                // The flag is set right after each decryption, so a later call skips fields that
                // are already plain text.
                note.setNoteTitle(CommonUtils.decryptString(mContext, note.getNoteTitle()));
                note.setNoteTitleDecrypted(true);
            }
            if (!note.isNoteBodyDecrypted()) {
                note.setNoteBody(CommonUtils.decryptString(mContext, note.getNoteBody()));
                note.setNoteBodyDecrypted(true);
            }
        }
        // Callers get the live cache itself, so their edits change what every other reader sees.
        return sNotes;
    }

    /** True while a sync is pending, i.e. the next read reloads the file. */
    public boolean isSynced() {
        return sForceRefresh;
    }

    public void doSyncNotes(boolean sync) {
        Log.debug("sync notes: " + sync);
        sForceRefresh = sync;
    }

    /** The cached notes, reloaded from the tower's file when empty or while a sync is pending. */
    @WorkerThread
    public ArrayList<UserDataResponse.DataBean.SecurenoteBean> getCurrentSecureNotes() {
        if (sNotes.isEmpty() || sForceRefresh) {
            // The flag is not cleared here; reloads repeat until doSyncNotes(false). An empty
            // result also leaves the cache empty, so the next call reads the file again.
            sNotes = loadTowerSecureNotes();
        }
        return sNotes;
    }

    /** The screens' list becomes the cache itself. */
    public ArrayList<UserDataResponse.DataBean.SecurenoteBean> replaceSecureNotes(ArrayList<UserDataResponse.DataBean.SecurenoteBean> notes) {
        // The list is stored as given, not copied; null becomes a new empty list.
        sNotes = notes != null ? notes : new ArrayList<UserDataResponse.DataBean.SecurenoteBean>();
        return sNotes;
    }

    private ArrayList<UserDataResponse.DataBean.SecurenoteBean> loadTowerSecureNotes() {
        ArrayList<UserDataResponse.DataBean.SecurenoteBean> notes = new ArrayList<>();
        // The same file also holds the passcards that PasswordHelper parses.
        String response = PassCardHelper.getInstance(mContext).readNativeFileSync();
        if (TextUtils.isEmpty(response)) {
            return notes;
        }
        try {
            JSONObject object = new JSONObject(response);
            // isNull is true both for a missing key and for a JSON null, and either case gives an
            // empty list.
            if (!object.isNull("Securenote")) {
                // getString turns a nested object into its JSON text, so Gson parses the value
                // whether it is stored as text or as an object.
                SecureNoteListResponse list = new Gson().fromJson(object.getString("Securenote"), SecureNoteListResponse.class);
                // Only return code "0" with non-null data adds notes; any other code leaves the
                // list empty.
                if (list != null && TextUtils.equals(list.getReturncode(), "0") && list.getData() != null) {
                    List<UserDataResponse.DataBean.SecurenoteBean> data = list.getData();
                    notes.addAll(data);
                }
            }
        } catch (JSONException e) {
            // A malformed file is logged and yields the empty list, so callers see no notes rather
            // than an error.
            Log.error("loadTowerSecureNotes: " + e);
        }
        return notes;
    }
}
