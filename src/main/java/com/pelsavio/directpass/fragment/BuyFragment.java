/*
 * Shows a title-less purchase dialog with a buy or renew button, an activate button, a
 * remind-me-later link, and a swipeable three-page carousel of titles and descriptions.
 * onCreateView reads the subscription info from AccountStatusHelper to label or hide the buy
 * button. It hides activation in local mode or when the account data turns it off. It then builds
 * the page dots and only afterwards wires the ViewPager. Dots and pages share a position-based tag
 * scheme, which the page-change listener uses to highlight the current dot. Each action button
 * logs a tracker event, opens its flow and dismisses the dialog.
 */
package com.pelsavio.directpass.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuyFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Page titles and descriptions indexed by pager position; both arrays need an entry for every
     * position, since getCount uses only the title array's length.
     */
    private static int[] titleIDArr = {R.string.purchase_popup_title_1, R.string.purchase_popup_title_2, R.string.purchase_popup_title_3};
    private static int[] descriptionIDArr = {R.string.purchase_popup_description_1, R.string.purchase_popup_description_2, R.string.purchase_popup_description_3};
    private String mParam1;
    private String mParam2;
    private Button mBuyButton;
    private Button mActivateButton;
    private OnFragmentInteractionListener mListener;
    private ViewPager mViewPager;
    private LinearLayout mDotsContainer;
    private TextView mRemindMeTextView;
    static final Logger Log = LoggerFactory.getLogger(BuyFragment.class);

    public BuyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BuyFragment.
     */
    public static BuyFragment newInstance(String param1, String param2) {
        BuyFragment fragment = new BuyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public synchronized void addDotsInContainer() {

        // Builds one indicator dot. The first dot, added to an empty container, gets the selected
        // image so page 0 starts highlighted; every later dot gets the unselected one.
        ImageView im = new ImageView(getActivity().getApplicationContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the left and right, none above or below.
        lp.setMargins(10, 0, 10, 0);
        im.setLayoutParams(lp);

        if(mDotsContainer.getChildCount() == 0){
            im.setImageResource(R.drawable.img_dot_1_walkthrough);
        } else {
            im.setImageResource(R.drawable.img_dot_2_walkthrough);
        }
        // The tag uses the child count from before this dot is added, so three calls tag the dots
        // walkthrough_0, walkthrough_1 and walkthrough_2, matching the positions onPageSelected
        // compares against.
        im.setTag("walkthrough_" + Integer.toString(mDotsContainer.getChildCount()));
        mDotsContainer.addView(im);
    }

    public synchronized void configureViewPager() {
        memoViewPagerAdapter adapter = new memoViewPagerAdapter();
        mViewPager.setAdapter(adapter);
        // Starting at page 0 lines up with the first dot having been given the selected image.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Re-styles every dot: only the one tagged walkthrough_ plus the new position gets
                // the selected image. For example, selecting position 2 highlights the third dot
                // and clears the other two. Children that aren't ImageViews are skipped.
                for (int index = 0; index < mDotsContainer.getChildCount(); index++) {
                    View view = mDotsContainer.getChildAt(index);
                    if (view instanceof ImageView) {
                        if (("walkthrough_" + position).equals((String)view.getTag())) {
                            ((ImageView) view).setImageResource(R.drawable.img_dot_1_walkthrough);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.img_dot_2_walkthrough);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 lets DialogFragment choose its default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buy, container, false);
        mBuyButton = (Button) view.findViewById(R.id.btn_buy);
        // The bean is used directly below for both buttons, so this call must return a non-null
        // bean.
        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean bean = AccountStatusHelper.getSubscriptionInfoBean(getActivity());

        int btn_name = bean.getSubscription_button();

        // Value 1 labels the button for buying, and 2 for renewing unless the license check hides
        // it; any other value keeps the label from the layout.
        if(btn_name == 1){
            mBuyButton.setText(R.string.account_buynow);
        } else if(btn_name == 2){
            if (AccountStatusHelper.isSssLicense(requireContext())) {
                mBuyButton.setVisibility(View.GONE);
            } else {
                mBuyButton.setText(R.string.account_renew_now);
            }
        }

        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UBMTracker.getInstance(getActivity()).recordActionEvent("ClickBuyNow", UBMProperty.actionSource.PURCHASEPAGE, "");
                CommonUtils.openBuyNowRenewNow(getActivity(), true);
                BuyFragment.this.dismiss();
            }
        });

        // Runs after the label choice, so either of these two service IDs hides the buy button
        // whatever subscription_button said.
        AccountStatusHelper.LIC_SERVICE_ID serviceID = AccountStatusHelper.getServiceID(getContext());
        if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL || serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_TRIAL) {
            mBuyButton.setVisibility(View.GONE);
        }

        mActivateButton = (Button) view.findViewById(R.id.btn_activate);
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UBMTracker.getInstance(getActivity()).recordActionEvent("ClickActivateNow", UBMProperty.actionSource.PURCHASEPAGE, "");
                CommonUtils.openActivate(getActivity(), -1, true);
                BuyFragment.this.dismiss();
            }
        });
        // Activation is hidden when the account data turns it off or the app runs in local mode;
        // either one alone is enough.
        Boolean isShow_ka = Boolean.valueOf(bean.isShow_ak());
        if(!isShow_ka || AccountStatusHelper.isLocalMode(getContext())){
            mActivateButton.setVisibility(View.GONE);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mDotsContainer = (LinearLayout) view.findViewById(R.id.dots_container);

        // Dots are created before the pager is configured, one per title, so the dot count matches
        // the page count.
        for(int i = 0; i < titleIDArr.length; i++)
            addDotsInContainer(); //create pager dots
        configureViewPager();

        mRemindMeTextView = view.findViewById(R.id.buy_remindme_later_text);
        mRemindMeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the dialog through the activity's fragment manager rather than
                // dismiss(), and records no tracker event on this path.
                getActivity().getSupportFragmentManager().beginTransaction().remove(BuyFragment.this).commit();
                Log.debug("remind me latter");
            }
        });
        // Both spans cover the whole text, from 0 to its length: TrendStrSpan(0) and the primary
        // colour.
        SpannableString spannableString = new SpannableString(mRemindMeTextView.getText().toString());
        spannableString.setSpan(new TrendStrSpan(0), 0, mRemindMeTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mRemindMeTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRemindMeTextView.setText(spannableString);
        // LinkMovementMethod lets clickable spans in the text receive touches.
        mRemindMeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops onButtonPressed from forwarding once detached.
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Supplies the carousel pages, each filled with the title and description for its position.
     */
    public class memoViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container
                    .getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout;
            Log.debug("position:"+position);
            Boolean mutable = true;
            // First looks inside the pager for an existing page layout by id: position 0 maps to
            // page_one, 1 to page_two, and any other to page_three. A layout found this way is
            // refilled in place.
            layout = (LinearLayout) ((ViewPager) container).findViewById(position == 0 ? R.id.page_one : position == 1 ? R.id.page_two : R.id.page_three);

            // With no such layout, a fresh item page is inflated; mutable=false marks that it
            // still has to be added to the pager.
            if (layout == null) {
                mutable = false;
                Log.info("Can't fnd view item.");
                layout = (LinearLayout) inflater.inflate(R.layout.fragment_buy_item, null);
            }

            TextView titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
            TextView descriptionTextView = (TextView) layout.findViewById(R.id.descriptionTextView);

            titleTextView.setText(titleIDArr[position]);
            descriptionTextView.setText(descriptionIDArr[position]);
            Log.debug(titleTextView.getText().toString());

            // Only a newly inflated page is added, at index 0; a found layout is already a child
            // of the pager.
            if (!mutable) {
                ((ViewPager) container).addView(layout, 0);
            }
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            // Three pages, tied to the length of the title array.
            return titleIDArr.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
