package com.solrovia.playfi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayFiPlayerAppCompatActivity;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Base of the app's screens: holds the speaker controller and the player, refreshes the screen's controls
 * ({@link #updateControls()}) on every speaker or playback event while it is shown, and leads to the speaker
 * selection of the main menu. Subclasses name some hooks in several ways: each name hands on to the next one.
 */
public class PlayFiAppCompatActivityWithOptions extends PlayFiPlayerAppCompatActivity
        implements ControllerEventListener, PlayerListener {

    /** Extra of a main menu intent asking it to show the speaker selection. */
    public static final String EXTRA_SHOW_SPEAKERS = "com.solrovia.playfi.extra.show_speakers";

    protected PlayFiController deviceRegistry;
    protected PlayFiController mController;
    protected PlayerManager playbackController;
    protected PlayerManager dispatcher;
    protected PlayerManager playerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceRegistry = mController = PlayFiController.getInstance();
        playbackController = dispatcher = playerManager = PlayerManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceRegistry.addControllerEventListener(this);
        playbackController.addListener(this);
        onAfterResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceRegistry.removeControllerEventListener(this);
        playbackController.removeListener(this);
    }

    /** Refreshes the screen's controls from the speakers' and the player's state. */
    public void updateControls() {
    }

    @Override
    public void onControllerEvent(ControllerEvent event, String id, ZoneType zoneType) {
        refreshControls();
    }

    @Override
    public void onPlayerStateChanged(ZoneType zone, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEvent event) {
        refreshControls();
    }

    private void refreshControls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    updateControls();
                }
            }
        });
    }

    /** Makes the given zone the one this screen shows and controls. */
    protected void setCurrentlyViewedZone(ZoneType zone) {
        ApplicationSingleton.getInstance().setCurrentZone(zone);
    }

    /** Opens the speaker selection of the main menu. */
    protected void transitionToPrimarySelection(ActivityNavigator.TransitionType transitionType) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_SHOW_SPEAKERS, true);
        intent.putExtra(ActivityNavigator.EXTRA_TRANSITION_TYPE, transitionType);
        startActivity(intent);
        ActivityNavigator.applyTransition(this, transitionType);
    }

    /** Back to the main menu's list of services. */
    public void onGoToOtherMenuButtonClicked(View view) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        ActivityNavigator.applyTransition(this, ActivityNavigator.TransitionType.ZOOM_OUT);
    }

    /** Whether the screen's layout shows the footer (speaker bar, now playing, master volume). */
    protected boolean hasFooter() { return true; }

    /** After each resume, once the controls are listening. */
    protected void onAfterResume() { onSourceReady(); }
    protected void onSourceReady() { onNavigationReset(); }
    protected void onNavigationReset() { onFragmentsReset(); }
    protected void onFragmentsReset() { }

    /** The music service this screen belongs to, and its name; null for none. */
    protected ApplicationSingleton.MusicService getServiceType() { return getSourceType(); }
    protected ApplicationSingleton.MusicService getSourceType() { return getAudioCategory(); }
    protected ApplicationSingleton.MusicService getAudioCategory() { return null; }
    protected String getServiceTitle() { return getServiceName(); }
    protected String getServiceName() { return getSourceName(); }
    protected String getSourceName() { return getScreenTitle(); }
    protected String getScreenTitle() { return null; }

    private Bundle mainMenuArgs;

    /** Extras the next {@link #showMainMenu(String)} hands to the main menu (e.g. to open an update screen). */
    protected void setMainMenuArgs(Bundle args) {
        mainMenuArgs = args;
    }

    /** Returns to the main menu, with the extras set by setMainMenuArgs. */
    protected void showMainMenu(String reason) {
        AppLogger.debug(getClass().getSimpleName(), "showMainMenu - " + reason);
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (mainMenuArgs != null) {
            intent.putExtras(mainMenuArgs);
            mainMenuArgs = null;
        }
        startActivity(intent);
    }

    /** Returns to the main menu, which shows the update screen that the extras ask for. */
    protected void showUpdateDialog(Bundle args) {
        setMainMenuArgs(args);
        showMainMenu("showUpdateDialog");
    }

    /** Stops listening to the speakers and the player before the screen finishes. */
    protected void prepareForFinish() { cleanUpSession(); }
    protected void cleanUpSession() {
        deviceRegistry.removeControllerEventListener(this);
        playbackController.removeListener(this);
    }

    /** Hands the bundle back to the screen that started this one for a result. */
    protected void setResultBundle(Bundle bundle) {
        setResult(RESULT_OK, new Intent().putExtras(bundle));
    }

    /** Closes the app: the SDK state is reset and every screen of the app finishes. */
    public void exitApplication() {
        ApplicationSingleton.getInstance().resetState();
        closeApplication();
    }

    /** Reports a back navigation of the screen. */
    protected void onBackNavigation(String source) {
        AppLogger.debug(getClass().getSimpleName(), "onBackNavigation - " + source);
    }
}
