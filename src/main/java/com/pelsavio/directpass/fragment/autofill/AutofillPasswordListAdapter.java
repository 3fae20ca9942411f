/*
 * Feeds a RecyclerView of passcards for the autofill picker and switches between the full list and
 * a list of search results. In full mode each row position goes through updateCurrentPosition
 * before it indexes mItems. In search mode rows index mSearchItems directly, and one footer row is
 * added after them. searchList and hideAllMatchPasscard flip the inherited mIsSearchMode flag and
 * refill the search list. onBindViewHolder reads that flag to pick the list and to dim rows the
 * current license does not allow, and row clicks report the chosen passcard to the Callback.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillPasswordListAdapter extends BaseAdapter {
    static final Logger Log = LoggerFactory.getLogger(AutofillPasswordListAdapter.class);

    private Context mContext;
    private List<UserDataResponse.DataBean.PasscardBean> mItems;
    /**
     * Current search results, replaced as a whole by searchList and emptied by
     * hideAllMatchPasscard.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mSearchItems;
    private Callback mListener;

    /**
     * How many passcards a non-premium license may use, read once in the constructor, so this
     * adapter does not see later changes to the limit.
     */
    private int mPasswordLimitCount;
    /**
     * One-shot flag set by hideAllMatchPasscard to keep the footer's empty-result description
     * hidden; it is cleared the next time the footer is bound.
     */
    private boolean isHideAllPasscard;

    @Override
    public void onTipsActionItemClick(int action) {
    }

    @Override
    public void onTipsDismissClick(int action) {
    }

    /**
     * The ordinals of these values are the view-type ints that getItemViewType returns and
     * onCreateViewHolder compares against.
     */
    public enum VIEW_TYPE {
        CONTENT,
        FOOTER
    }

    public AutofillPasswordListAdapter(Context context, List<UserDataResponse.DataBean.PasscardBean> items, Callback listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;

        // Starts empty so that counting and clearing in search mode work before the first search.
        mSearchItems = new ArrayList<>();
        mPasswordLimitCount = PassCardUtils.getPasswordLimitCount(mContext);
        // Inherited inflater, used by onCreateViewHolder for both row layouts.
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Shows the domain with a capital first letter as a text badge when checkDomainFormat accepts
     * it, and blanks the text otherwise so a recycled row does not keep another card's letters.
     */
    private void showDomainText(UserDataResponse.DataBean.PasscardBean item, PassCardViewHolder viewHolder) {
        String domain = item.getDomain();
        boolean isText = PassCardUtils.checkDomainFormat(domain);
        String domainText = (isText) ? PassCardUtils.get1stUpperCaseString(domain) : "";

        viewHolder.domainText.setText(domainText);
    }

    private void showEditableView(boolean showAll, int position, UserDataResponse.DataBean.PasscardBean item, PassCardViewHolder viewHolder) {
        // Both alphas are reset to opaque first because holders are recycled; with a premium
        // license the method stops after this, leaving every row fully visible.
        viewHolder.view.setAlpha(1f);
        viewHolder.alphaLayout.setAlpha(1f);
        viewHolder.domainImage.setImageResource(PassCardUtils.getIconStyleResource(item.getStyle()));

        if (!AccountStatusHelper.isLicensePremium(mContext)) {
            boolean editable = false;
            // search match password list
            if (!showAll) {
                // For search rows the card's own flag decides at first, a valid trial then forces
                // true, and an expired trial forces false last, so expiry wins if both checks
                // pass.
                editable = (item.getEditable() == 1);
                if (AccountStatusHelper.isTrialValid(mContext)) {
                    editable = true;
                }
                if (AccountStatusHelper.isTrialExpired(mContext)) {
                    editable = false;
                }

                viewHolder.alphaLayout.setAlpha((editable) ? 1f : CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
            } else {
                // In the full list, rows past accessLimitCount are dimmed. With a limit of 5 and
                // tips disabled the bound is 4, so positions 0 to 4 stay opaque and 5 onward fade;
                // with tips enabled the bound is 5 and one more row stays opaque.
                int accessLimitCount;

                // show all password list
                if (!isTipsEnable()) {
                    accessLimitCount = mPasswordLimitCount - 1;
                } else {
                    accessLimitCount = mPasswordLimitCount;
                }

                viewHolder.alphaLayout.setAlpha((position > accessLimitCount) ? CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL : 1f);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Search mode always adds one footer row, so an empty result still gives a count of 1.
        if (!mIsSearchMode) {
            return mItems.size();
        } else {
            return mSearchItems.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!mIsSearchMode) {
            return VIEW_TYPE.CONTENT.ordinal();
        } else {
            // Positions at or past the result count are the footer.
            if ((null != mSearchItems) && (position < mSearchItems.size())) {
                return VIEW_TYPE.CONTENT.ordinal();
            } else {
                return VIEW_TYPE.FOOTER.ordinal();
            }
        }
    }

    /**
     * Enters search mode with no results and marks the footer description to stay hidden. Unlike
     * searchList it does not call notifyDataSetChanged, so the caller has to refresh the list.
     */
    public void hideAllMatchPasscard() {
        mIsSearchMode = true;
        isHideAllPasscard = true;
        mSearchItems.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PassCardViewHolder) {
            UserDataResponse.DataBean.PasscardBean item;
            if (!mIsSearchMode) {
                // With an empty list the row is left as it was last bound.
                if (mItems.size() == 0) {
                    return;
                }

                // The adapter position is mapped before it indexes mItems, but showEditableView
                // still compares the unmapped position with the limit.
                int current = updateCurrentPosition(position);
                item = mItems.get(current);

                showEditableView(true, position, item, (PassCardViewHolder) viewHolder);
            } else {
                if (mSearchItems.size() == 0) {
                    return;
                }

                // Search rows index the results directly; the footer never gets here because it is
                // bound as a FooterViewHolder.
                item = mSearchItems.get(position);

                showEditableView(false, position, item, (PassCardViewHolder) viewHolder);
            }

            showDomainText(item, (PassCardViewHolder) viewHolder);
            ((PassCardViewHolder) viewHolder).title.setText(item.getDisplayName());

            // The account is decrypted for display only when the card says it is not yet
            // decrypted; the decrypted text goes to the view, not back into the card.
            if (!item.isAccountDecrypted()) {
                ((PassCardViewHolder) viewHolder).account.setText(CommonUtils.decryptString(mContext, item.getAccount()));
            } else {
                ((PassCardViewHolder) viewHolder).account.setText(item.getAccount());
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            if (mIsSearchMode) {
                // The no-match description shows only when the search found nothing and
                // hideAllMatchPasscard did not ask to hide it. The flag is then cleared, so later
                // empty searches show the description again.
                footerViewHolder.descriptionLayout.setVisibility((mSearchItems.size() <= 0 && !isHideAllPasscard) ? View.VISIBLE : View.GONE);
                isHideAllPasscard = false;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than FOOTER gets a passcard row.
        if (viewType != VIEW_TYPE.FOOTER.ordinal()) {
            viewHolder = new PassCardViewHolder(mInflater.inflate(R.layout.fragment_autofill_password_item, viewGroup, false));
        } else {
            viewHolder = new FooterViewHolder(mInflater.inflate(R.layout.autofill_passcard_footer_item, viewGroup, false));
        }
        return viewHolder;
    }

    public void searchList(String matchString) {
        // Null or empty text leaves search mode but keeps the old mSearchItems. Any other text is
        // lowercased, matched by AutofillUtils, and the result replaces the list. Both paths
        // refresh the whole list.
        if (TextUtils.isEmpty(matchString) || matchString == null) {
            mIsSearchMode = false;
        } else {
            matchString = matchString.toLowerCase();
            mIsSearchMode = true;

            // Empties the previous result list object before the reference is swapped for the new
            // one.
            mSearchItems.clear();
            mSearchItems = AutofillUtils.getInstance(mContext).getMatchPasswords(matchString);
        }

        notifyDataSetChanged();
    }

    /**
     * Holds one passcard row's views and reports clicks on the whole row.
     */
    public class PassCardViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout alphaLayout;
        TextView title, account, domainText;
        ImageView domainImage;
        RelativeLayout domainLayout;

        public PassCardViewHolder(View v) {
            super(v);
            this.view = v;
            alphaLayout = v.findViewById(R.id.alpha_layout);
            domainLayout = v.findViewById(R.id.domain_layout);
            domainImage = v.findViewById(R.id.domain_img);
            domainText = v.findViewById(R.id.domain_text);
            title = v.findViewById(R.id.password_title);
            account = v.findViewById(R.id.password_account);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the mapped position together with the item from getCurrentItem, which
                    // may be null if that lookup failed.
                    mListener.onPasswordItemClick(updateCurrentPosition(getAdapterPosition()), getCurrentItem());
                }
            });
        }

        /**
         * Finds the clicked card at click time from the current mode: search results by the raw
         * adapter position, the full list by the mapped position. Any exception, such as an index
         * outside the list, is printed and the method returns null.
         */
        private UserDataResponse.DataBean.PasscardBean getCurrentItem() {
            UserDataResponse.DataBean.PasscardBean item = null;
            try {
                int position = getAdapterPosition();
                if (mIsSearchMode) {
                    item = mSearchItems.get(position);
                } else {
                    position = updateCurrentPosition(position);
                    if (mItems.size() > 0) {
                        item = mItems.get(position);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return item;
        }
    }

    /**
     * Implemented by the host screen; this adapter calls only onPasswordItemClick and
     * onSearchResult.
     */
    public interface Callback {
        void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean item);
        void onDetailsClick(int position, View view, UserDataResponse.DataBean.PasscardBean item, RelativeLayout domainLayout);
        void onSearchResult(boolean fromFooter, String searchText);
    }

    /**
     * Footer row shown after the search results, with a show-all link and a no-match description.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout showAllLayout;
        TextView showAllTextView;
        LinearLayout descriptionLayout;
        ImageView descriptionImageView;
        TextView descriptionTextView;
        View divider;
        View item;

        public FooterViewHolder(View v) {
            super(v);
            item = v;
            showAllLayout = v.findViewById(R.id.show_all_layout);
            showAllTextView = v.findViewById(R.id.text_show_all);
            descriptionLayout = v.findViewById(R.id.description_layout);
            descriptionImageView = v.findViewById(R.id.description_image);
            descriptionTextView = v.findViewById(R.id.description_text);
            divider = v.findViewById(R.id.divider);

            ClickableSpan showAllClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                }
            };
            // Wraps the whole show-all label in a clickable span that does nothing and a
            // gray-black color span; the click itself is handled by showAllLayout.
            SpannableString spannableString = new SpannableString(showAllTextView.getText().toString());
            spannableString.setSpan(showAllClickableSpan, 0, showAllTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan cs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_black));
            spannableString.setSpan(cs, 0, showAllTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showAllTextView.setText(spannableString);

            showAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves search mode, then passes an empty string to the callback so the host
                    // can clear its search box.
                    searchList("");
                    mListener.onSearchResult(true, "");
                }
            });
        }
    }

}
