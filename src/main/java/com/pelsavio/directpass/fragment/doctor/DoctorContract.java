/*
 * Declares the two sides of the doctor screen. The presenter loads or decrypts passcard lists and
 * passes tab updates and refreshes on, tagged with a source page string. The view receives those
 * lists and tab requests.
 */
package com.pelsavio.directpass.fragment.doctor;

import androidx.annotation.Nullable;

import com.pelsavio.directpass.fragment.passcard.BasePresenter;
import com.pelsavio.directpass.fragment.passcard.BaseView;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

public class DoctorContract {
    public interface Presenter extends BasePresenter {
        void getPasswordList();

        void updateTabFragment(List<UserDataResponse.DataBean.PasscardBean> itemList, String sourcePage);

        void refreshTabView(String sourcePage);


        /**
         * The list of decrypted passcards reaches the view through View.updatePasswords. The plain
         * fetched list goes to showPasscard instead.
         */
        void decryptPasscard();

        void start(int tabIndex);
    }

    public interface View extends BaseView<Presenter> {
        void showPasscard(@Nullable List<UserDataResponse.DataBean.PasscardBean> itemList);

        void updatePasswords(@Nullable List<UserDataResponse.DataBean.PasscardBean> itemList);

        void updateTabFragment(List<UserDataResponse.DataBean.PasscardBean> itemList, String sourcePage);

        void refreshTabView(String sourcePage);
    }
}
