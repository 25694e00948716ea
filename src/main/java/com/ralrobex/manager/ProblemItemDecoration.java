/*
 * Puts the same margin on all four sides of every grid cell: 4 dp, converted to pixels once when
 * the decoration is built.
 */
package com.ralrobex.manager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of the problem screen's grid.
 */
public class ProblemItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ProblemItemDecoration(Context context) {
        // Density scales dp to px, so 2.0 gives 8 px and 1.5 gives 6 px. The int cast truncates,
        // so 2.625 gives 10 px. Two cells side by side end up twice this apart.
        space = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
