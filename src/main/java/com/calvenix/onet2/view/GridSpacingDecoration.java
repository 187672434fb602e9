/*
 * Spaces grid items evenly across a RecyclerView. The width left after subtracting spacing times
 * spanCount is split into spanCount + 1 equal gaps, shared between neighbouring columns.
 */
package com.calvenix.onet2.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private float spacing;

    public GridSpacingDecoration(int span, int space) {
        this.spanCount = span;
        this.spacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int column = position % spanCount;
        int spac = (int)(parent.getWidth() - spacing * spanCount)/(spanCount + 1);

        // Example: width 600, spanCount 3, spacing 100 give a gap of 75. The columns get
        // left/right offsets of 75/25, 50/50 and 25/75, so every gap is 75.
        outRect.left = spac - column * spac / spanCount;
        outRect.right = (column + 1) * spac / spanCount;

        // Only the first row gets a top gap; every row gets a bottom gap, so rows are separated by
        // one gap.
        if (position < spanCount) {
            outRect.top = spac;
        }
        outRect.bottom = spac;
    }
}
