/*
 * Lists predefined websites below one header row, filters them by keyword, and fills in site icons
 * asynchronously. The constructor loads the sites and queues a favicon task for each site that has
 * a URL, keyed by its index in mWebsiteSet. Each finished task picks and resizes an icon, caches
 * it by host, and redraws the matching row through refreshList. Binding turns adapter positions
 * into list indexes using mShift and the inherited header count, and reads the filtered list while
 * a search is active. Tapping a site posts a PasscardTemplateEvent on the default EventBus.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PasscardTemplateEvent;
import com.pelsavio.directpass.favicon.FaviconParserTask;
import com.pelsavio.directpass.helper.FaviconParserHelper;
import com.pelsavio.directpass.helper.PredefineListHelper;
import com.pelsavio.directpass.model.Favicon;
import com.pelsavio.directpass.model.PredefineWebsites;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter to show image card
 */
public class HeaderBottomItemAdapter extends BaseMultipleItemAdapter {
    static final Logger Log = LoggerFactory.getLogger(HeaderBottomItemAdapter.class);

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mView;

        BottomViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.item_image_view);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Holds one site card; onBindViewHolder copies mSiteName and mSiteURL in so the click handler
     * can post them.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mCardView;
        public ImageView mLogoImage;
        public TextView mSiteNameTxt;
        public String mSiteURL = "";
        public String mSiteName = "";

        public ContentViewHolder(View v) {
            super(v);
            mCardView = (FrameLayout) v.findViewById(R.id.cv_item);
            mLogoImage = (ImageView) v.findViewById(R.id.siteLogo);
            mSiteNameTxt = (TextView) v.findViewById(R.id.siteName);

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.debug("siteLogo:" + mLogoImage.getTag());
                    Log.debug("siteName:" + mSiteNameTxt.getText());
                    Log.debug("siteURL:" + mSiteURL);
                    // The logo tag must already hold the item's image id from binding; it is
                    // parsed back to an int, and a missing tag would throw here.
                    EventBus.getDefault().post(new PasscardTemplateEvent(Integer.parseInt(mLogoImage.getTag().toString()), mSiteName, mSiteURL));
                }
            });
        }
    }

    /**
     * compareTo orders items by name, and both content-description methods treat an empty URL as
     * the add-password entry.
     */
    public class WebsiteItem implements Comparable<WebsiteItem> {
        public String name;
        public String url;
        public String preParseIconURL;
        public Bitmap icon;
        public int imageID;


        public WebsiteItem(String name, String url, String preParseIconURL, int imageID) {
            this.name = name;
            this.url = url;
            this.preParseIconURL = preParseIconURL;
            this.imageID = imageID;
            this.icon = null;
        }

        String getWebsiteTextContentDescription() {
            if(TextUtils.isEmpty(this.url)) {
                return "btn_predefined_website_AddPassword";
            }
            return "btn_predefined_website_" + this.name;
        }

        public String getWebsiteItemContentDescription() {
            if(TextUtils.isEmpty(this.url)) {
                return "btn_predefined_website_AddPassword";
            }
            return "btn_predefined_website_item";
        }

        @Override
        public int compareTo(@NonNull WebsiteItem o) {
            return this.name.compareTo(o.name);
        }
    }

    private FaviconParserHelper mFaviconParserHelper;

    /**
     * A site's index in this list is its favicon task index, so the order must not change after
     * loadFavicon queues tasks.
     */
    private ArrayList<WebsiteItem> mWebsiteSet;
    /**
     * Holds the same WebsiteItem objects as mWebsiteSet, so icons that arrive later also show in
     * search results.
     */
    private ArrayList<WebsiteItem> mFilterWebsiteSet;
    private Context mCtx;
    /**
     * Set to 1 when the constructor's shift flag is true, else 0; binding adds it to the position
     * and subtracts the header count.
     */
    private int mShift;
    /**
     * Holds the layout id for the header, or -1 for the default showcase header.
     */
    private int mOverrideHeader;

    private String mSearchKeyWord;
    private boolean isSearch;

    /**
     * The items must exist before loadFavicon runs, since its tasks are created from mWebsiteSet
     * indexes.
     */
    public HeaderBottomItemAdapter(Context context, Boolean shift) {
        super(context);
        mWebsiteSet = new ArrayList<>();
        mFilterWebsiteSet = new ArrayList<>();
        mShift = 0;
        mOverrideHeader = -1;
        mSearchKeyWord = null;
        isSearch = false;
        mFaviconParserHelper = FaviconParserHelper.getInstance(context);
        initWebSiteItem();
        loadFavicon();
        if (shift) {
            mShift = 1;
        }
        // With one header row and no bottom rows, adapter position 0 is the header.
        mHeaderCount = 1;
        mBottomCount = 0;
        mCtx = context;
        mOverrideHeader = -1;
    }

    private FaviconParserTask.FaviconParserListener mFaviconParserListener = new FaviconParserTask.FaviconParserListener() {
        @Override
        public void onTaskFinished(FaviconParserTask task, ArrayList<Favicon> faviconsResult, boolean faviconsIcon) {
            Collections.sort(faviconsResult);
            float thresHeight = task.getSuitableSize();
            Favicon _finalIcon = null;
            int index = task.index;
            // Without the flag, the first icon is kept, then replaced by any taller one, and the
            // loop stops once the kept icon reaches the threshold height; the first pick skips
            // that check through continue. With the flag, the first sorted result is used
            // directly.
            if (!faviconsIcon) {

                for (Favicon icon : faviconsResult) {
                    if (mWebsiteSet.get(index).icon == null) {
                        mWebsiteSet.get(index).icon = icon.getIcon();
                        _finalIcon = icon;
                        continue;
                    } else if (icon.getIcon().getHeight() > mWebsiteSet.get(index).icon.getHeight()) {
                        mWebsiteSet.get(index).icon = icon.getIcon();
                        _finalIcon = icon;
                    }
                    if (mWebsiteSet.get(index).icon.getHeight() >= thresHeight) {
                        break;
                    }
                }
            } else {
                _finalIcon = faviconsResult.get(0);

            }
            if (_finalIcon != null) {
                // An icon smaller than the threshold in both dimensions is enlarged: its longer
                // side is doubled and capped at the threshold, and the other side is scaled by the
                // same ratio. For an icon 16 wide and 12 high with threshold 40, the target is 32
                // and the ratio 32/16 = 2, giving 32 by 24.
                if (_finalIcon.getHeight() < thresHeight && _finalIcon.getWidth() < thresHeight) {
                    float expandHeight = _finalIcon.getHeight() > _finalIcon.getWidth() ? _finalIcon.getHeight() : _finalIcon.getWidth();
                    expandHeight *= 2;
                    if (expandHeight > thresHeight) {
                        expandHeight = thresHeight;
                    }
                    if (_finalIcon.getHeight() > _finalIcon.getWidth()) {
                        float ratio = expandHeight / (float) _finalIcon.getHeight();
                        _finalIcon.resize((int) ((float) _finalIcon.getWidth() * ratio), (int) expandHeight);
                    } else {
                        float ratio = expandHeight / (float) _finalIcon.getWidth();
                        _finalIcon.resize((int) expandHeight, (int) ((float) _finalIcon.getHeight() * ratio));
                    }
                }
                mWebsiteSet.get(index).icon = _finalIcon.getIcon();
                // Only icons chosen in the first branch are cached, keyed by the URL's host; a
                // malformed URL just skips caching.
                if (!faviconsIcon) {
                    try {
                        mFaviconParserHelper.cacheFavicon(mWebsiteSet.get(index).icon, new URL(mWebsiteSet.get(index).url).getHost());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Called even when no icon was chosen, so the row is redrawn either way.
            refreshList(index);
        }
    };

    private void initWebSiteItem() {

        PredefineWebsites pwList = PredefineListHelper.getInstance(mContext).loadPredefineList();

        List<PredefineWebsites.SiteListBean> website_list = pwList.getSite_list();
        // Each site starts with the default web image id, which binding later puts in the logo tag
        // that the click handler posts.
        for (int i = 0; i < website_list.size(); i++) {
            mWebsiteSet.add(new WebsiteItem(website_list.get(i).getWebsite_name(), website_list.get(i).getLogin_url(), website_list.get(i).getIcon_url(), R.drawable.img_web_default));
        }
    }

    private void loadFavicon() {
        // The requested icon size is 40 dp converted to pixels for the current display.
        int iconSize = (int) CommonUtils.convertDpToPixel(40, mContext);

        // An expired cache is wiped and its expiry reset before any task is queued.
        if (mFaviconParserHelper.checkExpiredOfFavicon()) {
            Log.debug("Favicon cache expired, clear all cache");
            mFaviconParserHelper.clearAllCache();
            mFaviconParserHelper.setExpiredOfFavicon();
        }

        //Clear queue to cancel the task which started last time.
        mFaviconParserHelper.clearQueue();

        mFaviconParserHelper.initThreadPool();

        // Sites with a null or empty URL get no task and keep their default image.
        for (int i = 0; i < mWebsiteSet.size(); i++) {
            if (mWebsiteSet.get(i).url != null && !TextUtils.equals(mWebsiteSet.get(i).url, "")) {
                mFaviconParserHelper.addTask(mFaviconParserHelper.createTask(i, mWebsiteSet.get(i).url, mWebsiteSet.get(i).preParseIconURL,
                        iconSize, mFaviconParserListener));
            }
        }
    }

    /**
     * Takes a list index: the task one before it gets priority -2, and the tasks THREAD_POOL_SIZE
     * further forward and back get 10. FaviconParserHelper decides what these values mean.
     */
    private void adjustTaskPriority(int position){
        //increase the priority to get the favicon first
        mFaviconParserHelper.setTaskPriority(position - 1, -2);
        mFaviconParserHelper.setTaskPriority(position - 1 + FaviconParserHelper.THREAD_POOL_SIZE, 10);
        mFaviconParserHelper.setTaskPriority(position - 1 - FaviconParserHelper.THREAD_POOL_SIZE, 10);
    }

    /**
     * mCtx must be an Activity because of the cast; with no context the update is dropped.
     */
    private void refreshList(final int index) {

        if (null == mCtx) {
            return;
        }

        ((Activity) mCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside the UI-thread runnable, so it binds to the main
                // looper and defers the notify to a later message.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In search mode the index refers to mWebsiteSet, not the filtered list,
                        // so the whole list is refreshed instead of one row.
                        if (isSearch) {
                            notifyDataSetChanged();
                        } else {
                            // Reverses the binding offset: with mShift 0 and one header, index 2
                            // maps to adapter position 3.
                            notifyItemChanged(mShift == 1 ? index : index + 1);
                        }
                    }
                });
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        int itemCount = getContentItemCount();
        // With one header, ten items and no bottom rows, position 0 is the header and positions 1
        // to 10 are content; the bottom branch is skipped while mBottomCount is 0.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //Header
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else if (mBottomCount != 0 && position >= (mHeaderCount + itemCount)) {
            //Bottom
            return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
        } else {
            //Content
            return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WebsiteItem data;
        if (viewHolder instanceof HeaderViewHolder) {
            return;
        }
        if (viewHolder instanceof ContentViewHolder) {
            // Turns an adapter position into a list index: position 3 becomes 2 when mShift is 0
            // and mHeaderCount is 1.
            position += (mShift - mHeaderCount);
            data = isSearch ? mFilterWebsiteSet.get(position) : mWebsiteSet.get(position);

            // Raises the favicon task priority for rows that are about to show without an icon.
            if(!data.name.equals("") && null == mWebsiteSet.get(position).icon){
                adjustTaskPriority(position);
            }

            String text = data.name;
            // An empty URL marks the add-website entry. Its label comes from a string resource
            // with #keyword# replaced by the item name, such as the search text when nothing
            // matched.
            if (TextUtils.isEmpty(data.url)) {
                StringBuilder stringBuilder = new StringBuilder();
                if (TextUtils.equals(data.name, "")) {
                    stringBuilder.append(mCtx.getResources().getString(R.string.passcard_item_default_button_text));
                } else {
                    stringBuilder.append(mCtx.getResources().getString(R.string.passcard_item_button_text));
                }
                text = stringBuilder.toString().replace("#keyword#", data.name);
            }
            ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
            contentViewHolder.mSiteName = data.name;
            contentViewHolder.mSiteNameTxt.setText(text);
            contentViewHolder.mSiteURL = data.url;
            // Without a loaded icon, the add entry shows the add image and other sites show the
            // default web image.
            if (data.icon == null) {
                ((ContentViewHolder) viewHolder).mLogoImage.setImageResource(TextUtils.isEmpty(contentViewHolder.mSiteURL)
                        ? R.drawable.ic_add_pw : R.drawable.img_web_default);
            } else {
                ((ContentViewHolder) viewHolder).mLogoImage.setImageBitmap(data.icon);
            }

            ((ContentViewHolder) viewHolder).mLogoImage.setTag(data.imageID);

            // The content descriptions come from WebsiteItem, so the card and its text get
            // separate labels for the add entry and for sites.
            Automation.setContentDescription(((ContentViewHolder) viewHolder).mCardView, data.getWebsiteItemContentDescription());
            Automation.setContentDescription(((ContentViewHolder) viewHolder).mSiteNameTxt, data.getWebsiteTextContentDescription());
            return;
        } else if (viewHolder instanceof BottomViewHolder) {
            ((BottomViewHolder) viewHolder).mView.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        // overrideHeaderView must be called before the header holder is created for the override
        // to take effect.
        if (mOverrideHeader != -1) {
            View view = mLayoutInflater.inflate(mOverrideHeader, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = mLayoutInflater.inflate(R.layout.showcaseheader, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return onCreateHeaderView(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            return onCreateContentView(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return onCreateBottomView(parent);
        }
        // Any view type other than header, content or bottom gets no holder.
        return null;
    }


    /**
     * TextUtils.isEmpty also covers null, so a null or empty keyword leaves search mode and shows
     * the full list.
     */
    public void searchList(String keyword) {
        if (!TextUtils.isEmpty(keyword) && keyword != null) {
            String searchKey = keyword.toLowerCase();
            isSearch = true;
            // Matching ignores case because the keyword and site name are both lower-cased. A site
            // is kept if its name contains the keyword or, failing that, its URL host does.
            mFilterWebsiteSet.clear();

            for (WebsiteItem websiteItem : mWebsiteSet) {

                String siteName = websiteItem.name.toLowerCase();

                if(siteName.contains(searchKey)) {
                    mFilterWebsiteSet.add(websiteItem);
                    continue;
                }

                // Otherwise match the keyword against the site's hostname
                if(!TextUtils.isEmpty(websiteItem.url)) {
                    try {
                        URL url = new URL(websiteItem.url.toLowerCase());
                        String hostname = url.getHost();
                        if(!TextUtils.isEmpty(hostname)) {
                            if (hostname.contains(searchKey))
                                mFilterWebsiteSet.add(websiteItem);
                        }
                    } catch (MalformedURLException e) {
                        // A URL that cannot be parsed is logged, and the site is skipped for host
                        // matching only.
                        Log.debug("Url invalid: " + websiteItem.url);
                    }
                }
            }
            /*
             * Show "Add WebSite" button if nothing matched.
             */
            if (mFilterWebsiteSet.size() == 0) {
                // The placeholder takes the lower-cased keyword as its name and an empty URL, so
                // onBindViewHolder shows it as the add entry.
                mFilterWebsiteSet.add(new WebsiteItem(searchKey, "", "", R.drawable.ic_add_pw));
            }
        } else {
            isSearch = false;
        }
        // Notifies in both branches, since the row count changes when entering or leaving search.
        notifyDataSetChanged();
    }

    public void overrideHeaderView(int id) {
        mOverrideHeader = id;
    }

    /**
     * Counts only content rows, from whichever list is active.
     */
    @Override
    public int getContentItemCount() {
        return isSearch ? mFilterWebsiteSet.size() : mWebsiteSet.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        // Bottom rows are inflated here but hidden during binding.
        View view = mLayoutInflater.inflate(R.layout.item_image, parent, false);
        return new BottomViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.showcase_card_list_item, parent, false);
        return new ContentViewHolder(v);
    }

}
