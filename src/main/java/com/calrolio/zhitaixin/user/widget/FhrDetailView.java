package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrolio.zhitaixin.user.ui.dashboard.Listener.TimeData;

/**
 * The whole fetal heart rate curve of a report fitted to the view's width (50-210 bpm, normal band
 * 110-160), which getBitmap renders to an image for sharing.
 */
public class FhrDetailView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimeData[] datas;

    public FhrDetailView(Context context) {
        this(context, null);
    }

    public FhrDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(TimeData[] datas) {
        this.datas = datas;
        invalidate();
    }

    /**
     * The chart at the view's size, or at the screen width by 240 dp while not laid out yet.
     */
    public Bitmap getBitmap() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : (int) (240 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawChart(canvas, w, h);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas, getWidth(), getHeight());
    }

    private void drawChart(Canvas canvas, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(40, 76, 175, 80));
        canvas.drawRect(0, y(160, h), w, y(110, h), paint);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        for (int bpm = 60; bpm <= 210; bpm += 30) {
            canvas.drawLine(0, y(bpm, h), w, y(bpm, h), paint);
        }
        if (datas == null || datas.length < 2) {
            return;
        }
        float step = w / (float) (datas.length - 1);
        paint.setColor(Color.rgb(233, 30, 99));
        paint.setStrokeWidth(2);
        for (int i = 0; i < datas.length - 1; i++) {
            TimeData a = datas[i];
            TimeData b = datas[i + 1];
            if (a != null && b != null && inRange(a.heartRate) && inRange(b.heartRate)) {
                canvas.drawLine(i * step, y(a.heartRate, h), (i + 1) * step, y(b.heartRate, h), paint);
            }
        }
    }

    private static boolean inRange(int heartRate) {
        return heartRate >= 50 && heartRate <= 210;
    }

    private static float y(int bpm, int h) {
        return h - (bpm - 50) * h / 160f;
    }
}
