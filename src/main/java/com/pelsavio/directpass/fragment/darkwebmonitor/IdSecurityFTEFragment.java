/*
 * Shows a three-page swipeable tutorial for the dark web monitor, then hands off to
 * IdSecurityMainFragment. init builds the page views and reads the optional dwm_type_id argument;
 * setUpView, which iterates those pages, binds the widgets and adds one indicator dot per page.
 * mLastPosition holds the current page, and both the indicator and the button labels follow it.
 * Skipping or finishing writes a shown flag that getShownFlag reads back, removes this fragment
 * and puts the main fragment for defaultTypeId into more_tools_main_view.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.utils.ActivityUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.ArrayList;

public class IdSecurityFTEFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Name of the preference store that holds the "shown" flag.
     */
    private static String IDSECURITY_PREF = "IDSECURITY_PREF@1";

    private ViewPager mViewPager;
    private Button mSkip, mNext;
    private LinearLayout mBottomNavigation;
    private ArrayList<View> mPageList;
    /**
     * Index of the current page. It changes only in onPageSelected, and it starts at 0 to match
     * setCurrentItem(0).
     */
    private int mLastPosition = 0;
    /**
     * Stays -1 only when there are no arguments. A bundle without dwm_type_id makes getInt return
     * 0.
     */
    private int defaultTypeId = -1;

    public IdSecurityFTEFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {
        mPageList = new ArrayList<>();
        mPageList.add(createFTEItem(R.drawable.img_dwm_step_01, R.string.dwm_fte_page1_title, R.string.dwm_fte_page1_desc));
        mPageList.add(createFTEItem(R.drawable.img_dwm_step_02, R.string.dwm_fte_page2_title, R.string.dwm_fte_page2_desc));
        mPageList.add(createFTEItem(R.drawable.img_dwm_step_03, R.string.dwm_fte_page3_title, R.string.dwm_fte_page3_desc));
        defaultTypeId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultTypeId = bundle.getInt("dwm_type_id");
        }
    }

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
        return R.layout.fragment_vault_fte_layout;
    }

    @Override
    public void setUpView(View view) {
        tc("dwm_tutorial", "PageView");

        mViewPager = view.findViewById(R.id.viewpager);
        mSkip = view.findViewById(R.id.vault_fte_skip);
        mNext = view.findViewById(R.id.vault_fte_next);
        mBottomNavigation = view.findViewById(R.id.viewpager_navigation);

        mViewPager.setCurrentItem(0);
        initBottomNavigation();
    }

    @Override
    public void setUpEvent() {
        mViewPager.addOnPageChangeListener(this);
        mSkip.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Disables the previous dot and enables the new one, so exactly one dot is enabled.
        // mLastPosition is updated before updateButtons because updateButtons reads it.
        mBottomNavigation.getChildAt(mLastPosition).setEnabled(false);
        mBottomNavigation.getChildAt(position).setEnabled(true);
        mLastPosition = position;
        updateButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting a click listener makes the root view clickable, so taps on the background are
        // consumed. onClick ignores ids other than skip and next.
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.vault_fte_skip) {
            tc("dwm_tutorial", "skip");

            setShownFlag();
            ActivityUtils.removeFragmentToActivity(getParentFragmentManager(), this);
            showIdSecurityFragment(defaultTypeId);
        } else if (v.getId() == R.id.vault_fte_next) {
            // With three pages, position 1 gives 2 < 3 and the pager moves to page 2. At position
            // 2 the tutorial finishes instead. The labels are recomputed in onPageSelected once
            // the page has actually changed.
            if (mLastPosition + 1 < mPageList.size()) {
                tc("dwm_tutorial", "next_step");
                updateButtons();
                mViewPager.setCurrentItem(mLastPosition + 1);
            } else {
                tc("dwm_tutorial", "finish");

                setShownFlag();
                ActivityUtils.removeFragmentToActivity(getParentFragmentManager(), this);
                showIdSecurityFragment(defaultTypeId);

            }
        }
    }

    private void showIdSecurityFragment(int typeId) {
        IdSecurityMainFragment mainfrag = IdSecurityMainFragment.newInstance(typeId, "there");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.more_tools_main_view, mainfrag);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each page view is created once in init and reused. instantiateItem adds the stored view and
     * returns it as the key, so isViewFromObject can compare identity, and destroyItem removes the
     * view again.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPageList.get(position));
            return mPageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    @Override
    public void setUpAdapter() {
        mViewPager.setAdapter(new ViewPagerAdapter());
    }

    private View createFTEItem(int res, int title, int desc) {
        // With a null parent, the item root's layout_ attributes are not applied until the pager
        // adds the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vault_fte_item, null);
        ((ImageView) view.findViewById(R.id.vault_fte_image)).setImageResource(res);
        ((TextView) view.findViewById(R.id.vault_fte_title)).setText(title);
        ((TextView) view.findViewById(R.id.vault_fte_desc)).setText(desc);
        return view;
    }

    private void initBottomNavigation() {
        for (int i = 0; i < mPageList.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(R.drawable.viewpager_bottom_icon);
            // Only the dot at mLastPosition, which is 0 at this point, starts enabled; the 10 px
            // left padding spaces the dots apart.
            image.setEnabled(i == mLastPosition);
            image.setPadding(10, 0, 0, 0);
            mBottomNavigation.addView(image);
        }
    }

    /**
     * Reads the flag without an instance; it is false until setShownFlag has run.
     */
    public static boolean getShownFlag() {
        return new LocalPreference(IDSECURITY_PREF).read("shown", false);
    }

    private void setShownFlag() {
        new LocalPreference(IDSECURITY_PREF).write("shown", true);
    }

    private void updateButtons() {
        // With three pages, position 2 gives 2 + 1 == 3, so the button shows the done label with
        // the expand animation and Skip is hidden.
        boolean lastPage = mLastPosition + 1 == mPageList.size();
        int nextRes = lastPage ? R.string.secure_note_fte_btn_done : R.string.secure_note_fte_btn_next;
        mNext.setText(getString(nextRes));

        if (lastPage) {
            Animation animHelp = AnimationUtils.loadAnimation(getContext(), R.anim.expand_to_left);
            mNext.setAnimation(animHelp);
        }

        mSkip.setVisibility(lastPage ? View.GONE : View.VISIBLE);

    }

}
