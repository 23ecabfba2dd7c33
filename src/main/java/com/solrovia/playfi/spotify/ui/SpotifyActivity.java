package com.solrovia.playfi.spotify.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ApplicationSingleton.MusicService;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * PlayFi Activity that hosts Spotify Connect and Spotify Groups Fragments.
 */

public class SpotifyActivity extends PlayFiAppCompatActivityWithMasterVolume {
	
	/** Extra key indicating that SpotifyActivity should be launched at the Spotify Groups screen. */
	static final String sSpotifyLaunchSpotifyGroupsFragmentBoolean = "com.solrovia.playfi.spotify.extra" + ".launch_spotify_groups_boolean"; 
	
	/** Intent action for showing Spotify Groups screen. */
	static final String sSpotifyGroupsFragmentIntentAction = "com.solrovia.playfi.spotify.spotify_groups_fragment";
	
	/** Intent action for showing Spotify Group Rename screen. Has an argument defined by {@link #sSpotifyGroupRenameSerializableArg}. */
	static final String sSpotifyGroupNameFragmentIntentAction = "com.solrovia.playfi.spotify.spotify_group_name_fragment";
	
	/** Serializable argument used with {@link #sSpotifyGroupNameFragmentIntentAction}. The argument should be of type {@link ServiceGroup}. */
	static final String sSpotifyGroupRenameSerializableArg = "com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg";
	
	/** Intent action for showing Spotify Group Select Device screen. Has an argument defined by {@link #sSpotifyGroupNameStringArg}.*/
	static final String sSpotifyGroupSelectDeviceIntentAction = "com.solrovia.playfi.spotify.spotify_group_select_device_fragment";
	
	/** String argument used with {@link #sSpotifyGroupSelectDeviceIntentAction}. The argument should be of type String. */
	static final String sSpotifyGroupNameStringArg = "com.solrovia.playfi.spotify.spotify_group_name_string_arg";
	
	/** Serializable argument used with {@link #sSpotifyGroupSelectDeviceIntentAction}. The argument should be of type {@link ServiceGroup}. */
	static final String sSpotifyGroupEditSerializableArg = "com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg";
	
	/** Intent action for popping the backstack to a specified fragment. Has an argument defined by {@link #sSpotifyGroupPopTag}. */
	static final String sSpotifyGroupPopToSpecifiedTag = "com.solrovia.playfi.spotify.spotify_pop_to_specified_tag";
	
	/** String argument used with {@link #sSpotifyGroupPopToSpecifiedTag}. The argument should be of type String. */
	static final String sSpotifyGroupPopTag = "com.solrovia.playfi.spotify.spotify_pop_tag";
	
	/** Intent action for transitioning to the main menu and starting the system update. */
	final static String sSpotifyTransitionToMainMenuAndStartUpdateAction = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update";

	/** Intent action for transitioning to the main menu and prompting that a system update is available. */
	public final static String sSpotifyTransitionToMainMenuAndStartUpdateAvailableAction = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available";

	/**
	 * Every screen goes on the back stack, including the first, so a count of 1 means only the
	 * root screen is shown.
	 */
	private FragmentManager fragmentManager;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also receives broadcasts while
	 * the activity is paused.
	 */
	private BroadcastReceiver receiver;
	
	/**
	 * True while the activity is resumed.
	 */
	private boolean resumed;
	
	/**
	 * Intents received while this activity is paused; they are broadcast again once the activity is resumed.
	 */
	private ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
	
	@Override
	protected boolean showMasterVolume() {
		return true;
	}

	@Override
	protected String getServiceName() {
		return ApplicationSingleton.getInstance().getActivityClassName(MusicService.SPOTIFY);
	}

	@Override
	protected MusicService getServiceType() {
		return MusicService.SPOTIFY;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.generic_activity);

		// Start with an empty action bar title.
		getSupportActionBar().setTitle("");

		fragmentManager  = getSupportFragmentManager();

		/* On initial launch start up the Spotify Activity at the appropriate screen based on intent args. */
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			boolean launchGroupsFragment = false;
			if (args != null) {
				// If the extra is absent, this is false and the Connect screen is shown.
				launchGroupsFragment = args.getBoolean(sSpotifyLaunchSpotifyGroupsFragmentBoolean);
			}
			if (launchGroupsFragment) {
				// Despite its name, this opens the Spotify Groups screen.
				updatePlayControls();
			} else {
				startSpeakerSearch();
			}
		}

		// Obtain a reference to LocalBroadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Instantiate a new BroadcastReceiver for start activity intents
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				// Queue the intent while the activity is not resumed
				if(!resumed){
					// Fragment commits after the state is saved throw IllegalStateException, so
					// these intents are held until onResume resends them.
					pendingIntents.add(intent);
					return;
				}
				switch (intent.getAction()) {
					case SpotifyActivity.sSpotifyGroupsFragmentIntentAction:
						updatePlayControls();
                        break;
                    case SpotifyActivity.sSpotifyGroupNameFragmentIntentAction: {
                        // A missing extra gives a null group, which is passed on unchanged.
                        ServiceGroup group = (ServiceGroup) intent.getSerializableExtra(SpotifyActivity.sSpotifyGroupRenameSerializableArg);
                        showGroupNameFragment(group);
                        break;
                    }
                    case SpotifyActivity.sSpotifyGroupSelectDeviceIntentAction: {
                        String groupName = intent.getStringExtra(sSpotifyGroupNameStringArg);
                        ServiceGroup group = (ServiceGroup) intent.getSerializableExtra(sSpotifyGroupEditSerializableArg);
                        showSelectDeviceFragment(groupName, group);
                        break;
                    }
                    case SpotifyActivity.sSpotifyGroupPopToSpecifiedTag: {
                        String tag = intent.getStringExtra(sSpotifyGroupPopTag);
                        int fragmentCount = fragmentManager.getBackStackEntryCount();
                        // The root screen is never popped by this action. Flags of 0 keep the
                        // entry with the given tag. An unknown tag pops nothing, and a null tag
                        // pops only the top entry.
                        if (fragmentCount > 1)
                            fragmentManager.popBackStackImmediate(tag, 0);
                        break;
                    }
                    case SpotifyActivity.sSpotifyTransitionToMainMenuAndStartUpdateAction: {
                        Bundle args = new Bundle();
                        args.putBoolean("com.solrovia.playfi.StartUpdate", true);
                        setMainMenuArgs(args);
                        showMainMenu("SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION");
                        break;
                    }
                    case SpotifyActivity.sSpotifyTransitionToMainMenuAndStartUpdateAvailableAction: {
                        Bundle args = new Bundle();
                        args.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
                        setMainMenuArgs(args);
                        showMainMenu("SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION");
                        break;
                    }
                }
			}
		};
		
		// Create IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SpotifyActivity.sSpotifyGroupsFragmentIntentAction);
		intentFilter.addAction(SpotifyActivity.sSpotifyGroupNameFragmentIntentAction);
		intentFilter.addAction(SpotifyActivity.sSpotifyGroupSelectDeviceIntentAction);
		intentFilter.addAction(SpotifyActivity.sSpotifyGroupPopToSpecifiedTag);
		intentFilter.addAction(SpotifyActivity.sSpotifyTransitionToMainMenuAndStartUpdateAction);
        intentFilter.addAction(SpotifyActivity.sSpotifyTransitionToMainMenuAndStartUpdateAvailableAction);

		// Register this receiver
		broadcastManager.registerReceiver(receiver, intentFilter);
        hideMasterVolumeFooter();
	}

	@Override
	public void onBackPressed() {
		// Above the root, back moves to the previous screen within this activity.
		if(fragmentManager.getBackStackEntryCount() > 1){
			fragmentManager.popBackStackImmediate();
		}else{
			super.onBackPressed();
			// When super pops the last back stack entry instead of finishing, the activity would
			// stay open with an empty container, so the main menu is shown.
			if (!isFinishing()) {
				showMainMenu("super.onBackPressed()");	
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set this activity state to resumed
		resumed = true;
		// Consume all intents in the queue
		for(Intent i: pendingIntents){
			broadcastManager.sendBroadcast(i);
		}
		// Empty the queue
		pendingIntents.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set this activity state to paused
		resumed = false;
	}

	@Override public void onDestroy() {
	    super.onDestroy();
	    // Unregister since the activity is about to be closed.
	    broadcastManager.unregisterReceiver(receiver);
	}

	/* ------------------------------------------- Helper Methods ------------------------------------------- */

	private void replaceFragment (Fragment fragment, String tag) {
		// The tag names both the fragment and its back stack entry. These tags are the values to
		// send with sSpotifyGroupPopTag.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.commit();
	}
	
	private void startSpeakerSearch() {
		SpotifyConnectFragment fragment = new SpotifyConnectFragment();
		replaceFragment(fragment, "SpotifyConnectFragment");
	}

	private void updatePlayControls() {
		SpotifyGroupsFragment playControl = new SpotifyGroupsFragment();
		replaceFragment(playControl, "SpotifyGroupsFragment");
	}

	private void showGroupNameFragment(ServiceGroup selectedGroup) {
		SpotifyGroupNameFragment fragment = new SpotifyGroupNameFragment();
		Bundle args = new Bundle();
		args.putSerializable(sSpotifyGroupRenameSerializableArg, selectedGroup);
		fragment.setArguments(args);
		replaceFragment(fragment, "SpotifyGroupNameFragment");
	}
	
	private void showSelectDeviceFragment(String groupName, ServiceGroup selectedGroup) {
		SpotifyGroupSelectDeviceFragment fragment = new SpotifyGroupSelectDeviceFragment();
		Bundle args = new Bundle();
		args.putString(sSpotifyGroupNameStringArg, groupName);
		args.putSerializable(sSpotifyGroupEditSerializableArg, selectedGroup);
		fragment.setArguments(args);
		replaceFragment(fragment, "SpotifyGroupSelectDeviceFragment");
	}
}
