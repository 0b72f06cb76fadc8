/*
 * Shows a titled message with a confirm button and an optional second button, built from the
 * dialog_alert layout. The constructor routes both buttons through click, so each one closes the
 * dialog even before any listener is set. setPositive and setNegative can then be called in any
 * order to replace a label and its listener. A tap dismisses the dialog first and only then calls
 * the caller's DialogInterface listener with this dialog and the matching BUTTON_* value.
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
 * A message with a positive button and an optional negative one. A button closes the dialog and
 * then calls its listener, if any; an empty title or negative label hides that view.
 */
public class AlertDialog extends Dialog {
    private final TextView tvTitle, tvContent, tvPositive, tvNegative;

    public AlertDialog(Context context) {
        super(context, R.style.base_dialog_style);
        setContentView(R.layout.dialog_alert);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        tvPositive = findViewById(R.id.tvPositive);
        tvNegative = findViewById(R.id.tvNegative);
        // With a null label the positive button falls back to the confirm string and the negative
        // one is hidden. So a dialog that is only given content still shows one working button.
        setPositive(null, null);
        setNegative(null, null);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setPositive(String text, DialogInterface.OnClickListener listener) {
        tvPositive.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.confirm) : text);
        tvPositive.setOnClickListener(click(listener, BUTTON_POSITIVE));
    }

    public void setNegative(String text, DialogInterface.OnClickListener listener) {
        tvNegative.setText(text);
        tvNegative.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tvNegative.setOnClickListener(click(listener, BUTTON_NEGATIVE));
    }

    private View.OnClickListener click(final DialogInterface.OnClickListener listener, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
            }
        };
    }
}
