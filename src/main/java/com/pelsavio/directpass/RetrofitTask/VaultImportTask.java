/*
 * Turns vault list entries into import payloads and uploads them to the portal in one request per
 * instance. Callers split the vault into batches, and the lastBatch flag picks success event 1522
 * for the final batch and 1521 for the others. Any failure, including transport errors, unreadable
 * replies and non-zero codes, becomes 1523. The backend is always the portal.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.VaultCloudImportPayload;
import com.pelsavio.directpass.model.VaultListResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class VaultImportTask {
    private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(VaultImportTask.class), "[VaultImportTask] ");

    private Context mContext;
    private Call<ResponseBody> mCall;
    private boolean mLastBatch;

    /**
     * Entries keep their list order in the payload, and an empty list sends an empty array; the
     * call is built here and sent later.
     */
    public VaultImportTask(Context context, String ci_session, List<VaultListResponse.DataBean> list, boolean lastBatch) {
        List<VaultCloudImportPayload> payloads = new ArrayList<>();
        for (int i=0; i<list.size(); i++) {
            payloads.add(transform(list.get(i)));
        }

        mContext = context;
        mCall = (new PortalRetrofit()).getBaseAPI()
                .vaultImport("ci_session=" + ci_session, payloads);
        mLastBatch = lastBatch;
    }

    /**
     * Copies ten fields one to one, in the order the payload constructor expects.
     */
    VaultCloudImportPayload transform(VaultListResponse.DataBean bean) {
        VaultCloudImportPayload payload;
        payload = new VaultCloudImportPayload(
                bean.getID(),
                bean.getAttr(),
                bean.getTitle(),
                bean.getContent(),
                bean.getExtraNote(),
                bean.getCategory(),
                bean.getReportMeasure(),
                bean.getLastModified(),
                bean.getCreatedAt(),
                bean.getLastUsed()
        );
        return payload;
    }

    public void executeAsync() {
        mCall.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Transport failures are always flagged as portal calls, since this task only uses
                // the portal.
                RetrofitHttpEvent result = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1523, true);
                EventBus.getDefault().post(result);
            }

            public void onResponse(Response<ResponseBody> response) {
                super.onResponse(response);

                RetrofitHttpEvent result = null;
                // These defaults apply only until the reply is parsed; the catch path does not use
                // them.
                String returnCode = "-1";
                String returnMsg = "";

                try {
                    String strRet = response.body().string();
                    Log.info("api/vault/import:" + strRet);
                    JSONObject objRet = new JSONObject(strRet);
                    // optString returns "" for a missing key, so Integer.valueOf then throws and
                    // the reply ends in the catch as 1523; a value such as "abc" does the same.
                    returnCode = objRet.optString("returncode");
                    int code = Integer.valueOf(returnCode);
                    if (code==0) {
                        // Only the batch the caller marks as last reports completion of the whole
                        // import.
                        if (mLastBatch) {
                            result = new RetrofitHttpEvent(1522, null);
                        } else {
                            result = new RetrofitHttpEvent(1521, null);
                        }
                    } else {
                        // On a non-zero code, the "data" field is the message, and a reply without
                        // it throws into the catch.
                        returnMsg = objRet.getString("data");

                        result = new RetrofitHttpEvent(1523, null, returnCode, returnMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(e.toString());

                    // Parsing and reading errors are wrapped by the same factory used for
                    // transport failures, with code 1523.
                    result = RetrofitHttpEvent.BestOnFailureRetrofitEvent(e, 1523, true);
                }
                // Exactly one event is posted per reply, whichever branch set the result.
                EventBus.getDefault().post(result);
            }
        });
    }
}
