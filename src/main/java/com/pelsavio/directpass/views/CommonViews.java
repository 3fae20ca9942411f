/*
 * Builds the app's standard error AlertDialogs and two kinds of short-lived on-screen notices. The
 * dialogs that take an error code put the message in a TextView inside a RelativeLayout and colour
 * a "see more" phrase. Tapping that phrase resolves a help URL through getSupportUrl and opens
 * OnlineHelpActivity with it. The network and server dialogs use AlertDialog's own message area
 * instead. Every dialog passes its single button click to an optional caller listener and is
 * returned created but not shown. showForPeriodTime fades a given view in and later out, and
 * showToastMsg lays a FloatingMessageView over the activity's content and dismisses it after three
 * or five seconds.
 */
package com.pelsavio.directpass.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

public class CommonViews {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CommonViews.class), "");

    /**
     * Holds the FloatingMessageView built by the latest showToastMsg call; each call replaces it,
     * so the field only ever refers to the newest message.
     */
    private static FloatingMessageView mFloatingMessageView;

    /**
     * Appends the error code and the link phrase to the message, makes the last occurrence of
     * seeMoreOnPageName tappable, and returns the dialog uncreated-shown; seeMoreOnPageName goes
     * through lastIndexOf and length below, so it must not be null even though the branches accept
     * it empty.
     */
    public static AlertDialog createCustomErrorDialog(Activity activity, String title, String message, String seeMoreOnPageName, String errorCode, DialogInterface.OnClickListener listener) {

        TextView tv = new TextView(activity);
        RelativeLayout layout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // One params object is shared by the layout and the TextView, so both get the same
        // 20-pixel left margin (setMargins takes pixels, not dp).
        params.setMargins(20, 0, 0, 0);
        String errorMsgNewLine = "";

        // Picks the suffix by which of the two strings are present, e.g. message "Failed", code
        // "E1", link "Learn more" gives "Failed\nCode: E1.\nLearn more", with the link phrase on
        // its own line.
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(seeMoreOnPageName)) {
            errorMsgNewLine = ".\n" + seeMoreOnPageName;
            message += "\nCode: " + errorCode + errorMsgNewLine;
        } else if (!TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(seeMoreOnPageName)) {
            message += "\nCode: " + errorCode + ".";
        } else if (TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(seeMoreOnPageName)) {
            errorMsgNewLine = ".\n" + seeMoreOnPageName;
            message += errorMsgNewLine;
        } else if (TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(seeMoreOnPageName)) {
            message += ".";
        }

        int firstIndx;
        int secondIndx;
        SpannableString ss = new SpannableString(message);
        // lastIndexOf picks the phrase appended above rather than any earlier copy inside the
        // message; in the example the link covers indices 17 to 27.
        firstIndx = message.lastIndexOf(seeMoreOnPageName);
        secondIndx = firstIndx + seeMoreOnPageName.length();

        layout.setLayoutParams(params);
        layout.addView(tv);
        tv.setLayoutParams(params);

        // The span is created with type 1 and the callback acts only on type 1, so a tap always
        // takes the help-page branch.
        TrendStrSpan span = new TrendStrSpan(1);
        span.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int whichType) {
                switch (whichType) {
                    case 1:
                        // The URL is computed at tap time, so it reflects the display locale when
                        // the link is pressed.
                        String supportUrl = CommonViews.getSupportUrl(activity, errorCode);
                        Intent intent = new Intent();
                        intent.setClass(activity, OnlineHelpActivity.class);
                        intent.putExtra("IKB_HELP_URL", supportUrl);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        break;
                }
            }
        });

        // If the phrase is not found, firstIndx is -1 and setSpan throws
        // IndexOutOfBoundsException; catching it leaves the text shown plain, with no link or
        // colour.
        try {
            ss.setSpan(span, firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new
                            ForegroundColorSpan(activity.getResources().
                            getColor(R.color.primary)),
                    firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
        }
        tv.setText(ss);
        // LinkMovementMethod makes the TextView pass taps on the text to its spans; without it the
        // link range would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());


        String okText = activity.getResources().getString(R.string.common_ok);

        // The OK button is the negative button; the caller's listener is optional and is only
        // called when non-null.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).
                setView(layout).setTitle(title).
                setNegativeButton(okText, new DialogInterface.OnClickListener() {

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
     * Shows the fixed cannot-continue message followed by the error code, with a fixed title, and
     * links the phrase from error_page_cantretry_error_msg_link.
     */
    public static AlertDialog createGeneralErrorDialog(Activity activity, String errorCode, DialogInterface.OnClickListener listener) {

        TextView tv = new TextView(activity);
        RelativeLayout layout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(20, 0, 0, 0);
        // The link phrase is looked for in this combined text, so it is only linked when the
        // cantretry message (or the error code) contains it.
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + errorCode;


        int firstIndx;
        int secondIndx;
        SpannableString ss = new SpannableString(message);
        String seeMoreOnPageName = activity.getString(R.string.error_page_cantretry_error_msg_link);
        firstIndx = message.lastIndexOf(seeMoreOnPageName);
        secondIndx = firstIndx + seeMoreOnPageName.length();

        layout.setLayoutParams(params);
        layout.addView(tv);
        tv.setLayoutParams(params);

        TrendStrSpan span = new TrendStrSpan(1);
        span.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int whichType) {
                switch (whichType) {
                    case 1:
                        // The help URL depends only on errorCode.
                        String supportUrl = CommonViews.getSupportUrl(activity, errorCode);
                        Intent intent = new Intent();
                        intent.setClass(activity, OnlineHelpActivity.class);
                        intent.putExtra("IKB_HELP_URL", supportUrl);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        break;
                }
            }
        });

        try {
            ss.setSpan(span, firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new
                            ForegroundColorSpan(activity.getResources().
                            getColor(R.color.primary)),
                    firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
        }
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        String title = activity.getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);

        String okText = activity.getResources().getString(R.string.common_ok);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity).
                setView(layout).setTitle(title).
                setNegativeButton(okText, new DialogInterface.OnClickListener() {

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
     * Same dialog as the three-argument form, but the code line also carries a detail message, as
     * "code: detail".
     */
    public static AlertDialog createGeneralErrorDialog(Activity activity, String errorCode, String detailErrorMsg, DialogInterface.OnClickListener listener) {

        TextView tv = new TextView(activity);
        RelativeLayout layout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(20, 0, 0, 0);
        // detailErrorMsg is only shown; the help link below still uses errorCode alone.
        String message = activity.getString(R.string.error_page_cantretry_error_msg) + "\n" + errorCode + ": " + detailErrorMsg;


        int firstIndx;
        int secondIndx;
        SpannableString ss = new SpannableString(message);
        String seeMoreOnPageName = activity.getString(R.string.error_page_cantretry_error_msg_link);
        firstIndx = message.lastIndexOf(seeMoreOnPageName);
        secondIndx = firstIndx + seeMoreOnPageName.length();

        layout.setLayoutParams(params);
        layout.addView(tv);
        tv.setLayoutParams(params);

        TrendStrSpan span = new TrendStrSpan(1);
        span.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int whichType) {
                switch (whichType) {
                    case 1:
                        // errorCode alone picks the help page; detailErrorMsg plays no part in it.
                        String supportUrl = CommonViews.getSupportUrl(activity, errorCode);
                        Intent intent = new Intent();
                        intent.setClass(activity, OnlineHelpActivity.class);
                        intent.putExtra("IKB_HELP_URL", supportUrl);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        break;
                }
            }
        });

        try {
            ss.setSpan(span, firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new
                            ForegroundColorSpan(activity.getResources().
                            getColor(R.color.primary)),
                    firstIndx, secondIndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
        }
        tv.setText(ss);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        String title = activity.getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);

        String okText = activity.getResources().getString(R.string.common_ok);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity).
                setView(layout).setTitle(title).
                setNegativeButton(okText, new DialogInterface.OnClickListener() {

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
     * Plain dialog with title and text from string resources; the OK click is passed to the
     * optional listener.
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

    /**
     * Server-error dialog with resource text and title.
     */
    public static AlertDialog createServerErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        String message = context.getString(R.string.error_page_server_error_msg);
        String okText = context.getString(R.string.common_ok);

        // setCancelable(false) stops back-press and outside taps from closing it, so OK is the
        // only way out and the listener always sees the exit.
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
     * Same pattern as the other plain dialogs, using the internet-error title and message
     * resources.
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
     * Builds the help-page URL for an error code; errorCode must be non-null because equals is
     * called on it.
     */
    private static String getSupportUrl(Context context, String errorCode) {
        String iKBLink = context.getString(R.string.gr_link_ikb);
        String funId;
        String ikbErrorCode;

        // The fun id is looked up by error code; a missing or empty result falls back to the
        // general-content id.
        funId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(errorCode);
        ikbErrorCode = errorCode;
        //for those without mapping errorCode, hardcode with funId: MOB0018 to lead to general content.
        if (TextUtils.isEmpty(funId)) {
            funId = "MOB0018";
        }
        String locale = CommonUtils.getDispLocale(context);
        String total;
        String script = "&Locale=" + locale;
        // Only this one code goes to the landing-page link, with the locale appended directly and
        // no query parameters.
        if (ikbErrorCode.equals("95000630")) {
            total = context.getString(R.string.gr_link_landingpage) + locale;
        } else {
            // Any other code gets, for a locale L, gr_link_ikb + "ID10&FunID=MOB0018&Locale=" + L
            // when no fun id is mapped.
            total = iKBLink + "ID10&FunID=" + funId + script;
        }
        return total;
    }


    /**
     * Shows a view with a fade-in, then after delay starts a fade-out and sets the view to GONE
     * when it ends; durations and delay are in the units the animator and
     * CommonUtils.delayedUiAction take.
     */
    public static void showForPeriodTime(final View viewTarget, final int fadeInDuration, final int msFadeOutTime, final int delay) {
        // fade in view
        viewTarget.setAlpha(0f);
        viewTarget.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on the view's animator by an earlier
        // fade-out, so that listener's GONE is not applied when this fade-in ends.
        viewTarget.animate()
                .alpha(1f)
                .setDuration(fadeInDuration)
                .setListener(null);

        // The fade-out is handed to CommonUtils.delayedUiAction with the given delay.
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                viewTarget.animate()
                        .alpha(0f)
                        .setDuration(msFadeOutTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hiding only at the end of the fade lets the fade-out stay
                                // visible, and GONE then frees the view's layout space.
                                viewTarget.setVisibility(View.GONE);
                            }
                        });
            }
        }, delay);
    }

    /**
     * Resolves the string resource and shows it only if it is non-empty; duration is passed on as
     * the tType of the three-argument overload.
     */
    public static void showToastMsg(Activity activity, int resId, int duration) {
        String resultError = activity.getString(resId);
        if (!TextUtils.isEmpty(resultError)) {
            showToastMsg(activity, resultError, duration);

        }
    }

    /**
     * Overlays a new FloatingMessageView on the activity's content view, and after its entry
     * animation ends, dismisses it after the wait time.
     */
    public static void showToastMsg(final Activity activity, String msg, int tType, boolean isMessageTextCentered) {
        int missingKeyboardWaitTime;
        // tType 0 keeps the message for 3000 ms after its entry animation; any other value keeps
        // it for 5000 ms.
        if (tType == 0)
            missingKeyboardWaitTime = 3000;
        else {
            missingKeyboardWaitTime = 5000;
        }

        // setPassword is the call that puts the message text on the view.
        mFloatingMessageView = new FloatingMessageView(activity);
        mFloatingMessageView.setPassword(msg);

        if (isMessageTextCentered) {
            mFloatingMessageView.setTextGravity(Gravity.CENTER_HORIZONTAL);
        }

        final int millisec = missingKeyboardWaitTime;
        final FloatingMessageView floatingMessageView = mFloatingMessageView;
        // The view is only added to the content root when its entry animation starts.
        CommonUtils.
                animateViewIn(mFloatingMessageView, 2, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        // android.R.id.content is the activity's content root, so the message is
                        // drawn over the current screen.
                        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                        rootView.addView(floatingMessageView);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // The no-argument Handler binds to the current thread's Looper, so
                        // creating it inside runOnUiThread ties the delayed dismiss to the main
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dismiss the message after the wait time
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismisses the view created by this call, even if
                                        // another message was shown meanwhile.
                                        floatingMessageView.dismiss(true);
                                    }
                                }, millisec);
                            }
                        });
                    }
                });
    }

    /**
     * Shows the message with its text not centred.
     */
    public static void showToastMsg(Activity activity, String msg, int tType) {
        showToastMsg(activity, msg, tType, false);
    }
}
