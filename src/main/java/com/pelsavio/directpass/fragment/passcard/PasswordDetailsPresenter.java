/*
 * Drives the pass card detail screen by passing user edits to a PassCardRemoteSource and reporting
 * outcomes to the view. The constructor registers the presenter with the view. start loads the
 * current pass card from BaseCreator's id, and update loads from a given bean. The memo, password
 * and folder edits each call a setter on the data source first, then call
 * updatePassCard(recordId), and only that call's success callback updates the view. Most failure
 * callbacks do nothing; a failed detail load, delete or editPassCard sends the view back to the
 * password list.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;

/**
 * Listens to user actions from the UI, retrieves the data and updates the UI as required.
 */
public class PasswordDetailsPresenter implements PasswordDetailsContract.Presenter {

    private PasswordDetailsContract.View mDetailView;
    /**
     * Every edit and load goes through this single data source instance.
     */
    private PassCardRemoteSource mDataSource;

    /**
     * Creates a presenter for the password details screen.
     *
     * @param dataSource the Data Access Object
     * @param view could be any object implementing PasswordDetailsContract.View
     */
    public PasswordDetailsPresenter(@NonNull PassCardRemoteSource dataSource,
                                    @NonNull PasswordDetailsContract.View view) {
        mDataSource = dataSource;
        mDetailView = view;
        // Registering during construction wires the view to this presenter before start is called.
        mDetailView.setPresenter(this);
    }

    /**
     * A null bean means load the pass card whose id BaseCreator currently holds; a non-null bean
     * is handed to updateDetails instead, and both paths render the same way.
     */
    private void openDetails(@Nullable PasscardBean recordBean) {
        if (recordBean == null) {
            // load the details of the current pass card
            mDataSource.loadDetails(BaseCreator.getPassCardID(),
                    new PassCardDataSource.LoadPassCardCallback() {
                        @Override
                        public void onPassCardLoaded(@NonNull PasswordItem bean) {
                            mDetailView.showDetails(bean);
                        }

                        @Override
                        public void onDataNotAvailable() {
                            mDetailView.showPasswordList();
                        }
                    });
        } else {
            // load the details from the given record
            mDataSource.updateDetails(recordBean, new PassCardDataSource.LoadPassCardCallback() {

                @Override
                public void onPassCardLoaded(@NonNull PasswordItem bean) {
                    mDetailView.showDetails(bean);
                }

                @Override
                public void onDataNotAvailable() {
                    mDetailView.showPasswordList();
                }
            });
        }
    }

    @Override
    public void editFolder(@NonNull String recordId, @NonNull FolderItem bean) {
        // The folder change is passed to the data source first; its result callbacks are empty, so
        // the visible outcome depends only on updatePassCard below.
        mDataSource.updateFolder(bean, new PassCardDataSource.UpdateFolderStateCallback() {
            @Override
            public void onFolderUpdated(SparseArray<PasswordEnableItem> item) {
            }
            @Override
            public void onDataNotAvailable() {}
        });
        // Label choice: a folderId above 0, such as 7, shows bean.folderName, while 0 or a
        // negative id falls back to index 5 of the detail hint string array. The label is final so
        // the anonymous callback can capture it.
        final String folder;
        if (bean.folderId > 0) {
            folder = bean.folderName;
        } else {
            folder = mDetailView.getResource().getStringArray(R.array.fragment_template_detail_hint)[5];
        }
        // The view shows the new folder label only after updatePassCard reports success; errors
        // leave the screen unchanged.
        mDataSource.updatePassCard(recordId, new PassCardDataSource.UpdatePassCardCallback() {
            @Override
            public void onPassCardUpdated(@Nullable PasscardBean bean) {
                mDetailView.showFolderItemUpdated(folder);
            }
            @Override
            public void onDataError(int reasonCode) {}
            @Override
            public void onDataNotAvailable() {}
        });
    }

    @Override
    public void editMemo(@NonNull String recordId, @Nullable String memo) {
        // Stage-then-commit order: the memo is given to the data source before updatePassCard
        // runs.
        mDataSource.updateMemo(memo);
        mDataSource.updatePassCard(recordId, new PassCardDataSource.UpdatePassCardCallback() {
            @Override
            public void onPassCardUpdated(@Nullable PasscardBean bean) {
                mDetailView.showMemoItemUpdated(memo);
            }
            @Override
            public void onDataError(int reasonCode) {}
            @Override
            public void onDataNotAvailable() {}
        });
    }

    @Override
    public void editPassword(@NonNull String recordId, @NonNull int position, @Nullable String password) {
        // The chosen password slot is written to the data source first, and the view is told which
        // position changed only after the card update succeeds.
        mDataSource.updatePasswords(position, password);
        mDataSource.updatePassCard(recordId, new PassCardDataSource.UpdatePassCardCallback() {
            @Override
            public void onPassCardUpdated(@Nullable PasscardBean bean) {
                mDetailView.showPasswordItemUpdated(position, password);
            }
            @Override
            public void onDataError(int reasonCode) {}
            @Override
            public void onDataNotAvailable() {}
        });
    }

    @Override
    public void deletePassCard(@NonNull String recordId) {
        // After a successful delete the view returns to the password list; a failure leaves the
        // details screen as it is.
        mDataSource.deletePassCard(recordId, new PassCardDataSource.DeletePassCardCallback() {
            @Override
            public void onPassCardDeleted() {
                mDetailView.showPasswordList();
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void editDisplayName(@Nullable String text) {
        // Unlike the other edits, this one calls no updatePassCard and gives the view no feedback.
        mDataSource.updateDisplayName(text);
    }

    @Override
    public void editPassCard(@NonNull String recordId) {
        // Only the failure path has an effect here: when no data is available the view goes back
        // to the password list.
        mDataSource.updatePassCard(recordId, new PassCardDataSource.UpdatePassCardCallback() {
            @Override
            public void onPassCardUpdated(@Nullable PasscardBean bean) {
            }
            @Override
            public void onDataError(int reasonCode) {
            }
            @Override
            public void onDataNotAvailable() {
                mDetailView.showPasswordList();
            }
        });
    }

    @Override
    public void getEditablePage() {
        // The data source returns a type code plus the bean, and the view decides which page to
        // open from that type.
        mDataSource.getEditableState(new PassCardDataSource.GetEditableCallback() {
            @Override
            public void onData(int type, PasscardBean bean) {
                mDetailView.openWhichPage(type, bean);
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void showFolders() {
        mDataSource.getFolders(new PassCardDataSource.GetFolderCallback() {
            @Override
            public void onFolderLoaded(@Nullable FolderListResponseBean folderList, @Nullable int position) {
                // The folder list and a position are forwarded unchanged to the view.
                mDetailView.showFolderView(folderList, position);
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    public void start() {
        // A null bean makes openDetails load the current pass card by id.
        openDetails(null);
    }

    @Override
    public void update(@NonNull PasscardBean bean) {
        openDetails(bean);
    }
}
