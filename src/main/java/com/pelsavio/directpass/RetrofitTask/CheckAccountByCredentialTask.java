/*
 * Verifies account credentials against the portal, either blocking through execute or
 * asynchronously through executeAsync. The async path posts event 1190 or 1191 on EventBus. On
 * success it also stores the ci_session Set-Cookie header in the static EnvProperty.Set_Cookie_STR
 * for later portal calls. Both methods use the same Call, so only one of them can be used per task
 * instance.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.properties.EnvProperty;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class CheckAccountByCredentialTask {

    static final org.slf4j.Logger Log = LoggerFactory.getLogger(CheckAccountByCredentialTask.class);

    private final int mDatumSUCCEvent, mDatumFAILEvent;
    private Context mContext;
    private Boolean mPortal;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<CheckAccountResponse> call = null;

    /**
     * The task is always tied to the portal (mPortal is true). btoken goes to the API method
     * together with the credential payload.
     */
    public CheckAccountByCredentialTask(Context context, AccountCredentialData payload,
                                        String btoken) {
        mContext = context;
        mPortal = true;
        mBaseAPI = new PortalRetrofit().getBaseAPI();

        mDatumSUCCEvent = 1190;
        mDatumFAILEvent = 1191;

        call = mBaseAPI.checkAccountByCredential(payload, btoken);
    }

    /**
     * Blocks the calling thread and returns the body, which is null on a non-2xx status. Network
     * errors surface as IOException. No event is posted and no cookie is saved on this path.
     */
    public CheckAccountResponse execute() throws IOException {
        Response<CheckAccountResponse> response = call.execute();
        return response.body();
    }

    public void executeAsync() {

        call.enqueue(new RetrofitCallback<CheckAccountResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent,
                        mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<CheckAccountResponse> response) {

                super.onResponse(response);

                CheckAccountResponse res = response.body();

                // A null body posts the fail event with the HTTP status.
                if (res == null) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null,
                            String.valueOf(response.code()), response.message()));
                    return;
                }

                RetrofitHttpEvent event;

                String Returncode = res.getReturncode();

                // If the account is checked successfully by portal,
                //  the session id will be returned via set-cookie
                if (Returncode.equals("0")) {

                    // OkHttp returns an empty list when no Set-Cookie header is present; then the
                    // stored cookie stays as it was.
                    List<String> listOfSetCookie = response.headers().values("Set-Cookie");

                    // Save ci_session used by as Cookie header by subsequent Portal API invokes
                    for(String str : listOfSetCookie) {
                        if(str.contains("ci_session")) {
                            // The whole header value is stored, including any attributes after the
                            // name=value pair.
                            EnvProperty.Set_Cookie_STR = str;
                        }
                    }

                    event = new RetrofitHttpEvent(mDatumSUCCEvent, res.getData());
                }
                else {
                    // A non-"0" code posts 1191 with the code and the description from the
                    // response data.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, Returncode, res.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }

}
