/*
 * Detects fillable login fields from accessibility events and hands them to a fill assistant, with
 * one path for ordinary apps and one for Chrome. On the app path it starts at the input-focused
 * node and steps once through focus order to find its neighbour, recording both in
 * mAppFieldCollection. On the Chrome path it walks the whole subtree around the event source into
 * mChromeFieldCollection, and it reads the address bar separately to find the page URL. Each
 * filled collection goes to its controller, which decides whether to open the assistant and later
 * performs the fill. The parser is a process-wide singleton, so the collections and the remembered
 * nodes mLatestSourceNode and mCurrentNode carry over from one event to the next.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.service.AppExtensionAccessibilityService;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class StructureParser {

    static final Logger Log = LoggerFactory.getLogger(StructureParser.class);

    private static final boolean DEBUG = false;
    private static final String TAG = "[NAL] ";
    /**
     * Depth limit for the recursive Chrome subtree walk in iterateChildNodeInfo; nodes at this
     * depth or deeper are not visited.
     */
    private static final int RECURSIVE_LAYERS_MAX_LENGTH = 300;

    private Context mContext;
    private static volatile StructureParser sInstance;

    /**
     * Node from the last successful parse, reused when a later parse finds nothing. On the app
     * path it is a window root; on the Chrome path it is the focused or source node.
     */
    private AccessibilityNodeInfo mLatestSourceNode;
    /**
     * Parent node whose children the Chrome path walked last, so the same parent is not walked
     * twice in a row.
     */
    private AccessibilityNodeInfo mCurrentNode;

    private AppFieldCollection mAppFieldCollection;
    private FilledAppController mAppController;
    private ChromeFieldCollection mChromeFieldCollection;
    private FilledChromeController mChromeController;

    private StructureParser(Context context) {
        mContext = context;
        mAppFieldCollection = new AppFieldCollection(mContext);
        mChromeFieldCollection = new ChromeFieldCollection(mContext);

        mAppController = new FilledAppController(mContext);
        mChromeController = new FilledChromeController(mContext);
    }

    /**
     * Needs all three of input focus, forward focus and backward focus to exist; if any is missing
     * it falls back to searchFocusNode on the given node. An editable focused node is recorded
     * directly, otherwise the walk steps through focus order.
     */
    private AccessibilityNodeInfo findChromeFocusNode(AccessibilityNodeInfo nodeInfo) {

        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo accountNode = nodeInfo.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        AccessibilityNodeInfo accountNode2 = nodeInfo.focusSearch(View.FOCUS_FORWARD);
        AccessibilityNodeInfo accountNode3 = nodeInfo.focusSearch(View.FOCUS_BACKWARD);
        if (checkNullNode(accountNode)) {
            Log.debug(TAG + "accountNode = null");
            return searchFocusNode(nodeInfo);
        }
        if (checkNullNode(accountNode2)) {
            Log.debug(TAG + "accountNode2 = null");
            return searchFocusNode(nodeInfo);
        }
        if (checkNullNode(accountNode3)) {
            Log.debug(TAG + "accountNode3 = null");
            return searchFocusNode(nodeInfo);
        }

        if (AppExtensionHelper.equalsEditView(accountNode)){
            return searchChromeNode(accountNode);
        }

        return searchChromeFocusNode(accountNode);
    }

    /**
     * Makes at most two attempts: first the address bar looked up by view id, then a backward
     * focus search from the window root.
     */
    private String findChromeUrlByCurrentPage(){

        AccessibilityNodeInfo nodeInfo = AppExtensionAccessibilityService.sAccessibilityService.getRootInActiveWindow();

        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo parseChromeUrl = null;

        for (int i = 0; i <= 1; i++){
            if(i == 0) {
                parseChromeUrl = findChromeUrlByViewID(nodeInfo);
            }else {
                parseChromeUrl = findChromeUrlFocusNode(nodeInfo);
            }
            if (checkNullNode(parseChromeUrl)) {
                Log.debug(TAG + "parseChromeUrl is null");
                continue;
            }
            // A candidate with empty text is cleared, so if neither attempt yields text the method
            // returns null.
            if (!TextUtils.isEmpty(parseChromeUrl.getText())) {
                if (!URLUtil.isValidUrl(parseChromeUrl.getText().toString())) {
                    continue;
                }
            } else {
                Log.debug(TAG + "url text is null");
                parseChromeUrl = null;
                continue;
            }
            break;
        }

        if(parseChromeUrl == null) return null;

        return parseChromeUrl.getText().toString();
    }

    private AccessibilityNodeInfo findChromeUrlByViewID(AccessibilityNodeInfo nodeInfo){

        if (checkNullNode(nodeInfo)) return null;

        // Takes the first match whose class name is a substring of EditText.class.toString(),
        // which is "class android.widget.EditText", and whose text contains "http".
        List<AccessibilityNodeInfo> nodeInfoList = nodeInfo.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar");
        AccessibilityNodeInfo urlNode = null;
        for(AccessibilityNodeInfo info : nodeInfoList) {
            if(!checkNullNode(info)){
                if(EditText.class.toString().contains(info.getClassName()) && !TextUtils.isEmpty(info.getText()) && info.getText().toString().contains("http")){
                    urlNode = info;
                    break;
                }
            }
        }

        if (checkNullNode(urlNode) || AppExtensionUtils.isInApp(mContext, urlNode)){
            Log.debug(TAG + "urlNode = null");
        }
        return urlNode;
    }

    private AccessibilityNodeInfo findChromeUrlFocusNode(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo urlNode = nodeInfo.focusSearch(View.FOCUS_BACKWARD);
        if (checkNullNode(urlNode) || AppExtensionUtils.isInApp(mContext, urlNode)) {
            Log.debug(TAG + "urlNode = null");
            return urlNode;
        }

        return urlNode;
    }

    /**
     * Starts from the input-focused node. If there is none, or AppExtensionUtils.isInApp reports
     * it, it searches one focus step from the root instead. An editable focused node is recorded
     * into the app collection; any other node is stepped past once in focus order.
     */
    private AccessibilityNodeInfo findFocusNode(AccessibilityNodeInfo nodeInfo){

        if (checkNullNode(nodeInfo)) return null;
        
        AccessibilityNodeInfo accountNode = nodeInfo.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        if (checkNullNode(accountNode) || AppExtensionUtils.isInApp(mContext, accountNode)){
            Log.debug(TAG + "accountNode = null");
            return searchFocusNode(nodeInfo);
        }

        if (AppExtensionHelper.equalsEditView(accountNode)){
            return searchAppNode(accountNode);
        }

        return searchFocusNode(accountNode);
    }

    private String findPackageNameByCurrentPage(){

        // Tries up to three times, because getRootInActiveWindow can return null or a system UI
        // window; after three misses it returns null.
        for (int i = 0; i < 3; i++) {
            AccessibilityNodeInfo nodeInfo = AppExtensionAccessibilityService.sAccessibilityService.getRootInActiveWindow();
            if (checkNullNode(nodeInfo)) continue;

            String packageName = nodeInfo.getPackageName().toString();
            if (TextUtils.equals(nodeInfo.getPackageName().toString(), "com.android.systemui")) continue;

            return packageName;
        }

        return null;
    }

    /**
     * Synchronizes on the class, so only the first caller's Context is kept and any Context passed
     * later is ignored.
     */
    public static StructureParser getInstance(Context context) {
        synchronized (StructureParser.class) {
            if (sInstance == null) {
                sInstance = new StructureParser(context);
            }
            return sInstance;
        }
    }

    private void iterateChildNodeInfo(AccessibilityNodeInfo nodeInfo) {
        iterateChildNodeInfo(nodeInfo, 0);
    }

    /**
     * Climbs the ancestor chain recursively and recycles each parent once the call above it
     * returns. It returns the node it was given, unchanged.
     */
    private AccessibilityNodeInfo iterateParentNodeInfo(AccessibilityNodeInfo nodeInfo) {

        AccessibilityNodeInfo parentNode = null;
        try {
            parentNode = nodeInfo.getParent();
        }catch (Exception e){
            Log.error("iterateParentNodeInfo: " + "getParent fail, " + e.getMessage());
        }
        if (parentNode != null) {
            iterateParentNodeInfo(parentNode);
            parentNode.recycle();
        }
        return nodeInfo;
    }

    private void parseAppAccountNode(final AccessibilityEvent event) {
        parseAppAccountNode(event, false);
    }

    /**
     * With opendController false, a null event or a missing service ends the parse at once. With
     * it true, the method also runs with a null event, as the notification and fill entry points
     * need.
     */
    private void parseAppAccountNode(final AccessibilityEvent event, boolean opendController) {

        if (checkNullEvent(event) && !opendController) return;

        AccessibilityNodeInfo rootNode = null;

        try {
            rootNode = AppExtensionAccessibilityService.sAccessibilityService.getRootInActiveWindow();
        }catch (Exception e){
            Log.error("parseAppNode: " + "getRootInActiveWindow fail, " + e.getMessage());
        }

        // Stops only when there is neither a current root nor a remembered one to fall back on.
        if (checkNullNode(rootNode) && checkNullNode(mLatestSourceNode)) return;

        AccessibilityNodeInfo parseAccountNode = null;
        AccessibilityNodeInfo parseValueNode = null;

        // Makes at most two passes: the first uses the live root, and the second the remembered
        // mLatestSourceNode if the first pass did not find both nodes.
        for (int i = 0; i < 2; i++) {

            // Avoid duplicate parse nodes
            mAppFieldCollection.clear();
            mAppFieldCollection.resetIndex();

            parseAccountNode = findFocusNode(rootNode);

            if (checkNullNode(parseAccountNode)) {
                Log.debug(TAG + "findAccountNode = null");
                // A missing node ends the parse unless the assistant was opened explicitly or the
                // autofill flag is set; in those cases the assistant still has to open even
                // without fields.
                if (!opendController && !AppExtensionHelper.isEnableFromAutofill()) return;
            }

            // The value node is the focus-order neighbour of the account node, so it is searched
            // only after the account node; a null account node gives a null value node.
            parseValueNode = searchFocusNode(parseAccountNode);

            if (checkNullNode(parseValueNode)){
                Log.debug(TAG + "findValueNode = null");
                if (!opendController && !AppExtensionHelper.isEnableFromAutofill()) return;
            }

            if (!checkNullNode(parseAccountNode) && !checkNullNode(parseValueNode)) {
                // Only a root that produced both nodes is remembered for later fallbacks.
                mLatestSourceNode = rootNode;
                break;
            } else {
                if (!checkNullNode(mLatestSourceNode)) {
                    // Retry with the last successfully parsed root
                    rootNode = mLatestSourceNode;
                } else if (checkNullNode(mLatestSourceNode)) {
                    break;
                }
            }
        }

        // If the controller wants to show the collected fields, the autofill flag is cleared
        // before opening. Otherwise an explicit open falls back to the notification route, which
        // has only the package name.
        if (mAppFieldCollection != null && mAppController.checkNeedsDisplay(mAppFieldCollection)) {
            AppExtensionHelper.setEnableFromAutofill(false);
            mAppController.openControllerByApp(mAppFieldCollection, null);
        } else {
            if (opendController || AppExtensionHelper.isEnableFromAutofill()) {
                Log.info("Open Assistant directly.");
                mAppController.openControllerByNotification(findPackageNameByCurrentPage(), null);
            }
        }
    }

    private void parseChromeAccountNode(AccessibilityEvent event) {
        parseChromeAccountNode(event, false);
    }

    /**
     * The starting node is the input-focused node of the active window when the assistant was
     * opened explicitly, or the last remembered node if there is none. For ordinary events it is
     * the event source.
     */
    private void parseChromeAccountNode(AccessibilityEvent event, boolean opendController) {

        if (checkNullEvent(event) && !opendController) return;

        AccessibilityNodeInfo rootNode = null;
        if (opendController) {
            rootNode = AppExtensionAccessibilityService.sAccessibilityService.getRootInActiveWindow();
            rootNode = rootNode != null ? rootNode.findFocus(AccessibilityNodeInfo.FOCUS_INPUT) : null;

            if (rootNode == null && mLatestSourceNode != null) {
                rootNode = mLatestSourceNode;
            }

        } else {
            rootNode = event.getSource();
        }

        if (checkNullNode(rootNode)) return;

        AccessibilityNodeInfo parentNode = rootNode.getParent();
        if (checkNullNode(parentNode))
            return;

        // Compared by reference, not with equals, so only the same node object is skipped.
        if (mCurrentNode == parentNode)
            return;

        mCurrentNode = parentNode;
        // Fetch info from the parent node
        int childCount = parentNode.getChildCount();

        // A parent with a single child gives too little context for the walk.
        // The walk then starts one level higher, and the child count is read from that node.
        if (childCount == 1) {
            AccessibilityNodeInfo upperNode = parentNode.getParent();
            if (!checkNullNode(upperNode)) {
                parentNode = upperNode;
                childCount = parentNode.getChildCount();
            }
        }

        // Clears the previous node map before the walk so that fields from an earlier page are not
        // mixed in.
        mChromeFieldCollection.resetNodeMap();
        for (int index = 0; index < childCount; index++) {
            AccessibilityNodeInfo fieldNode = parentNode.getChild(index);
            // Key value info iteration
            iterateChildNodeInfo(fieldNode);
        }

        mChromeController.openControllerByChrome(mChromeFieldCollection);

        // The node is remembered only after the controller has been handed the collection, so a
        // later explicit open can start again from here.
        mLatestSourceNode = rootNode;
    }

    /**
     * Returns true when either the accessibility service or the event is missing; callers treat
     * both cases the same.
     */
    private boolean checkNullEvent(final AccessibilityEvent event){

        if (AppExtensionAccessibilityService.sAccessibilityService == null
                || event == null) return true;

        return false;
    }

    private boolean checkNullNode(AccessibilityNodeInfo nodeInfo){

        if (nodeInfo == null) return true;

        return false;
    }

    /**
     * Looks one backward focus step from the window root for the address field. It returns the
     * root only when searchChromeUrlNode accepts that field, and callers check only for null.
     */
    private AccessibilityNodeInfo parseChromeUrlAccountNode(AccessibilityEvent event) {

        if (checkNullEvent(event)) return null;

        AccessibilityNodeInfo rootNode = null;

        try{
            rootNode = AppExtensionAccessibilityService.sAccessibilityService.getRootInActiveWindow();
        }catch (Exception e){
            Log.error("parseAppNode: " + "getRootInActiveWindow fail, " + e.getMessage());
        }

        if (checkNullNode(rootNode)) return null;

        AccessibilityNodeInfo parseUrlNode = findChromeUrlFocusNode(rootNode);

        if (checkNullNode(parseUrlNode)) {
            Log.debug(TAG + "findUrlNode = null");
            return null;
        }

        if(searchChromeUrlNode(parseUrlNode)) return rootNode;

        return null;
    }

    /**
     * Accepts only an editable node with a package name and text that UrlUtils.matchesWebUrl
     * accepts; the result is whatever setUrlNode returns.
     */
    private boolean searchChromeUrlNode(AccessibilityNodeInfo nodeInfo){

        if (checkNullNode(nodeInfo) || AppExtensionUtils.isInApp(mContext, nodeInfo)) return false;

        if(AppExtensionHelper.equalsEditView(nodeInfo)) {
            if (TextUtils.isEmpty(nodeInfo.getPackageName())) return false;
            if (!TextUtils.isEmpty(nodeInfo.getText())) {
                if (UrlUtils.matchesWebUrl(nodeInfo.getText().toString())) {
                    return mChromeFieldCollection.setUrlNode(nodeInfo);
                }
            }
        }

        return false;
    }

    /**
     * Skips null nodes and nodes that AppExtensionUtils.isInApp reports; otherwise returns what
     * setFillNode returns for the Chrome collection.
     */
    private AccessibilityNodeInfo searchChromeNode(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo) || AppExtensionUtils.isInApp(mContext, nodeInfo)) return null;

        return mChromeFieldCollection.setFillNode(nodeInfo);
    }

    private AccessibilityNodeInfo searchAppNode(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo) || AppExtensionUtils.isInApp(mContext, nodeInfo)) return null;

        return mAppFieldCollection.setFillNode(nodeInfo);
    }

    /**
     * Steps backward from a password field and forward from any other field, so the paired
     * neighbour is reached whichever of the two had focus. The neighbour is always recorded into
     * the app collection.
     */
    private AccessibilityNodeInfo searchFocusNode(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo valueNode = nodeInfo.focusSearch(nodeInfo.isPassword() ? View.FOCUS_BACKWARD : View.FOCUS_FORWARD);
        if (checkNullNode(valueNode) || AppExtensionUtils.isInApp(mContext, valueNode)) {
            Log.debug(TAG + "valueNode = null");
            return null;
        }

        return searchAppNode(valueNode);
    }

    /**
     * Steps once in focus order; if the neighbour is editable it is recorded. Otherwise
     * searchChromeFocusNodeII steps once more and records that node without an editable check, so
     * the walk goes at most two steps.
     */
    private AccessibilityNodeInfo searchChromeFocusNode(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo valueNode = nodeInfo.focusSearch(nodeInfo.isPassword() ? View.FOCUS_BACKWARD : View.FOCUS_FORWARD);
        if (checkNullNode(valueNode) || AppExtensionUtils.isInApp(mContext, valueNode)) {
            Log.debug(TAG + "valueNode = null");
            return null;
        }

        if (AppExtensionHelper.equalsEditView(valueNode)){
            return searchChromeNode(valueNode);
        }

        return searchChromeFocusNodeII(valueNode);
    }

    private AccessibilityNodeInfo searchChromeFocusNodeII(AccessibilityNodeInfo nodeInfo){
        if (checkNullNode(nodeInfo)) return null;

        AccessibilityNodeInfo valueNode = nodeInfo.focusSearch(nodeInfo.isPassword() ? View.FOCUS_BACKWARD : View.FOCUS_FORWARD);
        if (checkNullNode(valueNode) || AppExtensionUtils.isInApp(mContext, valueNode)) {
            Log.debug(TAG + "valueNode = null");
            return null;
        }

        return searchChromeNode(valueNode);
    }

    /**
     * Offers each node to setFillNode before its children, depth-first. Exceptions are caught at
     * the node where they are thrown, so only that node's remaining children are skipped and the
     * parent's loop goes on.
     */
    private void iterateChildNodeInfo(AccessibilityNodeInfo nodeInfo, int depth) {
        if (checkNullNode(nodeInfo) || AppExtensionUtils.isInApp(mContext, nodeInfo) ){
            return;
        }
        if(depth >= RECURSIVE_LAYERS_MAX_LENGTH){
            return;
        }
        try{
            mChromeFieldCollection.setFillNode(nodeInfo);

            int childCount = nodeInfo.getChildCount();
            if (childCount > 0) {
                // Key point: parse step by step (recursive)
                for (int i = 0; i < childCount; i++) {
                    AccessibilityNodeInfo childNode = nodeInfo.getChild(i);
                    iterateChildNodeInfo(childNode, depth + 1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marking the controller dismissible before clearing lets any open assistant close, since its
     * fields are gone.
     */
    public void clearAppCollection(){
        mAppController.canDismiss(true);
        mAppFieldCollection.clear();
    }

    public void clearCollection(){
        mAppController.canDismiss(true);
        mChromeController.canDismiss(true);
        mAppFieldCollection.clear();
        mChromeFieldCollection.clear();
    }

    public void clearChromeCollection(){
        mChromeController.canDismiss(true);
        mChromeFieldCollection.clear();
    }

    /**
     * For browsers the URL check runs first, and Chrome fields are parsed whether or not it
     * succeeds. The return value is true only when an address field was accepted; the app path
     * always returns false.
     */
    public boolean onFindFocusNode(AccessibilityEvent event) {

        if (!AppExtensionHelper.isBrowserApp(event)) {
            parseAppAccountNode(event);
        } else {
            if(parseChromeUrlAccountNode(event) != null) {
                parseChromeAccountNode(event);
                return true;
            }
            parseChromeAccountNode(event);
        }

        return false;
    }

    /**
     * Does nothing without the service or while an assistant is already started. Apps that
     * AppExtensionUtils.isInNeedsSkipApp reports get a toast instead of a parse.
     */
    public void onNotificationClicked(){
        if (AppExtensionAccessibilityService.sAccessibilityService != null) {

            if(AppExtensionController.isStart()) return;

            String packageName = findPackageNameByCurrentPage();
            String host = "";
            if(AppExtensionUtils.isInNeedsSkipApp(mContext, packageName)){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.app_extension_launch_notification_fail_toast), Toast.LENGTH_LONG).show();
            }else {
                if (TextUtils.equals(packageName, "com.android.chrome")) {
                    String url = findChromeUrlByCurrentPage();
                    host = CommonUtils.getHostFromURL(url);
                    mChromeController.openControllerByNotification(url);
                } else {
                    // Passes a null event with opendController true, so the app parse runs without
                    // an event and still opens the assistant if no fields are found.
                    parseAppAccountNode(null, true);
                }
            }
            // Recorded in every branch; host stays empty unless the Chrome branch derived it from
            // the page URL.
            UBMTracker.getInstance(mContext).recordLaunchAssistantFromNotification("ClickTriggerAppAssistantFromNotification", UBMProperty.actionSource.APPEXTENSION, host, packageName);
        }
    }

    /**
     * SelectionChanged to parse Chrome URL Field
     */
    public boolean onTextSelectionChanged(AccessibilityEvent event){

        // Only reads the address field; no Chrome form fields are collected on a selection change.
        if (AppExtensionHelper.isBrowserApp(event)) {
            if(parseChromeUrlAccountNode(event) != null)
                return true;
        }

        return false;
    }

    /**
     * Uses the same app or browser dispatch as onFindFocusNode but skips the URL lookup.
     */
    public void onWindowContentChanged(AccessibilityEvent event) {
        if (!AppExtensionHelper.isBrowserApp(event)) {
            parseAppAccountNode(event);
        } else {
            parseChromeAccountNode(event);
        }
    }

    /**
     * If the active controller has no fields yet, the page is parsed again with opendController
     * true before filling, so a fill request made before any event still has fields to work on.
     */
    public void performFilling(String token, SparseArray<PasswordField> fields) {

        if(!AppExtensionController.isChrome()) {
            if(mAppController.getFieldSize() == 0) {
                Log.debug(TAG + "re-parser app");
                parseAppAccountNode(null, true);
            }
            mAppController.performAppFilling(token, fields);
        }else {
            if(mChromeController.checkFieldisNull()) {
                Log.debug(TAG + "re-parser chrome");
                parseChromeAccountNode(null, true);
            }
            mChromeController.performChromeFilling(token, fields);
        }
    }

    public void resetFillIn(){
        mAppController.resetFillIn();
        mChromeController.resetFillIn();
    }

    public boolean isAppCanDismiss() {
        return mAppController.isCanDismiss();
    }

    public boolean isChromeCanDismiss() {
        return mChromeController.isCanDismiss();
    }

    /**
     * True when either controller is marked not dismissible.
     */
    public boolean hasUndismissibleController() {
        return !mAppController.isCanDismiss() || !mChromeController.isCanDismiss();
    }

    public void setDismiss(boolean canDismiss) {
        mAppController.canDismiss(canDismiss);
        mChromeController.canDismiss(canDismiss);
    }

    /**
     * True if either the app path or the Chrome path reports a completed fill.
     */
    public boolean isFilledIn(){
        return mAppController.isFilledIn() || mChromeController.isFilledIn();
    }
}
