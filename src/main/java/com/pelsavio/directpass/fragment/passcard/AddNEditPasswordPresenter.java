/*
 * Presenter for the add/edit passcard screen. At start it builds a PasswordItem from the view's
 * Bundle, loads it through PassCardRemoteSource and shows the result. Each user edit is forwarded
 * to the data source, and its callback result is turned into a view update: the save-button state,
 * a return to the password list, or an error hint. The constructor registers itself with the view,
 * and start() must run before the passcard is shown. Successful password edits, saves and deletes
 * post EventBus events.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddNEditPasswordPresenter implements AddNEditPasswordContract.Presenter {

    static final Logger Log = LoggerFactory.getLogger(AddNEditPasswordPresenter.class);
    private PassCardRemoteSource mPassCardDataSource;
    private AddNEditPasswordContract.View mPassCardView;

    /**
     * Guava's checkNotNull throws NullPointerException for a null argument. setPresenter hands
     * this instance to the view so it can call back.
     */
    public AddNEditPasswordPresenter(@NonNull PassCardRemoteSource passCardDataSource, @NonNull AddNEditPasswordContract.View passCardView) {
        mPassCardDataSource = Preconditions.checkNotNull(passCardDataSource, "dataRepository cannot be null");
        mPassCardView = Preconditions.checkNotNull(passCardView, "passCardView cannot be null!");
        mPassCardView.setPresenter(this);
    }

    /**
     * Only a successful load reaches the view. If no data is available, the screen is left
     * unchanged.
     */
    private void loadPassCard() {
        PasswordItem passwordItem = setUpList();
        mPassCardDataSource.loadPassCard(passwordItem, new PassCardDataSource.LoadPassCardCallback() {
            @Override
            public void onPassCardLoaded(@NonNull PasswordItem passwordItem) {
                mPassCardView.showPassCard(passwordItem);
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    /**
     * Three cases: a non-empty "arg_type_content" JSON string is parsed as a whole; otherwise each
     * field is read under its own key; without a Bundle an empty PasswordItem is returned. Missing
     * keys give null strings and icon id 0.
     */
    private PasswordItem setUpList() {
        Bundle bundle = mPassCardView.getBundle();
        String passcardStr;
        if (bundle != null) {
            passcardStr = bundle.getString("arg_type_content");
            // isEmpty is true for both null and "", so either falls through to field-by-field
            // reading.
            if (!TextUtils.isEmpty(passcardStr)) {
                return new Gson().fromJson(passcardStr, PasswordItem.class);
            } else {
                return new PasswordItem(bundle.getInt("arg_type_icon_id"),
                        bundle.getString("arg_type_name"),
                        bundle.getString("arg_type_location"),
                        bundle.getString("arg_type_url"),
                        bundle.getString("arg_type_domain"),
                        bundle.getString("arg_type_account"),
                        bundle.getString("arg_type_password"),
                        bundle.getString("arg_type_password2"),
                        bundle.getString("arg_type_password3"),
                        bundle.getString("arg_type_password4"));
            }
        }
        return new PasswordItem();
    }

    @Override
    public void editMemo(@Nullable String memoStr) {
        mPassCardDataSource.updateMemo(memoStr);
        mPassCardView.showMemoItemUpdated(memoStr);
    }

    @Override
    public void editPassCard(int count, boolean dimLock, @NonNull String encPasscardValue) {
        mPassCardDataSource.updatePassCard(count, dimLock, encPasscardValue, new PassCardDataSource.UpdatePassCardDataCallback() {
            @Override
            public void onPassCardUpdated(SparseArray<PasswordEnableItem> mItems) {
                boolean enableButton = true;
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) != null && mItems.get(i).enabled) {
                        boolean isProfileEmpty = i <= 2 && mItems.get(i).empty;
                        enableButton = enableButton && !isProfileEmpty;
                    }
                }
                mPassCardView.enableSaveButtonView(enableButton);
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    @Override
    public void editPassword(@NonNull String pwdType, int count, boolean dimLock, @Nullable String encPwdValue) {
        if (encPwdValue == null) {
            Log.error("editPassword: Invalid data, a null password");
            return;
        }

        mPassCardDataSource.updatePassCard(count, dimLock, encPwdValue, new PassCardDataSource.UpdatePassCardDataCallback() {
            @Override
            public void onPassCardUpdated(SparseArray<PasswordEnableItem> mItems) {
                boolean enableButton = false;
                boolean isInCompleted = true;
                for (int i = 0; i <= 5; i++) {
                    // Keys at or above size are skipped. With size 3, only keys 0–2 are examined
                    // even though the loop runs to 5.
                    if (i < mItems.size()) {
                        PasswordEnableItem item = mItems.get(i);
                        if (item != null) {
                            isInCompleted = isInCompleted && !item.empty;
                        }
                    }
                }

                if (isInCompleted && !dimLock) {
                    enableButton = true;
                }

                mPassCardView.enableSaveButtonView(enableButton);

                // An empty value still refreshes the button, but the events are posted only for a
                // non-empty value.
                if (!TextUtils.isEmpty(encPwdValue)) {
                    EventBus.getDefault().post(new BooleanEvent(5028, true));
                    Log.debug("[Analytics] mPassCardDataSource.updatePassCard");
                    EventBus.getDefault().post(new FcmEvent(8453, "PasscardAttributes"));
                }
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    @Override
    public void saveAppAssistantPassCard(@Nullable String packageName) {
        if (TextUtils.equals("com.android.chrome", packageName)) {
            return;
        }
        mPassCardDataSource.saveAppAssistantPassCard(packageName, new PassCardDataSource.SavePassCardCallback() {
            @Override
            public void onPassCardSaved(UserDataResponse.DataBean.PasscardBean result) {
                mPassCardView.showPasswordList(false, null);
                EventBus.getDefault().post(new BooleanEvent(5028, true));
                Log.debug("[Analytics] mPassCardDataSource.saveAppAssistantPassCard");
                EventBus.getDefault().post(new FcmEvent(8453, "PasscardAttributes"));

                // The event carrying the saved passcard's encrypted fields is posted only while
                // the static showSearchFeature flag is set.
                if (DWMHelper.showSearchFeature) {
                    EventBus.getDefault().post(new DWMEvent(8003, result.getFields().getEncrypted()));
                }
            }

            @Override
            public void onDataError(int error) {
                mPassCardView.showErrorHint(error);
            }

            @Override
            public void onDataNotAvailable() {
                Log.debug("result == null");
                mPassCardView.showPasswordList(false, null);
            }
        });
    }

    @Override
    public void editPassCard(@NonNull String passcardName) {
        mPassCardDataSource.editPassCard(passcardName, new PassCardDataSource.UpdatePassCardCallback() {
            @Override
            public void onPassCardUpdated(@Nullable UserDataResponse.DataBean.PasscardBean result) {
                mPassCardView.showPasswordList(false, result);
                EventBus.getDefault().post(new BooleanEvent(5028, true));
                EventBus.getDefault().post(new FcmEvent(8453, "PasscardAttributes"));

                if (DWMHelper.showSearchFeature && null != result) {
                    EventBus.getDefault().post(new DWMEvent(8003, result.getFields().getEncrypted()));
                }
            }

            @Override
            public void onDataError(int error) {
                mPassCardView.showErrorHint(error);
            }

            @Override
            public void onDataNotAvailable() {
                mPassCardView.showPasswordList(false, null);
            }
        });
    }

    @Override
    public void deletePassCard(@NonNull String passcardName) {
        mPassCardDataSource.deletePassCard(passcardName, new PassCardDataSource.DeletePassCardCallback() {
            @Override
            public void onPassCardDeleted() {
                mPassCardView.showPasswordList(true, null);
                EventBus.getDefault().post(new BooleanEvent(5028, true));
                Log.debug("[Analytics] mPassCardDataSource.deletePassCard");
                EventBus.getDefault().post(new FcmEvent(8453, "PasscardAttributes"));
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    @Override
    public void editFolder(@NonNull FolderItem folderItem) {
        mPassCardDataSource.updateFolder(folderItem, new PassCardDataSource.UpdateFolderStateCallback() {
            @Override
            public void onFolderUpdated(SparseArray<PasswordEnableItem> mItems) {
                boolean enableButton = true;
                boolean showChangeFolderDialog = false;

                for (int i = 0; i < mItems.size(); i++) {
                    showChangeFolderDialog = showChangeFolderDialog || mItems.get(i).updated;
                    if (mItems.get(i).enabled) {
                        enableButton = enableButton && !mItems.get(i).empty;
                    }
                }
                // folderItem is handed back so the view can act on the selected folder along with
                // the dialog decision.
                mPassCardView.enableSaveButtonView(enableButton, showChangeFolderDialog, folderItem);
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    @Override
    public void savePassCard() {
        mPassCardDataSource.savePassCard(new PassCardDataSource.SavePassCardCallback() {
            @Override
            public void onPassCardSaved(UserDataResponse.DataBean.PasscardBean result) {
                mPassCardView.showPasswordList(false, null);
                EventBus.getDefault().post(new BooleanEvent(5028, true));
                Log.debug("[Analytics] mPassCardDataSource.savePassCard");
                EventBus.getDefault().post(new FcmEvent(8453, "PasscardAttributes"));

                if (DWMHelper.showSearchFeature) {
                    EventBus.getDefault().post(new DWMEvent(8003, result.getFields().getEncrypted()));
                }
            }

            @Override
            public void onDataError(int error) {
                mPassCardView.showErrorHint(error);
            }

            @Override
            public void onDataNotAvailable() {
                Log.debug("result == null");
                mPassCardView.showPasswordList(false, null);
            }
        });
    }

    @Override
    public void showFolders() {
        mPassCardDataSource.getFolders(new PassCardDataSource.GetFolderCallback() {
            @Override
            public void onFolderLoaded(@Nullable FolderListResponseBean foldersBean, @Nullable int initiator) {
                mPassCardView.showFolderView(foldersBean, initiator);
            }

            @Override
            public void onDataNotAvailable() {
                // No-op.
            }
        });
    }

    @Override
    public void start() {
        loadPassCard();
    }
}
