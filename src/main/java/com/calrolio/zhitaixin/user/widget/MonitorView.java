package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrolio.zhitaixin.user.ui.dashboard.Listener.TimeData;

import java.util.LinkedList;

/**
 * Live chart of a monitoring session: the fetal heart rate (50-210 bpm, normal band 110-160) above
 * and, when showConsCurve is on, the contraction (toco, 0-100) curve below, one sample of dataQueue
 * per step from the left. The owner adds samples (at most maxCount fit the width), counts the ones
 * dropped at the left in offset (since the screen opened) and recordOffset (since the record
 * started), and keeps the newest sample in currentData. A grid line is drawn each minute of the
 * screen, a label each minute of the record; manual marks (beatZd) and toco resets (status1 bit 16)
 * are dots.
 */
public class MonitorView extends View {

    /** Samples per minute: one every 500 ms. */
    private static final int SAMPLES_PER_MINUTE = 120;

    public LinkedList<TimeData> dataQueue = new LinkedList<>();
    public TimeData currentData;
    public boolean showConsCurve = true;
    public int maxCount = 2 * SAMPLES_PER_MINUTE;
    public int offset;
    public int recordOffset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float step;

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = 2 * getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataList(LinkedList<TimeData> dataList) {
        dataQueue = dataList;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxCount = Math.max(1, (int) (w / step));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float fhrBottom = showConsCurve ? getHeight() * 0.7f : getHeight();
        float tocoTop = getHeight() * 0.75f;
        float tocoBottom = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(40, 76, 175, 80));
        canvas.drawRect(0, fhrY(160, fhrBottom), w, fhrY(110, fhrBottom), paint);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        for (int bpm = 60; bpm <= 210; bpm += 30) {
            canvas.drawLine(0, fhrY(bpm, fhrBottom), w, fhrY(bpm, fhrBottom), paint);
        }
        if (showConsCurve) {
            canvas.drawLine(0, tocoTop, w, tocoTop, paint);
            canvas.drawLine(0, tocoBottom - 1, w, tocoBottom - 1, paint);
        }

        TimeData[] samples = dataQueue.toArray(new TimeData[0]);
        for (int i = 0; i < samples.length; i++) {
            float x = i * step;
            if ((offset + i) % SAMPLES_PER_MINUTE == 0) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
                canvas.drawLine(x, 0, x, tocoBottom, paint);
            }
            if (recordOffset + i > 0 && (recordOffset + i) % SAMPLES_PER_MINUTE == 0) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText((recordOffset + i) / SAMPLES_PER_MINUTE + "'", x + 2, paint.getTextSize(), paint);
            }
            TimeData a = samples[i];
            if (a == null) {
                continue;
            }
            if (a.beatZd == 1) {
                paint.setColor(Color.rgb(255, 152, 0));
                canvas.drawCircle(x, fhrBottom - 6 * step, 2 * step, paint);
            }
            if (showConsCurve && (a.status1 & 16) != 0) {
                paint.setColor(Color.rgb(103, 58, 183));
                canvas.drawCircle(x, tocoTop + 6 * step, 2 * step, paint);
            }
            TimeData b = i + 1 < samples.length ? samples[i + 1] : null;
            if (b == null) {
                continue;
            }
            paint.setStrokeWidth(step);
            if (inFhrRange(a.heartRate) && inFhrRange(b.heartRate)) {
                paint.setColor(Color.rgb(233, 30, 99));
                canvas.drawLine(x, fhrY(a.heartRate, fhrBottom), x + step, fhrY(b.heartRate, fhrBottom), paint);
            }
            if (showConsCurve && a.tocoWave >= 0 && b.tocoWave >= 0) {
                paint.setColor(Color.rgb(33, 150, 243));
                canvas.drawLine(x, tocoY(a.tocoWave, tocoTop, tocoBottom), x + step,
                        tocoY(b.tocoWave, tocoTop, tocoBottom), paint);
            }
        }
    }

    private static boolean inFhrRange(int heartRate) {
        return heartRate >= 50 && heartRate <= 210;
    }

    private static float fhrY(int bpm, float bottom) {
        return bottom - (bpm - 50) * bottom / 160f;
    }

    private static float tocoY(int toco, float top, float bottom) {
        return bottom - Math.min(100, toco) * (bottom - top) / 100f;
    }
}
