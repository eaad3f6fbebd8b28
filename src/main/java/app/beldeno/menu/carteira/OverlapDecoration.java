/*
 * Gives every RecyclerView row except the first a top offset in dp; a negative value makes each
 * row overlap the one above.
 */
package app.beldeno.menu.carteira;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.beldeno.util.Util;

public class OverlapDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int vertOverlapDp = 0;

    public OverlapDecoration(int vertOverlapDp, Context context) {
        this.vertOverlapDp = vertOverlapDp;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Converted on each call using the context's display density.
        int vertOverlapPx = (int) Util.convertDpToPixel(vertOverlapDp, context);

        int itemPosition = parent.getChildAdapterPosition(view);

        // The first row keeps its natural top.
        if (itemPosition == 0)
            return;

        outRect.set(0, vertOverlapPx, 0, 0);
    }
}
