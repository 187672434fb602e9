/*
 * Adds the same fixed gap below every item of a RecyclerView, whatever its position, including the
 * last one.
 */
package com.calvenix.onet2.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    // constructor
    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is set, so items get no extra space on the left, right or top, and
        // the gap before the first item is unchanged.
        outRect.bottom = spacing;
    }
}
