/*
 * Lists up to three stored single sign-on credentials for the user to pick, exchanges the chosen
 * token to sign in, and otherwise falls back to a sign-in or local-mode flow chosen by the
 * "action_id" intent extra. onCreate builds the views, then calls queryCredential either at once
 * or, for the two local-mode entry actions with existing purchases, only when a PurchaseEvent
 * arrives. queryCredential fills the shared mCredentials list through
 * getAvailableAccessTokenNumber; initCredentialList and the click listener both index that list by
 * position. HTTP events can then send the user on to MasterPasswordCreateActivity when local mode
 * is set and no credential sign-in was started.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.IABHandler;
import com.pelsavio.directpass.views.CommonViews;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

@SuppressLint("HandlerLeak")
public class SsoLoginActivity extends CustomBaseLoginActivity {
    /**
     * Number of credential slots in the layout; initCredentialList only shows slot three when the
     * list holds exactly this many entries.
     */
    private static final int MAX_CREDENTIAL_SIZE = 3;
    /**
     *  debug log
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SsoLoginActivity.class), "[IAB][SSO][Login] ");
    
    /**
     * Only ever appended to, and never cleared here; position 0, 1 and 2 back the credential_1,
     * credential_2 and credential_3 views.
     */
    private List<OIDSsoTokenBean> mCredentials;
    /**
     * Assigned in onCreate before initViews runs, which needs it to inflate the error dialog.
     */
    private LayoutInflater mInflater = null;

    /** xml view **/
    protected RelativeLayout mGeneralErrorView;
    /**
     * Taken from the inflated error dialog, which is not attached to the content view here.
     */
    protected TextView mDialogErrorDescriptionTextView;
    protected TextView mDialogErrorCodeTextView;
    /**
     * Made visible only when the parsed domain differs from the expected default.
     */
    protected TextView mDebugLabelTextView;
    
    /**
     * Hidden while the progress layout shows and revealed again when it hides.
     */
    protected LinearLayout mDetailView;
    protected TextView mSsoSignInButton;
    private TextView mAccountErrorTextView;

    /**
     * onResume records the screen event only when this is true.
     */
    private boolean shouldSendScreenEvent = false;
    /** end xml view **/
    
    protected RelativeLayout mSignInWithDiffAccountLayout;
    
    protected LinearLayout mCredentialItem1;
    protected LinearLayout mCredentialItem2;
    protected LinearLayout mCredentialItem3;

    /**
     * Set before the size check, so a rejected tap still changes it.
     */
    private int mSelectedIndex = 0;

    /**
     * Set once a credential or other-account sign-in starts; onEvent reads it to skip the
     * local-mode redirect.
     */
    private boolean isQueryAndLoginCredential = false;

    /**
     *  the onClick for widgets
     */
    protected final View.OnClickListener onClickListener = new View.OnClickListener() {
        final Context context = SsoLoginActivity.this;
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sso_login_singin_btn) {
                signinOtherAccount();
                return;
            }

            switch (id) {
	            case R.id.credential_1:{
	                mSelectedIndex = 0;
	                // Guards taps on slots with no backing token; for example, with one stored
	                // credential, a tap on credential_2 logs and returns.
	                if (mCredentials.size() < 1) {
	                    Log.error("No credential(1) available...but the user taps the widget.");
	                    return;
	                }
	                break;
	            }
	
	            case R.id.credential_2:{
	                mSelectedIndex = 1;
	                if (mCredentials.size() < 2) {
	                    Log.error("No credential(2) available...but the user taps the widget.");
	                    return;
	                }
	                break;
	            }
	
	            case R.id.credential_3:{
	                mSelectedIndex = 2;
	                if (mCredentials.size() < 3) {
	                    Log.error("No credential(3) available...but the user taps the widget.");
	                    return;
	                }
	                break;
	            }

	            // Leaves mSelectedIndex at whatever the previous tap set.
	            default:
	                break;
            }
	
            OIDSsoTokenBean token = getCredentialToken(mSelectedIndex);
            // An empty default token means it was invalid or about to expire, so the tap ends
            // quietly before any progress dialog shows.
            if ( token.isEmpty()) {
                return;
            }

            if (!DeviceUtils.isNetworkConnected(context)) {
                CommonViews.createNoConnectivityDialog(context, null).show();
                return;
            }      
              
            tc("sso_page","login_SSO");
            // Set before the exchange so that later HTTP events with codes 1170 or 1171 skip the
            // local-mode redirect in onEvent.
            isQueryAndLoginCredential = true;
            showProgressDialog();
            Log.info("Exchange token");
            // On success the callback only dismisses the progress dialog, and onGotAccessToken is
            // left empty; on failure it logs, dismisses the dialog and shows the description.
            OIDAuthHelper.exchangeTokenAndSignIn(SsoLoginActivity.this, token, new OIDAuthHelper.OnAuthCallback() {

                @Override
                public void onSuccess() {
                    dismissProgressDialogSafe();
                }

                @Override
                public void onGotAccessToken(String oidToken) {
                }

                @Override
                public void onFailure(String errorDescription) {
                    Log.error(errorDescription);
                    dismissProgressDialogSafe();
                    showInternalErrorMsgSafe(SsoLoginActivity.this, errorDescription);
                }
            });
        }
        
        // Returns the stored token, or OIDSsoTokenBean.getDefault() when it is empty or close to
        // expiry; callers detect that through isEmpty(). The caller must keep the index below the
        // list size, or get throws.
        private OIDSsoTokenBean getCredentialToken(int mSelectIndex) {
        	Log.info("getCredentialToken: index: " + mSelectIndex);
            OIDSsoTokenBean token = mCredentials.get(mSelectIndex);
            if (token.isEmpty()) {
            	Log.error("Invalid SSO credential: " + mSelectIndex);
            	return OIDSsoTokenBean.getDefault();
            }
            
            if (OIDTokenUtils.isTokenGoingToExpire(token.getAccessToken())) {
            	Log.error("SSO credential is going to expire: " + mSelectIndex);
            	return OIDSsoTokenBean.getDefault();
            }
            
            // The token is decoded here only to put the email into the debug log.
            JWT jwt = new JWT(token.getAccessToken());
            String email = OIDTokenUtils.getUserEmail(jwt);
            Log.debug("Tapping credential: " + mSelectIndex + email );
            return token;
        }
    };

    /**
     * Linear scan using OIDSsoTokenBean.equals, so duplicate detection depends entirely on that
     * equality.
     */
    boolean containsCredential(List<OIDSsoTokenBean> credential, OIDSsoTokenBean token) {
    	for (int index = 0; index < credential.size(); index++) {
    		OIDSsoTokenBean c =  credential.get(index);
    		if (c.equals(token)) return true;
    	}
    	
    	return false;
    }
  
    private void initViews() {
        /** general error dialog **/
        mGeneralErrorView = (RelativeLayout)mInflater.inflate(R.layout.general_error_dialog, null);
        mDialogErrorDescriptionTextView = (TextView)mGeneralErrorView.findViewById(R.id.login_general_error_decription_textview);
        mDialogErrorCodeTextView = (TextView)mGeneralErrorView.findViewById(R.id.login_general_error_code_textview);
    }

    /** Start initCredentials
     *  collect the valid SSO tokens and list them;
     *  fall back to the original flow when offline or when no token is available **/
    private void queryCredential() {
        Log.debug("Query credential called");
        // Hides the detail view while tokens are collected; each exit path below hides the
        // progress layout again.
        showProgressLayout();

        // cancel the login process if there's no network
        if (!DeviceUtils.isNetworkConnected(this)) {
            Log.info("no network");
            hideProgressLayout();

            doOriginalFlow();
            return;
        }

        // The count includes entries added by earlier calls, since mCredentials is never cleared.
        int count = getAvailableAccessTokenNumber();
        // Any positive count shows the list; zero falls back to the flow chosen by the launch
        // action.
        if (count > 0) {
            initCredentialList();

            hideProgressLayout();

            // UBM
            tc("sso_page", "PageView");
        }
        else {
            hideProgressLayout();
            doOriginalFlow();
        }
    }

    /**
     * Marks local mode first, then starts an asynchronous device status read whose HTTP results
     * come back through onEvent.
     */
    private void confirmLocalMode() {
        Log.debug("ConfirmLocalMode called");
        AccountStatusHelper.setLocalMode(this, true);

        // Read Device Status to start Local Mode
        TowerRetrofit retrofit = new TowerRetrofit();
        new ReadDeviceStatusTask(this, retrofit.getBaseAPI(),
                EnvProperty.CI_SESSION).executeAsync();
    }

    private void doOriginalFlow() {
        Log.debug("doOriginalFlow called");

        Bundle bundle = getIntent().getExtras();
        // Requires the intent to carry extras; getInt returns 0 when "action_id" is missing, which
        // matches none of the cases.
        int callerId = bundle.getInt("action_id");

        switch (callerId) {
            case R.id.login_singin_btn:     
                  // From the login button, local mode starts only when either kind of local mode
                  // is supported; otherwise nothing happens.
                  if (AccountStatusHelper.globalLocalModeSupported() || AccountStatusHelper.jpLocalModeSupported()) {
                      confirmLocalMode();
                  }
	              break;
	
            case R.id.welcome_sign_in_now:
                performOidcSignIn();
                break;
	
            case R.id.welcome_jp_create_local_mode_btn:
                if (AccountStatusHelper.jpLocalModeSupported()) {
                    confirmLocalMode();
                }
                break;
            // An unknown action leaves the screen shown with no credential list.
            default:
        };
    }

    /**
     * onCreate only checks whether this list is empty, so it must not be null.
     */
    private List<Purchase> getAvailablePurchasedItem() {
        Log.debug("Checking available purchase");
        final PurchaseItemHelper helper = PurchaseItemHelper.getInstance(getApplicationContext());
        List<Purchase> purchase = IABHandler.getInstance().queryPurchaseItem(this, helper.getDefaultPurchaseItems());
        return purchase;
    }

    /**
     * Fills slots from the highest index down, pre-decrementing count so that the next block
     * matches. For a list of size 2, the first block is skipped, slot two shows index 1, count
     * becomes 1, and slot one shows index 0.
     */
    private void initCredentialList() {
        Log.debug("initCredentialList called");

        int count = mCredentials.size();

        if (count == MAX_CREDENTIAL_SIZE) {
            displayCredentialItem(mCredentialItem3, --count);

            mCredentialItem3.setVisibility(View.VISIBLE);
            mCredentialItem3.setOnClickListener(onClickListener);
        }

        if (count == 2) {
            displayCredentialItem(mCredentialItem2, --count);

            mCredentialItem2.setVisibility(View.VISIBLE);
            mCredentialItem2.setOnClickListener(onClickListener);
        }

        if (count == 1) {
            displayCredentialItem(mCredentialItem1, --count);

            mCredentialItem1.setVisibility(View.VISIBLE);
            mCredentialItem1.setOnClickListener(onClickListener);
        }
    }

    /**
     * Name comes from stored account info, then from the token's claims; email comes from account
     * info, then the token, then the prioritized account name.
     */
    private void displayCredentialItem(LinearLayout item, int index) {
        Log.debug("displayCredentialItem: " + index);

        TextView textEmail = (TextView) item.findViewById(R.id.sso_credential_name);
        // A layout without the name view leaves the slot's text untouched.
        if (textEmail == null) {
            return;
        }

        OIDSsoTokenBean token = mCredentials.get(index);
        if (token.isEmpty()) {
        	Log.error("Invalid SSO credential.");
        	return;
        }
        
        MyAccountInfoBean userInfo = MyAccountInfoBean.getUserInfoByAccessToken(this, token.getAccessToken());

        String firstName = userInfo.getUserInfo().getFirstName(); 
        String lastName = userInfo.getUserInfo().getLastName();
        JWT jwt = new JWT(token.getAccessToken());
        // Falls back to the token claims only when both stored names are empty, so one stored name
        // is never mixed with a claim.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            firstName = OIDTokenUtils.getUserFirstName(jwt);
            lastName = OIDTokenUtils.getUserLastName(jwt);
        }
        if (TextUtils.isEmpty(firstName)) {
            firstName = "";
        }

        if (TextUtils.isEmpty(lastName)) {
            lastName = "";
        }

        String displayName = "";
        // With first name "Ann" and last name "Lee": ja-JP shows "Lee", zh locales show "Lee Ann",
        // others show "Ann Lee"; trim drops the lone space when one part is blank.
        if ("ja-JP".equalsIgnoreCase(CommonUtils.getDispLocale(this))) {
            Log.debug("Displays on JP language. firstName is '" + firstName + "', lastName is '" + lastName + "'.");
            displayName = lastName;
        } else if (CommonUtils.getDispLocale(this).toLowerCase().startsWith("zh")) {
		    displayName = lastName + " " + firstName;
        } else {
            displayName = firstName + " " + lastName;
        }
        displayName = displayName.trim();

        // An empty name hides its view rather than showing a blank line.
        if (TextUtils.isEmpty(displayName)) {
            textEmail.setVisibility(View.GONE);
        } else {
            textEmail.setVisibility(View.VISIBLE);
            textEmail.setText(displayName);
        }

        // setup email
        TextView textName = (TextView) item.findViewById(R.id.sso_credential_email);
        if (textName == null) {
            return;
        }

        String userName = userInfo.getUserInfo().getEmail();
        if (TextUtils.isEmpty(userName)) {
            userName = OIDTokenUtils.getUserEmail(jwt);
        }
        if (TextUtils.isEmpty(userName)) {
            // Last fallback, used when neither account info nor the token gives an email.
            userName = MyAccountInfoBean.getPrioritizedAccountName(userInfo.getUserInfo());
        }

        textName.setText(userName);
    }

    /** End initCredentials **/

    @Override
    protected void hideProgressLayout() {
        // One call ends both indicators: it reveals the detail view and dismisses the progress
        // dialog.
        super.hideProgressLayout();
        mDetailView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    protected void showProgressLayout() {
        super.showProgressLayout();
        mDetailView.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    protected void initSubView() {
        setContentView(R.layout.sso_login);

        mProgressBar = findViewById(R.id.marker_progress);
        dismissProgressBar(100);

        mSignInWithDiffAccountLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mDetailView = (LinearLayout) findViewById(R.id.detail_view);
        mAccountErrorTextView = (TextView) findViewById(R.id.login_account_error_msg);
        mPasswordErrorTextView = (TextView) findViewById(R.id.login_password_error_msg);

        mLoginProgressLayout = (RelativeLayout) findViewById(R.id.install_login_layout);

        mSsoSignInButton = (TextView) findViewById(R.id.sso_login_singin_btn);
        mSsoSignInButton.setOnClickListener(onClickListener);

        mCredentialItem1 = (LinearLayout) findViewById(R.id.credential_1);
        mCredentialItem2 = (LinearLayout) findViewById(R.id.credential_2);
        mCredentialItem3 = (LinearLayout) findViewById(R.id.credential_3);

        mCredentialItem1.setVisibility(View.GONE);
        mCredentialItem2.setVisibility(View.GONE);
        mCredentialItem3.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets the base class handle the key, but always returns false, reporting the key as
        // unhandled.
        super.onKeyDown(keyCode, event);
        return false;
    }

    /**
     * Empty body, so the back key does nothing on this screen; onActionBarHomeIndicator and the
     * sign-in flows are the ways out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Fades the tapped view, runs checkWhichPage(3), sets the exit animation and finishes.
     */
    public void onActionBarHomeIndicator(View view) {
        view.startAnimation(new AlphaAnimation(1f, 0.7f));

        // UBM
        checkWhichPage(3);
        
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(SsoLoginActivity.this);
        Log.debug("onCreate called");

        // Created before queryCredential can run below, since every credential path reads it.
        mCredentials = new ArrayList<OIDSsoTokenBean>();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();
        initSubView();

        // For these launch actions, purchase results arrive as events. With no purchases the list
        // is queried at once; otherwise it waits for onPurchaseEvent. The else branch does not
        // register with the bus here.
        if (checkActionIsCreateLocalMode()) {
            // Call this to wait the payment finished.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // Without any purchase, list the available credentials right away
            List<Purchase> purchased = getAvailablePurchasedItem();
            if(purchased.size() == 0) {
                queryCredential();
            }
        } else {
            queryCredential();
        }

        setTitle(R.string.common_signin);

        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView)customView.findViewById(R.id.title);
        title.setText(R.string.title_sign_in);
        
        // Hiding the back button means the custom action bar offers no navigation.
        ImageView backButton = (ImageView) customView.findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }

        ActionBarUtils.Builder actionbar = new ActionBarUtils.Builder(getSupportActionBar());

        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(customView);
        actionbar.build();

        // These are static settings, so the change lasts beyond this activity.
        EnvProperty.IS_POST_USECOOKIE = false;
        EnvProperty.VID = AnalyticsReceiver.getVID(getApplicationContext());

        mDebugLabelTextView = (TextView) findViewById(R.id.debug_label);
        try {
            // URI.getHost returns null for a URI without a host, which is why the check below
            // tests for null before testing for emptiness.
            EnvProperty.DP_3_5_DOMAIN =
                    getDomainName(EnvProperty.url("https://pwm35.vendor.example"));
            AccountStatusHelper.setDomain(getApplicationContext(), EnvProperty.DP_3_5_DOMAIN);
            if (EnvProperty.DP_3_5_DOMAIN != null && !TextUtils.isEmpty(EnvProperty.DP_3_5_DOMAIN) &&
                    !EnvProperty.DP_3_5_DOMAIN.startsWith("pwm35.vendor")) {
                mDebugLabelTextView.setText(EnvProperty.DP_3_5_DOMAIN);
                mDebugLabelTextView.setVisibility(View.VISIBLE);
            }
        }
        catch(URISyntaxException e) {
            Log.error(e.toString());
        }
    }

    private String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getHost();
    }

    /**
     * Same extras precondition as doOriginalFlow; true for both local-mode entry actions.
     */
    private boolean checkActionIsCreateLocalMode() {
        Bundle bundle = getIntent().getExtras();
        int callerId = bundle.getInt("action_id");
        return callerId == R.id.welcome_jp_create_local_mode_btn ||
                callerId == R.id.login_singin_btn;
    }

    private void signinOtherAccount() {
        Log.debug("Login with other account");

        // Checked before any tracking or state change, so an offline tap only shows the dialog.
        if (!DeviceUtils.isNetworkConnected(this)) {
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }

        // UBM
        tc("sso_page", "login_others");
        // Keeps onEvent from redirecting to local mode once this sign-in starts.
        isQueryAndLoginCredential = true;

        performOidcSignIn();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Takes every token from SsoUtils and skips three kinds: those already listed, expired ones,
     * and ones whose account info for the token's app id is not valid. It returns the total list
     * size. For example, with A already listed and stored tokens A, B (expired) and C, it adds
     * only C and returns 2.
     */
    private int getAvailableAccessTokenNumber() {
    	List<OIDSsoTokenBean> localTokens = SsoUtils.getAllTokens(this, 5801306);
    	for (int index = 0; index < localTokens.size(); index++) {
    		OIDSsoTokenBean token = localTokens.get(index);
    		if (containsCredential(mCredentials, token)) {
    			Log.warn("Already in credential list.");
    			continue;
    		}
    		
    		if (token.isExpired()) {
    			Log.warn("Token is expired.");
    			continue;
    		}
    		
    		MyAccountInfoBean userInfoBean = MyAccountInfoBean.load(this,
	                    token.getAppId());
	            if (!userInfoBean.isValid()) {
	            	Log.warn("Token is invalid.");
	            	continue;
	            }
	            Log.info("Add the token into credentail list.");
    		mCredentials.add(token);
    	}

        return mCredentials.size();
    }

    /**
     *  Event section
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        Log.info("onPurchaseEvent:" + event);
        switch (event.getType()) {
            case 6001:
            case 6004:{
                queryCredential();
                break;
            }
            case 6005:{
                // This call already adds tokens to mCredentials. queryCredential calls it again,
                // but containsCredential skips them, so the list does not double.
                int size = getAvailableAccessTokenNumber();

                if (size > 0) {
                    Log.debug("Do not show the \"Already Purchased\" warning dialog. Go to token list page directly.");
                    queryCredential();
                }
                else {
                    Log.debug("No access token found. Go to token list page directly.");
                    final PurchaseItemHelper helper = PurchaseItemHelper.getInstance(getApplicationContext());
                    // This handler already runs on the main thread, so runOnUiThread executes the
                    // Runnable right away.
                    SsoLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            helper.createDialogOfPwMAlreadyPurchased(SsoLoginActivity.this, false, new View.OnClickListener() {
                        		@Override
                        		public void onClick(View view) {
                                    // Confirming the dialog starts the strict sign-in; the
                                    // dialog's other listener is null.
                                    performOidcSignInStrictly();
                                }
                            }, null).show();
                        }
                    });
                }
                break;
            }
            default:
                // not supported
                break;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent httpEvent) {
        int code = httpEvent.errorCode;
        String description = httpEvent.description;
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(httpEvent.what) +
                    " code: " + code + " desc: " + description);
        switch(httpEvent.what){
        case 1190:
            FcmAnalytics.logEventFinishSignin("FTE", 1);
            break;
        
        case 1191:
            FcmAnalytics.logEventFinishSignin("FTE", 0);
            break;

        case 1170:
        case 1171:
        	boolean needCheck = AccountStatusHelper.isLocalMode(this);
			// Returns without unregistering, so this activity keeps receiving events.
			if(isQueryAndLoginCredential || !needCheck){
                Log.debug("The user logins with existing credential, skip LOCAL MODE entry.");
                return;
            }
			// Unregisters before finishing so no further events reach the closing activity.
			if(EventBus.getDefault().isRegistered(this)){
	            EventBus.getDefault().unregister(this);
	            Log.debug("SsoLoginActivity/Http>> EventBus is UN-registered for local mode logic.");
            }

            Log.debug("SsoLoginActivity/Http>> Launch MasterPasswordCreateActivity.");
            Intent localIntent = new Intent(this, MasterPasswordCreateActivity.class);
            startActivity(localIntent);
            // Finishes after starting the next screen, so the user cannot go back to this one.
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            break;

        default:break;
        }
    }

    @Override
    protected void onResume() {
        Log.debug("onResume() called");
        super.onResume();
        if (shouldSendScreenEvent) {
            UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_Signin");
        }
    }
}
