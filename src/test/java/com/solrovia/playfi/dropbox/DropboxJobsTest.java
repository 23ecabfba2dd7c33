/*
 * Drives the Dropbox screens from the main menu, as a user would, against a SpeakerStandIn and
 * ShadowPlayFiDropboxSDKJNI. The shadow is reset before each test, and one test reads the requests
 * it records. Setup starts the app on the speaker's address, waits until the controller sees the
 * device, pairs it and waits for zone 0 to be paired. Teardown logs out, turns repeat off,
 * releases the zone's player and stops the app before closing the speaker. Helpers open the
 * Dropbox activity, do the web sign-in by plain HTTP, read the list as rows joined by "|" and tap
 * a row by its text. The tests then assert on those rows, on view texts and visibility, and on
 * player state.
 */
package com.solrovia.playfi.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.ApplicationSingleton.MusicService;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.dropbox.ui.DropboxActivity;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxCore;
import com.solrovia.playfi.sdk.dropbox.DropboxFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.service.ServiceEntry;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.dropbox.ShadowPlayFiDropboxSDKJNI;
import stubs.speaker.SpeakerStandIn;

/**
 * One test a Dropbox job, each from the main menu as a user goes, with a stand-in speaker and the
 * stand-in Dropbox service.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    private SpeakerStandIn speaker;
    private MainMenuActivity main;
    /**
     * A singleton, so login and repeat set in one test would carry into the next without the
     * logout and setRepeatEnabled(false) in stopApp.
     */
    private final DropboxFacade facade = DropboxFacade.getInstance();

    @Before
    public void startApp() throws Exception {
        ShadowPlayFiDropboxSDKJNI.reset();
        speaker = new SpeakerStandIn("127.0.0.211", "dbx1", "Study", "140100");
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        // Pairing needs the device object, so the test first waits until discovery has found the
        // speaker's id.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
    }

    @After
    public void stopApp() {
        DropboxCore.getInstance().logout();
        DropboxCore.getInstance().setRepeatEnabled(false);
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
    }

    /**
     * Polls the condition through AppStart.await and fails with "timed out" when that returns
     * false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppStart.await(condition));
    }

    /** Taps Dropbox in the main menu. */
    private DropboxActivity open() {
        // Clicks every menu row whose ServiceEntry is DROPBOX; each row's data must be a
        // ServiceEntry, or the cast throws.
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            Object data = ((ListItem) services.getAdapter().getItem(i)).getData();
            if (((ServiceEntry) data).getService() == MusicService.DROPBOX) {
                shadowOf(services).performItemClick(i);
            }
        }
        // The click only records an intent; the activity is then built from that intent and taken
        // through setup.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DropboxActivity.class, next).setup().get();
    }

    /**
     * Taps "Sign in" and works the sign-in page as its web view would: the form is sent with the
     * password, and the page's redirect goes to the web view.
     */
    private static DropboxAuthActivity signIn(DropboxActivity activity, String password) throws Exception {
        activity.findViewById(R.id.dropbox_sign_in).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        DropboxAuthActivity auth = Robolectric.buildActivity(DropboxAuthActivity.class, next).setup().get();
        WebView web = (WebView) auth.findViewById(R.id.webview);
        // The credentials are added to the URL the sign-in activity loaded, and the page is opened
        // directly instead of through the web view.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()
                + "&user=ann@example.com&password=" + password).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the web view client
        // as a real page navigation would.
        page.setInstanceFollowRedirects(false);
        // A 302 means the form was accepted; any other answer is the page again, which must say
        // the email or password was wrong.
        if (page.getResponseCode() == 302) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        } else {
            // The \A delimiter makes the whole body one token, so next() reads all of it.
            assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Wrong email or password"));
        }
        // Runs the work the sign-in posted to the main looper, so the activity shows its new state
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return auth;
    }

    private static DropboxActivity signedIn(DropboxActivity activity) throws Exception {
        signIn(activity, "secret");
        return activity;
    }

    /**
     * Joins each adapter item's toString with "|", with no separator before the first; the Jazz
     * folder gives "Blue Hour.wav|Harbour.wav|Liner notes.txt".
     */
    private static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.dropbox_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(rows.length() > 0 ? "|" : "").append(list.getAdapter().getItem(i));
        }
        return rows.toString();
    }

    private static void tap(Activity activity, String row) {
        // Clicks the first row whose text matches exactly; a row whose text holds "|" would be
        // split and could never match.
        String[] rows = rows(activity).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(row)) {
                shadowOf((ListView) activity.findViewById(R.id.dropbox_list)).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + rows(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInThroughTheWebPage() throws Exception {
        DropboxActivity activity = open();
        // A wrong password leaves the activity on the sign-in button, so the same activity can
        // sign in again below.
        signIn(activity, "wrong");
        assertFalse(facade.isLoggedIn());

        signIn(activity, "secret");
        assertTrue(facade.isLoggedIn());
        // Once signed in, the button is hidden and the two roots to choose from are listed.
        assertEquals(View.GONE, activity.findViewById(R.id.dropbox_sign_in).getVisibility());
        assertEquals("Whole Dropbox|App folder", rows(activity));
    }

    @Test
    public void choosesTheRoot() throws Exception {
        DropboxActivity activity = signedIn(open());
        tap(activity, "App folder");
        assertEquals("Demo One.wav|Demo Two.wav", rows(activity));
        // Back returns from the App folder's files to the choice of root.
        activity.onBackPressed();
        tap(activity, "Whole Dropbox");
        assertEquals("Apps/|Music/|Photos/", rows(activity));
    }

    @Test
    public void browsesFolders() throws Exception {
        DropboxActivity activity = signedIn(open());
        tap(activity, "Whole Dropbox");
        tap(activity, "Music/");
        assertEquals("Jazz/|Rock/", rows(activity));
        tap(activity, "Jazz/");
        // While a folder is open, the message view shows its path from the root.
        assertEquals("/Music/Jazz", text(activity, R.id.dropbox_message));
        assertEquals("Blue Hour.wav|Harbour.wav|Liner notes.txt", rows(activity));
        activity.onBackPressed();
        assertEquals("Jazz/|Rock/", rows(activity));
    }

    @Test
    public void playsAnAudioFileWithItsFolderAsPlayList() throws Exception {
        DropboxActivity activity = signedIn(open());
        tap(activity, "Whole Dropbox");
        tap(activity, "Music/");
        tap(activity, "Jazz/");
        tap(activity, "Blue Hour.wav");
        // a file that is not audio is said so in words, and the play list stays
        tap(activity, "Liner notes.txt");
        // The text file is refused with this message, and the now-playing panel stays up for the
        // track already playing.
        assertEquals("Dropbox error: Liner notes.txt is not an audio file, so it can't be played.", text(activity, R.id.dropbox_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dropbox_now_playing).getVisibility());
        // More than 1000 bytes at the speaker shows the file's audio really reached it.
        await(() -> speaker.audioBytes() > 1000);
        assertEquals("Blue Hour.wav", text(activity, R.id.dropbox_track));
        // the end of the file goes on to the next of the folder's audio files, and stops after the last
        await(() -> "Harbour.wav".equals(text(activity, R.id.dropbox_track)));
        // Each file fetched is recorded in the shadow's requests under its path, so the move to
        // Harbour fetched that file.
        assertTrue(ShadowPlayFiDropboxSDKJNI.requests.stream().anyMatch(r -> r.startsWith("/Music/Jazz/Harbour.wav")));
        // Harbour is the folder's last audio file, so play stops there, and the current content is
        // still Harbour.
        await(() -> !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        assertEquals("/Music/Jazz/Harbour.wav", facade.getCurrentContent().getPath());
    }

    @Test
    public void nowPlayingControls() throws Exception {
        DropboxActivity activity = signedIn(open());
        tap(activity, "App folder");
        tap(activity, "Demo One.wav");
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // The pause button toggles: the first click pauses and the second resumes.
        activity.findViewById(R.id.dropbox_pause).performClick();
        await(() -> PlayerManager.getInstance().isPaused(ZoneType.ZONE_0));
        activity.findViewById(R.id.dropbox_pause).performClick();
        await(() -> PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
        // Next and previous move through the App folder's two files.
        activity.findViewById(R.id.dropbox_next).performClick();
        assertEquals("Demo Two.wav", text(activity, R.id.dropbox_track));
        activity.findViewById(R.id.dropbox_previous).performClick();
        assertEquals("Demo One.wav", text(activity, R.id.dropbox_track));
        activity.findViewById(R.id.dropbox_repeat).performClick();
        assertTrue(facade.isRepeatEnabled());
        // With repeat on, two nexts from Demo One go to Demo Two and then wrap back to Demo One
        // instead of stopping.
        activity.findViewById(R.id.dropbox_next).performClick();
        activity.findViewById(R.id.dropbox_next).performClick();
        assertEquals("Demo One.wav", text(activity, R.id.dropbox_track));
        activity.findViewById(R.id.dropbox_stop).performClick();
        await(() -> !PlayerManager.getInstance().isPlaying(ZoneType.ZONE_0));
    }
}
