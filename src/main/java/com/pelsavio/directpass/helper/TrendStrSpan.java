/*
 * A clickable text span that reports which kind of link was tapped. onClick switches on the link
 * code fixed at construction and passes the matching constant to the registered SpanCallback. The
 * default constructor leaves the code at -1, which matches no case, so such a span does nothing
 * when tapped, and a tap before registerCallback is only logged.
 */
package com.pelsavio.directpass.helper;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class TrendStrSpan extends ClickableSpan {

    private static final String TAG = TrendStrSpan.class.getSimpleName();
    public static final int LINK_LICENSE_AGREEMENT = 1;
    public static final int LINK_FORGET_PASSWORD = 2;
    public static final int LINK_PERSONAL_INFO = 3;
    public static final int LINK_DATA_COLLECTION_NOTICE = 4;

    public static final int LINK_GENERAL = 20;
    private SpanCallback callback;
    private int linkCode = -1;

    public TrendStrSpan(){ }
    public TrendStrSpan(int linkCode){this.linkCode = linkCode; }

    public interface SpanCallback{
        void doClick(int linkCode);
    }

    /**
     * One callback is kept; registering again replaces the previous one.
     */
    public void registerCallback(SpanCallback callback){
        this.callback = callback;
    }

    private void sendForgetMail(){
        Log.d(TAG,"sendForgetMail");
        if(callback != null){
            callback.doClick(LINK_FORGET_PASSWORD);
        }
    }

    private void openPersonalInfo(){
        Log.d(TAG,"openopenPersonalInfo");
        if(callback != null){
            callback.doClick(LINK_PERSONAL_INFO);
        }
    }

    private void openDCN(){
        Log.d(TAG,"openDCN");
        if(callback != null){
            callback.doClick(LINK_DATA_COLLECTION_NOTICE);
        }
    }

    private void openEULA(){
        Log.d(TAG,"openEULA");
        if(callback != null){
            callback.doClick(LINK_LICENSE_AGREEMENT);
        }
    }

    private void openGeneralLink(){
        Log.d(TAG,"execCallback");
        if(callback != null){
            callback.doClick(LINK_GENERAL);
        }
    }
    @Override
    public void onClick(View v) {
        Log.d(TAG,"onClick");
        // A code outside the five constants falls through with no callback and no log beyond the
        // onClick line.
        switch (linkCode){
            case LINK_FORGET_PASSWORD:
                sendForgetMail();
                break;
            case LINK_PERSONAL_INFO:
                openPersonalInfo();
                break;
            case LINK_DATA_COLLECTION_NOTICE:
                openDCN();
                break;
            case LINK_LICENSE_AGREEMENT:
                openEULA();
                break;
            case LINK_GENERAL:
                openGeneralLink();
                break;
        }

    }
}
