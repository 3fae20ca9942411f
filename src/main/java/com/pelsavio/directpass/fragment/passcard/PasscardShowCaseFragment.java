/*
 * Shows a grid of pass card templates as a full-screen fragment, optionally with an action bar and
 * a "later" link. The creation arguments are read in onCreate, and they pick both the layout and
 * the adapter mode before onCreateView builds the RecyclerView. The grid uses 3 columns, or 4 in
 * tablet mode, and header and bottom rows span the whole width. User and lifecycle outcomes leave
 * the fragment as EventBus posts: a ShowCaseInteractionEvent from the later text and a
 * PassCardEvent from onDestroy. onResume asks TutorialView to re-evaluate the user's experience
 * each time the fragment returns to the foreground.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.event.ShowCaseInteractionEvent;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ResourceUtils;
import com.pelsavio.directpass.views.TutorialView;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasscardShowCaseFragment extends Fragment {


    /**
     * Shared SLF4J logger; the lifecycle callbacks below log empty debug messages through it.
     */
    static final Logger Log = LoggerFactory.getLogger(PasscardShowCaseFragment.class);

    private static final String ARG_ACTIONBAR = "actionBar";
    /**
     * Public so that code outside the class can put the first-data flag into the arguments bundle;
     * newInstance writes only the action-bar flag.
     */
    public static final String ARG_FIRST_DATA = "firstData";

    // helper objects
    RecyclerView mRecyclerView;
    /**
     * Kept as a field because the span-size lookup reads the span count from it after setup.
     */
    private GridLayoutManager mGridLayoutManager;
    private HeaderBottomItemAdapter mAdapter;

    private String mParam2;
    /**
     * Both flags default to false, and Bundle.getBoolean also yields false for a missing key, so
     * an absent argument means no action bar and the normal layout.
     */
    private boolean mWithActionBar = false;
    private boolean mIsFirstData = false;
    View mRootView;
    private TextView mLaterText;
    private Button mSkipButton;

    public PasscardShowCaseFragment() {
    }

    /**
     * Stores only the action-bar flag, so a fragment built here shows the regular layout unless
     * ARG_FIRST_DATA is added to the same bundle before onCreate runs.
     */
    public static PasscardShowCaseFragment newInstance(Boolean actionBar) {
        PasscardShowCaseFragment fragment = new PasscardShowCaseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ACTIONBAR, actionBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the fragment is built with the public constructor; the
        // flags then keep their false defaults.
        if (getArguments() != null) {
            mWithActionBar = getArguments().getBoolean(ARG_ACTIONBAR);
            mIsFirstData = getArguments().getBoolean(ARG_FIRST_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view;
        // The first-data flag selects the layout, and that layout must contain every id looked up
        // below, such as recycler_view, action_bar_title and action_bar_layout.
        if (!mIsFirstData)
            root_view = inflater.inflate(R.layout.fragment_passcard_showcase, container, false);
        else
            root_view = inflater.inflate(R.layout.fragment_passcard_showcase_first_data, container, false);
        mRootView = root_view;
        mRecyclerView = (RecyclerView) root_view.findViewById(R.id.recycler_view);
        TextView title = (TextView) root_view.findViewById(R.id.action_bar_title);
        // The title is shrunk to 16sp only when the locale check passes; other locales keep the
        // size from the layout.
        if (CommonUtils.isINLocale(this.getActivity())){
            title.setTextSize(16);
        }
        title.setText(getText(R.string.FTE_add_passcard_title));
        // Column count feeds the span lookup below: in tablet mode the grid has 4 columns,
        // otherwise 3.
        int GridCount = 3;
        if (ResourceUtils.getInstance(getActivity()).isTabletMode()){
            GridCount = 4;
        }

        mGridLayoutManager = new GridLayoutManager(getActivity(), GridCount);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // The adapter is told the same first-data flag as the layout, so its header and bottom
        // rows match the inflated screen.
        if (mIsFirstData)
            mAdapter = new HeaderBottomItemAdapter(getActivity(), true);
        else
            mAdapter = new HeaderBottomItemAdapter(getActivity(), false);
        // Reads the action-bar flag straight from the arguments again, so this path expects an
        // arguments bundle to be present.
        Boolean mWithActionBar =  getArguments().getBoolean(ARG_ACTIONBAR);
        if (mWithActionBar) {
            mAdapter.overrideHeaderView(R.layout.fteshowcaseheader);
        }
        mRecyclerView.setAdapter(mAdapter);

        if (mGridLayoutManager != null) {
            // Full-width rows: with 3 columns, a position the adapter reports as header or bottom
            // gets span 3, and any other position gets span 1, so three templates share a row.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // header and bottom views take the whole row
                    return !(mAdapter.isHeaderView(position)
                            || mAdapter.isBottomView(position)) ? 1 : mGridLayoutManager.getSpanCount();
                }
            });
        }

        final RelativeLayout mActionBarLayout = root_view.findViewById(R.id.action_bar_layout);
        if (mWithActionBar) {
            mActionBarLayout.setVisibility(View.VISIBLE);
            mSkipButton = root_view.findViewById(R.id.btn_skip);
            mSkipButton.setVisibility(View.GONE);
            if (mIsFirstData) {
                mLaterText = root_view.findViewById(R.id.maybe_later_text);
                // The link is built by wrapping the whole text in a clickable span and a gray
                // colour span, and the action is attached as a normal click listener on the view.
                ClickableSpan linkClick_Later = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                    }
                };
                // Both spans run from 0 to the full text length, so the entire string is styled
                // and clickable.
                SpannableString ss = new SpannableString(mLaterText.getText().toString());
                ss.setSpan(linkClick_Later, 0, mLaterText.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_sub_text)), 0, mLaterText.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mLaterText.setText(ss);
                // LinkMovementMethod is what lets a TextView dispatch touches to its
                // ClickableSpan.
                mLaterText.setMovementMethod(LinkMovementMethod.getInstance());
                mLaterText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the later text broadcasts a ShowCaseInteractionEvent with code
                        // 2553 on the default EventBus for any subscriber to handle.
                        EventBus.getDefault().post(new ShowCaseInteractionEvent(2553));
                    }
                });
            }
        } else {
            // Without the action-bar flag the whole bar is hidden, and the skip button and later
            // text are never wired up.
            mActionBarLayout.setVisibility(View.GONE);
        }
        return root_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a PassCardEvent with code 3016 and no payload each time the fragment is destroyed,
        // so subscribers learn the showcase has closed.
        EventBus.getDefault().post(new PassCardEvent(3016, null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Plays the right-exit animation on the stored root view as the view hierarchy is torn
        // down.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_right_out);
        mRootView.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug("");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("");
        // Re-runs the tutorial experience check on every resume, not only on first display.
        TutorialView.determineUsersExperience();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug("");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.debug("");
    }
}
