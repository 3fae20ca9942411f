/*
 * Creates home-screen shortcuts for passcards and handles app launches that come from them.
 * installPassCardShortcut turns a view into an icon bitmap. Below API 26 it broadcasts the legacy
 * launcher install intent; from 26 it asks ShortcutManager to pin a shortcut. Both routes put a
 * JSON ShortcutInfo with the passcard id, the account and the style into an intent that opens
 * SplashPageActivity. On launch, getShortcutInfo stores that JSON through AccountStatusHelper, and
 * launchShortcut posts a message to a private HandlerThread whose handler replays the matching
 * passcard or shows an error dialog, with state carried between these calls in the fields of one
 * lazily created shared instance.
 */
package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.CspMemoItem;
import com.pelsavio.directpass.model.ShortcutInfo;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutHelper {

    static final Logger Log = LoggerFactory.getLogger(ShortcutHelper.class);

    /**
     * Bound to mThread's looper, so its messages run off the UI thread; that is why the launch
     * path posts its browser and dialog work through runOnUiThread.
     */
    private ShortcutHandler mHandler;
    /**
     * Overwritten by getShortcutInfo, installPassCardShortcut and both launchShortcut overloads;
     * the handler skips a launch while it is null.
     */
    private Activity mContext;
    private int mStyleIcon;
    private String mDomainText;
    /**
     * Title given at install time, or on launch the name read back from the stored shortcut JSON;
     * it fills the error dialog's title.
     */
    private String mShortcutName;
    /**
     * Icon for new shortcuts and for the error dialog; it comes from the launch intent or the
     * captured view, or is decoded from a resource when showErrorDialog finds it null.
     */
    private Bitmap mIconBitmap;
    /**
     * Used by the legacy broadcast only when no bitmap is present.
     */
    private Intent.ShortcutIconResource mIconResource;
    private CustomDialog mCustomDialog;
    private PasscardBean mPasscard;
    private List<HandlerThread> mThreadList = new ArrayList<>();
    /**
     * The constructor takes the next number for the thread name, so the one thread this singleton
     * starts is named ShortcutHelper-1.
     */
    private AtomicInteger mCurrentThreadNumber = new AtomicInteger(0);
    private HandlerThread mThread;
    /**
     * Set by getShortcutInfo when the launch intent carries shortcut JSON, and cleared only by
     * resetLaunchFromShortCut.
     */
    private Boolean bLaunchFromShortCut = false;
    /**
     * Passcards searched for the shortcut's id; supplied by the two-argument launchShortcut.
     */
    private List<PasscardBean> mPassCartItems;

    /**
     * Volatile, so the double-checked locking in getInstance lets other threads see a fully built
     * helper.
     */
    private static volatile ShortcutHelper sInstance = null;

    public static ShortcutHelper getInstance() {
        if (sInstance == null) {
            synchronized (ShortcutHelper.class) {
                if (sInstance == null) {
                    sInstance = new ShortcutHelper();
                }
            }
        }

        return sInstance;
    }

    private ShortcutHelper() {
        mThread = new HandlerThread(this.getClass().getSimpleName() + "-" + mCurrentThreadNumber.incrementAndGet());
        mThread.start();
        mThreadList.add(mThread);
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to a live queue.
        mHandler = new ShortcutHandler(mThread.getLooper(),this);
    }

    public void getShortcutInfo(Activity context, Intent intent){
        if(intent != null){
            this.mContext = context;
            // Only a non-null icon extra replaces mIconBitmap; an intent without one keeps the
            // earlier bitmap.
            if(intent.getParcelableExtra("passcard_shortcut_icon_info") != null) {
                mIconBitmap = intent.getParcelableExtra("passcard_shortcut_icon_info");
            }

            String shortcutInfo = intent.getStringExtra("passcard_shortcut_info");
            // The extra is handed to AccountStatusHelper before the emptiness check, so empty
            // values are passed on too; launchPassCardFromShortcut reads it back from there.
            AccountStatusHelper.setPassCardShortcutInfo(context,shortcutInfo);
            if(!TextUtils.isEmpty(shortcutInfo)){
                bLaunchFromShortCut = true;
            }

        }
    }

    /**
     * install a shortcut for the passcard item
     */
    public void installPassCardShortcut(Activity activity, PasscardBean passcardItem, String shortcutTitle, RelativeLayout domainIcon) {

        this.mContext = activity;
        // Cleared so that a bitmap from an earlier launch intent is not reused; createDomainIcon
        // then sets this card's icon.
        mIconBitmap = null;
        mIconResource = Intent.ShortcutIconResource.fromContext(activity, R.drawable.logo_about_dp);

        mPasscard = passcardItem;
        mShortcutName = shortcutTitle;

        createDomainIcon(domainIcon);

        // Build.VERSION_CODES.O is 26, the level at which ShortcutManager pinning is used instead
        // of the launcher broadcast.
        if (Build.VERSION.SDK_INT < 26) {

            createPassCardShortcutIntent();

        } else {

            createPinnedShortcut();
        }

    }

    /**
     * Icon for pin Shortcut
     */
    private void createDomainIcon(RelativeLayout relativeLayout) {

        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        // The drawing cache is copied into a mutable ARGB_8888 bitmap, so the badge can be drawn
        // onto it and the icon does not depend on the view's own cache.
        this.mIconBitmap = relativeLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

        /**
         * overlay the PWM logo on the icon for legacy launcher shortcuts
         *
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            Bitmap small = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shortcut_pwm);

            Canvas canvas = new Canvas(this.mIconBitmap);
            // The badge sits in the bottom-right corner; for a 192x192 icon and a 48x48 badge it
            // is drawn at (144, 144).
            canvas.drawBitmap(small, canvas.getWidth() - small.getWidth(), canvas.getHeight() - small.getHeight(), null);
        }
    }

    /**
     * Method to set Intent for Android shortcut
     *
     */
    private void createPassCardShortcutIntent() {

        final String intentAction = "com.android.launcher.action.INSTALL_SHORTCUT";

        String shortcutTitle;

        // fall back to the domain when no title was given
        if (!TextUtils.isEmpty(mShortcutName))
            shortcutTitle = mShortcutName;
        else
            shortcutTitle = this.mPasscard.getDomain();

        Intent shortcut = new Intent();
        Intent appShortcutIntent = new Intent(mContext, SplashPageActivity.class);
        appShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The whole passcard is serialized with Gson together with the current account, so a later
        // launch can check both the account and the card id.
        ShortcutInfo passcardShortcutInfo = new ShortcutInfo(mPasscard.getID(),AccountStatusHelper.getAccountInfo(mContext).getAccount(),new Gson().toJson(mPasscard),mShortcutName, PassCardUtils.get1stUpperCaseString(mPasscard.getDomain()), PassCardUtils.getIconStyleResource(mPasscard.getStyle()));
        appShortcutIntent.putExtra("passcard_shortcut_info",new Gson().toJson(passcardShortcutInfo));
        // The icon also travels in the launch intent, where getShortcutInfo picks it up again.
        appShortcutIntent.putExtra("passcard_shortcut_icon_info",this.mIconBitmap);

        shortcut.setAction(intentAction);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appShortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);

        if (this.mIconBitmap != null)
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, this.mIconBitmap);
        else
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, mIconResource);

        // The launcher's duplicate extra is set to true, so installing the same card again is not
        // refused as a duplicate.
        shortcut.putExtra("duplicate", true);

        // The broadcast goes out only if some receiver handles INSTALL_SHORTCUT; otherwise nothing
        // happens and nothing is reported.
        List resInfo = mContext.getPackageManager().queryBroadcastReceivers(new Intent(intentAction), 0);
        if (resInfo.size() > 0)
            mContext.getApplicationContext().sendBroadcast(shortcut);
    }

    /**
     * Method to set Intent for Android ShortcutManager pin shortcut
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createPinnedShortcut() {
        final String intentId;

        ShortcutManager mShortcutManager = mContext.getSystemService(ShortcutManager.class);
        // The id starts at the pinned count plus one. For example, with 3 pinned shortcuts the id is "4".
        // If a pinned shortcut already uses that id, the next free number is taken instead.
        List<android.content.pm.ShortcutInfo> pinnedShortcuts = mShortcutManager.getPinnedShortcuts();
        int nextId = pinnedShortcuts.size() + 1;
        boolean idTaken = true;
        // After each bump the scan restarts from the first pinned shortcut, so order does not
        // matter: with pinned ids "5", "4" and "1", nextId goes 4, 5, 6 and "6" is used.
        while (idTaken) {
            idTaken = false;
            for (android.content.pm.ShortcutInfo pinned : pinnedShortcuts) {
                if (String.valueOf(nextId).equals(pinned.getId())) {
                    idTaken = true;
                    nextId++;
                    break;
                }
            }
        }
        intentId = String.valueOf(nextId);
        mShortcutManager.reportShortcutUsed(intentId);

        // When the launcher cannot pin, no shortcut is created and the method just returns.
        if(mShortcutManager.isRequestPinShortcutSupported()) {

            android.content.pm.ShortcutInfo pinShortcutInfo = createShortcutInfo(intentId);

            // The system broadcasts this result intent back once the shortcut has been pinned.
            Intent callback = mShortcutManager.createShortcutResultIntent(pinShortcutInfo);
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(mContext, 0, callback, FcmHelperFunc.getPortablePendingIntentFlags(0));

            mShortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
        }
    }

    /**
     * Method to create Android ShortcutInfo
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public android.content.pm.ShortcutInfo createShortcutInfo(String shortcutId) {
        // Carries the same JSON payload as the legacy intent but no icon extra; here the icon is
        // set on the ShortcutInfo itself.
        Intent shortcutIntent = new Intent(mContext.getApplicationContext(), SplashPageActivity.class);

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ShortcutInfo passcardShortcutInfo = new ShortcutInfo(mPasscard.getID(),AccountStatusHelper.getAccountInfo(mContext).getAccount(),new Gson().toJson(mPasscard),mShortcutName, PassCardUtils.get1stUpperCaseString(mPasscard.getDomain()), PassCardUtils.getIconStyleResource(mPasscard.getStyle()));
        shortcutIntent.putExtra("passcard_shortcut_info",new Gson().toJson(passcardShortcutInfo));
        // ShortcutManager rejects shortcut intents that have no action, so ACTION_VIEW is set
        // before building.
        shortcutIntent.setAction(Intent.ACTION_VIEW);

        // fall back to the domain when no title was given
        String shortcutLabel = !TextUtils.isEmpty(mShortcutName) ? mShortcutName : mPasscard.getDomain();

        // On the install path createDomainIcon has already set mIconBitmap, which
        // Icon.createWithBitmap needs.
        return new android.content.pm.ShortcutInfo.Builder(mContext, shortcutId)
                .setShortLabel(shortcutLabel).setLongLabel(shortcutLabel)
                .setIcon(Icon.createWithBitmap(mIconBitmap))
                .setIntent(shortcutIntent)
                .build();
    }

    /**
     * Returns false only when no shortcut JSON is stored. Every other path clears the stored JSON
     * and returns true, whether the card was replayed, held back, or not found.
     */
    private boolean launchPassCardFromShortcut() {

        String passCardShortcutJson = AccountStatusHelper.getPassCardShortcutInfo(mContext);
        if(!TextUtils.isEmpty(passCardShortcutJson)){

            ShortcutInfo passCardShortcutInfo = new Gson().fromJson(passCardShortcutJson,ShortcutInfo.class);

            // These are read before the account check, so the error dialog can show the stored
            // shortcut name.
            mShortcutName = passCardShortcutInfo.getShortcutName();
            mDomainText = passCardShortcutInfo.getDomainText();
            mStyleIcon = passCardShortcutInfo.getStyleIcon();

            // if the shortcut belongs to the current account
            if(TextUtils.equals(passCardShortcutInfo.getAccount(),AccountStatusHelper.getAccountInfo(mContext).getAccount())){

                // look up the passcard in the account's items
                for (PasscardBean item : mPassCartItems){

                    if(TextUtils.equals(item.getID(),passCardShortcutInfo.getId())){

                        // Local mode replays only while the trial is active and otherwise does
                        // nothing; in other modes only cards whose editable flag is 1 are
                        // replayed, and for the rest a BooleanEvent is posted.
                        if(AccountStatusHelper.isLocalMode(mContext)){
                            if(!AccountStatusHelper.isTrialExpired(mContext)) {   // in local mode, only while the trial has not expired
                                replayPasscardItemViaShortcut(item);
                            }
                        }else{
                            if(item.getEditable() == 1) {
                                replayPasscardItemViaShortcut(item);
                            }else{
                                EventBus.getDefault().post(new BooleanEvent(5007,true));
                            }

                        }
                        AccountStatusHelper.setPassCardShortcutInfo(mContext,"");
                        return true;
                    }

                }

                // account does not have passcard
                showErrorDialog(true);

            }else {

                showErrorDialog(false);

            }

            AccountStatusHelper.setPassCardShortcutInfo(mContext, "");

            return true;

        }else
            return false;
    }

    /**
     * launch app from shortcut to open website login page
     *
     */
    private void replayPasscardItemViaShortcut(final PasscardBean data) {
        String accountText;
        // Only an account not yet decrypted on the bean goes through decryptString.
        if (!data.isAccountDecrypted())
            accountText = CommonUtils.decryptString(mContext, data.getAccount());
        else
            accountText = data.getAccount();
        final CspMemoItem memoItem = new CspMemoItem(accountText, data.getLocation());
        final String jsonStr = new Gson().toJson(memoItem);
        // This runs on the handler thread, so opening the browser is moved to the UI thread; the
        // account and location go along as CspMemoItem JSON.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.openNativeBrowser(false, mContext, PassCardUtils.getReplayUrl(data.getID(), BaseCreator.getUrlFromLocation(mContext, data.getLocation(), data.getAttrEnc())), jsonStr);
            }
        });
    }

    /**
     * show Error dialog when shortcut not match
     *
     */
    private void showErrorDialog(boolean bExistingAccount) {
        // With no activity there is nothing to show the dialog on or read resources from.
        if (mContext == null) return;

        // Update icon
        if (mIconBitmap != null) {
            mIconBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // With no bitmap from the launch intent, a default icon is decoded and copied as
            // mutable so the badge can be drawn on it.
            mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_color1_ico).copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap small = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shortcut_pwm);
        Canvas canvas = new Canvas(mIconBitmap);
        canvas.drawBitmap(small, canvas.getWidth() - small.getWidth(), canvas.getHeight() - small.getHeight(), null);

        // True means the account matches but the card is not among its items; false means the
        // shortcut belongs to another account.
        int dialogMsgResId = bExistingAccount ? R.string.shortcut_not_found_message : R.string.shortcut_account_not_found_message;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCustomDialog = new CustomDialog.Builder(mContext).setImageScaleType(ImageView.ScaleType.CENTER)
                        .setContentImage(mIconBitmap).setMessageTop(mContext.getString(R.string.shortcut_not_found_title, mShortcutName)).setMessageTopTextSize(18)
                        .setMessageTopTextColor(Color.argb(0xFF, 0x22, 0x22, 0x22)).setMessageTopTextStyle(Typeface.BOLD)
                        .setMessageTopGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                        .setMessage(mContext.getString(dialogMsgResId)).setMessageTextSize(14)
                        .setMessageTextColor(Color.argb(0xFF, 0x55, 0x55, 0x55)).setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                        .setPositiveButton(mContext.getString(R.string.common_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCustomDialog.dismiss();
                            }
                        }).build();
                // Not cancelable, so only the OK button closes it.
                mCustomDialog.setCancelable(false);
                mCustomDialog.show();
            }
        });
    }

    /**
     * Let shortcut handler thread to launch PassCard item UI
     * */
    public void launchShortcut(Activity context) {
        this.mContext = context;
        // Only the activity is updated here; the passcard list from an earlier two-argument call
        // stays in place.
        mHandler.sendMessage(mHandler.obtainMessage(ShortcutHandler.MSG_LAUNCH_SHORTCUT));
    }

    /**
     * Let shortcut handler thread to launch PassCard item UI
     * */
    public void launchShortcut(Activity context,List<PasscardBean> passCartItems) {
        this.mContext = context;
        this.mPassCartItems = passCartItems;
        mHandler.sendMessage(mHandler.obtainMessage(ShortcutHandler.MSG_LAUNCH_SHORTCUT));
    }

    public void resetLaunchFromShortCut(){
        bLaunchFromShortCut = false;
    }

    public boolean wasLaunchFromShortCut(){
        return bLaunchFromShortCut;
    }

    // handles shortcut launch requests on the helper's background thread
    private static class ShortcutHandler extends Handler {

        public static final int MSG_LAUNCH_SHORTCUT = 99;

        /**
         * Held weakly, so the handler alone does not keep the helper alive.
         */
        private static WeakReference<ShortcutHelper> sReference;

        public ShortcutHandler(Looper looper, ShortcutHelper shortcutHelper) {
            super(looper);
            sReference = new WeakReference<>(shortcutHelper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages are ignored while the helper has no activity, since the launch needs one
            // for stored settings, dialogs and the UI thread.
            if(msg.what == MSG_LAUNCH_SHORTCUT && sReference.get().mContext != null) {

                sReference.get().launchPassCardFromShortcut();

            }
            super.handleMessage(msg);
        }
    }
}
