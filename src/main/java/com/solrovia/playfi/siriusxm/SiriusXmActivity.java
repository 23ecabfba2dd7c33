/*
 * Hosts every SiriusXM screen in a single fragment container and moves between them when local
 * broadcasts request it, so other screens and tasks never switch fragments directly. A
 * BroadcastReceiver registered in onCreate maps each action to a show, pop or dialog method. While
 * the activity is not resumed, incoming intents are queued, saved across recreation, and sent
 * again from onResume. Startup either goes straight to the main menu or login screen, or runs a
 * background SDK initialisation whose result is broadcast back through the same receiver.
 * Fragments are added under their tag as the back-stack entry name, which the pop, resume-playback
 * and back-press logic compare against.
 */
package com.solrovia.playfi.siriusxm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ApplicationSingleton.MusicService;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.siriusxm.ShowDetails;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmSessionManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.SxmTypes.AuthStage;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.sdk.siriusxm.TypeAndRecords;
import com.solrovia.playfi.sdk.siriusxm.ChannelList;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs;
import com.solrovia.playfi.siriusxm.ui.SiriusXmDialogs.DialogType;
import com.solrovia.playfi.siriusxm.ui.MainMenuFragment;
import com.solrovia.playfi.siriusxm.login.LoginProgressFragment;
import com.solrovia.playfi.siriusxm.login.LoginFragment;
import com.solrovia.playfi.siriusxm.login.SignUpFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmLiveNowPlayingFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmEpisodeNowPlayingFragment;
import com.solrovia.playfi.siriusxm.nowplaying.SiriusXmLoadingFragment;
import com.solrovia.playfi.siriusxm.ui.settings.SettingsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.CategoryDetailsFragment;
import com.solrovia.playfi.siriusxm.ui.shows.FeaturedShowsFragment;
import com.solrovia.playfi.siriusxm.shows.ShowEpisodesFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsAndOnDemandFragment;
import com.solrovia.playfi.siriusxm.ui.shows.ShowsByCategoryFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.shows.ShowsByShowNameFragment;
import com.solrovia.playfi.siriusxm.channels.AbsFilterFragment;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsListFragment;
import com.solrovia.playfi.siriusxm.ui.channels.ChannelsCategoryFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoritesMainFragment;
import com.solrovia.playfi.widget.Pausable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Screen navigation is driven by broadcast actions; the overrides at the end plug the activity
 * into the master-volume base class as the SIRIUSXM music service.
 */
public class SiriusXmActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private SxmManager sdkManager;
    /**
     * Set in onResume and cleared in onPause; the receiver acts on an intent only while this is
     * true, because fragment transactions and dialogs are not shown while paused.
     */
    private boolean resumed;
    private FragmentManager fragmentManager;
    private LocalBroadcastManager broadcastManager;
    //this is the receiver that will handle any 'requests' to present a particular screen
    private BroadcastReceiver actionReceiver;
    /**
     * Intents that arrived while paused, in arrival order; replayed and emptied in onResume, and
     * saved and restored with the instance state.
     */
    private ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * At most one progress dialog exists at a time: showProgressDialog dismisses any previous one,
     * and it is nulled on every dismissal.
     */
    private ProgressDialog progressDialog;
    private ApplicationSingleton appManager;

    /**
     * Maps a player failure to a user-facing string resource; for example, FILE_SIZE_TOO_SMALL and
     * AUDIO_DURATION_TOO_SHORT both yield the "too short" message, and any result not listed falls
     * to the server-unavailable message.
     */
    public static int getErrorMessageResId(PlayerResult error) {
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Too_Short;

            case SAMPLE_RATE_NOT_SUPPORTED:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Sample_Rate;

            case BIT_DEPTH_NOT_SUPPORTED:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Bit_Depth;

            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Channels;

            case UNKNOWN_FILE_FORMAT:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Unknown;

            case UNSUPPORTED_FILE_FORMAT:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Unsupported;

            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                return com.solrovia.pr5utility.R.string.File_Format_Error_Server_Issue;

            default:
                return com.solrovia.pr5utility.R.string.Server_Temporarily_Unavailable;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solrovia.pr5utility.R.layout.generic_activity);

        // Singletons shared with the rest of the app; the SDK manager's authentication and
        // subscription state decide the first screen below.
        sdkManager = SxmManager.getInstance();
        appManager = ApplicationSingleton.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        fragmentManager = getSupportFragmentManager();

        // Every action a caller may broadcast to this activity must be added here, or the receiver
        // never sees it even if it has a case in the switch.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.siriusxm.login_progress");
        filter.addAction("com.solrovia.playfi.siriusxm.login_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.sign_up_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.loading_progress_update");
        filter.addAction("com.solrovia.playfi.siriusxm.login_fail");
        filter.addAction("com.solrovia.playfi.siriusxm.login_success");
        filter.addAction("com.solrovia.playfi.siriusxm.log_out");
        filter.addAction("com.solrovia.playfi.siriusxm.main_menu_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.channels_category_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.channels_list_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.my_stations_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.live_radio_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.settings_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.featured_shows_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.shows_by_channel_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.shows_by_category_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.shows_by_show_name_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.category_details_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.generic_error_dialog_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.dismiss_progress_dialog");
        filter.addAction("com.solrovia.playfi.siriusxm.navigate_back_to_main_menu");
        filter.addAction("com.solrovia.playfi.siriusxm.dismiss_generic_dialog");
        filter.addAction("com.solrovia.playfi.siriusxm.on_content_unavailable");
        filter.addAction("com.solrovia.playfi.siriusxm.bypass_mode");
        filter.addAction("com.solrovia.playfi.siriusxm.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.skip_limit_dialog_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.now_playing_custom_radio_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.now_playing_failure");
        filter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_episode_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_channel_fragment");
        filter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_on_error");

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a resumed activity handles the request now; otherwise the intent is queued
                // at the bottom of this method and handled after the next onResume.
                if (resumed) {
                    switch (intent.getAction()) {
                        case "com.solrovia.playfi.siriusxm.login_progress":
                            showLoginProgressFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.login_fragment":
                            showLoginFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.sign_up_fragment":
                            showSignUpFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.loading_progress_update":
                            // Login progress arrives as a serialized AuthStage and is passed on to
                            // the visible progress fragment, if any.
                            AuthStage loginProgress = (AuthStage) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.extra.login_callback_status");
                            onLoginProgressUpdated(loginProgress);
                            break;
                        case "com.solrovia.playfi.siriusxm.login_success":
                            onLoginSuccess();
                            break;
                        case "com.solrovia.playfi.siriusxm.login_fail":
                            String errorMessage = intent.getStringExtra("com.solrovia.playfi.siriusxm.login_fail_error_message");
                            onLoginFailed(errorMessage);
                            break;
                        case "com.solrovia.playfi.siriusxm.main_menu_fragment":
                            showMainMenuFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.channels_category_fragment":
                            showChannelsCategoryFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.channels_list_fragment":
                            // The genre may be absent, in which case null is stored in the
                            // fragment arguments; the flag defaults to false.
                            ChannelList mGenreType = (ChannelList) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.genre");
                            boolean isAllChannelRequest = intent.getBooleanExtra("is_all_channel_request", false);
                            showChannelsListFragment(isAllChannelRequest, mGenreType);
                            break;
                        case "com.solrovia.playfi.siriusxm.my_stations_fragment":
                            // This action opens the shows and on-demand screen.
                            showShowsAndOnDemandFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.featured_shows_fragment":
                            showFeaturedShowsFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.live_radio_fragment":
                            // This action opens the favorites screen.
                            showFavoritesMainFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.settings_fragment":
                            showSettingsFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.dismiss_progress_dialog":
                            dismissProgressDialog();
                            break;
                        case "com.solrovia.playfi.siriusxm.navigate_back_to_main_menu":
                            navigateBackToMainMenu();
                            break;
                        case "com.solrovia.playfi.siriusxm.dismiss_generic_dialog":
                            dismissGenericDialogs();
                            break;
                        case "com.solrovia.playfi.siriusxm.generic_dialog_fragment":
                            // A missing dialog type becomes -1, which is passed through unchanged
                            // as the dialog argument and tag suffix.
                            int mDialogType = intent.getIntExtra("com.solrovia.playfi.siriusxm.dialog_type", -1);
                            showGenericDialog(mDialogType, intent);
                            break;
                        case "com.solrovia.playfi.siriusxm.generic_error_dialog_fragment":
                            SiriusXmError error = (SiriusXmError) intent.getSerializableExtra("error_code_enum");
                            showGenericErrorDialog(error);
                            break;
                        case "com.solrovia.playfi.siriusxm.shows_by_channel_fragment":
                            showShowsByChannelFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.shows_by_category_fragment":
                            showShowsByCategoryFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.shows_by_show_name_fragment":
                            showShowsByShowNameFragment();
                            break;
                        case "com.solrovia.playfi.siriusxm.category_details_fragment":
                            // Both extras are optional; the show methods add to the fragment
                            // arguments only those that are non-null.
                            ShowDetails mShowDetails = (ShowDetails) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.show");
                            TypeAndRecords typeAndRecords = (TypeAndRecords) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.type_and_records");
                            showCategoryDetailsFragment(mShowDetails, typeAndRecords);
                            break;
                        case "com.solrovia.playfi.siriusxm.show_contents_fragment":
                            ShowDetails mShow = (ShowDetails) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.show");
                            TypeAndRecords allShowsTypeAndRecords = (TypeAndRecords) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.type_and_records");
                            showShowContentsFragment(mShow, allShowsTypeAndRecords);
                            break;

                        case "com.solrovia.playfi.siriusxm.on_content_unavailable":
                            showContentUnavailableToast();
                            break;

                        case "com.solrovia.playfi.siriusxm.bypass_mode":
                            Toast.makeText(getApplicationContext(), com.solrovia.pr5utility.R.string.Server_In_Bypass_Mode, Toast.LENGTH_SHORT).show();
                            break;

                        case "com.solrovia.playfi.siriusxm.log_out":
                            logOut();
                            break;

                        case "com.solrovia.playfi.siriusxm.now_playing_loading_fragment":
                            showNowPlayingLoadingFragment();
                            break;

                        case "com.solrovia.playfi.siriusxm.now_playing_episode_fragment":
                            boolean isNewPlaybackRequestE = intent.getBooleanExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
                            showNowPlayingEpisodeFragment(isNewPlaybackRequestE);
                            break;

                        case "com.solrovia.playfi.siriusxm.now_playing_channel_fragment":
                            boolean isNewPlaybackRequestC = intent.getBooleanExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false);
                            showNowPlayingChannelFragment(isNewPlaybackRequestC);
                            break;

                        case "com.solrovia.playfi.siriusxm.now_playing_failure":
                            // The error code is a string resource id; 0 when absent.
                            int errorCode = intent.getIntExtra("com.solrovia.playfi.siriusxm.error_code", 0);
                            // Unlike the error dialog action, this extra holds a
                            // SiriusXmException, whose error is unwrapped here; a missing
                            // exception leaves the error null so the resource id is used instead.
                            SiriusXmException exception = (SiriusXmException) intent.getSerializableExtra("error_code_enum");
                            SiriusXmError siriusXmError = null;
                            if(exception != null) {
                                siriusXmError = exception.getError();
                            }
                            showNowPlayingError(errorCode, siriusXmError);
                            break;

                        case "com.solrovia.playfi.siriusxm.pop_now_playing_episode_fragment":
                            errorCode = intent.getIntExtra("com.solrovia.playfi.siriusxm.error_code", 0);
                            // The int overload of makeText treats errorCode as a string resource
                            // id, so the toast appears only for a positive id and only while the
                            // activity is not finishing.
                            if(!isFinishing() && errorCode > 0) {
                                Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
                            }
                            popFragmentByName("NowPlayingEpisodeFragment");
                            break;

                        case "com.solrovia.playfi.siriusxm.pop_now_playing_channel_fragment":
                            errorCode = intent.getIntExtra("com.solrovia.playfi.siriusxm.error_code", 0);
                            if(!isFinishing() && errorCode > 0) {
                                Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
                            }

                            popFragmentByName("NowPlayingChannelsFragment");
                            break;

                        case "com.solrovia.playfi.siriusxm.pop_now_playing_on_error":
                            // Each pop removes its screen only if it is the top entry, so this
                            // clears whichever now-playing screen is on top.
                            popFragmentByName("NowPlayingChannelsFragment");
                            popFragmentByName("NowPlayingEpisodeFragment");
                            break;

                        default:
                            break;
                    }
                } else {
                    // The intent is kept whole so its extras are still available when it is
                    // redelivered from onResume.
                    pendingIntents.add(intent);
                }
            }
        };

        // Registration happens before startup so that broadcasts sent by InitSdkTask are received;
        // any that arrive while not resumed are queued.
        broadcastManager.registerReceiver(actionReceiver, filter);
        // An authenticated SDK skips initialisation; the subscription then chooses between the
        // main menu and the login screen.
        if (sdkManager.isAuthenticated()) {
            AppLogger.debug("SiriusXmActivity", "SDK is already initialized. ");
            // After recreation the fragment manager restores the back stack itself, so a first
            // screen is added only on a fresh start, avoiding a duplicate entry.
            if (savedInstanceState == null) {
                if (sdkManager.hasActiveSubscription()) {
                    AppLogger.debug("SiriusXmActivity", "Already logged in starting Main Menu. ");
                    showMainMenuFragment();
                } else {
                    AppLogger.debug("SiriusXmActivity", "user needs to Login. ");
                    showLoginScreen();
                }
            }
        } else {
            AppLogger.debug("SiriusXmActivity", "SDK not initialized.");
            // Initialisation reports its outcome through broadcasts from onPostExecute, so the
            // screen chosen afterwards also goes through the receiver.
            InitSdkTask initTask = new InitSdkTask();
            initTask.execute();
        }

    }

    /**
     * Removes the loading screen, then picks one message: BYPASS_MODE shows the bypass text,
     * SWITCH_BETWEEN_BYPASS_MODE shows the error dialog instead of a toast, any other non-null
     * error shows nothing, and a null error uses errorCode as a string resource.
     */
    private void showNowPlayingError(int errorCode, SiriusXmError siriusXmError) {
        popFragmentByName("NowPlayingLoadingFragment");
        String errorMessage = null;
        if (siriusXmError != null) {
            if (siriusXmError == SiriusXmError.BYPASS_MODE) {
                errorMessage = getResources().getString(com.solrovia.pr5utility.R.string.Server_In_Bypass_Mode);
            } else if (siriusXmError == SiriusXmError.SWITCH_BETWEEN_BYPASS_MODE) {
                showGenericErrorDialog(siriusXmError);
                return;
            }
        } else
            errorMessage = getString(errorCode);

        // Skips the toast when no message was chosen or the chosen string is empty.
        if (errorMessage != null && !errorMessage.contentEquals("")) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for one dialog per DialogType, tagged with that type's ordinal, and dismisses each one
     * found; types with no open dialog are skipped.
     */
    private void dismissGenericDialogs() {
        for (SiriusXmDialogs.DialogType type : SiriusXmDialogs.DialogType.values()) {
            SiriusXmDialogs prevFragment = (SiriusXmDialogs) fragmentManager.findFragmentByTag("GenericDialogFragment:" + type.ordinal());
            if (prevFragment != null) {
                prevFragment.dismiss();
            }
        }
    }

    /**
     * Closes the generic dialogs and leaves SiriusXM, back to the app's main menu.
     */
    private void dismissDialogsAndFinish() {
        dismissGenericDialogs();
        finish();
    }

    /**
     * Opens a show's episode list; both arguments are optional and are stored under the same keys
     * the receiver read them from.
     */
    private void showShowContentsFragment(ShowDetails show, TypeAndRecords typeAndRecords) {
        ShowEpisodesFragment showEpisodesFragment = new ShowEpisodesFragment();
        Bundle bundle = new Bundle();
        if (show != null) {
            bundle.putSerializable("com.solrovia.playfi.siriusxm.show", show);
        }
        if (typeAndRecords != null) {
            bundle.putSerializable("com.solrovia.playfi.siriusxm.type_and_records", typeAndRecords);
        }
        // Arguments are attached only when at least one value was stored, so the fragment sees no
        // arguments at all when both inputs are null.
        if (!bundle.isEmpty()) {
            showEpisodesFragment.setArguments(bundle);
        }

        showFragment(showEpisodesFragment, "ShowContentsFragment");
    }

    /**
     * Same argument handling as showShowContentsFragment, for the category details screen.
     */
    private void showCategoryDetailsFragment(ShowDetails show, TypeAndRecords typeAndRecords) {
        CategoryDetailsFragment categoryDetailsFragment = new CategoryDetailsFragment();
        Bundle bundle = new Bundle();
        if (show != null) {
            bundle.putSerializable("com.solrovia.playfi.siriusxm.show", show);
        }
        if (typeAndRecords != null) {
            bundle.putSerializable("com.solrovia.playfi.siriusxm.type_and_records", typeAndRecords);
        }
        if (!bundle.isEmpty()) {
            categoryDetailsFragment.setArguments(bundle);
        }

        showFragment(categoryDetailsFragment, "CategoryDetailsFragment");
    }

    /**
     * The tag here is the back-stack name that later lookups would have to use.
     */
    private void showShowsByChannelFragment() {
        showFragment(new ShowsByChannelFragment(), "ShowsByChanelFragment");
    }

    private void showShowsByCategoryFragment() {
        ShowsByCategoryFragment showCategoryFragment = new ShowsByCategoryFragment();
        showFragment(showCategoryFragment, "ShowsByCategoryFragment");
    }

    private void showShowsByShowNameFragment() {
        ShowsByShowNameFragment showsByShowNameFragment = new ShowsByShowNameFragment();
        showFragment(showsByShowNameFragment, "ShowsByShowNameFragment");

    }

    private void showFeaturedShowsFragment() {
        FeaturedShowsFragment featuredShowsFragment = new FeaturedShowsFragment();
        showFragment(featuredShowsFragment, "FeaturedShowsFragment");
    }

    private void showShowsAndOnDemandFragment() {
        ShowsAndOnDemandFragment showsAndOnDemandFragment = new ShowsAndOnDemandFragment();
        showFragment(showsAndOnDemandFragment, "ShowsAndOnDemandFragment");
    }

    /**
     * Runs the three pops in this order; each pops only when its name matches the top entry.
     */
    private void popNowPlayingFragments() {
        popFragmentByName("NowPlayingEpisodeFragment");
        popFragmentByName("NowPlayingChannelsFragment");
        popFragmentByName("NowPlayingLoadingFragment");
    }


    /**
     * The loading screen goes on the stack first, then the base activity is told through
     * onNowPlayingRequested; a failure later pops it in showNowPlayingError.
     */
    private void showNowPlayingLoadingFragment() {
        SiriusXmLoadingFragment loadingFragment = new SiriusXmLoadingFragment();
        showFragment(loadingFragment, "NowPlayingLoadingFragment");
        onNowPlayingRequested();
    }

    /**
     * The pops are queued before the new transaction and run first, so a loading or live screen on
     * top is replaced rather than left beneath the episode screen; open generic dialogs are closed
     * as well.
     */
    private void showNowPlayingEpisodeFragment(boolean isNewPlaybackRequest) {
        popFragmentByName("NowPlayingChannelsFragment");
        popFragmentByName("NowPlayingLoadingFragment");
        dismissGenericDialogs();
        SiriusXmEpisodeNowPlayingFragment playingEpisodeFragment = new SiriusXmEpisodeNowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", isNewPlaybackRequest);
        playingEpisodeFragment.setArguments(bundle);
        showFragment(playingEpisodeFragment, "NowPlayingEpisodeFragment");
    }

    /**
     * Mirror of the episode case: a top episode or loading screen is removed before the live
     * screen is shown.
     */
    private void showNowPlayingChannelFragment(boolean isNewPlaybackRequest) {
        popFragmentByName("NowPlayingEpisodeFragment");
        popFragmentByName("NowPlayingLoadingFragment");
        dismissGenericDialogs();
        SiriusXmLiveNowPlayingFragment playingChannelsFragment = new SiriusXmLiveNowPlayingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", isNewPlaybackRequest);
        playingChannelsFragment.setArguments(bundle);
        showFragment(playingChannelsFragment, "NowPlayingChannelsFragment");
    }

    /**
     * The genre and the all-channels flag are passed on under the same keys the receiver used.
     */
    private void showChannelsListFragment(boolean isAllChannelRequest, ChannelList genreType) {
        ChannelsListFragment channelsListFragment = new ChannelsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.siriusxm.genre", genreType);
        bundle.putBoolean("is_all_channel_request", isAllChannelRequest);
        channelsListFragment.setArguments(bundle);

        showFragment(channelsListFragment, "ChannelsListFragment");
    }

    private void showChannelsCategoryFragment() {
        ChannelsCategoryFragment categoryFragment = new ChannelsCategoryFragment();
        showFragment(categoryFragment, "ChannelsCategoryFragment");
    }

    /**
     * Shown as non-cancelable, so back does not close it; the error is passed to the dialog under
     * error_code_enum, and the tag uses a fixed suffix rather than a DialogType ordinal.
     */
    private void showGenericErrorDialog(SiriusXmError errorCode) {
        SiriusXmDialogs siriusXmDialog = new SiriusXmDialogs();
        Bundle bundle = new Bundle();
        bundle.putSerializable("error_code_enum", errorCode);
        siriusXmDialog.setArguments(bundle);
        siriusXmDialog.setCancelable(false);
        siriusXmDialog.show(fragmentManager, "GenericDialogFragment:90001");
    }

    /**
     * Builds the dialog arguments from the type and, when an intent is given, from the optional
     * parent fragment name and playback extras.
     */
    private void showGenericDialog(int dialogType, Intent intent) {
        SiriusXmDialogs siriusXmDialog = new SiriusXmDialogs();
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.siriusxm.dialog_type", dialogType);
        if (intent != null) {
            String parentFragment = intent.getStringExtra("com.solrovia.playfi.siriusxm.extra.parentFragment");
            if (parentFragment != null) {
                bundle.putString("com.solrovia.playfi.siriusxm.extra.parentFragment", parentFragment);
            }

            // Only the favorite, remove-favorite and pause-point-lost dialogs receive now-playing
            // data.
            if (dialogType == DialogType.CHANNEL_FAVORITE.ordinal()
                    || dialogType == DialogType.PAUSE_POINT_LOST.ordinal()
                    || dialogType == DialogType.REMOVE_FROM_FAVORITE.ordinal()
                    ) {
                boolean isOnDemand = intent.getBooleanExtra("is_on_demand_episode", false);
                NowPlayingEpisode nowPlayingEpisode = (NowPlayingEpisode) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.show_episode_info");
                // The on-demand flag is copied only together with an episode, since it describes
                // that episode; channel metadata is copied independently when present.
                if (nowPlayingEpisode != null) {
                    bundle.putBoolean("is_on_demand_episode", isOnDemand);
                    bundle.putSerializable("com.solrovia.playfi.siriusxm.show_episode_info", nowPlayingEpisode);
                }
                TrackInfo nowPlayingChannelMetadata = (TrackInfo) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata");

                if (nowPlayingChannelMetadata != null) {
                    bundle.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", nowPlayingChannelMetadata);
                }
            }
        }
        siriusXmDialog.setArguments(bundle);
        // The ordinal in the tag is what dismissGenericDialogs looks up to dismiss this dialog.
        siriusXmDialog.show(fragmentManager, "GenericDialogFragment:" + dialogType);
    }

    private void showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        showFragment(settingsFragment, "SettingsFragment");
    }

    private void showFavoritesMainFragment() {
        FavoritesMainFragment favoritesMainFragment = new FavoritesMainFragment();
        showFragment(favoritesMainFragment, "FavoritesMainFragment");
    }

    /**
     * Runs SDK initialisation off the main thread: onPreExecute shows login progress, the
     * background step calls initialize, and onPostExecute on the main thread turns the resulting
     * error into a broadcast or session update.
     */
    private class InitSdkTask extends AsyncTask<Void, Void, SiriusXmError> {
        @Override
        protected void onPreExecute() {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.login_progress");
            broadcastManager.sendBroadcast(intent);
        }

        @Override
        protected SiriusXmError doInBackground(Void... params) {
            return initSdkInBackground(params);
        }

        /**
         * Returns SUCCESS, UNSUPPORTED_PARTNER when initialize returns false, or the error carried
         * by a SiriusXmException; it never returns null.
         */
        protected SiriusXmError initSdkInBackground(Void... params) {
            SiriusXmError error = null;
            try {
                // Compares two equal literals, so true is passed to initialize.
                boolean isReleaseBuild = "release".contentEquals("release");
                if (!sdkManager.initialize(getApplicationContext(), isReleaseBuild)) {
                    error = SiriusXmError.UNSUPPORTED_PARTNER;
                } else {
                    // The idle-timeout manager is started only after a successful initialize.
                    IdleTimeoutManager.start();
                    error = SiriusXmError.SUCCESS;
                }
            } catch (SiriusXmException e) {
                error = e.getError();
            }
            return error;
        }

        @Override
        protected void onPostExecute(SiriusXmError siriusXmError) {
            onInitComplete(siriusXmError);
        }

        /**
         * Network and SSL failures are handed to the session manager with the current source;
         * SUCCESS leads to the main menu or login; UNSUPPORTED_PARTNER opens the error dialog; any
         * other error triggers nothing here.
         */
        protected void onInitComplete(SiriusXmError error) {
            if (error == SiriusXmError.CONNECTION_FAILED
                    || error == SiriusXmError.CONNECTION_TIMEOUT
                    || error == SiriusXmError.SOCKET_TIMEOUT
                    || error == SiriusXmError.SSL_PEER_UNVERIFIED
                    || error == SiriusXmError.SSL_PROTOCOL_EXCEPTOION
                    || error == SiriusXmError.UNKNOWN_HOST) {
                Log.d("SiriusXmActivity", "onPostExecute() called with: result = [" + error + "]");
                // The failure is recorded against the SDK's current source instead of opening a
                // screen.
                SiriusXmSessionManager.getInstance().setCurrentChannel(error, SxmManager.getInstance().getCurrentSource());

            } else if (error == SiriusXmError.SUCCESS) {
                AppLogger.debug("SiriusXmActivity", "SDK initialized successfully!");
                // A subscriber goes straight to the main menu, whose handler also pops the login
                // progress screen shown by onPreExecute.
                if (sdkManager.hasActiveSubscription()) {
                    AppLogger.debug("SiriusXmActivity", "User logged in already! Setting up main menu.");
                    Intent menu = new Intent();
                    menu.setAction("com.solrovia.playfi.siriusxm.main_menu_fragment");
                    broadcastManager.sendBroadcast(menu);
                } else {
                    AppLogger.debug("SiriusXmActivity", "User needs to login.");
                    Intent data = new Intent();
                    data.setAction("com.solrovia.playfi.siriusxm.login_fragment");
                    broadcastManager.sendBroadcast(data);
                }
            } else if (error == SiriusXmError.UNSUPPORTED_PARTNER) {
                // The error travels as a serializable extra under the key the receiver reads for
                // the error dialog.
                AppLogger.debug("SiriusXmActivity", "SDK init failed. Unsupported Partner.");
                Intent data = new Intent();
                data.setAction("com.solrovia.playfi.siriusxm.generic_error_dialog_fragment");
                data.putExtra("error_code_enum", error);
                broadcastManager.sendBroadcast(data);
            }

        }
    }

    /**
     * Logs out off the main thread behind a blocking progress dialog, then broadcasts the
     * follow-up screens.
     */
    private class LogOutTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return logOutInBackground(params);
        }

        /**
         * Any exception from logOut is printed and treated as a failed logout, returning false.
         */
        protected Boolean logOutInBackground(Object... params) {
            try {
                return sdkManager.logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLogOutComplete(result);
        }

        /**
         * Runs on the main thread after the background step.
         */
        protected void onLogOutComplete(Boolean result) {
            Intent data = new Intent();
            // The progress dialog is always dismissed. The login screen follows only when
            // logOut returned true.
            data.setAction("com.solrovia.playfi.siriusxm.dismiss_progress_dialog");
            broadcastManager.sendBroadcast(data);
            if (result) {
                data = new Intent();
                data.setAction("com.solrovia.playfi.siriusxm.login_fragment");
                broadcastManager.sendBroadcast(data);
            }

        }
    }


    /**
     * Replaces any existing dialog so only one is ever referenced; the dialog is non-cancelable
     * and shows the please-wait text with a spinner.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(com.solrovia.pr5utility.R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Returning true consumes the key, so back and search do nothing while the dialog is
        // showing; other keys go on as normal.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: the second call finds the field already null.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A new task per call, since an AsyncTask instance can be executed only once.
     */
    private void logOut() {
        LogOutTask logOutTask = new LogOutTask();
        logOutTask.execute();
    }

    /**
     * Removes the login screens from the top of the stack before the main menu is added, so back
     * from the menu does not return to login.
     */
    private void onLoginSuccess() {
        AppLogger.debug("SiriusXmActivity", "onLoginSuccess() called " + " LOADING fragment popped off");
        popFragmentByName("LoadingProgressFragment");
        popFragmentByName("LoginFragment");
        popFragmentByName("LoadingProgressFragment");
        showMainMenuFragment();
    }

    private void showLoginScreen() {
        showLoginFragment();
    }

    /**
     * Shown near the top of the screen, 120 pixels down from the top edge, so it is not placed at
     * the default bottom position.
     */
    private void showContentUnavailableToast() {
        Toast gesturesGuidetoast = Toast.makeText(getApplicationContext(),
                com.solrovia.pr5utility.R.string.Content_Unavailable, Toast.LENGTH_LONG);
        gesturesGuidetoast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
        gesturesGuidetoast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {


        AppLogger.debug("SiriusXmActivity", "onSaveInstanceState() get called.");
        // Saves the queued intents as parcelables and whether the progress dialog was showing; the
        // flag is written only when a dialog exists.
        savedInstanceState.putParcelableArrayList("com.solrovia.playfi.siriusxm.pending_intent_key", pendingIntents);
        if (progressDialog != null) {
            savedInstanceState.putBoolean("progress_dialog_is_showing", progressDialog.isShowing());
        }
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLogger.debug("SiriusXmActivity", "onRestoreInstanceState() get called.");

        ArrayList<Intent> pendingActions = new ArrayList<>();
        // Each element is checked and only Intent instances are kept, so an empty or missing list
        // restores an empty queue that onResume then replays.
        Serializable savedIntents = savedInstanceState.getParcelableArrayList("com.solrovia.playfi.siriusxm.pending_intent_key");
        if (savedIntents instanceof ArrayList) {
            for (int i=0; i<((ArrayList)savedIntents).size(); i++) {
                Object element = ((ArrayList)savedIntents).get(i);
                if (element instanceof Intent) {
                    Intent intent = (Intent)element;
                    pendingActions.add(intent);
                }
            }
        }

        pendingIntents = pendingActions;
        // A missing flag reads as false; otherwise a fresh progress dialog replaces the one lost
        // with the old activity.
        if (savedInstanceState.getBoolean("progress_dialog_is_showing")) {
            showProgressDialog();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Removes the progress screen and shows the error text on the login screen if it is still
     * attached.
     */
    private void onLoginFailed(String errorMessage) {
        popFragmentByName("LoadingProgressFragment");
        // popBackStack only queues the pop; running it now makes the following lookup see the
        // stack after the progress screen is gone.
        fragmentManager.executePendingTransactions();
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.showStatusMessage(errorMessage);
        }
    }

    private void showLoginFragment() {
        //this prevents the user from navigating back to the 'loading' screen
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Added after the stack is cleared, so the login screen becomes the only entry.
        LoginFragment loginFragment = new LoginFragment();
        showFragment(loginFragment, "LoginFragment");
    }

    private void showSignUpFragment() {
        SignUpFragment signUpFragment = new SignUpFragment();
        showFragment(signUpFragment, "SignUpFragment");
    }

    /**
     * Updates arrive only through the receiver; they are ignored unless the progress screen exists
     * and is visible.
     */
    private void onLoginProgressUpdated(AuthStage loginStatus) {
        AppLogger.debug("SiriusXmLogin", "onLoginProgressUpdated() called with: loginStatus = [" + loginStatus + "]");
        if (fragmentManager.getBackStackEntryCount() > 0) {
            LoginProgressFragment loadingFragment = (LoginProgressFragment) fragmentManager.findFragmentByTag("LoadingProgressFragment");
            if (loadingFragment != null && loadingFragment.isVisible()) {
                loadingFragment.setLoadingStatus(loginStatus);
            }
        }
    }

    private void showLoginProgressFragment() {
        LoginProgressFragment loadingFragment = new LoginProgressFragment();
        showFragment(loadingFragment, "LoadingProgressFragment");
    }

    /**
     * A progress screen on top is popped first so that it is not left beneath the menu.
     */
    private void showMainMenuFragment() {
        popFragmentByName("LoadingProgressFragment");
        MainMenuFragment mainMenuFragment = new MainMenuFragment();
        showFragment(mainMenuFragment, "MainMenuFragment");
    }

    /**
     * Always shows the master volume control on SiriusXM screens.
     */
    @Override
    protected boolean shouldShowMasterVolume() {
        return true;
    }

    @Override
    protected String getServiceName() {
        return ApplicationSingleton.getInstance().getActivityClassName(MusicService.SIRIUSXM);
    }

    @Override
    protected MusicService getServiceType() {
        return MusicService.SIRIUSXM;
    }

    /**
     * Runs the base reset first, then removes a now-playing or loading screen left on top.
     */
    @Override
    protected void onFragmentsReset() {
        super.onFragmentsReset();
        popNowPlayingFragments();
    }


    //method to do fragment transaction
    private void showFragment(Fragment fragment, String tag) {
        //hide the search view of the latest fragment if it is still running
        int entryCount = fragmentManager.getBackStackEntryCount();
        // If the top screen is a running Pausable, its search field loses focus and the custom
        // action bar view is hidden before the next screen replaces it.
        if (entryCount > 0) {
            String currentFragmentTag = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (currentFragment instanceof Pausable) {
                Pausable currentPausable = (Pausable) currentFragment;
                if (currentPausable.isRunning()) {
                    assert getSupportActionBar() != null;
                    View view = getSupportActionBar().getCustomView();
                    //clear the focus from the search view
                    if (view instanceof SearchView) {
                        view.clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
        }

        // Uses replace with the tag as both fragment tag and back-stack name; popFragmentByName,
        // resumeLastPlayback and onBackPressed all rely on the two being equal.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.solrovia.pr5utility.R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        //Disabling the animation of fragment
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        transaction.commit();
    }

    //method to pop the fragment backstack
    private boolean popFragmentByName(String name) {
        // Pops only when the newest entry has exactly this name and reports whether it did; for
        // example, with MainMenuFragment under NowPlayingLoadingFragment, only a request for
        // NowPlayingLoadingFragment pops.
        int backCount = fragmentManager.getBackStackEntryCount();
        if (backCount >= 1) {
            if (fragmentManager.getBackStackEntryAt(backCount - 1).getName().equals(name)) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one pop per entry counted at the start, which empties the back stack once the pops
     * run.
     */
    private void popAllFragments() {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * The flag is set before replaying, so the receiver handles the queued intents instead of
     * queueing them again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // LocalBroadcastManager delivers on the main thread after onResume returns, so the queue
        // can be cleared right after the loop without losing those intents.
        for (Intent intent : pendingIntents) {
            broadcastManager.sendBroadcast(intent);
        }

        pendingIntents.clear();

    }

    /**
     * From here until the next onResume, incoming intents are queued.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * The receiver is removed so broadcasts no longer reach a destroyed activity, and the progress
     * dialog is closed so its window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(actionReceiver);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * setIntent makes the new extras the ones onResumeFragments reads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // For a plain relaunch with neither flag set, an SDK that is not ready is reported to the
        // session manager as UNSUPPORTED_PARTNER.
        if (!intent.getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false)) {

            if (!intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
                if (!SxmManager.getInstance().isReady()) {
                    SiriusXmSessionManager.getInstance().setCurrentChannel(SiriusXmError.UNSUPPORTED_PARTNER, SxmManager.getInstance().getCurrentSource());
                }
            }
        }

    }

    /**
     * Clears the back stack and any generic dialogs, then finishes this activity.
     */
    private void navigateBackToMainMenu() {
        popAllFragments();
        dismissDialogsAndFinish();
        finish();
    }

    /**
     * Handles two one-shot launch flags once fragments are ready: an external error dialog request
     * and a request to reopen the last playback.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Intent intent = getIntent();
        if (intent.getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false)) {
            SiriusXmError error = (SiriusXmError) intent.getSerializableExtra("com.solrovia.playfi.sdk.siriusxm.error_enum");
            // Resetting the flag on the stored intent keeps later resumes from showing the dialog
            // again.
            intent.putExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false);
            SiriusXmSessionManager.getInstance().clearCurrentChannel();

            if (error == SiriusXmError.BYPASS_MODE) {
                popFragmentByName("NowPlayingEpisodeFragment");
            } else if (error == SiriusXmError.BYPASS_MODE_CHANNEL) {
                Toast.makeText(this, getResources().getString(com.solrovia.pr5utility.R.string.Server_In_Bypass_Mode), Toast.LENGTH_SHORT).show();
                // For BYPASS_MODE_CHANNEL only the toast is shown; returning here also skips the
                // last-playback check below.
                return;
            } else if (error == SiriusXmError.SERVER_ERROR) {
                Fragment nowplayingfragment = fragmentManager.findFragmentByTag("NowPlayingChannelsFragment");
                if (nowplayingfragment instanceof SiriusXmLiveNowPlayingFragment) {
                    ((SiriusXmLiveNowPlayingFragment) nowplayingfragment).clearNewPlaybackRequest();
                }
            }

            showGenericErrorDialog(error);
        }

        // The flag is reset after resuming playback, so the now-playing screen is opened once per
        // external launch.
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            resumeLastPlayback();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }

    }

    /**
     * Does nothing if a now-playing screen is already on top; otherwise the media type of the
     * current zone selects the live or episode screen, opened with isNewPlaybackRequest false, and
     * other media types open nothing.
     */
    private void resumeLastPlayback() {
        boolean shouldShowLastPlayback = true;
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount > 0) {
            String currentHolderTag = fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName();
            if (currentHolderTag.equals("NowPlayingChannelsFragment")
                    || currentHolderTag.equals("NowPlayingEpisodeFragment")
            ) {
                shouldShowLastPlayback = false;
            }
        }

        if (shouldShowLastPlayback) {
            if (playerManager.getMediaType(appManager.getCurrentZone()) == MediaType.SIRIUSXM_RADIO) {
                showNowPlayingChannelFragment(false);
            } else if (playerManager.getMediaType(appManager.getCurrentZone()) == MediaType.SIRIUSXM_EPISODE) {
                showNowPlayingEpisodeFragment(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, the default behaviour handles back; likewise when the top
        // fragment cannot be found.
        if (backStackCount > 1) {
            String currentHolderTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentHolderTag);
            if(currentFragment != null) {
                // Back is consumed when the favorites screen reports that it handled the press
                // itself.
                if (!(currentHolderTag.equals("FavoritesMainFragment") &&
                        ((FavoritesMainFragment) fragmentManager.findFragmentByTag(currentHolderTag)).handleBackPress())) {

                    // On these root screens back does not pop; the whole stack is handled by
                    // dismissDialogsAndFinish instead.
                    if (currentHolderTag.equals("LoadingProgressFragment") || currentHolderTag.equals("LoginFragment") || currentHolderTag.equals("MainMenuFragment")) {
                        dismissDialogsAndFinish();
                    } else if (currentFragment instanceof AbsFilterFragment) {
                        // A filter screen first closes its popup; the stack is popped only when
                        // there was no popup to close.
                        if (!((AbsFilterFragment) currentFragment).dismissFilterPopup()) {
                            fragmentManager.popBackStackImmediate();
                        }
                    } else {
                        // popBackStackImmediate pops now, not later, so the stack has already
                        // changed when this method returns.
                        fragmentManager.popBackStackImmediate();
                    }
                }
            }else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }

}
