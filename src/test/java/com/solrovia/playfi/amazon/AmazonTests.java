package com.solrovia.playfi.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.browse.AmazonNodeBrowseFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorNotifier;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.amazon.ShadowPlayFiAmazonSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * Helpers of the Amazon tests: the app started with a stand-in speaker and the stand-in service, Amazon opened as the
 * app opens it (its error listener), and its screens as a user works them.
 */
final class AmazonTests {

    private static ActivityController<AmazonActivity> amazon;

    private AmazonTests() {
    }

    /** The main menu with the speaker paired in zone 0, the stand-in service and the Amazon session in their first state. */
    static MainMenuActivity startApp(SpeakerStandIn speaker) throws Exception {
        ShadowPlayFiAmazonSDKJNI.reset();
        AmazonAuthorizationManager.setSignedIn(false);
        AmazonService.getInstance().clearSession();
        ErrorNotifier.getInstance().clearError();
        // singletons outlive a test's application: the screens of an earlier test would still listen
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainMenuActivity main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        return main;
    }

    static void stop(SpeakerStandIn speaker) {
        try {
            if (amazon != null) {
                amazon.pause().stop().destroy();
            }
            AmazonService.getInstance().clearSession();
            AppStart.stop();
        } finally {
            amazon = null;
            speaker.close();
            ShadowPlayFiAmazonSDKJNI.stop();
            ShadowPlayFiAmazonSDKJNI.reset();
            AmazonAuthorizationManager.setSignedIn(false);
            ErrorNotifier.getInstance().clearError();
        }
    }

    /** An Amazon error reaches the app: its error listener opens Amazon Music, which shows it. */
    static AmazonActivity openAmazon(MainMenuActivity main, String brief) throws Exception {
        Error error = new Error();
        error.setTerse("Amazon Music");
        error.setBrief(brief);
        ErrorNotifier.getInstance().notifyError(error, ZoneType.ZONE_0);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        amazon = Robolectric.buildActivity(AmazonActivity.class, next).setup();
        AmazonActivity activity = amazon.get();
        await(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    /** The dialog shown now, its message checked, closed with its first button. */
    static void dismiss(String message) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps "Sign in with Amazon" on the sign-in screen. */
    static void signIn(AmazonActivity activity) throws Exception {
        await(() -> top(activity) != null && top(activity).getView() != null && top(activity).getView().findViewById(R.id.amazon_sign_in) != null);
        top(activity).getView().findViewById(R.id.amazon_sign_in).performClick();
    }

    /** Opens Amazon Music, signs in (the account signed in on Amazon's page) and waits for the root menu. */
    static AmazonActivity signedIn(MainMenuActivity main) throws Exception {
        AmazonActivity activity = openAmazon(main, "Playback stopped");
        dismiss("Playback stopped");
        AmazonAuthorizationManager.setSignedIn(true);
        signIn(activity);
        screen(activity, AmazonNodeBrowseFragment.class, "Playlists");
        return activity;
    }

    /** The title of the track Amazon plays, or null. */
    static String current() {
        TrackInstance track = AmazonService.getInstance().getCurrentTrack();
        return track == null ? null : track.getTrackDefinition().getTitle();
    }

    /** Opens Stations and starts the station; waits for its Now Playing. */
    static NowPlayingRadioFragment startStation(AmazonActivity activity, String station) throws Exception {
        tap(top(activity), "Stations");
        tap(screen(activity, AmazonNodeBrowseFragment.class, station), station);
        await(() -> top(activity) instanceof NowPlayingRadioFragment && top(activity).getView() != null && current() != null);
        return (NowPlayingRadioFragment) top(activity);
    }

    /** Taps a control of a Now Playing screen. */
    static void tapControl(Fragment nowPlaying, ControlButton button) {
        View control = ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton",
                ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
        control.performClick();
    }

    static Fragment top(AmazonActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the given class shows and its list has the given row. */
    static Fragment screen(AmazonActivity activity, Class<?> type, String row) throws Exception {
        await(() -> type.isInstance(top(activity)) && top(activity).getView() != null
                && (row == null || position(list(top(activity)), row) >= 0));
        return top(activity);
    }

    static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The row titled so, or null. */
    static ListItem row(ListView list, String title) {
        int position = position(list, title);
        return position < 0 ? null : (ListItem) list.getAdapter().getItem(position);
    }

    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(((ListItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    static void tap(Fragment fragment, String title) {
        ListView list = list(fragment);
        int position = position(list, title);
        assertTrue("no row " + title, position >= 0);
        shadowOf(list).performItemClick(position);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
