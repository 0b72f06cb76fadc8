/*
 * Horizontal row of star images whose count is set at runtime.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class StarView extends LinearLayout {
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(HORIZONTAL);
    }


    public void setCount(int n) {
        // Clearing first makes repeated calls replace the row instead of adding to it; an n of
        // zero or less leaves it empty.
        removeAllViews();
        for (int i = 0; i < n; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.svg_star);
            LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only stars after the first get a left margin, so gaps fall between stars and the row
            // starts flush.
            if (i != 0) p.leftMargin = CommonUtils.dp2px(getContext(), 3.5f);
            addView(iv, p);
        }
    }
}
