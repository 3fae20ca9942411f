/*
 * Declares callback-based profile storage in which each operation reports back through its own
 * callback type, and onDataNotAvailable is the shared failure path. Loading is keyed by an int
 * type. The two editProfile overloads differ in what they take: one takes a single name, the other
 * a level, date and support type.
 */
package com.pelsavio.directpass.fragment.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ProfileDataSource {

    interface LoadProfileCallback {

        void onProfileLoaded(ProfileBean profileBean);

        void onDataNotAvailable();
    }

    interface UpdateProfileCallback {

        void onProfileEdited();

        void onDataNotAvailable();
    }

    interface SaveProfileCallback {

        void onProfileSaved();

        void onDataNotAvailable();
    }

    void loadProfile(int type, @NonNull ProfileDataSource.LoadProfileCallback callback);

    void saveProfile(@NonNull ProfileDataSource.SaveProfileCallback callback);

    void editProfile(int type, @Nullable String name, @NonNull UpdateProfileCallback updateProfileCallback);

    void editProfile(int type, @Nullable String level, @Nullable String date, @Nullable String supportType, @NonNull UpdateProfileCallback updateProfileCallback);
}
