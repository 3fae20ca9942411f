/*
 * Decides whether an app's login screen should open the fill controller, keeps a snapshot of its
 * fields, and later writes the account name and passwords into them. openControllerByApp checks
 * the fields, clones the collection, takes the package name from the first or second node, and
 * starts the shared controller. performAppFilling works on that stored snapshot only, so it does
 * nothing until openControllerByApp has stored one, and it clears the snapshot when it finishes.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.model.PasswordField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilledAppController extends FilledBaseController {
    static final Logger Log =
            LoggerFactory.getLogger(FilledAppController.
                    class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;

    private AppFieldCollection mFieldCollection;

    public FilledAppController(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Requires the first node not to be in a browser app, at least two stored nodes, and key 0 or
     * key 1 to be a password field: [user, password] passes, [search] does not.
     */
    public boolean checkNeedsDisplay(AppFieldCollection fieldCollection) {

        if (AppExtensionHelper.isBrowserApp(fieldCollection.getFillNode(0))) {
            return false;
        }

        if (!(fieldCollection.getCollectionSize() >= 2
                && (fieldCollection.getFillNode(0).isPassword()
                || fieldCollection.getFillNode(1).isPassword()))) {
            return false;
        }
        return true;
    }

    public int getFieldSize() {
        if(mFieldCollection == null){
            return 0;
        }
        return mFieldCollection.getCollectionSize();
    }

    void openControllerByApp(AppFieldCollection fieldCollection, String notifyContent) {
        if (!checkNeedsDisplay(fieldCollection)) {
            return;
        }
        try {
            // A clone is kept so that later changes to the caller's collection do not alter the
            // fields to be filled.
            mFieldCollection = (AppFieldCollection) fieldCollection.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        String fillPackageName = "";

        // Node 0's package name is preferred; node 1's is used only when node 0 has none, and if
        // neither has one an empty name is passed.
        if(TextUtils.isEmpty(mFieldCollection.getFillNode(0).getPackageName())
                && !TextUtils.isEmpty(mFieldCollection.getFillNode(1).getPackageName())){

            fillPackageName = mFieldCollection.getFillNode(1).getPackageName().toString();

        }else if(!TextUtils.isEmpty(mFieldCollection.getFillNode(0).getPackageName())){
            fillPackageName = mFieldCollection.getFillNode(0).getPackageName().toString();
        }
        mController.start(false, fillPackageName, notifyContent);
        // Marks the controller as not dismissable while it is open; isCanDismiss reports this
        // flag.
        canDismiss(false);
    }

    void openControllerByNotification(String fillPackageName, String notifyContent) {
        mController.start(false, fillPackageName, notifyContent);
        canDismiss(false);
    }

    void performAppFilling(String userName, SparseArray<PasswordField> passwordFieldsMap){
        if(mFieldCollection == null){
            return;
        }
        if(mFieldCollection.isNullCollection()){
            return;
        }
        mAccountField = false;
        mLogged = false;
        // Resets the pass state so the first text node gets the user name and passwords are taken
        // from map index 0 onward.
        resetIndex();
        // One account field plus one node per password field
        int nodeCount = passwordFieldsMap.size()+1;
        // Only keys 0 to nodeCount-1 are visited: with one stored password, keys 0 and 1 are
        // filled and a third field is left alone.
        for (int i = 0; i < nodeCount; i++) {
            if (mFieldCollection.getFillNode(i) != null) {
                Log.debug(TAG + "startFilling");
                startFilling(mFieldCollection.getFillNode(i), userName, passwordFieldsMap);
            }
        }
        mFilledIn = true;
        // Emptying the snapshot makes a repeated call return at the isNullCollection check.
        mFieldCollection.clear();
    }

}
