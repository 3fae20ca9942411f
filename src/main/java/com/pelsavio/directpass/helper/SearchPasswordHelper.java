/*
 * Checks passcards against a repository of compromised passwords. findCompromizedPasscards
 * decrypts each card's encrypted fields with the stored context, extracts the password through
 * PassCardHelper and asks SearchPasswordRepository whether it is listed, collecting clones of the
 * cards that match. genPasswordHashes turns plain passwords into DWMHelper double hashes. One
 * shared instance is kept, and the context from the first getInstance call is the one every later
 * call uses.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.repository.darkwebmonitor.SearchPasswordRepository;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class SearchPasswordHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SearchPasswordHelper.class), "[DWM][Search][Password] ");

    Context context;
    static SearchPasswordHelper instance;

    public static SearchPasswordHelper getInstance(Context context) {

        // The lock makes the null check and the creation one step, so concurrent first calls get
        // the same instance; once it exists, later context arguments are ignored.
        synchronized (SearchPasswordHelper.class) {
            if (instance == null)
                instance = new SearchPasswordHelper(context);
        }

        return instance;
    }

    public SearchPasswordHelper(Context context) {
        this.context = context;
    }

    public List<PasscardBean> findCompromizedPasscards(List<PasscardBean> passcardItems) {
        List<PasscardBean> checkedItems = new ArrayList<>();
        for (PasscardBean passcardItem: passcardItems) {
            String encryptedFields = passcardItem.getFields().getEncrypted();
            String decryptedFields = CommonUtils.decryptString(context, encryptedFields);
            Log.print_sensitive_data("fields: " + decryptedFields);
            // Only decrypted text starting with "[{", a JSON array of objects, is searched; any
            // other value is skipped without a lookup.
            if(decryptedFields.startsWith("[{")) {
                String password = extractPasswordValueFromFields(decryptedFields);
                if(isPasswordInCompromizedList(password)) {
                    try {
                        // The match is added as a clone rather than the input object; if cloning
                        // throws, the error is logged and that card is left out of the result.
                        checkedItems.add ((PasscardBean) passcardItem.clone());
                        Log.print_sensitive_data("Compromised Account: " + passcardItem.getAccount() + ", ID: " + passcardItem.getID() +", password: " + password);
                    } catch (CloneNotSupportedException e) {
                        Log.error(e.getLocalizedMessage());
                    }
                }
            }
        }

        Log.debug("checkedItems size = " + checkedItems.size());
        return checkedItems;
    }

    public List<String> genPasswordHashes(List<String> passwords) {
        List <String> hashedPasswords = new ArrayList<>();
        // An input that isListEmpty reports as empty yields a new empty list rather than null.
        if (CommonUtils.isListEmpty(passwords)) {
            return hashedPasswords;
        }

        for (String password: passwords) {
            String hashPW = genPasswordHash(password);
            // Empty hashes are dropped, so the result can be shorter than the input and its
            // positions need not line up with the input's.
            if (!TextUtils.isEmpty(hashPW)) {
                hashedPasswords.add(hashPW);
            }
        }

        return hashedPasswords;
    }

    public boolean isPasswordInCompromizedList(String password) {
        return SearchPasswordRepository.getInstance(context).isPasswordCompromized(password);
    }

    public String extractPasswordValueFromFields(String fields){
        return PassCardHelper.extractPasswordValueFromFields(fields,true);
    }

    public String genPasswordHash(String password) {
        String hashedPW = DWMHelper.getInstance().getDoubleHash(password);
        return hashedPW;
    }


    public boolean isSearchPasswordReady() {
        return SearchPasswordRepository.getInstance(context).isRepositoryReady();
    }

}
