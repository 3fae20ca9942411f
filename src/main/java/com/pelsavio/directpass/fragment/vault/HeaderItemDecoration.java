package com.pelsavio.directpass.fragment.vault;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * In charge of displaying the floating header.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Supplies header positions, layouts and data from the adapter.
     */
    @NonNull
    private StickyHeaderInterface mListener;

    /**
     * Measured height of the last drawn header; touches at or above it are taken by the
     * decoration.
     */
    private int mStickyHeaderHeight;

    public HeaderItemDecoration(RecyclerView recyclerView, @NonNull StickyHeaderInterface listener) {
        mListener = listener;
        // intercept touches on the sticky header, only passing on touches that start below it
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true claims the whole gesture, so rows under the floating header get
                // no touches, while touches that start below it pass through.
                return e.getY() <= mStickyHeaderHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Draw header on canvas initially.
     */
    private void drawHeader(Canvas c, View header) {
        c.save();
        // Draws the header pinned to the top edge.
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    /**
     * Fix dimensions for the view just to be safe.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Height is UNSPECIFIED so the header takes its own wanted height instead of filling the
        // list.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Also records the header height, which the touch interceptor and the contact point depend
        // on.
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    /**
     * Returns a header from the adapter.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        // The header view is inflated and bound again on every draw pass; it is never attached to
        // the list.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(new VaultsAdapter.HeaderViewHolder(header), headerPosition);
        return header;
    }

    /**
     * Returns the child view that spans the given Y position.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Finds the first child whose span covers the Y position, top inclusive and bottom
            // exclusive; null when none does.
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Moves header when getting close to display elevation on top.
     */
    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // Shifts the current header up by the overlap, so the next header pushes it off. Example:
        // a header 48 high and a next header at top 30 draw it at -18.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Headers follow the first visible child, so an empty list or an unbound child draws
        // nothing.
        View child = parent.getChildAt(0);
        if(child == null) return;

        int topChildPosition = parent.getChildAdapterPosition(child);
        if (topChildPosition == RecyclerView.NO_POSITION) return;

        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        fixLayoutSize(parent, currentHeader);
        // The bottom of the current header is the line where the next section header starts
        // pushing it up.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);
        if (childInContact == null) return;

        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
        } else {
            drawHeader(c, currentHeader);
        }
    }

    public interface StickyHeaderInterface {

        /**
         * This method gets called by {@link HeaderItemDecoration} to fetch the position of the header item in the adapter
         * that is used for (represents) item at specified position.
         *
         * @param itemPosition int. Adapter's position of the item for which to do the search of the position of the header item.
         * @return int. Position of the header item in the adapter.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to get layout resource id for the header item at specified adapter's position.
         *
         * @param headerPosition int. Position of the header item in the adapter.
         * @return int. Layout resource id.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to setup the header View.
         *
         * @param holder         RecyclerView.ViewHolder. Header view.
         * @param headerPosition int. Header's position in the adapter.
         */
        void bindHeaderData(RecyclerView.ViewHolder holder, int headerPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to verify whether the item represents a header.
         *
         * @param itemPosition int.
         * @return true, if item at the specified adapter's position represents a header.
         */
        boolean isHeader(int itemPosition);
    }
}
