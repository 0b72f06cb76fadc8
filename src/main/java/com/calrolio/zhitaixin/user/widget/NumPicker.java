/*
 * A minus, number, plus stepper built from widget_num_picker. Every change goes through setNum,
 * which clamps the value to 0..max, updates the text and notifies the listener. A tap on plus at
 * the maximum reports onMax instead of changing the value.
 */
package com.calrolio.zhitaixin.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;

/**
 * A quantity stepper: minus, the number, plus. The number stays between 0 and the maximum; a tap
 * on plus at the maximum calls onMax instead.
 */
public class NumPicker extends LinearLayout {
    private final TextView tvNum;
    private int num;
    /**
     * Without a setMax call, there is in practice no upper bound and onMax never fires.
     */
    private int max = Integer.MAX_VALUE;
    private OnNumChangedListener listener;

    public NumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.widget_num_picker, this);
        tvNum = findViewById(R.id.npNum);
        findViewById(R.id.npMinus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0, a minus tap does nothing and fires no callback.
                if (num > 0) {
                    setNum(num - 1);
                }
            }
        });
        findViewById(R.id.npPlus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num < max) {
                    setNum(num + 1);
                } else if (listener != null) {
                    listener.onMax();
                }
            }
        });
        // Shows the initial 0 without notifying, because no listener can be attached yet.
        tvNum.setText(String.valueOf(num));
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        // Clamps the value, e.g. with max 5, setNum(9) gives 5 and setNum(-2) gives 0. The
        // listener hears each call, even when the value stays the same.
        this.num = Math.max(0, Math.min(num, max));
        tvNum.setText(String.valueOf(this.num));
        if (listener != null) {
            listener.onChanged(this.num);
        }
    }

    public void setMax(int max) {
        this.max = max;
        // Lowering max below the current value pulls the value down through setNum, so the
        // listener is notified.
        if (num > max) {
            setNum(max);
        }
    }

    public void setOnNumChangedListener(OnNumChangedListener listener) {
        this.listener = listener;
    }

    public interface OnNumChangedListener {
        void onChanged(int num);

        void onMax();
    }
}
