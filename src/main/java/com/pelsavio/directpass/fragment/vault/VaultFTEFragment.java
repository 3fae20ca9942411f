/*
 * Runs a three-page tutorial in a ViewPager and closes it when the user skips or finishes. init
 * builds the page views once, and ViewPagerAdapter attaches and detaches those same views as the
 * pager asks for them. A row of dot views, one per page, mirrors the selected page through its
 * enabled state, and mLastPosition tracks that page. The Next button moves forward and turns into
 * Done on the last page. Skip and Done both record through VaultHelper that the tutorial was
 * shown, then remove the fragment. init must run before setUpView and setUpAdapter, because both
 * read mPageList.
 */
package com.pelsavio.directpass.fragment.vault;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.utils.ActivityUtils;
import com.pelsavio.directpass.utils.Automation;

import java.util.ArrayList;

public class VaultFTEFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mViewPager;
    private ArrayList<View> mPageList;
    private LinearLayout mBottomNavigation;
    private Button mSkip;
    private Button mNext;
    /**
     * Index of the selected page, starting at 0 to match setCurrentItem(0). It picks the enabled
     * dot and decides whether Next advances or finishes.
     */
    private int mLastPosition = 0;

    private View createFTEItem(int image, int title, int description) {
        // The page is inflated with no parent; ViewPagerAdapter adds it to the pager when that
        // position is instantiated.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vault_fte_item, null);
        ((ImageView) view.findViewById(R.id.vault_fte_image)).setImageResource(image);
        ((TextView) view.findViewById(R.id.vault_fte_title)).setText(title);
        ((TextView) view.findViewById(R.id.vault_fte_desc)).setText(description);
        return view;
    }

    private void initBottomNavigation() {
        // Adds one dot per entry of mPageList, so child index i of mBottomNavigation matches page
        // i. onPageSelected relies on that when it calls getChildAt(position).
        for (int i=0; i<mPageList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.viewpager_bottom_icon);
            // Only the dot for the selected page starts enabled.
            imageView.setEnabled(i == mLastPosition);
            int space = 10;
            // setPadding takes pixels, so each dot gets a fixed 10px gap on its left.
            imageView.setPadding(space, 0, 0, 0);
            mBottomNavigation.addView(imageView);
        }
    }

    private void updateView() {
        // With 3 pages, position 2 gives 2 + 1 == 3, so it is the last page. Positions 0 and 1 are
        // not.
        boolean isLastPage = mLastPosition + 1 == mPageList.size();

        mNext.setText(isLastPage ? getString(R.string.secure_note_fte_btn_done) :
                getString(R.string.secure_note_fte_btn_next));
        // INVISIBLE rather than GONE keeps Skip's space in the layout, so Next does not move on
        // the last page.
        mSkip.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
        Automation.setContentDescription(mNext, isLastPage ? "btn_vault_fte_done" : "btn_vault_fte_next");
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) { }

    @Override
    public void onPageSelected(int position) {
        // The old dot is disabled before the new one is enabled. If the same page is selected
        // again, the dot ends up enabled.
        mBottomNavigation.getChildAt(mLastPosition).setEnabled(false);
        mBottomNavigation.getChildAt(position).setEnabled(true);
        // Stored before updateView, which reads mLastPosition.
        mLastPosition = position;

        updateView();
    }

    @Override
    public void onPageScrollStateChanged(int i) { }

    @Override
    public void onResume() {
        super.onResume();
        // Setting a listener makes the root clickable, so taps on the background are consumed.
        // onClick ignores them through its default case.
        getView().setOnClickListener(this);
    }

    @Override
    public void init() {
        mPageList = new ArrayList<>();
        // The order of these calls sets the order of the tutorial pages.
        mPageList.add(createFTEItem(R.drawable.img_note_tutorial_1, R.string.secure_note_fte_title1, R.string.secure_note_fte_desc1));
        mPageList.add(createFTEItem(R.drawable.img_note_tutorial_2, R.string.secure_note_fte_title2, R.string.secure_note_fte_desc2));
        mPageList.add(createFTEItem(R.drawable.img_note_tutorial_3, R.string.secure_note_fte_title3, R.string.secure_note_fte_desc3));
    }

    @Override
    public void setUpView(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mSkip = view.findViewById(R.id.vault_fte_skip);
        mNext = view.findViewById(R.id.vault_fte_next);
        mBottomNavigation = view.findViewById(R.id.viewpager_navigation);

        mViewPager.setCurrentItem(0);
        initBottomNavigation();
    }

    @Override
    public void setUpAdapter() {
        mViewPager.setAdapter(new ViewPagerAdapter());
    }

    @Override
    public void setUpEvent() {
        mViewPager.addOnPageChangeListener(this);
        mSkip.setOnClickListener(this);
        mNext.setOnClickListener(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vault_fte_skip:
                // Marks the tutorial as shown before removing the fragment, so the flag is saved
                // even though the user did not finish.
                VaultHelper.getInstance(getContext()).setShownSecureNoteFTE(true);
                ActivityUtils.removeFragmentToActivity(getFragmentManager(), VaultFTEFragment.this);
                tc("secure_note_tutorial", "skip");
                break;
            case R.id.vault_fte_next:
                // On page 0 of 3, 0 + 1 < 3, so it advances to page 1. On page 2, 2 + 1 < 3 is
                // false, so it finishes.
                if (mLastPosition + 1 < mPageList.size()) {
                    tc("secure_note_tutorial", "next_step");
                    updateView();
                    // The target is computed from the page index before the change. Selecting the
                    // page fires onPageSelected, which updates the dots, mLastPosition and the
                    // buttons for the new page.
                    mViewPager.setCurrentItem(mLastPosition + 1);
                } else {
                    tc("secure_note_tutorial", "finish");
                    VaultHelper.getInstance(getContext()).setShownSecureNoteFTE(true);
                    ActivityUtils.removeFragmentToActivity(getFragmentManager(), VaultFTEFragment.this);
                }
                break;
            default: break;
        }
    }

    /**
     * Serves the views prebuilt in mPageList instead of inflating one per position, so a page
     * keeps its view across destroy and instantiate.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPageList.get(position));
            // The page View itself is returned as the page key; isViewFromObject matches it by
            // identity.
            return mPageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; mPageList still holds it for the next time this position is
            // instantiated.
            container.removeView((View)object);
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
}
