/*
 * Connects the doctor view to a password source. Starting the presenter fetches a fresh passcard
 * list and hands it to showPasscard. decryptPasscard asks the source for decrypted passcards and
 * hands them to updatePasswords. Tab refresh and update calls are forwarded straight to the view.
 * The view is only touched from inside the source's callbacks, so the order and timing of updates
 * follow the source.
 */
package com.pelsavio.directpass.fragment.doctor;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.fragment.passcard.PasswordDataSource;
import com.pelsavio.directpass.fragment.passcard.PasswordRemoteSource;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoctorPresenter implements DoctorContract.Presenter {
    static final Logger Log = LoggerFactory.getLogger(DoctorPresenter.class);
    /**
     * The source is held for this presenter's whole lifetime. Every load and decrypt goes through
     * it.
     */
    private PasswordRemoteSource mDataSource;
    private DoctorContract.View mPasswordView;

    public DoctorPresenter(PasswordRemoteSource dataSource, DoctorContract.View passwordView) {
        mDataSource = dataSource;
        mPasswordView = passwordView;
    }

    @Override
    public void decryptPasscard() {
        // Calls decryptPasswords with the flag true. Only a successful decryption reaches the
        // view. The no-data and already-decrypted outcomes leave the view unchanged.
        mDataSource.decryptPasswords(true, new PasswordDataSource.DecryptPasswordDataCallback() {
            @Override
            public void onPasswordDecrypted(@NonNull List<UserDataResponse.DataBean.PasscardBean> passwordItemList) {
                mPasswordView.updatePasswords(passwordItemList);
            }

            @Override
            public void onDataNotAvailable() {
            }

            @Override
            public void onPasswordAlreadyDecrypted() {
            }

        });
    }

    @Override
    public void getPasswordList() {
        // showPasscard is called only when the source reports a loaded list. onDataNotAvailable
        // leaves whatever the view already shows.
        mDataSource.fetchNewPasswords(new PasswordDataSource.GetPasswordDataCallback() {
            @Override
            public void onPasswordLoaded(List<UserDataResponse.DataBean.PasscardBean> passcardList) {
                mPasswordView.showPasscard(passcardList);
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void refreshTabView(String sourcePage) {
        mPasswordView.refreshTabView(sourcePage);
    }

    @Override
    public void updateTabFragment(List<UserDataResponse.DataBean.PasscardBean> passcardBeanList, String sourcePage) {
        mPasswordView.updateTabFragment(passcardBeanList, sourcePage);
    }

    /**
     * The tab-index variant does nothing. Only the no-argument start triggers a load.
     */
    @Override
    public void start(int tabIndex) {

    }

    @Override
    public void start() {
        // Each start fetches a new list. Calling it again reloads instead of reusing earlier
        // results.
        getPasswordList();
    }
}
