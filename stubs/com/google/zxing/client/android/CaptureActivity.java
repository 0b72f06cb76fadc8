// Stand-in for ZXing's CaptureActivity (the scanner is not served by the registry, and there is
// no camera to scan with here): a plain screen where the code that would have been scanned is
// typed or handed in, and returned as RESULT_OK with the extra "intent_scan_result_string".
// Backing out returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    public static final String INTENT_SCAN_RESULT_STRING = "intent_scan_result_string";

    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView tvHint = new TextView(this);
        tvHint.setText("请输入二维码中的编码");
        root.addView(tvHint);

        etCode = new EditText(this);
        etCode.setSingleLine(true);
        root.addView(etCode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = new Button(this);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(v -> returnCode(etCode.getText().toString()));
        root.addView(btnConfirm);

        Button btnCancel = new Button(this);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(v -> finish());
        root.addView(btnCancel);
        setContentView(root);
    }

    /** Finishes with the code as the scan result; an empty code returns nothing. */
    private void returnCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(INTENT_SCAN_RESULT_STRING, code);
        setResult(RESULT_OK, data);
        finish();
    }
}
