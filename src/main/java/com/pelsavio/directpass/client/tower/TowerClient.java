/*
 * Singleton front end that starts asynchronous tower requests. Each method names its endpoint and
 * lets executeApi build the Retrofit Call. It then enqueues the call with a ResponseBodyCallback
 * that reports through the inherited mHandler to the caller's callback, and returns a clone. The
 * action string picks the HTTP method inside executeApi, so one method can add, update, delete or
 * fetch. A method returns null and sends nothing when executeApi finds no matching call or a
 * checked argument is missing.
 */
package com.pelsavio.directpass.client.tower;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.client.ResponseBodyCallback;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.FolderResponseBean;
import com.pelsavio.directpass.model.FormFillingResponseBean;
import com.pelsavio.directpass.model.LogReportResponseBean;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.PasswordResponseBean;
import com.pelsavio.directpass.model.ProfileResponse;
import com.pelsavio.directpass.model.TowerInfoResponseBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class TowerClient extends TowerBaseClient {

    static final Logger Log = LoggerFactory.getLogger(TowerClient.class);

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TowerClient sInstance;

    public static TowerClient getInstance() {
        if (null == sInstance) {
            synchronized (TowerClient.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two clients.
                if (null == sInstance) {
                    sInstance = new TowerClient();
                }
            }
        }
        return sInstance;
    }

    public Call<TowerInfoResponseBean> getTowerInfo(Context context, String action, @Nullable Object obj, ResponseCallback callback) {
        Log.debug("");
        Call<TowerInfoResponseBean> call = (Call<TowerInfoResponseBean>) executeApi(context, "/api/getTowerInfo", action, obj, callback);
        if (null != call) {
            call.enqueue(new ResponseBodyCallback<>("/api/getTowerInfo", action, mHandler, callback));
            // The enqueued call is the one sent. The returned clone is a fresh, unexecuted copy,
            // so cancelling it does not cancel the request in flight, and executing it sends the
            // request again.
            return call.clone();
        }
        return null;
    }

    public Call<FormFillingResponseBean> formFilling(Context context, String action, @NonNull Object obj, ResponseCallback callback) {
        Log.debug("");
        Call<FormFillingResponseBean> call;
        // obj is checked despite @NonNull, since the annotation is not enforced at run time. A
        // null obj returns null before executeApi, so init and the callback are never reached.
        if (null != obj) {
            call = (Call<FormFillingResponseBean>) executeApi(context, "/api/enableFormfilling", action, obj, callback);
            if (null != call) {
                call.enqueue(new ResponseBodyCallback<>("/api/enableFormfilling", action, mHandler, callback));
                return call.clone();
            }
        }
        return null;
    }

    public Call<LogReportResponseBean> sendLog(Context context, String action, @NonNull Object obj, ResponseCallback callback) {
        Log.debug("");
        Call<LogReportResponseBean> call;
        // obj is cast to String before the check, so a non-String obj throws ClassCastException;
        // null or "" returns null.
        if (!TextUtils.isEmpty((String) obj)) {
            call = (Call<LogReportResponseBean>) executeApi(context, "/api/logReport", action, obj, callback);
            if (null != call) {
                call.enqueue(new ResponseBodyCallback<>("/api/logReport", action, mHandler, callback));
                return call.clone();
            }
        }
        return null;
    }

    public Call<ProfileResponse> extensionProfile(Context context, String action, @Nullable Object obj, ResponseCallback callback) {
        Log.debug("");
        Call<ProfileResponse> call = (Call<ProfileResponse>) executeApi(context, "/api/extension_profile", action, obj, callback);
        if (null != call) {
            call.enqueue(new ResponseBodyCallback<>("/api/extension_profile", action, mHandler, callback));
            return call.clone();
        }
        return null;
    }

    public Call<FolderListResponseBean> folderList(Context context, String action, @Nullable Object obj, ResponseCallback callback) {
        Log.debug("");
        // folderList and folder share this endpoint. With any action other than POST, PUT or
        // DELETE, a null obj lists all folders and an Integer obj fetches that one folder.
        Call<FolderListResponseBean> call = (Call<FolderListResponseBean>) executeApi(context, "/api/folder", action, obj, callback);
        if (null != call) {
            call.enqueue(new ResponseBodyCallback<>("/api/folder", action, mHandler, callback));
            return call.clone();
        }
        return null;
    }

    public Call<FolderResponseBean> folder(Context context, String action, @NonNull Object obj, ResponseCallback callback) {
        Log.debug("");
        Call<FolderResponseBean> call;
        if (null != obj) {
            call = (Call<FolderResponseBean>) executeApi(context, "/api/folder", action, obj, callback);
            if (null != call) {
                call.enqueue(new ResponseBodyCallback<>("/api/folder", action, mHandler, callback));
                return call.clone();
            }
        }
        return null;

    }

    public Call<PasswordResponseBean> extensionPassCard(Context context, String action, @Nullable Object obj, ResponseCallback callback) {
        Log.debug("");
        // The action chooses add, update, delete, single get or list; for DELETE and single get,
        // obj must be the pass card id String.
        Call<PasswordResponseBean> call = (Call<PasswordResponseBean>) executeApi(context, "/api/extension_passcard", action, obj, callback);
        if (null != call) {
            call.enqueue(new ResponseBodyCallback<>("/api/extension_passcard", action, mHandler, callback));
            return call.clone();
        }
        return null;
    }

    public Call<MasterPinBean> changeMasterPassword(Context context, String action, @Nullable Object obj, ResponseCallback callback) {
        Log.debug("");
        // obj is passed on as the MasterPinBean body; unlike formFilling, a null obj is not
        // checked here.
        Call<MasterPinBean> call = (Call<MasterPinBean>) executeApi(context, "/api/masterpassword/change", action, obj, callback);
        if (null != call) {
            call.enqueue(new ResponseBodyCallback<>("/api/masterpassword/change", action, mHandler, callback));
            return call.clone();
        }
        return null;
    }
}
