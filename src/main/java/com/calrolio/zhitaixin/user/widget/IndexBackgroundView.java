package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the whole screen except one cut-out, a plain or rounded rectangle, that highlights the view
 * an onboarding step points at.
 */
public class IndexBackgroundView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private float radius;
    private boolean hasHole;

    public IndexBackgroundView(Context context) {
        this(context, null);
    }

    public IndexBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0xB3000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRect(Rect rect) {
        setRoundRect(0, rect);
    }

    public void setRoundRect(int radiusPx, Rect rect) {
        radius = radiusPx;
        hole.set(rect);
        hasHole = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (hasHole) {
            canvas.drawRoundRect(hole, radius, radius, clearPaint);
        }
        canvas.restoreToCount(layer);
    }
}
