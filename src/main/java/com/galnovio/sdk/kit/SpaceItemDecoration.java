/*
 * Gives every item of a RecyclerView a bottom offset of space pixels, including the last item, so
 * it also has the gap below it.
 */
package com.galnovio.sdk.kit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView列表项之间的间距（加在每项底部）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
