package com.solrovia.playfi.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.pr5utility.R;

/**
 * Shown when none of the speakers that took the router's credentials came up on the home network.
 * Rescan starts setup over (result 4002).
 */
public class SetupDevicesNotFoundActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        ((TextView) findViewById(R.id.text1)).setText(R.string.setup_devices_not_found);
        Button button = (Button) findViewById(R.id.button1);
        button.setText(R.string.Rescan);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4002);
                finish();
            }
        });
    }
}
