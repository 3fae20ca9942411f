/*
 * Asks the portal whether a master password is stored in the cloud for a session.
 * hasMasterPassword does this as a blocking call, and executeAsync does it in the background,
 * posting event 1144 with the data for return code "0" and 1145 otherwise. Both paths share the
 * one Call built in the constructor, so only one of them can run per instance. The blocking path
 * stores the response and its return code in fields that checkReturnCode and getReturnCode read
 * afterwards. The static _handleMPResponse applies a response to local state.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.MPResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetCloudMasterPasswordTask {
    final static Logger Log = LoggerFactory.getLogger(GetCloudMasterPasswordTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<MPResponse> call = null;
    private Context mContext;
    /**
     * Set only by hasMasterPassword, so it stays false until that method has completed.
     */
    private boolean mHasMasterPassword = false;
    private MPResponse mMasterPasswordResponse = null;
    /**
     * Starts as "0", so getReturnCode reports "0" until a blocking call has finished;
     * checkReturnCode overwrites it.
     */
    private String mReturnCode = "0";

    public GetCloudMasterPasswordTask(Context context, String session) {
        this.mContext = context;
        this.mBaseAPI = new PortalRetrofit().getBaseAPI();
        // Unlike the vault, pass card and secure note tasks, this sends the session prefixed with
        // "ci_session=".
        this.call = mBaseAPI.masterpassword("ci_session=" + session);
    }

    /**
     * Blocking request; must not run on the main thread. A null body throws an IOException.
     */
    public boolean hasMasterPassword() throws IOException {
        // execute() runs on the calling thread. Retrofit's body() is null for non-2xx responses,
        // and the check below turns that into an IOException.
        mMasterPasswordResponse = call.execute().body();
        if (mMasterPasswordResponse == null) {
            throw new IOException("Empty master password response");
        }
        mHasMasterPassword = checkReturnCode();
        return mHasMasterPassword;
    }

    public String getReturnCode(){
        return mReturnCode;
    }

    /**
     * Reads mMasterPasswordResponse, so it must be called only after hasMasterPassword has stored
     * a non-null response. Both the no-password code and every other non-"0" code return false;
     * callers that need to tell them apart read getReturnCode.
     */
    protected boolean checkReturnCode() {
        mReturnCode = mMasterPasswordResponse.getReturncode();
        if (TextUtils.equals(mReturnCode, "0")) {
            return true;
        } else if(TextUtils.equals(mReturnCode, String.valueOf(94010002))) {
            // no master password stored in the cloud
            return false;
        }
        return false;
    }

    public void executeAsync() {
        Log.debug("Starting to check cloud master password");
        call.enqueue(new RetrofitCallback<MPResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1145, true);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<MPResponse> response) {
                // Unlike the other tasks, a null return code here throws instead of
                // posting a failure event.
                MPResponse mpResponse = response.body();
                if (mpResponse == null) {
                    onFailure(new IOException("Empty master password response"));
                    return;
                }

                RetrofitHttpEvent event;
                String returnCode = mpResponse.getReturncode();
                if (returnCode.equals("0")) {
                    event = new RetrofitHttpEvent(
                            1144,
                            mpResponse.getData());
                } else {
                    // The failure message comes from getData().getDescription(), so a non-"0"
                    // reply must still carry a data object.
                    event = new RetrofitHttpEvent(
                            1145,
                            null,
                            returnCode,
                            mpResponse.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }

        });
    }

    /**
     * Static and independent of the task's Call, so a caller can pass in a response obtained by
     * either path. A "0" response is handed to ResponseUtils.processMasterpasswordBean. The
     * no-password code clears the hint and the table. Any other return code changes nothing.
     */
    public static void _handleMPResponse(Context context, MPResponse mpResponse) {

        final String returnCode = mpResponse.getReturncode();
        if (TextUtils.equals(returnCode, "0")) {
            ResponseUtils.processMasterpasswordBean(context, mpResponse.getData(), false);
        } else if (TextUtils.equals(returnCode, String.valueOf(94010002))) {
            AccountStatusHelper.setMPHint(context, "");
            // Clears the static EnvProperty copy as well as the table stored through
            // AccountStatusHelper.
            EnvProperty.MASTERPIN_TABLE = "";
            AccountStatusHelper.setMPtable(context, "");
        }
    }
}
