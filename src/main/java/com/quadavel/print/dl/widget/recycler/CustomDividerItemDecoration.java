/*
 * Draws a thin separator after every list child except the adapter's last item. getItemOffsets
 * reserves thickness pixels below or to the right of each such child, and onDraw paints a
 * rectangle into exactly that space. Both use isLast, so the space and the lines stay in step.
 */
package com.quadavel.print.dl.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin light gray line between the rows of a list (none after the last row). Orientation is
 * RecyclerView.VERTICAL (lines under rows) or HORIZONTAL (lines right of columns).
 */
public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int thickness;
    private final Paint paint = new Paint();

    public CustomDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Half a dp, rounded, and at least 1 px: density 3 gives round(1.5) = 2, and density 0.75
        // gives round(0.375) = 0, which is raised to 1.
        this.thickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
        paint.setColor(0xFFEEEEEE);
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            outRect.setEmpty();
        } else if (orientation == RecyclerView.VERTICAL) {
            // The space goes below the row, which is where onDraw starts the line, at the child's
            // bottom edge.
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // Adding the child's translation keeps the line attached to a row that is moving
                // during an item animation. The line spans the parent's width inside its padding.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + thickness, paint);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + thickness, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
