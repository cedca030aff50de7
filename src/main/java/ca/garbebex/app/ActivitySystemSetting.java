package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import ca.garbebex.app.myApplication.ActivityGeneric;

/**
 * System settings: the recently viewed switch and the way to the region and language picker.
 */
public class ActivitySystemSetting extends ActivityGeneric {
    private Switch recentViewedSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);

        recentViewedSwitch = findViewById(R.id.recent_viewed_switch);

        // The saved state is set before the listener, so showing it saves nothing.
        recentViewedSwitch.setChecked(sessionManager.enableRecentViewed());
        recentViewedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sessionManager.setEnableRecentViewed(isChecked);
            }
        });
    }

    //Region and language entry onClick
    public void openRegionLang(View view) {
        Intent intent = new Intent(this, ActivityRegionLang.class);
        startActivity(intent);
    }

    //Close button onClick
    public void closeSystemSetting(View view) {
        finish();
    }
}
