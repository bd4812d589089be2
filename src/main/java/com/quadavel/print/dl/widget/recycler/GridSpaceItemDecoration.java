package com.quadavel.print.dl.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid of spanCount columns (none at the outer edges):
 * rowSpacing between rows, columnSpacing between columns. The column gaps are shared out so every
 * cell keeps the same width.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpacing;
    private final int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item being removed has no adapter position, and no offsets are set for it.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Assumes every item spans exactly one column.
        int column = position % spanCount;
        // e.g. 3 columns, gap 30: left/right offsets 0/20, 10/10, 20/0, so each cell loses 20
        outRect.left = column * columnSpacing / spanCount;
        // A column's right offset plus the next column's left offset always sums to exactly
        // columnSpacing.
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // The first row gets no top gap, so the spacing stays between rows only.
        outRect.top = position >= spanCount ? rowSpacing : 0;
    }
}
