package com.quadavel.print.dl.funcDoc;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for a grid of spanCount columns: the outer edges and the gaps between columns all get
 * horizontalSpacing, and every row gets verticalSpacing above it (the last row also below it).
 * With span 2 each cell keeps (width - 3 * horizontalSpacing) / 2, the cell size DocAdapter uses.
 */
public class DocItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public DocItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view not bound to an adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Without grid layout params, each item is taken to span one column, and its column is the
        // position modulo spanCount.
        int column = position % spanCount;
        int spanSize = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        }
        // Column c gets s - c*s/n on its left and (c+1)*s/n on its right, so every cell loses the
        // same width and the gaps between cells equal the outer ones.
        outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
        outRect.right = (column + spanSize) * horizontalSpacing / spanCount;
        outRect.top = verticalSpacing;
        int itemCount = state.getItemCount();
        // True only for items in the last row. Example with 5 items and span 2: item 4 (column 0)
        // passes, since 4 >= 3, but item 3 (column 1) fails, since 3 < 4.
        if (itemCount > 0 && position >= itemCount - spanCount + column) {
            outRect.bottom = verticalSpacing;
        }
    }
}
