/*
 * Keeps the in-memory secure note list, saves every change through NoteHelper, and runs loading
 * and decryption on its own HandlerThread. One shared instance is returned by getInstance. Add,
 * edit and delete are synchronized and call back on the caller's thread. getNotes and decryptNotes
 * queue work that swaps mItems inside a synchronized block and calls back on the background
 * thread. Edit and delete act on the index stored by updateCurrentNote. A static flag records that
 * decryption has finished, so later unforced loads can skip it.
 */
package com.pelsavio.directpass.fragment.note;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.helper.NoteHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureNoteRemoteSource implements SecureNoteDataSource {
    static final Logger Log = LoggerFactory.getLogger(SecureNoteRemoteSource.class);

    /**
     * Handed to callbacks by reference, so the view holds and sorts this same list object.
     */
    private ArrayList<UserDataResponse.DataBean.SecurenoteBean> mItems;
    /**
     * Set by updateCurrentNote from a list click; it is the index that editNote and deleteNote
     * change.
     */
    private int mCurrentNotePosition;
    /**
     * A single background thread, so queued loads and decryptions run one at a time in the order
     * they were posted.
     */
    private HandlerThread mThread;
    private Handler mHandler;

    private Context mContext;

    /**
     * Set to true after the first finished decryption; decryptNotes reads it to skip repeat work.
     */
    private static boolean sNoteBodyDecrypted = false;

    private static SecureNoteRemoteSource sInstance;

    private UserDataResponse.DataBean.SecurenoteBean getEditedNoteItem(UserDataResponse.DataBean.SecurenoteBean item) {
        // The flags stop already-plain text from being decrypted a second time. lastModified is
        // parsed as a long for the relative time, so a non-numeric value throws
        // NumberFormatException.
        if (!item.isNoteTitleDecrypted()) {
            item.setNoteTitle(CommonUtils.decryptString(mContext, item.getNoteTitle()));
            item.setNoteTitleDecrypted(true);
        }

        if (!item.isNoteBodyDecrypted()) {
            item.setNoteBody(CommonUtils.decryptString(mContext, item.getNoteBody()));
            item.setNoteBodyDecrypted(true);
        }
        item.setRelativeTime(NoteHelper.getRelativeTime(mContext, Long.valueOf(item.getLastModified())));
        return item;
    }

    public static SecureNoteRemoteSource getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SecureNoteRemoteSource.class) {
                // The context from the first call is kept for the instance's lifetime.
                sInstance = new SecureNoteRemoteSource(context);
            }
        }
        return sInstance;
    }

    private SecureNoteRemoteSource(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
        mThread = new HandlerThread("Secure-Note-Thread");
        // The thread must be started before getLooper; otherwise there is no looper for the
        // Handler.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public synchronized void addNote(UserDataResponse.DataBean.SecurenoteBean item, @NonNull AddSecureNoteCallback callback) {
        // A null item is ignored and no callback is made. Otherwise the note is appended, the
        // whole list is saved, and the caller is answered.
        if (item != null) {
            mItems.add(getEditedNoteItem(item));
            NoteHelper.getInstance(mContext).replaceSecureNotes(mItems);
            callback.onNoteLoaded(mItems);
        }
    }

    /**
     * Decrypts all notes on the background thread, unless they are already decrypted,
     * no sync is pending and the load is not forced.
     */
    @Override
    public void decryptNotes(boolean isForced, @NonNull GetSecureNoteBodyDataCallback callback) {
        // Example: after one decryption the flag is true; a later unforced call while isSynced()
        // is false goes straight to onNoteAlreadyLoaded. A forced call always decrypts again.
        if (sNoteBodyDecrypted && !NoteHelper.getInstance(mContext).isSynced() && !isForced) {
            Log.debug("already loaded...");
            callback.onNoteAlreadyLoaded();
        } else {
            Log.debug("decrypting notes...");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Holds the same lock as add, edit and delete, so the list swap and the
                    // callback cannot interleave with them.
                    synchronized (SecureNoteRemoteSource.this) {
                        mItems = NoteHelper.getInstance(mContext).decryptedSecureNotes();
                        callback.onNoteLoaded(mItems);
                    }
                    // The flag is set and the sync is started only after the decrypted list has
                    // been delivered.
                    sNoteBodyDecrypted = true;
                    NoteHelper.getInstance(mContext).doSyncNotes(false);
                }
            });
        }
    }

    @Override
    public synchronized void deleteNote(@NonNull DeleteSecureNoteCallback callback) {
        // The stored position must be a valid index, or ArrayList.remove throws
        // IndexOutOfBoundsException.
        mItems.remove(mCurrentNotePosition);
        NoteHelper.getInstance(mContext).replaceSecureNotes(mItems);
        callback.onNoteLoaded(mCurrentNotePosition, mItems);
    }

    @Override
    public synchronized void editNote(UserDataResponse.DataBean.SecurenoteBean item, @NonNull EditSecureNoteCallback callback) {
        if (item != null) {
            // Replaces the entry at the stored position with the decrypted copy of the item, then
            // saves the list.
            mItems.set(mCurrentNotePosition, getEditedNoteItem(item));
            NoteHelper.getInstance(mContext).replaceSecureNotes(mItems);
            callback.onNoteLoaded(mItems);
        }
    }

    /**
     * Loads the currently saved notes on the background thread.
     */
    @Override
    public void getNotes(@NonNull GetSecureNoteDataCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug("get current notes...");
                synchronized (SecureNoteRemoteSource.this) {
                    // Replaces the list with the saved notes; the caller may then request
                    // decryption.
                    mItems = NoteHelper.getInstance(mContext).getCurrentSecureNotes();
                    callback.onNoteLoaded(mItems);
                }
            }
        });
    }

    @Override
    public void updateCurrentNote(int position) {
        mCurrentNotePosition = position;
    }
}
