/*
 * Shared fill engine for the app and browser controllers: for one node it writes either the user
 * name or the next password. startFilling first sends ACTION_SET_TEXT. If the node throws
 * IllegalStateException, it falls back to putting the value on the clipboard, selecting the
 * existing text and pasting. mAccountField, mNextIndex and mLogged carry state across calls within
 * one pass, so subclasses reset them before looping. As a result only the first text node gets the
 * user name, password nodes take passwords in map order, and one usage event is recorded per pass.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FilledBaseController {
    static final Logger Log = LoggerFactory.getLogger(FilledBaseController.class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;

    /**
     * Obtained through getInstance, so it is the controller shared with the rest of the extension.
     */
    protected AppExtensionController mController;
    protected Context mContext;
    private ClipboardManager mClipboard;
    private ClipData mClip;
    private Bundle mArguments;
    private Bundle mSelectionArguments;
    /**
     * Map index of the next password to use; it is read with get(mNextIndex), so password entries
     * are expected under keys 0, 1, 2 in order.
     */
    protected int mNextIndex = 0;
    protected boolean mFilledIn = false;
    protected boolean mDismiss = false;
    protected boolean mAccountField = false;
    protected boolean mLogged = false;

    public FilledBaseController(Context context) {

        mController = AppExtensionController.getInstance(context);

        mClipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        mArguments = new Bundle();
        mSelectionArguments = new Bundle();
    }

    /**
     * Focuses the node and selects its current text, so the following paste replaces that text
     * instead of inserting beside it. For text "abc" the selection is set to 0..3; for empty text
     * only the word-granularity move with extended selection is sent.
     */
    private void performActionSelection(AccessibilityNodeInfo fillNode) throws Exception{
        if (fillNode == null) {
            return;
        }
        // The bundle is reused between nodes, so clearing it keeps selection bounds from an
        // earlier node from lingering.
        mSelectionArguments.clear();
        mSelectionArguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT,
                AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
        mSelectionArguments.putBoolean(AccessibilityNodeInfo.ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN, true);
        fillNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
        String text = null;
        if (fillNode.getText() != null) {
            text = fillNode.getText().toString();
          if(!TextUtils.isEmpty(text)){
                mSelectionArguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0);
                mSelectionArguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, text.length());
          }

        }
        fillNode.performAction(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, mSelectionArguments);
        fillNode.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, mSelectionArguments);
    }

    private void startAutoFilledBySDK18Action(AccessibilityNodeInfo fillNode, String userName, SparseArray<PasswordField> passwordFieldsMap){
        mClip = null;
        if (!fillNode.isPassword()) {
            // String.valueOf turns null text into "null", which is not empty but fails the URL
            // checks below.
            String fillCaption = String.valueOf(fillNode.getText());
            // Skip Google sign-in URL fields
            if(!TextUtils.isEmpty(fillCaption) && fillCaption.contains("https://accounts.google.com/")
                    && (fillCaption.contains("identifier?")
                    || fillCaption.contains("pwd?"))){
                // Nothing is written and mAccountField stays false, so the user name goes to a
                // later text field instead.
                return;
            }

            // Only the first non-password field of a pass gets the user name; later ones get no
            // clip and return at the null-clip check.
            if (!mAccountField) {
                mClip = ClipData.newPlainText("label_info", userName);
                mAccountField = true;
            }
        } else {
            // mNextIndex advances only when a value is taken. With a map of size 1, the first
            // password node gets entry 0 and a second password node gets nothing.
            if (mNextIndex < passwordFieldsMap.size()) {
                if (passwordFieldsMap.get(mNextIndex) != null) {
                    mClip = ClipData.newPlainText("label_info", passwordFieldsMap.get(mNextIndex).getValue());
                    mNextIndex++;
                }
            }
        }
        if (mClip == null) {
            return;
        }
        // The value stays on the clipboard only for this paste; the finally block replaces it with
        // an empty clip whether the paste succeeds or throws.
        mClipboard.setPrimaryClip(mClip);
        try {
            performActionSelection(fillNode);

            fillNode.performAction(AccessibilityNodeInfo.ACTION_PASTE);
            if(mContext!=null){
                // mLogged limits tracking to one event per pass; the event name and its target
                // (package name or domain) depend on whether the controller is in browser mode.
                if(!mLogged){
                    UBMTracker.getInstance(mContext)
                            .recordActionEvent(
                                    !AppExtensionController.isChrome() ? "PasscardFillByApp" : "PasscardFillByChrome",
                                    UBMProperty.actionSource.APPEXTENSION,
                                    !AppExtensionController.isChrome() ? AppExtensionController.getCurrentPackageName() : AppExtensionController.getCurrentDomain(),
                                    false,
                                    AppExtensionController.isChrome());
                    mLogged = true;
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mClip = null;
            mClipboard.setPrimaryClip(ClipData.newPlainText("label_info", ""));
        }

    }

    private boolean startAutoFilledBySDK21Action(AccessibilityNodeInfo fillNode, String userName, SparseArray<PasswordField> passwordFieldsMap){
        // Cleared so a value chosen for the previous node is never sent again.
        mArguments.clear();
        if (!fillNode.isPassword()) {
            String fillCaption = String.valueOf(fillNode.getText());
            // Skip Google sign-in URL fields
            if(!TextUtils.isEmpty(fillCaption) && fillCaption.contains("https://accounts.google.com/")
                    && (fillCaption.contains("identifier?")
                    || fillCaption.contains("pwd?"))){
                // Returns true so the caller does not retry this field through the clipboard path.
                return true;
            }

            if (!mAccountField) {
                mArguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, userName);
                mAccountField = true;
            }
        } else {
            if (mNextIndex < passwordFieldsMap.size()) {
                if (passwordFieldsMap.get(mNextIndex) != null) {
                    mArguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, passwordFieldsMap.get(mNextIndex).getValue());
                    mNextIndex++;
                }
            }
        }
        try {
            // Sent even when no value was chosen, in which case the bundle is empty.
            fillNode.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, mArguments);

            if(mContext!=null){
                if(!mLogged){
                    UBMTracker.getInstance(mContext)
                            .recordActionEvent(
                                    !AppExtensionController.isChrome() ? "PasscardFillByApp" : "PasscardFillByChrome",
                                    UBMProperty.actionSource.APPEXTENSION,
                                    !AppExtensionController.isChrome() ? AppExtensionController.getCurrentPackageName() : AppExtensionController.getCurrentDomain(),
                                    false,
                                    AppExtensionController.isChrome());
                    mLogged = true;
                }

            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The clipboard path runs for the same node with mAccountField and mNextIndex as this
            // method left them.
            startAutoFilledBySDK18Action(fillNode, userName, passwordFieldsMap);
        }
        return true;
    }


    protected void startFilling(AccessibilityNodeInfo fillNode, String userName, SparseArray<PasswordField> passwordFieldsMap) {


        if(!startAutoFilledBySDK21Action(fillNode, userName, passwordFieldsMap)){
            startAutoFilledBySDK18Action(fillNode, userName, passwordFieldsMap);
        }

        // The node is recycled after the attempt, so it must not be used again; the collections
        // keep their reference until they are cleared.
        fillNode.recycle();

    }

    private boolean isDefaultName(String value) {
        return TextUtils.equals(value, "PASSWORD")
                || TextUtils.equals(value, "Passwd");
    }

    public void canDismiss(boolean enable) {
        mDismiss = enable;
    }

    public boolean isCanDismiss() {
        return mDismiss;
    }

    public boolean isFilledIn() {
        return mFilledIn;
    }

    public void resetFillIn() {
        mFilledIn = false;
    }


    protected void resetIndex(){
        mNextIndex = 0;
    }

}
