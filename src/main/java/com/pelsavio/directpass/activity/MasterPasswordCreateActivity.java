/*
 * Collects a new master password, its confirmation and an optional hint, checks them as the user
 * types, changes focus and submits, then builds a payload through a native call and sends it with
 * an asynchronous task. Three text watchers and the focus listener keep the strength indicator,
 * the error labels and the Create button state current. The new-password watcher also restarts a
 * 1.5-second timer on a background HandlerThread, which records the password's strength for
 * analytics once typing pauses. On submit, allArgumentsCheck copies the three fields into
 * strNewPin, strCfmPin and strPinHint, which the create and validate steps read later.
 * mIsCreatePin blocks repeat submits until a result or a failure clears it. Results arrive as
 * RetrofitHttpEvent posts on the event bus, and the handler either moves to the next screen,
 * validates the stored password, or shows a toast or an error dialog with a help link.
 */
package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.CreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.SessionKeyTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.FTEPrefHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.CreateMPPayLoad;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ResponseUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.TutorialView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Implements both listeners itself, so one onClick switch serves the account, eye-toggle and
 * Create buttons, and one onFocusChange switch serves the three input fields.
 */
public class MasterPasswordCreateActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Every log line from this screen carries the "[CreateMP] " prefix.
	 */
	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MasterPasswordCreateActivity.class),
			"[CreateMP] ");

    /**
     * The three SUPPORT_PAGE_ constants are only joined together in getSupportUrl, as the PID
     * followed by the FunID and Locale query tags.
     */
    private static final String SUPPORT_PAGE_PID = "ID10";
    private static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    private static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";

    // PUM related Message/Delay
    public static final int MESSAGE_TRIGGER_PUM = 150;
    /**
     * Delay in milliseconds that the PUM handler waits after the last edit to the new password
     * before it records the strength.
     */
    public static final int DELAYED_PUM_TRIGGER_TIME = 1500;

    private EditText newPin = null;
	private TextView newPinError = null;
	private EditText cfmPin = null;
	private TextView cfmPinError = null;
	private EditText pinHint = null;
	private TextView pinHintError = null;
    /**
     * Starts as "-1" and is replaced by each create-failure event's error code, except 49010001,
     * which leaves the previous value. openErrorDialog shows it, and getSupportUrl uses it to
     * choose the help link.
     */
    protected String latestErrorCode = "-1";

	/**
	 * strNewPin, strCfmPin and strPinHint are filled only by allArgumentsCheck. doCreateMasterPwd
	 * and validateMasterPasswordThenNextPhase read these copies, not the live fields, so the
	 * validation step must run before either of them.
	 */
	private String strNewPin = "";
	private String strCfmPin = "";
	private String strPinHint = "";
	/**
	 * Set to true when Create starts a submission and reset to false on every failure path, so a
	 * second tap during a request returns at once. It stays true after the hint-skip path until a
	 * result event arrives.
	 */
	private boolean mIsCreatePin = false;

    // Add common Error Dialog
    protected RelativeLayout generalErrorView;
    protected TextView txtviewDialogErrorDescription, txtviewDialogErrorCode;
    protected String generalErrorTitle;

	private Button mAccountOptionButton;
	private Button mCreateNowButton;
	private ToggleButton mBtnPwVisible;
	private ImageView mStrengthImg;
	/**
	 * Handler on mThread's background looper; doLogout posts its logout work here so it runs off
	 * the main thread.
	 */
	private Handler mHandler;

	private RelativeLayout mProgressBarLayout;

	private HandlerThread mThread;
    /**
     * Shares mThread's looper with mHandler, so the delayed strength check also runs on the
     * background thread.
     */
    PUMPendingEventHandler mPUMHandler;

	/**
	 * Id passed to the Activity's showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_VALIDATE_ACCOUNT_OPTION = 2;

	/**
	 * Watcher on the new-password field. Each edit refreshes the strength label and image and the
	 * Create button state.
	 */
	private TextWatcher mNewPwdWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			checkNewPinOnGotFocus();
			updateNewPinFieldUI();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Trigger PUM after 1.5 secs of no-typing
            startPUMTimer(MasterPasswordCreateActivity.this);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.debug("Create Pin: onTextChanged");
		}

	};

	/**
	 * Each edit to the confirmation resets its background to the focused style, which clears any
	 * red error border while the user corrects it.
	 */
	private TextWatcher mCfmPwdWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			cfmPin.setBackgroundResource(R.drawable.editbox_background_focus);
			updateNewPinFieldUI();
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
									  final int count, final int after) {
			// useless
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			Log.debug("Confirm Pin: onTextChanged");
		}

	};

	/**
	 * Same pattern for the hint field: typing resets the border to the focused style and refreshes
	 * the Create button state.
	 */
	private TextWatcher mHintWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			pinHint.setBackgroundResource(R.drawable.editbox_background_focus);
			updateNewPinFieldUI();
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
									  final int count, final int after) {
			// useless
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			Log.debug("Create Pin Hint: onTextChanged");
		}

	};

	/**
	 * Reads all three fields and runs all three validators before combining them, so each error
	 * label is updated even when an earlier check has already failed. checkPwdRule then runs last,
	 * so a weak or empty password's label ends up with the general error text instead of the
	 * strength wording.
	 */
	private boolean allArgumentsCheck() {

		strNewPin = newPin.getText().toString();
		strCfmPin = cfmPin.getText().toString();
		strPinHint = pinHint.getText().toString();

		final boolean newPinvalidate = checkNewPinValid();
		final boolean cfmPinValidate = validateCfmPin(strNewPin, strCfmPin);
		final boolean pinHintValidate = validateHint(strPinHint, strNewPin);

		final boolean result = newPinvalidate && cfmPinValidate
				&& pinHintValidate;
		checkPwdRule();
		return result;
	}

	/**
	 * Live strength feedback while the field has focus. An empty field shows the gray image and
	 * hides the label. Otherwise the label shows the strength text. For example, a score of 50
	 * gives the weak text in red, while 75 gives the fair text in black. A score above 25 that is
	 * not 50, 75 or 100 leaves the label's previous text and image unchanged.
	 */
	private void checkNewPinOnGotFocus() {
		String pwd = newPin.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
            mStrengthImg.setImageResource(R.drawable.img_passcard_password_gray_l);
			newPinError.setVisibility(View.GONE);
		} else {
			newPinError.setVisibility(View.VISIBLE);
			int passwordStrength = ParamChecker.getPinStrength(newPin
					.getText().toString());
			if (passwordStrength <= 25) {
				newPinError
						.setText(R.string.create_master_strength_too_short_desc);
				newPinError.setTextColor(Color.RED);
				mStrengthImg.setImageResource(R.drawable.img_password_short_l);
			} else if (passwordStrength == 50) {
				newPinError.setText(R.string.create_master_strength_weak_desc);
				newPinError.setTextColor(Color.RED);
				mStrengthImg.setImageResource(R.drawable.img_password_weak_l);
			} else if (passwordStrength == 75) {
				newPinError.setText(R.string.create_master_strength_fair_desc);
				newPinError.setTextColor(Color.BLACK);
				mStrengthImg.setImageResource(R.drawable.img_password_good_l);
			} else if (passwordStrength == 100) {
				newPinError.setTextColor(Color.BLACK);
				newPinError
						.setText(R.string.create_master_strength_strong_desc);
				mStrengthImg.setImageResource(R.drawable.img_password_strong_l);
			}
		}
	}

	/**
	 * Blur-time feedback. The strength image is hidden in every case. Scores of 25 or less and 50
	 * show the general error in red, and 75 or 100 hide the label. It returns false only for an
	 * empty field, not for a weak password.
	 */
	private boolean checkNewPinOnLostFocus() {
		String pwd = newPin.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			mStrengthImg.setVisibility(View.GONE);
			newPinError.setVisibility(View.VISIBLE);
			return false;
		}

		mStrengthImg.setVisibility(View.GONE);
		newPinError.setVisibility(View.VISIBLE);
		int passwordStrength = ParamChecker.getPinStrength(newPin
				.getText().toString());
		if (passwordStrength <= 25) {
			newPinError.setText(R.string.create_master_error_desc);
			newPinError.setTextColor(Color.RED);
		} else if (passwordStrength == 50) {
			newPinError.setText(R.string.create_master_error_desc);
			newPinError.setTextColor(Color.RED);
		} else if (passwordStrength == 75) {
			newPinError.setVisibility(View.GONE);
		} else if (passwordStrength == 100) {
			newPinError.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Returns false for an empty password and for the scores 20, 25 and 50, and records a distinct
	 * analytics action for each of these cases. Any other score, such as 75 or 100, counts as
	 * valid and hides the error label. Example: a score of 25 records the "TooShort_Fit" action
	 * and returns false, leaving the label as it was.
	 */
	private boolean checkNewPinValid() {
		final String pin = newPin.getText().toString();

		if (TextUtils.isEmpty(pin)) {
            final Context context = MasterPasswordCreateActivity.this;
            UBMTracker.getInstance(context).recordActionEvent("MasterPassword_Bad_Empty",
                    UBMProperty.actionSource.APP, null);
            return false;
        }

		boolean valid = false;
		int passwordStrength = ParamChecker.getPinStrength(pin);
		switch (passwordStrength) {
		case 20:
			UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_TooShort_NotFit",
					UBMProperty.actionSource.APP, null);
			break;
		case 25:
			UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_TooShort_Fit",
					UBMProperty.actionSource.APP, null);
			break;
		case 50:
			UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_Weak",
					UBMProperty.actionSource.APP, null);
			break;
		default:
			newPinError.setVisibility(View.GONE);
			valid = true;
			break;
		}
		return valid;
	}

	/**
	 * Overrides only the label text, not its visibility or color. That is why allArgumentsCheck
	 * calls it after the validators.
	 */
	private void checkPwdRule() {
		String pwd = newPin.getText().toString();
		int pwdStrength = ParamChecker.getPinStrength(pwd);
		if (TextUtils.isEmpty(pwd) || pwdStrength <= 50) {
			newPinError.setText(R.string.create_master_error_desc);
		}
	}

	private void doCreateMasterPwd() {
        final String noteTitle = getResources().getString(
                R.string.preload_secure_note_title);
        final String noteBody = getResources().getString(
                R.string.preload_secure_note_body);

        // Account id used in local mode; in cloud mode it is replaced by the signed-in account's
        // id.
        String accountId = "01b5ca3d612e6eddaf28fbd990570a3f";
        if (!AccountStatusHelper.isLocalMode(this))
            accountId = AccountStatusHelper.getAccountAuthenticationBean(this).getAccountID();

		// The native call gets both the password and its confirmation plus the hint, account id
		// and preloaded secure-note text, and returns a JSON string that processRawData reshapes
		// into the request body.
		final String CreatePin = NativeMethodPool.CreatePin(strNewPin,
				strCfmPin, strPinHint, accountId, noteTitle, noteBody);

        String payload = processRawData(CreatePin);
		Log.debug("payload created");

		boolean isOnline = !AccountStatusHelper.isLocalMode(this);
		// The request is sent asynchronously. Its outcome comes back only through
		// onRetrofitHttpEvent, which is where mIsCreatePin and the progress overlay are eventually
		// reset.
		final CreateMasterPasswordTask createMasterPwdTask = new CreateMasterPasswordTask(
				this, isOnline, EnvProperty.CI_SESSION,
				payload);
        createMasterPwdTask.executeAsync();
	}

	/**
	 * Must run after setContentView, since every view here comes from findViewById. It finishes by
	 * attaching the listeners through initListener, so no watcher fires before the views are
	 * bound.
	 */
	private void init() {
		mAccountOptionButton = (Button) findViewById(R.id.account_option);
		mCreateNowButton = (Button) findViewById(R.id.master_password_intro_btn);
		mProgressBarLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);

		{
			final String username = AccountStatusHelper.getUSERNAME(this);
			if (!TextUtils.isEmpty(username)) {
				final String langTag = getResources().getConfiguration().locale
						.toString();
				final String lastName = AccountStatusHelper
						.getAccountInfo(getApplicationContext())
						.getLastName();

				// The account button shows the username, or the last name when the locale string
				// contains "jp" or "JP". For example, a locale of "ja_JP" shows the last name.
				String ble_msg = username;
				if (langTag.indexOf("jp") != -1
						|| langTag.indexOf("JP") != -1) {
					ble_msg = lastName;
				}
				mAccountOptionButton.setText(ble_msg);
			}
		}

		{

			final RelativeLayout msg = (RelativeLayout) findViewById(R.id.signin_as_account);
			if (AccountStatusHelper.isLocalMode(this)) {
				msg.setVisibility(View.INVISIBLE);
			}
			else {
				String accountName = AccountStatusHelper.getAccountInfo(this).getAccount();
				String msgStr = String.format(getString(R.string.signed_in_as), accountName);
				final TextView signinString = (TextView) findViewById(R.id.signin_as_account_text);
				signinString.setText(msgStr);
				// In cloud mode the "signed in as" banner is shown only for a limited time through
				// CommonViews; in local mode it stays invisible but keeps its space.
				CommonViews.showForPeriodTime(msg, 700, 1000, 2000);
			}
		}

		final Boolean isLocalMode = AccountStatusHelper
				.isLocalMode(MasterPasswordCreateActivity.this);
		// The account-option button, and with it the sign-out dialog, is available only when not
		// in local mode.
		mAccountOptionButton
				.setVisibility(!isLocalMode.booleanValue() ? View.VISIBLE
						: View.GONE);

		// pin
		newPin = (EditText) findViewById(R.id.setting_create_pwd);
		newPin.setTypeface(Typeface.DEFAULT);
		newPinError = (TextView) findViewById(R.id.setting_create_pwd_error);
		newPinError.setVisibility(View.GONE);
		// confirm pin
		cfmPin = (EditText) findViewById(R.id.setting_confirm_pwd);
		cfmPin.setTypeface(Typeface.DEFAULT);
		cfmPinError = (TextView) findViewById(R.id.setting_confirm_pwd_error);
		cfmPinError.setVisibility(View.GONE);

		// pin hint
		pinHint = (EditText) findViewById(R.id.setting_create_pwd_hint);
		pinHintError = (TextView) findViewById(R.id.setting_create_pwd_hint_error);
		pinHintError.setVisibility(View.GONE);

		// eye ball
		mBtnPwVisible = (ToggleButton) findViewById(R.id.btn_master_pin_content_visible);

		mStrengthImg = (ImageView) findViewById(R.id.pwd_strength_icon);

        // The general error layout is inflated detached, with no parent, and only its two text
        // views are looked up here.
        generalErrorView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.general_error_dialog, null);
        txtviewDialogErrorDescription = (TextView) generalErrorView
                .findViewById(R.id.login_general_error_decription_textview);
        txtviewDialogErrorCode = (TextView) generalErrorView
                .findViewById(R.id.login_general_error_code_textview);

		initListener();

		// Cloud mode shows the password tips and their spacer and hides the welcome image; each
		// view is null-checked because not every layout variant need contain it.
		if (!AccountStatusHelper.isLocalMode(this)) {
			final View view1 = findViewById(R.id.password_tips);
			if (view1 != null) {
				view1.setVisibility(View.VISIBLE);
			}

			final View view2 = findViewById(R.id.password_tips_gap);
			if (view2 != null) {
				view2.setVisibility(View.VISIBLE);
			}
			final View ref = findViewById(R.id.wel_img_bg);
			if (ref != null) {
				ref.setVisibility(View.GONE);
			}
		}
	}

	private void initListener() {
		mAccountOptionButton.setOnClickListener(this);
		mCreateNowButton.setOnClickListener(this);

		mBtnPwVisible.setOnClickListener(this);

		newPin.setOnFocusChangeListener(this);
		cfmPin.setOnFocusChangeListener(this);
		pinHint.setOnFocusChangeListener(this);

		newPin.addTextChangedListener(mNewPwdWatcher);
		cfmPin.addTextChangedListener(mCfmPwdWatcher);
		pinHint.addTextChangedListener(mHintWatcher);

		// Enter in the hint field submits the form. Only ACTION_DOWN is acted on and consumed, so
		// one key press triggers one click and no newline reaches the field.
		pinHint.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					mCreateNowButton.performClick();
					return true;
				}

				return false;
			}
		});

		mBtnPwVisible.setPadding(4, 0, 0, 0);
	}

	/**
	 * Back is handled only in local mode, where it returns to the welcome page with a cleared
	 * stack. In cloud mode the press is swallowed and nothing happens.
	 */
	@Override
	public void onBackPressed() {
		if (AccountStatusHelper.isLocalMode(this)) {
			super.onBackPressed();
            hideProgressLayout();
            CommonUtils.startActivityAndClearStack(this, WelcomePageActivity.class);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.account_option: {
			showDialog(DIALOG_VALIDATE_ACCOUNT_OPTION);
		}
			break;
		case R.id.btn_master_pin_content_visible: {
			// The watchers are detached while the input type and cursor are changed and reattached
			// after. This keeps these programmatic changes from running the strength checks or
			// restarting the PUM timer.
			newPin.removeTextChangedListener(mNewPwdWatcher);
			cfmPin.removeTextChangedListener(mCfmPwdWatcher);
			// The flag is inverted before choosing between the PassCardUtils input-type codes 20
			// and 2. Both fields always get the same type.
			boolean isCheck = !mBtnPwVisible.isChecked();
			int inType = PassCardUtils.inputType(isCheck ? 20 : 2);
			newPin.setInputType(inType);
			cfmPin.setInputType(inType);
			newPin.setSelection(newPin.getText().length());
			cfmPin.setSelection(cfmPin.getText().length());
			// setInputType can switch the field's font, so the default typeface is reapplied to
			// keep both fields looking the same after the toggle.
			newPin.setTypeface(Typeface.DEFAULT);
			cfmPin.setTypeface(Typeface.DEFAULT);
            newPin.addTextChangedListener(mNewPwdWatcher);
            cfmPin.addTextChangedListener(mCfmPwdWatcher);
        }
			break;
		case R.id.master_password_intro_btn:
			// Re-entry guard: while a submission is in progress, further taps are ignored.
			if (mIsCreatePin) {
				return;
			}
			showProgressLayout();
			mIsCreatePin = true;
			// On validation failure, focused fields keep the focus style. Unfocused confirmation
			// and hint fields turn red only when their error label is visible. The guard and
			// overlay are then reset so the user can try again.
			if (!allArgumentsCheck()) { //check if validation ok
                // post red bordercolor to itself which do not have focus
                // and post underlined focus format to those which have focus.
                if (newPin.isFocused()) {
                    newPin.setBackgroundResource(R.drawable.editbox_background_focus);
                }

                if (cfmPin.isFocused()) {
                    cfmPin.setBackgroundResource(R.drawable.editbox_background_focus);
                }
                else {
                    cfmPin.setBackgroundResource(cfmPinError.isShown()
                            ? R.drawable.editbox_background_error
                            : R.drawable.editbox_background_normal);
                }

                if (pinHint.isFocused()) {
                    pinHint.setBackgroundResource(R.drawable.editbox_background_focus);
                }
                else {
                    pinHint.setBackgroundResource(pinHintError.isShown()
                            ? R.drawable.editbox_background_error
                            : R.drawable.editbox_background_normal);
                }

                mIsCreatePin = false;
                hideProgressLayout();
                return;
            }

            // An empty hint is allowed but first needs confirmation. "Skip" creates the password
            // with no hint, keeping the guard set. "Create" and cancel both release the guard and
            // hide the overlay, and "Create" also moves focus to the hint field.
            if (TextUtils.isEmpty(pinHint.getText().toString())){
                String title = getResources().getString(R.string.master_password_hint_confirmation_title);
                String message = getResources().getString(R.string.master_password_hint_confirmation_desc);
                String skipBtn = getResources().getString(R.string.master_password_hint_confirmation_skip);
                String createBtn = getResources().getString(R.string.master_password_hint_confirmation_create);

                AlertDialog alertDlg = new CustomDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message).setPositiveButtonTextSize(14)
                        .setNegativeButtonTextSize(14)
                        .setNegativeButton(skipBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // skip the hint and create the master password
                                doCreateMasterPwd();

                            }
                        })
                        .setPositiveButton(createBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // go back to enter a hint
                                mIsCreatePin = false;
                                hideProgressLayout();
                                if (pinHint != null) {
                                    pinHint.requestFocus();
                                }
                            }
                        }).build();
                alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mIsCreatePin = false;
                        hideProgressLayout();
                    }
                });
                alertDlg.show();
            }else {
                Log.debug("doCreateMasterPwd");
                doCreateMasterPwd();
            }
            break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Clears the passcard tutorial state and the demo-passcard flag each time this screen is
        // created.
        resetDemoPasscardAndTutorial();
        setDefaultOrientation(this);
        setContentView(R.layout.masterpassword_create_view);

        // Use CustomView in actionbar
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(R.id.title);
        // The custom action-bar view is installed with an empty title. In cloud mode the whole
        // action bar is then hidden.
        mTitleTextView.setText("");

        new ActionBarUtils.Builder(getSupportActionBar())
                .setDisplayShowHomeEnabled(false)
                .setDisplayShowTitleEnabled(false)
                .setDisplayShowCustomEnabled(true)
                .setCustomView(mCustomView)
                .build();
        if (!AccountStatusHelper.isLocalMode(this)) {
            getSupportActionBar().hide();
        }
		init();

		// mPUMHandler is created only here, after init has attached the watchers. startPUMTimer
		// needs it, so the new-password watcher must not fire before this point.
		mThread = new HandlerThread("Master-Password-Thread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
        mPUMHandler = new PUMPendingEventHandler(mThread.getLooper());
        mPUMHandler.setContext(this);

        mIsCreatePin = false;
		// Registers for the HTTP result events for the activity's whole life, so a result that
		// arrives while it is stopped is still handled. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this);

        // first accept anonymous feedback
        FTEPrefHelper.sendFirstAcceptAnonymousFeedbackGA(this);

        // Records the page view for the password form on each creation.
        tc("master_pin_form", "PageView");
	}

	/**
	 * Builds the account-option dialog for the Activity's showDialog. The message is the prompt
	 * text followed directly by the account name. "Sign out" runs doLogout, and "Close" only
	 * dismisses. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_VALIDATE_ACCOUNT_OPTION:
			return new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.account_option_msg)
									+ AccountStatusHelper.getAccountInfo(this)
											.getAccount())
					.setNegativeButton(
							getString(R.string.account_option_signout),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									doLogout();
								}
							})
					.setNeutralButton(
							getString(R.string.account_option_close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
								}
							}).create();
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// The background looper is stopped before the activity goes away, so a pending PUM message
		// or logout runnable that has not started is dropped.
		if (mThread != null) {
			mThread.quit();
			mThread.interrupt();
		}
		// Pairs with the register call in onCreate; without it the bus would keep a reference to
		// the destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Next screen after a successful create. On API 23 and later, when fingerprint hardware exists
	 * and at least one fingerprint is enrolled, it goes to fingerprint setup. Otherwise, and on
	 * older versions, it goes to the main console. Both clear the back stack.
	 */
	public void onDisplayPasscardShowCase() {
        boolean isFingerPrintEnrollReady = false;
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fpm = getSystemService(FingerprintManager.class);
            if (fpm != null) {
                if (fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints())
                    isFingerPrintEnrollReady = true;
            }
        }

        if (isFingerPrintEnrollReady) {
            CommonUtils.startActivityAndClearStack(this, SetupFingerPrintActivity.class);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            CommonUtils.startActivityAndClearStack(this, IDSafeMainConsoleWebView.class);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
	}

	/**
	 * Focus logic per field. Gaining focus shows the focus style, and for the password the
	 * strength image. Losing focus runs that field's validation and sets a red or normal border
	 * from whether its error label is showing. Every case ends by refreshing the Create button
	 * state.
	 */
	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		boolean hasBlurred = !hasFocus;
		switch (arg0.getId()) {
		case R.id.setting_create_pwd:
			if (hasBlurred) {
				mStrengthImg.setVisibility(View.GONE);
				// On blur, checkNewPinValid runs first. It records the analytics action and hides
				// the label when the password is valid. checkNewPinOnLostFocus then sets the final
				// label text and visibility.
				checkNewPinValid();
				checkNewPinOnLostFocus();
			} else {
				mStrengthImg.setVisibility(View.VISIBLE);
				checkNewPinOnGotFocus();
			}
			updateNewPinFieldUI();
			break;
		case R.id.setting_confirm_pwd:
			if (hasBlurred) {
				Log.debug("Confirm Pin: OnBlur");
				validateCfmPin(newPin.getText().toString(), cfmPin.getText()
						.toString());
				cfmPin.setBackgroundResource(cfmPinError.isShown() ? R.drawable.editbox_background_error
                        : R.drawable.editbox_background_normal);
			}
			else {
				cfmPin.setBackgroundResource(R.drawable.editbox_background_focus);
            }
			updateNewPinFieldUI();
			break;
		case R.id.setting_create_pwd_hint:
			if (hasBlurred) {
				Log.debug("Pin Hint: OnBlur");
                validateHint(pinHint.getText().toString(), newPin.getText().toString());
                pinHint.setBackgroundResource(pinHintError.isShown()
                        ? R.drawable.editbox_background_error
                        : R.drawable.editbox_background_normal);
			} else {
                pinHint.setBackgroundResource(R.drawable.editbox_background_focus);
            }
			updateNewPinFieldUI();
			break;
		default:
			break;
		}
	}

    /**
     * Runs on mThread's looper. When the delayed MESSAGE_TRIGGER_PUM arrives, it reads the
     * password text at that moment and records its strength. Other message ids go to the default
     * Handler handling.
     */
    private class PUMPendingEventHandler extends Handler {

        private Context mContext = null;

        public PUMPendingEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TRIGGER_PUM: {
                    String pin1 = newPin.getText().toString();
                    checkNewPinForPUM(pin1);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        public void setContext(Context context) {
            mContext = context;
        }
    }

	/**
	 * Leaving the screen records the current strength at once and cancels any pending timer
	 * message, so a pause shorter than 1.5 seconds still gets one record.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.debug("onPause");
		// Record strength of entered password if PUM pending message has not been posted yet.
        String pin = newPin.getText().toString();
        checkNewPinForPUM(pin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_CreateMasterPasswordIntro");
		FcmAnalytics.logScreenView(this,"CreateMPPage");
	}

	/**
	 * Delivered on the main thread, so the UI calls in each branch need no thread switch.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
		Log.info(this.getClass().getSimpleName() + "/Http>> "
				+ RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: "
				+ event.description);
		// The create result arrives here on the main thread through the event bus. The activity is
		// registered from onCreate to onDestroy, so a result posted while it is stopped is handled.
		switch (event.what) {
			// This branch leaves the screen: it clears the app-extension "no master pin" flag,
			// then opens the next screen through onDisplayPasscardShowCase.
			case 1150:
				AppExtensionHelper.setAppExtensionNoMasterPin(this, false);
				onDisplayPasscardShowCase();
				hideProgressLayout();
				break;
			// These two codes lead to local validation of the stored password, which on success
			// starts the user-data request.
			case 1132:
			case 1160:
				AccountStatusHelper.setExistingUser(this, false);
                FTEPrefHelper.sendFirstCreatPinGA(this);
				validateMasterPasswordThenNextPhase();
				break;
			case 1131:
                // Records a failed first creation with status 0. It then falls through into the
                // 1133 handling, so both codes share the error-dialog path.
                finishCreateMasterPinForTrialMode(0);
                // fall through
			case 1133:
				Log.error("Create Master Password Failed: ("
						+ event.errorCode
						+ " "
						+ event.description
						+ ")");
				int errorCode = event.errorCode;

                // 49010001 is deliberately not stored, so the dialog and help link keep showing
                // the previous code, which is "-1" if no other error has occurred.
                if (errorCode != 49010001)
                    latestErrorCode = String.valueOf(errorCode);

				mIsCreatePin = false;
                hideProgressLayout();
				openErrorDialog();
                break;
			case 1151:
			case 1161:
				Toast.makeText(MasterPasswordCreateActivity.this,
						R.string.set_master_pwd_create_fail,
						Toast.LENGTH_SHORT).show();
				Log.error("Master Password Validation Failed!!");
				mIsCreatePin = false;
				hideProgressLayout();
				break;
            // In local mode this marks the user as new, refreshes the status, starts a session-key
            // request keyed by the Android id and records a successful first creation with status
            // 1. In cloud mode it only logs.
            case 1130: {
                Log.error("[demo passcard] updateUserStatus");
                AccountStatusHelper.setExistingUser(this, false);
                AccountStatusHelper.updateUserStatus(this);
                if (AccountStatusHelper.isLocalMode(this)) {
                    String localSessionKey = AppStatusHelper.getAndroidId(this);
                    new SessionKeyTask(this, false, localSessionKey).executeAsync();
                    finishCreateMasterPinForTrialMode(1);
                } else {
                    Log.error("It is impossible to be here!!");
                }
                break;
            }
			default:
				break;
		}
	}

	/**
	 * The new-password field is focused each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        if (newPin != null)
            newPin.requestFocus();
	}

	/**
	 * Clears every pending message and callback before posting, so at most one delayed message is
	 * queued at a time. For example, three quick keystrokes leave only the message from the last
	 * one, which fires 1500 ms after it.
	 */
	void sendMessageDelayed(Context context, int msgId, long timeLatency) {
        Log.debug("sendMessageDelayed");
        if (mPUMHandler != null)
            mPUMHandler.removeCallbacksAndMessages(null);

        mPUMHandler.setContext(context);
        Message msg = mPUMHandler.obtainMessage(msgId);
        mPUMHandler.sendMessageDelayed(msg, timeLatency);
    }

    void startPUMTimer(Context context) {
        Log.debug("startPUMTimer");
        sendMessageDelayed(context, MESSAGE_TRIGGER_PUM, DELAYED_PUM_TRIGGER_TIME);
    }

    void stopCallbacksAndThread() {
        if (mPUMHandler != null) {
            mPUMHandler.removeCallbacksAndMessages(null);
        }
    }

    void stopPUMTimer() {
        if (mPUMHandler == null) {
            return;
        }
        Log.debug("stopPUMTimer");
        stopCallbacksAndThread();
    }

    /**
     * Cancels the pending timer first, so a check from onPause and one from the timer cannot both
     * record the same typing pause. The switch records the same three weak-score actions as
     * checkNewPinValid and ignores all other scores.
     */
    void checkNewPinForPUM(String pin1) {
        // Record strength of entered password
        stopPUMTimer();
        int passwordStrength = ParamChecker.getPinStrength(pin1);
        switch (passwordStrength) {
            case 20:
                UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_TooShort_NotFit",
                        UBMProperty.actionSource.APP, null);
                break;
            case 25:
                UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_TooShort_Fit",
                        UBMProperty.actionSource.APP, null);
                break;
            case 50:
                UBMTracker.getInstance(this).recordActionEvent("MasterPassword_Bad_PinStrength_Weak",
                        UBMProperty.actionSource.APP, null);
                break;
            default:
                // no op
                break;
        }
    }

    /**
     * An empty confirmation is reported before a mismatch. For example, "abc123" against "abc124"
     * shows the "wrong" message, and a match hides the label.
     */
    private boolean validateCfmPin(String pin1, String pin2) {
		// Check if empty
		if (TextUtils.isEmpty(pin2)) {
            Log.debug("validateCfmPin: EMPTY");
            showError(cfmPinError, R.string.pad_setting_confirm_pin_empty);
			return false;
		}
		// Check if same
		if (!TextUtils.equals(pin1, pin2)) {
            Log.debug("validateCfmPin: SAME");
			showError(cfmPinError, R.string.pad_setting_confirm_pin_wrong);
			return false;
		}
        Log.debug("validateCfmPin: OK");
        cfmPinError.setVisibility(View.GONE);
		return true;
	}

	/**
	 * A hint is rejected only when it equals a non-empty password, so an empty hint, or any hint
	 * when the password is empty, passes and hides the label.
	 */
	private boolean validateHint(String pinHint, String pin) {
        // check if same as PIN
		if (!TextUtils.isEmpty(pin) && TextUtils.equals(pinHint, pin)) {
			showError(pinHintError, R.string.provide_new_pwd_cfm_hint_invalid);
			return false;
		}
        Log.debug("validateHint: OK");
        pinHintError.setVisibility(View.GONE);
        return true;
	}

	private void showError(TextView textView, int resId) {
		textView.setText(resId);
        textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Create looks enabled and is clickable only when both the password and the confirmation have
	 * text. The hint has no effect here, and at 0.3 alpha the button is shown dimmed.
	 */
	private void updateNewPinFieldUI() {
		String pin1 = newPin.getText().toString();
		String pin2 = cfmPin.getText().toString();
		if (!TextUtils.isEmpty(pin1) && !TextUtils.isEmpty(pin2)) {
			mCreateNowButton.setAlpha((float) 1);
			mCreateNowButton.setClickable(true);
		} else {
			mCreateNowButton.setAlpha((float) 0.3);
			mCreateNowButton.setClickable(false);
		}
	}

	/**
	 * Checks the strNewPin copy against the stored master-pin table with the session key. On
	 * success it marks the user logged in and stores the pin. The same expression also sets
	 * EnvProperty.MASTER_PIN. It then sends mode-specific tracking and requests user data. On
	 * failure it shows a toast and releases the guard and overlay.
	 */
	private void validateMasterPasswordThenNextPhase() {
		if (CommonUtils.validateMasterPassword(MasterPasswordCreateActivity.this,
				EnvProperty.MASTERPIN_TABLE, strNewPin,
				EnvProperty.SESSION_KEY)) {
			AccountStatusHelper.setLoggedIn(this, Boolean.TRUE);
			AccountStatusHelper.setMasterPin(this, EnvProperty.MASTER_PIN = strNewPin);

			if (AccountStatusHelper.isLocalMode(MasterPasswordCreateActivity.this)) {
				GlobalTracker.getInstance(MasterPasswordCreateActivity.this).sendEvent(
						"CAT_AndroidSIGNUP",
						"ACT_CreateMasterPassword", "LocalMode");
			} else {
				GlobalTracker.getInstance(MasterPasswordCreateActivity.this).sendEvent(
						"CAT_AndroidSIGNUP",
						"ACT_CreateMasterPassword", "CloudMode");
			}

			// Wizard pages statistic
			final Context context = MasterPasswordCreateActivity.this;
            UBMTracker.getInstance(context).recordActionEvent("MasterPasswordCreated",
                    UBMProperty.actionSource.APP, null);

            tc("master_pin_form", "create_master_pin");

			final UserDataTask getUserDataTask = new UserDataTask(
					MasterPasswordCreateActivity.this,
                    false, EnvProperty.CI_SESSION);
            getUserDataTask.executeAsync();
        } else {
            // create master password error.
            Toast.makeText(
                    MasterPasswordCreateActivity.this,
                    R.string.set_master_pwd_create_fail,
                    Toast.LENGTH_SHORT).show();

            Log.error("Master Password Validation Failed!!");

            mIsCreatePin = false;
            hideProgressLayout();
		}
	}

	/**
	 * Runs the logout on the background handler. Only an "OK" result resets analytics, broadcasts
	 * the browser force-close intent, clears the account state, sets STOP_TOWER and restarts at
	 * the welcome page in a new, cleared task. Any other result is only logged.
	 */
	private void doLogout() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String res = CommonUtils
						.executeLogoutTask(MasterPasswordCreateActivity.this);
				Log.debug("logout res = " + res);
				if (res.equals("OK")) {
					FcmAnalytics.resetAnalyticsState(MasterPasswordCreateActivity.this);
					FcmAnalytics.setUserPropety("mode","None");
					// logout success
					MasterPasswordCreateActivity.this
							.sendBroadcast(new Intent("com.directpass.browser.ForceCloseBrowser"));

					AccountStatusHelper.logout(getApplicationContext());

					EnvProperty.STOP_TOWER = true;

					final Intent i = new Intent(
							MasterPasswordCreateActivity.this,
							WelcomePageActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					MasterPasswordCreateActivity.this.startActivity(i);
					MasterPasswordCreateActivity.this.overridePendingTransition(
                            R.anim.trans_fade_in, R.anim.trans_fade_out);

                    MasterPasswordCreateActivity.this.finish();
                } else {
                    // logout fail
                    Log.debug("logout res failed ---- ");
                }
            }
        });
    }

	/**
	 * Maps the native JSON onto CreateMPPayLoad and serializes it with Gson. getString throws when
	 * a key is missing, so every key listed, HiddenProfile included, must be present even though
	 * the HiddenProfile value is discarded. If parsing throws, the beans are never attached and
	 * the payload carries none of the parsed fields.
	 */
	private String processRawData(String rawData) {
        CreateMPPayLoad accountInfo = new CreateMPPayLoad();

        //Master Pin
		CreateMPPayLoad.MasterPinBean masterPinBean = new CreateMPPayLoad.MasterPinBean();
		//Hidden Profile
		CreateMPPayLoad.HiddenProfileBean hiddenProfileBean = new CreateMPPayLoad.HiddenProfileBean();

		try {
			JSONObject jsonObject = new JSONObject(rawData);
			String initiator = ResponseUtils.nullCheck(jsonObject.getString(
					"Initiator"));
			String major = ResponseUtils.nullCheck(jsonObject.getString("Major"));
			String auxiliary = ResponseUtils.nullCheck(jsonObject.getString(
					"Auxiliary"));
			String signature = ResponseUtils.nullCheck(jsonObject.getString(
					"Signature"));
			String identifier = ResponseUtils.nullCheck(jsonObject.getString(
					"Identifier"));
			String hint = ResponseUtils.nullCheck(jsonObject.getString("Hint"));
            ResponseUtils.nullCheck(jsonObject.getString(
                    "HiddenProfile"));
            String passwordInfo = ResponseUtils.nullCheck(jsonObject.getString(
					"passwordInfo"));
            String noteTitle = ResponseUtils.nullCheck(jsonObject.getString(
                    "NoteTitle"));
            String noteBody = ResponseUtils.nullCheck(jsonObject.getString(
                    "NoteBody"));

            masterPinBean.setInitiator(initiator);
            masterPinBean.setMajor(major);
            masterPinBean.setAuxiliary(auxiliary);
            masterPinBean.setSignature(signature);
            masterPinBean.setIdentifier(identifier);

			accountInfo.setMasterPin(masterPinBean);
			accountInfo.setHint(hint);
			// The same passwordInfo string goes into both the account-info and password-info slots
			// of the hidden profile.
			hiddenProfileBean.setAccountInfo(passwordInfo);
			hiddenProfileBean.setPasswordInfo(passwordInfo);
			accountInfo.setHiddenProfile(hiddenProfileBean);

            CreateMPPayLoad.PreloadSecureNoteBean preloadSecureNote = new CreateMPPayLoad.PreloadSecureNoteBean();
            preloadSecureNote.setNoteTitle(noteTitle);
            preloadSecureNote.setNoteBody(noteBody);
            accountInfo.setPreloadSecureNote(preloadSecureNote);

		} catch (JSONException e) {
			e.printStackTrace();
		}

        Gson gson = new Gson();
        return gson.toJson(accountInfo);
    }

    private void resetDemoPasscardAndTutorial() {
        // Reset tutorial settings
        TutorialView.resetPasscardTutorial(this.getApplicationContext());
        // Reset demo passcard settings
        AccountStatusHelper.setCreateDomoPasscard(this.getApplicationContext(), false);
    }
    /**
     * Logs the first-time creation result once. The first-time flag is cleared right after
     * logging, so later calls do nothing. Status is 1 from the local-mode success branch and 0
     * from the failure branch.
     */
    public void finishCreateMasterPinForTrialMode(int Status) {
        // record result of the first master pin creation
        if (AccountStatusHelper.getFirstTimeCreateMP(this)) {
            Bundle params = new Bundle();
            params.putString("origin", "FTE");
            params.putInt("success", Status);
            FcmAnalytics.logEvent("finish_create_mp", params);
            AccountStatusHelper.setFirstTimeCreateMP(this, Boolean.FALSE);
        }
    }


    /**
     * Looks up the help function id for latestErrorCode and falls back to "MOB0018" when there is
     * none. Code "95000630" gets the landing page plus the display locale. Otherwise the link is
     * the IKB base followed by "ID10", "&FunID=", the id, "&Locale=" and the locale. Example: with
     * no mapping, the result is the IKB base plus "ID10&FunID=MOB0018&Locale=" and the locale.
     */
    protected String getSupportUrl() {
        String gr_link_ikb = getString(R.string.gr_link_ikb);
        String functionId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(latestErrorCode);
        if (functionId == null || functionId.equals("")) {
            functionId = "MOB0018";
        }
        String disLocale = CommonUtils.getDispLocale(this);
        if (latestErrorCode.equals("95000630")) {
            return getString(R.string.gr_link_landingpage) + disLocale;
        } else {
            return gr_link_ikb + SUPPORT_PAGE_PID + SUPPORT_PAGE_FUNCID_TAG + functionId + SUPPORT_PAGE_LOCALE_TAG + disLocale;
        }
    }

    private void openErrorDialog() {

        TextView dialogTextView = new TextView(this);
        RelativeLayout linearLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParam.setMargins(20, 0, 0, 0);

        String str = getResources().getString(R.string.error_page_cantretry_error_msg);
        // The error code goes on its own line below the message. The link text is then searched
        // for in the combined string.
        str = str + "\n" + latestErrorCode;
        SpannableString spanStr = new SpannableString(str);
        String strAppend = getResources().getString(R.string.error_page_cantretry_error_msg_link);
        // When the link text does not occur in the message, lastIndexOf gives -1. setSpan then
        // throws IndexOutOfBoundsException, which is caught, so the text is shown without a link.
        int lastPartStart = str.lastIndexOf(strAppend);
        int lastPartEnd = lastPartStart +  strAppend.length();

        linearLayout.setLayoutParams(relativeParam);
        linearLayout.addView(dialogTextView);
        dialogTextView.setLayoutParams(relativeParam);
        // Set link on last part of text
        TrendStrSpan clickableSpan = new TrendStrSpan(1);
        // A tap on the span of type 1 opens the in-app help page with the URL from getSupportUrl.
        clickableSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int spanType) {
                if (spanType == 1) {
                    String url = getSupportUrl();
                    Intent intent = new Intent();
                    intent.setClass(MasterPasswordCreateActivity.this,
                            OnlineHelpActivity.class);
                    intent.putExtra("IKB_HELP_URL", url);
                    MasterPasswordCreateActivity.this.startActivity(intent);
                }
            }

        });
        try {
            spanStr.setSpan(clickableSpan, lastPartStart, lastPartEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), lastPartStart,
                    lastPartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch(IndexOutOfBoundsException e){
        }
        dialogTextView.setText(spanStr);
        // LinkMovementMethod is what lets the clickable span in a plain TextView receive taps.
        dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String okStr = getResources().getString(R.string.common_ok);
        generalErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
		AlertDialog.Builder builder = new AlertDialog.Builder(MasterPasswordCreateActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(generalErrorTitle);
        builder.setView(linearLayout);
        builder.setPositiveButton(okStr, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alertDlg = builder.create();
        alertDlg.show();
    }

    public void onActionBarHomeIndicator(View v) {
        onBackPressed();
    }

    /**
     * Shows the overlay and sets FLAG_NOT_TOUCHABLE on the window, which blocks all touches until
     * hideProgressLayout clears it. Both methods go through runOnUiThread, so they can be called
     * from any thread.
     */
    protected void showProgressLayout() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressBarLayout != null) {
					mProgressBarLayout.setVisibility(View.VISIBLE);
					mProgressBarLayout.bringToFront();
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			}
		});
	}

    /**
     * Clears the same window flag set by showProgressLayout. If the overlay was never found,
     * neither method changes the flag, so the flag is never set here without a way to clear it.
     */
    protected void hideProgressLayout() {
		if (mProgressBarLayout != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mProgressBarLayout != null) {
						mProgressBarLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams
                                .FLAG_NOT_TOUCHABLE);
                    }
                }
            });
        }
    }

}
