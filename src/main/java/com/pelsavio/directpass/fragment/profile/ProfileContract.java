/*
 * Pairs the profile view and presenter interfaces: the presenter loads a profile by type through
 * start(int), the view receives it through showProfileType, and editProfile and saveProfile pass
 * changes on.
 */
package com.pelsavio.directpass.fragment.profile;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.fragment.passcard.BasePresenter;
import com.pelsavio.directpass.fragment.passcard.BaseView;

public class ProfileContract {

    public interface View extends BaseView<Presenter> {

        void showProfileType(@NonNull ProfileBean profileBean);
    }


    public interface Presenter extends BasePresenter {

        void editProfile(int type, @NonNull String name);

        void editProfile(int type, @NonNull String level, String date, String supportType);

        void saveProfile();

        public void start(int type);
    }

}
