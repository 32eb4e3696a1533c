/*
 * Adds even spacing around the cells of a grid list, computing each item's offsets from its
 * column. With includeEdge the outer edges also get the full margin; without it only the gaps
 * between items do.
 */
package util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private final int columns;

    private int margin;

    private boolean includeEdge;

    public RecyclerViewMargin(int margin, int columns,boolean includeEdge) {
        this.margin = margin;
        this.columns = columns;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % columns; // item column

        if (includeEdge) {
            // Margin 12 with 3 columns gives left/right of 12/4, 8/8 and 4/12, so each inner gap
            // sums to 12.
            outRect.left = margin - column * margin / columns;
            outRect.right = (column + 1) * margin / columns;

            if (position < columns) { // top edge
                outRect.top = margin;
            }
            outRect.bottom = margin; // item bottom
        } else {
            // Margin 12 with 3 columns gives 0/8, 4/4 and 8/0: outer edges stay flush while every
            // gap still sums to 12.
            outRect.left = column * margin / columns;
            outRect.right = margin - (column + 1) * margin / columns;
            if (position >= columns) {
                outRect.top = margin; // item top
            }
        }
    }}
