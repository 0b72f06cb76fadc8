/*
 * Draws a recorded session around a playhead fixed at the view's centre. The time, in ms, selects
 * sample time/250. Samples sit one step (1 dp) apart, to the left and right of that sample. A
 * horizontal drag moves the time in whole samples and reports each change to the ScrollListener.
 * Lifting the finger seeks the MediaPlayer to the same ms. A caller can also set the time, for
 * example while playing.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrolio.zhitaixin.user.ui.dashboard.Listener.TimeData;

/**
 * Replay chart of a monitor report: the fetal heart rate (50-210 bpm, normal band 110-160) above
 * and the contraction (toco, 0-100) curve below, one sample per 250 ms. The sample at the current
 * time sits under the centre line. Dragging moves the time, tells the ScrollListener and seeks the
 * MediaPlayer when the finger lifts.
 */
public class PlaydemoView extends View {

    /**
     * The pos passed in is the new time in ms, not a sample index.
     */
    public interface ScrollListener {
        void notifyScrolled(int pos);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Horizontal distance between neighbouring samples, in pixels: one dp.
     */
    private final float step;
    private TimeData[] datas;
    private MediaPlayer mediaPlayer;
    private ScrollListener scrollListener;
    /**
     * Playback position in ms. Each sample covers 250 ms.
     */
    private int time;
    /**
     * Finger x at the last point where the time moved, so small moves add up until they reach a
     * whole step.
     */
    private float lastX;

    public PlaydemoView(Context context) {
        this(context, null);
    }

    public PlaydemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = getResources().getDisplayMetrics().density;
    }

    public void setNotifycrolledListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setMediaPlay(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setDatas(TimeData[] datas) {
        this.datas = datas;
        invalidate();
    }

    /** Current time in ms. */
    public void setTime(int time) {
        this.time = time;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, the view takes no touches, so the gesture goes to the parent.
        if (datas == null || datas.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves the time forward. With density 2, a 9 px move to the left
                // gives 4 samples, or +1000 ms. Because lastX jumps to the current x, the leftover
                // 1 px is dropped.
                int samples = (int) ((lastX - event.getX()) / step);
                if (samples != 0) {
                    lastX = event.getX();
                    // Keeps the time within the recording, e.g. 100 samples allow 0..24750 ms.
                    time = Math.max(0, Math.min((datas.length - 1) * 250, time + samples * 250));
                    invalidate();
                    if (scrollListener != null) {
                        scrollListener.notifyScrolled(time);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mediaPlayer != null) {
                    // Seeks only when the finger lifts, so the player is not asked to seek at
                    // every move.
                    mediaPlayer.seekTo(time);
                }
                return true;
        }
        // Any other action, such as a cancel, goes to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float fhrBottom = getHeight() * 0.7f;
        float tocoTop = getHeight() * 0.75f;
        float tocoBottom = getHeight();
        float center = w / 2f;
        // Sample under the centre line, e.g. 1300 ms gives sample 5.
        int cur = time / 250;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(40, 76, 175, 80));
        canvas.drawRect(0, fhrY(160, fhrBottom), w, fhrY(110, fhrBottom), paint);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        for (int bpm = 60; bpm <= 210; bpm += 30) {
            canvas.drawLine(0, fhrY(bpm, fhrBottom), w, fhrY(bpm, fhrBottom), paint);
        }
        canvas.drawLine(0, tocoTop, w, tocoTop, paint);
        canvas.drawLine(0, tocoBottom - 1, w, tocoBottom - 1, paint);

        if (datas != null) {
            // Takes enough samples to cover half the width on each side, plus one. For example, a
            // width of 720 at density 2 spans 180 steps to each side, so samples cur-181 to
            // cur+181.
            int first = Math.max(0, cur - (int) (center / step) - 1);
            int last = Math.min(datas.length - 1, cur + (int) (center / step) + 1);
            paint.setStrokeWidth(2 * step);
            // Each pass draws the segment from sample i to i+1, so the loop stops before last.
            // Markers go only on the left end of each segment.
            for (int i = first; i < last; i++) {
                TimeData a = datas[i];
                TimeData b = datas[i + 1];
                if (a == null || b == null) {
                    continue;
                }
                // Sample cur falls exactly on the centre line. Earlier samples sit to its left.
                float x1 = center + (i - cur) * step;
                float x2 = x1 + step;
                // A heart rate outside 50-210 at either end leaves a gap instead of a line to an
                // off-scale point.
                if (inFhrRange(a.heartRate) && inFhrRange(b.heartRate)) {
                    paint.setColor(Color.rgb(233, 30, 99));
                    canvas.drawLine(x1, fhrY(a.heartRate, fhrBottom), x2, fhrY(b.heartRate, fhrBottom), paint);
                }
                if (a.tocoWave >= 0 && b.tocoWave >= 0) {
                    paint.setColor(Color.rgb(33, 150, 243));
                    canvas.drawLine(x1, tocoY(a.tocoWave, tocoTop, tocoBottom), x2,
                            tocoY(b.tocoWave, tocoTop, tocoBottom), paint);
                }
                if (a.beatZd == 1) {
                    paint.setColor(Color.rgb(255, 152, 0));
                    canvas.drawCircle(x1, fhrBottom - 6 * step, 3 * step, paint);
                }
                if (a.tocoReset == 1) {
                    paint.setColor(Color.rgb(103, 58, 183));
                    canvas.drawCircle(x1, tocoTop + 6 * step, 3 * step, paint);
                }
            }
        }

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(step);
        // Drawn last, so the playhead stays on top of the curves.
        canvas.drawLine(center, 0, center, tocoBottom, paint);
    }

    private static boolean inFhrRange(int heartRate) {
        return heartRate >= 50 && heartRate <= 210;
    }

    private static float fhrY(int bpm, float bottom) {
        // Maps 50 bpm to the bottom of the heart-rate area and 210 to its top. For example, 130
        // bpm gives bottom - 80 * bottom / 160, which is halfway up.
        return bottom - (bpm - 50) * bottom / 160f;
    }

    private static float tocoY(int toco, float top, float bottom) {
        // Values above 100 are held at the top of the contraction area. Callers skip negative
        // values.
        return bottom - Math.min(100, toco) * (bottom - top) / 100f;
    }
}
