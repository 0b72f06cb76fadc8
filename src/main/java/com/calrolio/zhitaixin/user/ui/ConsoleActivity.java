/*
 * Shows one checkbox bound to the production_env flag in AppPrefs, which reads as true when unset.
 * Changing it saves the new value, returns RESULT_OK and closes the screen.
 */
package com.calrolio.zhitaixin.user.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calrolio.zhitaixin.user.KyyApplication;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import common.AppPrefs;

public class ConsoleActivity extends BaseActivity {

    private CheckBox cbModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        cbModel = findViewById(R.id.cbModel);

        String environment = KyyApplication.environment;

        // The box opens showing the stored value, so either change fires the listener.
        cbModel.setChecked(AppPrefs.prefs.getBoolean("production_env", true));

        cbModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                editor.putBoolean("production_env", b);
                // commit writes synchronously, so the flag is stored before the caller handles the
                // result.
                editor.commit();
                // Any toggle, on or off, reports RESULT_OK, so the caller learns that a change
                // happened but not its direction.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
    }
}
