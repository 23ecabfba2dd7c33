/*
 * Hosts the surround screens in one fragment container and drives them from local broadcasts.
 * onNavigation turns the last segment of each action into a screen change, a dialog, or the start
 * of a delete. Creating a setup walks through chooseSetupType and then the speaker selection
 * screens, which come back through check_left_speaker and select_distance broadcasts. Each picked
 * distance records the speaker in chosen and distances, and nextStep decides the next place. Once
 * all places are filled, the rear channel zone is paired, and onControllerEvent connects the
 * rears, sends the distances, resets this state and pops to the list.
 */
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

import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.ExtendedDevice;
import com.solrovia.playfi.sdk.controller.InputType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.speaker.ui.rename.RenameCustomNameFragment;
import com.solrovia.playfi.surroundsetup.RearChannelSpeakerSelectionFragment;
import com.solrovia.playfi.surroundsound2.RearChannelEditIntroFragment;
import com.solrovia.playfi.surroundsound2.RearChannelOneRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelOneRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelTwoRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound2.RearChannelTwoRearEditLevelListFragment;
import com.solrovia.pr5utility.R;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the surround sound screens: the setup list first, then the screens that the list and its steps ask for with
 * "com.solrovia.playfi.surround_sound.*" broadcasts; a pop broadcast returns to a named screen.
 */
public class SurroundSoundActivity extends AppCompatActivity implements ControllerEventListener {
    private static final String ACTION = "com.solrovia.playfi.surround_sound.";
    private static final String SETUP_INFO = "com.solrovia.playfi.surround_sound.setup_info_serializable_arg";

    private static final String DEVICE = "com.solrovia.playfi.surround_sound.device_serializable_arg";
    /**
     * These are the choices offered in the distance dialog. The picked row index selects the
     * entry; for example, row 2 is 6 ft.
     */
    private static final int[] DISTANCES_FEET = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20};

    private final PlayFiController controller = PlayFiController.getInstance();
    /** The speakers chosen so far for the setup being created, by their place. */
    private final Map<SpeakerType, PlayFiDevice> chosen = new EnumMap<>(SpeakerType.class);
    /** Their distances (feet) by device id, sent once the setup stands. */
    private final Map<String, Integer> distances = new HashMap<>();
    /**
     * Set by chooseSetupType and read by nextStep to decide which place follows the front speaker.
     */
    private ExtendedDevice.SetupType setupType;
    private FragmentManager fragmentManager;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so navigation only acts while the
     * activity exists.
     */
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
        // On recreation the fragment manager restores the back stack itself, so the list is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(RearChannelListFragment.newInstance(getIntent().getBooleanExtra("UpdateEntry", false)),
                    "SurroundSoundListFragment");
        }
        // This pop action carries a Spotify prefix but ends in the same pop_to_specified_tag
        // segment that onNavigation switches on.
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.spotify.pop_to_specified_tag");
        for (String screen : new String[]{"setup_fragment", "edit_intro_fragment", "edit_distance_fragment",
                "edit_level_fragment", "rename_fragment", "delete_fragment", "check_left_speaker_fragment",
                "select_distance_setup_fragment"}) {
            // Each screen action is the shared prefix plus the screen name, which onNavigation
            // recovers as the text after the last dot.
            filter.addAction(ACTION + screen);
        }
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        // The listener is only added once a new setup reaches pairing, and removing it here also
        // covers leaving mid-pairing.
        controller.removeControllerEventListener(this);
    }

    private void onNavigation(Intent intent) {
        ExtendedDevice setup = (ExtendedDevice) intent.getSerializableExtra(SETUP_INFO);
        // A null setup counts as not single-rear, so the edit screens fall back to their two-rear
        // forms.
        boolean oneRear = setup != null && setup.getSetupType() == ExtendedDevice.SetupType.SINGLE_REAR_SETUP;
        // For example, "com.solrovia.playfi.surround_sound.edit_level_fragment" switches on
        // "edit_level_fragment".
        switch (intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1)) {
            case "pop_to_specified_tag":
                // Flag 0 pops every entry above the named one and keeps the named entry on screen.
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
            case "rename_fragment":
                // a setup bears its front speaker's name: that speaker is renamed
                ExtendedDevice renamed = (ExtendedDevice) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg");
                Fragment rename = new RenameCustomNameFragment();
                Bundle args = new Bundle();
                args.putSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra",
                        controller.getDevice(renamed.getChannels().get(0).getDeviceId()));
                args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "SurroundSoundListFragment");
                rename.setArguments(args);
                showFragment(rename, "RenameCustomNameFragment");
                break;
            case "delete_fragment":
                // the list (resumed again) goes on with the delete once the rear channel zone is paired to the front
                SurroundSetupManager.setPairingCounter(0);
                SurroundSetupManager.setSetupState(SurroundSetupManager.SetupState.PAIRING_IN_PROGRESS_STATE);
                try {
                    controller.pairWithInput(setup, InputType.REAR_CHANNEL);
                } catch (PlayFiDevice.PlayFiDeviceException e) {
                    SurroundSetupManager.setSetupState(SurroundSetupManager.SetupState.IDLE_STATE);
                }
                break;
            case "check_left_speaker_fragment":
                checkLeftSpeaker((PlayFiDevice) intent.getSerializableExtra(DEVICE),
                        (Intent) intent.getParcelableExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg"));
                break;
            case "select_distance_setup_fragment":
                selectDistance((PlayFiDevice) intent.getSerializableExtra(DEVICE),
                        (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg"));
                break;
            default:
                break;
        }
    }

    /** The receiver's left rear plays a tone; the user confirms it is on the left before its distance is asked. */
    private void checkLeftSpeaker(PlayFiDevice device, final Intent distanceIntent) {
        try {
            // A failed tone is ignored, and the question is asked anyway.
            controller.playAudioCue(device, 50);
        } catch (PlayFiDevice.PlayFiDeviceException ignored) {
        }
        new AlertDialog.Builder(this).setTitle(R.string.Left_Surround)
                .setMessage(getString(R.string.surround_check_left_message, device.getName()))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The launch intent that arrived with the broadcast is sent unchanged.
                        broadcastManager.sendBroadcast(distanceIntent);
                    }
                }).show();
    }

    /** The speaker's distance from the listener; then the next place to fill, or the setup is made. */
    private void selectDistance(final PlayFiDevice device, final SpeakerType type) {
        String[] items = new String[DISTANCES_FEET.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = SurroundSetupManager.formatDistance(DISTANCES_FEET[i], getResources());
        }
        new AlertDialog.Builder(this).setTitle(R.string.Speaker_Distances)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The place and distance are stored only when a row is picked. Dismissing
                        // the dialog stores nothing, and nextStep is not reached.
                        chosen.put(type, device);
                        distances.put(device.getId(), DISTANCES_FEET[which]);
                        nextStep(type);
                    }
                }).show();
    }

    private void nextStep(SpeakerType done) {
        PlayFiDevice front = chosen.get(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        // After the front speaker, TWO_REAR_SETUP asks for the left surround next, while the other
        // types ask for one rear device.
        if (done == SpeakerType.SPEAKER_TYPE_FRONT_DEVICE && setupType == ExtendedDevice.SetupType.TWO_REAR_SETUP) {
            showFragment(RearChannelSpeakerSelectionFragment.newInstance(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
                    setupType, front, null, null, null), "RearChannelSpeakerSelectionFragment");
        } else if (done == SpeakerType.SPEAKER_TYPE_FRONT_DEVICE) {
            // one rear device plays the rear channels: a receiver with one or two rear speakers (the artwork it has)
            boolean twoRears = setupType == ExtendedDevice.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP;
            // For example, SINGLE_RECEIVER_TWO_REAR_SETUP passes 2 and SINGLE_REAR_SETUP passes 1.
            showFragment(RearChannelSpeakerSelectionFragment.newInstanceWithRear(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE,
                    setupType, front, null, true, null, twoRears ? 2 : 1), "RearChannelSpeakerSelectionFragment");
        } else if (done == SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE) {
            // The right surround comes after the left, with the chosen left speaker passed on.
            showFragment(RearChannelSpeakerSelectionFragment.newInstance(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
                    setupType, front, chosen.get(done), null, null), "RearChannelSpeakerSelectionFragment");
        } else {
            // every place is filled: the rear channel zone pairs to the front, then the rears are connected
            controller.addControllerEventListener(this);
            try {
                controller.pairWithInput(front, InputType.REAR_CHANNEL);
            } catch (PlayFiDevice.PlayFiDeviceException e) {
                onControllerEvent(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED, front.getId(), ZoneType.REAR_CHANNEL_ZONE);
            }
        }
    }

    @Override
    public void onControllerEvent(ControllerEvent event, String id, ZoneType zoneType) {
        // Only rear channel zone events count, and none while a delete is pending, since the
        // delete flow also pairs the rear channel zone.
        if (zoneType != ZoneType.REAR_CHANNEL_ZONE || SurroundSetupManager.getPendingDeleteSetup() != null) {
            return;
        }
        PlayFiDevice rear = chosen.get(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
        switch (event) {
            case STATE_PAIRED:
                // When no stereo rear was chosen, the left surround takes its place. A one-rear
                // setup sends a null right, since chosen was cleared when the type was picked.
                controller.connectRearChannels(chosen.get(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE),
                        rear != null ? rear : chosen.get(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE),
                        chosen.get(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE));
                break;
            case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
            case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
            case STATE_REAR_CHANNEL_CONNECT_FAILED:
            case STATE_PAIRING_FAILED:
                // Every end event, success or failure, stops listening and releases the zone. Only
                // the two failures show a toast.
                controller.removeControllerEventListener(this);
                controller.releaseZone(ZoneType.REAR_CHANNEL_ZONE);
                if (event == ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED || event == ControllerEvent.STATE_PAIRING_FAILED) {
                    Toast.makeText(this, R.string.surround_connect_failed_message, Toast.LENGTH_SHORT).show();
                }
                // Finds each setup whose channel 0 is the chosen front speaker and sends it the
                // stored distances. If no such setup exists, nothing is sent.
                for (ExtendedDevice made : controller.getSetups()) {
                    if (made.getChannels().get(0).getDeviceId().equals(chosen.get(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE).getId())) {
                        controller.updateSetupDistances(made, distances);
                    }
                }
                // Cleared so that a later setup starts empty, before the list entry is brought
                // back.
                chosen.clear();
                distances.clear();
                fragmentManager.popBackStackImmediate("SurroundSoundListFragment", 0);
                break;
            default:
                break;
        }
    }

    /** The kind of setup to create decides the speakers asked for after the front speaker. */
    private void chooseSetupType() {
        // The order must match the rows of R.array.surround_setup_types, because the row index
        // picks the type.
        final ExtendedDevice.SetupType[] types = {ExtendedDevice.SetupType.SINGLE_REAR_SETUP,
                ExtendedDevice.SetupType.TWO_REAR_SETUP, ExtendedDevice.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP};
        new AlertDialog.Builder(this).setTitle(R.string.Surround_Sound)
                .setItems(R.array.surround_setup_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setupType = types[which];
                        // Picking a type discards any places and distances chosen earlier.
                        chosen.clear();
                        distances.clear();
                        showFragment(RearChannelSpeakerSelectionFragment.newInstance(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE,
                                types[which], null, null, null, null), "RearChannelSpeakerSelectionFragment");
                    }
                }).show();
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The tag doubles as the back stack name that the pop calls use.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The list itself is on the back stack, so popping the last entry would leave the
        // container empty. With one entry left, the activity finishes instead.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }
}
