/*
 * Shows a settings screen of nine auto-lock choices and stores the one the user picks. setUpView
 * builds the rows from a string array and tags each row and its radio button with its index.
 * setUpEvent makes the fragment the click listener of every row, and onClick turns the tapped
 * index into a stored auto-lock mode and a session level. setUpView relies on init having created
 * the label array and the two index maps, and onResume reselects the mode already stored.
 */
package com.pelsavio.directpass.fragment.settings;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureLevelFragment extends BaseSettingsFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(SecureLevelFragment.class);

    /**
     * Row views keyed by index 0 to 8; the key is also each row's tag and the value stored as the
     * auto-lock mode.
     */
    private SparseArray<View> mViews;
    /**
     * Radio button of each row, kept under the same index as its row so one index reaches both.
     */
    private SparseArray<RadioButton> mContentCheckBoxViews;
    /**
     * Row labels by index; setUpView reads indices 0 to 8, so the resource array needs at least
     * nine entries.
     */
    private String[] mLockLevel;

    @Override
    public int setUpLayout() {
        return R.layout.security_level_with_lock;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void init() {
        View customActionBar = LayoutInflater.from(getContext()).inflate(R.layout.custom_actionbar, null);
        TextView textView = (TextView) customActionBar.findViewById(R.id.title);
        textView.setText(R.string.setting_auto_lock);

        mLockLevel = getResources().getStringArray(R.array.security_auto_lock_time);
        mViews = new SparseArray<>();
        mContentCheckBoxViews = new SparseArray<>();
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(R.string.setting_auto_lock);

        // Rows are stored in layout order, so lock_item_1 gets index 0 and lock_item_9 gets index
        // 8.
        int index = 0;
        mViews.put(index++, view.findViewById(R.id.lock_item_1));
        mViews.put(index++, view.findViewById(R.id.lock_item_2));
        mViews.put(index++, view.findViewById(R.id.lock_item_3));
        mViews.put(index++, view.findViewById(R.id.lock_item_4));
        mViews.put(index++, view.findViewById(R.id.lock_item_5));
        mViews.put(index++, view.findViewById(R.id.lock_item_6));
        mViews.put(index++, view.findViewById(R.id.lock_item_7));
        mViews.put(index++, view.findViewById(R.id.lock_item_8));
        mViews.put(index++, view.findViewById(R.id.lock_item_9));

        // Example: index 1 uses the singular format with mLockLevel[1], index 4 the plural format
        // with mLockLevel[4], and indices 0 and 8 show the array text unchanged.
        for (int i = 0, size = mViews.size(); i < size; i++) {
            mViews.get(i).setTag(i);
            RadioButton checkBox = (RadioButton) mViews.get(i).findViewById(R.id.checkbox);
            checkBox.setTag(i);
            mContentCheckBoxViews.put(i, checkBox);

            if (i == 0 || i == size - 1) {                                                      // first & last: plain label
                TextView textView = (TextView) mViews.get(i).findViewById(R.id.text);
                textView.setText(mLockLevel[i]);
            } else if (i == 1) {                                                                // singular unit
                TextView textView = (TextView) mViews.get(i).findViewById(R.id.text);
                textView.setText(getString(R.string.security_auto_lock_unit, mLockLevel[i]));
            } else {                                                                            // plural unit
                TextView textView = (TextView) mViews.get(i).findViewById(R.id.text);
                textView.setText(getString(R.string.security_auto_lock_unit_s, mLockLevel[i]));
            }
        }
    }

    @Override
    public void setUpEvent() {
        super.setUpEvent();
        for (int i = 0, size = mViews.size(); i < size; i++) {
            mViews.get(i).setOnClickListener(this);
        }
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void onClick(View v) {
        // Only the rows registered in setUpEvent call this method, and their tags are Integer
        // indices, so the unboxing cast holds.
        int tag = (int) v.getTag();

        if (tag < 0 || tag >= mViews.size())
            return;
        else
            Log.debug("tag: " + tag);

        // Read before the loop so that tapping the row already chosen leaves it chosen instead of
        // toggling it off.
        boolean checked = mContentCheckBoxViews.get(tag).isChecked();

        // Every other button is cleared by hand, which keeps exactly one button selected across
        // the rows.
        for (int i = 0, size = mContentCheckBoxViews.size(); i < size; i++) {
            if (i != tag) {
                RadioButton checkBox = mContentCheckBoxViews.get(i);
                checkBox.setChecked(false);
            }
        }

        if (!checked)
            mContentCheckBoxViews.get(tag).setChecked(true);

        // The running auto-lock countdown is stopped before the new mode is stored and restarted
        // after it, so the restart follows the mode just saved.
        PendingEventHelper.getInstance().stopAutoLockTime();
        AccountStatusHelper.setAutoLockTimeMode(getContext(), tag);
        PendingEventHelper.getInstance().resetAutoLockTime(getContext());

        // first entry: 1, any other entry: 0
        int sessionLevel = 0;
        if (tag == 0) {
            sessionLevel = 1;
        }
        AccountStatusHelper.setSessionLevel(getActivity().getApplication(), sessionLevel);
    }

    @Override
    public void onDestroyView() {
        // Posts BooleanEvent 5021 with true to EventBus subscribers before the base class tears
        // the view down.
        EventBus.getDefault().post(new BooleanEvent(5021, true));
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        int mode = AccountStatusHelper.getAutoLockTimeMode(getContext());
        // The range check ignores a stored mode outside 0 to 8 and leaves the buttons as they are.
        if (mode >= 0 && mode < mViews.size()) {
            mContentCheckBoxViews.get(mode).setChecked(true);
        }
    }
}
