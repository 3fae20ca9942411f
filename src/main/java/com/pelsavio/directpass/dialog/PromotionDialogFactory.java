/*
 * Lazily creates one shared factory that builds feedback, rating and app-rating prompt dialogs
 * from string resources. Each getInstance call swaps in the given context, so each dialog is built
 * against the context from the most recent getInstance or setContext call.
 */
package com.pelsavio.directpass.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.views.AppRatingDialog;

public class PromotionDialogFactory {
    private static PromotionDialogFactory mPromotionDialogFactory;
    private Context mContext;
    private Resources mResource;

    /**
     * The instance is static, so it keeps a reference to the last context passed in until a later
     * call replaces it.
     */
    public static PromotionDialogFactory getInstance(Context context) {
        if (mPromotionDialogFactory == null) {
            mPromotionDialogFactory = new PromotionDialogFactory();
        }
        mPromotionDialogFactory.setContext(context);
        return mPromotionDialogFactory;
    }


    /**
     * Both buttons share clickListener, so the listener has to tell them apart by the view it is
     * given.
     */
    public CustomDialog createGiveFeedbackDialog(View.OnClickListener clickListener) {

        return new CustomDialog.Builder(mContext)
                .setTitle(mResource.getString(R.string.tips_survey_give_feedback_content))
                .setPositiveButton(mResource.getString(R.string.tips_survey_dialog_ok), clickListener)
                .setNegativeButton(mResource.getString(R.string.tips_survey_dialog_cancel), clickListener)
                .build();

    }

    public CustomDialog createGiveRatingDialog(View.OnClickListener clickListener) {
        return new CustomDialog.Builder(mContext)
                .setTitle(mResource.getString(R.string.tips_survey_give_rating_content))
                .setPositiveButton(mResource.getString(R.string.tips_survey_dialog_ok), clickListener)
                .setNegativeButton(mResource.getString(R.string.tips_survey_dialog_cancel), clickListener)
                .build();
    }

    /**
     * Three buttons, stacked vertically, share one click listener, so it must tell them apart by
     * view; the dismiss listener is handed to the builder as well.
     */
    public AppRatingDialog createVaultAppRatingDialog(View.OnClickListener clickListener, DialogInterface.OnDismissListener onDismissListener) {
        final Resources resources = mContext.getResources();
        return new AppRatingDialog.Builder(mContext)
                .setMessage(resources.getString(R.string.app_improve_rating_message))
                .setMessageGravity(Gravity.CENTER)
                .setMessageTextSize(16)
                .setLottieResource("apprating_animation.json")
                .setPositiveButton(resources.getString(R.string.app_improve_rating_like), clickListener)
                .setCenterButton(resources.getString(R.string.app_improve_rating_concerns), clickListener)
                .setNegativeButton(resources.getString(R.string.app_improve_rating_later), clickListener)
                .setOnDismissListener(onDismissListener)
                .setVerticalButtonEnable(true)
                .build();
    }

    /**
     * Resources are cached together with the context, so the create methods read strings from that
     * same context.
     */
    public void setContext(Context context) {
        mContext = context;
        mResource = context.getResources();
    }
}
