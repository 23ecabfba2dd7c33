/*
 * Hosts the partner screen. It reads a partner id from the launching intent and checks whether the
 * user chose to hide that partner's info message. It then either hands off at once to the
 * partner's external app or shows PartnerFragment with the same id. configurePartner must run
 * before the branch in onCreate, because it sets hideMessage and partnerPackage, which
 * startSpeakerSearch reads. Fragments are pushed onto the back stack through showFragment, and
 * onBackPressed pops entries only while more than one is stacked.
 */
package com.solrovia.playfi.partner.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.pr5utility.R;

public class PartnerActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private static String logTag = "com.solrovia.playfi.partner.ui";
    private static String logPrefix = "PartnerActivity - ";

    private FragmentManager fragmentManager;
    /**
     * -1 when the intent carried no extras at all.
     */
    private int partnerId;
    /**
     * Set by configurePartner from the stored preference and read once in onCreate on a fresh
     * start.
     */
    private boolean hideMessage;
    /**
     * Package handed to launchExternalApp; it stays unset for any id other than the single one the
     * switch recognizes.
     */
    private String partnerPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        getSupportActionBar().setTitle("");

        fragmentManager = getSupportFragmentManager();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so extras without the id land in the
            // default branch of configurePartner, just like -1.
            partnerId = bundle.getInt("com.solrovia.playfi.partner.partner_id");
        } else {
            AppLogger.error(logTag, logPrefix + "getIntent().getExtras() was NULL! Arguments should be passed to this Activity");
            partnerId = -1;
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // PartnerFragment, so running this again would stack another copy or relaunch the partner
        // app.
        if (savedInstanceState == null) {
            configurePartner(partnerId);

            if (hideMessage) {
                //Launch the partner app directly when its info message is hidden.
                startSpeakerSearch();
            } else {
                //Only show the partner UI info if the partner app shouldn't launch automatically.
                updatePlayControls();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The threshold is more than one because the first fragment added by showFragment is
        // itself a back-stack entry; popping it would leave the container empty, so the activity
        // finishes instead.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            return;
        }

        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Maps the partner id to its hide-message preference key and its app package; these values
     * must match those in PartnerFragment.onActivityCreated.
     */
    private void configurePartner(int partnerId) {
        String hideMessagePreferenceKey = "";
        switch (partnerId) {
            case 60001:
                hideMessagePreferenceKey = "com.solrovia.playfi.partner.preference.hide_message_tidal";
                partnerPackage = "com.aspiro.tidal";
                break;
            default:
                break;
        }

        // Defaults to false, so the info screen shows unless the user has ticked the checkbox in
        // PartnerFragment, which writes this same key.
        hideMessage = ApplicationSingleton.getInstance().getBooleanPreference(hideMessagePreferenceKey, false);
    }

    /**
     * Runs LaunchHelper for the current zone when it asks to, then hands off to the partner app
     * and finishes, so that returning does not land on this activity with nothing in its
     * container.
     */
    private void startSpeakerSearch() {
        if (LaunchHelper.shouldLaunch(ApplicationSingleton.getInstance().getCurrentZone())) {
            LaunchHelper.launch(ApplicationSingleton.getInstance().getCurrentZone());
        }

        ApplicationSingleton.launchExternalApp(PartnerActivity.this, partnerPackage);
        finish();
    }

    /**
     * Replaces whatever is in fragment_container and records the swap on the back stack under the
     * same tag; these are the entries onBackPressed counts.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    /**
     * Show the partner info fragment.
     */
    private void updatePlayControls() {
        //Display the partner fragment
        PartnerFragment partnerFragment = new PartnerFragment();

        // PartnerFragment reads the id back from its arguments under this same key string, so the
        // two strings must stay identical.
        Bundle arguments = new Bundle();
        arguments.putInt("com.solrovia.playfi.partner.partner_id", partnerId);
        partnerFragment.setArguments(arguments);

        showFragment(partnerFragment, "PartnerFragment");
    }
}
