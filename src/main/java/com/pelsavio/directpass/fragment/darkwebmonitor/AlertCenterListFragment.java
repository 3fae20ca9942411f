/*
 * Shows the alert center list and opens the detail screen for a tapped alert. setUpAdapter takes
 * the activity-scoped AlertHistoryViewModel, gives it the repository singleton, reads its alert
 * history response and builds the list adapter from it. onItemClicked looks the alert up in the
 * view model's final list and stores it with setAlertData. It then replaces main_view with an
 * AlertCenterDetailFragment on the back stack. The close button finishes the hosting activity, and
 * the "add more data" link posts an event on the default EventBus.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.passcard.PasscardChooserFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;
import com.pelsavio.directpass.model.dwm.GetAlertHistoryResponse;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class AlertCenterListFragment extends BaseFragment implements View.OnClickListener, AlertCenterListAdapter.OnClickItemListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasscardChooserFragment.class), "[DWM][Alert][Detail] ");
    private TextView mTxtTitle;
    private RecyclerView mRecyclerView;
    private Button mCloseButton;
    private TextView mAddMoreDataLink;
    private AlertCenterListAdapter mAdapter;
    private GetAlertHistoryResponse mGetAlertHistoryResponse;
    private AlertHistoryViewModel mViewModel;
    private BasicAccountMonitorBean basicAccountBean;

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_alert_center_list;
    }

    @Override
    public void init() {
        // Posts a DWMEvent with code 8006 and no payload on the default bus; subscribers elsewhere
        // react to the list opening.
        EventBus.getDefault().post(new DWMEvent(8006, null));
    }

    @Override
    public void setUpView(View view) {
        mTxtTitle = $(R.id.action_bar_title);
        mRecyclerView = $(R.id.recycler_view);
        mCloseButton = $(R.id.btn_close);
        mAddMoreDataLink = $(R.id.monitor_more_data_link);
        mTxtTitle.setText(getString(R.string.dwm_alert_center_title));
    }

    @Override
    public void setUpAdapter() {
        AlertHistoryRepository mAlertHistoryDataSource = AlertHistoryRepository.getInstance(getContext());
        // Scoped to the activity, so this fragment and any other fragment of the same activity get
        // one shared instance and its stored alert data.
        mViewModel = new ViewModelProvider(requireActivity()).get(AlertHistoryViewModel.class);
        // The repository is set before getAlertHistoryResponse is read below.
        mViewModel.setAlertHistoryRepository(mAlertHistoryDataSource);

        basicAccountBean = BasicAccountMonitorBean.load(requireActivity());

        mGetAlertHistoryResponse = mViewModel.getAlertHistoryResponse();

        // Tells RecyclerView that adapter changes do not resize the view, which lets it skip a
        // full relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter is built from the response as read during setup; a later response needs a
        // new adapter.
        mAdapter = new AlertCenterListAdapter(mActivity, mGetAlertHistoryResponse, mViewModel);
        // The fragment itself receives taps, through onItemClicked.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
        // LinkMovementMethod makes links inside the text tappable; the click listener below also
        // fires for taps on the view.
        mAddMoreDataLink.setMovementMethod(LinkMovementMethod.getInstance());
        mAddMoreDataLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a BooleanEvent with code 5027 and value true; a subscriber elsewhere
                // handles the request to add data.
                EventBus.getDefault().post(new BooleanEvent(5027, true));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Log screen view for Firebase Analytics
        FcmAnalytics.logScreenView(getActivity(), "AlertPage");
    }

    /**
     * Only the close button is registered to this listener; any other id is ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            mActivity.finish();
        }
    }

    private void openAlertCenterDetail(AlertBean alertBean) {
        Log.info("Enter openAlertCenterDetail()");

        // A null alert is only logged, and navigation still goes ahead with it.
        if (alertBean == null) {
            Log.error("The alert id has invalid value.");
        }
        // addToBackStack lets Back return to this list; commitAllowingStateLoss lets the commit go
        // through even after the activity's state has been saved.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_view, new AlertCenterDetailFragment(alertBean))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onItemClicked(int index) {
        AlertBean alertBean = null;
        List<AlertBean> alertBeans = mViewModel.getFinalAlertBeans();
        // With no list in the view model the tap is logged and nothing opens.
        if (alertBeans == null) {
            Log.error("Alert history is null");
            return;
        }
        // An index past the end, such as index 3 with a 3-item list, falls back to an empty
        // AlertBean, so the detail screen still opens.
        if (alertBeans.size() > index) {
            alertBean = alertBeans.get(index);
        } else {
            alertBean = new AlertBean();
        }
        // The chosen alert is put in the shared view model before the detail fragment is created.
        mViewModel.setAlertData(alertBean);
        openAlertCenterDetail(alertBean);
    }
}
