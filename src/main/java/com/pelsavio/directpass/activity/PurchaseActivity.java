/*
 * Shows the subscription purchase page, filling the yearly and monthly plan cards with prices from
 * a store SKU query, and starts the purchase, activation-key or local-mode sign-in flows. The flow
 * starts in onStart: updateView hides the plan cards, then querySkuDetailsList shows a blocking
 * progress dialog with a 60-second timeout and asks the shared PurchaseItemHelper for SKU details.
 * The helper calls back through onQueryPurchaseItemsFinished or onQueryPurchaseItemsFail, and
 * EventBus subscribers react to license and purchase events by hiding the progress dialog, showing
 * dialogs or finishing the activity. Progress dialog, touch-blocking window flag and timer are
 * shared state that every show and hide call must keep paired.
 */
package com.pelsavio.directpass.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.controller.IABPurchasingEventController;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.IABHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener, PurchaseItemHelper.OnQueryListener {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PurchaseActivity.class), "[IAB] ");

    /**
     * Timeout in milliseconds for the blocking progress dialog: 60 * 1000 = 60000, so one minute
     * before the page gives up.
     */
    private static final int LOADING_TIME_OUT = 60 * 1000;

    /**
     * Holds only the most recently shown progress dialog, which is the one hideProgressLayout
     * dismisses.
     */
    private ProgressDialog progress;
    /**
     * Replaced by a new Timer on each startTimer call and cancelled by hideProgressLayout.
     */
    private Timer mTimer;

    // for iab
    private PurchaseItemHelper mPurchaseItemHelper;

    private Button mBtnClose;
    private ConstraintLayout mView_1Y;
    private LinearLayout mView_1M;
    private LinearLayout mView_AK;
    private LinearLayout mView_LoadingProductList;
    private LinearLayout mView_SignIn;

    private LinearLayout mBtnPurchase_1Y;
    private LinearLayout mBtnPurchase_1M;
    private TextView mBtnPurchase_AK;
    private TextView mBtnSignIn;

    private TextView mTxtPurchase_1Y;
    private TextView mTxtPurchase_1M;
    private TextView mTxtPurchasePageDesc;
    private TextView mTxtPurchase_1YSummary;
    private TextView mTxtPurchaseItemDesc;

    private TextView mTxtPurchase_SubsDetailOptions_1MDesc;
    private TextView mTxtPurchase_SubsDetailOptions_1YDesc;
    private TextView mTxtPurchase_SubsDetailLicenseAgreement;
    private TextView mTxtPurchase_SubsDetailPrivacyNotice;

    private ImageView mImgPurchaseDesc;
    private TextView mTxtPurchase_PageDesc_Title;
    private TextView mTxtPurchase_PageDesc_Hightlight1;
    private TextView mTxtPurchase_PageDesc_Hightlight2;
    private TextView mTxtPurchase_PageDesc_Hightlight3;

    /**
     * Read from the "isFromSettings" intent extra in onCreate and passed on to the blocking dialog
     * built in showBlockingDialog.
     */
    private boolean mIsFromSettings;

    /**
     * Screen width in pixels, refreshed on each alignHighlightTexts call.
     */
    private int widthScrPixels = 0;
    /**
     * Starts at -1 as a "not measured yet" marker, so the widest highlight width is measured only
     * on the first layout pass and reused after that.
     */
    private int wxTxtHighlightMax = -1;

    /**
     * Left-pads the three highlight rows by the same amount so their widest text sits centered on
     * screen. The padding can only be worked out once the text views have real widths, so the work
     * waits for the next global layout pass.
     */
    private void alignHighlightTexts() {
        final View txtLayout1 = (View) findViewById(R.id.content_highlight_layout1);
        final View txtLayout2 = (View) findViewById(R.id.content_highlight_layout2);
        final View txtLayout3 = (View) findViewById(R.id.content_highlight_layout3);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthScrPixels = displayMetrics.widthPixels;
        Log.debug("[purchase] Screen width == " + widthScrPixels);

        // The listener removes itself on its first call, so each alignHighlightTexts call does the
        // alignment once and does not repeat it on every later layout.
        ViewTreeObserver vto = mTxtPurchase_PageDesc_Hightlight3.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTxtPurchase_PageDesc_Hightlight3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // After the first measurement this branch is skipped, so a later configuration
                    // change reuses the first widths with the new screen width.
                    if (wxTxtHighlightMax == -1) {
                        int wxTxtHighlight1 = mTxtPurchase_PageDesc_Hightlight1.getWidth();
                        int wxTxtHighlight2 = mTxtPurchase_PageDesc_Hightlight2.getWidth();
                        int wxTxtHighlight3 = mTxtPurchase_PageDesc_Hightlight3.getWidth();
                        wxTxtHighlightMax = Math.max(wxTxtHighlight1, wxTxtHighlight2);
                        wxTxtHighlightMax = Math.max(wxTxtHighlight3, wxTxtHighlightMax);
                        // Adds 36 pixels to the widest text width before centering.
                        wxTxtHighlightMax = wxTxtHighlightMax + 36;
                    }
                    Log.debug("[purchase] item1 width == " + wxTxtHighlightMax);
                    // Center the widest highlight text horizontally on screen
                    int paddingLegt = (widthScrPixels - wxTxtHighlightMax) / 2;
                    Log.debug("[purchase] item1 padding == " + paddingLegt);
                    // Worked example: screen width 1080 and widest highlight 600 give 636 after
                    // the extra 36, so padding is (1080 - 636) / 2 = 222 pixels on each row.
                    txtLayout1.setPadding(paddingLegt, 0, 0, 0);
                    txtLayout2.setPadding(paddingLegt, 0, 0, 0);
                    txtLayout3.setPadding(paddingLegt, 0, 0, 0);
                }
            });
        }
    }

    /**
     * Resolves both string resources and hands them to the text-based overload, which joins a
     * plain leading line with an underlined clickable link.
     */
    private CharSequence createClickableString(final int strId, final int linkUrlId, final View.OnClickListener clickCallback) {
        String linkUrlName = getResources().getString(linkUrlId);
        // For the learn-more link resource the link text is emptied, so the result is only the
        // description text followed by a newline and a space.
        if (linkUrlId == R.string.purchase_subscription_items_learn_more) {
            linkUrlName = "";
        }

        return createClickableString(getResources().getString(strId), linkUrlName, clickCallback);
    }

    /**
     * Looks up every view this activity uses. It must run right after setContentView and before
     * setUpEvent and initView, which dereference these fields.
     */
    private void findViews() {
        mView_1Y = (ConstraintLayout) findViewById(R.id.purchase_item_1y);
        mView_1M = (LinearLayout) findViewById(R.id.purchase_item_1m);
        mView_AK = (LinearLayout) findViewById(R.id.view_purchase_subscription_ak);
        mView_SignIn = (LinearLayout) findViewById(R.id.view_purchase_subscription_sign_in);

        mView_LoadingProductList = (LinearLayout) findViewById(R.id.view_product_list_progressbar);

        // The yearly and monthly cards include the same item layout, so they share these child ids
        // and are searched inside their own card. onClick tells them apart by tag, not by id.
        mBtnPurchase_1Y = (LinearLayout) mView_1Y.findViewById(R.id.view_purchase_item);
        mBtnPurchase_1M = (LinearLayout) mView_1M.findViewById(R.id.view_purchase_item);
        mBtnPurchase_AK = (TextView) findViewById(R.id.btn_purchase_subscription_ak);
        mBtnClose = (Button) findViewById(R.id.btn_close);

        mBtnSignIn = (TextView) findViewById(R.id.btn_purchase_subscription_sign_in);
        // The sign-in text is underlined by wrapping it in HTML underline tags before parsing.
        if (mBtnSignIn != null) {
            String txtSignIn = getString(R.string.purchase_subscription_sign_in_btn_text);
            mBtnSignIn.setText(Html.fromHtml("<u>" + txtSignIn + "</u>"));
        }

        mTxtPurchase_1Y = (TextView) mView_1Y.findViewById(R.id.txt_purchase_item_price);
        mTxtPurchase_1M = (TextView) mView_1M.findViewById(R.id.txt_purchase_item_price);
        mTxtPurchasePageDesc = (TextView) findViewById(R.id.txt_purchase_page_desc);
        mTxtPurchase_1YSummary = (TextView) mView_1Y.findViewById(R.id.txt_purchase_item_summary);
        mTxtPurchaseItemDesc = (TextView) mView_1M.findViewById(R.id.txt_purchase_item_desc);

        mTxtPurchase_SubsDetailOptions_1MDesc = (TextView) findViewById(R.id.purchase_subscription_detail_subtitle_options_m_desc);
        mTxtPurchase_SubsDetailOptions_1YDesc = (TextView) findViewById(R.id.purchase_subscription_detail_subtitle_options_y_desc);
        mTxtPurchase_SubsDetailLicenseAgreement = (TextView) findViewById(R.id.purchase_subscription_detail_license_agreement);
        mTxtPurchase_SubsDetailPrivacyNotice = (TextView) findViewById(R.id.purchase_subscription_detail_privacy_notice);

        mImgPurchaseDesc = (ImageView) findViewById(R.id.img_purchase_desc);
        mTxtPurchase_PageDesc_Title = (TextView) findViewById(R.id.txt_purchase_page_desc_title);
        mTxtPurchase_PageDesc_Hightlight1 = (TextView) findViewById(R.id.content_highlight1);
        mTxtPurchase_PageDesc_Hightlight2 = (TextView) findViewById(R.id.content_highlight2);
        mTxtPurchase_PageDesc_Hightlight3 = (TextView) findViewById(R.id.content_highlight3);

        // Alignment needs the highlight views found above, so it runs last.
        alignHighlightTexts();
    }

    /**
     * Returns the formatted store price of the first entry whose SKU id matches, or "--" when the
     * list is null or no entry matches.
     */
    private String getSkuPrice(ArrayList<SkuDetails> skuDetails, String skuId) {
        String strPrice = "--";
        if (skuDetails != null) {
            for (final SkuDetails shDtls : skuDetails) {
                final String _skuId = shDtls.getSku();
                if (TextUtils.equals(skuId, _skuId)) {
                    strPrice = shDtls.getPrice();
                    break;
                }
            }
        }
        return strPrice;
    }

    /**
     * Cancels the timeout timer, then dismisses the dialog and restores touch input on the UI
     * thread, undoing what showProgressLayout set.
     */
    private void hideProgressLayout() {
        // Cancelling here stops the timeout from closing the page after loading has finished.
        mTimer.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                }
                // Clears the flag showProgressLayout set, so the window takes touches again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Sets the static texts and clickable link texts once at creation; prices and plan visibility
     * are filled in later by updateView.
     */
    private void initView() {
        mTxtPurchase_1YSummary.setText(getString(R.string.purchase_subscription_1y_summary));
        View viewPurchaseItemDesc = mView_1Y.findViewById(R.id.view_purchase_item_desc);
        // The description row inside the yearly card is hidden; only the monthly card's
        // description row gets text below.
        viewPurchaseItemDesc.setVisibility(View.GONE);
        if (mTxtPurchaseItemDesc != null) {
            // Each link text follows the same steps: build a spanned string with a click callback,
            // then install LinkMovementMethod so the span receives taps, then set the text as
            // spannable.
            CharSequence learnMoreDesc = createClickableString(R.string.purchase_subscription_items_learn_more_desc, R.string.purchase_subscription_items_learn_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String locale = CommonUtils.getDispLocale(getApplicationContext());
                    String uriStr = getString(R.string.gr_link_subscription_learn_more) + locale + "?view=WebView";
                    Log.debug("uriStr:" + uriStr);

                    CommonUtils.startGeneralBrowser(PurchaseActivity.this, uriStr,
                            "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
                }
            });
            // Without LinkMovementMethod the ClickableSpan never gets touch events.
            mTxtPurchaseItemDesc.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtPurchaseItemDesc.setText(learnMoreDesc, TextView.BufferType.SPANNABLE);
        }
        if (mTxtPurchasePageDesc != null) {
            // The whole description becomes the link, with the "#Product Name#" placeholder
            // replaced by the app name; the leading text is empty.
            CharSequence learnMoreDesc = createClickableString("", getResources().getString(R.string.purchase_subscription_desc_content).replace("#Product Name#", getResources().getString(R.string.app_name)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FcmAnalytics.logEvent("click_view_product_feature_link", null);
                    String gwUrlStr = getString(R.string.gr_purchase_page_features) + CommonUtils.getDispLocale(PurchaseActivity.this)
                            + "?view=WebView";
                    Log.debug("uriStr:" + gwUrlStr);
                    CommonUtils.startGeneralBrowser(PurchaseActivity.this, gwUrlStr,
                            "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
                }
            });
            mTxtPurchasePageDesc.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtPurchasePageDesc.setText(learnMoreDesc, TextView.BufferType.SPANNABLE);
        }
        if (mTxtPurchase_SubsDetailLicenseAgreement != null) {
            CharSequence learnMoreDesc = createClickableString("", getResources().getString(R.string.purchase_subscription_detail_license_agreement), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String locale = CommonUtils.getDispLocale(getApplicationContext());
                    String uriStr = getString(R.string.gr_link_eula) + locale;
                    Log.debug("uriStr:" + uriStr);

                    CommonUtils.startGeneralBrowser(PurchaseActivity.this, uriStr,
                            "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
                }
            });
            mTxtPurchase_SubsDetailLicenseAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtPurchase_SubsDetailLicenseAgreement.setText(learnMoreDesc, TextView.BufferType.SPANNABLE);
        }
        if (mTxtPurchase_SubsDetailPrivacyNotice != null) {
            CharSequence learnMoreDesc = createClickableString("", getResources().getString(R.string.purchase_subscription_detail_privacy_notice), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String locale = CommonUtils.getDispLocale(getApplicationContext());
                    String uriStr = getResources().getString(R.string.gr_link_gdpr_privacy_policy) + locale;
                    Log.debug("uriStr:" + uriStr);

                    CommonUtils.startGeneralBrowser(PurchaseActivity.this, uriStr,
                            "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
                }
            });
            mTxtPurchase_SubsDetailPrivacyNotice.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtPurchase_SubsDetailPrivacyNotice.setText(learnMoreDesc, TextView.BufferType.SPANNABLE);
        }

        // Page description texts come from remote config
        mTxtPurchase_PageDesc_Title.setText(FcmRemoteConfig.getInstance().getLocalizedString("remote_purchase_subscription_desc_title"));
        // Setting these texts changes the highlight widths, and alignHighlightTexts already ran in
        // findViews with its layout listener waiting, so the measurement sees this remote text.
        mTxtPurchase_PageDesc_Hightlight1.setText(FcmRemoteConfig.getInstance().getLocalizedString("remote_purchase_subscription_content_highlight1"));
        mTxtPurchase_PageDesc_Hightlight2.setText(FcmRemoteConfig.getInstance().getLocalizedString("remote_purchase_subscription_content_highlight2"));
        mTxtPurchase_PageDesc_Hightlight3.setText(FcmRemoteConfig.getInstance().getLocalizedString("remote_purchase_subscription_content_highlight3"));

    }

    /**
     * Starts a SKU details query with the blocking dialog and its timeout shown, plus the inline
     * product-list spinner.
     */
    private void querySkuDetailsList() {
        showProgressLayout();

        // Turning the spinner on also makes the purchase, activation-key and sign-in buttons
        // unclickable until results or a failure come back.
        setPurchaseItemsProgress(true);

        // The helper is a shared instance, so this activity is added as its listener only once per
        // activity instance; onDestroy removes it again.
        if (mPurchaseItemHelper == null) {
            mPurchaseItemHelper = PurchaseItemHelper.getInstance(getApplicationContext());
            mPurchaseItemHelper.addQueryListener(this);
        }
        mPurchaseItemHelper.querySkuDetailsList();
    }

    /**
     * Gives the main controls fixed content-description strings through Automation.
     */
    private void setContentDescription() {
        Automation.setContentDescription(mBtnClose, "btn_Buy_Activate_page_Close");

        Automation.setContentDescription(mTxtPurchase_PageDesc_Title, "txt_Buy_Activate_page_Buy_now_title");
        Automation.setContentDescription(mTxtPurchasePageDesc, "btn_Buy_Activate_page_View_PWM_features");

        Automation.setContentDescription(mTxtPurchase_1Y, "txt_Buy_Activate_page_Year_subscribe_price");
        Automation.setContentDescription(mTxtPurchase_1YSummary, "txt_Buy_Activate_page_Year_subscribe_summary");
        Automation.setContentDescription(mTxtPurchase_1M, "txt_Buy_Activate_page_Month_subscribe_price");
        Automation.setContentDescription(mTxtPurchaseItemDesc, "txt_Buy_Activate_page_Learn_now");

        Automation.setContentDescription(mTxtPurchase_SubsDetailLicenseAgreement, "btn_Buy_Activate_page_License_agreement");
        Automation.setContentDescription(mTxtPurchase_SubsDetailPrivacyNotice, "btn_Buy_Activate_page_Privacy_notice");

        Automation.setContentDescription(mBtnPurchase_1Y, "txt_purchase_page_yearly_subscription");
        Automation.setContentDescription(mBtnPurchase_1M, "txt_purchase_page_monthly_subscription");
        Automation.setContentDescription(mBtnPurchase_AK, "txt_purchase_page_input_ak");
    }

    /**
     * Turns clicks on or off together for the two plan buttons, the activation-key button and the
     * sign-in button.
     */
    private void setIAPButtonClickable(boolean isClickable) {
        mBtnPurchase_1Y.setClickable(isClickable);
        mBtnPurchase_1M.setClickable(isClickable);
        mBtnPurchase_AK.setClickable(isClickable);
        mBtnSignIn.setClickable(isClickable);
    }

    /**
     * All these controls route to this activity's onClick, which dispatches on view id.
     */
    private void setUpEvent() {
        mBtnPurchase_1Y.setOnClickListener(this);
        mBtnPurchase_1M.setOnClickListener(this);
        mBtnPurchase_AK.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        // This view's id matches no case in onClick, so taps outside its link span fall to the
        // default branch; the link itself is handled by its ClickableSpan.
        mTxtPurchasePageDesc.setOnClickListener(this);
    }

    /**
     * Builds the dialog from the shared PurchaseItemHelper. Both its button callback and its
     * dismiss listener finish the activity, so closing the dialog in any way ends the page.
     */
    private void showBlockingDialog() {
        final PurchaseItemHelper purchaseItemHelper = PurchaseItemHelper.getInstance(getApplicationContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialog creation and show run inside runOnUiThread, so this method can be called
                // from any thread.
                purchaseItemHelper.createDialogOfPwMAlreadyPurchased(PurchaseActivity.this, mIsFromSettings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                }).show();
            }
        });
    }

    /**
     * This default shows the dialog with the timeout timer enabled.
     */
    private void showProgressLayout() {
        showProgressLayout(true);
    }

    /**
     * Replaces any running timer with a fresh one, so only the latest load is timed.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Give up and close the page if loading does not finish in time
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so the toast and finish are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PurchaseActivity.this,
                                R.string.error_no_internet, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                });
            }
        }, LOADING_TIME_OUT);
    }

    /**
     * Passing null hides both plan cards and updates only the activation-key and sign-in rows.
     */
    private void updateView() {
        updateView(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1049 is handled, and only by logging an error; other codes pass
        // through to the superclass alone.
        if (requestCode == 1049) {
            Log.error("Request is not allowed: IABHandler.REQUEST_PURCHASE_CODE");
        }
    }

    /**
     * Dispatches clicks by view id. Both plan cards share view_purchase_item, so their tag, which
     * holds the SKU id, picks the plan.
     */
    @Override
    public void onClick(View view) {
        final int clickedResId = view.getId();

        switch (clickedResId) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.view_purchase_item:
                // The tag is set in updateView when the SKU appears in the query result, so a card
                // is clicked only after a successful query has filled it in.
                boolean isYearly = ((String) view.getTag()).equals(PurchaseItemHelper.IAP_IZ_MOAI_AR1_YEAR);
                UBMTracker.getInstance(this).recordActionEvent(isYearly ? "ClickPurchaseButtonYearly"
                        : "ClickPurchaseButtonMonthly", UBMProperty.actionSource.APP, "");
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "button");
                bundle.putString("item_name", isYearly ? "yearly_sub" : "monthly_sub" );
                FcmAnalytics.logEvent("select_content", bundle);
                //In-app purchase button
                if (isYearly) {
                    tc("purchase", "yearly_subscription");
                } else {
                    tc("purchase", "monthly_subscription");
                }

                Log.info("Purchasing SKU " + view.getTag());
                // No timeout here: the purchase flow may take longer than a minute. A later event
                // calls hideProgressLayout to dismiss the dialog.
                showProgressLayout(false);
                CommonUtils.openBuySubscribe(PurchaseActivity.this, (String) view.getTag());
                break;
            case R.id.btn_purchase_subscription_ak:
                UBMTracker.getInstance(PurchaseActivity.this).recordActionEvent("ClickActivateNow",
                        UBMProperty.actionSource.SETTINGS, "");
                CommonUtils.openActivate(PurchaseActivity.this, -1, true);
                break;
            case R.id.btn_purchase_subscription_sign_in:
                // Sign-in is acted on only in local mode; otherwise the click returns without
                // doing anything.
                if (!AccountStatusHelper.isLocalMode(getBaseContext())) {
                    return;
                }
                GlobalTracker.getInstance(getBaseContext()).sendEvent("CAT_AndroidSettings", "ACT_SignIn",
                        "LocalMode");
                Intent signInIntent = new Intent();
                signInIntent.setClass(PurchaseActivity.this, LocalModeSignInEntryActivity.class);
                // NEW_TASK is set on the sign-in intent even though it starts from an activity
                // context.
                signInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-centers the highlights for the new screen width; the stored widest text width from
        // the first pass is kept.
        alignHighlightTexts();
    }

    /**
     * Order matters here: the layout must be set before findViews, findViews before setUpEvent and
     * initView, and EventBus registration is paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);

        setContentView(R.layout.activity_purchase);
        getSupportActionBar().hide();
        // Registration enables the three @Subscribe handlers below, which run on the main thread.
        EventBus.getDefault().register(this);

        final Intent intent = getIntent();
        mIsFromSettings = intent.getBooleanExtra("isFromSettings", false);

        findViews();
        setUpEvent();
        initView();
        setContentDescription();

        tc("purchase", "PageView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Removes this activity from the shared helper so a late query result does not call back
        // into a destroyed activity.
        PurchaseItemHelper.getInstance(getApplicationContext()).removeQueryListener(this);
    }

    /**
     * Handles HTTP result codes: 1440 closes the page, 1441 logs a license update failure and
     * keeps the page open, 1451 only hides the progress dialog. Other codes are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttp2Event(RetrofitHttpEvent event) {
        Log.debug(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            case 1440:
                hideProgressLayout();
                finish();
                break;
            case 1441:
                Log.error("Failed to update license after purchasing.");
                hideProgressLayout();
                break;
            case 1451:
                hideProgressLayout();
                break;
        }
    }

    /**
     * Purchase event 6005 swaps the progress dialog for the blocking dialog, whose close ends the
     * page; 6001 only hides the progress dialog; other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        Log.info("onPurchaseEvent:" + event);
        switch (event.getType()) {
            case 6005:
                hideProgressLayout();
                showBlockingDialog();
                break;
            case 6001:
                hideProgressLayout();
                break;
        }
    }

    /**
     * Handles license job events: 5504 shows progress when its purpose is 8002, 5503 reports an
     * error, and 5502 reports success and closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPwMJobsEvent(PwMJobsEvent event) {
        Log.info("onPwMJobsEvent:" + event.what);
        switch (event.what) {
            case 5504:
                // The tag only adds text to the log line when the purpose is 8002.
                final String tag = (event.purpose == 8002)?"refresh progress":"";
                Log.info("UPDATE_LICENSE_START: " + tag);
                if (event.purpose == 8002) {
                    showProgressLayout();
                }
                break;
            case 5503:
                Log.error("UPDATE_LICENSE_FAIL: " + event.errorCode + " " + event.description);

                // The error dialog appears only while IABHandler reports a purchase flow in
                // progress; the progress dialog is hidden either way.
                if(IABHandler.getInstance().isInPurchaseFlow) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(PurchaseActivity.this)
                            .setTitle(getResources().getString(R.string.license_down_grade_connection_error_dialog_title))
                            .setMessage(getResources().getString(R.string.error_page_cantretry_error_msg) + " " + String.valueOf(event.errorCode))
                            .setPositiveButton(getResources().getString(R.string.purchase_iab_license_error_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Help link built from the gr_link_ikb resource with fixed
                                    // query parameters and the display locale, opened in an
                                    // external viewer through ACTION_VIEW.
                                    String uriStr = getString(R.string.gr_link_ikb) + "ID10&FunID=&Locale=" + CommonUtils.getDispLocale(PurchaseActivity.this);
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                                    startActivity(it);
                                }
                            });
                    builder.build().show();
                }
                hideProgressLayout();
                break;
            case 5502:
                Log.info("UPDATE_LICENSE_SUCC: " + event.errorCode + " " + event.description);
                // The toast text depends on whether the purchase began in local mode, as reported
                // by IABPurchasingEventController.
                Toast.makeText(PurchaseActivity.this,
                        IABPurchasingEventController.getInstance(this).isIAPFromLocalMode()
                                ? R.string.purchase_successful_local_to_cloud
                                : R.string.purchase_successful,
                        Toast.LENGTH_LONG).show();

                hideProgressLayout();
                finish();
                break;
        }
    }

    /**
     * Query failure path: hides the dialog and spinner, which makes the buttons clickable again,
     * and logs the error code.
     */
    @Override
    public void onQueryPurchaseItemsFail(String errorCode) {
        hideProgressLayout();

        setPurchaseItemsProgress(false);

        Log.error("onQueryPurchaseItemsFail event code: " + errorCode);
        if (!errorCode.equals(6004)) {
            Toast.makeText(PurchaseActivity.this,
                    R.string.error_no_internet, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Query success path, called by PurchaseItemHelper. View work is posted to the UI thread
     * because the callback thread is not known here.
     */
    @Override
    public void onQueryPurchaseItemsFinished(final ArrayList<SkuDetails> purchaseItemList) {
        Log.info("onQueryPurchaseItemsFinished: " + purchaseItemList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the helper's full item list to IABHandler before the views are drawn from
                // the list given to this callback.
                IABHandler.getInstance().queryPurchaseItem(PurchaseActivity.this, mPurchaseItemHelper.getPurchaseItemList());
                updateView(purchaseItemList);

                setPurchaseItemsProgress(false);
            }
        });
        // Runs right away on the calling thread, before the posted view update may run;
        // hideProgressLayout posts its own UI work.
        hideProgressLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FcmAnalytics.logScreenView(this, "PurchasePage");
    }

    @Override
    protected void onStart() {
        super.onStart();
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_PurchasePage");
        // Each start first resets the plan cards to hidden, then queries again, so returning to
        // the page refreshes prices.
        updateView();
        querySkuDetailsList();
    }

    /**
     * Shows a blocking, indeterminate progress dialog and makes the window ignore touches; the
     * timeout timer starts only when enabledTimer is true.
     */
    private void showProgressLayout(boolean enabledTimer) {
        if (enabledTimer) {
            startTimer();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created on each call and the field points at the newest one.
                progress = ProgressDialog.show(PurchaseActivity.this,
                        "", getString(R.string.sso_login_signin_loading),
                        true);
                // FLAG_NOT_TOUCHABLE blocks all touch input on the window until hideProgressLayout
                // clears it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

    }

    /**
     * Sets plan card and row visibility from the SKU list and account state, filling price texts
     * for the two known subscription SKUs.
     */
    private void updateView(final ArrayList<SkuDetails> purchaseItemList) {
        // Cards are reset to hidden only for a null or empty list. With a non-empty list, a card
        // whose SKU is missing keeps the visibility it had before.
        if (purchaseItemList == null || purchaseItemList.size() == 0) {
            mView_1Y.setVisibility(View.GONE);
            mView_1M.setVisibility(View.GONE);
        }

        // The activation-key row shows only for accounts that are neither in local mode nor
        // auto-renew; the sign-in row shows only in local mode.
        boolean isAKBtnVisible = !AccountStatusHelper.isLocalMode(this)
                && !AccountStatusHelper.isAutoRenewAccount(this);
        mView_AK.setVisibility(isAKBtnVisible ? View.VISIBLE : View.GONE);
        mView_SignIn.setVisibility(AccountStatusHelper.isLocalMode(getApplicationContext())
                ? View.VISIBLE : View.GONE);
        if (purchaseItemList != null) {
            for (final SkuDetails shDetails : purchaseItemList) {
                // SKU ids are compared exactly. The non-auto-renew yearly SKU is only logged and
                // never shown, and SKUs matching none of the three ids are ignored.
                if (TextUtils.equals(shDetails.getSku(), PurchaseItemHelper.IAP_IZ_MOAI_1_YEAR)) {
                    Log.warn("PurchaseItemHelper.IAP_IZ_MOAI_1_YEAR is not available for PWM subscription model.");
                } else if (TextUtils.equals(shDetails.getSku(), PurchaseItemHelper.IAP_IZ_MOAI_AR1_MONTH)) {
                    mView_1M.setVisibility(View.VISIBLE);
                    mTxtPurchase_SubsDetailOptions_1MDesc.setVisibility(View.VISIBLE);
                    mBtnPurchase_1M.setTag(shDetails.getSku());
                    // getSkuPrice searches the whole list again, so the first entry with this SKU
                    // id supplies the price.
                    mTxtPurchase_1M.setText(getSkuPrice(purchaseItemList, shDetails.getSku()));
                    mTxtPurchase_SubsDetailOptions_1MDesc.setText(String.format(getString(R.string.purchase_subscription_detail_subtitle_options_m_desc),
                            getSkuPrice(purchaseItemList, shDetails.getSku())));
                } else if (TextUtils.equals(shDetails.getSku(), PurchaseItemHelper.IAP_IZ_MOAI_AR1_YEAR)) {
                    mView_1Y.setVisibility(View.VISIBLE);
                    mTxtPurchase_SubsDetailOptions_1YDesc.setVisibility(View.VISIBLE);
                    mBtnPurchase_1Y.setTag(shDetails.getSku());
                    mTxtPurchase_1Y.setText(getSkuPrice(purchaseItemList, shDetails.getSku()));
                    mTxtPurchase_SubsDetailOptions_1YDesc.setText(String.format(getString(R.string.purchase_subscription_detail_subtitle_options_y_desc),
                            getSkuPrice(purchaseItemList, shDetails.getSku())));

                    // Monthly equivalent of the yearly price, prefixed with the currency symbol
                    long priceAmountMicros = shDetails.getPriceAmountMicros();
                    // Pattern "##" has no fraction digits, so the monthly figure is rounded to a
                    // whole number.
                    DecimalFormat decFormat = new DecimalFormat("##");
                    // Store prices are in micros: 35990000 micros / 1000000 = 35.99.
                    float itemPrice_1y = (float) priceAmountMicros / 1000000;
                    decFormat.format(itemPrice_1y);
                    // Example: 35.99 / 12 = 2.999..., formatted with "##" as "3".
                    String itemPrice_1m = String.valueOf(decFormat.format(itemPrice_1y / 12));

                    // Copies the price string's leading non-digit characters as the currency
                    // prefix. For "$35.99" the prefix is "$", giving "$3"; a price that starts
                    // with a digit gives no prefix, only "3".
                    StringBuilder sb = new StringBuilder();
                    String priceCurrency = shDetails.getPrice();
                    for (char c : priceCurrency.toCharArray()) {
                        if (Character.isDigit(c)) {
                            break;
                        }
                        sb.append(c);
                    }
                    sb.append(itemPrice_1m);
                    // The summary resource is a format string that takes the monthly figure with
                    // its prefix.
                    mTxtPurchase_1YSummary.setText(String.format(getString(R.string.purchase_subscription_1y_summary), sb.toString()));
                }
            }
        }

    }

    // Joins the leading plain text and an underlined, clickable link text.
    private CharSequence createClickableString(String leadingText, String linkText, final View.OnClickListener clickCallback) {
        // The span calls the callback with a null view, so callbacks passed here must not use
        // their View argument.
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // A null callback leaves the span styled as a link but doing nothing on tap.
                if (clickCallback != null) {
                    clickCallback.onClick(null);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.link_on_light_background));
            }
        };

        // Empty leading text adds no line at all, so the string starts with the space added below.
        CharSequence text1 = "";
        if (!TextUtils.isEmpty(leadingText)) {
            text1 = leadingText + "\n";
        }
        // With empty link text the span below covers zero characters and nothing is clickable.
        CharSequence text2 = new SpannableString("");
        if (!TextUtils.isEmpty(linkText)) {
            text2 = Html.fromHtml("<u>" + linkText + "</u>");
        }
        // linkText is parsed as HTML, so the span length comes from the parsed plain text, not
        // from the raw string with its tags.
        String strText2 = text2.toString();

        SpannableString content1 = new SpannableString(text1);
        SpannableString content2 = new SpannableString(text2);
        // The span covers all of the link text and none of the leading text.
        content2.setSpan(clickableSpan, 0, strText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Concatenating a String to content1 turns it into a plain String; only content2 keeps its
        // span. Example: leadingText "Terms" and linkText "View" give "Terms\n View" with only
        // "View" clickable.
        CharSequence finalText = TextUtils.concat(content1 + " ", content2);
        return finalText;
    }

    /**
     * Shows or hides the inline product-list spinner and sets the buttons to the opposite state,
     * so they cannot be clicked while the spinner is visible. Runs on the UI thread from any
     * caller.
     */
    private void setPurchaseItemsProgress(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView_LoadingProductList.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
                setIAPButtonClickable(!isEnabled);
            }
        });
    }
}
