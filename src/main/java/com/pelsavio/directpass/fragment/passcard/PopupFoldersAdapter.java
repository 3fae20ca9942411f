/*
 * Fills popup folder rows from a list of PopupFolderItem. Row 0 stands for all passwords: it hides
 * the folder icon and shows the list title with the total from PassCardHelper, while later rows
 * show their folder name and count. A row's check mark is shown when its item is selected, and
 * clearData and replaceData change what is drawn and refresh the list.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.model.PopupFolderItem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupFoldersAdapter  extends BaseAdapter {
    static final Logger Log = LoggerFactory.getLogger(PopupFoldersAdapter.class);

    private Context mContext;
    private List<PopupFolderItem> mItems;

    public PopupFoldersAdapter(Context context, List<PopupFolderItem> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Deselects every row, then selects row 0. The list must not be empty, since get(0) would
     * throw.
     */
    public void clearData() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).selected = false;
        }
        mItems.get(0).selected = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // position 0 is the entry for all passwords, folders start from 1.
        if (position > 0) {
            return mItems.get(position).folderId;
        }
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PopupViewHolder holder;

        // Inflates a new row only when no view is recycled. The holder is stored as the view's tag
        // so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.popup_folder_item, parent, false);

            holder = new PopupViewHolder();
            holder.checkbox = convertView.findViewById(R.id.image_checkbox);
            holder.folderImage = convertView.findViewById(R.id.image_dropdown_folder);
            holder.title = convertView.findViewById(R.id.title);
            holder.count = convertView.findViewById(R.id.count);

            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }

        if (mItems != null) {
            // INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned
            // whether or not a row is selected.
            holder.checkbox.setVisibility(!mItems.get(position).selected ? View.INVISIBLE : View.VISIBLE);
            if (position > 0) {
                holder.folderImage.setVisibility(View.VISIBLE);
                holder.title.setText(mItems.get(position).folderName);
                holder.count.setText(String.valueOf(mItems.get(position).passwordCount));
            } else {
                holder.folderImage.setVisibility(View.GONE);
                holder.title.setText(mContext.getString(R.string.password_list_action_bar_title));
                holder.count.setText(String.valueOf(PassCardHelper.getInstance(mContext).getPasscardAmount()));
            }
        }
        return convertView;
    }

    /**
     * Swaps the list reference rather than its contents, so selection flags come from the new
     * items.
     */
    public void replaceData(List<PopupFolderItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private class PopupViewHolder {
        ImageView checkbox;
        ImageView folderImage;
        TextView title;
        TextView count;
    }
}
