/*
 * Builds and runs one of four profile edit forms, chosen by the integer profile type argument: 0
 * basic details, 10 phone and email, 20 mailing address, 30 credit card. init reads the type and
 * setUpLayout picks the layout. setUpView then registers the form's rows in SparseArrays keyed by
 * type plus row offset and starts the presenter, while setUpAdapter and setUpEvent fill the
 * spinners and attach selection listeners. When the profile arrives through showProfileType, the
 * ProfileBean is copied into the widgets, and only then are text and click listeners attached.
 * From then on each text change, spinner pick or date choice goes to the presenter's editProfile
 * under its row key, and onStop asks the presenter to save.
 */
package com.pelsavio.directpass.fragment.profile;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.CustomEditText;

import java.text.DateFormat;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the ProfileContract view and as the back button's click listener. Widgets are reached
 * through SparseArrays, so the shared listener classes can address any row by its integer key.
 */
public class ProfileTypeFragment extends BaseFragment implements ProfileContract.View, View.OnClickListener {

    static final Logger Log = LoggerFactory.getLogger(ProfileTypeFragment.class);
    /**
     * Bundle key under which Builder stores the profile type and init reads it back.
     */
    public static final String ARGS_PROFILE_TYPE = "profile_type";
    private ProfileContract.Presenter mPresenter;
    private ImageButton mBackButton;
    private TextView mActionBarTitle;
    /**
     * First spinner data for the current form: title labels for basic, location index codes for
     * mailing, card type labels for credit card. The phone form never sets it. Show methods use
     * its length to bound their search, and the mailing form also uses its entries as the stored
     * country values.
     */
    private String[] mFirstSelectDataItems;
    /**
     * Second spinner data: gender labels for basic and expiry month labels for credit card.
     * Mailing and phone never set it.
     */
    private String[] mSecondSelectDataItems;
    // Item keys: basic 0-6, phone 10-16, mailing 20-25, credit card 30-34.
    // Each form's keys start at its profile type (0, 10, 20, 30).
    private SparseArray<View> mItemViews;
    /**
     * Only key 4, the basic form's birthday text, holds a view. The other basic, mailing and card
     * keys hold null, and the phone form adds no entries.
     */
    private SparseArray<TextView> mContentTextViews;
    /**
     * Free-text fields per row key. Rows served by a spinner or the birthday picker map to null,
     * and setUpEventListener skips nulls when attaching watchers.
     */
    private SparseArray<CustomEditText> mContentEditViews;
    /**
     * Only keys 0, 3, 25, 30 and 33 have spinners. Key 33, the credit card expiry row, holds both
     * a spinner and an edit field.
     */
    private SparseArray<Spinner> mContentSpinnerViews;
    /**
     * Selection listeners under the same keys as the spinners. They are kept so the show methods
     * can reset them with setInitial(false) before selecting a stored value.
     */
    private SparseArray<OnItemSelectedListener> mSelectedListener;
    /**
     * Form selector, 0, 10, 20 or 30. It also equals the first row key of that form, which lets
     * loops address rows as type plus offset.
     */
    private int mProfileType = 0;
    /**
     * Stored values by spinner position, where position 0 maps to an empty string meaning not set.
     * For example, position 2 of the title spinner stores "Mrs." and position 1 of the gender
     * spinner stores "m".
     */
    private String[] mTitleValue = {"", "Mr.", "Mrs.", "Ms.", "Dr."};
    private String[] mGenderValue = {"", "m", "f"};
    /**
     * Card type values by position, e.g. position 2 stores "VISA". The spinner's labels come from
     * a resource array and must keep this order for the mapping to hold.
     */
    private String[] mCreditCardValue = {"", "American Express", "VISA", "Master Card", "JCB", "Diners Club", "Carte Blanche", "Discover Card", "UnionPay"};
    /**
     * Profile last delivered to showProfileType, where it is set on the UI thread. It is null
     * until then, and the show methods, the date dialog and the mailing country check all read it.
     */
    private ProfileBean mProfileBean;

    /**
     * Creates the fragment once in its constructor and attaches the type as arguments in build.
     * Calling build again returns that same instance with fresh arguments, and an unset type is 0,
     * the basic form.
     */
    public static class Builder {
        private int mType;
        private ProfileTypeFragment mFragment;

        public Builder() {
            mFragment = new ProfileTypeFragment();
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public ProfileTypeFragment build() {
            Bundle args = new Bundle();
            args.putInt(ARGS_PROFILE_TYPE, mType);
            mFragment.setArguments(args);
            return mFragment;
        }
    }

    /**
     * Runs on every text change in mailing address rows 20 to 24. When the display locale is ja-JP
     * and the profile has no country, it writes code "392" to row 25 through the presenter, the
     * same code showMailingView selects by default. This method never changes mProfileBean, so
     * whether it fires again depends on the country the bean holds.
     */
    private void checkMailingAddressCountryValue() {
        if(CommonUtils.getDispLocale(getActivity()).equals("ja-JP") && TextUtils.isEmpty(mProfileBean.getAddress_country())) {
            mPresenter.editProfile(25, "392");
        }
    }

    /**
     * Formats stored birthday parts with the default-locale medium date format. The calendar
     * starts at the current date, and each part overrides its field only if it parses; a null or
     * non-numeric part is logged and keeps today's value. The month string is 1-based and is
     * converted to Calendar's 0-based field, so ("1990", "7", "15") gives 15 July 1990, while
     * ("1990", "", "") gives today's month and day in 1990. The calendar is lenient by default, so
     * day "31" in a 30-day month rolls into the next month.
     */
    private String getDateString(String y, String m, String d) {
        String date = "";

        Log.info("year:" + y
                + " month:" + m
                + " day:" + d);

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.set(Calendar.YEAR, Integer.valueOf(y));
        } catch (NumberFormatException e) {
            Log.error("year:" + e.getLocalizedMessage());

        }
        try {
            calendar.set(Calendar.MONTH, Integer.valueOf(m) - 1);
        } catch (NumberFormatException e) {
            Log.error("month:" + e.getLocalizedMessage());
        }
        try {
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(d));
        } catch (NumberFormatException e) {
            Log.error("day:" + e.getLocalizedMessage());
        }
        date = DateFormat.getDateInstance().format(calendar.getTime());

        return date;
    }
    /**
     * Registers the seven basic rows under keys 0 to 6 and loads the title and gender labels for
     * the show methods. Title (0) and gender (3) are spinners, birthday (4) is a text view filled
     * from the date dialog, and the rest are edit fields. Every key gets an entry in the text and
     * edit maps, null where the row has no such widget.
     */
    private void setUpBasicView() {
        mFirstSelectDataItems = getResources().getStringArray(R.array.profile_basic_select_title_array);
        mSecondSelectDataItems = getResources().getStringArray(R.array.profile_basic_select_gender_array);

        mActionBarTitle.setText(R.string.profile_basic_information);

        View titleItem = $(R.id.item_title);
        View givenNameItem = $(R.id.item_given_name);
        View surnameItem = $(R.id.item_surname);
        View genderItem = $(R.id.item_gender);
        View birthdayItem = $(R.id.item_birthday);
        View companyItem = $(R.id.item_company);
        View jobItem = $(R.id.item_job);

        mItemViews.put(0, titleItem);
        mItemViews.put(1, givenNameItem);
        mItemViews.put(2, surnameItem);
        mItemViews.put(3, genderItem);
        mItemViews.put(4, birthdayItem);
        mItemViews.put(5, companyItem);
        mItemViews.put(6, jobItem);

        mContentTextViews.put(0, null);
        mContentTextViews.put(1, null);
        mContentTextViews.put(2, null);
        mContentTextViews.put(3, null);
        mContentTextViews.put(4, (TextView) $(birthdayItem, R.id.content));
        mContentTextViews.put(5, null);
        mContentTextViews.put(6, null);

        mContentEditViews.put(0, null);
        mContentEditViews.put(1, (CustomEditText) $(givenNameItem, R.id.content));
        mContentEditViews.put(2, (CustomEditText) $(surnameItem, R.id.content));
        mContentEditViews.put(3, null);
        mContentEditViews.put(4, null);
        mContentEditViews.put(5, (CustomEditText) $(companyItem, R.id.content));
        mContentEditViews.put(6, (CustomEditText) $(jobItem, R.id.content));

        mContentSpinnerViews.put(0, (Spinner) $(titleItem, R.id.spinner1));
        mContentSpinnerViews.put(3, (Spinner) $(genderItem, R.id.spinner1));

        // Content descriptions give automation tools stable handles on the edit fields. The
        // spinner rows and the birthday row get none here.
        Automation.setContentDescription($(givenNameItem, R.id.content), "input_personal_basic_infomation_given_name");
        Automation.setContentDescription($(surnameItem, R.id.content), "input_personal_basic_infomation_surname");
        Automation.setContentDescription($(companyItem, R.id.content), "input_personal_basic_infomation_company");
        Automation.setContentDescription($(jobItem, R.id.content), "input_personal_basic_infomation_job");
    }

    /**
     * Registers the six mailing rows under keys 20 to 25: rows 20 to 24 are edit fields and 25 is
     * the location spinner. Only the location index codes are loaded here. The spinner displays a
     * separate value array set in setUpAdapter, and the two are matched by position.
     */
    private void setUpMailingView() {
        mFirstSelectDataItems = getResources().getStringArray(R.array.profile_mailing_select_location_index_array);

        mActionBarTitle.setText(R.string.profile_mailing_address);

        View address1Item = $(R.id.item_address_1);
        View address2Item = $(R.id.item_address_2);
        View cityItem = $(R.id.item_city);
        View stateItem = $(R.id.item_state);
        View zipItem = $(R.id.item_zip);
        View locationItem = $(R.id.item_location);

        mItemViews.put(20, address1Item);
        mItemViews.put(21, address2Item);
        mItemViews.put(22, cityItem);
        mItemViews.put(23, stateItem);
        mItemViews.put(24, zipItem);
        mItemViews.put(25, locationItem);

        mContentTextViews.put(20, null);
        mContentTextViews.put(21, null);
        mContentTextViews.put(22, null);
        mContentTextViews.put(23, null);
        mContentTextViews.put(24, null);
        mContentTextViews.put(25, null);

        mContentEditViews.put(20, (CustomEditText) $(address1Item, R.id.content));
        mContentEditViews.put(21, (CustomEditText) $(address2Item, R.id.content));
        mContentEditViews.put(22, (CustomEditText) $(cityItem, R.id.content));
        mContentEditViews.put(23, (CustomEditText) $(stateItem, R.id.content));
        mContentEditViews.put(24, (CustomEditText) $(zipItem, R.id.content));
        mContentEditViews.put(25, null);

        mContentSpinnerViews.put(25, (Spinner) $(locationItem, R.id.spinner1));

        Automation.setContentDescription($(address1Item, R.id.content), "input_personal_mailing_address1");
        Automation.setContentDescription($(address2Item, R.id.content), "input_personal_mailing_address2");
        Automation.setContentDescription($(cityItem, R.id.content), "input_personal_mailing_city");
        Automation.setContentDescription($(stateItem, R.id.content), "input_personal_mailing_state");
        Automation.setContentDescription($(zipItem, R.id.content), "input_personal_mailing_zip");
    }

    /**
     * Registers the five credit card rows under keys 30 to 34 and loads the card type and expiry
     * month labels. The card number, expiry and security code fields get a numeric keyboard, and
     * setUpEventListener later adds digit and length filters to the last two. The expiry row 33
     * holds both a month spinner and an edit field, and afterTextChanged sends that edit field in
     * its own argument shape.
     */
    private void setUpCreditCardView() {
        mFirstSelectDataItems = getResources().getStringArray(R.array.profile_credit_card_select_type_array);
        mSecondSelectDataItems = getResources().getStringArray(R.array.profile_credit_card_expire_month);

        mActionBarTitle.setText(R.string.profile_credit_card);

        View typeItem = $(R.id.item_type);
        View cardNameItem = $(R.id.item_name);
        View cardNumberItem = $(R.id.item_number);
        View expireItem = $(R.id.item_expires);
        View securityCodeItem = $(R.id.item_security_code);


        mItemViews.put(30, typeItem);
        mItemViews.put(31, cardNameItem);
        mItemViews.put(32, cardNumberItem);
        mItemViews.put(33, expireItem);
        mItemViews.put(34, securityCodeItem);

        mContentTextViews.put(30, null);
        mContentTextViews.put(31, null);
        mContentTextViews.put(32, null);
        mContentTextViews.put(33, null);
        mContentTextViews.put(34, null);

        ((CustomEditText) cardNumberItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((CustomEditText) expireItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((CustomEditText) securityCodeItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_NUMBER);

        mContentEditViews.put(30, null);
        mContentEditViews.put(31, (CustomEditText) $(cardNameItem, R.id.content));
        mContentEditViews.put(32, (CustomEditText) $(cardNumberItem, R.id.content));
        mContentEditViews.put(33, (CustomEditText) $(expireItem, R.id.content));
        mContentEditViews.put(34, (CustomEditText) $(securityCodeItem, R.id.content));

        mContentSpinnerViews.put(30, (Spinner) $(typeItem, R.id.spinner1));
        mContentSpinnerViews.put(33, (Spinner) $(expireItem, R.id.spinner1));

        Automation.setContentDescription($(cardNameItem, R.id.content), "input_personal_credit_card_name");
        Automation.setContentDescription($(cardNumberItem, R.id.content), "input_personal_credit_card_number");
        Automation.setContentDescription($(expireItem, R.id.content), "input_personal_credit_card_expires");
        Automation.setContentDescription($(securityCodeItem, R.id.content), "input_personal_credit_card_security_code");
    }

    /**
     * Registers the seven phone and email rows under keys 10 to 16, all of them edit fields. Phone
     * rows get a phone keyboard, email an email address keyboard and website a URI keyboard. No
     * spinner data or text views are set up, and the selection and adapter setup have no branch
     * for this form.
     */
    private void setUpPhoneView() {

        mActionBarTitle.setText(R.string.profile_phone_email);

        View  defaultItem= $(R.id.item_default);
        View  homeItem= $(R.id.item_home);
        View  workItem= $(R.id.item_work);
        View  cellItem= $(R.id.item_cell);
        View  faxItem= $(R.id.item_fax);
        View  emailItem= $(R.id.item_email);
        View  websiteItem= $(R.id.item_website);

        ((CustomEditText) defaultItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_PHONE);
        ((CustomEditText) homeItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_PHONE);
        ((CustomEditText) workItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_PHONE);
        ((CustomEditText) cellItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_PHONE);
        ((CustomEditText) faxItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_PHONE);
        ((CustomEditText) emailItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ((CustomEditText) websiteItem.findViewById(R.id.content)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);


        mItemViews.put(10, defaultItem);
        mItemViews.put(11, homeItem);
        mItemViews.put(12, workItem);
        mItemViews.put(13, cellItem);
        mItemViews.put(14, faxItem);
        mItemViews.put(15, emailItem);
        mItemViews.put(16, websiteItem);

        mContentEditViews.put(10, (CustomEditText) $(defaultItem, R.id.content));
        mContentEditViews.put(11, (CustomEditText) $(homeItem, R.id.content));
        mContentEditViews.put(12, (CustomEditText) $(workItem, R.id.content));
        mContentEditViews.put(13, (CustomEditText) $(cellItem, R.id.content));
        mContentEditViews.put(14, (CustomEditText) $(faxItem, R.id.content));
        mContentEditViews.put(15, (CustomEditText) $(emailItem, R.id.content));
        mContentEditViews.put(16, (CustomEditText) $(websiteItem, R.id.content));

        Automation.setContentDescription($(defaultItem, R.id.content), "input_personal_phone_email_default_phone");
        Automation.setContentDescription($(homeItem, R.id.content), "input_personal_phone_email_home_phone");
        Automation.setContentDescription($(workItem, R.id.content), "input_personal_phone_email_work_phone");
        Automation.setContentDescription($(cellItem, R.id.content), "input_personal_phone_email_cell_phone");
        Automation.setContentDescription($(faxItem, R.id.content), "input_personal_phone_email_fax");
        Automation.setContentDescription($(emailItem, R.id.content), "input_personal_phone_email_email");
        Automation.setContentDescription($(websiteItem, R.id.content), "input_personal_phone_email_website");
    }

    /**
     * Attaches a click listener to every row and a text watcher to every non-null edit field of
     * the form starting at key type. Both loops run offsets from 0 up to the map size, so they
     * rely on the form's keys being contiguous from type; with type 20 and six rows the keys
     * visited are 20 to 25. It runs after showProfileType fills the fields, so the setText calls
     * made while loading never reach the presenter as edits.
     */
    private void setUpEventListener(int type) {
        for (int i = 0; i < mItemViews.size(); i++) {
            if(mItemViews.get(type+i) != null) {
                mItemViews.get(type + i).setOnClickListener(new OnClickItemListener(type+i));
            }
        }

        for (int i = 0; i < mContentEditViews.size(); i++) {
            if(mContentEditViews.get(type+i) != null) {
                mContentEditViews.get(type+i).addTextChangedListener(new OnTextChangedListener(type+i));

                // On the credit card form, expiry and security code accept digits only. Expiry
                // holds at most two characters, so a third digit typed after "12" is dropped, and
                // security code holds up to 128. setFilters replaces the field's filter array each
                // time it is called.
                if (type == 30) {
                    //Filter for CC Expire Date
                    if(mContentEditViews.get(33) != null) {
                        InputFilter[] FilterArray = new InputFilter[2];
                        FilterArray[0] = new NumberInputFilter();
                        FilterArray[1] = new InputFilter.LengthFilter(2);
                        mContentEditViews.get(33).setFilters(FilterArray);
                    }

                    //Filter for CC Security Code
                    if(mContentEditViews.get(34) != null) {
                        InputFilter[] FilterArray = new InputFilter[2];
                        FilterArray[0] = new NumberInputFilter();
                        FilterArray[1] = new InputFilter.LengthFilter(128);
                        mContentEditViews.get(34).setFilters(FilterArray);
                    }
                }
            }
        }
    }

    /**
     * Rejects a whole insertion if any inserted character is not a decimal digit. Returning an
     * empty string drops the insertion, and returning null keeps the source as typed. Pasting
     * "12a" therefore inserts nothing, while "123" passes on to the next filter in the array.
     */
    class NumberInputFilter implements InputFilter {
        public NumberInputFilter(){
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Only keep characters that are digits
                if (Character.getType(source.charAt(i)) != Character.DECIMAL_DIGIT_NUMBER) {
                    return "";
                }
            }
            return null;
        }
    }

    /**
     * Creates one selection listener per spinner of the current form and keeps it in
     * mSelectedListener so the show methods can reach it later. It reads spinners registered by
     * setUpView, so it must run after that. The phone form has no spinners and gets nothing here.
     */
    private void setUpSelectEventListener() {
        if (mProfileType == 0) {
            mSelectedListener.put(0, new OnItemSelectedListener(0));
            mSelectedListener.put(3, new OnItemSelectedListener(3));
            mContentSpinnerViews.get(0).setOnItemSelectedListener(mSelectedListener.get(0));
            mContentSpinnerViews.get(3).setOnItemSelectedListener(mSelectedListener.get(3));
        } else if (mProfileType == 20) {
            mSelectedListener.put(25, new OnItemSelectedListener(25));
            mContentSpinnerViews.get(25).setOnItemSelectedListener(mSelectedListener.get(25));
        } else if (mProfileType == 30) {
            mSelectedListener.put(30, new OnItemSelectedListener(30));
            mSelectedListener.put(33, new OnItemSelectedListener(33));
            mContentSpinnerViews.get(30).setOnItemSelectedListener(mSelectedListener.get(30));
            mContentSpinnerViews.get(33).setOnItemSelectedListener(mSelectedListener.get(33));
        }
    }

    /**
     * Copies basic details into the form: the birthday through getDateString, and names, company
     * and job into edit fields. For title and gender it finds the position whose stored value
     * equals the profile value, e.g. gender "f" selects position 2. It clears that listener's init
     * flag first, so the callback from this selection only re-arms the listener instead of calling
     * editProfile. An empty value leaves the spinner untouched.
     */
    private void showBasicView() {
        String birthday = getDateString(mProfileBean.getPersonal_birthday_year(),
                mProfileBean.getPersonal_birthday_month(),
                mProfileBean.getPersonal_birthday_day());
        mContentTextViews.get(4).setText(birthday);
        mContentEditViews.get(1).setText(mProfileBean.getPersonal_firstname());
        mContentEditViews.get(2).setText(mProfileBean.getPersonal_lastname());
        mContentEditViews.get(5).setText(mProfileBean.getPersonal_company());
        mContentEditViews.get(6).setText(mProfileBean.getPersonal_jobtitle());
        if (!TextUtils.isEmpty(mProfileBean.getPersonal_title())) {
            for (int i = 0; i < mFirstSelectDataItems.length; i++) {
                if (TextUtils.equals(mProfileBean.getPersonal_title(), mTitleValue[i])) {
                    mSelectedListener.get(0).setInitial(false);
                    mContentSpinnerViews.get(0).setSelection(i);
                }
            }
        }
        if (!TextUtils.isEmpty(mProfileBean.getPersonal_gender())) {
            for (int i = 0; i < mSecondSelectDataItems.length; i++) {
                if (TextUtils.equals(mProfileBean.getPersonal_gender(), mGenderValue[i])) {
                    mSelectedListener.get(3).setInitial(false);
                    mContentSpinnerViews.get(3).setSelection(i);
                }
            }
        }
    }

    /**
     * Fills the address lines, city, state and zip, then selects the location position whose index
     * code equals the stored country. With no stored country and a ja-JP display locale, it
     * selects the first entry equal to "392", the code checkMailingAddressCountryValue writes.
     */
    private void showMailingView() {
        mContentEditViews.get(20).setText(mProfileBean.getAddress_line1());
        mContentEditViews.get(21).setText(mProfileBean.getAddress_line2());
        mContentEditViews.get(22).setText(mProfileBean.getAddress_city());
        mContentEditViews.get(23).setText(mProfileBean.getAddress_state());
        mContentEditViews.get(24).setText(mProfileBean.getAddress_zip());
        if (!TextUtils.isEmpty(mProfileBean.getAddress_country())) {
            for (int i = 0; i < mFirstSelectDataItems.length; i++) {
                if (TextUtils.equals(mProfileBean.getAddress_country(), mFirstSelectDataItems[i])) {
                    mSelectedListener.get(25).setInitial(false);
                    mContentSpinnerViews.get(25).setSelection(i);
                }
            }
        } else {
            //Default country is Japan for Japan user if country is empty.
            if(CommonUtils.getDispLocale(getActivity()).equals("ja-JP")) {
                for (int i = 0; i < mFirstSelectDataItems.length; i++) {
                    if (TextUtils.equals("392", mFirstSelectDataItems[i])) {
                        mSelectedListener.get(25).setInitial(false);
                        mContentSpinnerViews.get(25).setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills card name, number and security code, and puts the expiry year in the expiry edit
     * field. Card type is matched against mCreditCardValue by position. Expiry month is matched
     * against the month label array, so a stored month is shown only if it equals a label exactly,
     * while the listener sends back the position number, e.g. position 3 as "3".
     */
    private void showCreditCardView() {
        mContentEditViews.get(31).setText(mProfileBean.getCreditcard_name());
        mContentEditViews.get(32).setText(mProfileBean.getCreditcard_number());
        mContentEditViews.get(34).setText(mProfileBean.getCreditcard_security_code());
        mContentEditViews.get(33).setText(mProfileBean.getCreditcard_expire_year());
        if (!TextUtils.isEmpty(mProfileBean.getCreditcard_type())) {
            for (int i = 0; i < mFirstSelectDataItems.length; i++) {
                if (TextUtils.equals(mProfileBean.getCreditcard_type(), mCreditCardValue[i])) {
                    mSelectedListener.get(30).setInitial(false);
                    mContentSpinnerViews.get(30).setSelection(i);
                }
            }
        }
        if (!TextUtils.isEmpty(mProfileBean.getCreditcard_expire_month())) {
            for (int i = 0; i < mSecondSelectDataItems.length; i++) {
                if (TextUtils.equals(mProfileBean.getCreditcard_expire_month(), mSecondSelectDataItems[i])) {
                    mSelectedListener.get(33).setInitial(false);
                    mContentSpinnerViews.get(33).setSelection(i);
                }
            }
        }
    }
    /**
     * Phone and email rows are plain edit fields, so filling them is a direct copy. The mobile
     * phone value goes to the cell row, key 13.
     */
    private void showPhoneView() {
        mContentEditViews.get(10).setText(mProfileBean.getContact_default_phone());
        mContentEditViews.get(11).setText(mProfileBean.getContact_home_phone());
        mContentEditViews.get(12).setText(mProfileBean.getContact_work_phone());
        mContentEditViews.get(13).setText(mProfileBean.getContact_mobile_phone());
        mContentEditViews.get(14).setText(mProfileBean.getContact_fax());
        mContentEditViews.get(15).setText(mProfileBean.getContact_email());
        mContentEditViews.get(16).setText(mProfileBean.getContact_website());
    }

    /**
     * Opens a spinner-style date picker, with the calendar view hidden, for the basic form's
     * birthday. It starts from today and replaces each part that parses from the profile,
     * converting the stored 1-based month to the picker's 0-based month. A birthday of 1990/7/15
     * opens at year 1990, month index 6, day 15.
     */
    private void showDateDialog() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker reports a 0-based month, so 1 is added before both display and the
                // presenter. Picking July sends month "7" to row 4, with year, month and day as
                // separate strings.
                if (mProfileType == 0) {
                    TextView text = mContentTextViews.get(4);
                    text.setText(getDateString(String.valueOf(year), String.valueOf(month+1), String.valueOf(day)));
                    mPresenter.editProfile(4, String.valueOf(year), String.valueOf(month+1), String.valueOf(day));
                }
            }
        };
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        Log.info("month:" + m);

        try {
            y = Integer.valueOf(mProfileBean.getPersonal_birthday_year());
        } catch (NumberFormatException e) {
            Log.error("year:" + e.getLocalizedMessage());

        }
        try {
            m = Integer.valueOf(mProfileBean.getPersonal_birthday_month()) - 1;
        } catch (NumberFormatException e) {
            Log.error("month:" + e.getLocalizedMessage());
        }
        try {
            d = Integer.valueOf(mProfileBean.getPersonal_birthday_day());
        } catch (NumberFormatException e) {
            Log.error("day:" + e.getLocalizedMessage());
        }

        DatePickerDialog fd = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog, listener, y, m, d);
        fd.getDatePicker().setSpinnersShown(true);
        fd.getDatePicker().setCalendarViewShown(false);
        fd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fd.show();
    }

    /**
     * Spinner listener for one row key. While its init flag is false, a callback only sets the
     * flag; once the flag is true, callbacks map the position to a stored value and send it under
     * the row key.
     */
    class OnItemSelectedListener implements Spinner.OnItemSelectedListener {
        private boolean mInit = false;
        private int mIndex;

        OnItemSelectedListener(int index) {
            mIndex = index;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.debug("init: " + mInit
                    + ", position: " + i
                    + ", id: " + l);

            if (mInit) {
                // Mapping per form: title and gender positions index their value arrays, location
                // positions index the loaded code array, and card type indexes mCreditCardValue.
                // Expiry month sends the position itself, so position 12 sends "12".
                String value = "";
                if (mProfileType == 0) {
                    if (mIndex == 0) {
                        value = i >= 0 && i < mTitleValue.length ? mTitleValue[i] : "";
                    } else if (mIndex == 3) {
                        value = i >= 0 && i < mGenderValue.length ? mGenderValue[i] : "";
                    }
                } else if (mProfileType == 20) {
                    if (mIndex == 25) {
                        value = mFirstSelectDataItems[i];
                    }
                } else if (mProfileType == 30) {
                    if (mIndex == 30) {
                        value = i >= 0 && i < mCreditCardValue.length ? mCreditCardValue[i] : "";
                    } else if (mIndex == 33) {
                        value = i != 0 ? String.valueOf(i) : "";
                    }
                }
                // The first entry means "not set"
                mPresenter.editProfile(mIndex, i > 0 ? value : "");
            } else {
                mInit = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        /**
         * The show methods pass false before a programmatic setSelection so its callback is
         * absorbed; nothing in this class passes true.
         */
        public void setInitial(boolean bool) {
            mInit = bool;
        }
    }

    /**
     * Text watcher for one row key that pushes every edit to the presenter.
     */
    class OnTextChangedListener implements TextWatcher {
        private int mIndex;

        OnTextChangedListener(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the mailing address text rows trigger the country check, so typing in any
            // address part can set the default country.
            if(mIndex == 22 || mIndex == 23 || mIndex == 24 ||
                    mIndex == 20 || mIndex == 21) {
                checkMailingAddressCountryValue();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the full text after each change, and edits made before a presenter is set are
            // dropped. The credit card expiry edit row 33 uses the four-argument editProfile, with
            // "-1" in the first and third places and the text in the second, the same shape the
            // birthday picker uses for year, month and day. Every other row sends the text alone.
            String value = s.toString();
            if (mPresenter != null) {
                if (mIndex != 33){
                    mPresenter.editProfile(mIndex, value);
                } else {
                    mPresenter.editProfile(mIndex, "-1", value, "-1");
                }
            }
        }
    }

    /**
     * Row click listener. Only the basic form's birthday row, key 4, does anything, opening the
     * date dialog; clicks on other rows are ignored.
     */
    class OnClickItemListener implements View.OnClickListener {
        private int mIndex;

        OnClickItemListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            if (mProfileType == 0) {
                if (mIndex == 4) {
                    showDateDialog();
                }
            }
        }
    }

    /**
     * Reads the profile type and creates the empty row maps. Every later setup step indexes these
     * maps, so this has to run before setUpLayout and setUpView. Without arguments the type stays
     * 0, the basic form.
     */
    @Override
    public void init() {
        if (getArguments() != null) {
            mProfileType = getArguments().getInt(ARGS_PROFILE_TYPE);
        }
        mItemViews = new SparseArray<>();
        mContentTextViews = new SparseArray<>();
        mContentEditViews = new SparseArray<>();
        mContentSpinnerViews = new SparseArray<>();
        mSelectedListener = new SparseArray<>();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {mPresenter = presenter;
    }

    /**
     * Picks the form layout from the type; any value other than 10, 20 or 30 falls back to the
     * basic layout.
     */
    @Override
    public int setUpLayout() {

        switch (mProfileType) {
            case 0:
                Log.debug("[Type] TYPE_BASIC");
                return R.layout.fragment_profile_basic_form;
            case 10:
                Log.debug("[Type] TYPE_PHONE");
                return R.layout.fragment_profile_phone_form;
            case 20:
                Log.debug("[Type] TYPE_MAILING");
                return R.layout.fragment_profile_mailing_form;
            case 30:
                Log.debug("[Type] TYPE_CREDIT_CARD");
                return R.layout.fragment_profile_credit_card_form;
            default:
                Log.debug("[Type] TYPE_BASIC");
                return R.layout.fragment_profile_basic_form;
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    /**
     * Looks up the action bar widgets, registers the form's rows and sets each row's title label.
     * The title loop reads row key type plus offset and takes titles[offset], so every key in that
     * range must be registered and the title array needs at least as many entries as there are
     * rows. A type outside 0, 10, 20 and 30 registers no rows but keeps the basic title array.
     * Last, it starts the presenter for this type if one is set.
     */
    @Override
    public void setUpView(View view) {
        mActionBarTitle = (TextView) $(R.id.action_bar_title);
        mBackButton = (ImageButton) $(R.id.btn_back);
        String[] titles = getResources().getStringArray(R.array.profile_basic_title);

        switch (mProfileType) {
            case 0:
                setUpBasicView();
                break;
            case 10:
                titles = getResources().getStringArray(R.array.profile_contacts_title);
                setUpPhoneView();
                break;
            case 20:
                titles = getResources().getStringArray(R.array.profile_address_title);
                setUpMailingView();
                break;
            case 30:
                titles = getResources().getStringArray(R.array.profile_credit_card_title);
                setUpCreditCardView();
                break;
        }
        for (int i = 0; i < mItemViews.size(); i++) {
            TextView textView = (TextView) $(mItemViews.get(mProfileType + i), R.id.title);
            textView.setText(titles[i]);
        }

        if (mPresenter != null) {
            mPresenter.start(mProfileType);
        }

        Automation.setContentDescription(mBackButton, "btn_personal_back");
    }

    /**
     * Uses the back button and spinners found in setUpView, so it must run after that.
     */
    @Override
    public void setUpEvent() {
        mBackButton.setOnClickListener(this);
        setUpSelectEventListener();
    }

    /**
     * Gives each spinner its labels from resources, and on the credit card form also makes the
     * expiry edit field visible beside the month spinner. The mailing spinner displays the
     * location value array, while selections map through the index array loaded in
     * setUpMailingView, so both arrays must keep the same order and length.
     */
    @Override
    public void setUpAdapter() {
        if (mProfileType == 0) {
            ArrayAdapter<CharSequence> titleAdapter = ArrayAdapter.createFromResource(getContext(), R.array.profile_basic_select_title_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(getContext(), R.array.profile_basic_select_gender_array, android.R.layout.simple_spinner_item);
            titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mContentSpinnerViews.get(0).setAdapter(titleAdapter);
            mContentSpinnerViews.get(3).setAdapter(genderAdapter);
        } else if (mProfileType == 30) {
            mContentEditViews.get(33).setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.profile_credit_card_select_type_array, android.R.layout.simple_spinner_item);
            ArrayAdapter<CharSequence> expireMonthAdapter = ArrayAdapter.createFromResource(getContext(), R.array.profile_credit_card_expire_month, android.R.layout.simple_spinner_item);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            expireMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mContentSpinnerViews.get(30).setAdapter(typeAdapter);
            mContentSpinnerViews.get(33).setAdapter(expireMonthAdapter);
        } else if (mProfileType == 20) {
            ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter.createFromResource(getContext(), R.array.profile_mailing_select_location_value_array, android.R.layout.simple_spinner_item);
            locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mContentSpinnerViews.get(25).setAdapter(locationAdapter);
        }
    }

    /**
     * Receives the profile and posts the work through runOnUiThread, since it touches views. It
     * stores the bean, fills the form for the current type and then attaches the row click and
     * text listeners. That order keeps the filling step from triggering edit callbacks.
     */
    @Override
    public void showProfileType(@NonNull ProfileBean viewModel) {
        Log.debug("");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProfileBean =  viewModel;
                switch (mProfileType) {
                    case 0:
                        showBasicView();
                        break;
                    case 10:
                        showPhoneView();
                        break;
                    case 20:
                        showMailingView();
                        break;
                    case 30:
                        showCreditCardView();
                        break;
                }
                setUpEventListener(mProfileType);
            }
        });
    }

    /**
     * The back button goes through the activity's normal back handling.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Requests a save from the presenter each time the fragment stops, after all edits have
     * already been sent through editProfile.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.saveProfile();
        }
    }

    /**
     * Closes any soft keyboard the form's edit fields left open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }
}
