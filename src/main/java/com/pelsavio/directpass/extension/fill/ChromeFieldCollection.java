/*
 * Gathers the editable nodes of a browser page under insertion-order keys, together with the
 * address-bar node and the page's domain name. setFillNode stores every edit view under the next
 * currentIndex. getUrlNode can search the stored nodes for one whose text looks like a web URL.
 * setUrlNode compares the URL text with a static last value shared by all instances, so it reports
 * each distinct URL change only once in the process. resetNodeMap clears both the nodes and the
 * key counter, while clear keeps the counter.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.utils.UrlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeFieldCollection implements Cloneable{

    static final Logger Log = LoggerFactory.getLogger(ChromeFieldCollection.class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;
    /**
     * Static, so it is shared by every instance and clone; it starts empty, so the first non-empty
     * URL counts as a change.
     */
    private static String sLastUrlText = "";
    private static final int INDEX_URL_NODE = -1;

    SparseArray<AccessibilityNodeInfo> chromeNodeInfoMap;
    private Context mContext;
    AccessibilityNodeInfo chromeUrlNode;
    String currentDomainName;
    int currentIndex = 0;

    public ChromeFieldCollection(Context context){
        mContext = context;
        chromeNodeInfoMap = new SparseArray<>();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ChromeFieldCollection cloneNode = (ChromeFieldCollection) super.clone();
        // The node mapping is copied, while the URL node and domain name are the same references
        // as in the original.
        cloneNode.chromeNodeInfoMap = chromeNodeInfoMap.clone();
        cloneNode.chromeUrlNode = chromeUrlNode;
        cloneNode.currentDomainName = currentDomainName;
        cloneNode.currentIndex = currentIndex;
        return cloneNode;
    }

    public int getCollectionSize() {
        for (int i = 0; i < chromeNodeInfoMap.size(); i++) {
            chromeNodeInfoMap.get(i);
        }
        return chromeNodeInfoMap.size();
    }

    public AccessibilityNodeInfo getFillNode(int key){
        if(chromeNodeInfoMap == null){
            return null;
        }
        return chromeNodeInfoMap.get(key);
    }

    public AccessibilityNodeInfo getUrlNode(boolean createNode){
        if(createNode && chromeUrlNode == null){

            for (int i = 0; i < chromeNodeInfoMap.size(); i++) {
                if(chromeNodeInfoMap.get(i)!=null
                        && UrlUtils.matchesWebUrl(String.valueOf(chromeNodeInfoMap.get(i).getText()))){
                    chromeUrlNode = chromeNodeInfoMap.get(i);
                }
            }
        }
        return chromeUrlNode;
    }


    /**
     * Returns true when two successive non-null nodes in key order share the same non-empty text:
     * texts "a","a" give true, while "","" give false because an empty previous value is skipped.
     */
    public boolean isTheSameValue(){
        CharSequence lastValue = "";
        for (int i = 0; i < chromeNodeInfoMap.size(); i++) {
            if(chromeNodeInfoMap.get(i)!=null){
                if(!TextUtils.isEmpty(lastValue) && TextUtils.equals(lastValue, chromeNodeInfoMap.get(i).getText())){
                    return true;
                }
                lastValue = chromeNodeInfoMap.get(i).getText();
            }
        }
        return false;
    }

    public void resetNodeMap(){
        currentIndex = 0;
        chromeNodeInfoMap.clear();
    }


    public void setCurrentDomainName(String domainName) {
        Log.info(TAG + "currentDomainName: " + domainName);
        currentDomainName = domainName;
    }

    /**
     * Unlike the app collection, no package name is required, and a non-edit node is returned
     * unchanged without being stored.
     */
    public AccessibilityNodeInfo setFillNode(AccessibilityNodeInfo node){
        if(AppExtensionHelper.equalsEditView(node)){
            chromeNodeInfoMap.put(currentIndex, node);
            currentIndex++;
        }
        return node;
    }

    /**
     * Stores the URL node and reports whether its text differs from the last seen URL.
     */
    public boolean setUrlNode(AccessibilityNodeInfo urlNode){
        String urlText = "";
        // A null node or null text counts as an empty URL, so a change from a URL to no URL also
        // reports true.
        if(urlNode!=null && urlNode.getText()!=null){
            urlText = urlNode.getText().toString();
        }
        chromeUrlNode = urlNode;

        // With last "x.com", a new "x.com" returns false; "y.com" returns true and becomes the
        // remembered value.
        if(!TextUtils.equals(sLastUrlText, urlText)){
            sLastUrlText = urlText;
            return true;

        }
        return false;
    }

    public void clear(){
        chromeNodeInfoMap.clear();
    }

    public String getCurrentDomainName() {
        return currentDomainName;
    }

    public int getFillNodeKey(int position){

        // position is an index into the sorted keys, 0 to size-1, not a key itself; the range is
        // not checked here.
        return  chromeNodeInfoMap.keyAt(position);
    }

    public boolean isNullCollection(){
        return chromeNodeInfoMap == null || chromeNodeInfoMap.size() == 0;
    }

}
