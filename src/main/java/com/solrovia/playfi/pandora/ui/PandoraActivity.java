/*
 * Hosts the Pandora screens and routes between them on local broadcasts whose actions share one
 * prefix. onCreate registers the actions and picks the first screen. handle strips the prefix and
 * then shows the next screen, saves the last played station, or raises the confirmation and rename
 * dialogs. Those dialogs start a StationTask, which calls the Pandora manager in the background.
 * On success the task either marks cached stations stale and broadcasts the outcome, or, after
 * sign-out, clears the saved station and returns to the start screen.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.playfi.ScreenHostActivity;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.listeners.StationsChangeListener;
import com.solrovia.playfi.pandora.ui.nowplaying.PandoraNowPlayingFragment;
import com.solrovia.playfi.pandora.ui.stations.CreateStationFragment;
import com.solrovia.playfi.pandora.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.pandora.ui.stations.SavedStationsFragment;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.ErrorManager;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Hosts the Pandora screens: sign-in, the saved stations (or the way to a first station), station creation by search
 * or genre, adding variety and Now Playing. The screens ask for the next one by local broadcast; this activity also
 * asks to confirm deleting, renaming and signing out, and shows the errors of playback and of the service.
 */
public class PandoraActivity extends ScreenHostActivity {

    /**
     * Every action this activity registers starts with this prefix, which handle cuts off before
     * choosing a case.
     */
    private static final String PREFIX = "com.solrovia.playfi.pandora.";

    /** A list shown again (going back) lists the stations anew when they changed meanwhile. */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Only a fragment that already has its view gets the call, since a list without one
            // has nothing to redraw.
            Fragment top = getCurrentFragment();
            if (top instanceof StationsChangeListener && top.getView() != null) {
                ((StationsChangeListener) top).onPlaybackListChanged();
            }
        }
    };

    /**
     * The error shown for a player's answer to a play request.
     */
    public static ErrorCode toErrorCode(PlayerResult result) {
        // Any result other than the three named falls to PLAYBACK_ERROR, which has no message of
        // its own and so shows the general one.
        switch (result) {
            case NO_ERROR:
                return ErrorCode.SUCCESS;
            case UNSUPPORTED:
                return ErrorCode.PARTNER_NOT_SUPPORTED;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                return ErrorCode.CONNECTION_FAILED;
            default:
                return ErrorCode.PLAYBACK_ERROR;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is set up with the application context before any screen uses it.
        PandoraManager.getInstance().initialize(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        // Ten actions, each registered with the prefix. For example, sign_in_success becomes
        // com.solrovia.playfi.pandora.sign_in_success.
        for (String action : new String[]{"delete_station_dialog_fragment", "rename_station_dialog_fragment", "create_station_fragment",
                "genre_stations_fragment", "no_saved_stations_fragment", "now_playing_fragment", "now_playing_failure",
                "logout_dialog_fragment", "sign_in_success", "add_variety_success"}) {
            filter.addAction(PREFIX + action);
        }
        listen(filter, null);
        // Paired with the removal in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // A service error takes precedence: its dialog shows and no start screen is pushed.
        // Otherwise screens are pushed only on a fresh start, because on recreation the fragment
        // manager restores the back stack itself.
        if (getIntent().hasExtra("com.solrovia.playfi.sdk.pandora.error_enum")) {
            showServiceError((ErrorCode) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum"));
        } else if (savedInstanceState == null) {
            showStart();
            // When opened from outside while signed in, Now Playing goes on top of the saved
            // stations.
            if (getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false) && PandoraManager.getInstance().isLoggedIn()) {
                show(new PandoraNowPlayingFragment());
            }
        }
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The saved stations of a signed-in user, else the sign-in screen, alone on the back stack. */
    private void showStart() {
        showAlone(PandoraManager.getInstance().isLoggedIn() ? new SavedStationsFragment() : new SignInFragment());
    }

    @Override
    protected void handle(Intent intent) {
        // Relies on every registered action carrying the prefix. For example,
        // com.solrovia.playfi.pandora.now_playing_fragment becomes now_playing_fragment.
        String action = intent.getAction().substring(PREFIX.length());
        Fragment top = getCurrentFragment();
        switch (action) {
            case "sign_in_success":
                showStart();
                break;
            case "no_saved_stations_fragment":
                showAlone(new NoStationsFragment());
                break;
            case "create_station_fragment":
                // The intent's extras pass on to the create screen, and an empty bundle is given
                // when there are none.
                show(withArgs(new CreateStationFragment(), intent.getExtras() != null ? intent.getExtras() : new Bundle()));
                break;
            case "genre_stations_fragment":
                show(new GenreStationsFragment());
                break;
            case "add_variety_success":
                // Acts as Back, leaving the screen on top.
                onBackPressed();
                break;
            case "now_playing_fragment":
                // Only a new playback with a current station records that station's id under
                // lastStationId in the default preferences.
                if (intent.getBooleanExtra(PREFIX + "is_new_playback", false) && PandoraManager.getInstance().getCurrentStation() != null) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("lastStationId", PandoraManager.getInstance().getCurrentStation().getId()).apply();
                }
                // A Now Playing already on top is popped at once, so the new one replaces it
                // instead of stacking twice.
                if (top instanceof PandoraNowPlayingFragment) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                show(new PandoraNowPlayingFragment());
                break;
            case "now_playing_failure":
                // The code is read under the bare key error_code, without the prefix, and its
                // message is looked up by the code's value.
                ErrorCode error = (ErrorCode) intent.getSerializableExtra("error_code");
                Toast.makeText(this, PandoraErrorMessages.messages.get(error.getValue()), Toast.LENGTH_LONG).show();
                break;
            case "delete_station_dialog_fragment":
                // The station, and whether to hide the Now Playing button, arrive as prefixed
                // extras.
                confirmDelete((PandoraStation) intent.getSerializableExtra(PREFIX + "extra.station"),
                        intent.getBooleanExtra(PREFIX + "pop_now_playing", false));
                break;
            case "rename_station_dialog_fragment":
                askNewName((PandoraStation) intent.getSerializableExtra(PREFIX + "extra.station"));
                break;
            case "logout_dialog_fragment":
                new AlertDialog.Builder(this).setMessage(R.string.Pandora_Sign_Out_Question)
                        .setPositiveButton(R.string.Pandora_Sign_Out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A task with no station signs out.
                                new StationTask(null, "sign_out", null).execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            default:
                break;
        }
    }

    private void confirmDelete(final PandoraStation station, final boolean popNowPlaying) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.Pandora_Delete_Station_Question, station.getName()))
                .setPositiveButton(R.string.Pandora_Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Now Playing button is hidden before deleting when the sender asked
                        // for it.
                        if (popNowPlaying) {
                            hideNowPlayingButton();
                        }
                        // A station with no name makes the task delete.
                        new StationTask(station, "delete_station_success", null).execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void askNewName(final PandoraStation station) {
        final EditText name = new EditText(this);
        // With an id set, the field's text is kept in the view's saved state.
        name.setId(R.id.pandora_station_name);
        name.setText(station.getName());
        new AlertDialog.Builder(this).setTitle(R.string.Pandora_Rename_Station).setView(name)
                .setPositiveButton(R.string.Pandora_Rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed. Any non-null name, even one that is empty after
                        // trimming, takes the rename path.
                        new StationTask(station, "rename_station_success", name.getText().toString().trim()).execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The error of the service that the app opened Pandora for: told once, then Pandora closes. */
    private void showServiceError(ErrorCode error) {
        // The manager's stored error is cleared before the dialog shows.
        ErrorManager.getInstance().clearError();
        new AlertDialog.Builder(this).setTitle(R.string.Pandora).setMessage(PandoraErrorMessages.messages.get(error.getValue()))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, including tapping OK, closes the activity.
                        finish();
                    }
                }).show();
    }

    /** Deletes or renames a station, or signs out; the stations are listed anew after it. */
    private class StationTask extends BackgroundTask<Void, Void, ErrorCode> {

        private final PandoraStation station;
        private final String success;
        private final String name;

        /**
         * Station and name choose the work: a null station signs out, a station without a name
         * deletes, and a station with a name renames. success is the action broadcast after a
         * delete or rename.
         */
        StationTask(PandoraStation station, String success, String name) {
            this.station = station;
            this.success = success;
            this.name = name;
        }

        @Override
        protected ErrorCode runInBackground(Void... params) {
            PandoraManager manager = PandoraManager.getInstance();
            try {
                if (station == null) {
                    manager.logout();
                } else if (name == null) {
                    manager.deleteStation(station);
                } else {
                    manager.renameStation(station, name);
                }
                return ErrorCode.SUCCESS;
            } catch (PandoraException e) {
                return e.getErrorCode();
            }
        }

        @Override
        protected void onTaskComplete(ErrorCode result) {
            if (result != ErrorCode.SUCCESS) {
                // A failure shows the message for its code. For example, MAX_STATIONS_REACHED
                // shows its own text, while an unlisted code shows the general one.
                Toast.makeText(PandoraActivity.this, PandoraErrorMessages.messages.get(result.getValue()), Toast.LENGTH_LONG).show();
            } else if (station == null) {
                // After sign-out the saved last station is removed, and showStart chooses the
                // first screen anew from the sign-in state.
                PreferenceManager.getDefaultSharedPreferences(PandoraActivity.this).edit().remove("lastStationId").apply();
                showStart();
            } else {
                // Stations are marked stale before the broadcast, so a list that reacts to it
                // finds the flag already set. Neither success action is in this activity's own
                // filter.
                StationCacheManager.getInstance().invalidate();
                LocalBroadcastManager.getInstance(PandoraActivity.this).sendBroadcast(new Intent(PREFIX + success));
            }
        }
    }
}
