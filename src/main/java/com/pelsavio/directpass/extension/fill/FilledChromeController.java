/*
 * Handles browser pages: decides whether a page's fields should open the fill controller, stores a
 * snapshot with the page URL and domain, and fills the chosen fields. openControllerByChrome skips
 * pages with repeated field text or with only non-password fields. It then clones the collection,
 * finds the URL node and starts the shared controller with the page text. performChromeFilling
 * later finds the password nodes in the snapshot, extends its loop to reach the last of them, and
 * fills only the field just before the first password plus the first two passwords.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilledChromeController extends FilledBaseController {
    static final Logger Log =
            LoggerFactory.getLogger(FilledChromeController.
                    class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;
    /**
     * volatile, so a snapshot stored by openControllerByChrome is visible to a thread that later
     * fills from it or checks it.
     */
    private volatile ChromeFieldCollection mFieldCollection;
    /**
     * Keys of the password nodes in ascending order, rebuilt on every fill pass.
     */
    private List<Integer> mIndexList;

    public FilledChromeController(Context context) {
        super(context);
        mContext = context;
        mIndexList = new ArrayList<>();
    }

    // Accepts the field just before the first password field and the first two password fields
    private boolean isMatchIndex(int index) {
        // With an empty list every index passes. With passwords at keys 3 and 5, only indices 2, 3
        // and 5 pass.
        return mIndexList.isEmpty()
                || index == (mIndexList.get(0) - 1)
                || index == mIndexList.get(0)
                || (mIndexList.size() > 1 && index == mIndexList.get(1));
    }

    /**
     * getUrlNode(false) does no search, so this is true only when a URL node is already set and
     * belongs to the browser package.
     */
    boolean isBrowserApp() {
        if (mFieldCollection == null
                || mFieldCollection.getCollectionSize() == 0
                || mFieldCollection.getUrlNode(false) == null) {
            return false;
        }

        return AppExtensionHelper.equalsPackageName(
                mFieldCollection.getUrlNode(false), "com.android.chrome");
    }


    void openControllerByChrome(ChromeFieldCollection chromeFieldCollection) {
        if (chromeFieldCollection.getCollectionSize() < 1) {
            return;
        }
        if (chromeFieldCollection.isTheSameValue()) {
            return;
        }

        boolean isGmailFormatAccount = true;

        // isGmailFormatAccount stays true only while every node so far is a non-password field
        // without resource id "identifierId", and once false it stays false. [email, password]
        // therefore proceeds, while [search] returns early.
        for (int i = 0; i < chromeFieldCollection.getCollectionSize(); i++) {
            // The loop position is turned into a stored key before the lookup.
            AccessibilityNodeInfo nodeInfo = chromeFieldCollection.getFillNode(chromeFieldCollection.getFillNodeKey(i));
            if (TextUtils.equals(nodeInfo.getViewIdResourceName(), "identifierId")) {
                isGmailFormatAccount = false;
                break;
            }
            if (isGmailFormatAccount && !nodeInfo.isPassword()) {
                isGmailFormatAccount = true;
            } else {
                isGmailFormatAccount = false;
            }
        }

        if (isGmailFormatAccount) {
            return;
        }

        try {
            mFieldCollection = (ChromeFieldCollection) chromeFieldCollection.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // getUrlNode(true) searches the stored nodes only when the clone has no URL node yet; with
        // no URL text the method returns without starting the controller, though the snapshot
        // stays stored.
        AccessibilityNodeInfo urlNode = mFieldCollection.getUrlNode(true);
        if (urlNode == null
                || TextUtils.isEmpty(urlNode.getText())) {
            return;
        }

        String pageCaption = urlNode.getText().toString();

        // The domain derived from the page text is kept on the snapshot, where
        // getCurrentDomainName can read it.
        String currentDomainName = UrlUtils.getTopPrivateDomain(pageCaption);
        mFieldCollection.setCurrentDomainName(currentDomainName);

        mController.start(true,"com.android.chrome", pageCaption);
        canDismiss(false);
    }

    void openControllerByNotification(String pageCaption) {

        if (mFieldCollection != null) {
            // Emptying and resetting the snapshot makes a later performChromeFilling stop at
            // checkFieldisNull.
            mFieldCollection.clear();
            mFieldCollection.resetNodeMap();
        }
        mController.start(true,"com.android.chrome", pageCaption);
        canDismiss(false);
    }

    void performChromeFilling(String userName, SparseArray<PasswordField> passwordFieldsMap) {
        if (checkFieldisNull()) {
            return;
        }

        mAccountField = false;
        mLogged = false;
        mIndexList.clear();
        resetIndex();
        // Loop positions double as keys, so only keys below the stored count are checked for
        // password fields.
        for (int i = 0; i < mFieldCollection.getCollectionSize(); i++) {
            if (mFieldCollection.getFillNode(i) != null) {
                if (mFieldCollection.getFillNode(i).isPassword()) {
                    mIndexList.add(i);
                }
            }
        }

        int nodeCount = passwordFieldsMap.size() + 1;
        Log.debug(TAG + "nodeCount: " + nodeCount);
        if (mIndexList != null && mIndexList.size() > 0) {
            int lastPasswordIndex = mIndexList.get(mIndexList.size() - 1);

            // With one stored password, nodeCount is 2; if the only password field sits at key 3,
            // nodeCount becomes 4 so the loop reaches it, and isMatchIndex then limits filling to
            // keys 2 and 3.
            if (lastPasswordIndex >= nodeCount) {
                nodeCount = lastPasswordIndex + 1;
                Log.debug(TAG + "new nodeCount: " + nodeCount);

            }

        }


        for (int i = 0; i < nodeCount; i++) {
            if (isMatchIndex(i) && mFieldCollection.getFillNode(i) != null) {
                Log.debug(TAG + "startFilling");
                startFilling(mFieldCollection.getFillNode(i), userName, passwordFieldsMap);
            }
        }

        mFilledIn = true;
        // Emptying the snapshot makes a repeated call return at checkFieldisNull.
        mFieldCollection.clear();
    }

    public boolean checkFieldisNull() {
        return mFieldCollection == null || mFieldCollection.isNullCollection();
    }

}
