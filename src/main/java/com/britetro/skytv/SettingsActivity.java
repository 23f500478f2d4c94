package com.britetro.skytv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.data.local.Preferences;

/**
 * The one setting: whether Live TV leaves the hidden groups out (checked) or lets a long press
 * hide and show them.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        CheckBox showHiddenGroups = findViewById(R.id.showHiddenGroups);
        showHiddenGroups.setChecked(Preferences.getBoolean("showHiddenGroups", true));
        showHiddenGroups.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Global.editor.putBoolean("showHiddenGroups", checked).commit();
            }
        });
    }
}
