/*
 * Builds error AlertDialogs: a cannot-continue dialog whose link phrase opens OnlineHelpActivity
 * with a help URL, and three plain dialogs for no network, a server error and no connectivity.
 * getSupportUrl builds the help URL from the error code, a fun-id lookup in
 * LicenseRestClient.UNISERVICE_IKB_FUNID and the display locale from CommonUtils. Each method
 * returns a created dialog that the caller must still show.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.utils.CommonUtils;

public class CoommonViews {
    /**
     * Shows the cannot-continue message followed by the error code and links the last occurrence
     * of the configured link phrase to the help page for that code.
     */
    public static AlertDialog createGeneralErrorDialog(Activity activity, String errorCode, View.OnClickListener listener) {

        TextView tv = new TextView(activity);
        RelativeLayout layout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(20, 0, 0, 0);
        // The link phrase is searched for in this combined text, so it only becomes a link when
        // the message resource or the code contains it.
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + errorCode;


        int firstIndx;
        int secondIndx;
        SpannableString ss = new SpannableString(message);
        String seeMoreOnPageName = activity.getString(R.string.error_page_cantretry_error_msg_link);
        // When the phrase is absent, lastIndexOf gives -1 and secondIndx becomes the phrase length
        // minus one; the catch below then leaves the text plain.
        firstIndx = message.lastIndexOf(seeMoreOnPageName);
        secondIndx = firstIndx + seeMoreOnPageName.length();

        layout.setLayoutParams(params);
        layout.addView(tv);
        tv.setLayoutParams(params);

        // The span is built with type 1, the only type the callback handles, so a tap opens the
        // help page.
        TrendStrSpan span = new TrendStrSpan(1);
        span.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int whichType) {
                switch (whichType) {
                    case 1:
                        // The URL is worked out at tap time from errorCode and the current display
                        // locale.
                        String supportUrl = CoommonViews.getSupportUrl(activity, errorCode);
                        Intent intent = new Intent();
                        intent.setClass(activity, OnlineHelpActivity.class);
                        intent.putExtra("IKB_HELP_URL", supportUrl);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        break;
                }
            }
        });

        // setSpan throws IndexOutOfBoundsException for a negative start; catching it keeps the
        // dialog usable with unstyled text.
        try {
            ss.setSpan(span, firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new
                            ForegroundColorSpan(activity.getResources().
                            getColor(R.color.primary)),
                    firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
        }
        tv.setText(ss);
        // LinkMovementMethod makes the TextView pass taps to the spans in its text; without it the
        // link would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        String title = activity.getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);

        String okText = activity.getResources().getString(R.string.common_ok);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity).
                setView(layout).setTitle(title).
                setNegativeButton(okText, new DialogInterface.OnClickListener() {

                    // This handler does nothing itself; AlertDialog still dismisses the dialog
                    // when the button is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return builder.create();
    }

    /**
     * The OK click is passed to the listener only when one is given.
     */
    public static AlertDialog createUnableToConnectInternetDialog(Context context, DialogInterface.OnClickListener listener) {
        String title = context.getString(R.string.login_dialog_no_network_conn_message_title);
        String message = context.getString(R.string.login_dialog_no_wifi_conn_message_description);

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create();

    }

    public static AlertDialog createServerErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        String message = context.getString(R.string.error_page_server_error_msg);
        String okText = context.getString(R.string.common_ok);

        // Not cancelable, so only the OK button closes it and the listener sees every exit.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).
                setCancelable(false).
                setMessage(message).
                setTitle(R.string.error_page_server_error_title).
                setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Plain dialog with the internet-error title and message; OK is forwarded to the optional
     * listener.
     */
    public static AlertDialog createNoConnectivityDialog(Context context, DialogInterface.OnClickListener listener) {
        String title = context.getString(R.string.error_page_internet_error_title);
        String message = context.getString(R.string.error_page_internet_error_msg);


        return new AlertDialog.Builder(context).
                setTitle(title).
                setMessage(message).
                setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }).
                create();
    }

    /**
     * Maps an error code to a help-page URL; errorCode must be non-null because equals is called
     * on it.
     */
    private static String getSupportUrl(Context context, String errorCode) {
        String iKBLink = context.getString(R.string.gr_link_ikb);
        String funId;
        String ikbErrorCode;

        // A missing or empty lookup result falls back to the general-content fun id set just
        // below.
        funId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(errorCode);
        ikbErrorCode = errorCode;
        //for those without mapping errorCode, hardcode with funId: MOB0018 to lead to general content.
        if (TextUtils.isEmpty(funId)) {
            funId = "MOB0018";
        }
        String locale = CommonUtils.getDispLocale(context);
        String total;
        String script = "&Locale=" + locale;
        // This single code skips the fun-id form and uses the landing-page link with the locale
        // appended directly.
        if(ikbErrorCode.equals("95000630")){
            total = context.getString(R.string.gr_link_landingpage) + locale;
        }else{
            // Gives gr_link_ikb + "ID10&FunID=" + funId + "&Locale=" + locale, e.g. funId MOB0018
            // and locale L give "...ID10&FunID=MOB0018&Locale=L".
            total = iKBLink + "ID10&FunID=" + funId + script;
        }
        return total;
    }


}
