/*
 * Shows a vertical list of six secure-note templates (bank account, membership, contacts, credit
 * card, passport and free-form note). Tapping a row asks the hosting SecureNoteContainerActivity
 * to open that category and sends a tracking event. BaseFragment calls the overridden hooks: init
 * reads the animation flags, setUpView binds views and picks the background for the orientation,
 * setUpAdapter builds the rows, and setUpEvent wires the close button. Builder stores the enter
 * and exit animation flags in the arguments, and init copies them into the fields that
 * setUpEnterAnimation and setUpExitAnimation return.
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.views.IconFontTextView;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultChooserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by Builder.build and read back in init; both sides must use these same
     * constants.
     */
    public static final String ARGS_ENTER_ANIMATION = "args_enter_animation";
    public static final String ARGS_EXIT_ANIMATION = "args_exit_animation";
    static final Logger Log = LoggerFactory.getLogger(VaultChooserFragment.class);
    private RecyclerView mRecyclerView;
    private VaultChooserAdapter mAdapter;
    private List<IconPair> mList;
    private String[] mCategoryText;
    /**
     * Starts as portrait in the constructor and is replaced by the real configuration orientation
     * in setUpView.
     */
    protected int mCurrentRotationMode;
    private ImageView mBackgroundImage;
    private Button mCloseButton;
    /**
     * Both flags default to true, so a fragment built without arguments animates in and out.
     */
    private boolean mEnterAnimation = true;
    private boolean mExitAnimation = true;

    public VaultChooserFragment() {
        mCurrentRotationMode = Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Stores the flag before starting back navigation, so setUpExitAnimation reports the chosen
     * value from then on; closeWithAnimation(false) makes it return false.
     */
    public void closeWithAnimation(boolean exitAnimation) {
        mExitAnimation = exitAnimation;
        getActivity().onBackPressed();
    }

    @Override
    public void init() {
        // Arguments are null when the fragment comes from the bare constructor rather than
        // Builder; the true defaults then stay, and a missing key also falls back to true.
        if (getArguments() != null) {
            mEnterAnimation = getArguments().getBoolean(ARGS_ENTER_ANIMATION, true);
            mExitAnimation = getArguments().getBoolean(ARGS_EXIT_ANIMATION, true);
        }
    }

    @Override
    public void loadEnterAnimation() {
        // Slides the root view in with trans_up_in, the counterpart of the trans_down_out exit in
        // loadExitAnimation.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.trans_up_in);
        mRootView.startAnimation(anim);

    }

    @Override
    public void loadExitAnimation() {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_out);
        mRootView.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered in setUpEvent; it closes with the exit animation,
        // and any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_close:
                closeWithAnimation(true);
                break;
            default:
                break;
        }
    }

    /**
     * A false argument means landscape and selects the tablet background, true selects the mobile
     * one; the call does nothing before setUpView has bound mBackgroundImage.
     */
    public void setBackground(boolean isRotePortrait) {
        if (mBackgroundImage != null) {
            //if rotate to horizontal
            if (!isRotePortrait) {
                mBackgroundImage.setBackgroundResource(R.drawable.bg_pwm_blue_tablet);
            } else {
                mBackgroundImage.setBackgroundResource(R.drawable.bg_pwm_blue_mobile);
            }
        }
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        // Gives the title and close button fixed automation labels, in addition to those set by
        // the base class.
        Automation.setContentDescription($(R.id.action_bar_title), "txt_add_new_secure_note");
        Automation.setContentDescription(mCloseButton, "btn_close_add_note");
    }

    @Override
    public void setUpAdapter() {
        // The list always has six rows, so a fixed size lets RecyclerView skip re-measuring when
        // items change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new WrapLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // One colour array is fetched for the free-format category with argument 0 and the same
        // array object is handed to all six IconPairs, so every template row uses the same dark
        // and light colours.
        int colors[] = VaultUtils.getParseCategoryColor(getActivity(), VaultUtils.CATEGORY_FREE_FORMAT_NOTE, 0);
        // Labels are looked up by category constant, so the note_category_text array needs an
        // entry at the index of each category used below.
        mCategoryText = getActivity().getResources().getStringArray(R.array.note_category_text);
        mList = new ArrayList<>();
        // Each IconPair takes the icon font for the true flag as the dark id and for the false
        // flag as the light id; the order of these adds is the order shown on screen.
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_BANK_ACCOUNT, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_BANK_ACCOUNT, false), colors, VaultUtils.CATEGORY_BANK_ACCOUNT, mCategoryText[VaultUtils.CATEGORY_BANK_ACCOUNT]));
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_MEMBERSHIP, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_MEMBERSHIP, false), colors, VaultUtils.CATEGORY_MEMBERSHIP, mCategoryText[VaultUtils.CATEGORY_MEMBERSHIP]));
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_CONTACTS, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_CONTACTS, false), colors, VaultUtils.CATEGORY_CONTACTS, mCategoryText[VaultUtils.CATEGORY_CONTACTS]));
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_CREDIT_CARD, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_CREDIT_CARD, false), colors, VaultUtils.CATEGORY_CREDIT_CARD, mCategoryText[VaultUtils.CATEGORY_CREDIT_CARD]));
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_PASSPORT, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_PASSPORT, false), colors, VaultUtils.CATEGORY_PASSPORT, mCategoryText[VaultUtils.CATEGORY_PASSPORT]));
        mList.add(new IconPair(VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_FREE_FORMAT_NOTE, true), VaultUtils.getParseIconFont(getActivity(), VaultUtils.CATEGORY_FREE_FORMAT_NOTE, false), colors, VaultUtils.CATEGORY_FREE_FORMAT_NOTE, mCategoryText[VaultUtils.CATEGORY_FREE_FORMAT_NOTE]));
        mAdapter = new VaultChooserAdapter(mList, new NoteItemCallback());
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void setUpView(View rootView) {
        mRecyclerView = $(R.id.note_template_list);
        mBackgroundImage = $(R.id.img_background);
        mCloseButton = $(R.id.btn_close);
        ((TextView) $(R.id.action_bar_title)).setText(getText(R.string.vault_template_title));
        // Only landscape and portrait change the background; any other orientation value leaves
        // the image as the layout defines it.
        mCurrentRotationMode = getResources().getConfiguration().orientation;
        if (mCurrentRotationMode == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false);
        } else if (mCurrentRotationMode == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true);
        }
        tc("secure_note_type", "PageView");
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimation;
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
    }

    @Override
    public boolean setUpExitAnimation() {
        return mExitAnimation;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_vault_chooser;
    }

    /**
     * Reports a tapped row as its adapter position and the category stored in its IconPair.
     */
    interface Callback {

        void onItemClick(int adapterPosition, int category);
    }

    /**
     * Row data for one template: the two icon-font ids drawn on top of each other, the colours
     * indexed by VaultUtils.DARK_COLOR and LIGHT_COLOR, the category constant and the label text.
     */
    public class IconPair {

        int category;
        String content;
        String darkIconId;
        String lightIconId;
        int[] colors;

        public IconPair(String darkId, String lightId, int[] colors, int category, String content) {
            this.darkIconId = darkId;
            this.lightIconId = lightId;
            this.colors = colors;
            this.category = category;
            this.content = content;
        }
    }

    /**
     * Handles a row tap: it opens the chosen category's editor, then logs the choice; the position
     * argument is not used.
     */
    private class NoteItemCallback implements Callback {

        @Override
        public void onItemClick(int position, int category) {
            // The flag comes from the activity's launch intent and defaults to false when that
            // extra is absent.
            Boolean isFirstData = getActivity().getIntent().getBooleanExtra("secure_note_is_first_data_page", false);
            ((SecureNoteContainerActivity) getActivity()).openVaultFragment(category, true);
            getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            Boolean isLocalMode = AccountStatusHelper.isLocalMode(getActivity());
            // The event category comes from two flags: first-data and local mode give
            // CAT_AndroidAddDataFromFTELocalMode, first-data and cloud mode give
            // CAT_AndroidAddDataFromFTECloudMode, and the two non-first-data cases drop "FromFTE".
            // The action is always act_ClickSecureNoteTemplate, and the label is the SNCategory
            // enum name for the category number.
            if (isFirstData) {
                if (isLocalMode) {
                    GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataFromFTELocalMode",
                        "act_ClickSecureNoteTemplate", SNCategory.valueOf(category).name());
                } else {
                    GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataFromFTECloudMode",
                        "act_ClickSecureNoteTemplate", SNCategory.valueOf(category).name());
                }
            } else {
                if (isLocalMode) {
                    GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataLocalMode",
                        "act_ClickSecureNoteTemplate", SNCategory.valueOf(category).name());
                } else {
                    GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataCloudMode",
                        "act_ClickSecureNoteTemplate", SNCategory.valueOf(category).name());
                }
            }

        }
    }

    /**
     * Binds IconPair rows to TemplateViewHolders and sends clicks to mListener, which can be
     * replaced or cleared after construction.
     */
    private class VaultChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Callback mListener;
        /**
         * Set in onCreateViewHolder, so it is null until the first holder is created; binding
         * always follows creation, so onBindViewHolder sees it set.
         */
        private Context mContext;
        private List<IconPair> mIconPairList;

        public VaultChooserAdapter(List<IconPair> dataList, Callback callback) {
            mListener = callback;
            mIconPairList = dataList;
        }

        public void addCallback(Callback callback) {
            mListener = callback;
        }

        @Override
        public int getItemCount() {
            return mIconPairList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever returns TemplateViewHolder, so this check always passes
            // for holders from this adapter.
            if (holder instanceof TemplateViewHolder) {
                TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
                templateViewHolder.text.setText(mIconPairList.get(position).content);
                int currentCategory = mIconPairList.get(position).category;
                // Four categories draw a dark and a light icon-font glyph layered in
                // iconfontLayout, while contacts and free-form notes use a plain drawable. Each
                // branch sets both visibilities because recycled holders may still show the other
                // style from an earlier row.
                switch (currentCategory) {
                    case VaultUtils.CATEGORY_BANK_ACCOUNT:
                    case VaultUtils.CATEGORY_MEMBERSHIP:
                    case VaultUtils.CATEGORY_CREDIT_CARD:
                    case VaultUtils.CATEGORY_PASSPORT:
                        // The category's layout params go to the light glyph only; the dark glyph
                        // keeps the params from the item layout.
                        RelativeLayout.LayoutParams rlp = VaultUtils.getCategoryLayoutParams(mContext, mIconPairList.get(position).category);
                        templateViewHolder.iconfontLayout.setVisibility(View.VISIBLE);
                        templateViewHolder.icon.setVisibility(View.GONE);
                        templateViewHolder.darkIcon.setIconFile(mIconPairList.get(position).darkIconId);
                        templateViewHolder.darkIcon.setTextColor(mIconPairList.get(position).colors[VaultUtils.DARK_COLOR]);
                        templateViewHolder.lightIcon.setLayoutParams(rlp);
                        templateViewHolder.lightIcon.setIconFile(mIconPairList.get(position).lightIconId);
                        templateViewHolder.lightIcon.setTextColor(mIconPairList.get(position).colors[VaultUtils.LIGHT_COLOR]);
                        // Runs after both glyphs have their icon files, colours and params, so any
                        // changes VaultUtils makes here are applied last.
                        VaultUtils.mitigateVaultIconLayoutIssues(getContext(),
                            currentCategory,
                            templateViewHolder.darkIcon,
                            templateViewHolder.lightIcon);
                        break;
                    case VaultUtils.CATEGORY_CONTACTS:
                        templateViewHolder.icon.setVisibility(View.VISIBLE);
                        templateViewHolder.iconfontLayout.setVisibility(View.GONE);
                        templateViewHolder.icon.setImageResource(R.drawable.ic_contacts);
                        break;
                    case VaultUtils.CATEGORY_FREE_FORMAT_NOTE:
                        templateViewHolder.icon.setVisibility(View.VISIBLE);
                        templateViewHolder.iconfontLayout.setVisibility(View.GONE);
                        templateViewHolder.icon.setImageResource(R.drawable.ic_other_notes);
                        break;

                }
                // Per-category automation labels for the whole row and its text, set again on
                // every bind so a recycled row gets the label of its new category.
                switch (currentCategory) {
                    case VaultUtils.CATEGORY_BANK_ACCOUNT:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_bank_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_bank_note");
                        break;
                    case VaultUtils.CATEGORY_MEMBERSHIP:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_member_card_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_member_card_note");
                        break;
                    case VaultUtils.CATEGORY_CONTACTS:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_contacts_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_contacts_note");
                        break;
                    case VaultUtils.CATEGORY_CREDIT_CARD:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_credit_card_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_credit_card_note");
                        break;
                    case VaultUtils.CATEGORY_PASSPORT:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_passport_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_passport_note");
                        break;
                    case VaultUtils.CATEGORY_FREE_FORMAT_NOTE:
                        Automation.setContentDescription(templateViewHolder.itemView, "btn_add_other_note");
                        Automation.setContentDescription(templateViewHolder.text, "txt_add_other_note");
                        break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
            mContext = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new TemplateViewHolder(inflater.inflate(R.layout.fragment_vault_chooser_item, parent, false));
        }

        /**
         * After this, the click handler's null check turns row taps into no-ops.
         */
        public void removeCallback() {
            mListener = null;
        }

        private class TemplateViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout iconfontLayout;
            IconFontTextView darkIcon;
            IconFontTextView lightIcon;
            ImageView icon;
            TextView text;
            /**
             * Holds the same view as the base ViewHolder's itemView; it is stored so the click
             * listener can be attached here.
             */
            View itemView;

            public TemplateViewHolder(View itemView) {
                super(itemView);
                iconfontLayout = itemView.findViewById(R.id.iconfont_layout);
                darkIcon = itemView.findViewById(R.id.icon_category_dark);
                lightIcon = itemView.findViewById(R.id.icon_category_light);
                icon = itemView.findViewById(R.id.icon_category);
                text = itemView.findViewById(R.id.text_template);
                this.itemView = itemView;
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than saved at bind
                        // time, so it matches the adapter's current order.
                        int position = getAdapterPosition();
                        if (mListener != null) {
                            mListener.onItemClick(position, mIconPairList.get(position).category);
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the fragment in its constructor; build writes the two flags into a new argument
     * Bundle on that same instance and returns it, so several build calls return one fragment.
     */
    public static class Builder {

        private boolean mEnterAnimation = true;
        private boolean mExitAnimation = true;
        private VaultChooserFragment mFragment;

        public Builder() {
            mFragment = new VaultChooserFragment();
        }

        public VaultChooserFragment build() {
            Bundle args = new Bundle();
            args.putBoolean(ARGS_ENTER_ANIMATION, mEnterAnimation);
            args.putBoolean(ARGS_EXIT_ANIMATION, mExitAnimation);
            mFragment.setArguments(args);
            return mFragment;
        }

        public Builder setEnterAnimation(boolean enterAnimation) {
            mEnterAnimation = enterAnimation;
            return this;
        }

        public Builder setExitAnimation(boolean exitAnimation) {
            mExitAnimation = exitAnimation;
            return this;
        }
    }
}
