/*
 * Shows a message with up to three buttons from the dialog_base layout; each button's label and
 * listener are set separately. The constructor gives every button a listener that closes the
 * dialog, so a button whose listener is never set still dismisses it, and the set…Listener methods
 * replace that. Labels and listeners may be set in any order, and a label can be changed after its
 * listener.
 */
package com.calrolio.zhitaixin.user.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;

/**
 * A message with up to three buttons (positive, negative, extra); a button whose label is empty is
 * hidden. A button closes the dialog and then calls its listener, if any.
 */
public class BaseDialog extends Dialog {
    private final TextView tvTitle, tvContent, tvPositive, tvNegative, tvExtra;

    public BaseDialog(Context context) {
        super(context, R.style.base_dialog_style);
        setContentView(R.layout.dialog_base);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        tvPositive = findViewById(R.id.tvPositive);
        tvNegative = findViewById(R.id.tvNegative);
        tvExtra = findViewById(R.id.tvExtra);
        setPositiveListener(null);
        setNegativeListener(null);
        setExtraListener(null);
    }

    public void setTitle(String title) {
        setLabel(tvTitle, title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setPositive(String text) {
        setLabel(tvPositive, text);
    }

    public void setNegative(String text) {
        setLabel(tvNegative, text);
    }

    public void setExtra(String text) {
        setLabel(tvExtra, text);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        tvPositive.setOnClickListener(click(listener, BUTTON_POSITIVE));
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        tvNegative.setOnClickListener(click(listener, BUTTON_NEGATIVE));
    }

    public void setExtraListener(DialogInterface.OnClickListener listener) {
        // The extra button reports DialogInterface.BUTTON_NEUTRAL, so a shared listener can tell
        // it from the positive and negative buttons by the which argument.
        tvExtra.setOnClickListener(click(listener, BUTTON_NEUTRAL));
    }

    /**
     * Null and the empty string both hide the view, so passing either to setTitle, setPositive,
     * setNegative or setExtra removes it from the layout. Any other text shows it again.
     */
    private static void setLabel(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener click(final DialogInterface.OnClickListener listener, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                }
            }
        };
    }
}
