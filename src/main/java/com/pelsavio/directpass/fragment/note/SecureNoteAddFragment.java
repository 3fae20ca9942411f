/*
 * Drives the screen for adding a secure note on top of the shared note form. init reads the
 * category and the entry-animation choice from the fragment arguments. setUpView sets the body
 * hint after the base class binds the views. While resumed, the fragment listens on the default
 * EventBus for the result of the add request. Either result, success or failure, closes the screen
 * through the activity's back handling.
 */
package com.pelsavio.directpass.fragment.note;

import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class SecureNoteAddFragment extends SecureNoteBaseFragment {

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SecureNoteAddFragment.class), "[SN]");

    /**
     * Animating in is the default when no argument says otherwise.
     */
    private boolean mEnterAnimation = true;

    @Override
    public void init() {
        // Without arguments both fields keep their defaults: category 0 and entry animation on.
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("noteCategoryId", 0);
            mEnterAnimation = getArguments().getBoolean("enterAnimation", true);
        }
    }

    /**
     * Runs on the main thread, so the activity navigation below happens on the UI thread; codes
     * other than the two handled are logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttpEvent(RetrofitHttpEvent event) {
        Log.debug(this.getClass().getSimpleName() + "/Http>> "
                + RetrofitHttpEvent.HandleMessages.name(event.what)
                + " desc: " + event.description);
        Log.info("" + event.what);
        switch (event.what) {
            case 1250: // add secure note succeeded
                Log.debug("TOWER_ADDSECURENOTE_SUCC");
                getActivity().onBackPressed();
                tc("secure_note_form", "create_other");
                break;
            case 1251: // add secure note failed
                Log.debug("TOWER_ADDSECURENOTE_FAIL");
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, and onResume can run again
        // without an onStop in between, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Pairs with the registration in onResume; events posted after stop are not delivered to
        // this screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setUpLayout(){
        return R.layout.fragment_add_secure_note;
    }

    @Override
    public void setUpView(View view) {
        // The base class binds mBodyEdit, so it must run before the field is checked here.
        super.setUpView(view);
        if (mBodyEdit != null)
        {
            getHintStringById(mCategoryId);
            mBodyEdit.setHint(getString(R.string.pad_secure_note_content));
        }
        tc("secure_note_form", "PageView");
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimation;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }
}
