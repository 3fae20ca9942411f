/*
 * Hosts the autofill passcard picker. It loads all passcards and the ones matching the autofill
 * target, shows them through AutofillPasswordListAdapter, and turns a chosen card into an autofill
 * Dataset returned to the framework. The search box drives the adapter: every text change goes to
 * searchList, and the adapter's footer and the close button write back into the box. setUpAdapter
 * starts in search mode on the target identity when it has matches, unless setNeedShowAllPasscard
 * asked for the full list.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.service.autofill.Dataset;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.model.ParsedStructure;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillPasswordListFragment extends BaseListFragment implements View.OnClickListener, AutofillPasswordListAdapter.Callback {
    static final Logger Log = LoggerFactory.getLogger(AutofillPasswordListFragment.class);

    private AutofillPasswordListAdapter mAdapter;
    private AutofillUtils mAutofillUtils;
    private List<UserDataResponse.DataBean.PasscardBean> mAllItems;
    /**
     * Matches for the autofill target; set first in init, then recomputed in setUpAdapter against
     * the target identity, where it decides the starting mode.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mMatchItems;
    private EditText mSearchEditText;
    private Button mCloseButton;
    /**
     * When true, setUpAdapter starts with the full list even if there are matches.
     */
    private boolean isShowAllPasscard;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_passcard_list;
    }

    @Override
    public void init() {
        super.init();
        Log.debug("");

        mAutofillUtils = AutofillUtils.getInstance(getActivity());

        // Full passcard list handed to the adapter.
        mAllItems = PasswordHelper.getInstance(getActivity()).getTowerPasswordsByExtension();
        mMatchItems = mAutofillUtils.getMatchPasswords();
    }

    @Override
    public void loadEnterAnimation() {
        Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.trans_up_in);
        mRootView.startAnimation(slideUp);
    }

    @Override
    public void loadExitAnimation() {
        Animation slideDown = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_out);
        mRootView.startAnimation(slideDown);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_search_close:
                // Clearing the text fires the watcher, which returns the adapter to the full list
                // and hides this button.
                mSearchEditText.setText("");
                break;
            case R.id.btn_close:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onDetailsClick(int position, View view, UserDataResponse.DataBean.PasscardBean item, RelativeLayout domainLayout) {
    }

    @Override
    public void sortBy(int type) {
    }

    @Override
    public void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean item) {
        // createdDate works as a gate: 0 allows filling, and 1 blocks it and shows a toast. In
        // local mode filling is blocked only after the trial expires; otherwise the card's
        // editable flag decides.
        int createdDate;
        if (AccountStatusHelper.isLocalMode(getActivity())) {
            createdDate = (AccountStatusHelper.isTrialExpired(getActivity())) ? 1 : 0;
        } else {
            createdDate = (item.getEditable() == 1) ? 0 : 1;
        }
        if (createdDate == 0) {
            Intent intent = getActivity().getIntent();

            // Hint strings and autofill ids are parallel arrays from the launching request, so
            // index i of one belongs to index i of the other.
            String[] autofillHints = intent.getStringArrayExtra("autofill_auth_hints");
            Parcelable[] autofillIds = intent.getParcelableArrayExtra("autofill_auth_ids");
            ParsedStructure parsedStructure =  new ParsedStructure();
            for (int i=0; i < autofillHints.length; i++) {
                // Hints containing "name" or "emailAddress" mark the username field and hints
                // containing "password" mark the password field; a later matching hint overwrites
                // an earlier id of the same kind.
                if (autofillHints[i].contains("name") || autofillHints[i].contains("emailAddress")) {
                    parsedStructure.setUsernameId((AutofillId) autofillIds[i]);
                } else if (autofillHints[i].contains("password")) {
                    parsedStructure.setPasswordId((AutofillId) autofillIds[i]);
                }
            }

            ActiveUserTracker.sendActiveUserEvent(getActivity(), "AndroidAutoFill");

            UBMTracker.getInstance(getActivity()).recordActionEvent("PasscardFillByAppAutofill", UBMProperty.actionSource.AUTOFILL, null);

            fillinPasscard(item, parsedStructure);
        } else {
            // The license limit count is formatted into the message shown for a blocked click.
            String prefix = String.valueOf(PassCardUtils.getPasswordLimitCount(getActivity()));
            Toast.makeText(getActivity(), getString(R.string.app_extension_toast_click_free_license, prefix), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decrypts the account only when the card is marked as not decrypted, and decrypts the stored
     * fields to pick a password. The Dataset is built only on Android 8.0 and above; the activity
     * finishes on every path, including older versions where no result is set.
     */
    private void fillinPasscard(UserDataResponse.DataBean.PasscardBean item, ParsedStructure parsedStructure) {
        Log.debug("Fill in passcard, display name: " + item.getDisplayName());

        String account;
        if (!item.isAccountDecrypted()) {
            account = CommonUtils.decryptString(getContext(), item.getAccount());
        } else {
            account = item.getAccount();
        }
        // Only the first filtered password field (index 0) is filled; with an empty array the
        // password field is left unfilled.
        String encryptedPassword = CommonUtils.decryptString(getContext(), item.getFields().getEncrypted());
        SparseArray<PasswordField> passwordArray = PassCardUtils.getFilteredPasswordArray(encryptedPassword);
        // The password is filled only when the screen has a password field and the card has a
        // first password entry.
        boolean fillPassword = parsedStructure.passwordId != null && passwordArray.get(0) != null;

        // need android oreo higher version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //android 8.0
            Intent intent = new Intent();
            Dataset.Builder datasetBuilder = new Dataset.Builder();

            // From Android 10 the values are set without a presentation; on 8.0 to 9 each value
            // carries a simple list-item RemoteViews.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // username and password maybe in single edit field
                if (parsedStructure.usernameId != null) {
                    datasetBuilder.setValue(parsedStructure.usernameId, AutofillValue.forText(account));
                }

                if (fillPassword) {
                    datasetBuilder.setValue(parsedStructure.passwordId, AutofillValue.forText(passwordArray.get(0).getValue()));
                }
            } else {
                RemoteViews presentation = new RemoteViews(getActivity().getPackageName(), android.R.layout.simple_list_item_1);

                // username and password maybe in single edit field
                if (parsedStructure.usernameId != null) {
                    datasetBuilder.setValue(parsedStructure.usernameId, AutofillValue.forText(account), presentation);
                }

                if (fillPassword) {
                    datasetBuilder.setValue(parsedStructure.passwordId, AutofillValue.forText(passwordArray.get(0).getValue()), presentation);
                }
            }
            // The Dataset is returned under the framework's authentication-result extra key, so
            // autofill fills the fields right after the activity finishes.
            // A dataset needs at least one value; with none, no result is set and nothing is filled.
            if (parsedStructure.usernameId != null || fillPassword) {
                intent.putExtra("android.view.autofill.extra.AUTHENTICATION_RESULT", datasetBuilder.build());
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }
        getActivity().finish();
    }

    @Override
    public void onSearchResult(boolean isEmpty, String search) {
        // Setting the text fires the TextWatcher, so the adapter search follows; the footer passes
        // an empty string, which returns the adapter to the full list.
        mSearchEditText.setText(search);
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        // $ is the base-class view lookup. The search bar layout is made visible because this
        // screen always offers search.
        mSearchEditText = (EditText) $(R.id.edit_search);
        mCloseButton = (Button) $(R.id.btn_close);
        mActionBarTitle.setText(getString(R.string.autofill_passcard_list_title));
        mSearchEditText.setHint(getString(R.string.password_list_search_hint));
        mSearchBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUpEvent() {
        super.setUpEvent();
        mCloseButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);

        // Every text change re-runs the adapter search, and the clear button shows only while
        // there is text.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.searchList(s.toString());
                mCloseSearchButton.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();

        // mAdapter is assigned before any setText below, so a text watcher that is already
        // registered finds it when it forwards the change.
        mAdapter = new AutofillPasswordListAdapter(getActivity(), mAllItems, this);
        mMatchItems = AutofillUtils.getInstance(getActivity()).getMatchPasswords(mAutofillUtils.getTargetIdentity());
        // Starts with the full list when show-all was requested or the target has no matches.
        // Otherwise the target identity goes into the box and is also searched explicitly, so the
        // search runs even if no watcher is attached yet.
        if (isShowAllPasscard || mMatchItems == null || mMatchItems.size() == 0) {
            mSearchEditText.setText("");
        } else {
            mSearchEditText.setText(mAutofillUtils.getTargetIdentity());
            mAdapter.searchList(mAutofillUtils.getTargetIdentity());
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Read only by setUpAdapter, so it has to be called before that runs to take effect.
     */
    public void setNeedShowAllPasscard(boolean isShow) {
        isShowAllPasscard = isShow;
    }
}
