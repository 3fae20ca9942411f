/*
 * Sends a reset-master-password request to either the portal or the tower API and reports the
 * outcome as a RetrofitHttpEvent on the default EventBus. On a returncode of "0" it also clears
 * the locally stored master password hint and table and flags the app extension as having no
 * master pin. After any HTTP response, success or not, it starts a vault sync.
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
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class ResetMasterPasswordTask {

  static final Logger Log = LoggerFactory.getLogger(ResetMasterPasswordTask.class);
  private Context mContext;
  private RetrofitBaseApi mBaseAPI = null;
  private int mDatumSUCCEvent;
  private int mDatumFAILEvent;
  private Call<PureResponseBean> call = null;
  private Boolean mPortal;

  /**
   * isPortal is unboxed by the if below, so it must not be null. It selects both the API and the
   * pair of event codes: 1242 and 1243 for portal, 1240 and 1241 for tower.
   */
  public ResetMasterPasswordTask(Context context, Boolean isPortal, String session_id, AccountData accountData) {
    mContext = context;
    mPortal = isPortal;
    if (mPortal) {
      mBaseAPI = new PortalRetrofit().getBaseAPI();
      mDatumSUCCEvent = 1242;
      mDatumFAILEvent = 1243;
    } else {
      mBaseAPI = new TowerRetrofit().getBaseAPI();
      mDatumSUCCEvent = 1240;
      mDatumFAILEvent = 1241;
    }
    // The "ci_session=" prefix is added here, so callers pass the bare session id. The Call is
    // only created here, and nothing is sent until executeAsync.
    call = mBaseAPI.resetmasterpassword("ci_session=" + session_id, accountData);
  }

  public void executeAsync() {
    call.enqueue(new RetrofitCallback<PureResponseBean>(mContext) {
      @Override
      public void onFailure(Throwable t) {
        super.onFailure(t);
        RetrofitHttpEvent httpevent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
        EventBus.getDefault().post(httpevent);
      }

      @Override
      public void onResponse(Response<PureResponseBean> response) {
        super.onResponse(response);
        RetrofitHttpEvent httpevent = null;
        // An error response with no body is reported as a failure.
        PureResponseBean body = response.body();
        String returncode = body == null ? null : body.getReturncode();
        // Comparing from the literal keeps a null returncode, from a missing body, on the failure
        // path instead of throwing.
        if ("0".equals(returncode)) {
          httpevent = new RetrofitHttpEvent(mDatumSUCCEvent, null);

          AccountStatusHelper.setMPHint(mContext, "");
          // The in-memory EnvProperty value is cleared along with the stored table, so both agree
          // after the reset.
          EnvProperty.MASTERPIN_TABLE = "";
          AccountStatusHelper.setMPtable(mContext, EnvProperty.MASTERPIN_TABLE);
          AppExtensionHelper.setAppExtensionNoMasterPin(mContext, true);

        } else {
          // returncode can be null here when the response had no body.
          httpevent = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, "");
        }
        EventBus.getDefault().post(httpevent);

        // Runs after the event is posted, for both success and failure responses, but not from
        // onFailure.
        VaultHelper.getInstance(mContext).doSyncVaults();
      }
    });
  }
}
