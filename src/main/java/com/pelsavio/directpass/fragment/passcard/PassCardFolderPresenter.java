/*
 * Presenter of the folder screen. It builds the folder list, passes it to the remote data source
 * and forwards each result to the view. Both start paths turn server folder data into FolderItems
 * sorted by name, flag the one whose ID matches the current folder and add a blank placeholder
 * last. The no-argument start reads that data from the view's Bundle, and the context variant
 * fetches it through TowerClient and builds the list inside the response callback. Create, rename,
 * delete and select requests go to the data source, and their callbacks call the matching show
 * method on the view.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.model.FolderListResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassCardFolderPresenter implements PassCardFolderContract.Presenter {

    static final Logger Log = LoggerFactory.getLogger(PassCardFolderPresenter.class);

    private PassCardRemoteSource mDataSource;
    private PassCardFolderContract.View mFolderView;
    /**
     * List shared with the data source and the view; each start call replaces it.
     */
    private List<FolderItem> mItems;

    public PassCardFolderPresenter(@NonNull PassCardRemoteSource folderRepository,
                                       @NonNull PassCardFolderContract.View folderView) {
        // Both dependencies are required, and the view receives this presenter through
        // setPresenter before any start call.
        mDataSource = Preconditions.checkNotNull(folderRepository, "folderRepository cannot be null");
        mFolderView = Preconditions.checkNotNull(folderView, "folderView cannot be null!");
        mFolderView.setPresenter(this);
    }

    private void openFolder(final Context context, final int currentFolderId) {
        setUpList(context, currentFolderId);
    }

    private void setUpList(final Context context, final int currentFolderId) {
        // The list is replaced at once, before the asynchronous response arrives, and is filled in
        // only inside the success callback.
        mItems = new ArrayList<>();
        TowerClient.getInstance().folderList(context, BaseClient.METHOD.GET.name(), null, new ResponseCallback() {
            @Override
            public void onSuccessResponse(String tag, Object response, String msg) {
                // Responses of any other type are ignored, and then loadFolders is never called.
                if (!(response instanceof FolderListResponseBean)) {
                    return;
                }

                List<FolderListResponseBean.DataBean> data = ((FolderListResponseBean) response).getData();
                // With null data the list stays empty and gets no placeholder, yet it is still
                // handed to loadFolders.
                if (data != null) {
                    int folderID;
                    for (FolderListResponseBean.DataBean folder : data) {
                        folderID = folder.getFolderID();
                        mItems.add(new FolderItem(folderID, folder.getFolderName(), folderID == currentFolderId));
                    }
                    if (!mItems.isEmpty()) {
                        Collections.sort(mItems, new Comparator<FolderItem>() {
                            @Override
                            public int compare(FolderItem o1, FolderItem o2) {
                                // String.compareTo orders case-sensitively by character value, so
                                // "Zoo" sorts before "apple".
                                return o1.folderName.compareTo(o2.folderName);
                            }
                        });
                    }
                    mItems.add(new FolderItem());
                }

                mDataSource.loadFolders(mItems, new PassCardDataSource.LoadFolderCallback() {

                    @Override
                    public void onFolderLoaded() {
                        mFolderView.showFolders(mItems);
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                });
            }

            @Override
            public void onErrorResponse(String tag, Object response, String msg) {
            }

            @Override
            public void onFailResponse(String tag, Object response, String msg) {
            }
        });
    }

    @Override
    public void start() {
        openFolder();
    }

    private void openFolder() {
        setUpList();
        // setUpList above runs synchronously, so the list is complete before it reaches the data
        // source.
        mDataSource.loadFolders(mItems, new PassCardDataSource.LoadFolderCallback() {

            @Override
            public void onFolderLoaded() {
                mFolderView.showFolders(mItems);
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    @Override
    public void start(final Context context, int currentFolderId) {
        openFolder(context, currentFolderId);
    }

    private void setUpList() {
        mItems = new ArrayList<>();
        Bundle bundle = mFolderView.getBundle();
        // Expects the "all_folder" parcelable in the view's Bundle; a missing "current_folder_id"
        // defaults to 0, which matches only a folder whose ID is 0.
        FolderListResponseBean folderResult = bundle.getParcelable("all_folder");
        int currentFolderId = bundle.getInt("current_folder_id", 0);
        List<FolderListResponseBean.DataBean> data = folderResult.getData();
        if (data != null) {
            int folderID;
            for (FolderListResponseBean.DataBean folder : data) {
                folderID = folder.getFolderID();
                mItems.add(new FolderItem(folderID, folder.getFolderName(), folderID == currentFolderId));
            }
            if (!mItems.isEmpty()) {
                Collections.sort(mItems, new Comparator<FolderItem>() {
                    @Override
                    public int compare(FolderItem o1, FolderItem o2) {
                        return o1.folderName.compareTo(o2.folderName);
                    }
                });
            }
            // The trailing blank item is the entry the adapter shows as its create row.
            mItems.add(new FolderItem());
        }
    }

    @Override
    public void createFolder(@NonNull String folderName) {
        mDataSource.createFolder(folderName, new PassCardDataSource.UpdateFolderCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onFolderUpdated(int position, @NonNull FolderItem folderItem) {
                mFolderView.showFolderAdded(folderItem);
            }
        });
    }

    @Override
    public void deleteFolder(int position) {
        mDataSource.deleteFolder(position, new PassCardDataSource.UpdateFolderCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onFolderUpdated(int position, @NonNull FolderItem folderItem) {
                mFolderView.showFolderRemoved(position, folderItem);
            }
        });
    }

    @Override
    public void editFolderName(int position, @NonNull String folderName) {
        mDataSource.updateFolderName(position, folderName, new PassCardDataSource.UpdateFolderCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onFolderUpdated(int position, @NonNull FolderItem folderItem) {
                mFolderView.showFolderEdited(position, folderItem);
            }
        });
    }

    @Override
    public void folderSelected(int oldPosition, int newPosition) {
        // Both indexes go to the data source, and the view is updated with the position and item
        // it reports back.
        mDataSource.updateSelectedFolder(oldPosition, newPosition, new PassCardDataSource.UpdateFolderCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onFolderUpdated(int position, @NonNull FolderItem folderItem) {
                mFolderView.showFolderSelected(position, folderItem);
            }
        });
    }

}
