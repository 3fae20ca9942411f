/*
 * Collects editable accessibility nodes from an app screen under consecutive integer keys, so a
 * controller can later visit them as 0, 1, 2 and fill them. setFillNode assigns each accepted node
 * the next key from currentIndex. clear empties the map but keeps currentIndex, so resetIndex is
 * what makes keys start at 0 again. clone copies the mapping, which lets a controller keep a
 * snapshot while the original collection is emptied and refilled.
 */
package com.pelsavio.directpass.extension.fill;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.extension.helper.AppExtensionHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFieldCollection implements Cloneable{

    static final Logger Log = LoggerFactory.getLogger(AppFieldCollection.class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;

    /**
     * Keys are the insertion positions assigned by setFillNode, and values are the nodes
     * themselves.
     */
    SparseArray<AccessibilityNodeInfo> appNodeInfoMap;
    private Context mContext;
    /**
     * Next key to hand out; clear does not reset it.
     */
    int currentIndex = 0;

    public AppFieldCollection(Context context){
        mContext = context;
        appNodeInfoMap = new SparseArray<>();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        AppFieldCollection cloneNode = (AppFieldCollection) super.clone();
        // The clone gets its own mapping, so clearing the original later leaves the snapshot
        // intact; the nodes themselves are shared by both.
        cloneNode.appNodeInfoMap = appNodeInfoMap.clone();
        cloneNode.currentIndex = currentIndex;
        return cloneNode;
    }

    public int getCollectionSize() {
        for (int i = 0; i < appNodeInfoMap.size(); i++) {
            appNodeInfoMap.keyAt(i);
        }
        return appNodeInfoMap.size();
    }

    public AccessibilityNodeInfo getFillNode(int key){
        if(appNodeInfoMap == null){
            return null;
        }
        return appNodeInfoMap.get(key);
    }


    public boolean isInApp(String packageName){
        boolean result = false;
        int size = appNodeInfoMap.size();
        if(size > 0){
            // Looks up key 0, the first node stored since the last resetIndex.
            AccessibilityNodeInfo firstNode = appNodeInfoMap.get(0);
            if(AppExtensionHelper.containsPackageName(firstNode, packageName)
                    && AppExtensionHelper.equalsEditView(firstNode)){
                result = true;
            }
        }
        return result;
    }

    public AccessibilityNodeInfo setFillNode(AccessibilityNodeInfo node){
        // Non-edit views and nodes without a package name return null and use up no key, so stored
        // keys stay contiguous.
        if(AppExtensionHelper.equalsEditView(node) && !TextUtils.isEmpty(node.getPackageName())){
            appNodeInfoMap.put(currentIndex, node);
            currentIndex++;
            return node;
        }
        return null;
    }

    public void clear(){
        // currentIndex is untouched, so new nodes continue from the old key unless resetIndex is
        // called as well.
        appNodeInfoMap.clear();
    }

    public boolean isNullCollection(){
       return appNodeInfoMap == null || appNodeInfoMap.size() == 0;
    }

    public void resetIndex(){
        currentIndex = 0;
    }


}
