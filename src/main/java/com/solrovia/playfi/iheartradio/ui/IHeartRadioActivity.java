/*
 * Hosts every screen of the radio service in one container and drives the switches between them in
 * response to local broadcasts, keeping its own fragment stack instead of the system back stack.
 * onCreate restores that stack from a retained headless fragment, registers one receiver for every
 * screen, login and playback action, and starts the service only once the phone-state permission
 * is granted. Broadcasts that arrive while the activity is not resumed are queued in
 * pendingIntents and re-sent from onResume, and the queue is carried across instance-state saving.
 * showFragment saves the state of the current top, pushes the new fragment and replaces the
 * container, while onBackPressed redraws the stack's top or finishes the activity from the login
 * and main menu screens. Logout runs on a background task that removes the device profile, clears
 * the stored credentials and broadcasts a return to the login screen.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.iheartradio.ui.liveradio.StationsNearYouFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.TalkRadioFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.MusicAndEntertainmentFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.BrowseByLocationFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.LiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.GenreContentsFragment;
import com.solrovia.playfi.iheartradio.ui.liveradio.CityContentsFragment;
import com.solrovia.playfi.iheartradio.ui.createstation.CreateStationFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.CustomRadioNowPlayingFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.NowPlayingCustomTalkFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.NowPlayingLiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.customradio.NowPlayingLoadingFragment;
import com.solrovia.playfi.iheartradio.ui.forYou.ForYouFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastCategoriesFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastContentsFragment;
import com.solrovia.playfi.iheartradio.ui.podcasts.PodcastDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.search.IHeartRadioSearchFragment;
import com.solrovia.playfi.iheartradio.ui.search.MoreResultsFragment;
import com.solrovia.playfi.iheartradio.ui.mystations.MyStationsFragment;
import com.solrovia.playfi.iheartradio.ui.settings.ExplicitContentFragment;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsDialogFragment;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment;
import com.solrovia.playfi.iheartradio.ui.signin.LoginFragment;
import com.solrovia.playfi.iheartradio.ui.signin.SigningInFragment;
import com.solrovia.playfi.sdk.controller.AppPreferences;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.ErrorHandler;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioResult;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Pausable;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PermissionRequest;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The <code>IHeartRadioActivity</code> holds all the iHeartRadio fragments. This class is the main
 * controller/manager of all the iHeartRadio fragments. It reacts to the Broadcasts which the fragments send.
 * </p>
 * <p>
 * The <code>IHeartRadioActivity</code> also contains all the code to handle the device registration and login
 * to service flow for iHeartRadio.
 * </p>
 */
public class IHeartRadioActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /** Class's tag for Logging */
    protected final String logTag = this.getClass().getSimpleName();
    /** Fragment manager to handle all the transactions for the fragment in this class */
    private FragmentManager fragmentManager;
    /**
     * Headless fragment found under the tag "RetainFragment". onDestroy hands it the stack's
     * fragments and saved states, and the next onCreate reads them back, so navigation history can
     * outlive a recreation of the activity.
     */
    private RetainFragment retainFragment;
    /**
     * The activity's own navigation history. showFragment pushes onto it and the back and removal
     * paths redraw its top into R.id.fragment_container. onDestroy sets it to null, so nothing may
     * use it after that point.
     */
    private FragmentStack fragmentStack;

    /** Progress Dialog */
    private ProgressDialog progressDialog;

    /**
     * Used both to receive screen requests and to send actions from inside the activity, such as
     * permissions_granted, the playback-error settings dialog, the login screen after logout, and
     * the queued intents re-sent by onResume.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * One receiver handles every action added to the filter in onCreate. It stays registered while
     * the activity is paused and is unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * True only between onResume and onPause. While it is false the receiver queues intents
     * instead of acting on them, so no fragment transaction is started while the activity is not
     * in the foreground.
     */
    private boolean isResumed;
    /**
     * Intents received while not resumed, kept in arrival order. onResume re-sends and clears
     * them, and onSaveInstanceState and onRestoreInstanceState carry them across recreation.
     */
    private ArrayList<Intent> pendingIntents = new ArrayList<>();

    /** Keeps track of the state of the soft keyboard. */
    private boolean keyboardVisible;

    /**
     * Wraps the READ_PHONE_STATE request. onRequestPermissionsResult forwards results to it so
     * that it can run one of the callbacks built in onCreate.
     */
    private PermissionRequest permissionHelper;

    /**
     * Device id obtained from AccountGate and passed to the manager's init. It is set on both
     * start-up paths: when the permission is already granted, and in the granted callback.
     */
    private String deviceExternalId;

    /**
     * View whose global layouts keyboardLayoutListener watches to detect the soft keyboard.
     * onDestroy removes the listener from it.
     */
    private View rootLayout;

    /**
     * Application and service singletons, cached in onCreate before any screen is shown.
     */
    private ApplicationSingleton appManager;
    private IHeartRadioManager iHeartRadioManager;


    /**
     * Returning true asks the base class to show the master volume footer. keyboardLayoutListener
     * hides the footer while the soft keyboard is up and shows it again afterwards.
     */
    @Override
    protected boolean showsMasterVolume() {
        return true;
    }

    /**
     * Returns this activity's source name.
     *
     * @return String representing the activity's source class name.
     */
    @Override
    protected String getSourceName() {
        // The name is looked up from the class name registered for this service in the application
        // singleton, not taken from this class directly.
        return ApplicationSingleton.getInstance().getActivityClassName(ApplicationSingleton.MusicService.IHEARTRADIO);
    }

    @Override
    protected ApplicationSingleton.MusicService getSourceType() {
        return ApplicationSingleton.MusicService.IHEARTRADIO;
    }

    @Override
    protected void onSourceReady() {
        super.onSourceReady();

        // Once the base class reports the source ready, all four player screens are dropped and
        // the screen beneath them is shown, so no old now-playing screen is left on top.
        removeNowPlayingScreens();
    }

    /**
     * Maps a player result to a user-visible string resource id. A file that is too small and
     * audio that is too short share one message. For example, SAMPLE_RATE_NOT_SUPPORTED returns
     * File_Format_Error_Sample_Rate.
     */
    public static int getFormatErrorStringId(PlayerTypes.PlayerResult error) {
        int errorStringId;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                errorStringId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                errorStringId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                errorStringId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorStringId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                errorStringId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                errorStringId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                errorStringId = R.string.File_Format_Error_Server_Issue;
                break;
            // Any result not listed above falls through to the generic server-unavailable message.
            default:
                errorStringId = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return errorStringId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first: the rootLayout lookup below and every later fragment
        // transaction into R.id.fragment_container depend on it.
        setContentView(R.layout.generic_activity);

        iHeartRadioManager = IHeartRadioManager.getInstance();
        appManager = ApplicationSingleton.getInstance();
        fragmentManager = getSupportFragmentManager();

        /* Fragment Stack */
        fragmentStack = new FragmentStack();

        /* Retain Fragment */
        retainFragment =
                (RetainFragment) fragmentManager.findFragmentByTag("RetainFragment");

        // On a first creation the headless retain fragment is added with no container. Otherwise
        // this is a recreation, and the stack is rebuilt from what the previous instance stored in
        // onDestroy.
        if(retainFragment == null){
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, "RetainFragment").commit();
        } else {

            ArrayList<Fragment> fragments = retainFragment.getFragments();
            ArrayList<Fragment.SavedState> states = retainFragment.getFragmentStates();

            fragmentStack.setFragments(fragments);
            // Saved states are applied only when some were stored. With none, the stack is left
            // with its fragments alone.
            if(states != null) {
                fragmentStack.setStates(states);
            }
        }

        // An action sent by a fragment but not added to this filter never reaches onReceive, so
        // each new action needs both a line here and a branch in the receiver.
        IntentFilter actionFilter = new IntentFilter();

        actionFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_success");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_failed");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.main_menu_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.for_you_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.my_stations_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.live_radio_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.create_radio_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.settings_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.genre_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.city_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.search_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.settings_explicit_content_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.extra.set_is_redirected");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.login_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.login_progress");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.login_fail");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.login_success");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.log_out");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_failure");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.permissions_granted");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing");
        actionFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent that arrives while paused is stored and left unhandled here. onResume
                // re-sends it through the same manager, and by then isResumed is true, so the
                // intent is handled on its second arrival.
                if (!isResumed) {
                    pendingIntents.add(intent);
                    return;
                }

                final String action = intent.getAction();

                // Each branch maps one action to a screen change or a login step. When an extra is
                // missing, numeric ids default to -1 and strings to null, and those values are
                // passed on unchanged.
                if (action.equals("com.solrovia.playfi.iheartradio.main_menu_fragment"))
                    showMainMenu();
                else if (action.equals("com.solrovia.playfi.iheartradio.permissions_granted")) {
                    // Permission arrived later through the callback, so the start screen is chosen
                    // the same way as in onCreate. The main menu is shown when the user is logged
                    // in and the init_finished preference is set. Otherwise login is shown, unless
                    // the activity was launched externally, in which case nothing is pushed here.
                    boolean launchedExternally = getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
                    AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
                    if (iHeartRadioManager.isLoggedIn() && appPreferences.getString("init_finished", null) != null) {
                        showMainMenu();
                    } else if (!launchedExternally) {
                        showLogin(new Bundle());
                    }
                } else if (action.equals("com.solrovia.playfi.iheartradio.extra.registration_success")) {
                    // Registration succeeded. The signing-in screen is removed, then a login is
                    // attempted with the saved credentials through the login fragment, if that
                    // fragment is still attached.
                    fragmentStack.remove("LoadingProgressFragment");
                    loginWithStoredCredentials();
                } else if (action.equals("com.solrovia.playfi.iheartradio.extra.registration_failed")) {
                    // The error comes in as a serializable extra and is null when absent.
                    // showLoginError forwards it only to an attached login fragment.
                    IHeartRadioResult error = (IHeartRadioResult) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code");
                    showLoginError(error);
                } else if (action.equals("com.solrovia.playfi.iheartradio.login_progress")) {
                    showLoginProgress();
                } else if (action.equals("com.solrovia.playfi.iheartradio.login_success")) {
                    onLoginSuccess();
                } else if (action.equals("com.solrovia.playfi.iheartradio.login_fail")) {
                    IHeartRadioResult error = (IHeartRadioResult) intent.
                            getSerializableExtra("com.solrovia.playfi.iheartradio.login_fail_error_code");
                    onLoginFailed(error);
                } else if (action.equals("com.solrovia.playfi.iheartradio.for_you_fragment"))
                    showForYou();
                else if (action.equals("com.solrovia.playfi.iheartradio.my_stations_fragment"))
                    showMyStations();
                else if (action.equals("com.solrovia.playfi.iheartradio.live_radio_fragment"))
                    showLiveRadioMenu();
                else if (action.equals("com.solrovia.playfi.iheartradio.create_radio_fragment"))
                    showCreateStation();
                else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_fragment"))
                    showPodcasts();
                else if (action.equals("com.solrovia.playfi.iheartradio.settings_fragment"))
                    showSettings();
                else if (action.equals("com.solrovia.playfi.iheartradio.stations_near_you_fragment"))
                    showStationsNearYou();
                else if (action.equals("com.solrovia.playfi.iheartradio.browse_by_location_fragment"))
                    showBrowseByLocation();
                else if (action.equals("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment"))
                    showMusicAndEntertainment();
                else if (action.equals("com.solrovia.playfi.iheartradio.talk_radio_fragment"))
                    showTalkRadio();
                else if (action.equals("com.solrovia.playfi.iheartradio.genre_contents_fragment")) {
                    // A missing genre id arrives as -1 and is stored in the fragment's arguments
                    // as is.
                    int genreId = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.genre_id", -1);
                    String genreName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.genre_name");
                    showGenreContents(genreId, genreName);
                } else if (action.equals("com.solrovia.playfi.iheartradio.city_contents_fragment")) {
                    String cityId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.city_id");
                    String cityName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.city_name");
                    String stateName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.state_name");
                    showCityContents(cityId, cityName, stateName);
                } else if (action.equals("com.solrovia.playfi.iheartradio.search_fragment"))
                    showSearch();
                else if (action.equals("com.solrovia.playfi.iheartradio.more_results_fragment")) {
                    String searchQuery = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.search_query");
                    int moreResultItem = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", -1);
                    showMoreSearchResults(searchQuery, moreResultItem);
                } else if (action.equals("com.solrovia.playfi.iheartradio.settings_explicit_content_fragment")) {
                    showExplicitContent();
                } else if (action.equals("com.solrovia.playfi.iheartradio.settings_dialog_fragment")) {
                    // The parent fragment name may be null. showSettingsDialog puts it into the
                    // arguments only when it is present.
                    final String parentFragment = intent.getStringExtra(
                            "com.solrovia.playfi.iheartradio.extra.parentFragment");
                    int alertDialogType = intent.getIntExtra(
                            "com.solrovia.playfi.iheartradio.settings.alert_dialog_type", -1);

                    showSettingsDialog(alertDialogType, parentFragment);
                } else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_contents_fragment")) {
                    int categoryId = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.category_id", -1);
                    String categoryName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.category_name");
                    showPodcastContents(categoryId, categoryName);
                } else if (action.equals("com.solrovia.playfi.iheartradio.extra.set_is_redirected")) {
                    boolean isRedirected = intent.getBooleanExtra("com.solrovia.playfi.iheartradio.extra.is_redirected", false);
                    // The reset-location dialog is found by the same tag that showSettingsDialog
                    // gives it: "SettingsDialogFragment:" followed by the dialog type code. If no
                    // such dialog is open, the flag is dropped.
                    SettingsDialogFragment dialogFragment = (SettingsDialogFragment) fragmentManager.findFragmentByTag("SettingsDialogFragment:" + SettingsDialogFragment.DialogType.RESET_LOCATION_DIALOG.getCode());
                    if (dialogFragment != null) {
                        // The value is written into the open dialog's live arguments bundle, so
                        // the dialog can read the new value without being recreated.
                        dialogFragment.getArguments().putBoolean("com.solrovia.playfi.iheartradio.extra.is_redirected", isRedirected);
                    }
                } else if (action.equals("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog")) {
                    SettingsDialogFragment dialogFragment = (SettingsDialogFragment) fragmentManager.findFragmentByTag("SettingsDialogFragment:" + SettingsDialogFragment.DialogType.RESET_LOCATION_DIALOG.getCode());
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                } else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_details_fragment")) {
                    int podcastId = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", -1);
                    String podcastTitle = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.podcast_name");
                    String podcastDescription = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.podcast_description");
                    String podcastImageUrl = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url");
                    showPodcastDetails(podcastId, podcastTitle, podcastImageUrl, podcastDescription);
                } else if (action.equals("com.solrovia.playfi.iheartradio.login_fragment")) {
                    // Dismiss any active progress dialog before showing the login fragment
                    dismissProgressDialog();
                    // The extras are passed on whole, including the is_logout flag set by the
                    // logout task. Dismissing the dialog first closes the spinner that the logout
                    // task left showing.
                    showLogin(intent.getExtras());

                    PlayerManager pm = PlayerManager.getInstance();

                    ApplicationSingleton app = ApplicationSingleton.getInstance();

                    // If the current zone is playing or paused on live radio, the now-playing
                    // button is shown so the user can get back to the player from the login
                    // screen. Any other media type leaves the button as it is.
                    if ((pm.isPlaying(app.getCurrentZone()) || pm.isPaused(app.getCurrentZone()))
                            && pm.getMediaType(app.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
                        showNowPlayingButton();
                    }

                } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_loading_fragment")) {
                    showNowPlayingLoading();
                } else if (action.equals("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment")) {
                    IHeartRadioResult errorEnum = (IHeartRadioResult) intent.getSerializableExtra("error_code_enum");
                    showSkipLimitDialog(errorEnum);
                } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment")) {
                    showCustomRadioNowPlaying();
                } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment")) {
                    showCustomTalkNowPlaying();
                } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment")) {
                    boolean isNewPlaybackRequest = intent.getBooleanExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", false);
                    showLiveRadio(isNewPlaybackRequest);
                } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_failure")) {
                    // If the broadcast carries an exception, its error enum takes precedence in
                    // showNowPlayingFailure and produces a fixed message. Otherwise the numeric
                    // message id is used.
                    int error = intent.getIntExtra("com.solrovia.playfi.iheartradio.error_code", 0);
                    IHeartRadioException iHeartRadioException = (IHeartRadioException) intent.getSerializableExtra("error_code_enum");
                    IHeartRadioResult errorEnum = iHeartRadioException != null ? iHeartRadioException.getIHeartRadioErrorEnum() : null;
                    showNowPlayingFailure(error, errorEnum);
                } else if (action.equals("com.solrovia.playfi.iheartradio.pop_now_playing_fragment")) {
                    int error = intent.getIntExtra("com.solrovia.playfi.iheartradio.error_code", 0);
                    // A missing extra gives 0, so no toast is shown. The toast is also skipped
                    // while the activity is finishing.
                    if (!isFinishing() && error > 0) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                } else if (action.equals("com.solrovia.playfi.iheartradio.pop_now_playing")) {
                    // Only the live radio player is removed, and whatever is then on top of the
                    // stack is drawn into the container.
                    fragmentStack.remove("NowPlayingLiveRadioFragment");
                    fragmentStack.showTop(R.id.fragment_container, fragmentManager);
                } else if (action.equals("com.solrovia.playfi.iheartradio.log_out")) {
                    logOut();
                }

            }
        };

        // Registered once for the activity's lifetime. Because the isResumed check queues intents,
        // registration does not need to follow pause and resume.
        localBroadcastManager.registerReceiver(actionReceiver, actionFilter);

        rootLayout = findViewById(R.id.rootLayout);
        // Every layout pass of the root view runs keyboardLayoutListener, which toggles the volume
        // footer as the keyboard opens and closes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // PermissionRequest calls these callbacks when the permission result arrives, after
        // onRequestPermissionsResult has forwarded it.
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {

            @Override
            public void onRuntimePermissionsGranted() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsGranted");
                // Runs the same init as the immediate path below, then broadcasts
                // permissions_granted so that the receiver chooses the start screen. If the
                // activity is not yet resumed, that broadcast is queued like any other.
                deviceExternalId = AccountGate.getDeviceId(getApplicationContext());
                IHeartRadioManager.getInstance().init(getApplicationContext(), deviceExternalId, "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w", "playfi.appliance.us");
                Intent actionIntent = new Intent("com.solrovia.playfi.iheartradio.permissions_granted");
                localBroadcastManager.sendBroadcast(actionIntent);
            }

            @Override
            public void onRuntimePermissionsDenied() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsDenied");
                // On a denial, the session is cleaned up and the activity closes without ever
                // initialising the service. A cancelled rationale below is handled the same way.
                Toast.makeText(IHeartRadioActivity.this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                cleanUpSession();
                finish();
            }

            @Override
            public void onRuntimePermissionsRationaleCanceled() {
                AppLogger.debug(logTag, "Permission - onRuntimePermissionsRationaleCanceled");
                Toast.makeText(IHeartRadioActivity.this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
                cleanUpSession();
                finish();
            }
        };

        permissionHelper = new PermissionRequest(this, Manifest.permission.READ_PHONE_STATE, permissionCallbacks, true, "com.solrovia.playfi.iheartradio.iHeartRadioActivity");
        // A true result means start-up continues right here. Otherwise it continues later in the
        // callbacks above, once the user answers the permission request.
        if(permissionHelper.requestPermissionIfNeeded(R.string.Runtime_Permission_Phone_State_Requirement)) {
            deviceExternalId = AccountGate.getDeviceId(getApplicationContext());
            iHeartRadioManager.init(getApplicationContext(), deviceExternalId, "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w", "playfi.appliance.us");
            
            // After a recreation the restored stack already holds the screens, so the start screen
            // is chosen only on a first creation.
            if (savedInstanceState == null) {

                boolean launchedExternally = getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
                AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
                if (iHeartRadioManager.isLoggedIn() && appPreferences.getString("init_finished", null) != null) {
                    showMainMenu();
                } else if (!launchedExternally) {
                    showLogin(new Bundle());
                }
            }
        }

    }

    /**
     * Called after registration succeeds. It reads the stored username and password preferences,
     * which are null if never saved, and asks the login fragment to log in. If that fragment is
     * not attached, nothing happens.
     */
    private void loginWithStoredCredentials() {
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (loginFragment != null && loginFragment.isAdded()) {
            final AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
            String username = appPreferences.getString("iheartradio_username", null);
            String password = appPreferences.getString("iheartradio_password", null);
            loginFragment.login(username, password);
        }
    }

    /**
     * The login screen was refused the phone state permission and closes the activity.
     */
    public void onPermissionDenied() {
        cleanUpSession();
    }

    /**
     * The registration error reaches the user only through an attached login fragment. Otherwise
     * it is dropped.
     */
    private void showLoginError(IHeartRadioResult error) {
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.showError(error);
        }
    }

    /**
     * The stack shows its new top, and executePendingTransactions runs that replacement at once.
     * That way the fragment is attached before onCacheCleared is called on it.
     */
    private void removeNowPlayingScreens() {
        fragmentStack.remove("NowPlayingLoadingFragment");
        fragmentStack.remove("NowPlayingCustomRadioFragment");
        fragmentStack.remove("NowPlayingLiveRadioFragment");
        fragmentStack.remove("NowPlayingCustomTalkFragment");

        fragmentStack.showTop(R.id.fragment_container, fragmentManager);
        fragmentManager.executePendingTransactions();

        Fragment topFragment = fragmentStack.peek();
        if (topFragment instanceof CacheClearListener) {
            ((CacheClearListener) topFragment).onCacheCleared();
        }
    }


    /**
     * All four player tags are removed first, so at most one player screen is on the stack. The
     * new player is then pushed through showFragment, and the now-playing button is hidden because
     * the player itself is visible.
     */
    private void showCustomRadioNowPlaying() {
        fragmentStack.remove("NowPlayingLoadingFragment");
        fragmentStack.remove("NowPlayingCustomRadioFragment");
        fragmentStack.remove("NowPlayingLiveRadioFragment");
        fragmentStack.remove("NowPlayingCustomTalkFragment");

        showFragment(new CustomRadioNowPlayingFragment(), "NowPlayingCustomRadioFragment");
        hideNowPlayingButton();
    }

    /**
     * Like showCustomRadioNowPlaying, but pushes the custom talk screen.
     */
    private void showCustomTalkNowPlaying() {
        fragmentStack.remove("NowPlayingLoadingFragment");
        fragmentStack.remove("NowPlayingCustomTalkFragment");
        fragmentStack.remove("NowPlayingLiveRadioFragment");
        fragmentStack.remove("NowPlayingCustomRadioFragment");

        showFragment(new NowPlayingCustomTalkFragment(), "NowPlayingCustomTalkFragment");
        hideNowPlayingButton();
    }

    /**
     * Like showCustomRadioNowPlaying, but pushes the live radio screen. isNewPlaybackRequest
     * reaches the fragment through its arguments.
     */
    private void showLiveRadio(boolean isNewPlaybackRequest) {
        fragmentStack.remove("NowPlayingLoadingFragment");
        fragmentStack.remove("NowPlayingLiveRadioFragment");
        fragmentStack.remove("NowPlayingCustomRadioFragment");
        fragmentStack.remove("NowPlayingCustomTalkFragment");

        NowPlayingLiveRadioFragment fragment = new NowPlayingLiveRadioFragment();
        Bundle args = new Bundle();
        // NowPlayingLiveRadioFragment reads this flag under the same key the receiver used for the
        // broadcast extra.
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", isNewPlaybackRequest);

        fragment.setArguments(args);

        showFragment(fragment, "NowPlayingLiveRadioFragment");
        hideNowPlayingButton();
    }

    /*
     * Callback from requesting permission(s).
     * @param requestCode - int that identifies the result.
     * @param permissions - the permissions that were requested.
     * @param grantResults - if the permission was granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first, then permissionHelper dispatches it to the
        // granted, denied or rationale callback built in onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The loading screen is pushed without removing any player screen. Each player-specific show
     * method removes it when the real player arrives, and a failure removes it too.
     */
    private void showNowPlayingLoading() {
        showFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        hideNowPlayingButton();
    }

    /**
     * Removes the loading screen and shows what lies beneath it. An error enum produces a fixed
     * could-not-create-station message. Otherwise the message id is used unless it is -1. For
     * example, (-1, null) removes the screen and shows no toast.
     */
    public void showNowPlayingFailure(int messageId, IHeartRadioResult iHeartRadioErrorEnum) {

        fragmentStack.remove("NowPlayingLoadingFragment");
        fragmentStack.showTop(R.id.fragment_container, fragmentManager);

        String message = null;
        if(iHeartRadioErrorEnum != null) {
            message = "" + getResources().getString(R.string.IHeartRadio_Could_not_Create_Station_Error);
        } else if(messageId != -1) {
            message = getString(messageId);
        }

        if(message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Measures how much of the root view's height lies below the visible frame. For example, with
     * a height of 2000 and r.bottom at 1200, keypadHeight is 800, which is above 300 (15%), so the
     * footer is hidden. With r.bottom at 1900, 100 is below 300, and the footer is shown only if
     * the keyboard had been marked visible. This stops the footer being re-shown on every layout
     * pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();

            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // If keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // 0.15 ratio is perhaps enough to determine keypad height
            if (keypadHeight > screenHeight * 0.15) {
                hideMasterVolumeFooter();
                // Is visible
                keyboardVisible = true;
            } else if(keyboardVisible) {
                showMasterVolumeFooter();
                // Is not visible
                keyboardVisible = false;
            }
        }
    };

    /**
     * The tag carries the dialog type code. That lets the set_is_redirected and dismiss branches,
     * and onResumeFragments, find an open dialog of one specific type. The dialog lives in the
     * fragment manager, outside the activity's own stack.
     */
    private void showSettingsDialog(int alertDialogType, final String parentFragment) {
        SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", alertDialogType);

        if (parentFragment != null) {
            args.putString("com.solrovia.playfi.iheartradio.extra.parentFragment", parentFragment);
        }

        dialogFragment.setArguments(args);
        dialogFragment.show(fragmentManager, "SettingsDialogFragment:" + alertDialogType);
    }

    /**
     * Login progress reuses the signing-in screen under the tag LoadingProgressFragment.
     * Registration success, login success and login failure each remove that tag.
     */
    private void showLoginProgress() {
        showLoadingProgress();
    }

    private void showExplicitContent() {
        showFragment(new ExplicitContentFragment(), "ExplicitContentFragment");
    }

    /**
     * The skip-limit error is passed to the dialog as a serializable argument under the key
     * error_code_enum. Like the settings dialogs, it is shown outside the activity's own stack.
     */
    private void showSkipLimitDialog(IHeartRadioResult errorEnum) {
        SkipLimitDialogFragment dialogFragment = new SkipLimitDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("error_code_enum", errorEnum);
        dialogFragment.setArguments(args);
        dialogFragment.show(fragmentManager, "SkipLimitDialogFragment");
    }

    /**
     * Unregistering runs off the main thread. The empty Void array supplies the varargs parameter.
     */
    private void logOut() {
        new unregisterDeviceAsyncTask().execute(new Void[0]);
    }

    private void onLoginSuccess() {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        // Clears the maybe-later preference by setting it to null, then replaces the signing-in
        // screen with the main menu.
        appPreferences.setString("iheartradio_is_maybe_later", null);
        fragmentStack.remove("LoadingProgressFragment");
        showMainMenu();
    }

    public void onLoginFailed(IHeartRadioResult loginResult) {
        // The signing-in screen is removed, and the screen beneath it, normally the login screen,
        // is drawn again.
        fragmentStack.remove("LoadingProgressFragment");
        fragmentStack.showTop(R.id.fragment_container, fragmentManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumed is set before re-sending so the intents are handled rather than queued again.
        // The local broadcast manager delivers them later on the main thread, so clearing the list
        // after the loop cannot drop one that is re-queued.
        isResumed = true;
        Iterator<Intent> iterator = pendingIntents.iterator();
        while (iterator.hasNext())
            localBroadcastManager.sendBroadcast(iterator.next());
        pendingIntents.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResumeFragments read the extras of this launch rather than
        // those of the first one.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Intent intent = getIntent();
        // Both extras act as one-shot flags. Each is reset to false on the stored intent once
        // handled, so later resumes do not repeat the work. The error path clears the handler's
        // pending error and asks for the playback-error dialog.
        if(intent.getBooleanExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false)) {
            IHeartRadioResult errorEnum = (IHeartRadioResult) intent.getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum");
            intent.putExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false);
            ErrorHandler.getInstance().clearError();

            sendPlaybackErrorBroadcast(errorEnum);

        }

        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {

            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);

            // Every settings dialog type is checked by its tag, and any open one is dismissed
            // before the player screen is restored.
            for (SettingsDialogFragment.DialogType dialogType : SettingsDialogFragment.DialogType.values()) {
                if (fragmentManager.findFragmentByTag("SettingsDialogFragment:" + dialogType.getCode()) != null) {
                    SettingsDialogFragment fragment = (SettingsDialogFragment) fragmentManager.findFragmentByTag("SettingsDialogFragment:" + dialogType.getCode());
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                }
            }

            restoreNowPlayingState();
        }
    }

    /**
     * The receiver turns this broadcast into showSettingsDialog with the playback-error type code.
     * No parent fragment is given, so none is put into the dialog's arguments.
     */
    private void sendPlaybackErrorBroadcast(IHeartRadioResult errorEnum) {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.settings_dialog_fragment");
        i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", SettingsDialogFragment.DialogType.PLAYBACK_ERROR.getCode());

        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Restores a player screen for the current zone unless the stack's top already is the matching
     * one. For example, if the zone plays live radio and the top is tagged
     * NowPlayingLiveRadioFragment, nothing changes. If the top is the main menu,
     * showLiveRadio(false) pushes the player. For any media type other than the three checked,
     * nothing is pushed.
     */
    private void restoreNowPlayingState() {

        boolean restore;

        Fragment f = fragmentStack.peek();
        String tag = null;

        if(f != null) {
            if (f.getArguments() != null)
                tag = f.getArguments().getString("BACKSTACK_TAG");

            if(tag != null) {
                if(PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO == playbackController.getMediaType(appManager.getCurrentZone()) && tag.equals("NowPlayingCustomRadioFragment"))
                    restore = false;
                else if(playbackController.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK && tag.equals("NowPlayingCustomTalkFragment"))
                    restore = false;
                else if(playbackController.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO && tag.equals("NowPlayingLiveRadioFragment"))
                    restore = false;
                else
                    restore = true;
            } else
                restore = true;
        } else
            restore = true;



        if(restore) {
            if(playbackController.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO) {
                showCustomRadioNowPlaying();
            } else if(playbackController.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO) {
                showLiveRadio(false);
            } else if(playbackController.getMediaType(appManager.getCurrentZone()) == PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK) {
                showCustomTalkNowPlaying();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after the base class pauses, so from now until the next onResume incoming
        // broadcasts are queued.
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first, so no broadcast can start a transaction during
        // teardown.
        localBroadcastManager.unregisterReceiver(actionReceiver);

        if(rootLayout != null) {
            // Below API 16 only the older removeGlobalOnLayoutListener exists, so the matching
            // method is chosen by SDK version.
            if(Build.VERSION.SDK_INT < 16){
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            } else {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
        }

        if(retainFragment != null) {
            // The stack's fragments and saved states are handed to the retain fragment before the
            // stack is cleared. The next onCreate finds that fragment by its tag and rebuilds the
            // stack from them.
            retainFragment.setFragments(fragmentStack.getFragments());
            retainFragment.setFragmentStates(fragmentStack.getStates());

            if (fragmentStack != null) {
                fragmentStack.clear();
                fragmentStack = null;
            }
        }
    }

    private void showLoadingProgress() {
        // This tag is the one that the login success, login failure and registration success
        // handlers remove.
        showFragment(new SigningInFragment(), "LoadingProgressFragment");
    }

    private void showTalkRadio() {
        showFragment(new TalkRadioFragment(), "TalkRadioFragment");
    }

    private void showMusicAndEntertainment() {
        showFragment(new MusicAndEntertainmentFragment(), "MusicAndEntertainmentFragment");
    }

    private void showBrowseByLocation() {
        showFragment(new BrowseByLocationFragment(), "BrowseByLocationFragment");
    }

    private void showStationsNearYou() {
        showFragment(new StationsNearYouFragment(), "StationsNearYouFragment");
    }

    private void showPodcasts() {
        // The stack and the fragment manager know screens only by these tags, which need not match
        // the class names.
        showFragment(new PodcastCategoriesFragment(), "PodcastsFragment");
    }

    private void showPodcastContents(int categoryId, String categoryName) {
        Bundle args = new Bundle();
        // The argument keys are the same ones the receiver read from the broadcast, so the
        // fragment reads them back under identical names.
        args.putString("com.solrovia.playfi.iheartradio.extra.category_name", categoryName);
        args.putInt("com.solrovia.playfi.iheartradio.extra.category_id", categoryId);
        PodcastContentsFragment fragment = new PodcastContentsFragment();
        fragment.setArguments(args);
        showFragment(fragment, "PodcastsContentsFragment");
    }

    private void showPodcastDetails(int podcastId, String podcastTitle, String podcastImageUrl, String podcastDescription) {
        Bundle args = new Bundle();
        // All four podcast values come straight from the broadcast extras and may be null or -1 if
        // the sender left them out.
        args.putInt("com.solrovia.playfi.iheartradio.extra.podcast_id", podcastId);
        args.putString("com.solrovia.playfi.iheartradio.extra.podcast_name", podcastTitle);
        args.putString("com.solrovia.playfi.iheartradio.extra.podcast_image_url", podcastImageUrl);
        args.putString("com.solrovia.playfi.iheartradio.extra.podcast_description", podcastDescription);
        PodcastDetailsFragment fragment = new PodcastDetailsFragment();
        fragment.setArguments(args);
        showFragment(fragment, "PodcastsDetailsFragment");
    }

    private void showSettings() {
        showFragment(new SettingsFragment(), "SettingsFragment");
    }

    private void showCreateStation() {
        showFragment(new CreateStationFragment(), "CreateStationFragment");
    }

    private void showLiveRadioMenu() {
        showLiveRadioFragment();
    }

    private void showMyStations() {
        showFragment(new MyStationsFragment(), "MyStationsFragment");
    }

    private void showForYou() {
        showFragment(new ForYouFragment(), "ForYouFragment");
    }

    private void showSearch() {
        showFragment(new IHeartRadioSearchFragment(), "SearchFragment");
    }

    private void showMoreSearchResults(String searchQuery, int moreResultItem) {
        // The search query and item index are passed on unchanged. The item index is -1 when the
        // broadcast left it out.
        MoreResultsFragment fragment = new MoreResultsFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
        args.putInt("com.solrovia.playfi.iheartradio.extra.more_result_item", moreResultItem);
        fragment.setArguments(args);
        showFragment(fragment, "MoreSearchResultsFragment");
    }

    private void showLiveRadioFragment() {
        showFragment(new LiveRadioFragment(), "LiveRadioFragment");
    }

    private void showGenreContents(int genreId, String genreName) {
        GenreContentsFragment fragment = new GenreContentsFragment();
        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.iheartradio.extra.genre_id", genreId);
        args.putString("com.solrovia.playfi.iheartradio.extra.genre_name", genreName);
        fragment.setArguments(args);
        showFragment(fragment, "GenreContentsFragment");
    }

    private void showCityContents(String cityId, String cityName, String stateName) {
        CityContentsFragment fragment = new CityContentsFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.city_id", cityId);
        args.putString("com.solrovia.playfi.iheartradio.extra.city_name", cityName);
        args.putString("com.solrovia.playfi.iheartradio.extra.state_name", stateName);
        fragment.setArguments(args);
        showFragment(fragment, "CityContentsFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Intent is Parcelable, so the queue of unhandled broadcasts can be stored as is and
        // restored by onRestoreInstanceState.
        savedInstanceState.putParcelableArrayList("com.solrovia.playfi.iheartradio.pending_intent_key", pendingIntents);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<Intent> intents = new ArrayList<>();
        // Only Intent elements are copied back. A missing list or a non-Intent entry leaves those
        // out, and the result replaces whatever queue the field held.
        Object savedIntents = savedInstanceState.getParcelableArrayList("com.solrovia.playfi.iheartradio.pending_intent_key");

        if (savedIntents instanceof ArrayList) {
            for (int i = 0; i < ((List<?>) savedIntents).size(); i++) {

                Object arrayObject = ((List<?>) savedIntents).get(i);
                if (arrayObject instanceof Intent)
                    intents.add((Intent) arrayObject);
            }
        }

        pendingIntents = intents;
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showFragment(Fragment fragment, String tag) {
        Fragment topFragment = fragmentStack.peek();

        // If the current top is a Pausable that is running, the custom action bar view is hidden
        // before the switch. A search view there loses focus first.
        if (topFragment instanceof Pausable && ((Pausable) topFragment).isRunning()) {
            View view = getSupportActionBar().getCustomView();

            if(view instanceof SearchView) {
                ((SearchView) view).clearFocus();
            }

            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }

        // Saves the outgoing screen's state with its tag so the stack can rebuild it later. If the
        // stacked instance is no longer attached, the live fragment with the same tag is used. If
        // none is found, nothing is saved.
        if (topFragment instanceof BaseFragment || topFragment instanceof Pausable) {
            String topTag = null;
            if (topFragment.getArguments() != null)
                topTag = topFragment.getArguments().getString("BACKSTACK_TAG");

            if(!topFragment.isAdded()) {
                topFragment = fragmentManager.findFragmentByTag(topTag);
            }

            if (topFragment != null) {
                // only save the fragment state if its been initialized
                try {
                    // The fragment manager throws IllegalStateException when the fragment is not
                    // attached to it. The catch logs the exception and the switch goes on without
                    // a saved state.
                    Fragment.SavedState savedState = fragmentManager.saveFragmentInstanceState(topFragment);
                    fragmentStack.push(savedState, topTag);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // Every screen carries its own tag in its arguments under BACKSTACK_TAG. Back handling and
        // restoreNowPlayingState read the tag from the stack's top this way.
        args.putString("BACKSTACK_TAG", tag);
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace drops whatever is in the container. Because addToBackStack is never called, only
        // fragmentStack remembers the history. The commit runs asynchronously.
        transaction.replace(R.id.fragment_container, fragment, tag);
        fragmentStack.push(fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    private void showLogin(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        showFragment(fragment, "LoginFragment");
    }

    private void showMainMenu() {
        fragmentStack.getFragment("LoadingProgressFragment");
        showFragment(new MainMenuFragment(), "MainMenuFragment");
    }

    @Override
    public void onBackPressed() {

        String tag = null;
        Fragment topFragment = fragmentStack.peek();

        if(topFragment == null) {
            super.onBackPressed();
            return;
        }

        if (topFragment.getArguments() != null)
            tag = topFragment.getArguments().getString("BACKSTACK_TAG");

        // A null result means the stack does not know this tag, and the default back behaviour
        // runs instead.
        Fragment fragment = fragmentStack.getFragment(tag);

        if(fragment == null) {
            super.onBackPressed();
            return;
        }
        // A Pausable screen only loses its custom action bar view when running. The tag-specific
        // handling below applies only to other screens.
        if (fragment instanceof Pausable) {
            if (((Pausable) fragment).isRunning()) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        } else {
            switch(tag) {
            // Leaving the signing-in screen is treated like leaving the login screen. If login is
            // in the stack, its registration and login tasks are cancelled, the session is cleaned
            // up and the activity closes.
            case "LoadingProgressFragment":
                if (fragmentStack.contains("LoginFragment")) {
                    fragment = fragmentStack.getFragment("LoginFragment");
                }
                // falls through to close the login screen
            case "LoginFragment":
                LoginFragment loginFragment = (LoginFragment) fragment;
                loginFragment.cancelRegistrationTask();
                loginFragment.cancelLoginTask();
                fragmentStack.clear();
                cleanUpSession();
                finish();
                return;

            // Back from the main menu also empties the stack, ends the session and closes the
            // activity.
            case "MainMenuFragment":
                fragmentStack.clear();
                cleanUpSession();
                finish();
                return;

            case "MyStationsFragment":
                ((MyStationsFragment) fragment).cancelArtistTasks();
                break;

            case "ForYouFragment":
                ((ForYouFragment) fragment).resetPendingTasks();
                break;
            }
        }

        // The stack redraws its top, and executePendingTransactions runs that at once, so the new
        // top is attached before onCacheCleared is called on it.
        fragmentStack.showTop(R.id.fragment_container, fragmentManager);
        fragmentManager.executePendingTransactions();

        Fragment newTopFragment = fragmentStack.peek();

        if(newTopFragment instanceof CacheClearListener) {
            ((CacheClearListener) newTopFragment).onCacheCleared();
        }
        if (newTopFragment != null) {
            String newTopTag = null;
            if (newTopFragment.getArguments() != null)
                newTopTag = newTopFragment.getArguments().getString("BACKSTACK_TAG");
            if(newTopTag != null) {
                // Leaving a player screen brings the now-playing button back, and arriving on one
                // hides it. For example, going back from NowPlayingLiveRadioFragment to the main
                // menu shows the button.
                if (tag.equals("NowPlayingCustomRadioFragment") || tag.equals("NowPlayingCustomTalkFragment") || tag.equals("NowPlayingLiveRadioFragment")) {
                    showNowPlayingButton();
                } else if (newTopTag.equals("NowPlayingCustomRadioFragment") || newTopTag.equals("NowPlayingCustomTalkFragment") || newTopTag.equals("NowPlayingLiveRadioFragment")) {
                    hideNowPlayingButton();
                }
            }
        } else
            super.onBackPressed();
    }

    /**
     * Show the progress dialog.
     */
    private void showProgressDialog() {
        // Any earlier dialog is dismissed first, so at most one exists. None is created while the
        // activity is finishing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back and search keys, together with setCancelable(false),
                    // keeps the spinner up until code dismisses it.
                    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Hide the progress dialog.
     */
    private void dismissProgressDialog() {
        // Does nothing when no dialog is showing. Nulling the field lets showProgressDialog create
        // a fresh one next time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * onPreExecute shows the spinner before the work starts. doInBackground removes the device
     * profile and stops the stream. onPostExecute either clears the login data and returns to
     * login, or just dismisses the spinner.
     */
    private class unregisterDeviceAsyncTask extends BackgroundTask<Void, Void, IHeartRadioResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected IHeartRadioResult doInBackground(Void... params) {
            IHeartRadioResult result = IHeartRadioResult.SUCCESS;
            try {
                AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
                final String deviceExternalId = pref.getString(
                        "iheartradio_device_external_id", null);
                // The profile is removed only when an external id is stored. The id is cleared
                // only when the response has no errors, so a failed removal keeps it for a later
                // attempt. The stream is stopped whether or not an id existed.
                if (deviceExternalId != null) {
                    DeviceProfile profile = iHeartRadioManager.removeDeviceProfile(
                            "playfi.appliance.us", deviceExternalId);
                    if (profile != null && profile.getErrors() == null) {
                        pref.setString("iheartradio_device_external_id", null);
                    }
                }
                iHeartRadioManager.stopStream();
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                result = e.getIHeartRadioErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioResult result) {

            // On success, the stored credentials and related preferences are removed and the login
            // screen is requested with is_logout set. The receiver dismisses the spinner there. On
            // failure, only the spinner is dismissed and the current screen stays.
            if (result == IHeartRadioResult.SUCCESS) {
                AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
                appPreferences.remove("iheartradio_username");
                appPreferences.remove("iheartradio_password");
                appPreferences.remove("iheartradio_oauthuuid");
                appPreferences.remove("iheartradio_is_maybe_later");
                appPreferences.remove("com.solrovia.playfi.iheartradio.extra.marketId");

                Intent propagateLogoutIntent = new Intent();
                propagateLogoutIntent.setAction("com.solrovia.playfi.iheartradio.login_fragment");
                propagateLogoutIntent.putExtra("com.solrovia.playfi.iheartradio.is_logout", true);
                localBroadcastManager.sendBroadcast(propagateLogoutIntent);
            } else {
                dismissProgressDialog();
            }
        }
    }
}
