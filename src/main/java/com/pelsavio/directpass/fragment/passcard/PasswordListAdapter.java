/*
 * Feeds a RecyclerView of passcards that can show either the whole vault or one open folder,
 * optionally topped by a single feature-tip row, and filtered live by a search query. replaceData
 * and notifyFolderChanged split passcards into leaked-email, leaked-password and remaining groups
 * and join them in that order, so compromised entries stay on top. notifySortChanged re-sorts each
 * group separately, rebuilds the joined list and refreshes the search index. notifySearchFilter
 * enters or leaves search mode, and the Filter's results come back through notifySortChanged. Row
 * positions are shifted by the tip row through the inherited updateCurrentPosition, while search
 * results are indexed directly.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PromotionHelper;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.TipsInfo;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.survey.SurveyTask;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * The tip and search state used here (mTipsIndex, mTipsPosition, mIsSearchMode, mSearchList,
 * mCurrentSortBy, mHandler, mContext, mInflater) is inherited from BaseAdapter, and so are its tip
 * helpers.
 */
public class PasswordListAdapter extends BaseAdapter implements Filterable {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasswordListAdapter.class), "[DWM][PasswordListAdaptor] ");
    private Activity mActivity;
    private Callback mListener;
    /**
     * List shown in default mode: leaked-email items, then leaked-password items, then the rest,
     * as rebuilt by replaceData and notifySortChanged.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mItems;
    /**
     * Results of the last completed search. In search mode this list is indexed directly by
     * adapter position, because no tip row is shown.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mFilteredList;
    /**
     * List shown while a folder is open, in the same three-group order as mItems.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mFolderPasswordItems;
    /**
     * Default-mode passcards that are in neither compromised list. notifySortChanged sorts and
     * re-joins this group.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mNormalItems;

    /**
     * These two lists are held by reference as passed to replaceData, so the in-place sorts in
     * notifySortChanged reorder the caller's lists too.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mCompromizedEmailItems;
    private List<UserDataResponse.DataBean.PasscardBean> mCompromizedPasswordItems;
    /**
     * The three folder groups are kept apart so notifySortChanged can sort each one and re-join
     * them without compromised items mixing in with the rest.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mFolderPasswordItemsNormal;
    private List<UserDataResponse.DataBean.PasscardBean> mFolderPasswordItemsLeakedEmail;
    private List<UserDataResponse.DataBean.PasscardBean> mFolderPasswordItemsLeakedPassword;
    private String mSearchData;
    /**
     * Number of passcards shown at full opacity in default mode for users without a premium
     * license; read once in the constructor.
     */
    private int mPasswordLimitCount;

    public static final int MODE_DEFAULT = 100;
    public static final int MODE_FOLDER = 101;
    private int mMode = MODE_DEFAULT;
    private CustomDialog mCustomDialog;

    /**
     * Case-insensitive order by display name, with null names placed last. For example, "beta"
     * versus null gives -1, and null versus "Alpha" gives 1.
     */
    Comparator<UserDataResponse.DataBean.PasscardBean> nameComparator = new Comparator<UserDataResponse.DataBean.PasscardBean>() {
        @Override
        public int compare(UserDataResponse.DataBean.PasscardBean passcard1, UserDataResponse.DataBean.PasscardBean passcard2) {
            if (passcard1 != null && passcard2 != null) {
                if (passcard1.getDisplayName() == null || passcard2.getDisplayName() == null) {
                    return passcard1.getDisplayName() == null ? (passcard2.getDisplayName() == null ? 0 : 1) : -1;
                }
                return passcard1.getDisplayName().toLowerCase().compareTo(passcard2.getDisplayName().toLowerCase());
            }
            return 0;
        }
    };

    /**
     * Orders by getLastUsed in descending order, so the most recently used passcard comes first.
     * Arguments are swapped, c2 against c1, to get this.
     */
    Comparator<UserDataResponse.DataBean.PasscardBean> usageComparator = new Comparator<UserDataResponse.DataBean.PasscardBean>() {
        @Override
        public int compare(UserDataResponse.DataBean.PasscardBean passcard1, UserDataResponse.DataBean.PasscardBean passcard2) {
            if (passcard1 != null && passcard2 != null) {
                Long c2 = (long) passcard2.getLastUsed();
                Long c1 = (long) passcard1.getLastUsed();
                return (c2 == null) ? 0 : c2.compareTo(c1);
            }
            return 0;
        }
    };

    /**
     * The incoming list is cloned so later sorts and regroupings don't reorder the caller's list,
     * unless cloning fails (see cloneList).
     */
    public PasswordListAdapter(Activity activity, List<UserDataResponse.DataBean.PasscardBean> data, Callback listener) {
        mContext = activity;
        mActivity = activity;
        mItems = cloneList(data);
        mListener = listener;
        mInflater = LayoutInflater.from(mContext);
        mFilteredList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        mFolderPasswordItems = new ArrayList<>();
        mPasswordLimitCount = PassCardUtils.getPasswordLimitCount(mContext);
    }

    /**
     * Closing a folder returns to default mode. Tips are then judged against the full vault size.
     */
    private void clearFolderData() {
        mMode = MODE_DEFAULT;
        mFolderPasswordItems.clear();
        enableTipsForAll(true);
    }

    /**
     * Clones each passcard. If any single item throws CloneNotSupportedException, the original
     * list itself is returned instead of a partial copy.
     */
    private List<UserDataResponse.DataBean.PasscardBean> cloneList(List<UserDataResponse.DataBean.PasscardBean> data) {
        List<UserDataResponse.DataBean.PasscardBean> _clone = new ArrayList<>(data.size());

        for (UserDataResponse.DataBean.PasscardBean item : data) {
            try {
                _clone.add((UserDataResponse.DataBean.PasscardBean) item.clone());
            } catch (CloneNotSupportedException ex) {
                Log.debug("cloneList fail, " + ex.getMessage());
                return data;
            }
        }

        return _clone;
    }

    /**
     * Builds the folder ordering. Folder items found in the leaked-email list come first, then
     * those found in the leaked-password list, then the remaining folder items. Each group is also
     * stored in a field for later re-sorting.
     */
    private List<UserDataResponse.DataBean.PasscardBean> compareThenRearrangeCompromisedPasscards(List<UserDataResponse.DataBean.PasscardBean> normalPasscards,
                                                                                                  List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedEmails,
                                                                                                  List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedPasswords) {
        mFolderPasswordItemsNormal = new ArrayList<>();
        // work on copies of the given lists
        normalPasscards = PassCardHelper.cloneList(normalPasscards);
        compromisedByLeakedEmails = PassCardHelper.cloneList(compromisedByLeakedEmails);
        compromisedByLeakedPasswords = PassCardHelper.cloneList(compromisedByLeakedPasswords);

        mFolderPasswordItemsLeakedEmail = PassCardHelper.intersects(normalPasscards, compromisedByLeakedEmails);
        mFolderPasswordItemsLeakedPassword = PassCardHelper.intersects(normalPasscards, compromisedByLeakedPasswords);
        List<UserDataResponse.DataBean.PasscardBean> order = new ArrayList<>();
        order.addAll(mFolderPasswordItemsLeakedEmail);
        order.addAll(mFolderPasswordItemsLeakedPassword);
        // The remaining group is what is left of the folder items after every entry already placed
        // in a leaked group is removed.
        mFolderPasswordItemsNormal = PassCardHelper.removeDuplicateItems(normalPasscards, order);
        order.addAll(mFolderPasswordItemsNormal);
        return order;
    }

    /**
     * Builds the tip text as the description, a space, and an underlined, clickable sign-in page
     * name. Tapping the link does the same as the tip's action click for code "05": it turns that
     * tip off and posts a BooleanEvent.
     */
    private CharSequence createBlockingMessage() {
        String signinPageName = mContext.getResources().getString(R.string.local_mode_sign_page_subtitle);
        CharSequence signinDescription = mContext.getResources().getString(R.string.feature_tips_localmode_signin_finished);
        CharSequence localmodeSignin = new SpannableString(signinDescription);
        SpannableString signinPage = new SpannableString(signinPageName);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PassCardHelper.getInstance(TrendApplication.getContext()).disableTipsLocalModeSignin();
                EventBus.getDefault().post(new BooleanEvent(5025, true));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole page-name string, so every character of it is tappable.
        signinPage.setSpan(clickableSpan, 0, signinPageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(TextUtils.concat(localmodeSignin, " "), signinPage);
    }

    /**
     * isDefaultMode selects which list counts toward the passcard-count check. A count of zero or
     * one passcards is treated as empty. Search mode always hides the tip row.
     */
    private void enableTipsForAll(boolean isDefaultMode) {
        boolean isEmptyPasscard;
        if(isDefaultMode)
            isEmptyPasscard = mItems.size() <= 1;
        else
            isEmptyPasscard = mFolderPasswordItems.size() <= 1;

        if(mIsSearchMode)
            enableTips(false);
        else {
            enableTips(isPasscardTipsEnabled(isEmptyPasscard));
        }
    }

    /**
     * Compares by ID against both compromised lists. A null passcard, or null or empty lists,
     * yields false.
     */
    private boolean isCompromisedPasscard(UserDataResponse.DataBean.PasscardBean passcard) {
        if (passcard == null)
            return false;
        if (mCompromizedEmailItems != null && mCompromizedEmailItems.size() > 0)
            for (UserDataResponse.DataBean.PasscardBean compromised : mCompromizedEmailItems) {
                if (compromised.getID().equals(passcard.getID()))
                    return true;
            }
        if (mCompromizedPasswordItems != null && mCompromizedPasswordItems.size() > 0)
            for (UserDataResponse.DataBean.PasscardBean compromised : mCompromizedPasswordItems) {
                if (compromised.getID().equals(passcard.getID()))
                    return true;
            }
        return false;
    }

    /**
     * With no compromised lists, the normal list is returned as is and becomes mNormalItems.
     * Otherwise compromised items are removed from the normal list, and the result is ordered
     * emails, then passwords, then the rest.
     */
    private List<UserDataResponse.DataBean.PasscardBean> rearrangeCompromisedPasscards(List<UserDataResponse.DataBean.PasscardBean> normalPasscards,
                                                                                       List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedEmails,
                                                                                       List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedPasswords) {
        mNormalItems = normalPasscards;

        if (compromisedByLeakedEmails == null && compromisedByLeakedPasswords == null) {
            return normalPasscards;
        } else {
            compromisedByLeakedEmails = PassCardHelper.cloneList(compromisedByLeakedEmails);
            compromisedByLeakedPasswords = PassCardHelper.cloneList(compromisedByLeakedPasswords);
            mNormalItems = PassCardHelper.removeDuplicateItems(
                    PassCardHelper.removeDuplicateItems(normalPasscards, compromisedByLeakedEmails),
                    compromisedByLeakedPasswords);

            List<UserDataResponse.DataBean.PasscardBean> order = new ArrayList<>();
            order.addAll(compromisedByLeakedEmails);
            order.addAll(compromisedByLeakedPasswords);
            order.addAll(mNormalItems);
            return order;
        }
    }

    /**
     * Opening a folder switches to folder mode and groups the folder contents against the
     * compromised lists last stored by replaceData. Tips are then judged against the folder size.
     */
    private void replaceFolderData(List<UserDataResponse.DataBean.PasscardBean> data) {
        mMode = MODE_FOLDER;
        mFolderPasswordItems = compareThenRearrangeCompromisedPasscards(data, mCompromizedEmailItems, mCompromizedPasswordItems);
        enableTipsForAll(false);
    }

    /**
     * Shows the domain's first character in upper case over the icon only when the domain passes
     * checkDomainFormat; otherwise the text is cleared, so recycled rows don't keep an old letter.
     */
    private void showDomainText(UserDataResponse.DataBean.PasscardBean passcard, PassCardViewHolder vh) {
        String domain = passcard.getDomain();
        vh.domainText.setText(PassCardUtils.checkDomainFormat(domain) ? PassCardUtils.get1stUpperCaseString(domain) : "");
    }

    /**
     * Resets both alphas to 1 first, because holders are recycled and may still carry a dimmed
     * state from another passcard.
     */
    private void showEditableView(boolean isDefaultMode, int index, UserDataResponse.DataBean.PasscardBean passcard, PassCardViewHolder vh) {
        vh.view.setAlpha(1);
        vh.alphaLayout.setAlpha(1);
        vh.domainImage.setImageResource(PassCardUtils.getIconStyleResource(passcard.getStyle()));

        // Premium users always see full opacity. Other users get dimmed rows by one of two rules,
        // depending on the mode.
        if(!AccountStatusHelper.isLicensePremium(mContext)) {
            if(!isDefaultMode) {
                // Outside default mode a row stays bright if the passcard is editable or the trial
                // is valid, and the trial has not expired; an expired trial dims every row.
                boolean isTrialPass = (passcard.getEditable() == 1)? true: false;
                boolean isTrialValid = AccountStatusHelper.isTrialValid(mContext);
                isTrialPass = isTrialPass || isTrialValid;

                boolean isTrialExpired = AccountStatusHelper.isTrialExpired(mContext);
                isTrialPass = isTrialPass && !isTrialExpired;
                vh.alphaLayout.setAlpha(isTrialPass? 1: CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
            } else {
                // without a tips row the item positions start one earlier
                int freeLimitCount = isTipsEnable() ? mPasswordLimitCount : mPasswordLimitCount - 1;
                vh.alphaLayout.setAlpha(index > freeLimitCount? CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL : 1);
            }
        }

        // The warning icon is chosen only when the search-password data is ready or the alert
        // feature is on; otherwise the details button image is left as it was.
        if(SearchPasswordHelper.getInstance(mContext).isSearchPasswordReady() || DWMHelper.showAlertFeature) {
            boolean status = isCompromisedPasscard(passcard);
            if(status)
                vh.detailsButton.setImageResource(R.drawable.btn_exclamation);
            else
                vh.detailsButton.setImageResource(R.drawable.btn_info);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the tip when it is enabled. Search mode counts only the
        // filtered results, since the tip row is off there.
        if(!mIsSearchMode) {
            if (mMode != MODE_FOLDER)
                return !isTipsEnable() ? mItems.size() : mItems.size() + 1;
            else
                return !isTipsEnable() ? mFolderPasswordItems.size() : mFolderPasswordItems.size() + 1;
        } else
            return mFilteredList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the tip row parses the tips JSON. The code at mTipsIndex decides which of three tip
        // layouts is used; any code not listed falls through to the survey layout.
        if (mTipsPosition >= 0 && position == mTipsPosition) {
            Gson gson = new Gson();
            TipsInfo tipsInfoData = gson.fromJson(getTipsViewInfo(mContext), TipsInfo.class);

            if (tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("03") ||
                    tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("04") ||
                    tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("06") ||
                    tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("07") ||
                    tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("10")) {
                return VIEW_TYPE.TIPS.ordinal();
            } else if (tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex).equals("05")) {
                return VIEW_TYPE.TIPS_SIGNIN_FINISHED.ordinal();
            } else {
                return VIEW_TYPE.TIPS_SURVEY.ordinal();
            }
        } else
            return VIEW_TYPE.CONTENT.ordinal();
    }

    /**
     * Called by the owning screen when a folder is opened, with its contents, or closed. It does
     * not call notifyDataSetChanged itself.
     */
    void notifyFolderChanged(boolean isOpenFolder, List<UserDataResponse.DataBean.PasscardBean> data) {
        if (isOpenFolder)
            replaceFolderData(data);
        else
            clearFolderData();
    }

    /**
     * An empty query leaves search mode and redraws at once. A non-empty query starts the
     * asynchronous filter, and its publishResults triggers the redraw. Tips are re-evaluated first
     * so the tip row is hidden as soon as searching begins.
     */
    public void notifySearchFilter(String inputData) {
        mSearchData = inputData;
        mFilteredList.clear();
        mIsSearchMode = !TextUtils.isEmpty(inputData);
        enableTipsForAll(mMode == MODE_DEFAULT);
        if (!mIsSearchMode)
            notifyDataSetChanged();
        else
            getFilter().filter(inputData);
    }

    /**
     * sortBy 0 sorts by name and 1 by last use; -1 is ignored. Any other value still records
     * itself, rebuilds the search index and redraws, but leaves the order unchanged. Each group is
     * sorted on its own and then re-joined, so compromised passcards always stay above the rest.
     */
    void notifySortChanged(int sortBy) {
        if (sortBy == -1)
            return;
        mCurrentSortBy = sortBy;
        switch (sortBy) {
            case 0:
                if(!mIsSearchMode) {
                    if (mMode != MODE_FOLDER) {
                        if (mCompromizedEmailItems != null && mCompromizedEmailItems.size() > 0)
                            Collections.sort(mCompromizedEmailItems, nameComparator);
                        if (mCompromizedPasswordItems != null && mCompromizedPasswordItems.size() > 0)
                            Collections.sort(mCompromizedPasswordItems, nameComparator);
                        if (mNormalItems != null && mNormalItems.size() > 0)
                            Collections.sort(mNormalItems, nameComparator);

                        // mItems is rebuilt only from the three stored groups, so its contents
                        // follow whatever replaceData last stored.
                        mItems = new ArrayList<>();
                        if (mCompromizedEmailItems != null)
                            mItems.addAll(mCompromizedEmailItems);
                        if (mCompromizedPasswordItems != null)
                            mItems.addAll(mCompromizedPasswordItems);
                        if (mNormalItems != null)
                            mItems.addAll(mNormalItems);

                    } else {
                        if (mFolderPasswordItemsLeakedEmail != null && mFolderPasswordItemsLeakedEmail.size() > 0)
                            Collections.sort(mFolderPasswordItemsLeakedEmail, nameComparator);
                        if (mFolderPasswordItemsLeakedPassword != null && mFolderPasswordItemsLeakedPassword.size() > 0)
                            Collections.sort(mFolderPasswordItemsLeakedPassword, nameComparator);
                        if (mFolderPasswordItemsNormal != null && mFolderPasswordItemsNormal.size() > 0)
                            Collections.sort(mFolderPasswordItemsNormal, nameComparator);

                        mFolderPasswordItems = new ArrayList<>();
                        if (mFolderPasswordItemsLeakedEmail != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsLeakedEmail);
                        if (mFolderPasswordItemsLeakedPassword != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsLeakedPassword);
                        if (mFolderPasswordItemsNormal != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsNormal);
                    }
                } else {
                    // Search results are sorted as one flat list, with no grouping.
                    Collections.sort(mFilteredList, nameComparator);
                }
                break;
            case 1:
                if(!mIsSearchMode) {
                    if(mMode != MODE_FOLDER) {
                        if (mCompromizedEmailItems != null && mCompromizedEmailItems.size() > 0)
                            Collections.sort(mCompromizedEmailItems, usageComparator);
                        if (mCompromizedPasswordItems != null && mCompromizedPasswordItems.size() > 0)
                            Collections.sort(mCompromizedPasswordItems, usageComparator);
                        if (mNormalItems != null && mNormalItems.size() > 0)
                            Collections.sort(mNormalItems, usageComparator);

                        mItems = new ArrayList<>();
                        if (mCompromizedEmailItems != null)
                            mItems.addAll(mCompromizedEmailItems);
                        if (mCompromizedPasswordItems != null)
                            mItems.addAll(mCompromizedPasswordItems);
                        if (mNormalItems != null)
                            mItems.addAll(mNormalItems);
                    } else {
                        if (mFolderPasswordItemsLeakedEmail != null && mFolderPasswordItemsLeakedEmail.size() > 0)
                            Collections.sort(mFolderPasswordItemsLeakedEmail, usageComparator);
                        if (mFolderPasswordItemsLeakedPassword != null && mFolderPasswordItemsLeakedPassword.size() > 0)
                            Collections.sort(mFolderPasswordItemsLeakedPassword, usageComparator);
                        if (mFolderPasswordItemsNormal != null && mFolderPasswordItemsNormal.size() > 0)
                            Collections.sort(mFolderPasswordItemsNormal, usageComparator);

                        mFolderPasswordItems = new ArrayList<>();
                        if (mFolderPasswordItemsLeakedEmail != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsLeakedEmail);
                        if (mFolderPasswordItemsLeakedPassword != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsLeakedPassword);
                        if (mFolderPasswordItemsNormal != null)
                            mFolderPasswordItems.addAll(mFolderPasswordItemsNormal);
                    }
                } else {
                    Collections.sort(mFilteredList, usageComparator);
                }
                break;
        }
        // The search index is rebuilt from the newly ordered list so later filtering returns items
        // in the current sort order.
        buildSearchList();
        notifyDataSetChanged();
    }

    /**
     * Sends one tracking event tagged with a page and event name.
     */
    protected void tc(String pageName, String eventName) {
        TCLogger.sendTCData(mActivity, pageName, eventName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passcard rows translate the adapter position past the tip row with
        // updateCurrentPosition, except in search mode, where the filtered list maps directly. An
        // empty backing list leaves the row unbound.
        if (holder instanceof PassCardViewHolder) {
            UserDataResponse.DataBean.PasscardBean temp;
            if(!mIsSearchMode) {
                if (mMode != MODE_FOLDER) {
                    if (mItems.size() == 0)
                        return;
                    temp = mItems.get(updateCurrentPosition(position));
                    showEditableView(true, position, temp, (PassCardViewHolder) holder);
                } else {
                    if (mFolderPasswordItems.size() == 0)
                        return;
                    temp = mFolderPasswordItems.get(updateCurrentPosition(position));
                    showEditableView(false, position, temp, (PassCardViewHolder) holder);
                }
            } else {
                if (mFilteredList.size() == 0)
                    return;
                temp = mFilteredList.get(position);
                showEditableView(false, position, temp, (PassCardViewHolder) holder);
            }
            PassCardViewHolder viewHolder = ((PassCardViewHolder) holder);
            showDomainText(temp, viewHolder);

            viewHolder.title.setText(temp.getDisplayName());
            // The stored account may be encrypted; it is decrypted for display only when the
            // passcard isn't already flagged as decrypted.
            if(!temp.isAccountDecrypted())
                viewHolder.account.setText(CommonUtils.decryptString(mContext, temp.getAccount()));
            else
                viewHolder.account.setText(temp.getAccount());
        } else if (holder instanceof TipsViewHolder) {
            // Fills the generic tip layout according to the tip code at mTipsIndex; codes without
            // a case leave the row as inflated.
            Gson gson = new Gson();
            TipsInfo tipsInfoData = gson.fromJson(getTipsViewInfo(mContext), TipsInfo.class);

            switch (tipsInfoData.getPasscard_list_tips_order().get(mTipsIndex)) {
                case "03":
                    ((TipsViewHolder) holder).image.setImageResource(R.drawable.img_tips_mars);
                    ((TipsViewHolder) holder).title.setText(getString(R.string.feature_tips_app_assistant_content));
                    ((TipsViewHolder) holder).content.setVisibility(View.GONE);
                    break;
                case "04":
                    ((TipsViewHolder) holder).image.setImageResource(R.drawable.img_tip_autofill);

                    AutofillUtils utils = AutofillUtils.getInstance(mContext);
                    String tipsStr;
                    tipsStr = utils.replacePlaceholder(getString(R.string.feature_tips_autofill_content), true);
                    ((TipsViewHolder) holder).title.setText(tipsStr);
                    ((TipsViewHolder) holder).content.setVisibility(View.GONE);
                    break;
                case "06":
                    ((TipsViewHolder) holder).image.setImageResource(R.drawable.img_id_notification);

                    String dwn_name = getString(R.string.dwm_feature_name);
                    String content_txt = String.format(getString(R.string.feature_tips_dwm_dataleak_checking), dwn_name);
                    ((TipsViewHolder) holder).title.setText(content_txt);
                    ((TipsViewHolder) holder).content.setVisibility(View.GONE);

                    break;
                case "07":
                    ((TipsViewHolder) holder).image.setImageResource(R.drawable.img_survey_01);

                    String tipsSurvey = getString(R.string.tips_survey_feedback_content_1);
                    // Wraps the second survey string in underlined, colored HTML so it reads as a
                    // link inside the title.
                    String tipsSurveyMiddle = " <font color='#47c0ff'><u>";
                    String tipsSurveyEnd = "</u></font>";

                    tipsSurvey += tipsSurveyMiddle;
                    tipsSurvey += getString(R.string.tips_survey_feedback_content_2);
                    tipsSurvey += tipsSurveyEnd;

                    ((TipsViewHolder) holder).title.setText(Html.fromHtml(tipsSurvey), TextView.BufferType.SPANNABLE);
                    ((TipsViewHolder) holder).content.setVisibility(View.GONE);
                    break;
                case "10":
                    String title = mContext.getString(R.string.two_fa_page_title);
                    ((TipsViewHolder) holder).title.setText(Html.fromHtml("<b>"+title+"</b>"));
                    ((TipsViewHolder) holder).image.setImageResource(R.drawable.img_thumb_2fa_s);

                    String content = getString(R.string.feature_tips_2fa);
                    String clickable = mContext.getString(R.string.dwm_alert_center_empty_set_up);
                    // Appends a clickable set-up label to the content; clicking it posts an
                    // NCEvent instead of acting here.
                    CharSequence styledContent = CommonUtils.appendClickableString(content, clickable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            NCEvent event = new NCEvent(8201);
                            EventBus.getDefault().post(event);
                        }
                    });
                    ((TipsViewHolder) holder).content.setText(styledContent, TextView.BufferType.SPANNABLE);
                    break;
                default:
                    break;
            }
        } else if (holder instanceof TipsContentViewHolder && new Gson().fromJson(getTipsViewInfo(mContext), TipsInfo.class)
                .getPasscard_list_tips_order().get(mTipsIndex).equals("05")) {
            ((TipsContentViewHolder) holder).image.setImageResource(R.drawable.ic_tip_info);
            // The content-only layout is bound only while the current tip code is "05", matching
            // the view type chosen in getItemViewType.
            CharSequence formattedStyledContent = createBlockingMessage();
            ((TipsContentViewHolder) holder).content.setText(formattedStyledContent);
            ((TipsContentViewHolder) holder).content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each tip view type gets its own layout. Every other type, which is CONTENT, gets a
        // passcard row.
        if (viewType == VIEW_TYPE.TIPS.ordinal()) {
            return new TipsViewHolder(mInflater.inflate(R.layout.fragment_tips_title_content_item, parent, false));
        } else if (viewType == VIEW_TYPE.TIPS_SURVEY.ordinal()){
            return new TipsSurveyViewHolder(mInflater.inflate(R.layout.fragment_tips_survey_item, parent, false));
        } else if (viewType == VIEW_TYPE.TIPS_SIGNIN_FINISHED.ordinal()){
            return new TipsContentViewHolder(mInflater.inflate(R.layout.fragment_tips_content_item, parent, false));
        }
        return new PassCardViewHolder(mInflater.inflate(R.layout.fragment_password_item, parent, false));
    }

    /**
     * Holds one passcard row's views. Both click listeners report the list index and the passcard
     * itself to the Callback.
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

        public PassCardViewHolder(View v) {
            super(v);
            view = v;
            alphaLayout = (LinearLayout) v.findViewById(R.id.alpha_layout);
            domainLayout = (RelativeLayout) v.findViewById(R.id.domain_layout);
            domainImage = (ImageView) v.findViewById(R.id.domain_img);
            domainText = (TextView) v.findViewById(R.id.domain_text);
            title = (TextView) v.findViewById(R.id.password_title);
            account = (TextView) v.findViewById(R.id.password_account);
            detailsButton = (ImageButton) v.findViewById(R.id.btn_details);
            // Starts with the info icon; showEditableView swaps it for the warning icon on
            // compromised passcards.
            detailsButton.setImageResource(R.drawable.btn_info);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPasswordItemClick(updateCurrentPosition(getAdapterPosition()), getCurrentItem());
                }
            });

            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDetailsClick(updateCurrentPosition(getAdapterPosition()), v, getCurrentItem(), domainLayout);
                }
            });
        }

        /**
         * Resolves the passcard under this row from the list for the current mode, applying the
         * tip-row shift except in search mode. Any exception, such as an out-of-range or -1
         * position, is printed and null is returned.
         */
        private UserDataResponse.DataBean.PasscardBean getCurrentItem() {
            UserDataResponse.DataBean.PasscardBean temp = null;
            try {
                int pos = getAdapterPosition();
                int currentPos;
                if(!mIsSearchMode && mMode == MODE_FOLDER) {
                    currentPos = updateCurrentPosition(pos);
                    temp = mFolderPasswordItems.get(currentPos);
                } else if(mIsSearchMode)
                    temp = mFilteredList.get(pos);
                else {
                    currentPos = updateCurrentPosition(pos);
                    if (mItems.size() > 0)
                        temp = mItems.get(currentPos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    }

    /**
     * Turns the tip off, then acts on the most recent entry in the tips history rather than on
     * mTipsIndex. The history must hold at least one entry, or get(size - 1) throws.
     */
    @Override
    public void onTipsActionItemClick(int position) {
        Log.debug("[onTipsActionItemClick]");
        setPasscardTipsEnabled(false);
        enableTips(false);

        Gson gson = new Gson();
        TipsInfo tipsInfo = gson.fromJson(getTipsViewInfo(mContext), TipsInfo.class);
        List<String> historyList = tipsInfo.getPasscard_list_tips_history();

        if (TextUtils.equals(historyList.get(historyList.size() - 1), "03")) {
            tc("passcard_list", "click_promo_ext_tip");
            EventBus.getDefault().post(new BooleanEvent(5016, true));
        } else if (TextUtils.equals(historyList.get(historyList.size() - 1), "04")) {
            tc("passcard_list", "click_promo_ext_tip");
            EventBus.getDefault().post(new BooleanEvent(5023, true));
        } else if (TextUtils.equals(historyList.get(historyList.size() - 1), "10")) {
            tc("passcard_list", "click_mfa_feature_tip");
            EventBus.getDefault().post(new BooleanEvent(5032, true));
        } else if (TextUtils.equals(historyList.get(historyList.size() - 1), "06")) {
            tc("passcard_list", "click_dwm_feature_tip");
            EventBus.getDefault().post(new BooleanEvent(5027, true));
        } else if (TextUtils.equals(historyList.get(historyList.size() - 1), "07")) {
            tc("passcard_list", "click_survey_tip");
            Log.info("**[Survey] onTipsActionItemClick: disableTips->UserSurvey");
            PassCardHelper.getInstance(TrendApplication.getContext()).disableTipsUserSurvey();
            SurveyTask.getInstance().disableShowingFeatureTip();

            Log.info("**[Survey] onTipsActionItemClick: Open Survey Page");
            EventBus.getDefault().post(new SVEvent(8453, mActivity));

            FcmAnalytics.logEvent("click_survey_feature_tip", null);
        } else if(TextUtils.equals(historyList.get(historyList.size() - 1), "05")) {
                PassCardHelper.getInstance(TrendApplication.getContext()).disableTipsLocalModeSignin();
                EventBus.getDefault().post(new BooleanEvent(5025, true));
        }
    }

    /**
     * The left button opens the rating dialog, and the right button opens the feedback dialog.
     * Each records the survey as actioned or cancelled and the follow-up prompt as shown.
     */
    @Override
    public void onTipsButtonClick(int position, int viewId) {
        setPasscardTipsEnabled(false);
        if (viewId == R.id.btn_left) {
            PromotionHelper.getInstance(mContext).showGiveRatingDialog(mContext, "AndroidScreen_PasscardList", UBMProperty.promotionType.FEATURETIP);
            UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(UBMProperty.promotionType.FEATURETIP, UBMProperty.promotionName.INAPPSURVEY, UBMProperty.promotionAction.ACTIONED);
            UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(UBMProperty.promotionType.FEATURETIP, UBMProperty.promotionName.INAPPRATING, UBMProperty.promotionAction.SHOWN);
        } else if (viewId == R.id.btn_right) {
            PromotionHelper.getInstance(mContext).showFeedbackDialog(mContext, "AndroidScreen_PasscardList", UBMProperty.promotionType.FEATURETIP);
            UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(UBMProperty.promotionType.FEATURETIP, UBMProperty.promotionName.INAPPSURVEY, UBMProperty.promotionAction.CANCELLED);
            UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(UBMProperty.promotionType.FEATURETIP, UBMProperty.promotionName.INAPPFEEDBACK, UBMProperty.promotionAction.SHOWN);
        }
    }

    /**
     * Dismissing only disables the tip flag. Codes "05" and "07" also switch their tip off for
     * good in the helpers, "02" records a cancelled survey, and "03" does nothing more.
     */
    @Override
    public void onTipsDismissClick(int position) {
        Log.debug("[onTipsDismissClick]");
        setPasscardTipsEnabled(false);

        Gson gson = new Gson();
        TipsInfo tipsInfo = gson.fromJson(getTipsViewInfo(mContext), TipsInfo.class);
        List<String> historyList = tipsInfo.getPasscard_list_tips_history();

        if (TextUtils.equals(historyList.get(historyList.size() - 1), "02")) {
            UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(UBMProperty.promotionType.FEATURETIP, UBMProperty.promotionName.INAPPSURVEY, UBMProperty.promotionAction.CANCELLED);
        } else if (!TextUtils.equals(historyList.get(historyList.size() - 1), "03")) {
            if(TextUtils.equals(historyList.get(historyList.size() - 1), "05"))
                PassCardHelper.getInstance(TrendApplication.getContext()).disableTipsLocalModeSignin();
            else if (TextUtils.equals(historyList.get(historyList.size() - 1), "07")) {
                Log.debug("**[Survey] onTipsDismissClick: disableTips->UserSurvey");
                PassCardHelper.getInstance(TrendApplication.getContext()).disableTipsUserSurvey();
                SurveyTask.getInstance().disableShowingFeatureTip();
            }
        }
    }

    /**
     * The first call after setShowFirstTips(true) uses index 0; after that, a random index in the
     * range 0 to size - 1 is picked. If code "05" appears anywhere in the order, its index
     * overrides the choice. For example, ["03", "05", "10"] always gives 1.
     */
    public void randomTipsIndex() {
        Gson gson = new Gson();
        TipsInfo tipsInfo = gson.fromJson(getTipsViewInfo(mContext), TipsInfo.class);
        if(isShowFirstTips) {
            mTipsIndex = 0;
            isShowFirstTips = false;
        } else
            mTipsIndex = (int) (Math.random() * tipsInfo.getPasscard_list_tips_order().size());

        // the local mode tip always takes precedence
        for (int i = 0; i < tipsInfo.getPasscard_list_tips_order().size(); i++) {
            if (TextUtils.equals(tipsInfo.getPasscard_list_tips_order().get(i), "05")) {
                mTipsIndex = i;
                return;
            }
        }
    }

    /**
     * Implemented by the owning screen. Positions passed here are list indexes with the tip row
     * already accounted for.
     */
    public interface Callback {
        void onPasswordItemClick(int pos, UserDataResponse.DataBean.PasscardBean passcardBean);

        void onDetailsClick(int pos, View v, UserDataResponse.DataBean.PasscardBean passcardBean, RelativeLayout domainLayout);

        void onSearchResult(boolean hasResult, String data);
    }

    /**
     * Any of the three lists may be null. This resets to default mode, stores the compromised
     * lists for marking and folder grouping, and rebuilds mItems. It neither redraws nor refreshes
     * the search index; a following notifySortChanged does both.
     */
    void replaceData(@Nullable List<UserDataResponse.DataBean.PasscardBean> normalPasscards,
                     @Nullable List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedEmails,
                     @Nullable List<UserDataResponse.DataBean.PasscardBean> compromisedByLeakedPasswords) {
        mMode = MODE_DEFAULT;
        mCompromizedEmailItems = compromisedByLeakedEmails;
        mCompromizedPasswordItems = compromisedByLeakedPasswords;
        mItems = rearrangeCompromisedPasscards(normalPasscards, compromisedByLeakedEmails, compromisedByLeakedPasswords);
        enableTipsForAll(true);
    }

    /**
     * Runs later on mHandler, so mSearchList reflects the lists at the time the runnable executes,
     * not at the time of the call. Passcards with neither a name nor a domain can never match and
     * are skipped; the others are stored with a lower-cased name and domain.
     */
    private void buildSearchList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSearchList.clear();
                List<UserDataResponse.DataBean.PasscardBean> items = new ArrayList<>();
                if(mMode == MODE_DEFAULT)
                    items.addAll(mItems);
                else if(mMode == MODE_FOLDER)
                    items.addAll(mFolderPasswordItems);
                for (UserDataResponse.DataBean.PasscardBean p : items) {
                    if ((TextUtils.isEmpty(p.getDisplayName())) && (TextUtils.isEmpty(p.getDomain())))
                        continue;

                    String title = "";
                    String data = "";

                    if (!TextUtils.isEmpty(p.getDisplayName()))
                        title = p.getDisplayName().toLowerCase();

                    if (!TextUtils.isEmpty(p.getDomain()))
                        data = p.getDomain().toLowerCase();

                    SearchItem item = new SearchItem(p, title, data);
                    mSearchList.add(item);
                }
            }
        });
    }

    public int getCurrentMode() {
        return mMode;
    }

    /**
     * A new Filter is created on each call. Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                ArrayList<UserDataResponse.DataBean.PasscardBean> resultList = new ArrayList<>();

                if(!TextUtils.isEmpty(charSequence)) {
                    // Case-insensitive substring match against either the indexed name or the
                    // domain. For example, "mail" matches a domain of "webmail.example".
                    final String query = charString.toLowerCase();
                    try {
                        for (SearchItem i : mSearchList) {
                            if ((!TextUtils.isEmpty(i.title) && i.title.toLowerCase().contains(query)) ||
                                    (!TextUtils.isEmpty(i.data) && i.data.toLowerCase().contains(query))) {
                                resultList.add(i.passcard);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.error("error");
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query or a missing result leaves the current list untouched;
                // notifySearchFilter already handled leaving search mode.
                if (filterResults == null || filterResults.values == null || TextUtils.isEmpty(charSequence)) {
                    return;
                }
                mFilteredList = (ArrayList<UserDataResponse.DataBean.PasscardBean>) filterResults.values;
                if (mFilteredList == null)
                    return;
                // With no passcards at all, search mode is dropped instead of showing an empty
                // result. Otherwise the listener learns whether anything matched, and the results
                // are re-sorted by the current sort, which also redraws.
                if(mItems.size() == 0) {
                   mIsSearchMode = false;
                   notifyDataSetChanged();
                } else {
                    mListener.onSearchResult(mFilteredList.size() > 0, charSequence.toString());
                    notifySortChanged(mCurrentSortBy);
                }
            }
        };
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    /**
     * Makes the next randomTipsIndex call pick index 0 unless a "05" tip is present.
     */
    public void setShowFirstTips(boolean showFirstTips) {
        isShowFirstTips = showFirstTips;
    }
}
