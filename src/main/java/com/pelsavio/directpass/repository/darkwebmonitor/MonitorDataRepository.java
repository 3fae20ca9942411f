/*
 * Gives the dark web monitor one shared store of monitored items and types, reading from a remote
 * source when the device is online and from local DAOs when it is not. The constructor wires the
 * pieces: the database DAOs, DWMUtils, and a MonitorRemoteSource whose callback replaces every
 * local item with each downloaded list and records fatal errors. A downloaded list also posts a
 * BooleanEvent that this class handles to send mask data once per stored flag, and a sync success
 * event rebuilds the whole instance. Inserts and deletes go only to the remote source and are
 * dropped with a log line when offline.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;
import android.os.RemoteException;

import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class MonitorDataRepository {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorDataRepository.class), "[DWM][MonitorRepository] ");

    private static MonitorDataRepository instance;

    private Context context;

    private DWMUtils dwmUtils;
    private MonitorRemoteSource remoteSource;

    private LocalUserDataRepo localUserDataRepo;

    private MonitorItemDAO itemDAO;
    private MonitorTypeDAO typeDAO;

    /**
     * Holds the last value reported through the remote source's onFatalError callback; false until
     * then.
     */
    private boolean fatalError = false;

    private MonitorDataRepository(Context ctx) {
        context = ctx;

        MonitorDatabase db = MonitorDatabase.getInstance(ctx);
        typeDAO = db.monitorTypeDAO();
        itemDAO = db.monitorItemDAO(ctx);

        localUserDataRepo = LocalUserDataRepo.getInstance(ctx);

        dwmUtils = DWMUtils.getInstance(ctx);
        // Hands this object to DWMUtils before getInstance() has stored it in the static field.
        dwmUtils.setRepository(this);

        remoteSource = MonitorRemoteSource.getInstance(ctx);
        // typeDAO must be ready first because the remote source is given the full type list from
        // it here.
        remoteSource.setSupportedTypes(typeDAO.getAllMonitorTypes());
        remoteSource.setCallback(new MonitorRemoteSource.Callback() {
            @Override
            public void onMonitorListReponse(Map<Integer, List<MonitorItem>> items) {
                if (items == null) {
                    Log.error("Null param of callback onMonitorListReponse()");
                    return;
                }

                // With POSTING thread mode the subscriber runs inside post(), so onEvent may send
                // mask data before the local items below are replaced.
                EventBus.getDefault().post(new BooleanEvent(5031, true));

                // Purging first makes the local table a full copy of this download rather than a
                // merge.
                itemDAO.purgeAll();

                // Keys are read as consecutive type ids counted up from 0; an id with no list is
                // skipped.
                for (int type_id = 0; type_id < items.size(); type_id++) {
                    List<MonitorItem> itemList = items.get(type_id);
                    if (itemList == null) {
                        continue;
                    }
                    for (MonitorItem item : itemList) {
                        itemDAO.insert(item);
                        Log.print_sensitive_data("Local repo: " + item.getValue() + ", type: " + item.getTypeId());
                    }
                }
            }

            @Override
            public void onError(RetrofitHttpEvent event) {
                // Do nothing
            }

            @Override
            public void onFatalError(boolean fatalError) {
                if (fatalError) {
                    Log.error("onFatalError: " + fatalError);
                } else {
                    Log.info("onFatalError: No fatal error");
                }
                MonitorDataRepository.this.fatalError = fatalError;
            }
        });

        if (EventBus.getDefault().isRegistered(this) == false) {
            Log.info("Register Nonitor EventBus handler");
            EventBus.getDefault().register(this);
        }
    }

    public static MonitorDataRepository getInstance(Context ctx) {
        if (instance == null) {
            instance = new MonitorDataRepository(ctx);
        }
        return instance;
    }

    /**
     * Unregisters and drops the shared instance before clearing local items and the user data
     * cache, then closes the remote source; a later getInstance() builds a new object.
     */
    public void close() {
        if (EventBus.getDefault().isRegistered(this)) {
            Log.info("Unregister Monitor EventBus handler");
            EventBus.getDefault().unregister(this);
        }

        instance = null;

        itemDAO.purgeAll();

        localUserDataRepo.clearCache();
        localUserDataRepo = null;

        remoteSource.close();
    }

    public void deleteItem(MonitorItem item) {
        // Changes are not queued offline: the call only logs and returns.
        if (DeviceUtils.isNetworkConnected(context)) {
            remoteSource.delete(item);
        } else {
            Log.error("deleteItem: currently is offline");
        }
    }

    public void deleteItemList(List<MonitorItem> items) {
        if (DeviceUtils.isNetworkConnected(context)) {
            remoteSource.deleteItems(items);
        } else {
            Log.error("deleteItemList: currently is offline");
        }
    }

    public List<MonitorItem> getItemsByTypeId(int type_id) {
        if (DeviceUtils.isNetworkConnected(context)) {
            // A null remote result falls back to the local table; offline always reads locally.
            List<MonitorItem> items = remoteSource.getItemsByTypeId(type_id);
            if (items == null) {
                return itemDAO.getItemsByTypeId(type_id);
            } else {
                return items;
            }
        } else {
            return itemDAO.getItemsByTypeId(type_id);
        }
    }

    public List<MonitorType> getAllTypes() {
        return typeDAO.getAllMonitorTypes();
    }

    public MonitorType getTypeById(int type_id) {
        return typeDAO.getMonitorTypeById(type_id);
    }

    public List<MonitorItem> getItemsByValue(int type_id, String value) {
        if (DeviceUtils.isNetworkConnected(context)) {
            // Unlike getItemsByTypeId, a null remote result is returned as is, with no local
            // fallback.
            return remoteSource.getItemsByValue(type_id, value);
        } else {
            return itemDAO.getItemsByValueWithTypeId(value, type_id);
        }
    }

    public void insertItem(MonitorItem item) {
        if (DeviceUtils.isNetworkConnected(context)) {
            remoteSource.insert(item);
        } else {
            Log.error("insertItem: currently is offline");
        }
    }

    public void insertItemList(List<MonitorItem> items) {
        if (DeviceUtils.isNetworkConnected(context)) {
            remoteSource.insertList(items);
        } else {
            Log.error("insertItemList: currently is offline");
        }
    }

    public void refresh() {
        if (remoteSource != null) {
            // Results arrive asynchronously through the remote callback set in the constructor,
            // which rewrites the local table.
            remoteSource.downloadMonitorList();
        }
    }

    public void updateItem(MonitorItem item) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final BooleanEvent event) {
        if (event.getType() == 5031) {
            if (remoteSource == null) {
                return;
            } else if (AccountStatusHelper.getSentMaskData(context)) {
                return;
            }
            // The flag is set before sending, so later list downloads skip the send while the
            // stored flag stays true.
            AccountStatusHelper.setSentMaskData(context, true);
            remoteSource.sendMaskData();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPwMJobsEvent(final PwMJobsEvent event) throws RemoteException {
        Log.info("onPwMJobsEvent:" + event.what);
        switch (event.what) {
            case 5500:
                Log.info("onPwMJobsEvent(SYNC_DATA_SUCC)");
                Log.info("onPwMJobsEvent: showMonitorFeature => " + DWMHelper.showMonitorFeature);
                if (DWMHelper.showMonitorFeature) {
                    // Tears down this instance and builds a new one, which registers itself again;
                    // this object still finishes the current call.
                    close();
                    MonitorDataRepository.getInstance(context);
                }
                break;

            case 5501:
                Log.info("onPwMJobsEvent(SYNC_DATA_FAIL) do nothing");
                break;
        }
    }

    public void purgeAllMonitorData_ofNonProdBuild() {
    }

    public boolean hasMonitoredData() {
        // True when the local table holds at least one item, whatever the network state.
        return itemDAO.getAllItems().size() > 0;
    }

    public boolean isFatalError() {
        return fatalError;
    }
}
