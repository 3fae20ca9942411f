/*
 * Presenter that sits between a password list view and a PasswordRemoteSource, holding only those
 * two references and no state of its own. UI actions either go straight to a view method or start
 * a data-source request with an anonymous callback, and that callback hands the result to the
 * view. Folder actions chain calls: getFolders feeds its response into getFolderPopupList or
 * loadFoldersPopupList before the view is updated. Every onDataNotAvailable branch is empty except
 * the one in getPasswordEditableInfo, which reports -1 to the view.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.view.View;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.PopupFolderItem;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordPresenter implements PasswordContract.Presenter {

    static final Logger Log = LoggerFactory.getLogger(PasswordPresenter.class);

    private PasswordRemoteSource mDataSource;

    private PasswordContract.View mPasswordView;

    /**
     * The second argument is the view, not a presenter; the constructor registers this instance
     * with it through setPresenter, so the view can send its events here as soon as construction
     * ends.
     */
    public PasswordPresenter(PasswordRemoteSource dataSource, PasswordContract.View presenter) {
        mDataSource = dataSource;
        mPasswordView = presenter;
        mPasswordView.setPresenter(this);
    }

    @Override
    public void loadPasswords() {
        // Two separate requests start here: the folder chain and the decrypt call. The decrypt
        // call is not nested inside any folder callback, so the password list is updated even if
        // folder loading reports no data.
        mDataSource.getFolders(new PasswordDataSource.GetFolderDataCallback() {
            @Override
            public void onFolderLoaded(@NonNull FolderListResponseBean response) {
                // The flag is true only when the folder list has at least one entry, e.g. 0
                // folders gives false and 3 gives true.
                mPasswordView.showFolderPassword(response.getData().size() > 0);
                // showFolders receives the original folder response, not popupList, and runs only
                // after getFolderPopupList reports success for that response.
                mDataSource.getFolderPopupList(response, new PasswordDataSource.GetPopupFolderDataCallback() {
                    @Override
                    public void onPopupDataLoaded(@NonNull List<PopupFolderItem> popupList) {
                        mPasswordView.showFolders(response);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
            }

            @Override
            public void onDataNotAvailable() {
            }
        });

        // The onPasswordAlreadyDecrypted branch passes null to updatePasswords, so the view's
        // updatePasswords has to accept a null list.
        mDataSource.decryptPasswords(false, new PasswordDataSource.DecryptPasswordDataCallback() {
            @Override
            public void onPasswordDecrypted(@NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.updatePasswords(passcards);
            }

            @Override
            public void onPasswordAlreadyDecrypted() {
                mPasswordView.updatePasswords(null);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });


    }

    @Override
    public void refreshPasswords() {
        // Same folder chain as loadPasswords, but the passcards come from fetchNewPasswords(true,
        // ...) and go to showPasswords instead of updatePasswords.
        mDataSource.getFolders(new PasswordDataSource.GetFolderDataCallback() {
            @Override
            public void onFolderLoaded(@NonNull FolderListResponseBean response) {
                mPasswordView.showFolderPassword(response.getData().size() > 0);
                mDataSource.getFolderPopupList(response, new PasswordDataSource.GetPopupFolderDataCallback() {
                    @Override
                    public void onPopupDataLoaded(@NonNull List<PopupFolderItem> popupList) {
                        mPasswordView.showFolders(response);
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
            }

            @Override
            public void onDataNotAvailable() {
            }
        });

        mDataSource.fetchNewPasswords(true, new PasswordDataSource.GetPasswordDataCallback() {
            @Override
            public void onPasswordLoaded(@NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.showPasswords(passcards);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });
    }

    /**
     * Only caller is start(), so opening the screen loads the list through getPasswordList.
     */
    private void openPasswordList() {
        getPasswordList();
    }

    @Override
    public void addPassword(@NonNull UserDataResponse.DataBean.PasscardBean passcard) {
        // The view gets the list passed back by the data source after the add, not just the single
        // added passcard.
        mDataSource.addPassword(passcard, new PasswordDataSource.AddPasswordCallback() {
            @Override
            public void onPasswordLoaded(@NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.showAddedPassword(passcards);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void addPasswordAction() {
        mPasswordView.showAddPassword();
    }

    @Override
    public void closeSearchAction() {
        mPasswordView.showOffSearch();
    }

    @Override
    public void copyAccountData(final int itemPosition) {
        // getCopyAccountData takes no position, and the callback ignores the position it is given;
        // the view is told the itemPosition captured from this call.
        mDataSource.getCopyAccountData(new PasswordDataSource.GetCopyDataCallback() {
            @Override
            public void onDataLoaded(int position, @NonNull String copyString) {
                mPasswordView.doCopyAction(itemPosition, copyString);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void copyPasswordData(final int itemPosition) {
        // Unlike copyAccountData, the position is also sent to the data source to pick the
        // passcard, and the view still gets the captured itemPosition rather than the callback's
        // value.
        mDataSource.getCopyPasswordData(itemPosition, new PasswordDataSource.GetCopyDataCallback() {
            @Override
            public void onDataLoaded(int position, @NonNull String copyString) {
                mPasswordView.doCopyAction(itemPosition, copyString);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });

    }

    @Override
    public void deletePassword(@NonNull UserDataResponse.DataBean.PasscardBean passcard) {
        mDataSource.deletePassword(passcard, new PasswordDataSource.DeletePasswordCallback() {
            @Override
            public void onPasswordLoaded(int deleteType, @NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                // deleteType is passed to the view unchanged along with the list the data source
                // returns.
                mPasswordView.showDeletedPassword(deleteType, passcards);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });
    }

    @Override
    public void editPassword(@NonNull UserDataResponse.DataBean.PasscardBean passcard) {
        mDataSource.editPassword(passcard, new PasswordDataSource.EditPasswordCallback() {
            @Override
            public void onPasswordLoaded(@NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.showEditedPassword(passcards);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });
    }

    @Override
    public void forceRefreshPasswords() {
        // Uses the one-argument overload of fetchNewPasswords, and its result goes to
        // updatePasswords, the same view method that loadPasswords uses for decrypted data.
        mDataSource.fetchNewPasswords(new PasswordDataSource.GetPasswordDataCallback() {
            @Override
            public void onPasswordLoaded(@NonNull List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.updatePasswords(passcards);
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void getFolderList() {
        // Only refreshes the has-folders flag; unlike loadPasswords, no popup list is built and
        // showFolders is not called.
        mDataSource.getFolders(new PasswordDataSource.GetFolderDataCallback() {
            @Override
            public void onFolderLoaded(@NonNull FolderListResponseBean response) {
                mPasswordView.showFolderPassword(response.getData().size() > 0);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });

    }

    @Override
    public void getPasswordEditableInfo(final int position, final boolean forSignIn) {
        mDataSource.getDetails(new PasswordDataSource.GetDetailDataCallback() {
            @Override
            public void onDataLoaded(int id) {
                // Both branches call the view with the same position and forSignIn, so the view
                // always gets a reply; a loaded detail id is sent through unchanged.
                mPasswordView.showPasswordSignInClick(position, forSignIn, id);
            }

            @Override
            public void onDataNotAvailable() {
                // When details are unavailable, -1 takes the place of the id, so the view must
                // treat -1 as "no id".
                mPasswordView.showPasswordSignInClick(position, forSignIn, -1);
            }
        });
    }

    @Override
    public void getPasswordList() {
        // Loads through getPasswords, not fetchNewPasswords, and shows the result with
        // showPasswords.
        mDataSource.getPasswords(new PasswordDataSource.GetPasswordDataCallback() {
            @Override
            public void onPasswordLoaded(List<UserDataResponse.DataBean.PasscardBean> passcards) {
                mPasswordView.showPasswords(passcards);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });
    }

    @Override
    public void loadFoldersPopupList(final View view, @NonNull final FolderListResponseBean response) {
        // The anchor view is captured as final so the callback can place the popup with it once
        // the data source has built the popup items.
        mDataSource.getFolderPopupList(response, new PasswordDataSource.GetPopupFolderDataCallback() {
            @Override
            public void onPopupDataLoaded(@NonNull List<PopupFolderItem> popupList) {
                mPasswordView.showPopupFolderView(view, popupList);
            }

            @Override
            public void onDataNotAvailable() {
                //ignore this case
            }
        });
    }

    @Override
    public void onAlertHistoryButtonClick() {
        mPasswordView.showAlertHistory();
    }

    @Override
    public void onFloatingButtonClick() {
        mPasswordView.showPrivateBrowser();
    }

    @Override
    public void onPasswordClick(int position) {
        // Only updates the data source's current selection by list position; the view is not
        // touched.
        mDataSource.updateCurrentPassword(position);
    }

    @Override
    public void onPasswordClickItem(@NonNull UserDataResponse.DataBean.PasscardBean passcard) {
        // Same as onPasswordClick, but the selection is given as a passcard object instead of a
        // position.
        mDataSource.updateCurrentPasswordItem(passcard);
    }

    @Override
    public void onSssBoyButtonClick() {
        mPasswordView.showSssDashboard();
    }

    @Override
    public void showFolderAction(final View view) {
        // Control flows from getFolders to loadFoldersPopupList to showPopupFolderView, so the
        // popup shows only when both lookups succeed.
        mDataSource.getFolders(new PasswordDataSource.GetFolderDataCallback() {
            @Override
            public void onFolderLoaded(@NonNull FolderListResponseBean response) {
                loadFoldersPopupList(view, response);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void showSortAction(View view) {
        mPasswordView.showPopupSort(view);
    }

    @Override
    public void start() {
        // Entry point for the view, which leads to getPasswordList.
        openPasswordList();
    }
}
