package com.pelsavio.directpass.core;

import android.app.Activity;
import android.content.IntentSender;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Play in-app update for one activity: start() asks Play for the update info, reports the
 * available version code and staleness to the info listeners and, when an update is available in
 * the chosen mode (AppUpdateType.IMMEDIATE or FLEXIBLE), starts Play's update flow. A flexible
 * download's progress goes to the download listeners, and its last report has the downloaded
 * bytes equal to the total. An update found already downloaded at start() is offered for install
 * in a snackbar with the completeUpdateMessage texts.
 */
public class AppUpdateHelper implements InstallStateUpdatedListener {
    static final Logger Log = LoggerFactory.getLogger(AppUpdateHelper.class);
    public static final int REQUEST_CODE_UPDATE = 1530;

    public interface UpdateInfoListener {
        void onReceiveVersionCode(int version_code);

        void onReceiveStalenessDays(int staleness_days);
    }

    public interface FlexibleUpdateDownloadListener {
        void onDownloadProgress(long bytesDownloaded, long totalBytesToDownload);
    }

    private final Activity mActivity;
    private final AppUpdateManager mAppUpdateManager;
    private final List<UpdateInfoListener> mUpdateInfoListeners = new ArrayList<>();
    private final List<FlexibleUpdateDownloadListener> mDownloadListeners = new ArrayList<>();
    private int mMode = AppUpdateType.FLEXIBLE;
    private String mCompleteMessage = "";
    private String mCompleteAction = "";

    private AppUpdateHelper(Activity activity) {
        mActivity = activity;
        mAppUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public static AppUpdateHelper Builder(Activity activity) {
        return new AppUpdateHelper(activity);
    }

    public AppUpdateHelper mode(int mode) {
        mMode = mode;
        return this;
    }

    public AppUpdateManager getAppUpdateManager() {
        return mAppUpdateManager;
    }

    public void addUpdateInfoListener(UpdateInfoListener listener) {
        mUpdateInfoListeners.add(listener);
    }

    public void addFlexibleUpdateDownloadListener(FlexibleUpdateDownloadListener listener) {
        mDownloadListeners.add(listener);
    }

    public void completeUpdateMessage(String message, String action) {
        mCompleteMessage = message;
        mCompleteAction = action;
    }

    public void start() {
        if (mMode == AppUpdateType.FLEXIBLE) {
            mAppUpdateManager.registerListener(this);
        }
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                for (UpdateInfoListener listener : mUpdateInfoListeners) {
                    listener.onReceiveVersionCode(info.availableVersionCode());
                    if (info.clientVersionStalenessDays() != null) {
                        listener.onReceiveStalenessDays(info.clientVersionStalenessDays());
                    }
                }
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                    return;
                }
                int availability = info.updateAvailability();
                // An immediate update the user left is resumed.
                boolean resume = mMode == AppUpdateType.IMMEDIATE
                        && availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
                if ((availability == UpdateAvailability.UPDATE_AVAILABLE || resume) && info.isUpdateTypeAllowed(mMode)) {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(info, mMode, mActivity, REQUEST_CODE_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.error("startUpdateFlowForResult failed: " + e.getMessage());
                    }
                } else {
                    Log.info("No update in mode " + mMode + ", availability = " + availability);
                }
            }
        });
    }

    @Override
    public void onStateUpdate(InstallState state) {
        int status = state.installStatus();
        if (status == InstallStatus.DOWNLOADING || status == InstallStatus.DOWNLOADED) {
            for (FlexibleUpdateDownloadListener listener : mDownloadListeners) {
                listener.onDownloadProgress(state.bytesDownloaded(), state.totalBytesToDownload());
            }
        }
        if (status == InstallStatus.DOWNLOADED || status == InstallStatus.INSTALLED
                || status == InstallStatus.FAILED || status == InstallStatus.CANCELED) {
            mAppUpdateManager.unregisterListener(this);
        }
    }

    private void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                mCompleteMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(mCompleteAction, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.show();
    }
}
