/*
 * Shows promotion dialogs that ask the user to rate the app or send feedback, and records each
 * button press with UBMTracker. getAppRatingDialog builds the first prompt. Its confirm button
 * chains into showGiveRatingDialog and its center button into showFeedbackDialog. Each of those
 * wires a TipsClickListener that opens the Google Play page or a FeedbackFormFragment. The
 * prompt's buttons also write flags through VaultHelper and PassCardHelper, and the dismiss
 * listener reads the request-rating flag back.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.PromotionDialogFactory;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.settings.FeedbackFormFragment;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.AppRatingDialog;

public class PromotionHelper {
    /**
     * Context captured by the first getInstance call; TipsClickListener uses it for the account
     * lookup, the feedback URL and opening the store, not the context passed to the show methods.
     */
    private Context mContext;

    public static PromotionHelper sInstance;

    public PromotionHelper(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the shared instance without synchronization; once it exists, the context
     * argument of later calls is ignored.
     */
    public static PromotionHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PromotionHelper(context);
        }
        return sInstance;
    }

    /**
     * Handles the buttons of the follow-up rating or feedback dialog; the page ID, type and name
     * it was built with go into every event it records.
     */
    private class TipsClickListener implements View.OnClickListener {
        private String mPageID;
        private UBMProperty.promotionType mPromotionType;
        private UBMProperty.promotionName mPromotionName;

        public TipsClickListener(String pageID, UBMProperty.promotionType promotionType, UBMProperty.promotionName promotionName) {
            mPageID = pageID;
            mPromotionType = promotionType;
            mPromotionName = promotionName;
        }

        @Override
        public void onClick(View v) {
            // Confirm acts only for INAPPFEEDBACK or INAPPRATING, so any other name records
            // nothing. Cancel records CANCELLED with whatever name was given, and other views have
            // no effect.
            switch (v.getId()) {
                case R.id.btn_dialog_confirm:
                    if (mPromotionName == UBMProperty.promotionName.INAPPFEEDBACK) {
                        UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(mPageID, mPromotionType, UBMProperty.promotionName.INAPPFEEDBACK, UBMProperty.promotionAction.ACTIONED);
                        FeedbackFormFragment fragment = new FeedbackFormFragment();
                        String url;
                        // Stays empty in local mode, so the URL then ends in "email=" with no
                        // value.
                        String account = "";

                        if (!AccountStatusHelper.isLocalMode(mContext)) {
                            account = AccountStatusHelper.getAccountInfo(mContext).getAccount();
                        }

                        // Only version and email vary; with version name 3.2 and account "user"
                        // the query is "?locale=en-us&version=3.2&pf=android&email=user".
                        url = CommonUtils.getFeedbackURL(mContext.getApplicationContext()) + "?locale=en-us&version=" + CommonUtils.getAppVersionName(mContext.getApplicationContext()) + "&pf=android&email=" + account;
                        fragment.setURL(url, "");
                        CustomFragmentManager.getInstance().beginTransaction().replace(R.id.main_view, fragment).addToBackStack(fragment).commitAllowingStateLoss();
                    } else if (mPromotionName == UBMProperty.promotionName.INAPPRATING) {
                        UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(mPageID, mPromotionType, UBMProperty.promotionName.INAPPRATING, UBMProperty.promotionAction.ACTIONED);
                        CommonUtils.gotoGooglePlay(mContext);
                    }
                    break;
                case R.id.btn_dialog_cancel:
                    UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(mPageID, mPromotionType, mPromotionName, UBMProperty.promotionAction.CANCELLED);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the ask-for-rating prompt for pageID but does not show it, so the caller must. Each
     * button records an ASKFORRATING outcome under the POPUP type. Confirm and center also open
     * the next dialog and log it as SHOWN.
     */
    public AppRatingDialog getAppRatingDialog(final Context context, final String pageID) {
        PromotionDialogFactory promotionDialogFactory = PromotionDialogFactory.getInstance(context);
        return promotionDialogFactory.createVaultAppRatingDialog(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_dialog_confirm:
                        showGiveRatingDialog(context, pageID, UBMProperty.promotionType.POPUP);

                        // Confirm and center write the same flags, false to disableTipsSurvey and
                        // true to setRequestRating; they differ only in the dialog opened and the
                        // events recorded.
                        PassCardHelper.getInstance(context).disableTipsSurvey(false);
                        VaultHelper.getInstance(context).setRequestRating(true);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING, UBMProperty.promotionAction.ACTIONED);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.INAPPRATING, UBMProperty.promotionAction.SHOWN);

                        break;
                    case R.id.btn_dialog_center: // Feedback
                        showFeedbackDialog(context, pageID, UBMProperty.promotionType.POPUP);

                        PassCardHelper.getInstance(context).disableTipsSurvey(false);
                        VaultHelper.getInstance(context).setRequestRating(true);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING, UBMProperty.promotionAction.CANCELLED);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.INAPPFEEDBACK, UBMProperty.promotionAction.SHOWN);
                        break;
                    // Cancel sets remind-later, passes true to disableTipsSurvey (the opposite of
                    // the other two buttons) and records LATER.
                    case R.id.btn_dialog_cancel:
                        VaultHelper.getInstance(context).setRatingRemindLater(true);

                        PassCardHelper.getInstance(context).disableTipsSurvey(true);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING, UBMProperty.promotionAction.LATER);
                        break;
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                    // Repeats the cancel branch's writes and LATER event, but only while
                    // VaultHelper's request-rating flag reads true.
                    if(VaultHelper.getInstance(context).isRequestRating()){
                        VaultHelper.getInstance(context).setRatingRemindLater(true);
                        PassCardHelper.getInstance(context).disableTipsSurvey(true);
                        UBMTracker.getInstance(context).recordPromotiomEvemt(pageID, UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING, UBMProperty.promotionAction.LATER);
                    }
            }
        });
    }

    /**
     * Shows the feedback dialog at once; its confirm opens the in-app feedback form, logged under
     * the given page ID and promotion type.
     */
    public void showFeedbackDialog(Context context, String pageId, UBMProperty.promotionType promotionType) {
        PromotionDialogFactory promotionDialogFactory = PromotionDialogFactory.getInstance(context);
        promotionDialogFactory.createGiveFeedbackDialog(new TipsClickListener(pageId, promotionType, UBMProperty.promotionName.INAPPFEEDBACK)).show();
    }

    /**
     * Shows the rating dialog at once; its confirm opens Google Play through
     * CommonUtils.gotoGooglePlay.
     */
    public void showGiveRatingDialog(Context context, String pageID, UBMProperty.promotionType promotionType) {
        PromotionDialogFactory promotionDialogFactory = PromotionDialogFactory.getInstance(context);
        promotionDialogFactory.createGiveRatingDialog(new TipsClickListener(pageID, promotionType, UBMProperty.promotionName.INAPPRATING)).show();
    }
}
