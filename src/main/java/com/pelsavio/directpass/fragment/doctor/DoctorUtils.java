/*
 * Holds the bundle key and type constants shared by the doctor tabs, and picks the strongest
 * password stored in a passcard.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.content.Context;
import android.util.SparseArray;

import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

public class DoctorUtils {
    /**
     * Bundle key under which the tab type, TYPE_WEAK or TYPE_REUSED, is read in
     * DoctorRiskTypeFragment.init.
     */
    public static final String TYPE = "Doctor_Type";
    public static final String LIST = "Doctor_List";

    public static final int TYPE_WEAK = 0;
    public static final int TYPE_REUSED = 1;

    public static String getMostStrongPassword(Context context, UserDataResponse.DataBean.PasscardBean item) {
        // Missing fields fall back to the empty fields array before parsing.
        String fields = item.getFields() != null ? CommonUtils.decryptString(context, item.getFields().getEncrypted()) : BaseCreator.getEmptyFieldsArray();
        SparseArray<PasswordField> array = PassCardUtils.getPasswordArray(fields);

        int size = array.size();

        int mostStrongIndex = 0;
        // With no parsed fields the empty fields array is parsed again and its key 0 entry is
        // read.
        if (size == 0) {
            array = PassCardUtils.getPasswordArray(BaseCreator.getEmptyFieldsArray());
        } else {

            int strength = 0;

            // Only password-type fields compete, and a strictly higher score is needed, so ties
            // keep the earlier field; for scores 30 then 60, key 1 wins. If none scores above 0,
            // key 0 is returned whatever its type.
            for (int i = 0; i < array.size(); i++) {
                PasswordField field = array.get(i);
                if (PassCardUtils.checkTypeIsPassword(field.getType())) {
                    int passwordSta = PassCardUtils.getPasswordStrengthScore(field.getValue(), null, null, null);
                    if (passwordSta > strength) {
                        strength = passwordSta;
                        mostStrongIndex = i;
                    }
                }
            }
        }

        PasswordField field = array.get(mostStrongIndex);

        // An absent entry yields an empty string rather than null.
        return field != null ? field.getValue() : "";
    }

}
