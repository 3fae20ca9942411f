/*
 * Sends a request to reset the master password with an account token to either the portal or the
 * tower backend, and picks the matching pair of success and fail event ids in the constructor. The
 * constructor builds the single Call. executeAsync enqueues it. The callback turns the reply into
 * one RetrofitHttpEvent. On success it first clears the stored master-PIN hint and table and marks
 * the app extension as having no master PIN. Every HTTP response, success or not, then requests a
 * vault sync; transport failures in onFailure do not.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AccountAccessToken;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Builds one reset-master-password call against either the portal or the tower backend and reports
 * the outcome as a RetrofitHttpEvent posted through EventBus.getDefault().post.
 */
public class ResetMasterPasswordWithTokenTask {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ResetMasterPasswordWithTokenTask.class), "[OID][Task][Reset] ");

    private Context mContext = null;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<PureResponseBean> call = null;
    /**
     * Set once in the constructor from the portal flag: 1242/1243 for portal, 1240/1241 for tower.
     */
    private int mDatumFAILEvent, mDatumSUCCEvent;
    /**
     * Passed along when failure events are built by BestOnFailureRetrofitEvent.
     */
    private Boolean mPortal = false;

    /**
     * portal is a Boolean unboxed at the if, so a null value throws NullPointerException;
     * sessionKey gets a "ci_session=" prefix before reaching the API method.
     */
    public ResetMasterPasswordWithTokenTask(Context context, Boolean portal, String sessionKey, String accountToken) {
        Log.info("ResetMasterPasswordWithTokenTask() constructor");
        mContext = context;
        mPortal = portal;

        if (portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1242;
            mDatumFAILEvent = 1243;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1240;
            mDatumFAILEvent = 1241;
        }

        // The call is only built here; nothing goes over the network until executeAsync.
        call = mBaseAPI.resetmasterpasswordWithToken("ci_session=" + sessionKey, new AccountAccessToken(accountToken));
    }

    /**
     * A Retrofit Call can be sent only once, so calling executeAsync twice on the same task throws
     * IllegalStateException.
     */
    public void executeAsync() {
        call.enqueue(new RetrofitCallback<PureResponseBean>(mContext) {

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure: Callback PORTAL_RESETMASTERPASSWORD_FAIL");

                Log.debug("Callback PORTAL_RESETMASTERPASSWORD_FAIL");

                RetrofitHttpEvent eventOnFailure = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(eventOnFailure);
            }

            @Override
            public void onResponse(Response<PureResponseBean> response) {
                super.onResponse(response);
                PureResponseBean pureResponseBean = response.body();

                // A null body, such as on an HTTP error status, is logged as "null" and reported
                // through the fail event.
                String strResponse = String.valueOf(pureResponseBean);
                Log.debug("Response: " + strResponse);

                RetrofitHttpEvent event;
                // Only the exact string "0" counts as success; "00", any other code or a null code
                // takes the fail branch.
                String returncode = pureResponseBean != null ? pureResponseBean.getReturncode() : null;
                if ("0".equals(returncode)) {
                    Log.debug("Portal reset OK.");
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, null);

                    Log.debug("Clear app's MASTERPIN_TABLE");
                    // The hint is cleared, then the shared EnvProperty table is emptied before it
                    // is persisted, so the in-memory and stored tables hold the same empty value.
                    AccountStatusHelper.setMPHint(mContext, "");
                    EnvProperty.MASTERPIN_TABLE = "";
                    AccountStatusHelper.setMPtable(mContext, EnvProperty.MASTERPIN_TABLE);
                    AppExtensionHelper.setAppExtensionNoMasterPin(mContext, true);
                    Log.debug("Callback PORTAL_RESETMASTERPASSWORD_SUCC");
                } else {
                    // The fail event carries the server return code, or null when the body was
                    // null, and an empty message.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, "");
                    Log.debug("Callback PORTAL_RESETMASTERPASSWORD_FAIL");
                }
                // Posted before the vault sync is requested.
                EventBus.getDefault().post(event);

                Log.debug("Notify update secure note");
                VaultHelper vaultHelper = VaultHelper.getInstance(mContext);
                // Runs after every HTTP response, including failed resets, but not from onFailure.
                vaultHelper.doSyncVaults();
            }
        });
    }
}
