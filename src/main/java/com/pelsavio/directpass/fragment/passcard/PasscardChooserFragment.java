/*
 * Screen that lists passcard templates in a RecyclerView with a search box; every keystroke
 * refilters the adapter. A PasscardTemplateEvent received from EventBus records tracking events
 * and then, on a private HandlerThread, builds an AddPasswordTypeFragment that replaces the
 * activity content and is wired to an AddNEditPasswordPresenter. The lifecycle order matters: init
 * starts the thread, onStart registers with EventBus, onStop unregisters and cancels favicon work,
 * and onDestroy quits the thread. Enter and exit animation flags travel in the fragment arguments,
 * which Builder always fills in.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PasscardTemplateEvent;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.BaseUIHandler;
import com.pelsavio.directpass.helper.FaviconParserHelper;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasscardChooserFragment extends BaseFragment implements View.OnClickListener
{
    static final Logger Log = LoggerFactory.getLogger(PasscardChooserFragment.class);

    private ImageView mBackgroundImage;
    private RecyclerView mRecyclerView;
    private HeaderBottomItemAdapter mAdapter;
    private Button mCloseButton;
    private RelativeLayout mSearchBarLayout;
    private EditText mSearchEditText;
    private ImageButton mCloseSearchButton;
    private AddPasswordTypeFragment mPassCardFragment;
    /**
     * Handler bound to mThread's looper; runnables posted to it run off the main thread.
     */
    private BaseUIHandler mHandler;
    private HandlerThread mThread;
    /**
     * Read from the current configuration in setUpView to choose the background drawable.
     */
    protected int mCurrentRotationMode = Configuration.ORIENTATION_PORTRAIT;

    public static final String ARG_FIRST_DATA = "firstData";
    public static final String ARGS_ENTER_ANIMATION = "args_enter_animation";
    public static final String ARGS_EXIT_ANIMATION = "args_exit_animation";

    private boolean mEnterAnimation = false;
    private boolean mExitAnimation = false;

    /**
     * If arguments exist but lack a key, that flag defaults to true. With no arguments at all,
     * both flags stay false.
     */
    @Override
    public void init()
    {
        if (getArguments() != null)
        {
            mEnterAnimation = getArguments().getBoolean(ARGS_ENTER_ANIMATION, true);
            mExitAnimation = getArguments().getBoolean(ARGS_EXIT_ANIMATION, true);
        }

        // Fragment creation runs on this background looper. The thread is started here and is
        // quit in onDestroy.
        mThread = new HandlerThread("Add-Passcard-Thread");
        mThread.start();
        // Must follow start(): getLooper is read from the running thread.
        mHandler = new BaseUIHandler(mThread.getLooper(), getContext());
    }

    /**
     * The flag is stored before back navigation is triggered, so any later call to
     * setUpExitAnimation returns the new choice.
     */
    public void closeWithAnimation(boolean exitAnimation)
    {
        mExitAnimation = exitAnimation;
        getActivity().onBackPressed();
    }

    @Override
    public void loadEnterAnimation()
    {
        Animation enter = AnimationUtils.loadAnimation(mActivity, R.anim.trans_up_in);
        mRootView.startAnimation(enter);
    }

    @Override
    public void loadExitAnimation()
    {
        Animation exit = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_out);
        mRootView.startAnimation(exit);
    }

    @Override
    public void setUpView(View root)
    {
        mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        mBackgroundImage = (ImageView) $(R.id.img_background);
        mCloseButton = (Button) $(R.id.btn_close);
        mSearchBarLayout = (RelativeLayout) $(R.id.search_bar_layout);
        mSearchEditText = (EditText) $(R.id.edit_search);
        mCloseSearchButton = (ImageButton) $(R.id.image_search_close);
        mSearchEditText.setHint(R.string.password_chooser_search_hint);
        mSearchBarLayout.setVisibility(View.VISIBLE);

        // Only portrait and landscape set a background. Any other orientation value leaves the
        // image unchanged.
        mCurrentRotationMode = getResources().getConfiguration().orientation;
        if (mCurrentRotationMode == Configuration.ORIENTATION_LANDSCAPE)
        {
            setBackground(false);
        }
        else if (mCurrentRotationMode == Configuration.ORIENTATION_PORTRAIT)
        {
            setBackground(true);
        }

        ((TextView) $(R.id.action_bar_title)).setText(getString(R.string.fragment_template_chooser_title));

        tc("predefined_passcards", "PageView");
    }


    @Override
    public void setUpAdapter()
    {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new WrapLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                mLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mAdapter = new HeaderBottomItemAdapter(getActivity(), false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpEvent()
    {
        mCloseButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);

        // Every text change passes the whole current query to the adapter. The clear button is
        // shown only while the query is non-empty.
        mSearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                mAdapter.searchList(s.toString());
                int mVisibility = (s.length() == 0) ? View.GONE : View.VISIBLE;
                mCloseSearchButton.setVisibility(mVisibility);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public boolean setUpEnterAnimation()
    {
        return mEnterAnimation;
    }

    @Override
    public boolean setUpExitAnimation()
    {
        return mExitAnimation;
    }

    @Override
    public int setUpLayout()
    {
        return R.layout.fragment_passcard_chooser;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.image_search_close:
                // Setting empty text fires onTextChanged, which resets the list filter and hides
                // this clear button.
                mSearchEditText.setText("");
                break;
            case R.id.btn_close:
                closeWithAnimation(true);
                break;
        }
    }

    /**
     * Delivered on the main thread. It only arrives between onStart and onStop, while the fragment
     * is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PasscardTemplateEvent event)
    {
        // A template with a site is logged as a list click; one without a site counts as a manual
        // add.
        String name = "";
        if (!TextUtils.isEmpty(event.passcardSite))
        {
            name = "ClickPasscardByTemplateList";
        }
        else
        {
            name = "AddPasscardByTemplateManually";
        }
        UBMTracker.getInstance(getContext()).recordActionEvent(name, UBMProperty.actionSource.APP, event.passcardName);

        // The search text is also recorded when a search was in progress at the moment the
        // template was picked.
        if (!TextUtils.isEmpty(mSearchEditText.getText().toString()))
        {
            UBMTracker.getInstance(getContext()).recordActionEvent("AddPasscardSearch", UBMProperty.actionSource.APP,
                    mSearchEditText.getText().toString());
        }
        addPassCardFragment(-2, event.passcardName, event.passcardSite);
        GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidManuallyAddPasscard", "action_EnterFromPWMBrowser");
    }


    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Favicon tasks are stopped and queued ones cleared whenever the screen stops. Unregistering
     * here pairs with the register in onStart, since EventBus rejects registering the same
     * subscriber twice.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        FaviconParserHelper.getInstance(getContext()).stopAllTask();
        FaviconParserHelper.getInstance(getContext()).clearQueue();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy()
    {
        if (mThread != null)
        {
            // quitSafely lets messages already due on the looper, such as a posted
            // addPassCardFragment runnable, finish before the thread exits.
            mThread.quitSafely();
        }
        super.onDestroy();
    }

    /**
     * A false argument selects the tablet background and true the mobile one. Nothing happens
     * before setUpView has found the image view.
     */
    public void setBackground(boolean isMobile)
    {
        if (mBackgroundImage != null)
        {
            int bgResId = !isMobile ? R.drawable.bg_pwm_blue_tablet : R.drawable.bg_pwm_blue_mobile;
            mBackgroundImage.setBackgroundResource(bgResId);
        }
    }

    /**
     * Runs on mHandler's background looper, not the caller's thread. An empty website is replaced
     * with DEFAULT_DOMAIN_CHARACTER before it reaches the new fragment.
     */
    private void addPassCardFragment(final int icon, final String DisplayName, final String Website)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mPassCardFragment = new AddPasswordTypeFragment.Builder()
                        .setIcon(icon)
                        .setDisplayName(DisplayName)
                        .setWebsite((!TextUtils.isEmpty(Website)) ? Website : PassCardUtils.DEFAULT_DOMAIN_CHARACTER)
                        .build();

                // The new fragment replaces the whole activity content and is pushed on the back
                // stack, so back returns to this chooser. commitAllowingStateLoss does not throw
                // if the activity state has already been saved.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, mPassCardFragment)
                        .addToBackStack("AndroidScreen_AddNewPasscard")
                        .commitAllowingStateLoss();
                // The presenter is created only after the fragment exists, because the fragment is
                // passed to it as its view.
                new AddNEditPasswordPresenter(PassCardRemoteSource.getInstance(getActivity()), mPassCardFragment);
                mHandler.dismissProgressDialog();
            }
        });
    }

    /**
     * Each Builder makes exactly one fragment instance up front. Calling build again returns that
     * same instance with fresh arguments. Both animation flags default to true and are always
     * written, so init never falls back to false for a built fragment.
     */
    public static class Builder
    {
        private PasscardChooserFragment mFragment;
        private boolean mEnterAnimation = true;
        private boolean mExitAnimation = true;

        public Builder()
        {
            mFragment = new PasscardChooserFragment();
        }

        public PasscardChooserFragment build()
        {
            Bundle args = new Bundle();
            args.putBoolean(ARGS_ENTER_ANIMATION, mEnterAnimation);
            args.putBoolean(ARGS_EXIT_ANIMATION, mExitAnimation);
            mFragment.setArguments(args);
            return mFragment;
        }

        public Builder setEnterAnimation(final boolean enter)
        {
            mEnterAnimation = enter;
            return this;
        }

        public Builder setExitAnimation(final boolean exit)
        {
            mExitAnimation = exit;
            return this;
        }
    }
}
