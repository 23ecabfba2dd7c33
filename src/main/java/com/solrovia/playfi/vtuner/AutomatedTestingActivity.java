/*
 * Runs the vTuner automated tests against the current zone and reports the outcome. onCreate
 * builds a completion listener, passes it to the shared session manager through initialize, and
 * then calls runTests. Each failure path shows a toast and closes the screen. When the listener
 * fires, or when the user presses back, the progress views are hidden and a dialog appears; its OK
 * button or a cancel closes the activity. The manager is cancelled on back and again on destroy.
 */
package com.solrovia.playfi.vtuner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayFiPlayerActivity;
import com.solrovia.playfi.sdk.vtuner.TestCompletionListener;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.pr5utility.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AutomatedTestingActivity extends PlayFiPlayerActivity {
    /**
     * Shared session manager from getInstance; the same object is cancelled in onBackPressed and
     * onDestroy.
     */
    private VtunerSessionManager vtunerClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtuner_auto_test_layout);
        vtunerClient = VtunerSessionManager.getInstance();


        // The listener is handed to initialize below, so it must exist before the tests start. Its
        // only overridden callback is onComplete.
        TestCompletionListener listener =
                new TestCompletionListener() {

                    @Override
                    public void onComplete() {
                        // This code does not fix which thread the callback runs on, so the dialog
                        // and view changes are posted to the UI thread, where Android requires
                        // them.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder d = new AlertDialog.Builder(AutomatedTestingActivity.this);
                                d.setMessage(getResources().getString(R.string.Automated_Testing_Completed));
                                d.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                // Cancelling the dialog finishes the activity just as OK does.
                                d.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                // Hides the progress views before the result dialog shows, so they
                                // do not keep suggesting the tests are running.
                                registerNotificationReceiver();
                                d.create().show();

                            }
                        });


                    }
                };

        try {


            // Tests run only after a successful initialize. A false return, a
            // FileNotFoundException and a failed run all show a toast and finish.
            if (vtunerClient.initialize(listener)) {
                try {
                    // Tests target the zone currently selected in the application singleton. The
                    // result dialog appears only once the listener's onComplete runs.
                    vtunerClient.runTests(ApplicationSingleton.getInstance().getCurrentZone());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Automated Testing Cannot be run", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Automated Testing Cannot be initialised", Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(getApplicationContext(), "File Not Exists Or Contains No Data", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // Hides the progress indicator and its label.
    private void registerNotificationReceiver() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.autoTestProgressDialog);
        progressBar.setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.autoTestTextView);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Cancels the running tests first. super.onBackPressed is not called, so the activity
        // stays open until the cancellation dialog is acknowledged or cancelled.
        vtunerClient.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(AutomatedTestingActivity.this);
        builder.setMessage(getResources().getString(
                R.string.Automated_Test_Cancelled));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Same hiding step as on completion, because the progress views would otherwise imply the
        // tests are still active.
        registerNotificationReceiver();
        builder.create().show();

    }

    @Override
    public void onDestroy() {
        // Also cancels here, which covers exits that do not pass through onBackPressed, such as
        // finishing from the completion dialog.
        vtunerClient.cancel();
        super.onDestroy();
    }


}
