package com.xingliuhua.xlhratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the XLHRatingBar library's rating view (not served by the registry): a row of five
 * stars; a touch on a star's left half sets the rating to that star less a half, on its right
 * half to the whole star. getRating answers the rating shown, 0 before any touch.
 */
public class XLHRatingBar extends View {
    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            float halves = (float) Math.ceil(event.getX() / getWidth() * STAR_COUNT * 2);
            rating = Math.max(1, Math.min(STAR_COUNT * 2, halves)) / 2f;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        float radius = Math.min(cell, getHeight()) / 2f * 0.9f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            buildStar(cx, cy, radius);
            paint.setColor(Color.parseColor("#DDDDDD"));
            canvas.drawPath(star, paint);
            float filled = Math.min(1f, Math.max(0f, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(cx - radius, cy - radius, cx - radius + 2 * radius * filled, cy + radius);
                paint.setColor(Color.parseColor("#FFB300"));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star around (cx, cy), its points on the given radius. */
    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
