/*
 * Final setup screen: it shows the success message and a Done button that clears the
 * application-wide update-in-progress flag, sets result 4001 and finishes.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.pr5utility.R;

/**
 * Last setup screen. Done ends the naming of the new speaker and closes setup (result 4001, passed up
 * through every setup screen).
 */
public class SetupSuccessActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        ((TextView) findViewById(R.id.text1)).setText(R.string.setup_success);
        Button button = (Button) findViewById(R.id.button1);
        button.setText(R.string.Done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before finishing, so it is already off when the screens
                // below receive the result.
                ApplicationSingleton.getInstance().setUpdateInProgress(false);
                // setResult must come before finish() for the calling screen to receive 4001.
                setResult(4001);
                finish();
            }
        });
    }
}
