package com.solrovia.playfi.kkbox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.kkbox.ui.login.LoadingProgressFragment;
import com.solrovia.playfi.kkbox.ui.login.LoginFragment;
import com.solrovia.playfi.kkbox.ui.browse.ChannelListFragment;
import com.solrovia.playfi.kkbox.ui.browse.MusicStationsFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchFragment;
import com.solrovia.playfi.sdk.kkbox.Category2;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Pausable;
import com.solrovia.pr5utility.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The KKBoxActivity holds the primary FragmentManager for the PlayFi KKBOX experience. It initializes
 * the KKBOX SDK and its Broadcast Receiver and manages all of the KKBOX Fragments and dialogs.
 * The starting Fragment is the main menu if the user is already logged in, otherwise the login Fragment.
 */
public class KKBoxActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Shared SDK instance. It is initialized in onCreate, and it also supplies the country for the
     * logout message and the package name used in openKKBoxApp.
     */
    private PlayFiSdk loginManager;


    // The FragmentManager associated with this Activity.
    private FragmentManager fragmentManager;

    // Holds the notice type for dialogs.
    private String noticeType;


    // Holds the instance of the Broadcast Receiver and its IntentFilter.
    private BroadcastReceiver receiver;

    // Holds the LocalBroadcastManager used for the KKBOX Fragment broadcasts.
    private LocalBroadcastManager localBroadcastManager;

    // Holds the now playing action bar state.
    private boolean nowPlayingActionBar;

    // Holds the reference to the notice dialog being shown if one is being shown.
    private AlertDialog noticeDialog;

    // Hold a list of Intents to be broadcast when the Activity resumes.  Intents are added to this list when they
    // arrive in the BroadcastReceiver when the Activity is not in a resumed state.
    private ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    // Holds a flag to tell us if the Activity is resumed.
    private boolean resumed;


    /*
     ******** Service Title and Type override methods.
     */

    @Override
    protected boolean isMasterVolumeVisible() { return true; }

    @Override
    protected String getServiceTitle() {
        return ApplicationSingleton.getInstance().getActivityClassName(ApplicationSingleton.MusicService.KKBOX);
    }

    @Override
    protected ApplicationSingleton.MusicService getServiceType() {
        return ApplicationSingleton.MusicService.KKBOX;
    }

    /**
     * Each time the Activity comes back, a Now Playing screen left on top of the back stack is
     * removed. A loading screen directly beneath it is removed as well, so the browse screen below
     * is shown.
     */
    @Override
    protected void onAfterResume(){
        super.onAfterResume();
        clearNowPlayingBackStack();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        // The singleton is given the application context, which outlives this Activity.
        loginManager = PlayFiSdk.getInstance();
        loginManager.initialize(getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // Set up the fragment manager for the KKBox Activity.
        fragmentManager = getSupportFragmentManager();

        // The application is being opened for the first time.
        if (savedInstanceState == null) {
            // After a recreation the FragmentManager restores the back stack by itself, so a first
            // fragment is only added on a fresh start. Adding one on every create would stack a
            // duplicate.
            boolean launchedExternally = getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

            // The user is already logged in. Show the main menu.
            if (loginManager.isActive()) {
                AppLogger.debug("com.solrovia.playfi.kkbox", " KKBoxActivity -   ====================== Already LoggedIn ================== :");
                updatePlayControls();
            }
            // The user is not logged in, show the login fragment.
            else {
                // An external launch adds no login screen here. onResumeFragments pushes Now
                // Playing for that case instead.
                if(!launchedExternally) { //If not launched externally show the login fragment
                    startSpeakerSearch();
                }
            }
        }

        // Set up intent filter actions
        IntentFilter filter = new IntentFilter();
        // Every action handled in the receiver's switch must also be added here, or
        // LocalBroadcastManager never delivers it.
        filter.addAction("com.solrovia.playfi.kkbox.login_fail");
        filter.addAction("com.solrovia.playfi.kkbox.login_progress");
        filter.addAction("com.solrovia.playfi.kkbox.login_success");
        filter.addAction("com.solrovia.playfi.kkbox.login_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.search_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.music_stations_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.favorite_stations_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.playlists_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.category_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.now_playing_failure");
        filter.addAction("com.solrovia.playfi.kkbox.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.kkbox.kkbox_app");
        filter.addAction("com.solrovia.playfi.kkbox.show_error_dialog");
        filter.addAction("com.solrovia.playfi.kkbox.show_notice_dialog");
        filter.addAction("com.solrovia.kkbox.pandora.navigate_back_to_main_menu");

        // Get the LocalBroadcastManager used by the KKBOX Fragments.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Create the BroadcastReceiver for the intent filter.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Received a KKBox fragment broadcast.

                // Store this Intent in the list to be broadcast when the Activity is next resumed if the Activity
                // is not in a resumed state.
                if (!resumed) {
                    // Intents that arrive while the Activity is paused are queued instead of
                    // handled, because a fragment transaction committed after the state is saved
                    // can throw IllegalStateException. onResume re-sends them in arrival order.
                    pendingIntents.add(intent);
                    return;
                }

                // Dispatch the Intent
                switch (intent.getAction()) {

                    case "com.solrovia.playfi.kkbox.login_fail":
                        ResultCode error = (ResultCode) intent.getSerializableExtra("login_fail_error_code");
                        handleLoginFailure(error);
                        break;

                    case "com.solrovia.playfi.kkbox.login_progress":
                        handleLoginProgress();
                        break;

                    case "com.solrovia.playfi.kkbox.login_success":
                        handleLoginSuccess();
                        break;

                    case "com.solrovia.playfi.kkbox.login_fragment":
                        handleLoginFragment();
                        break;

                    case "com.solrovia.playfi.kkbox.search_fragment":
                        handleSearchFragment();
                        break;

                    case "com.solrovia.playfi.kkbox.music_stations_fragment":
                        handleMusicStationsFragment();
                        break;

                    case "com.solrovia.playfi.kkbox.favorite_stations_fragment":
                        handleFavoriteStationsFragment();
                        break;

                    case "com.solrovia.playfi.kkbox.playlists_fragment":
                        handlePlaylistsFragment();
                        break;

                    case "com.solrovia.playfi.kkbox.category_fragment":
                        Category2 category = (Category2) intent.getSerializableExtra("com.solrovia.playfi.kkbox.extra.category");
                        handleCategorySelected(category);
                        break;

                    case "com.solrovia.playfi.kkbox.now_playing_loading_fragment":
                        handleNowPlayingLoading();
                        break;
                    case "com.solrovia.playfi.kkbox.now_playing_failure":
                        String errorCode = intent.getStringExtra("error_code");
                        showNowPlayingError(errorCode);
                        break;

                    case "com.solrovia.playfi.kkbox.now_playing_fragment":
                        boolean cancellable = intent.getBooleanExtra("cancellable", false);
                        showNowPlayingIfCancellable(cancellable);
                        break;

                    case "com.solrovia.playfi.kkbox.kkbox_app":
                        openKKBoxApp();
                        break;

                    // Show DialogFragment when there is a errorText
                    case "com.solrovia.playfi.kkbox.show_error_dialog":
                        ResultCode resultCode = (ResultCode) intent.getSerializableExtra("error_code");
                        showErrorDialog(resultCode);
                        break;

                    case "com.solrovia.playfi.kkbox.show_notice_dialog":
                        String noticeCode = intent.getStringExtra("notice_code");
                        showNoticeDialog(noticeCode);
                        break;
                    case "com.solrovia.kkbox.pandora.navigate_back_to_main_menu":
                        prepareForFinish();
                        finish();
                        break;

                    default:
                        // The intent had an unrecognized action type. Do nothing.
                        break;
                }
            }
        };

        // Register the receiver with the LocalBroadcastManager so that it gets the Intents that are
        // dispatched from the Fragments. The receiver only registers for the actions listed in the IntentFilter.
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Used to handle the backstack and show a new Fragment in the Fragment container.
     *
     * @param fragment Fragment to show in the Fragment container.
     * @param tag      String tag for the Fragment transaction.
     */

    private void showFragment(Fragment fragment, String tag) {
        // Before the replace, a running Pausable on top has its SearchView unfocused and its
        // custom action bar view hidden, so the search UI does not stay over the next screen. This
        // lookup relies on each back stack entry name equalling its fragment's tag.
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            // Clear the search view of the current fragment before it is replaced.
            String currFragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment currFragment = fragmentManager.findFragmentByTag(currFragmentName);
            if (currFragment instanceof Pausable) {
                Pausable pausable = (Pausable) currFragment;
                if (pausable.isRunning()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        View view = actionBar.getCustomView();
                        if (view instanceof SearchView) {
                            ((SearchView) view).clearFocus();
                        }
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }
            }
        }

        // Replace the Fragment in the container.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same tag names both the fragment and its back stack entry. onBackPressed,
        // showNowPlayingIfNeeded, clearNowPlayingBackStack and showNowPlayingIfCancellable compare
        // entry names with the literal tags used below, so the two must stay in sync.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // commit is asynchronous, so getBackStackEntryCount does not count this entry until the
        // transaction runs.
        transaction.commit();

    }

    /*
     *  Options Menu Support
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_logout:
                // On tablets the item is consumed but no logout dialog is shown.
                if (!ApplicationSingleton.isTabletDevice()) {
                    showNoticeDialog("com.solrovia.playfi.kkbox.notice.logout");
                }
                result = true;
                break;

            default:
                // if we got an unrecognized item, let the super-class deal with it.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
     *  KKBox Connection State Methods
     */

    private void startSpeakerSearch() {
        showFragment(new LoginFragment(), "LoginFragment");
    }

    private void updatePlayControls() {
        showFragment(new MainMenuFragment(), "MainMenuFragment");
    }

    private void transitionToPrimarySelection() {
        showFragment(new LoadingProgressFragment(), "LoadingProgressFragment");
    }

    private void onPollingTick() {
        showFragment(new SearchFragment(), "SearchFragment");
    }

    private void showMusicStationsFragment() {
        showFragment(new MusicStationsFragment(), "MusicStationsFragment");
    }

    private void showFavoriteStationsFragment() {
        showFragment(new FavoriteStationsFragment(), "FavoriteStationsFragment");
    }

    private void showPlaylistsFragment() {
        // The tag is "PlaylistsFragment", not the class name. Lookups by name must use the tag.
        showFragment(new PlaylistFragment(), "PlaylistsFragment");
    }

    /**
     * Show the Fragment that allows for browsing stations within the selected Category.
     *
     * @param category The Category that was tapped in the Fragment with the list of Categories,
     *                 which will be used to determine the contents of the list of stations presented.
     */
    private void showCategoryFragment(Category2 category) {
        ChannelListFragment stationList = new ChannelListFragment();

        // The category is passed through arguments so the fragment still has it after it is
        // recreated.
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.kkbox.extra.category", category);
        stationList.setArguments(args);

        // Replace the Fragment in the container.
        showFragment(stationList, "CategoryFragment");
    }

    private void showNowPlayingLoadingFragment() {
        showFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        hideNowPlayingButton();
    }

    private void showNowPlayingFragment() {
        hideNowPlayingButton();
        showFragment(new NowPlayingFragment(), "NowPlayingFragment");
    }

    /*
     *  Activity LifeCycle Methods
     */

    @Override
    protected void onNewIntent(Intent intent) {
        // onResumeFragments reads one-shot flags from getIntent(). Without this, a relaunch would
        // act on the old intent's extras.
        super.onNewIntent(intent);
        // need to set the Intent in our current activity to be able to call getIntent().
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // If the fragmentManager backstack has more than one entry (i.e. there is more than one fragment in the fragment manager backstack)
        // in the fragment manager backstack (don't interfere), then let the fragment
        // manager pop the backstack and show the most recent fragment.  If there is only one fragment (e.g. the loading fragment)
        // then properly handle this and then let the back press happen.
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 1) {
            String currFragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment currFragment = fragmentManager.findFragmentByTag(currFragmentName);
            if (currFragment instanceof Pausable) {
                Pausable pausable = (Pausable) currFragment;
                // A Pausable that refuses the pop swallows the back press: nothing is popped and
                // the Activity stays open.
                if (pausable.isPopAllowed()) {
                    // The custom (search) view is hidden before the pop so it does not remain over
                    // the fragment below.
                    if(pausable.isRunning() && getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayShowCustomEnabled(false);
                    }
                    fragmentManager.popBackStackImmediate();
                }
            }
            else {
                // Handle the case where we press back and need to have a different behavior if we were displaying the
                // NowPlayingFragment vs. the NowPlayingLoadingFragment.
                switch (currFragmentName) {
                    // Leaving Now Playing brings back the Now Playing button. A loading screen
                    // directly beneath is popped too, so back never lands on it.
                    case "NowPlayingFragment":
                    case "NowPlayingLoadingFragment":
                        showNowPlayingButton();
                        fragmentManager.popBackStackImmediate();
                        stackCount = fragmentManager.getBackStackEntryCount();
                        // At least one entry remains, because the count was above 1 before a
                        // single pop. For example, 3 entries become 2, and index 1 is read.
                        String nowPlayingLoadingTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                        if (nowPlayingLoadingTag.equals("NowPlayingLoadingFragment")) {
                            AppLogger.debug("com.solrovia.playfi.kkbox", " KKBoxActivity - NOW_PLAYING_LOADING_FRAGMENT_TAG after NOW_PLAYING_FRAGMENT_TAG");
                            fragmentManager.popBackStackImmediate();
                        }
                        break;
                    // Back from the login progress screen resets the login fragment and returns to
                    // it. If login had already succeeded, the login screen is popped too and the
                    // Activity finishes.
                    case "LoadingProgressFragment":
                        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
                        loginFragment.resetLoginState();
                        fragmentManager.popBackStackImmediate();
                        if (loginFragment.isLoggedInSuccessfully()) {
                            fragmentManager.popBackStackImmediate();
                            prepareForFinish();
                            finish();
                        }
                        break;
                    default:
                        fragmentManager.popBackStackImmediate();
                        break;
                }

            }

        }
        // The fragmentManager has only one entry left.  Let the Activity handle the back press.
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the notice dialog state.
        savedInstanceState.putBoolean("bNoticeDialogShowing", noticeDialog != null ? noticeDialog.isShowing() : false);
        // noticeType stays null until a notice dialog has been shown once.
        savedInstanceState.putString("mNoticeType", noticeType);
        savedInstanceState.putBoolean("mbNowPlayingActionBar", nowPlayingActionBar);
        // Save the pendingIntents for broadcast after the resume.
        savedInstanceState.putParcelableArrayList("com.solrovia.playfi.kkbox.pending_intent_key", pendingIntents);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Get the shown dialog if a dialog is being shown.
            boolean shown = savedInstanceState.getBoolean("bNoticeDialogShowing");
            // The dialog is rebuilt only if it was visible. Its type is restored either way, so a
            // later save still records it.
            noticeType = savedInstanceState.getString("mNoticeType");

            if (shown) {
                showNoticeDialog(noticeType);
            }

            // Get the now playing action bar status.
            nowPlayingActionBar = savedInstanceState.getBoolean("mbNowPlayingActionBar");

            // Retrieve any pending intents.
            ArrayList<Intent> intents = new ArrayList<Intent>();
            // The list is read element by element and only Intents are kept. A missing key or
            // foreign entries give an empty queue instead of a ClassCastException.
            Serializable serializable = savedInstanceState.getSerializable("com.solrovia.playfi.kkbox.pending_intent_key");
            if (serializable instanceof ArrayList) {
                for (int index = 0; index < ((List) serializable).size(); index++) {
                    Object item = ((List) serializable).get(index);
                    if (item instanceof Intent) {
                        intents.add((Intent) item);
                    }
                }
            }


            // Restore the pending intents.
            pendingIntents = intents;

        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        // Both extras are one-shot flags that are reset on the intent once acted on.
        // onResumeFragments runs on every resume and would otherwise repeat the error dialog or
        // the Now Playing push.
        if (intent.getBooleanExtra("PandoraLaunchedErrorDialogExternally", false)) {
            ResultCode errorCode = (ResultCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.kkbox.error_enum");
            intent.putExtra("PandoraLaunchedErrorDialogExternally", false);
            KKBoxManager.getInstance().clearStatus();
            showErrorDialog(errorCode);
        }

        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            showNowPlayingIfNeeded();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before the replay, so re-sent intents pass the receiver's check instead of being
        // queued again.
        this.resumed = true;

        // Broadcast all messages that were received when the Activity was not in a resumed state.
        for (Intent intent: pendingIntents) {
            // LocalBroadcastManager delivers on the main thread after onResume returns. Clearing
            // the list right after the loop therefore loses nothing, and the receiver never adds
            // to the list while it is being iterated.
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // From here until the next onResume, incoming intents are queued.
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        // Unregistering only here matches the registration in onCreate. The receiver stays
        // registered while paused, so intents are queued rather than missed.
        super.onDestroy();

        // Unregister the Broadcast receiver.
        localBroadcastManager.unregisterReceiver(receiver);

        // Dismiss the notice dialog.
        if (noticeDialog != null) {
            // Dismissing keeps the dialog's window from outliving the Activity.
            noticeDialog.dismiss();
        }
    }

    /*
     *  DialogFragment handlers
     */

    /**
     * Show error Dialog.
     *
     * @param errorCode Type of error to display. These types are referenced in the ErrorDialogFragment.
     */
    private void showErrorDialog(ResultCode errorCode) {
        boolean cancelableDialog = false;
        // The tag includes the error code, so at most one dialog per code is shown. A repeated
        // broadcast for a code that is already showing is ignored, while different codes can
        // stack.
        Fragment dialog = fragmentManager.findFragmentByTag("ErrorDialog" + errorCode);
        if (dialog == null) {
            dialog = new ErrorDialogFragment();

            // Add arguments to the DialogFragment.
            Bundle args = new Bundle();
            args.putSerializable("error_code", errorCode);
            dialog.setArguments(args);

            // The error dialog is shown in a non-cancelable mode.
            ((ErrorDialogFragment) dialog).setCancelable(cancelableDialog);

            ((ErrorDialogFragment) dialog).show(fragmentManager, "ErrorDialog" + errorCode);
        }
    }

    /*
     *  KKBox Connected State Transition Handlers
     */

    private void handleLoginSuccess() {
        // pop back stack to hide the loading screen and login screen
        fragmentManager.popBackStack();
        // Two pops drop the progress screen and the login screen beneath it, in the reverse of the
        // order they were pushed. These pops are queued before the main menu transaction, so they
        // run first.
        fragmentManager.popBackStack();
        updatePlayControls();
    }

    private void handleLoginProgress() {
        transitionToPrimarySelection();
    }

    private void handleLoginFailure(ResultCode error) {
        // pop back stack to hide the loading screen
        fragmentManager.popBackStack();
        // Only the progress screen is popped, leaving the login screen under the error dialog.
        showErrorDialog(error);
    }

    /**
     * Pushes Now Playing unless it is already on top, so repeated external launches do not stack
     * duplicates.
     */
    private void showNowPlayingIfNeeded() {
        int stackCount;
        boolean showNowPlayingFragment = true;
        stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String nowPlayingTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if (nowPlayingTag.equals("NowPlayingFragment")) {
                showNowPlayingFragment = false;
            }
        }

        if (showNowPlayingFragment) {
            showNowPlayingFragment();
        }

    }

    private void clearNowPlayingBackStack() {
        int stackCount;
        stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String nowPlayingTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if (nowPlayingTag.equals("NowPlayingFragment")) {
                fragmentManager.popBackStackImmediate();
                stackCount = fragmentManager.getBackStackEntryCount();
                // Only a loading screen directly beneath is popped. Any other screen stays.
                if (stackCount > 0) {
                    String nowPlayingLoadingTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                    if (nowPlayingLoadingTag.equals("NowPlayingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                }
            }
        }
    }

    private void handleSearchFragment() {
        onPollingTick();
    }

    private void handleLoginFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE clears every entry. The login screen then
            // becomes the only entry, and back from it leaves the Activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        startSpeakerSearch();
    }

    private void handleMusicStationsFragment() {
        showMusicStationsFragment();
    }

    private void handleFavoriteStationsFragment() {
        showFavoriteStationsFragment();
    }

    private void handlePlaylistsFragment() {
        showPlaylistsFragment();
    }

    private void handleCategorySelected(Category2 category) {
        showCategoryFragment(category);
    }

    private void handleNowPlayingLoading() {
        showNowPlayingLoadingFragment();
    }

    private void showNowPlayingError(String errorCode) {
        int stackCount = fragmentManager.getBackStackEntryCount();
        // The check needs more than one entry, so a playback failure never pops the first screen.
        if(stackCount > 1) {
            String currFragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if(currFragmentName.equals("NowPlayingLoadingFragment")) {
                fragmentManager.popBackStack();
            }
        }

        String message = getString(R.string.Server_Error_Please_Try_Again_Later);
        // Codes other than the two listed fall back to the generic server error text.
        if (errorCode.equals("com.solrovia.playfi.kkbox.notice.channel_failure")) message = getString(R.string.KKBOX_Channel_Playback_Failure_message);
        else if (errorCode.equals("com.solrovia.playfi.kkbox.notice.track_failure")) message = getString(R.string.KKBOX_Track_Playback_Failure_message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showNowPlayingIfCancellable(boolean cancellable) {
        int stackCount;
        boolean nowPlayingLoading = false;
        stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 1) {
            String nowPlayingTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if (nowPlayingTag.equals("NowPlayingLoadingFragment")) {
                nowPlayingLoading = true;
            }
        }
        // Now Playing is pushed when the loading screen is on top, or when the request is not
        // cancellable. A cancellable request whose loading screen the user already left is
        // dropped.
        if (nowPlayingLoading || !cancellable) {
            showNowPlayingFragment();
        }
    }

    private void openKKBoxApp() {
        // The value from getToken is used as the package to launch. When no launch intent exists
        // for it, a notice dialog is shown instead.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(loginManager.getToken());
        if (launchIntent != null) {
            fragmentManager.popBackStack();
            startActivity(launchIntent);
        } else {
            showNoticeDialog("com.solrovia.playfi.kkbox.notice.kkbox_not_installed");
        }
    }

    private void showNoticeDialog(String type) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancel disabled, back does not close the dialog by itself. The key listener below
        // dismisses on BACK and swallows SEARCH.
        builder.setCancelable(false);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;

                // Dismiss dialog based on key codes.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        result = true;
                        break;

                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        result = true;
                        break;

                    default:
                        break;
                }

                return result;
            }
        });

        // Stored before building so onSaveInstanceState can record which notice to rebuild. A type
        // other than the two handled below gives a dialog with no title, message or buttons.
        noticeType = type;
        if (type.contentEquals("com.solrovia.playfi.kkbox.notice.logout")) {
            builder.setTitle(getResources().getString(R.string.Logout))
                    .setMessage(getResources().getString(R.string.Logout_Message) + " " + loginManager.getCountry());

            // Dismiss the dialog on negative button click.
            builder.setNegativeButton(getString(R.string.Cancel), null);

            // Start the logout task on positive button click.
            builder.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The check runs off the main thread. The dialog closes at once without
                    // waiting for the result.
                    new LoginTask().execute(new Void[0]);
                    dialog.cancel();
                }
            });
        }

        else if (type.contentEquals("com.solrovia.playfi.kkbox.notice.kkbox_not_installed")) {
            builder.setTitle(getResources().getString(R.string.KKBOX_is_not_installed))
                    .setMessage(getResources().getString(R.string.Please_install_the_KKBOX_app_to_create_playlists));
            // Dismiss the dialog on positive button click.
            builder.setPositiveButton(getString(R.string.OK), null);
        }

        noticeDialog = builder.create();

        // Show the dialog
        noticeDialog.show();
    }

    /**
     * Calls isLoggedIn in the background. Only if the call did not throw and returned true is the
     * login_fragment action broadcast, which clears the back stack and shows the login screen. An
     * exception becomes UNKNOWN_ERROR, and nothing is sent.
     */
    private class LoginTask extends BackgroundTask {
        private boolean loginSucceeded;

        @Override
        protected void onPostExecute(Object result) {
            sendLoginSuccessBroadcast((ResultCode) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkLoginState((Void[]) params);
        }

        protected ResultCode checkLoginState(Void... params) {
            ResultCode result = ResultCode.SUCCESS;
            try {
                loginSucceeded = loginManager.isLoggedIn();
            }
            catch (Exception e) {
                result = ResultCode.UNKNOWN_ERROR;
            }
            return result;
        }

        protected void sendLoginSuccessBroadcast(ResultCode result) {
            if (result == ResultCode.SUCCESS) {
                if (loginSucceeded) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.kkbox.login_fragment");
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        }
    }
}
