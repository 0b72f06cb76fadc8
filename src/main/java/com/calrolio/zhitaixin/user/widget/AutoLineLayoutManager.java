/*
 * Places RecyclerView items in rows from left to right, starting a new row when an item's width
 * with margins and decorations would pass the view's width. Each row is as tall as its tallest
 * item, and every item in the adapter is fetched, measured and placed in one pass of
 * onLayoutChildren.
 */
package com.calrolio.zhitaixin.user.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AutoLineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Items without their own layout params wrap their content in both directions.
     */
    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views go to scrap first so each pass rebuilds the rows from position 0
        // instead of adding views a second time.
        detachAndScrapAttachedViews(recycler);

        //记录每行的宽, 高, 叠加总高度
        int lineWidth = 0;
        int lineHeight = 0;
        // heightSum is the top y of the row being filled.
        int heightSum = 0;

        //指定宽度
        int specWidth = getWidth();

        // Every position is laid out, not only those that fit on screen.
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);

            //item宽和高
            RecyclerView.LayoutParams margins = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childWidth = getDecoratedMeasuredWidth(child) + margins.leftMargin + margins.rightMargin;
            int childHeight = getDecoratedMeasuredHeight(child) + margins.topMargin + margins.bottomMargin;

            // Example with a width of 300: lineWidth 200 and childWidth 80 gives 280 and stays on
            // the row, while childWidth 120 gives 320 and wraps.
            if (childWidth + lineWidth <= specWidth) {
                RecyclerView.LayoutParams lps = (RecyclerView.LayoutParams) child.getLayoutParams();
                //摆放当前的view
                child.layout(lineWidth + lps.leftMargin + getLeftDecorationWidth(child),
                        heightSum + lps.topMargin + getTopDecorationHeight(child),
                        lineWidth + childWidth - lps.rightMargin - getRightDecorationWidth(child),
                        heightSum + childHeight - lps.bottomMargin - getBottomDecorationHeight(child));

                //叠加行宽
                lineWidth += childWidth;

                //取最大高度位行高
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                //换行后子view为第一个view
                lineWidth = childWidth;

                //上一行没有高度时用当前view的高度
                if (lineHeight == 0) {
                    lineHeight = childHeight;
                }

                //叠加行高
                heightSum += lineHeight;

                // At this point heightSum holds the new row's top; the item starts at x 0 and
                // lineHeight restarts from its height, so the following row is placed below it.
                RecyclerView.LayoutParams lps = (RecyclerView.LayoutParams) child.getLayoutParams();

                //摆放当前的view
                child.layout(lps.leftMargin + getLeftDecorationWidth(child),
                        heightSum + lps.topMargin + getTopDecorationHeight(child),
                        childWidth - lps.rightMargin - getRightDecorationWidth(child),
                        heightSum + childHeight - lps.bottomMargin - getBottomDecorationHeight(child));

                //新行的行高
                lineHeight = childHeight;
            }
        }
    }
}
