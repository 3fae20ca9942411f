/*
 * Adapter base that gives every RecyclerView position one of three view types, using the enum's
 * ordinal, and sends view-holder creation to the matching subclass method. Positions are laid out
 * as headers, then content, then bottoms, with the counts set by the subclass. Binding is left to
 * subclasses, which must subtract mHeaderCount to map a content position to their data.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of mHeaderCount header rows, the content rows, then mBottomCount bottom rows; subclasses
 * make the view holders of each kind and count the content.
 */
public abstract class BaseMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each type's ordinal is the view type number, so getItemViewType and onCreateViewHolder stay
     * matched while both use the same enum.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Both counts start at 0; a subclass sets them to get header or bottom rows.
     */
    protected int mHeaderCount = 0;
    protected int mBottomCount = 0;

    public BaseMultipleItemAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent);

    public abstract int getContentItemCount();

    /**
     * With 2 headers, positions 0 and 1 are headers.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        // With 1 header, 3 content rows and 1 bottom row, position 4 is the bottom row, since 4 >=
        // 1 + 3.
        return mBottomCount != 0 && position >= mHeaderCount + getContentItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            // Headers are checked first; with the counts zero, every position is content.
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        }
        if (isBottomView(position)) {
            return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return onCreateHeaderView(parent);
        }
        if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            return onCreateBottomView(parent);
        }
        return onCreateContentView(parent);
    }

    @Override
    public int getItemCount() {
        // The example above gives 1 + 3 + 1 = 5 rows.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }
}
