/*
 * Links a profile view to ProfileRemoteSource. Creating the presenter registers it with the view,
 * start(int) loads the profile of a type and pushes it to the view, and the edit and save methods
 * forward to the source. Only a successful load reaches the view; the edit, save and failed-load
 * callbacks have empty bodies, so those outcomes change nothing on screen.
 */
package com.pelsavio.directpass.fragment.profile;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects a profile view with the profile data source: loads, edits and saves profile data.
 */
public class ProfilePresenter implements ProfileContract.Presenter {
    static final Logger Log = LoggerFactory.getLogger(ProfilePresenter.class);

    private ProfileContract.View mProfileView;
    private ProfileRemoteSource mProfileDataSource;

    public ProfilePresenter(ProfileRemoteSource profileDataSource, ProfileContract.View profileView) {

        // Fields are set before setPresenter so that the view can call back into this presenter
        // straight away.
        mProfileDataSource = profileDataSource;
        mProfileView = profileView;
        profileView.setPresenter(this);
    }


    @Override
    public void start() {
    }

    @Override
    public void start(int type) {
        loadProfile(type);
    }


    @Override
    public void editProfile(int type, @NonNull String name) {
        mProfileDataSource.editProfile(type, name, new ProfileDataSource.UpdateProfileCallback() {
            @Override
            public void onProfileEdited() {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void editProfile(int type, @NonNull String level, String date, String supportType) {
        mProfileDataSource.editProfile(type, level, date, supportType, new ProfileDataSource.UpdateProfileCallback() {
            @Override
            public void onProfileEdited() {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    private void loadProfile(int type) {
        mProfileDataSource.loadProfile(type, new ProfileDataSource.LoadProfileCallback() {
            @Override
            public void onProfileLoaded(ProfileBean profileBean) {
                mProfileView.showProfileType(profileBean);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void saveProfile() {
        mProfileDataSource.saveProfile(new ProfileDataSource.SaveProfileCallback() {
            @Override
            public void onProfileSaved() {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

}
