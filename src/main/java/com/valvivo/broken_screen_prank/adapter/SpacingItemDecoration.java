/*
 * Sets item offsets so that neighboring items are separated by exactly one spacing and the outer
 * edges also get one. Each item receives the leading and cross-axis spacing, and only the last
 * item (or last column and row in a grid) also gets the trailing spacing. A layoutType of -1 is
 * resolved from the layout manager on the first call and kept from then on.
 */
package com.valvivo.broken_screen_prank.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private int layoutType;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A position of -1, reported for a view that is being removed, never equals the last
        // index, so that view gets no trailing spacing.
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        final int itemCount = state.getItemCount();
        computeOffsets(outRect, parent.getLayoutManager(), position, itemCount);
    }

    /**
     * @param spacing    spacing in pixels around each item
     * @param layoutType 0 for a horizontal list, 1 for a vertical list, 2 for a grid,
     *                   -1 to detect it from the layout manager
     */
    public SpacingItemDecoration(int spacing,int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    private void computeOffsets(Rect outRect,RecyclerView.LayoutManager lm,int position,int itemCount){

        // The resolved type overwrites the field, so detection runs only once even if the layout
        // manager changes later.
        if(layoutType==-1){
            layoutType = detectLayoutType(lm);
        }

        if(layoutType==0) {
            outRect.left = spacing;
            // Example: 3 items with spacing 16 give right offsets of 0, 0 and 16, so each gap,
            // including the outer edges, is 16 px.
            outRect.right = position == itemCount - 1 ? spacing : 0;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
        else if(layoutType==1) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = position == itemCount - 1 ? spacing : 0;
        }else if(layoutType==2) {
            // Grid offsets are only set for a GridLayoutManager; with any other manager, type 2
            // leaves outRect unchanged.
            if(lm instanceof GridLayoutManager){
                int spanCount = ((GridLayoutManager) lm).getSpanCount();
                // Ceiling division. Example: 7 items in 3 spans give 3 rows, so position 6 is in
                // row 2 (the last row) and gets bottom spacing.
                int rowCount = (itemCount + spanCount - 1)/spanCount;

                outRect.left = spacing;
                // position % spanCount is the column, so only the rightmost column adds right
                // spacing.
                outRect.right = position % spanCount == spanCount - 1 ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = position/spanCount == rowCount-1 ? spacing : 0;
            }
        }
    }

    private int detectLayoutType(RecyclerView.LayoutManager lm){
        // Checked first because GridLayoutManager extends LinearLayoutManager and can also scroll
        // horizontally.
        if(lm instanceof GridLayoutManager){
            return 2;
        } else if (lm.canScrollHorizontally()) {
            return 0;
        }else {
            return 1;
        }
    }
}
