package com.solrovia.playfi.surroundsound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.surroundsetup.RearChannelSpeakerSelectionFragment;
import com.solrovia.playfi.surroundsound2.RearChannelEditIntroFragment;
import com.solrovia.playfi.surroundsound2.RearChannelOneRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelOneRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelTwoRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelTwoRearEditLevelListFragment;
import com.solrovia.pr5utility.R;

/**
 * Hosts the surround sound screens: the setup list first, then the screens that the list and its steps ask for with
 * "com.solrovia.playfi.surround_sound.*" broadcasts; a pop broadcast returns to a named screen.
 */
public class SurroundSoundActivity extends AppCompatActivity {
    private static final String ACTION = "com.solrovia.playfi.surround_sound.";
    private static final String SETUP_INFO = "com.solrovia.playfi.surround_sound.setup_info_serializable_arg";

    private FragmentManager fragmentManager;
    private LocalBroadcastManager broadcastManager;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNavigation(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            showFragment(RearChannelListFragment.newInstance(getIntent().getBooleanExtra("UpdateEntry", false)),
                    "SurroundSoundListFragment");
        }
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.spotify.pop_to_specified_tag");
        for (String screen : new String[]{"setup_fragment", "edit_intro_fragment", "edit_distance_fragment",
                "edit_level_fragment", "rename_fragment", "delete_fragment", "check_left_speaker_fragment",
                "select_distance_setup_fragment"}) {
            filter.addAction(ACTION + screen);
        }
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    private void onNavigation(Intent intent) {
        ExtendedDevice setup = (ExtendedDevice) intent.getSerializableExtra(SETUP_INFO);
        boolean oneRear = setup != null && setup.getSetupType() == ExtendedDevice.SetupType.SINGLE_REAR_SETUP;
        switch (intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1)) {
            case "pop_to_specified_tag":
                fragmentManager.popBackStackImmediate(intent.getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg"), 0);
                break;
            case "setup_fragment":
                chooseSetupType();
                break;
            case "edit_intro_fragment":
                showFragment(RearChannelEditIntroFragment.newInstance(setup), "RearChannelEditIntroFragment");
                break;
            case "edit_distance_fragment":
                showFragment(oneRear ? RearChannelOneRearEditDistanceListFragment.newInstance(setup)
                        : RearChannelTwoRearEditDistanceListFragment.newInstance(setup), "RearChannelEditDistance");
                break;
            case "edit_level_fragment":
                showFragment(oneRear ? RearChannelOneRearEditLevelListFragment.newInstance(setup)
                        : RearChannelTwoRearEditLevelListFragment.newInstance(setup), "RearChannelEditLevel");
                break;
            default:
                // rename, delete, check left speaker and select distance: screens not written yet
                break;
        }
    }

    /** The kind of setup to create decides the speakers asked for after the front speaker. */
    private void chooseSetupType() {
        final ExtendedDevice.SetupType[] types = {ExtendedDevice.SetupType.SINGLE_REAR_SETUP,
                ExtendedDevice.SetupType.TWO_REAR_SETUP, ExtendedDevice.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP};
        new AlertDialog.Builder(this).setTitle(R.string.Surround_Sound)
                .setItems(R.array.surround_setup_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFragment(RearChannelSpeakerSelectionFragment.newInstance(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE,
                                types[which], null, null, null, null), "RearChannelSpeakerSelectionFragment");
                    }
                }).show();
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }
}
