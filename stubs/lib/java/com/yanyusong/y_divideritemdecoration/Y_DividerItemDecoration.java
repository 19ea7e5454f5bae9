/*
 * Replacement for Y_DividerItemDecoration (com.yanyusong), which no registry serves: draws the top,
 * right and bottom lines that getDivider asks for around each cell, in space kept by getItemOffsets.
 */
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Y_Divider getDivider(int itemPosition);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Y_Divider d = getDivider(position);
        // The left inset is always 0 here because this stub has no left side line; the library
        // also reserves space for a left line.
        outRect.set(0, px(d.top), px(d.right), px(d.bottom));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Y_Divider d = getDivider(position);
            int top = px(d.top), right = px(d.right), bottom = px(d.bottom);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // 横线覆盖到右侧竖线的宽度，竖线覆盖上下横线的高度，使交角连续
            draw(c, d.top, l, t - top, r + right, t, true);
            draw(c, d.bottom, l, b, r + right, b + bottom, true);
            draw(c, d.right, r, t - top, r + right, b + bottom, false);
        }
    }

    private void draw(Canvas c, Y_SideLine line, int l, int t, int r, int b, boolean horizontal) {
        if (line == null || !line.isHave || r <= l || b <= t) {
            return;
        }
        int start = (int) (line.startPaddingDp * density);
        int end = (int) (line.endPaddingDp * density);
        paint.setColor(line.color);
        if (horizontal) {
            c.drawRect(l + start, t, r - end, b, paint);
        } else {
            c.drawRect(l, t + start, r, b - end, paint);
        }
    }

    private int px(Y_SideLine line) {
        return line != null && line.isHave ? Math.max(1, (int) (line.widthDp * density + 0.5f)) : 0;
    }
}
