package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.pr5utility.R;

/**
 * Shown when only some of the speakers that took the router's credentials came up on the home
 * network. Continue names the ones that did.
 */
public class SetupSomeDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        ((TextView) findViewById(R.id.text1)).setText(R.string.setup_some_detected);
        Button button = (Button) findViewById(R.id.button1);
        button.setText(R.string.Continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });
    }
}
