/*
 * Runs a password health check screen: it sorts the user's pass cards into weak ones and reused
 * ones and shows each group under its own tab with a count. A LoadingTask shows a simulated
 * percentage while the data arrives. The task ends only once its counter passes 100 and
 * showPasscard or updatePasswords has set its isLoadingCompleted flag. Tab contents go through the
 * presenter's updateTabFragment and refreshTabView, while the weak and reused lists and
 * mReusedCount are kept in fields shared by the list builders, refreshView and the task. onStart
 * starts a fresh task and onStop cancels it.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.fragment.passcard.PasswordRemoteSource;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse.DataBean;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

public class PasswordDoctorFragment extends BaseFragment implements View.OnClickListener, DoctorContract.View, DoctorRiskTypeFragment.OnTabChangeListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasswordDoctorFragment.class), "[Doctor]");
    private static final String DOCTOR_TAB_WEAK = "doctor_tab_weak";
    private static final String DOCTOR_TAB_REUSED = "doctor_tab_reused";

    private FragmentTabHost mFragmentTabHost;
    private Button mCloseButton;
    private View mBackgroundView;
    private View mLoadingBackgroundView;
    private TextView mCheckingRiskCountText;
    private TextView mCheckingRistSummaryText;
    private View mUnsavePasswordView;
    private View mLoadingView;
    private View mTitleView;
    private TextView mTxtProgress;
    private TextView mTxtLoadingDesc;
    private LoadingTask mLoadingTask;
    /**
     * Set by showPasscard and updatePasswords. While it is null, getWeakList and getReusedList
     * leave their lists unchanged and onPostExecute stops after showing the title.
     */
    public List<DataBean.PasscardBean> mItems;
    private List<DataBean.PasscardBean> mWeakItems;
    /**
     * Flat list of every card that belongs to some reuse group. Each card appears at most once
     * because getReusedList flags a card once it is grouped.
     */
    private List<DataBean.PasscardBean> mReusedItem;
    /**
     * Number of reuse groups that count as risky, not the number of cards. It can be smaller than
     * mReusedItem.size(). This value, not the list size, is what the reused tab badge shows.
     */
    private int mReusedCount;
    private DoctorContract.Presenter mPresenter;
    /**
     * Fake progress driver: the background loop only sleeps and counts, and the real work is
     * signalled from outside through isLoadingCompleted.
     */
    private class LoadingTask extends AsyncTask<Object, Integer, Integer> {
        public boolean isLoadingCompleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTitleView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mTxtProgress.setBackgroundDrawable(null);
        }

        @Override
        protected Integer doInBackground(Object[] arguments) {
            Integer result = null;
            // The cast truncates Math.random() * 11 to 0..10, so the first value shown is 9..19%.
            int percent = 9 + (int) (Math.random() * 11);
            while (!isCancelled()) {
                publishProgress(percent);

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The compound assignment truncates the double sum back to int, so each step adds
                // 9 to 19. At 300 ms per step, 100 is reached after roughly 5 to 11 steps.
                percent += (9 + (Math.random() * 11));

                // Unless the task is cancelled, the loop ends only when both the simulated percent
                // has reached 100 and isLoadingCompleted has been set by showPasscard or
                // updatePasswords. Until then the counter keeps climbing past 100.
                if (percent >= 100 && isLoadingCompleted)
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs only for a task that was not cancelled. The title comes back whether or not any
            // items were loaded.
            mTitleView.setVisibility(View.VISIBLE);

            if (mItems != null) {
                // Uses mReusedCount, not mReusedItem.size(). Cards that share a password only
                // inside one non-zero group therefore still lead to the all-safe result.
                if ((mWeakItems.size() + mReusedCount) == 0) {
                    Log.debug("All password safe");
                    mTxtProgress.setText("");
                    // An empty, non-null list reaches this branch too, because the lists were
                    // created empty in onCreate. In that case the no-password text is shown
                    // instead of the all-safe one.
                    mTxtLoadingDesc.setText(mItems.size() == 0 ? getString(R.string.password_doctor_desc_no_password) : getString(R.string.password_doctor_desc_all_safe));
                    mTxtProgress.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_finish_checking));
                    mTxtLoadingDesc.setVisibility(View.VISIBLE);
                    startNotFoundAnimation();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    startBeginAnimation();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... arg0) {
            // The counter can overshoot, for example 95 + 19 = 114, and is then shown as 99%.
            // Exactly 100 is shown as 100%.
            if (arg0[0] > 100)
                arg0[0] = 99;

            mTxtProgress.setText(arg0[0] + "%");
        }
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_password_doctor;
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpView(View view) {
        mUnsavePasswordView = $(R.id.unsafe_password_layout);
        mLoadingView = $(R.id.doctor_loading_view);
        mTitleView = $(R.id.title_layout);
        mBackgroundView = $(R.id.img_background);
        mLoadingBackgroundView = mLoadingView.findViewById(R.id.img_background);
        mCloseButton = (Button) $(R.id.btn_close);
        mCheckingRiskCountText = (TextView) $(R.id.checking_risk_count_text);
        mCheckingRistSummaryText = (TextView) $(R.id.checking_risk_summary_text);
        mFragmentTabHost = (FragmentTabHost) $(R.id.checking_risk_fragment_tabhost);

        mTxtProgress = (TextView) $(R.id.txt_loading_progress);
        mTxtLoadingDesc = (TextView) $(R.id.txt_loading_desc);

        Configuration configuration = getResources().getConfiguration();
        // The orientation at creation time picks the initial background.
        setBackground(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);

        mFragmentTabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        Bundle bundle = new Bundle();
        // The two tabs host the same DoctorRiskTypeFragment class and differ only by this
        // Doctor_Type argument: 0 for weak, 1 for reused. The tab spec tags are later used as
        // fragment tags by refreshTabView and updateTabFragment.
        bundle.putInt("Doctor_Type", 0);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(DOCTOR_TAB_WEAK).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), getResources().getString(R.string.password_doctor_tab_weak))),
                DoctorRiskTypeFragment.class, bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("Doctor_Type", 1);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(DOCTOR_TAB_REUSED).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), getResources().getString(R.string.password_doctor_tab_reused))),
                DoctorRiskTypeFragment.class, bundle2);
        tc("tools_password_doctor", "PageView");
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    /**
     * In portrait, the tablet or mobile drawable is chosen by device mode. Landscape always uses
     * the tablet landscape drawable. The same drawable is applied to both the main and the loading
     * backgrounds so they match.
     */
    public void setBackground(Boolean isPortrait) {
        if (mBackgroundView != null) {
            int id = ResourceUtils.getInstance(getActivity()).isTabletMode() ?
                    R.drawable.bg_pwm_main_tablet : R.drawable.bg_pwm_main_mobile;
            mBackgroundView.setBackgroundResource(isPortrait ? id : R.drawable.bg_pwm_main_tablet_landscape);
            mLoadingBackgroundView.setBackgroundResource(isPortrait ? id : R.drawable.bg_pwm_main_tablet_landscape);
        }
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("[onCreate]");
        // Created here so the size() calls in onPostExecute, refreshView and the log lines work
        // before any items have been loaded.
        mWeakItems = new ArrayList<>();
        mReusedItem = new ArrayList<>();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the sleep, and onPostExecute is not run for a cancelled task.
        // onStart starts a new one.
        if (mLoadingTask != null) mLoadingTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActiveUserTracker.sendActiveUserEvent(getActivity(), "PasswordDoctor");

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mLoadingTask = new LoadingTask();
        mLoadingTask.execute();
        // Each start reopens the weak tab and runs a new progress task. A task cancelled in onStop
        // is never reused.
        mFragmentTabHost.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                getActivity().onBackPressed();
                break;
            default:
        }
    }

    @Override
    public void onTabChanged(String s) {
        Log.debug("[onTabChanged]: " + s);
        if (s.equals(DOCTOR_TAB_WEAK)) {
            // Pushes the cached list for whichever tab was selected, so switching tabs shows the
            // latest computed lists without recomputing them.
            mPresenter.updateTabFragment(mWeakItems, DOCTOR_TAB_WEAK);
        } else if (s.equals(DOCTOR_TAB_REUSED)) {
            mPresenter.updateTabFragment(mReusedItem, DOCTOR_TAB_REUSED);
        }
    }

    /**
     * Groups cards that have the same account and the same multiset of password-type field values.
     * Pairs are checked with an O(n²) scan in which each card joins at most one group. Example:
     * A(account x, pw p, group 0) and B(x, p, group 3) are both added and groupID becomes [0, 3],
     * so the group counts. B and C both in group 3 are added to the list, but groupID stays [3],
     * so no group is counted.
     */
    private List<DataBean.PasscardBean> getReusedList() {
        if (mItems != null) {
            mReusedItem = new ArrayList<>();
            mReusedCount = 0;
            boolean[] flag = new boolean[mItems.size()];
            Arrays.fill(flag, false);

            for (int i = 0; i < mItems.size(); i++) {
                DataBean.PasscardBean b1 = mItems.get(i);
                // Fields are decrypted again for every comparison pair, so the cost grows with n²
                // decryptions.
                SparseArray<PasswordField> sp1 = getPasswordArray(b1);
                ArrayList<Integer> groupID = new ArrayList();
                List l1 = new ArrayList<>();
                for (int counter = 0; counter < sp1.size(); counter++) {
                    if (PassCardUtils.checkTypeIsPassword(sp1.get(counter).getType()))
                        l1.add(sp1.get(counter).getValue());
                }

                // A card already placed in an earlier group does not start a new one. Without
                // this, the same pair would be found again from the other side.
                if (!flag[i]) {
                    for (int j = 0; j < mItems.size(); j++) {
                        DataBean.PasscardBean b2 = mItems.get(j);
                        // TextUtils.equals treats two null accounts as equal, so cards without an
                        // account can still be grouped.
                        if (i != j && !flag[j] && TextUtils.equals(b1.getAccount(), b2.getAccount())) {
                            SparseArray<PasswordField> sp2 = getPasswordArray(b2);
                            List l2 = new ArrayList<>();
                            for (int counter = 0; counter < sp2.size(); counter++) {
                                if (PassCardUtils.checkTypeIsPassword(sp2.get(counter).getType()))
                                    l2.add(sp2.get(counter).getValue());
                            }

                            // The counts are compared first so that differently sized password
                            // sets are never treated as equal. Sorting then makes the comparison
                            // independent of field order.
                            if (l1.size() == l2.size()) {
                                Collections.sort(l1);
                                Collections.sort(l2);
                                if (Arrays.equals(l1.toArray(), l2.toArray())) {
                                    // Adds b1 only on its first match, so a group of three adds b1
                                    // once and each partner once.
                                    if (!flag[i]) {
                                        mReusedItem.add(b1);
                                        addGroupID(groupID, b1.getGroupID());
                                    }
                                    mReusedItem.add(b2);
                                    addGroupID(groupID, b2.getGroupID());
                                    flag[j] = true;
                                    flag[i] = true;
                                }
                            }
                        }
                    }
                    // A group is risky when it spans two or more distinct group IDs, or when it
                    // includes group 0. addGroupID keeps 0 at index 0 so that this check can see
                    // it.
                    if (groupID.size() > 1 || (groupID.size() > 0 && groupID.get(0) == 0)) {
                        mReusedCount++;
                    }
                }
            }
        }
        Log.debug("reused count: " + mReusedCount);
        Log.debug("reused list size: " + mReusedItem.size());
        return mReusedItem;
    }

    /**
     * A card is weak when the strength of its strongest password, as scored by
     * ParamChecker.getPinStrength, is at most 50. A card with several passwords is therefore
     * judged only by its best one.
     */
    private List<DataBean.PasscardBean> getWeakList() {
        if (mItems != null) {
            mWeakItems = new ArrayList<>();
            for (DataBean.PasscardBean bean : mItems) {
                if (ParamChecker.getPinStrength(DoctorUtils.getMostStrongPassword(getActivity(), bean)) <= 50) {
                    mWeakItems.add(bean);
                }
            }
        }
        Log.debug("weak list size: " + mWeakItems.size());
        return mWeakItems;
    }

    private SparseArray<PasswordField> getPasswordArray(DataBean.PasscardBean bean) {
        // Cards without fields are parsed from BaseCreator's empty fields array, so callers still
        // get a SparseArray to iterate over.
        String decryptedFields = bean.getFields() != null
                ? CommonUtils.decryptString(getActivity(), bean.getFields().getEncrypted())
                : BaseCreator.getEmptyFieldsArray();
        SparseArray<PasswordField> array = PassCardUtils.getPasswordArray(decryptedFields);

        return array;
    }

    /**
     * Keeps at most two distinct IDs, since getReusedList only needs to know whether there is more
     * than one. Once the list holds two IDs, further calls return without changes. Example: adding
     * 3, then 0, gives [0, 3].
     */
    private void addGroupID(ArrayList<Integer> list, int id) {
        if (list.size() > 1) return;
        boolean needToAdd = true;
        for (Integer i : list) {
            if (i == id) {
                needToAdd = false;
                break;
            }
        }
        if (needToAdd) {
            if (id == 0) list.add(0, id);
            else list.add(id);
        }
    }

    private View getTabIndicator(Context context, String title) {
        // Inflated without a parent, so the tab host attaches it. The tab_count view inside it is
        // filled later by updateTabFragment.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_doctor_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_title);
        tv.setText(title);
        return view;
    }

    @Override
    public void init() {
        setPresenter(new DoctorPresenter(PasswordRemoteSource.getInstance(getActivity()),
                PasswordDoctorFragment.this));
    }

    @Override
    public void setPresenter(DoctorContract.Presenter presenter) {
        // checkNotNull throws NullPointerException on a null presenter, so mPresenter is either
        // unset or non-null.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void refreshTabView(String tab) {
        // FragmentTabHost tags each tab fragment with its tab spec tag. A tab that has not been
        // shown yet yields null here and is skipped.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tab);
        if (fragment instanceof DoctorRiskTypeFragment) {
            ((DoctorRiskTypeFragment) fragment).refreshView();
        }
    }

    @Override
    public void updateTabFragment(List<DataBean.PasscardBean> items, String tab) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tab);
        if (fragment instanceof DoctorRiskTypeFragment) {
            ((DoctorRiskTypeFragment) fragment).replaceData(items);
        }

        // Any tag other than DOCTOR_TAB_WEAK is treated as the second, reused tab.
        View tabView = mFragmentTabHost.getTabWidget().getChildAt(tab.equals(DOCTOR_TAB_WEAK) ? 0 : 1);
        TextView tvCount = (TextView) tabView.findViewById(R.id.tab_count);
        tvCount.setText(String.valueOf(tab.equals(DOCTOR_TAB_WEAK) ? items.size() : mReusedCount));
    }

    @Override
    public void showPasscard(@Nullable List<DataBean.PasscardBean> items) {
        Log.debug(">>==>>==>> showPasswords()");

        // The decrypt call is made with mItems already set. For a non-empty list, completing the
        // progress task is left to updatePasswords.
        showProgressBar();

        mItems = items;

        mPresenter.decryptPasscard();

        int size = mItems != null ? mItems.size() : 0;
        Log.debug("start to decrypt passwords..." + size);

        // With no items there is nothing to decrypt, so the flag is set here to let the simulated
        // progress finish.
        if (size == 0 || mItems == null) {
            mLoadingTask.isLoadingCompleted = true;
        }
        dismissProgressBar(500);
    }

    @Override
    public void updatePasswords(@Nullable List<DataBean.PasscardBean> items) {
        if (items != null) {
            mItems = items;

            // Both lists are rebuilt before the flag is set. Otherwise onPostExecute could run
            // with stale weak and reused counts.
            getWeakList();
            getReusedList();

            mLoadingTask.isLoadingCompleted = true;

            int size = mItems.size();
            Log.debug("update passwords..." + size);

            // refreshView changes views, so it is handed to runOnUiThread rather than called
            // directly.
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshView();
                }
            });

            dismissProgressBar(0);
        }
    }

    private void refreshView() {
        mPresenter.updateTabFragment(mWeakItems, DOCTOR_TAB_WEAK);
        mPresenter.updateTabFragment(mReusedItem, DOCTOR_TAB_REUSED);
        mPresenter.refreshTabView(DOCTOR_TAB_WEAK);
        mPresenter.refreshTabView(DOCTOR_TAB_REUSED);

        //count unique items
        int counter = mWeakItems.size() + mReusedItem.size();
        for (DataBean.PasscardBean b : mWeakItems) {
            for (DataBean.PasscardBean b1 : mReusedItem) {
                if (b.getID().equals(b1.getID())) {
                    counter = counter - 1;
                }
            }
        }
        mCheckingRiskCountText.setText(String.valueOf(counter));
        mCheckingRistSummaryText.setText((counter > 1) ? getString(R.string.password_doctor_checking_risk_summary_plural) : getString(R.string.password_doctor_checking_risk_summary));
    }

    private void startNotFoundAnimation() {
        // Absolute pixel offsets: the text starts 200 px lower and slides up into place over 300
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);

        mTxtProgress.startAnimation(translateAnimation);
        // One animation instance drives both views, so they move together.
        mTxtLoadingDesc.startAnimation(translateAnimation);
    }

    private void startBeginAnimation() {
        // Scales horizontally from 30% to full width around the view's horizontal centre and
        // bottom edge, while the height stays constant.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.RESTART);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 360.0f, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);

        // false lets each child animation keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);

        mUnsavePasswordView.startAnimation(set);
        // The tab host gets only the 360 px slide, without the scale.
        mFragmentTabHost.startAnimation(translateAnimation);
    }
}
