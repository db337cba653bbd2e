package com.nortedex.f22share.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortedex.f22share.Utils;

/**
 * Even gaps between the cells of a grid: the given spacing (in dp) between columns and below each
 * row, none on the outer left and right edges. Span index and size come from the grid's layout
 * params, so cells spanning several columns (a footer) are handled too.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacingDp;

    public GridSpacingItemDecoration(int spacingDp) {
        this.spacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converted on every call, so it follows the parent's display density.
        int spacing = Utils.dpToPix(parent.getContext(), spacingDp);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // The cast fails unless this RecyclerView uses a GridLayoutManager.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int spanIndex = params.getSpanIndex();
        // The left inset gets half the gap and the right inset gets the rest, so an odd gap still
        // adds up. With 9 px, the left inset is 4 and the right is 5, giving 9 between neighbours.
        // A cell that reaches the last column gets no right inset.
        outRect.left = spanIndex == 0 ? 0 : spacing / 2;
        outRect.right = spanIndex + params.getSpanSize() >= spanCount ? 0 : spacing - spacing / 2;
        outRect.bottom = spacing;
    }
}
