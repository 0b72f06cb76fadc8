/*
 * Draws a fixed-height range scale: a grey track mapping min to max across the view, a highlighted
 * band with end dots and labels ending in g for normalMin to normalMax, and a ringed cursor at
 * curValue with a tag image and a rounded label reading 本次 and the value below it. The setters
 * only store values and do not call invalidate, so the caller must trigger a redraw.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

public class DoubleSeekbar extends View {

    public Paint strokePaint;
    public Paint progressPaint;
    public TextPaint textPaint;
    public Paint curWeightPaint;
    public TextPaint whiteTextPaint;
    public Paint cursorPaint;
    public float normalMin;
    public float normalMax;

    /**
     * Ends of the scale; onDraw divides by max - min, so the two must differ.
     */
    public float min;
    public float max;
    public float curValue;

    public DoubleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getResources().getColor(R.color.color_stroke));
        strokePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(R.color.main));
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.colorSecondTitle));
        textPaint.setTextSize(CommonUtils.dp2px(getContext(), 11));

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        whiteTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whiteTextPaint.setColor(getResources().getColor(R.color.white));
        whiteTextPaint.setTextSize(CommonUtils.dp2px(getContext(), 11));

        curWeightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curWeightPaint.setColor(getResources().getColor(R.color.color_cur_weight));
    }

    public float getCurValue() {
        return curValue;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getNormalMax() {
        return normalMax;
    }

    public float getNormalMin() {
        return normalMin;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs from 25dp to the width minus 20dp, so its length is the width minus 45dp.
        int trackLength = getWidth() - CommonUtils.dp2px(getContext(), 45);
        int start = CommonUtils.dp2px(getContext(), 25);
        int end = getWidth() - CommonUtils.dp2px(getContext(), 20);
        // Value to x: with min 0, max 200, trackLength 400 and normalMin 50, start1 = start + 50 /
        // 200 * 400 = start + 100.
        int start1 = (int) (start + (normalMin - min) / (max - min) * trackLength);
        int end1 = (int) (start + (normalMax - min) / (max - min) * trackLength);
        // Only the cursor position is clamped to min..max; the label below still prints the raw
        // curValue, so 250 with a max of 200 sits at the track end but reads 250g.
        float trueVal = curValue;
        if (curValue > max) {
            trueVal = max;
        } else if (curValue < min) {
            trueVal = min;
        }
        int cur = (int) (start + (trueVal - min) / (max - min) * trackLength);
        canvas.drawRoundRect(start, CommonUtils.dp2px(getContext(), 22),
                end, CommonUtils.dp2px(getContext(), 23.5f),
                10, 10, strokePaint);

        // The band is 3dp tall, a little thicker than the 1.5dp track, and its end dots are 7.5dp
        // circles spanning 19dp to 26.5dp.
        canvas.drawRect(start1, CommonUtils.dp2px(getContext(), 21.25f),
                end1, CommonUtils.dp2px(getContext(), 24.25f), progressPaint);

        canvas.drawOval(start1 - CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 19),
                start1 + CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 26.5f), progressPaint);
        canvas.drawOval(end1 - CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 19),
                end1 + CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 26.5f), progressPaint);

        // The cursor is drawn twice with one reused paint, a white fill then a 2dp outline in the
        // cursor color, so color and style are set before each pass.
        cursorPaint.setColor(getResources().getColor(R.color.white));
        cursorPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(cur - CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 19),
                cur + CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 26.5f), cursorPaint);

        cursorPaint.setColor(getResources().getColor(R.color.color_cur_weight));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 2));
        canvas.drawOval(cur - CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 19),
                cur + CommonUtils.dp2px(getContext(), 3.75f),
                CommonUtils.dp2px(getContext(), 26.5f), cursorPaint);

        // Values are truncated to whole numbers; the labels are centred over the band ends with
        // their baselines at the text height, near the top of the view.
        String tempMinStr = (int) normalMin + "g";
        String tempMaxStr = (int) normalMax + "g";
        Rect minRect = new Rect();
        Rect maxRect = new Rect();
        textPaint.getTextBounds(tempMinStr, 0, tempMinStr.length(), minRect);
        textPaint.getTextBounds(tempMaxStr, 0, tempMaxStr.length(), maxRect);
        canvas.drawText(tempMinStr, start1 - minRect.width() / 2, minRect.height(), textPaint);
        canvas.drawText(tempMaxStr, end1 - maxRect.width() / 2, maxRect.height(), textPaint);

        // The bitmap is decoded on every draw and centred on the cursor, its top at 28dp.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_tag_yellow, null);
        canvas.drawBitmap(bitmap, cur - bitmap.getWidth() / 2, CommonUtils.dp2px(getContext(), 28), new Paint());

        String templeStr = "本次" + (int) curValue + "g";
        Rect curRect = new Rect();
        whiteTextPaint.getTextBounds(templeStr, 0, templeStr.length(), curRect);
        // The pill is the text width plus 18dp of padding.
        int textWidth = curRect.width() + CommonUtils.dp2px(getContext(), 18);

        // The pill is shifted to stay inside the view: with width 300, textWidth 80 and cur 20,
        // left -20 becomes 0 and right 80; with cur 290, right 330 becomes 300 and left 220.
        int left = cur - textWidth / 2;
        left = left < 0 ? 0 : left;
        int right = left + textWidth;
        if (right > getWidth()) {
            right = getWidth();
            left = right - textWidth;
        }

        canvas.drawRoundRect(left, CommonUtils.dp2px(getContext(), 32.5f),
                right, CommonUtils.dp2px(getContext(), 55.5f),
                50, 50, curWeightPaint);

        // Text starts where it is centred in the pill; its baseline is 36.5dp plus the text
        // height.
        float x = left + textWidth / 2 - curRect.width() / 2;
        canvas.drawText(templeStr, x, CommonUtils.dp2px(getContext(), 28) + CommonUtils.dp2px(getContext(), 8.5f) + curRect.height(), whiteTextPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 56.5dp, enough for the pill ending at 55.5dp; the width spec passes
        // through unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(CommonUtils.dp2px(getContext(), 56.5f), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurValue(float curValue) {
        this.curValue = curValue;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setNormalMax(float normalMax) {
        this.normalMax = normalMax;
    }

    public void setNormalMin(float normalMin) {
        this.normalMin = normalMin;
    }
}
