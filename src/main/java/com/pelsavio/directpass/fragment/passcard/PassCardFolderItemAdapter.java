/*
 * Drives a RecyclerView of pass-card folders. Each folder is one row, and the last list entry is a
 * placeholder shown as a "create folder" row. Tapping a row, its edit button or its delete button
 * opens a CustomDialog held in a shared field and marked with a tag. One click listener and one
 * text watcher serve every dialog, so they use that tag, the stored adapter position and the list
 * to pick the create, rename or delete callback on OnPassCardFolderItemListener. The host then
 * reports results back through addItem, editItem, removeItem, replaceData and updateSelectedItem,
 * which change the list, the selected index and the row notifications together.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.IconFontTextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassCardFolderItemAdapter extends BasePassCardAdapter {

    static final Logger Log = LoggerFactory.getLogger(PassCardFolderItemAdapter.class);

    /**
     * CustomClickListener reads these tags on confirm to choose between delete, create and rename,
     * so every dialog is tagged right after it is built.
     */
    private static final String TAG_CREATE = "tag_create";
    private static final String TAG_EDIT = "tag_update";
    private static final String TAG_DELETE = "tag_delete";
    private Activity mActivity;
    /**
     * Only one dialog is tracked at a time; opening a new one replaces this reference, and both
     * listeners act on whichever dialog it holds.
     */
    private CustomDialog mCustomDialog;
    private OnPassCardFolderItemListener mListener;
    private List<FolderItem> mFolderList;
    private TextView mNormalContent;
    private ImageView mFolderSelectedView;
    private CustomClickListener mClickListener;
    private CustomEditListener mEditListener;
    /**
     * Row that opened the current edit or delete dialog, saved at click time for the later confirm
     * callback.
     */
    private int mAdapterPosition;
    /**
     * Index of the folder that shows the check mark, or -1 when none is marked.
     */
    private int mSelectedPosition = -1;

    /**
     * Holder for the trailing create row; its view is never rebound in onBindViewHolder, so all of
     * its setup happens here.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {

        public FolderViewHolder(View itemView) {
            super(itemView);
            Automation.setContentDescription(itemView, R.id.folder_create_text, "btn_passcard_folder_list_create");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens an empty name field limited to 25 characters with emoji turned off;
                    // the shared watcher controls the confirm button.
                    mCustomDialog = new CustomDialog.Builder(mActivity)
                            .setTitle(mContext.getString(R.string.dialog_create_folder_title))
                            .setEditText("", mEditListener)
                            .setCloseButton(mClickListener)
                            .setEditTextLength(25)
                            .setEditTextEnableEmoji(false)
                            .setPositiveButton(mContext.getString(R.string.dialog_create_folder_button),
                                    mClickListener).enableErrorMessage()
                            .setDismissKeyboard(true)
                            .build();
                    mCustomDialog.setTag(TAG_CREATE);
                    mCustomDialog.show();
                    // The input type is applied to the dialog's EditText after show().
                    mCustomDialog.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                }
            });
        }
    }

    /**
     * Holder for one folder row; it looks up its child views once and routes edit and delete taps
     * to its own onClick.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageButton deleteButton;
        TextView contentView;
        TextView hintView;
        IconFontTextView editButton;
        ImageView folderView;
        ImageView folderSelectedView;
        FolderItem item;

        public NormalViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageButton) $(itemView, R.id.btn_folder_delete);
            contentView = (TextView) $(itemView, R.id.folder_content_text);
            hintView = (TextView) $(itemView, R.id.hint_folder_content);
            editButton = (IconFontTextView) $(itemView, R.id.btn_folder_edit);
            folderView = (ImageView) $(itemView, R.id.img_folder);
            folderSelectedView = (ImageView) $(itemView, R.id.img_folder_select);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the current check-mark index as the old position; the adapter moves
                    // its own mark only through updateSelectedItem, replaceData or removeItem.
                    mListener.onFolderSelected(mSelectedPosition, getAdapterPosition());
                }
            });
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The confirm button is handled later by CustomClickListener, which has no holder, so
            // the row index is saved in the adapter first.
            mAdapterPosition = getAdapterPosition();
            switch (v.getId()) {
                case R.id.btn_folder_edit:
                    mCustomDialog = new CustomDialog.Builder(mActivity)
                            .setTitle(mContext.getString(R.string.dialog_change_folder_title))
                            .setEditText(mFolderList.get(getAdapterPosition()).folderName, mEditListener)
                            .setCloseButton(mClickListener)
                            .setEditTextLength(25)
                            .setEditTextEnableEmoji(false)
                            .setPositiveButton(mContext.getString(R.string.common_done),
                                    mClickListener).enableErrorMessage()
                            .setDismissKeyboard(true)
                            .build();
                    mCustomDialog.setTag(TAG_EDIT);
                    mCustomDialog.show();
                    mCustomDialog.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case R.id.btn_folder_delete:
                    // The delete dialog has no text field, so the confirm path for TAG_DELETE
                    // skips the name checks.
                    mCustomDialog = new CustomDialog.Builder(mActivity)
                            .setTitle(mContext.getString(R.string.dialog_delete_folder_title))
                            .setPositiveButton(mContext.getString(R.string.common_delete),
                                    mClickListener)
                            .setNegativeButton(mContext.getString(R.string.common_cancel),
                                    mClickListener)
                            .build();
                    mCustomDialog.setTag(TAG_DELETE);
                    mCustomDialog.show();
                    break;
            }
        }
    }

    public interface OnPassCardFolderItemListener {

        void onFolderSelected(int oldPosition, int newPosition);

        void onFolderCreated(@NonNull String name);

        void onFolderUpdated(int position, @NonNull String name);

        void onFolderDeleted(int position);
    }

    /**
     * Shared by every dialog's buttons; cancel and close only dismiss, and confirm acts according
     * to the dialog's tag.
     */
    private class CustomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_cancel:
                case R.id.btn_dialog_close:
                    mCustomDialog.dismiss();
                    break;
                case R.id.btn_dialog_confirm:
                    if (tagEquals(TAG_DELETE)) {
                        mListener.onFolderDeleted(mAdapterPosition);
                        mCustomDialog.dismiss();
                    } else {
                        String text = mCustomDialog.getText();
                        // On a duplicate the dialog stays open with an error and no callback
                        // fires; the scan includes the folder being renamed, so its unchanged name
                        // also counts as a duplicate.
                        if (isDuplicateFolder(text)) {
                            mCustomDialog.setErrorMessage(mActivity.getString(R.string.common_duplicate_name));
                            return;
                        }
                        if (tagEquals(TAG_CREATE)) {
                            mListener.onFolderCreated(text);
                        } else if (tagEquals(TAG_EDIT)) {
                            mListener.onFolderUpdated(mAdapterPosition, text);
                        }
                        mCustomDialog.dismiss();
                    }
                    break;
            }
        }

    }

    /**
     * Re-checks the dialog text after each edit and turns the confirm button on or off.
     */
    private class CustomEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // This passes false when the text has a format error or is empty.
            mCustomDialog.setPositiveButtonEnable(!(containsFormatError(text) || CommonUtils.isEmptyString(text)));
        }

        /**
         * Besides returning the result, this sets the invalid-character error on the dialog or
         * clears it with an empty message, so the error line follows each keystroke.
         */
        private boolean containsFormatError(String text) {
            if (mCustomDialog == null) {
                return false;
            }
            if (!PassCardUtils.matchesDisplayNameFormat(text)) {
                mCustomDialog.setErrorMessage(mActivity.getString(R.string.fragment_template_invalid_character_hint));
                return true;
            }
            mCustomDialog.setErrorMessage("");
            return false;
        }
    }

    public PassCardFolderItemAdapter(Activity activity, List<FolderItem> data, OnPassCardFolderItemListener listener) {
        mActivity = activity;
        mFolderList = data;
        mListener = listener;
        mClickListener = new CustomClickListener();
        mEditListener = new CustomEditListener();
    }

    /**
     * Returns the first entry flagged selected and records its index in mSelectedPosition; if none
     * is flagged it returns a new blank FolderItem and leaves mSelectedPosition unchanged.
     */
    private FolderItem getCurrentFolderItem() {
        for (int i = 0; i < mFolderList.size(); i++) {
            FolderItem folder = mFolderList.get(i);
            if (folder.selected) {
                mSelectedPosition = i;
                return folder;
            }
        }
        return new FolderItem();
    }

    /**
     * Exact, case-sensitive comparison against every list entry, including the trailing
     * placeholder.
     */
    private boolean isDuplicateFolder(String folderName) {
        for (FolderItem folder : mFolderList) {
            if (TextUtils.equals(folder.folderName, folderName)) {
                return true;
            }
        }
        return false;
    }

    private void setContentDescription(NormalViewHolder holder) {
        Automation.setContentDescription(holder.deleteButton, "btn_passcard_folder_list_delete");
        Automation.setContentDescription(holder.contentView, "txt_passcard_folder_list_name");
        Automation.setContentDescription(holder.hintView, "txt_passcard_folder_list_error");
        Automation.setContentDescription(holder.editButton, "btn_passcard_folder_list_edit");
        Automation.setContentDescription(holder.folderSelectedView, "img_passcard_folder_list_selected");
    }

    private boolean tagEquals(String tag) {
        if (mCustomDialog == null) {
            return false;
        }
        return TextUtils.equals(mCustomDialog.getTag(), tag);
    }

    /**
     * Passing -1 makes the private overload put the folder just before the create row.
     */
    public void addItem(FolderItem folderItem) {
        if (folderItem == null) {
            return;
        }
        addItem(-1, folderItem);
    }

    /**
     * Replaces the entry in place and redraws only that row.
     */
    public void editItem(int positon, FolderItem folderItem) {
        if (folderItem == null) {
            return;
        }
        mFolderList.set(positon, folderItem);
        notifyItemChanged(positon);
    }

    @Override
    public int getItemViewType(int position) {
        if (mFolderList.size() > 0) {
            return position < (mFolderList.size() - 1) ? ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal() : ITEM_TYPE.ITEM_TYPE_FOLDER.ordinal();
        } else {
            return ITEM_TYPE.ITEM_TYPE_FOLDER.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            FolderItem item = mFolderList.get(position);
            normalViewHolder.item = item;
            // set content text
            mNormalContent = normalViewHolder.contentView;
            mNormalContent.setText(item.folderName);
            mFolderSelectedView = normalViewHolder.folderSelectedView;
            // With no selection every check mark is hidden; otherwise only the row at
            // mSelectedPosition shows one.
            if (mSelectedPosition != -1) {
                mFolderSelectedView.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
            } else {
                mFolderSelectedView.setVisibility(View.INVISIBLE);
            }
            setContentDescription(normalViewHolder);
        }
    }

    /**
     * Negative positions are ignored. An emptied list gets a full refresh instead of a single
     * removal.
     */
    public void removeItem(int position) {
        if (position < 0) {
            return;
        }
        mFolderList.remove(position);
        if (mFolderList.size() > 0) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
        // Keeps the check mark on the same folder. With the mark at 4, removing 2 moves it to 3;
        // removing 4 clears it to -1; removing 5 leaves it at 4.
        if (position == mSelectedPosition) {
            mSelectedPosition = -1;
        } else if (position < mSelectedPosition) {
            mSelectedPosition--;
        }
    }

    /**
     * The new list is installed before the selection search so that mSelectedPosition is based on
     * the new data; the caller gets the selected folder or a blank FolderItem.
     */
    public FolderItem replaceData(List<FolderItem> data) {
        setList(data);
        FolderItem selectedFolder = getCurrentFolderItem();
        notifyDataSetChanged();
        return  selectedFolder;
    }

    /**
     * Refreshes all rows because both the old and the new check mark must be redrawn.
     */
    public void updateSelectedItem(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A position other than -1 inserts at that exact index and does not keep the create row last.
     */
    private void addItem(int position, FolderItem item) {
        if (item == null) {
            return;
        }
        // Add item
        if (position != -1) {
            mFolderList.add(position, item);
            notifyItemInserted(position);
        } else {
            // Remove old create folder button
            mFolderList.remove(mFolderList.size() - 1);
            // Add to last item
            mFolderList.add(item);
            // Add create folder button
            mFolderList.add(new FolderItem());
            // Reports the new folder as selected at index size - 2; for example, [A, B, +] becomes
            // [A, B, C, +] and the new index is 2.
            mListener.onFolderSelected(mSelectedPosition, mFolderList.size() - 2);
            notifyItemInserted(mFolderList.size() - 2);
        }
    }

    private void setList(List<FolderItem> folderList){
        mFolderList = folderList;
    }

    @Override
    public int getItemCount() {
        return mFolderList.size();
    }

    @Override
    public RecyclerView.ViewHolder setUpFolderItemHolder(ViewGroup viewGroup) {
        View itemView = inflateView(R.layout.fragment_folder_create_item, viewGroup);
        return new FolderViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder setUpNormalItemHolder(ViewGroup viewGroup) {
        View itemView = inflateView(R.layout.fragment_folder_item, viewGroup);
        return new NormalViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder setUpPasswordItemHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder setUpStrengthItemHolder(ViewGroup viewGroup) {
        return null;
    }

}
