/*
 * Shows a list of saved password cards in a RecyclerView, with one extra footer row that opens the
 * full list, and a search mode that shows filtered cards instead. The full list and the filtered
 * list are wrapped in item models that carry an expanded flag; binding reads that flag to show or
 * hide a details panel with the decrypted account and masked password rows that can be copied.
 * Sorting, search matching and row dimming depend on the license, trial and mode settings read
 * through AccountStatusHelper. Clicks on rows and on the footer are forwarded to the Callback, and
 * each click on a locked row shows a toast instead. Several fields used here (the context,
 * inflater, handler, search list, search-mode flag and sort type) come from the base class.
 */
package com.pelsavio.directpass.extension.ui;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.LoggerFactory;

public class AppExtensionPasswordListAdapter extends BaseAdapter implements Filterable {

    /**
     * The ordinals are used as the RecyclerView view type ints, so CONTENT is 0 and FOOTER is 1.
     */
    public enum VIEW_TYPE {
        CONTENT, FOOTER
    }

    private static final MyLogger Log
            = new MyLogger(LoggerFactory.getLogger(AppExtensionPasswordListAdapter.class), "[NAL][Adaptor] ");
    /**
     * Fixed eight-character mask shown for every password field regardless of its real length; the
     * real value is only reached through the copy button.
     */
    private static final CharSequence PASSWORD_MASK = "********";

    // mFilteredList for search
    private List<AppExtPasscardItemModel> mFilteredList;
    /**
     * The full list of cards in display order; notifySortChanged sorts it in place, and
     * constructor and replaceData replace it with freshly wrapped models.
     */
    private List<AppExtPasscardItemModel> mItems;
    private Callback mListener;
    /**
     * The value 1 hides the footer's show-all row and switches non-premium dimming from the
     * per-card editable flag to a position-based free limit.
     */
    private int mCurrentState;

    private String mSearchData;

    /**
     * Told to scroll to a row's adapter position when its details button is tapped; may be null,
     * in which case no scrolling happens.
     */
    protected OnScrollListener mOnScrollListener;

    /**
     * Set through setValues and passed back unchanged when the footer is clicked.
     */
    private boolean mIsChrome = false;
    private String mPackageName;
    private String mText;

    // for freemium user
    private int mPasswordLimitCount;

    /**
     * Shared by every row holder so that a new toast cancels the one still on screen rather than
     * queueing behind it.
     */
    private Toast mToast;

    private Handler mUIHandler;

    /**
     * Receives the user actions this adapter detects; the adapter passes positions, the current
     * state and the values stored by setValues.
     */
    public interface Callback {
        void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean item);
        void onAddPasswordItemClick(int currentState, boolean isChrome, String packageName, String text);
        void onAllListItemClick(int currentState, boolean isChrome, String packageName, String text);
        void onDetailsClick(int position, View itemView,
                            UserDataResponse.DataBean.PasscardBean item, RelativeLayout domainLayout);
        void onSearchResult(boolean hasResult, String searchData);
    }

    /**
     * Wraps one card with its expanded flag. A new model always starts collapsed, so rewrapping a
     * list resets every row to collapsed.
     */
    public class AppExtPasscardItemModel {

        private UserDataResponse.DataBean.PasscardBean bean;
        private boolean expanded;

        public AppExtPasscardItemModel(final UserDataResponse.DataBean.PasscardBean bean) {
            setData(bean);
            expanded = false;
        }

        public UserDataResponse.DataBean.PasscardBean getBean() {
            return bean;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setData(final UserDataResponse.DataBean.PasscardBean bean) {
            this.bean = bean;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * Holder for the single footer row; its show-all area reports the current state and the stored
     * setValues fields to the callback.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        View item;
        RelativeLayout showAllLayout;
        TextView showAllTextView;
        LinearLayout descriptionLayout;
        ImageView descriptionImageView;
        TextView descriptionTextView;
        View divider;

        public FooterViewHolder(View item) {
            super(item);
            this.item = item;
            showAllLayout = item.findViewById(R.id.show_all_layout);
            showAllTextView = item.findViewById(R.id.text_show_all);
            descriptionLayout = item.findViewById(R.id.description_layout);
            descriptionImageView = item.findViewById(R.id.description_image);
            descriptionTextView = item.findViewById(R.id.description_text);
            divider = item.findViewById(R.id.divider);

            // The span's click does nothing; clicks are handled by the layout listener below, and
            // the span together with the gray color span only changes how the text is drawn across
            // its whole length.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }
            };

            SpannableString spannableString = new SpannableString(showAllTextView.getText().toString());
            spannableString.setSpan(clickableSpan, 0, showAllTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.gray_black)),
                    0, showAllTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showAllTextView.setText(spannableString);

            // Reads the fields at click time, so later setCurrentState or setValues calls are
            // reflected without rebinding.
            showAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAllListItemClick(mCurrentState, mIsChrome, mPackageName, mText);
                }
            });

        }
    }
    /**
     * Holder for one card row, covering the dimmable part, the domain badge, title, account, the
     * details toggle button and the divider.
     */
    public class PassCardViewHolder extends RecyclerView.ViewHolder {

        View view;
        LinearLayout alphaLayout;
        RelativeLayout domainLayout;
        ImageView domainImage;
        TextView domainText;

        TextView title;
        TextView account;
        ImageButton detailsButton;
        View divider;

        public PassCardViewHolder(View view) {
            super(view);
            this.view = view;
            alphaLayout = itemView.findViewById(R.id.alpha_layout);
            domainLayout = itemView.findViewById(R.id.domain_layout);
            domainImage = itemView.findViewById(R.id.domain_img);
            domainText = itemView.findViewById(R.id.domain_text);

            title = (TextView) view.findViewById(R.id.password_title);
            account = (TextView) view.findViewById(R.id.password_account);
            detailsButton = view.findViewById(R.id.btn_details);
            divider = view.findViewById(R.id.divider);

            // A click first checks the local-mode trial, then the per-card editable flag; only a
            // row that passes both reaches onPasswordItemClick with a translated position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataResponse.DataBean.PasscardBean bean = getCurrentItemBean();

                    // In local mode the editable flag is not consulted: an expired trial blocks
                    // every row with a toast, otherwise the click goes straight to the callback.
                    if (AccountStatusHelper.isLocalMode(mContext)) {
                        if(AccountStatusHelper.isTrialExpired(mContext))
                            showToast(PassCardViewHolder.this.getOuter().
                                    mContext.getString(R.string.app_extension_toast_click_trial_license_expired));
                        else
                            mListener.onPasswordItemClick(getOuter().updateCurrentPosition(getAdapterPosition()), getCurrentItemBean());
                        return;
                    }

                    // A card whose editable flag is 0 is outside the free allowance; the limit is
                    // reread so the toast shows the current count, e.g. a limit of 5 fills the
                    // message with "5".
                    if (bean != null && bean.getEditable() == 0) {
                        mPasswordLimitCount = PassCardUtils.getPasswordLimitCount(mContext);
                        showToast(PassCardViewHolder.this.getOuter().
                                mContext.getString(R.string.app_extension_toast_click_free_license, String.valueOf(mPasswordLimitCount)));
                        return;
                    }

                    mListener.onPasswordItemClick(getOuter().updateCurrentPosition(getAdapterPosition()), getCurrentItemBean());
                }
            });
        }

        private UserDataResponse.DataBean.PasscardBean getCurrentItemBean() {
            return getCurrentItemModel().getBean();
        }

        /**
         * Looks up the model behind this holder's current adapter position, and returns null when
         * the lookup throws or the full list is empty.
         */
        private AppExtPasscardItemModel getCurrentItemModel() {
            int position = getAdapterPosition();
            AppExtPasscardItemModel item = null;
            try {
                // Search rows have no footer or offset, so the adapter position indexes the
                // filtered list directly.
                if (mIsSearchMode) {
                    item = mFilteredList.get(position);
                } else {
                    // Outside search mode the adapter position is first converted by the base
                    // class's updateCurrentPosition before indexing the full list.
                    position = AppExtensionPasswordListAdapter.this.updateCurrentPosition(position);
                    if (mItems.size() > 0)
                        item = mItems.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * Cancels the previous toast held in the shared field before showing the new one, so rapid
         * clicks on locked rows show only the latest message.
         */
        protected void showToast(final String toastStr) {
            if (mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(mContext, toastStr, Toast.LENGTH_LONG);
            mToast.show();
        }

        /**
         * Gives code inside the anonymous listener access to the enclosing adapter instance.
         */
        final AppExtensionPasswordListAdapter getOuter() {
            return AppExtensionPasswordListAdapter.this;
        }
    }

    /**
     * Wraps the given cards, reads the free limit, sorts and then builds the search index; the
     * search list is created before buildSearchList posts its rebuild.
     */
    public AppExtensionPasswordListAdapter(Context context, List<UserDataResponse.DataBean.PasscardBean> items, int currentState, Callback callback) {
        mContext = context;
        mItems = convertBeansToItemModels(items);
        mCurrentState = currentState;
        mListener = callback;
        mInflater = LayoutInflater.from(mContext);
        mFilteredList = new ArrayList<>();
        mSearchList = new ArrayList<>();

        mPasswordLimitCount = PassCardUtils.getPasswordLimitCount(mContext);
        mUIHandler = new Handler(Looper.getMainLooper());

        // Sorting runs before the search index is built, and it also triggers the first
        // notifyDataSetChanged.
        notifySortChanged();
        buildSearchList();
    }

    /**
     * Turns the details arrow between 0 and 180 degrees over 500 ms, starting from its current
     * rotation: 0 goes to 180, and any nonzero angle, such as 90 when tapped mid-turn, goes back
     * to 0.
     */
    private void animateDetailsButton(final ImageButton button) {
        float from = button.getRotation();
        float to = from == 0 ? 180 : 0;
        Log.debug("animateDetailsButton: from=" + Float.toString(from) + ", to=" + Float.toString(to));
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                button.setRotation(value);
            }
        });
        anim.start();
    }

    /**
     * Rebuilds the lowercase search index from the full list on the base class's handler, so the
     * work runs later on that handler's thread rather than inside this call.
     */
    private void buildSearchList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Log.debug("Build search start... " + mSearchList.size());

                mSearchList.clear();
                List<AppExtPasscardItemModel> tmp = new ArrayList<>();
                // Iterates over a copy of the full list, so a later replacement of the field does
                // not change the snapshot being indexed.
                tmp.addAll(mItems);

                for(AppExtPasscardItemModel m: tmp){
                    UserDataResponse.DataBean.PasscardBean passcardBean = m.getBean();
                    // Cards without a display name never enter the index and so can never match a
                    // search.
                    if(TextUtils.isEmpty(passcardBean.getDisplayName()))
                        continue;
                    String name = "";
                    String domain = "";
                    if (!TextUtils.isEmpty(passcardBean.getDisplayName())) {
                        name = passcardBean.getDisplayName().toLowerCase();
                    }
                    if (!TextUtils.isEmpty(passcardBean.getDomain()) && !TextUtils.isEmpty(passcardBean.getDomain())) {
                        domain = passcardBean.getDomain().toLowerCase();
                    }
                    SearchItem searchItem = new SearchItem(passcardBean, name, domain);
                    mSearchList.add(searchItem);
                }
            }
        });
        Log.debug("Build search end... " + mSearchList.size());
    }

    /**
     * Hides both dividers, the account row and all four password rows; a null view is ignored, and
     * the item layout must contain every one of these ids.
     */
    private void collapseDetailsPanel(final View itemView) {

        Log.debug("Enter collapseDetailsPanel");
        if (itemView == null)
            return;

        View v = itemView.findViewById(R.id.divider_up);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.divider_down);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.field_account);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.field_password);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.field_password2);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.field_password3);
        v.setVisibility(View.GONE);

        v = itemView.findViewById(R.id.field_password4);
        v.setVisibility(View.GONE);
    }

    /**
     * Wraps each card in a new collapsed model in the same order; a null list logs an error and
     * yields an empty list rather than null.
     */
    private List<AppExtPasscardItemModel> convertBeansToItemModels(List<UserDataResponse.DataBean.PasscardBean> beans) {
        List<AppExtPasscardItemModel> items = new ArrayList<>();
        if (beans == null) {
            Log.error("convertBeansToItemModels: null list given");
            return items;
        }
        for (int i = 0; i < beans.size(); i++) {
            AppExtPasscardItemModel itemModel = new AppExtPasscardItemModel(beans.get(i));
            items.add(itemModel);
        }
        return items;
    }

    /**
     * Shows the dividers and account row, fills the account with plain text, and makes one
     * password row visible per stored field with its value masked and a copy button that puts the
     * real value on the clipboard.
     */
    private void expandDetailsPanel(final View itemView, final AppExtPasscardItemModel itemModel) {

        Log.debug("Enter expandDetailsPanel");

        UserDataResponse.DataBean.PasscardBean bean = itemModel.getBean();
        List<View> rows = new ArrayList<>(4);

        View v;

        // handle divider_up
        v = itemView.findViewById(R.id.divider_up);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        v = itemView.findViewById(R.id.divider_down);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        // handle account field
        String account;
        // The account row is the view whose text and copy button are filled below; the account is
        // decrypted here unless the card says it already holds plain text.
        v = itemView.findViewById(R.id.field_account);
        v.setVisibility(View.VISIBLE);

        // password rows
        rows.add(itemView.findViewById(R.id.field_password));
        rows.add(itemView.findViewById(R.id.field_password2));
        rows.add(itemView.findViewById(R.id.field_password3));
        rows.add(itemView.findViewById(R.id.field_password4));

        // handle account copy click
        if (!bean.isAccountDecrypted()) {
            account = CommonUtils.decryptString(mContext, bean.getAccount());
        } else {
            account = bean.getAccount();
        }
        TextView value = v.findViewById(R.id.text_field_val);
        if (value != null) {
            value.setText(account);

            // The copy button puts the plain account text on the clipboard under the label
            // "account" and confirms with a toast.
            ImageButton copyButton = v.findViewById(R.id.btn_field_copy);
            if (copyButton != null) {
                final String accountCopy = account;
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("account", accountCopy);
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(mContext, R.string.copy_toast_account, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // handle password fields
        SparseArray<PasswordField> passwordArray =
                PassCardUtils.getFilteredPasswordArray(CommonUtils.decryptString(mContext, bean.getFields().getEncrypted()));

        // The encrypted field block is decrypted and filtered by PassCardUtils, and each entry is
        // paired with the row at the same index; SparseArray.get takes a key, so fields are read
        // by keys 0 up to size minus one.
        for (int index = 0 ; index < passwordArray.size() ; index++) {
            v = rows.get(index);
            v.setVisibility(View.VISIBLE);

            // text
            final PasswordField field = passwordArray.get(index);
            TextView passValue = v.findViewById(R.id.text_field_val);
            passValue.setText(PASSWORD_MASK);

            // copy
            ImageButton copyButton = v.findViewById(R.id.btn_field_copy);
            if (copyButton != null) {
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("password", field.getValue());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(mContext, R.string.copy_toast_password, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Maps the stored sort setting to 0 for "A-Z", 1 for "Recently" and 2 for "default" or any
     * other value. Type 2 has no case in notifySortChanged, so it keeps the current order.
     */
    private int getCurrentSort() {

        int sortType;
        String currentSort = AccountStatusHelper.getPasswordSortFromSettings(mContext);
        switch(currentSort) {
            case "A-Z":
                sortType = 0;
                break;
            case "Recently":
                sortType = 1;
                break;
            case "default":
            default:
                sortType = 2;
        }

        // Only premium licenses may choose a sort; all others always get type 2, which keeps the
        // order as given.
        if (!AccountStatusHelper.isLicensePremium(mContext)) {
            sortType = 2;
        }

        return sortType;
    }

    /**
     * Shows the domain as returned by get1stUpperCaseString when it passes the format check, and
     * an empty badge otherwise.
     */
    private void showDomainText(UserDataResponse.DataBean.PasscardBean bean, PassCardViewHolder holder) {
        String domain = bean.getDomain();
        holder.domainText.setText(PassCardUtils.checkDomainFormat(domain) ? PassCardUtils.get1stUpperCaseString(domain) : "");
    }

    /**
     * Resets both alpha levels to fully opaque first, since a recycled holder may still carry a
     * dimmed value from another card.
     */
    private void showEditableView(boolean isAllList, int position, UserDataResponse.DataBean.PasscardBean bean,
                                  PassCardViewHolder holder) {
        holder.view.setAlpha(1.0f);
        holder.alphaLayout.setAlpha(1.0f);
        holder.domainImage.setImageResource(PassCardUtils.getIconStyleResource(bean.getStyle()));

        // Premium licenses never dim rows. In local mode a row dims only when the trial has
        // expired; the remaining checks apply to the other mode.
        if (!AccountStatusHelper.isLicensePremium(mContext)) {
            if (AccountStatusHelper.isLocalMode(mContext)) {
                if (AccountStatusHelper.isTrialExpired(mContext)) {
                    holder.alphaLayout.setAlpha(CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
                }
                return;
            }

            // With state 1 rows past the free limit are dimmed by position, e.g. with a limit of 5
            // positions 0 to 4 stay opaque and position 5 onward dims; otherwise a card dims when
            // its editable flag is not 1.
            if (mCurrentState != 1) {
                holder.alphaLayout.setAlpha(bean.getEditable() != 1 ? CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL : 1.0f);
            } else {
                // items beyond the free limit are dimmed
                holder.alphaLayout.setAlpha(position > mPasswordLimitCount - 1 ? CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL : 1.0f);
            }
        }
    }

    /**
     * Outside search mode one extra row is counted for the footer, e.g. 3 cards give 4 rows;
     * search mode counts only the filtered cards, with no footer.
     */
    @Override
    public int getItemCount() {
        if(!mIsSearchMode)
            return mItems.size() + 1;
        else
            return mFilteredList.size();
    }

    /**
     * Any position at or past the size of the full list is the footer, e.g. with 3 cards position
     * 3 is FOOTER; a null list makes every row a footer.
     */
    @Override
    public int getItemViewType(int position) {

        if(mItems == null || position >= mItems.size()) {
            return VIEW_TYPE.FOOTER.ordinal();
        }

        return VIEW_TYPE.CONTENT.ordinal();
    }

    /**
     * Builds a new Filter on each call; the platform runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased and checked against the index built by buildSearchList;
                // an empty query returns an empty result list.
                String search = constraint.toString();
                ArrayList<UserDataResponse.DataBean.PasscardBean> filteredList = new ArrayList<>();
                if(!TextUtils.isEmpty(constraint)) {
                    search = search.toLowerCase();
                    try {
                        for (SearchItem item : mSearchList) {
                            // A card is kept when either the title or the data text contains the
                            // query, ignoring case, e.g. "Mail" becomes "mail" and matches a title
                            // "Work Mail"; entries where both are empty or neither matches are
                            // skipped.
                            if((TextUtils.isEmpty(item.title) || !item.title.toLowerCase().contains(search)) &&
                            (TextUtils.isEmpty(item.data) || !item.data.toLowerCase().contains(search))){
                                continue;
                            }
                            filteredList.add(item.passcard);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.error("error");
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty query publishes nothing, so clearing the search does not replace the
                // filtered list; notifySearchFilter handles that case itself.
                if (results == null || results.values == null || TextUtils.isEmpty(constraint)) {
                    return;
                }

                List<UserDataResponse.DataBean.PasscardBean> items = (ArrayList<UserDataResponse.DataBean.PasscardBean>) results.values;
                // The matches are rewrapped as new collapsed models, so expanded state from before
                // the search does not carry over.
                mFilteredList = convertBeansToItemModels(items);

                if(mFilteredList == null)
                    return;

                mListener.onSearchResult(mFilteredList.size() > 0, constraint.toString());
                // Sorting the new filtered list also triggers notifyDataSetChanged to redraw the
                // rows.
                notifySortChanged();
            }
        };

        return filter;
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    /**
     * Stores the query and clears the old results; search mode is on exactly when the query is
     * non-empty.
     */
    public void notifySearchFilter(String data) {

        mSearchData = data;
        mFilteredList.clear();
        mIsSearchMode = !TextUtils.isEmpty(mSearchData);

        // With an empty query the full list plus footer is redrawn at once; otherwise the filter
        // runs asynchronously and the search view shows no rows until publishResults fills the
        // filtered list.
        if(!mIsSearchMode){
            notifyDataSetChanged();
        } else {
            getFilter().filter(data);
        }

    }

    /**
     * Sorts the list the current mode displays, either the full list or the filtered list, in
     * place, then always redraws, even for sort type 2, which leaves the order unchanged.
     */
    void notifySortChanged() {

        int currentSort = getCurrentSort();

        if(currentSort == -1) {
            return;
        }

        mCurrentSortBy = currentSort;

        // Type 0 orders by lowercase display name, e.g. "apple" before "Bank"; type 1 orders by
        // last used, newest first, since the comparison is reversed, e.g. 300 before 100.
        switch (mCurrentSortBy) {
            case 0:
                if(!mIsSearchMode) {
                    Collections.sort(mItems, new Comparator<AppExtPasscardItemModel>() {
                        @Override
                        public int compare(final AppExtPasscardItemModel lhs, final AppExtPasscardItemModel rhs) {

                            String name1 = lhs.getBean().getDisplayName().toLowerCase();
                            String name2 = rhs.getBean().getDisplayName().toLowerCase();
                            return name1.compareTo(name2);
                        }
                    });
                }else {
                    Collections.sort(mFilteredList, new Comparator<AppExtPasscardItemModel>() {
                        @Override
                        public int compare(final AppExtPasscardItemModel lhs, final AppExtPasscardItemModel rhs) {

                            String name1 = lhs.getBean().getDisplayName().toLowerCase();
                            String name2 = rhs.getBean().getDisplayName().toLowerCase();
                            return name1.compareTo(name2);
                        }
                    });
                }
                break;
            case 1:
                if(!mIsSearchMode) {
                    Collections.sort(mItems, new Comparator<AppExtPasscardItemModel>() {
                        @Override public int compare(AppExtPasscardItemModel lha, AppExtPasscardItemModel rha) {

                            Integer date1 = lha.getBean().getLastUsed();
                            Integer date2 = rha.getBean().getLastUsed();
                            return date2.compareTo(date1);
                        }
                    });
                } else {
                    Collections.sort(mFilteredList, new Comparator<AppExtPasscardItemModel>() {
                        @Override public int compare(AppExtPasscardItemModel lha, AppExtPasscardItemModel rha) {

                            Integer date1 = lha.getBean().getLastUsed();
                            Integer date2 = rha.getBean().getLastUsed();
                            return date2.compareTo(date1);
                        }
                    });
                }
                break;
        }

        notifyDataSetChanged();
    }

    /**
     * Only card holders and the footer holder are bound; card rows pick their model from the full
     * or filtered list according to the mode, and an empty source leaves the row unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        if(holder1 instanceof PassCardViewHolder) {
            AppExtPasscardItemModel itemModel;
            UserDataResponse.DataBean.PasscardBean bean;

            if (!mIsSearchMode) {
                if(mItems.size() == 0)
                    return;
                // Outside search mode the adapter position goes through updateCurrentPosition
                // before indexing the full list; search mode uses it directly.
                int currentPosition = updateCurrentPosition(position);
                itemModel = mItems.get(currentPosition);
                bean = itemModel.getBean();

                showEditableView(true, position, bean, (PassCardViewHolder)holder1);
            } else {
                if(mFilteredList.size() == 0)
                    return;

                itemModel = mFilteredList.get(position);
                bean = itemModel.getBean();

                showEditableView(false, position, bean, (PassCardViewHolder)holder1);
            }

            // The panel and arrow are set straight from the model's flag without animation,
            // because recycled holders may show another card's state.
            if (itemModel.isExpanded()) {
                expandDetailsPanel(((PassCardViewHolder)holder1).view, itemModel);
                (((PassCardViewHolder) holder1)).detailsButton.setRotation(180);
            } else {
                collapseDetailsPanel(((PassCardViewHolder)holder1).view);
                (((PassCardViewHolder) holder1)).detailsButton.setRotation(0);
            }

            (((PassCardViewHolder) holder1)).detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the position and model from this bind; tapping
                    // animates the arrow, optionally scrolls to the row, and toggles the model
                    // through onDetailsClicked.
                    animateDetailsButton((((PassCardViewHolder) holder1)).detailsButton);

                    // scroll to the item
                    if (mOnScrollListener != null)
                        mOnScrollListener.scrollTo(position);

                    onDetailsClicked(position, (((PassCardViewHolder) holder1)).view, itemModel);
                }
            });

            PassCardViewHolder holder = (PassCardViewHolder) holder1;

            showDomainText(bean, holder);

            holder.title.setText(bean.getDisplayName());

            if (!bean.isAccountDecrypted()) {
                holder.account.setText(CommonUtils.decryptString(mContext, bean.getAccount()));
            } else {
                holder.account.setText(bean.getAccount());
            }

            // The divider is hidden on the row at the last index of the full list, so the last
            // card shows no line above the footer.
            holder.divider.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);
        } else if(holder1 instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) holder1;

            // The footer's show-all row is hidden when the state is 1 and shown for every other
            // state.
            holder.showAllLayout.setVisibility(mCurrentState != 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every view type other than FOOTER gets a card holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType != VIEW_TYPE.FOOTER.ordinal()) {
            return new PassCardViewHolder(mInflater.inflate(R.layout.app_extension_passcard_item, parent, false));
        } else {
            return new FooterViewHolder(mInflater.inflate(R.layout.app_extension_passcard_footer_item, parent, false));
        }

    }

    @Override
    public void onTipsActionItemClick(int position) { }

    @Override
    public void onTipsDismissClick(int position) {}

    /**
     * Flips the model's expanded flag and asks for that row to be rebound, so the panel opens or
     * closes in onBindViewHolder; null arguments are ignored.
     */
    public void onDetailsClicked(final int position, final View itemView, final AppExtPasscardItemModel itemModel) {

        Log.debug("Enter onDetailsClicked");

        if (itemModel == null)
            return;

        if (itemView == null)
            return;

        itemModel.getBean().getEditable();

        // Positions at or past the size of the full list, such as the footer's position, are
        // ignored.
        if(position >= mItems.size())
            return;

        Log.debug("before itemModel.expanded = " + itemModel.isExpanded());

        itemModel.setExpanded(!itemModel.isExpanded());
        notifyItemChanged(position);

    }

    /**
     * Rereads the free limit and rewraps the new cards, which resets every row to collapsed, then
     * rebuilds the search index from them.
     */
    void replaceData(List<UserDataResponse.DataBean.PasscardBean> items) {
        mPasswordLimitCount = PassCardUtils.getPasswordLimitCount(mContext);
        mItems = convertBeansToItemModels(items);

        // A non-empty list is sorted, and the sort also redraws; an empty list only redraws.
        if(mItems.size() > 0)
            notifySortChanged();
        else
            notifyDataSetChanged();
        buildSearchList();
    }

    /**
     * Takes effect for the footer and dimming on the next bind, since no redraw is requested here.
     */
    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void scrollTo(int position);
    }

    /**
     * Only stored here; the footer click passes these values back through onAllListItemClick.
     */
    public void setValues(boolean isChrome, String packageName, String text) {
        mIsChrome = isChrome;
        mPackageName = packageName;
        mText = text;
    }
}
