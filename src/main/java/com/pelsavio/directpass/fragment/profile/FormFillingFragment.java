/*
 * Shows the form-filling menu: a close button and four category rows (basic, phone and email,
 * mailing address, credit card) whose titles, icons and descriptions are filled in from resources.
 * Tapping a row becomes a type code 0, 10, 20 or 30. openProfileFragment uses that code to build a
 * ProfileTypeFragment, add it through the activity's fragment manager under this fragment's own id
 * with a screen tag, and attach a ProfilePresenter to it. setUpView must run before setUpEvent,
 * because the listeners are attached to the views that setUpView looks up. mProfileTypeFragment
 * keeps the last opened page for isProfileViewAdded.
 */
package com.pelsavio.directpass.fragment.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.utils.ActivityUtils;
import com.pelsavio.directpass.utils.Automation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form Filling page
 */
public class FormFillingFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(FormFillingFragment.class);

    private Button mClose;

    /**
     * Each row is the same item layout, holding profile_title, profile_description and an
     * icon_category inside icon_category_layout.
     */
    private View mBasicItemView, mPhoneItemView, mMailingItemView, mCreditCardItemView;

    /**
     * Last category page opened; null until the first tap and replaced on each later tap, so only
     * the newest page is tracked.
     */
    private ProfileTypeFragment mProfileTypeFragment;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public FormFillingFragment(){}

    // type: 0 basic, 10 phone, 20 mailing address, 30 credit card
    private void openProfileFragment(int type) {

        // The tag defaults to the basic screen, so a type outside the four cases keeps this tag
        // while its own code still goes to the builder. Example: type 20 picks
        // AndroidScreen_FormFilling_MailingAddress.
        String name = "AndroidScreen_FormFilling_Basic";

        switch (type) {
            case 0:
                name = "AndroidScreen_FormFilling_Basic";
                break;
            case 30:
                name = "AndroidScreen_FormFilling_CreditCard";
                break;
            case 20:
                name = "AndroidScreen_FormFilling_MailingAddress";
                break;
            case 10:
                name = "AndroidScreen_FormFilling_Phone";
                break;
            default:
                break;
        }

        mProfileTypeFragment = new ProfileTypeFragment.Builder()
                .setType(type).build();
        // This fragment's id is passed as the container id, with name as the screen tag.
        ActivityUtils.addFragmentToActivity(getActivity().getSupportFragmentManager(),
                getId(), mProfileTypeFragment, name);
        // The presenter is not stored here: its constructor calls setPresenter on the new page,
        // which is what keeps it reachable.
        new ProfilePresenter(ProfileRemoteSource.getInstance(getActivity()), mProfileTypeFragment);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                // Closing goes through the activity's back handling rather than removing this
                // fragment directly.
                getActivity().onBackPressed();
                break;
            case R.id.item_basic:
                openProfileFragment(0);
                break;
            case R.id.item_phone:
                openProfileFragment(10);
                break;
            case R.id.item_mailing:
                openProfileFragment(20);
                break;
            case R.id.item_credit_card:
                openProfileFragment(30);
                break;
        }
    }

    @Override
    public void setUpEvent() {
        mBasicItemView.setOnClickListener(this);
        mPhoneItemView.setOnClickListener(this);
        mMailingItemView.setOnClickListener(this);
        mCreditCardItemView.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void setUpView(View v) {
        mClose = $(R.id.btn_close);
        mBasicItemView = $(R.id.item_basic);
        mPhoneItemView = $(R.id.item_phone);
        mMailingItemView = $(R.id.item_mailing);
        mCreditCardItemView = $(R.id.item_credit_card);

        //Automation test
        Automation.setContentDescription(mClose, "btn_personal_close");
        Automation.setContentDescription(mBasicItemView, "btn_personal_basic_infomation");
        Automation.setContentDescription(mPhoneItemView, "btn_personal_phone_email");
        Automation.setContentDescription(mMailingItemView, "btn_personal_mailing_address");
        Automation.setContentDescription(mCreditCardItemView, "btn_personal_credit_card");
        //End Automation test

        ((TextView) mBasicItemView.findViewById(R.id.profile_title))
                .setText(R.string.profile_basic_information);
        ((ImageView) mBasicItemView.findViewById(R.id.icon_category_layout)
                .findViewById(R.id.icon_category))
                .setImageResource(R.drawable.ic_form_filling_basic_info);

        ((TextView) mPhoneItemView.findViewById(R.id.profile_title))
                .setText(R.string.profile_phone_email);
        ((ImageView) mPhoneItemView.findViewById(R.id.icon_category_layout)
                .findViewById(R.id.icon_category))
                .setImageResource(R.drawable.ic_form_filling_phone_email);

        ((TextView) mMailingItemView.findViewById(R.id.profile_title))
                .setText(R.string.profile_mailing_address);
        ((ImageView) mMailingItemView.findViewById(R.id.icon_category_layout)
                .findViewById(R.id.icon_category))
                .setImageResource(R.drawable.ic_form_filling_mail_address);

        ((TextView) mCreditCardItemView.findViewById(R.id.profile_title))
                .setText(R.string.profile_credit_card);
        ((ImageView) mCreditCardItemView.findViewById(R.id.icon_category_layout)
                .findViewById(R.id.icon_category))
                .setImageResource(R.drawable.ic_form_filling_credit_card);

        ((TextView) mBasicItemView.findViewById(R.id.profile_description))
                .setText(R.string.profile_basic_information_description);
        ((TextView) mPhoneItemView.findViewById(R.id.profile_description))
                .setText(R.string.profile_phone_email_description);
        ((TextView) mMailingItemView.findViewById(R.id.profile_description))
                .setText(R.string.profile_mailing_address_description);
        ((TextView) mCreditCardItemView.findViewById(R.id.profile_description))
                .setText(R.string.profile_credit_card_description);
    }

    /**
     * Nothing to prepare here; all view setup happens in setUpView.
     */
    @Override
    public void init() {
    }

    @Override
    public void setUpAdapter() {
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
        return R.layout.fragment_profile_form;
    }

    /**
     * False before any row is tapped, and false again once the last opened page is no longer
     * attached.
     */
    public boolean isProfileViewAdded() {
        return (mProfileTypeFragment != null && mProfileTypeFragment.isAdded());
    }

}
