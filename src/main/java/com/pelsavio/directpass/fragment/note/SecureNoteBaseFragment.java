/*
 * Shares the editing form behind the secure note screens: the title and body fields, the save,
 * cancel, back and delete buttons, their listeners, and the event each button produces. Text
 * watchers copy field text into mTitleString and mBodyString and refresh the save button after
 * each edit. While mSelfTitled is false, every body edit rewrites the title from the body's first
 * line. mSelfTitled is recomputed from the current title on onStart, on a touch-down in the form
 * and on Enter in the title. setUpView must run before setUpEvent, because setUpEvent only wires
 * views that are already non-null.
 */
package com.pelsavio.directpass.fragment.note;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.views.CustomEditText;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

abstract class SecureNoteBaseFragment extends BaseFragment {

    final static MyLogger Log = new MyLogger(
            LoggerFactory.getLogger(SecureNoteBaseFragment.class), "[SN] ");

    protected Button mSaveButton = null;
    protected Button mCancelButton = null;
    protected ImageButton mBackButton = null;
    protected ImageButton mDeleteButton = null;

    protected View mTitleView = null;
    protected CustomEditText mTitleEdit = null;
    protected CustomEditText mBodyEdit = null;

    /**
     * When true, body edits no longer overwrite the title.
     */
    protected boolean mSelfTitled = false;
    /**
     * Category of the note; 0 and values outside 1 to 7 select the last hint entry.
     */
    protected int mCategoryId = 0;
    /**
     * mTitleString and mBodyString hold the latest text of the two fields, kept current by the
     * text watchers.
     */
    protected String mTitleString = "";
    protected String mBodyString = "";
    /**
     * Title restored by onBackButtonPressed when the title field has been left empty.
     */
    protected String mTitleStringBackup = "";
    /**
     * The note as it was before editing; isCurrentNoteModified compares against it, and back and
     * delete send it out.
     */
    protected UserDataResponse.DataBean.SecurenoteBean mSecureNoteData;

    int MAX_CATEGORY_NUM = 7;

    /**
     * Maps a category id to a hint array index: ids 1 to 7 become 0 to 6, and anything else,
     * including 0, becomes 7. For example, 3 gives 2 and 9 gives 7, so the array needs eight
     * entries.
     */
    private int categoryIdToPosition(int categoryId) {
        if (categoryId == 0 || categoryId < 0 || categoryId > MAX_CATEGORY_NUM) return MAX_CATEGORY_NUM;
        return categoryId - 1;
    }

    protected String getHintStringById(int categoryId) {
        return getActivity().getResources().getStringArray(R.array.note_template_hint_text)[categoryIdToPosition(categoryId)];
    }

    /**
     * A title counts as user-chosen once it is non-empty, including text that was filled in from
     * the body.
     */
    private void checkNoteTitle() {
        mSelfTitled = !mTitleString.isEmpty();
        Log.debug("Title mSelfTitled = " + mSelfTitled);
    }

    /**
     * Consumes only the Enter key-down on the title, so that key never reaches the field's own
     * handling; all other keys pass through.
     */
    protected View.OnKeyListener awareKeyOnTitle = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                Log.info("#<Enter> pressed on Title field");
                checkNoteTitle();
                return true;
            }
            return false;
        }
    };

    protected TextWatcher filterTitleText = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Fires for user typing and for the automatic title set from the body, so mTitleString
        // keeps up with the field either way.
        public void afterTextChanged(Editable s) {
            mTitleString = s.toString();
            updateUI();
        }
    };

    protected TextWatcher filterBodyText = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            mBodyString = s.toString();
            // Setting the title text fires filterTitleText, which updates mTitleString; the title
            // field's 30-character filter also applies to this text.
            if (!mSelfTitled)
                mTitleEdit.setText(makeTitleStr(mBodyString));

            updateUI();
        }

        // Takes the first non-blank line of the body. Example: "  Wifi \n password " trims to
        // "Wifi \n password", the newline is at index 5, and the result is "Wifi".
        String makeTitleStr(String in) {
            String tmp = in.trim();
            int lfIndex = tmp.indexOf('\n');
            if (lfIndex != -1)
                tmp = tmp.substring(0, lfIndex).trim();

            return tmp;
        }
    };

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the two fields and the title layout are guarded; touches on any other view pass
            // through untouched.
            if(v.getId() == R.id.note_title || v.getId() == R.id.note_body || v.getId() == R.id.title_layout) {
                // With an expired trial the touch is consumed, so the field does not react to it,
                // and the purchase bar is shown instead.
                if (mIsTrialExpired) {
                    showPurchaseBarForTrialLicense(getActivity(), mPurchaseBarOwnerView);
                    return true;
                }
                // Rechecking on touch-down fixes an auto-filled title in place once the user comes
                // back to the form; returning false lets the field handle the touch normally.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkNoteTitle();
                }
            }
            return false;
        }
    };

    private void test() {
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // A title already present when the screen starts counts as user-chosen, so body edits will
        // not replace it.
        checkNoteTitle();
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        Automation.setContentDescription(mCancelButton, "btn_add_note_cancel");
        Automation.setContentDescription(mSaveButton, "btn_add_note_save");
        Automation.setContentDescription(mTitleEdit, "input_note_other_title");
        Automation.setContentDescription(mBodyEdit, "input_note_other_content");
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The keyboard is hidden before any action, including the ones that leave the screen.
            hideKeyboard();

            switch (v.getId()) {
                case R.id.btn_save:
                    onSaveButtonPressed();
                    break;
                case R.id.btn_cancel:
                    onCancelButtonPressed();
                    break;
                case R.id.btn_back:
                    onBackButtonPressed();
                    break;
                case R.id.btn_delete:
                    onDeleteButtonPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setUpEvent() {
        // Each view is wired only if it is non-null after setUpView.
        if (mSaveButton != null)
            mSaveButton.setOnClickListener(clickListener);
        if (mCancelButton != null)
            mCancelButton.setOnClickListener(clickListener);
        if (mBackButton != null)
            mBackButton.setOnClickListener(clickListener);
        if (mDeleteButton != null)
            mDeleteButton.setOnClickListener(clickListener);

        if (mTitleEdit != null) {
            mTitleEdit.setOnTouchListener(touchListener);
            mTitleEdit.addTextChangedListener(filterTitleText);
            mTitleEdit.setOnKeyListener(awareKeyOnTitle);
            // setFilters replaces any filters already on the field; the title is capped at 30
            // characters.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(30);
            mTitleEdit.setFilters(filterArray);
        }

        if (mBodyEdit != null) {
            mBodyEdit.setOnTouchListener(touchListener);
            mBodyEdit.addTextChangedListener(filterBodyText);
            InputFilter[] filterArray = new InputFilter[1];
            // Body text is capped at 2048 characters.
            filterArray[0] = new InputFilter.LengthFilter(2048);
            mBodyEdit.setFilters(filterArray);
        }

        // With an expired trial the title layout also gets the touch guard, so taps around the
        // title field show the purchase bar too.
        if (mIsTrialExpired) {
            if (mTitleView != null) {
                mTitleView.setOnTouchListener(touchListener);
            }
        }
    }

    @Override
    public void setUpView(View view) {
        mSaveButton = $(R.id.btn_save);
        mCancelButton = $(R.id.btn_cancel);
        mBackButton = $(R.id.btn_back);
        mDeleteButton = $(R.id.btn_delete);
        mTitleView = $(R.id.title_layout);
        mTitleEdit = $(R.id.note_title);
        mBodyEdit = $(R.id.note_body);

        // An expired trial grays out the whole input area; touches are blocked separately by
        // touchListener.
        if (mIsTrialExpired) {
            grayOut($(R.id.note_inputs));
        }
    }

    @NonNull
    private UserDataResponse.DataBean.SecurenoteBean generateNewNoteData() {

        String title = mTitleEdit.getText()
                .toString();

        String body = mBodyEdit.getText().toString();

        UserDataResponse.DataBean.SecurenoteBean noteData = new UserDataResponse.DataBean.SecurenoteBean();
        noteData.setNoteTitle(title);
        noteData.setNoteBody(body);
        noteData.setCategory(mCategoryId);

        return noteData;
    }

    /**
     * Compares the cached field text with mSecureNoteData, so that field must be set first;
     * TextUtils.equals treats two nulls as equal and null as different from empty text.
     */
    boolean isCurrentNoteModified() {

        String originalTitle = mSecureNoteData.getNoteTitle();
        String originalBody = mSecureNoteData.getNoteBody();

        if (TextUtils.equals(mTitleString, originalTitle) && TextUtils.equals(mBodyString, originalBody)) {
            return false;
        }
        return true;
    }

    /**
     * Save is enabled only when the title has non-whitespace text; a title of three spaces keeps
     * it disabled and gray.
     */
    void updateUI() {
        if (mSaveButton != null) {
            if (mTitleString.trim().isEmpty()) {
                mSaveButton.setEnabled(false);
                mSaveButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                mSaveButton.setEnabled(true);
                mSaveButton.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    public void onBackButtonPressed() {

        // An emptied title falls back to mTitleStringBackup before the comparison, so clearing the
        // title alone counts as unchanged when the backup matches the original.
        if (TextUtils.isEmpty(mTitleString)) {
            mTitleString = mTitleStringBackup;
        }

        // 8195: back pressed on the secure note screen
        if (isCurrentNoteModified()) {
            // The changed text is written into mSecureNoteData itself before it is posted.
            mSecureNoteData.setNoteTitle(mTitleString);
            mSecureNoteData.setNoteBody(mBodyString);
            EventBus.getDefault()
                    .post(new SNEvent(8195, mSecureNoteData));
        } else {
            EventBus.getDefault()
                    .post(new SNEvent(8195));
        }
    }

    protected void onSaveButtonPressed() {
        UserDataResponse.DataBean.SecurenoteBean noteData = generateNewNoteData();
        // Inside the container activity the save goes straight to it as title, body and category;
        // any other host gets the whole note through the event bus.
        if (getActivity() instanceof SecureNoteContainerActivity) {
            ((SecureNoteContainerActivity) getActivity()).onUiSaveNote(
                    noteData.getNoteTitle(), noteData.getNoteBody(), noteData.getCategory());
        } else {
            // 8194: save button pressed
            EventBus.getDefault()
                    .post(new SNEvent(8194, noteData));
        }
    }

    private void onCancelButtonPressed() {
        // Cancel discards edits and leaves through the activity's back handling.
        getActivity().onBackPressed();
    }

    /**
     * Sends the note as stored in mSecureNoteData, not the edited text, with the delete event.
     */
    private void onDeleteButtonPressed() {
        // 8196: delete button pressed
        EventBus.getDefault()
                .post(new SNEvent(8196, mSecureNoteData));
    }
}
