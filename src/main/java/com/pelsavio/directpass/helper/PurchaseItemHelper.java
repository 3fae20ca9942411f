/*
 * Manages in-app subscription purchase state. It asks the WSE which products are offered, keeps
 * the known subscription SKUs that match, has IABHandler query their details, and passes the
 * outcome to registered OnQueryListener objects. A second path sends a purchase's token and order
 * ID to the WSE and tells OnCheckAvailableListener objects whether the purchase is available and
 * which account it belongs to. Results arrive as EventBus events on the main thread. The helper
 * registers itself before a WSE request and unregisters each time it notifies listeners. Most
 * state is held in static fields shared by every instance, and SharedPreferences stores whether
 * the already-purchased dialog was shown.
 */
package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.GetAccountByGoogleSubscriptionTokenTask;
import com.pelsavio.directpass.RetrofitTask.GetProductInfoListTask;
import com.pelsavio.directpass.billing.BillingDataSource;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenFailResponse;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenPayload;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenResponse;
import com.pelsavio.directpass.model.GetProductInfoListPayload;
import com.pelsavio.directpass.model.GetProductInfoListResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.IABHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * getInstance hands out one shared instance, created lazily from the first context it is given.
 * The constructor is also public, and every construction resets the shared SKU details.
 */
public class PurchaseItemHelper {

    /**
     * Preferences file that holds the "dialog_of_already_purchased" flag, read by
     * isShownOfAlreadyPurchasedDialog and written by setShownOfAlreadyPurchasedDialog.
     */
    private static final String PURCHASE_HELPER_SHARE_PREFERENCE = "purchase_helper_share_preference";

    /**
     * Log wraps the SLF4J logger for this class together with the "[IAB] " tag passed to MyLogger.
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PurchaseItemHelper.class), "[IAB] ");

    private GetAccountByGoogleSubscriptionTokenTask mGetAccountByGoogleSubscriptionTokenTask;
    /**
     * Also serves as an in-flight marker: querySkuDetailsList starts no new request while it is
     * non-null, and it is cleared when the 1450 or 1451 event arrives, or by clearAll.
     */
    private GetProductInfoListTask mGetProductInfoListTask;

    // Singleton instance
    private static PurchaseItemHelper sInstance;

    private Context mContext;
    private BillingDataSource store;
    private ArrayList<OnQueryListener> mQueryListener;
    public static String IAP_IZ_MOAI_1_YEAR;
    /**
     * Stays null until createDefaultPurchaseItems runs, which is why getKnownSubsSkus checks it
     * before building its array.
     */
    public static String IAP_IZ_MOAI_AR1_MONTH ;
    public static String IAP_IZ_MOAI_AR1_YEAR ;

    /**
     * Built lazily by getDefaultPurchaseItems and shared across instances. clearAll does not reset
     * it.
     */
    private static ArrayList<String> mDefaultItems  ;

    /**
     * The purchase item list is first confirmed by the WSE, which returns a SKU list here. <br>
     * If the WSE returns successfully, IABHandler is asked to query the SKU details. <br>
     * The SKU details are ready when the query purchase item success event comes.<br>
     */
    private static ArrayList<String> mAvailableSkus;
    /**
     * Replaced by setSkuDetails when a 6002 purchase event arrives, and handed to each
     * OnQueryListener on success. Every constructor call resets it to an empty list.
     */
    private static ArrayList<SkuDetails> mSkuDetails;
    
    private static boolean isGetAssociatedAccount = false;
    private static boolean isCheckedFromWSE = false;
    /**
     * Together with isCheckedFromWSE, this lets querySkuDetailsList answer from cached details
     * instead of asking the WSE again.
     */
    private static boolean isGetProductDetailSuccessful = false;
    private static boolean hasPurchaseNotAvailable = false;

    /**
     * Raw JSON of the current purchase. A non-null value means hasPurchasedItem is true, and its
     * "autoRenewing" field drives getAutoRenewOfPurchaseItem.
     */
    private String mPurchaseItemOriginalJson ;
    /**
     * Static, and clearAll leaves it alone. When non-empty it is appended to the already-purchased
     * dialog message.
     */
    private static String previouslyPurchasedAccount = null ;

    private ArrayList<OnCheckAvailableListener> mOnCheckAvailableListener;
    
    /**
     * On success, listeners get the current mSkuDetails. On failure they get the "returncode"
     * string: a WSE or purchase event code, or "-1".
     */
    public interface OnQueryListener {

        void onQueryPurchaseItemsFinished(ArrayList<SkuDetails> detailsList);
        void onQueryPurchaseItemsFail(String returnCode);
    }
    
    /**
     * onCheckAvailableFinished receives the availability flag and the account read from the token
     * lookup. onCheckAvailableFail receives the return code.
     */
    public interface OnCheckAvailableListener {
        void onCheckAvailableFinished(boolean isAvailable, String account);
        void onCheckAvailableFail(String returnCode);
    }

    /**
     * Static entry point. It gets (or first creates) the shared instance and asks IABHandler to
     * query purchases for the two default SKUs. An IllegalStateException is logged and swallowed,
     * so callers see no error.
     */
    public static void checkAvailablePurchasedItem(Activity activity) {
        Log.info("checkAvailablePurchasedItem() called");
        try {
            PurchaseItemHelper helper = PurchaseItemHelper.getInstance(activity);
            IABHandler.getInstance().queryPurchaseItem(activity, helper.getDefaultPurchaseItems());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
        }
    }

    /**
     * Assigns the static SKU constants as a side effect. getKnownSubsSkus relies on this to fill
     * them, and the constructor and getDefaultPurchaseItems call it for the same reason. Each call
     * returns a new two-element list: month first, then year.
     */
    private ArrayList<String> createDefaultPurchaseItems() {
        ArrayList<String> defaultItems = new ArrayList<String>();
        IAP_IZ_MOAI_AR1_MONTH = "iz_moai_dwm_ar1month_jp"  ;
        IAP_IZ_MOAI_AR1_YEAR  = "iz_moai_dwm_ar1year_jp"  ;
        defaultItems.add(IAP_IZ_MOAI_AR1_MONTH);
        defaultItems.add(IAP_IZ_MOAI_AR1_YEAR);
        return defaultItems;
    }

    /**
     * Not synchronized. Once an instance exists, later context arguments are ignored. After
     * clearAll sets sInstance to null, the next call builds a new helper.
     */
    public static PurchaseItemHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseItemHelper(context);
        }

        return sInstance;
    }
    
    /**
     * Passes a null map. Only the success path reaches it, and query listeners read no map entries
     * there.
     */
    private void notifyListener(boolean bQVC, ArrayList<?> list) {
    	notifyListener(bQVC, list, null);
    }

    /**
     * Keeps each current SKU whose name appears inside a returned product ID. For example,
     * "iz_moai_dwm_ar1month_jp" is kept if any product ID contains that text. A SKU is added once
     * for each product ID that contains it. A null list leaves mAvailableSkus unchanged. An empty
     * list empties it.
     */
    private void updateProductList(List<GetProductInfoListResponse.GetProductInfoListResponseBean.ResponseBean.ProductInfoListBean> productInfoList) {
        Log.info("updateProductList() called");
        if (productInfoList == null) {
            return;
        }
        ArrayList<String> AvailableSkus = new ArrayList<String>();
        for (String sku : mAvailableSkus) {
            for (int i = 0; i < productInfoList.size(); i++) {

                GetProductInfoListResponse.GetProductInfoListResponseBean.ResponseBean.ProductInfoListBean info = productInfoList.get(i);
                Log.debug("product Info: " + info.getProductID());
                Log.debug("sku: " + sku);
                if (!TextUtils.isEmpty(info.getProductID()) && info.getProductID().contains(sku)) {
                    AvailableSkus.add(sku);
                }
            }
        }

        // Replaces the shared list, so the next filtering works on the narrowed list. Defaults
        // return only when the constructor finds the list null, for example after clearAll.
        mAvailableSkus = AvailableSkus;

        Log.info("mAvailableSkus: " + mAvailableSkus);
    }

    /**
     * Listeners are compared by identity, so adding the same object again is logged and ignored.
     * The list itself is created lazily outside the lock.
     */
    public void addCheckAvailableListener(OnCheckAvailableListener listener){
        if(mOnCheckAvailableListener == null) {
            mOnCheckAvailableListener = new ArrayList<OnCheckAvailableListener>();
        }

        synchronized(mOnCheckAvailableListener){
            for (OnCheckAvailableListener queryListener : mOnCheckAvailableListener) {

                if (queryListener == listener) {
                    Log.error("Listener is already existed in the listener list");
                    return;
                }
            }

            mOnCheckAvailableListener.add(listener);
        }
    }
    /**
     * Same identity-based duplicate check as addCheckAvailableListener. The lock is the list that
     * notifyListener and removeQueryListener also synchronize on.
     */
    public void addQueryListener(OnQueryListener listener) {
        Log.info("addQueryListener() called");
        if(mQueryListener == null){
            mQueryListener = new ArrayList<OnQueryListener>();
        }
        
        synchronized(mQueryListener){
            for(OnQueryListener queryListener : mQueryListener) {

                if(queryListener == listener) {
                    Log.error("Listener is already existed in the listener list");
                    return ;
                }
            }

            mQueryListener.add(listener);
        }
    }

    /**
     * A null purchase returns at once, with no registration and no listener call. Otherwise the
     * result comes back as event 1460 or 1461 through onHttp2Event, and check listeners are
     * notified from there.
     */
    @SuppressWarnings("unchecked")
    public void checkIsAvailablePurchaseItem(Context context, Purchase purchaseItem) {
        Log.info("checkIsAvailablePurchaseItem() with item: " + purchaseItem);
        if (purchaseItem == null) {
            return;
        }
        
        // Registration must happen before the task starts so its result event can reach
        // onHttp2Event.
        if (EventBus.getDefault().isRegistered(this) != true) {
            EventBus.getDefault().register(this);
        }

        GetAccountByGoogleSubscriptionTokenPayload payload = new GetAccountByGoogleSubscriptionTokenPayload();
        payload.setGoogleSubscriptionToken(purchaseItem.getPurchaseToken());
        payload.setOrderNO(purchaseItem.getOrderId());

        Log.debug("GetAccountByGoogleSubscriptionTokenTask() called");
        mGetAccountByGoogleSubscriptionTokenTask = new GetAccountByGoogleSubscriptionTokenTask(mContext, EnvProperty.CI_SESSION, payload);
        mGetAccountByGoogleSubscriptionTokenTask.executeAsync();
    }

    /**
     * Resets the shared query state, so the next getInstance builds a fresh helper and its
     * constructor restores the default SKUs. mDefaultItems, the check listeners,
     * isGetAssociatedAccount, hasPurchaseNotAvailable and previouslyPurchasedAccount are kept.
     */
    public void clearAll() {
        sInstance = null;
        isCheckedFromWSE = false;
        isGetProductDetailSuccessful = false;
        mPurchaseItemOriginalJson = null;
        mGetProductInfoListTask = null;
        mQueryListener = null;
        mAvailableSkus = null;
        mSkuDetails = null;
    }

    /**
     * The message depends on three things: whether an MP table is set, local versus cloud mode,
     * and whether the call comes from settings. The dialog has a single OK button that forwards to
     * clickListener, and dismissal is forwarded to onDismissListener. Either listener may be null.
     */
    public CustomDialog createDialogOfPwMAlreadyPurchased(Context context, boolean isSetting, View.OnClickListener clickListener, DialogInterface.OnDismissListener onDismissListener ) {

        // useMalta is true when AccountStatusHelper returns a non-empty MP table for this context.
        Boolean useMalta =  (!TextUtils.isEmpty(AccountStatusHelper.getMPtable(context))) ? true : false ;
        String message = "";
        Log.info("createDialogOfPwMAlreadyPurchased() called");


        if(useMalta) {
            if(AccountStatusHelper.isLocalMode(context)) {
                message = context.getString(isSetting?
                        R.string.purchase_subscription_already_purchased_popup_desc_for_settings_local_mode :
                        R.string.purchase_subscription_already_purchased_popup_desc_for_other_local_mode
                );
            } else {
                message = context.getString(isSetting?
                        R.string.purchase_subscription_already_purchased_popup_desc_for_settings_cloud_mode :
                        R.string.purchase_subscription_already_purchased_popup_desc_for_other_cloud_mode
                );
            }
        } else {
            message = context.getString(
                    R.string.purchase_subscription_already_purchased_popup_desc_for_settings_local_mode
            );
        }


        if(!useMalta) {
            message = context.getString(
                    R.string.purchase_subscription_already_purchased_popup_desc_for_settings_local_mode
            );
        }

        // The stored account goes after a blank line. Message "M" with account "A" becomes
        // "M\n\nA".
        if(!TextUtils.isEmpty(getPreviouslyPurchasedAccount())) {
            message += String.format("\n\n%s", getPreviouslyPurchasedAccount());
        }


        // The "#Product Name#" placeholder is replaced in the whole message, including any
        // appended account text.
        CustomDialog customDialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.purchase_subscription_already_purchased_popup_title))
                .setMessage(
                        message
                                .replace("#Product Name#", context.getString(R.string.app_name_title))
                )

                //only show 1 button(OK)
                .setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.debug("show Password Manager already purchased");

                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                })
                .build()
        ;

        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
        // Together with the next line, neither an outside touch nor the back key closes the
        // dialog.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);

        return customDialog;
    }
    
	/**
	 * Reads the boolean "autoRenewing" from the stored purchase JSON. A null JSON string, a
	 * missing key, a non-boolean value or malformed JSON all yield false.
	 */
	public boolean getAutoRenewOfPurchaseItem() {
		Log.info("getAutoRenewOfPurchaseItem() called");
		if (mPurchaseItemOriginalJson == null) {
			Log.error("Json string is null, return FALSE");
			return false;
		}
		try {
			JSONObject jObj = new JSONObject(mPurchaseItemOriginalJson);
			boolean autoRenewing = jObj.getBoolean("autoRenewing");
			Log.error("return " + autoRenewing);
			return autoRenewing;
		} catch (JSONException e) {
			Log.error("return FALSE");
			return false;
		}
	}

    /**
     * Creating the list here also assigns IAP_IZ_MOAI_AR1_MONTH and IAP_IZ_MOAI_AR1_YEAR.
     */
    public ArrayList<String> getDefaultPurchaseItems() {
        if(mDefaultItems == null) {
            mDefaultItems = createDefaultPurchaseItems();
        }
        return mDefaultItems;
    }

    /**
     * Returns the monthly SKU first and the yearly SKU second, building the defaults first if the
     * constants are still empty.
     */
    public String[] getKnownSubsSkus(){
        //init value of IAP SKUs names.
        if(TextUtils.isEmpty(IAP_IZ_MOAI_AR1_MONTH)) {
            getDefaultPurchaseItems();
        }

        return new String[]{
                IAP_IZ_MOAI_AR1_MONTH,
                IAP_IZ_MOAI_AR1_YEAR
        };
    }
    /**
     * There are no one-time in-app SKUs, so callers get null rather than an empty array.
     */
    public String[] getKnownIapSkus(){
        return null;
    }

    /**
     * Until a 1450 success has set isCheckedFromWSE, this returns a new empty list. After that it
     * returns the shared list itself, so changes by the caller affect the helper.
     */
    public ArrayList<String> getPurchaseItemList() {
        Log.info("getPurchaseItemList() called");
        if(!isCheckedFromWSE) {
            Log.error("The purchase item list is not confirmed from WSE.");
            return new ArrayList<String>();
        }
        
        if(mAvailableSkus == null) {
            Log.error("The purchase item list is null.");
            return new ArrayList<String>();
        }
        
        Log.debug("Return "+mAvailableSkus);
        return mAvailableSkus;
    }
    
	/**
	 * True once setJsonStringOfPurchaseItem has stored a non-null string.
	 */
	public boolean hasPurchasedItem() {
		if (mPurchaseItemOriginalJson == null) {
			return false;
		} else {
			return true;
		}
	}

    public boolean isGetAssociatedAccount(){
        return isGetAssociatedAccount;
    }

	/**
	 * Restore is needed when the account has a Google subscription license marked as
	 * auto-renewing, while the stored purchase exists but reports autoRenewing as false or
	 * unreadable. The && chain stops at the first false check.
	 */
	public boolean isNeedToRestore() {
		if (AccountStatusHelper.isGoogleSubscriptionLicense(mContext)
				&& AccountStatusHelper.isAutoRenewAccount(mContext)
				&& hasPurchasedItem()
				&& getAutoRenewOfPurchaseItem() == false) {
			Log.info("Return isNeedToRestore() with TRUE");
			return true;
		} else {
            Log.info("Return isNeedToRestore() with FALSE");
			return false;
		}
	}

    /**
     * Defaults to false when the flag was never written.
     */
    public Boolean isShownOfAlreadyPurchasedDialog() {
        Log.info("isShownOfAlreadyPurchasedDialog() called");
        SharedPreferences prefs = mContext.getSharedPreferences(PURCHASE_HELPER_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getBoolean("dialog_of_already_purchased", false);
    }

	/**
	 * Runs on the main thread. It handles the product-list results (1450/1451) and the
	 * subscription-token results (1460/1461). Other codes are ignored and the registration stays.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHttp2Event(RetrofitHttpEvent event) {
		Log.debug(getClass().getSimpleName() + "/Http>> "
                + RetrofitHttpEvent.HandleMessages.name(event.what)
                + " desc: " + event.description
        );
		// bQVC selects whether notifyListener calls the success or the failure callbacks.
		boolean bQVC = false;
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (event.what) {
            case 1450: // PORTAL_GET_PRODUCT_INFO_LIST_SUCC
                Log.info("Receives PORTAL_GET_PRODUCT_INFO_LIST_SUCC");

                // A result object of another type is treated as failure, and query listeners
                // receive "-1".
                if (event.obj instanceof GetProductInfoListResponse) {
                    bQVC = true;
                    isCheckedFromWSE = true;
                    List<GetProductInfoListResponse.GetProductInfoListResponseBean.ResponseBean.ProductInfoListBean> productInfoList = ((GetProductInfoListResponse)event.obj).getGetProductInfoListResponse().getResponse().getProductInfoList();
                    updateProductList(productInfoList);
                    // Query listeners are not notified here. The registration stays so that
                    // onPurchaseEvent can report once the SKU details result arrives.
                    IABHandler.getInstance().querySKUDetails(mContext, mAvailableSkus);
                } else {
                    Log.error("\"returncode\", \"-1\"");
                    map.put("returncode", "-1");
                    bQVC = false;
                    notifyListener(bQVC, mQueryListener, map);
                }

                // Clearing the task lets a later querySkuDetailsList call send a new request.
                mGetProductInfoListTask = null;
                break;
                
            case 1451: // PORTAL_GET_PRODUCT_INFO_LIST_FAIL
                Log.info("Receives PORTAL_GET_PRODUCT_INFO_LIST_FAIL");
                
                bQVC = false;
                mGetProductInfoListTask = null;
                // The return code passed on is the event code itself, "1451".
                map.put("returncode", String.valueOf(event.what));
                notifyListener(bQVC, mQueryListener, map);
                
                break;

            case 1460: // PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC
                Log.info("Receives PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC");
                // Set on any 1460 event, whether or not the purchase turns out to be available.
                isGetAssociatedAccount = true;
                GetAccountByGoogleSubscriptionTokenResponse obj = (GetAccountByGoogleSubscriptionTokenResponse) event.obj;
                // isAvailable is true only when the response's return code equals 91000045 under
                // equals. The account is passed on either way.
                Boolean isAvailable = obj.getGetAccountByGoogleSubscriptionTokenResponse().getReturnCode().equals(91000045);
                String account = obj.getGetAccountByGoogleSubscriptionTokenResponse().getResponse().getAccount();
                
                Log.info("isAvailable: " + isAvailable);
                Log.info("account: " + account);
                
                map.put("isAvailable", isAvailable);
                map.put("account", account);
                bQVC = true;
                
                notifyListener(bQVC, mOnCheckAvailableListener, map);

                break;
                
            case 1461: // PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL
                Log.info("Receives PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL");
                bQVC = false;
                // Any null part of the failure response raises a NullPointerException, which is
                // caught here and reported as "-1".
                try {
                    GetAccountByGoogleSubscriptionTokenFailResponse response = (GetAccountByGoogleSubscriptionTokenFailResponse) event.obj;
                    String returnCode = response.getGetAccountByGoogleSubscriptionTokenResponse().getReturnCode();
                    // On this path the return code is compared as the string form of 91000045.
                    // When it matches, check listeners are told the purchase is available, with no
                    // account.
                    if (returnCode.equals(String.valueOf(91000045))) {
                        Log.debug("isAvailable: true");
                        bQVC = true;
                        map.put("isAvailable", true);
                        notifyListener(bQVC, mOnCheckAvailableListener, map);
                    } else {
                        Log.debug("isAvailable: false");
                        Log.debug("WSEReturnCode: " + returnCode);
                        map.put("returncode", response.getGetAccountByGoogleSubscriptionTokenResponse().getReturnCode());
                    }
                }
                catch (NullPointerException e) {
                    Log.error("GetAccountByGoogleSubscriptionToken return unknown response");
                    map.put("returncode", "-1");
                }

                // Reports failure to the check listeners using the map's "returncode": the WSE
                // code, or "-1" when the response could not be read.
                notifyListener(false, mOnCheckAvailableListener, map);
                break;
                
            default:
                break;
        }
    }

    /**
     * Passing null clears the purchased state seen by hasPurchasedItem and isNeedToRestore.
     */
    public void setJsonStringOfPurchaseItem(String payload) {
        mPurchaseItemOriginalJson = payload;
    }

    public void setPurchaseNotAvailable(boolean hasNotAvailable) {
        Log.info("setPurchaseNotAvailable() called with " + hasNotAvailable);
        PurchaseItemHelper.hasPurchaseNotAvailable = hasNotAvailable;
    }

    /**
     * Static, so the value outlives clearAll and is shared by every instance.
     */
    public void setPreviouslyPurchasedAccount( String previouslyPurchasedAccount) {
        Log.info("setPreviouslyPurchasedAccount() called with "+ previouslyPurchasedAccount);
        PurchaseItemHelper.previouslyPurchasedAccount = previouslyPurchasedAccount;
    }

    /**
     * commit writes synchronously, so isShownOfAlreadyPurchasedDialog sees the new value right
     * away.
     */
    public void setShownOfAlreadyPurchasedDialog(Boolean show) {
        Log.info("setShownOfAlreadyPurchasedDialog() with value: " + show);
        SharedPreferences prefs = mContext.getSharedPreferences(PURCHASE_HELPER_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("dialog_of_already_purchased", show);
        prefsEditor.commit();
    }

    /**
     * Unregisters from EventBus first, so no further events reach this helper until a new request
     * registers it again; this happens even when the list is null. The same method serves both
     * listener lists by checking each entry's runtime type. On success, query listeners get
     * mSkuDetails and check listeners get "isAvailable" and "account" from the map. On failure,
     * both get "returncode".
     */
    private void notifyListener(boolean bQVC, ArrayList<?> list, HashMap<String, Object> map) {
    	Log.debug("notifyListener() parameter: " + map);
        if (EventBus.getDefault().isRegistered(this) == true) {
        	EventBus.getDefault().unregister(this);
        }

        if(list == null){
            Log.debug("Listener is not defined");
            return;
        }
        
        synchronized(list){
	        if (bQVC) {
	            for(Object p : list){
	                if (OnQueryListener.class.isInstance(p)) {
	                    OnQueryListener queryListener = (OnQueryListener)p ;
		                Log.debug("Notify QueryPurchaseItemsFinished: " + mSkuDetails);
		                queryListener.onQueryPurchaseItemsFinished(mSkuDetails);
	                } else if (OnCheckAvailableListener.class.isInstance(p)) {
	                    OnCheckAvailableListener listener = (OnCheckAvailableListener)p ;
	                    Log.debug("Notify CheckAvailableListener: " + (Boolean)map.get("isAvailable") + (String)map.get("account"));
	                    // "account" is null when the map has no entry for it, as on the 1461
	                    // available path.
	                    listener.onCheckAvailableFinished((Boolean)map.get("isAvailable"), (String)map.get("account"));
	                }
	            }
	        } else {
	            for(Object p : list){
	                if (OnQueryListener.class.isInstance(p)) {
	                    OnQueryListener queryListener = (OnQueryListener)p ;
		
		                Log.debug("Notify QueryPurchaseItemsFail: " + (String)map.get("returncode"));
		                queryListener.onQueryPurchaseItemsFail((String)map.get("returncode"));
	                } else if (OnCheckAvailableListener.class.isInstance(p)) {
	                    OnCheckAvailableListener listener = (OnCheckAvailableListener)p ;
	                    Log.debug("Notify CheckAvailableFail: " + (String)map.get("returncode"));
		                listener.onCheckAvailableFail((String)map.get("returncode"));
	                }
	            }
	        }
        }
    }

    /**
     * Handles the SKU details result. 6002 stores the details and reports success. 6003 and 6004
     * report failure, with the event type as the return code. Other types are ignored and the
     * registration stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onPurchaseEvent(com.pelsavio.directpass.event.PurchaseEvent event) {
		Log.debug("onPurchaseEvent: " + event);
        boolean bQVC = false;
        HashMap<String, Object> map = new HashMap<String, Object>();
		switch(event.getType()) {

		case 6002: // TYPE_QUERY_PURCHASE_ITEM_SUCC
        	Log.debug("PurchaseEvent.TYPE_QUERY_PURCHASE_ITEM_SUCC");
            bQVC = true;
            // Setting this, together with isCheckedFromWSE, lets later querySkuDetailsList calls
            // answer from the cached details.
            isGetProductDetailSuccessful = true;
            setSkuDetails(event.mItems);
            map.put("returncode", String.valueOf(event.getType()));
            notifyListener(bQVC, mQueryListener, map);

			break;
			
		case 6003:
		case 6004:
        	bQVC = false;
            map.put("returncode", String.valueOf(event.getType()));
            notifyListener(bQVC, mQueryListener, map);

			break;
		}
	}

    /**
     * Same as querySkuDetailsList(false).
     */
    public void querySkuDetailsList() {
        querySkuDetailsList(false);
    }

    /**
     * Confirms the product list from the WSE, or notifies the query listeners directly
     * when the SKU details are already loaded.
     */
    public void querySkuDetailsList(boolean forceLocalMode) {
        Log.info("querySkuDetailsList() with isForceUseLocalMode = "+forceLocalMode);
        // Registration comes first so the result event is not missed, even when the call then
        // returns early.
        if(EventBus.getDefault().isRegistered(this) != true){
        	EventBus.getDefault().register(this);
        }
        
        // A second call while a request is pending returns without notifying anyone. Its listener
        // is served when the pending result arrives.
        if (mGetProductInfoListTask != null) {
            Log.error("Already has mGetProductInfoListTask, skip call");
            return;
        }

        // With both flags set, the cached details go straight to the query listeners. If none are
        // registered, nothing happens.
        if (isCheckedFromWSE == true && isGetProductDetailSuccessful == true) {
        	Log.debug("notifyListener() with mQueryListener");
            if(mQueryListener != null) {
                notifyListener(true, mQueryListener);
            }
        } else {
            GetProductInfoListPayload payload = new GetProductInfoListPayload();
            payload.setStore("Google");
            payload.setMerchant("JPMerchant");
            payload.setProjectCode("DirectPass");
            Log.debug("GetProductInfoListTask() called");
            // forceLocalMode is passed through to the task unchanged.
            mGetProductInfoListTask = new GetProductInfoListTask(mContext, EnvProperty.CI_SESSION, payload, forceLocalMode);
            mGetProductInfoListTask.executeAsync();
        }
    }
    
    /**
     * Removal runs on a new thread, so the listener can still be in the list right after this
     * returns. The lock matches notifyListener's, so removal waits for any notification in
     * progress.
     */
    public void removeQueryListener(final OnQueryListener listener) {
        Thread t = new Thread(new Runnable() {
            public void run() {
            	synchronized (mQueryListener) {
	                if (mQueryListener != null) {
	                    mQueryListener.remove(listener);
	                }
                }
            }
        });
        
        t.start();
    }
    
    /**
     * Same background removal as removeQueryListener, applied to the check listeners.
     */
    public void removeCheckAvailableListener(final OnCheckAvailableListener listener) {
        Thread t = new Thread(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
            	synchronized (mOnCheckAvailableListener) {
	                if (mOnCheckAvailableListener != null) {
	                    mOnCheckAvailableListener.remove(listener);
	                }
                }
            }
        });
        
        t.start();
    }

    /**
     * Every construction replaces the shared mSkuDetails with an empty list. The default SKUs are
     * restored only when mAvailableSkus is null, which happens on first creation and after
     * clearAll.
     */
    public PurchaseItemHelper(Context context) {
    	Log.info("PurchaseItemHelper() constructor");
        mContext = context;
        mSkuDetails = new ArrayList<SkuDetails>();
        if (mAvailableSkus == null) {
            mAvailableSkus = createDefaultPurchaseItems();
        }
    }

    /**
     * Stores the list reference exactly as the event passed it.
     */
    private void setSkuDetails(ArrayList<SkuDetails> skuDetails){
        PurchaseItemHelper.mSkuDetails = skuDetails ;
    }
    public String getPreviouslyPurchasedAccount(){
        return PurchaseItemHelper.previouslyPurchasedAccount ;
    }

    public boolean hasPurchaseNotAvailable(){
        return PurchaseItemHelper.hasPurchaseNotAvailable ;
    }
}
