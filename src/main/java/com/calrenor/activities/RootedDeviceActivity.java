/*
 * Displays a static notice that the device is rooted: the toolbar shows the upper-cased rooted-app
 * title and the message view shows the rooted-device alert, with nothing else done here.
 */
package com.calrenor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.sh80.R;

public class RootedDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooted_device);
        TextView messageRooted = findViewById(R.id.tv_message_rooted);
        setupToolbar(getString(R.string.TITLE_APP_ROOTED).toUpperCase(), false, true);
        messageRooted.setText(getString(R.string.MESSAGE_ALERT_DEVICE_ROOTED_MESSAGE_ANDROID));
    }

}
