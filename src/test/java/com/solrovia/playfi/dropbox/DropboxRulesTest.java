/*
 * Checks the Dropbox module's rules through DropboxFacade and DropboxCore, with no screens. Before
 * each test the JNI shadow is reset and the facade initialized, and each test logs out after
 * itself so the singletons carry no login forward. Sign-in is done by sending the page's form over
 * HTTP and handing the redirect's Location to completeLogin. The tests cover refused and accepted
 * sign-ins, browsing before and after a root is set, the sign-in page opened without an address,
 * and a play list built from a folder.
 */
package com.solrovia.playfi.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxCore;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.LoginListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.dropbox.ShadowPlayFiDropboxSDKJNI;

/** The rules of the Dropbox module: sign-in answers, the root, browsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropboxRulesTest {

    private final DropboxFacade facade = DropboxFacade.getInstance();

    @Before
    public void setUp() {
        ShadowPlayFiDropboxSDKJNI.reset();
        facade.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DropboxCore.getInstance().logout();
    }

    /** What the sign-in page answers to the form, as the web view would follow it: the redirect. */
    static String submit(String authUrl, String user, String password) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(authUrl + "&oauth_callback=db-your-app-key://callback&user="
                + user + "&password=" + password).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        return location;
    }

    /**
     * Turns a call into its DropboxErrorCode, or null when the call returns normally.
     */
    static DropboxErrorCode errorOf(Runnable call) {
        try {
            call.run();
            return null;
        } catch (Exception e) {
            return ((DropboxException) e).getErrorEnum();
        }
    }

    @Test
    public void signInNeedsTheAllowedToken() throws Exception {
        String authUrl = facade.getAuthUrl("your-app-key", "your-app-secret");
        assertEquals(null, submit(authUrl, "ann@example.com", "wrong"));
        // A callback with a token the page never issued is refused.
        assertFalse(DropboxCore.getInstance().completeLogin("db-your-app-key://callback?oauth_token=forged&uid=1"));
        // The extra "&deny=" makes the page's redirect refuse access, and completeLogin rejects
        // that callback too.
        assertFalse(DropboxCore.getInstance().completeLogin(submit(authUrl + "&deny=", "ann@example.com", "secret")));
        String callback = submit(authUrl, "ann@example.com", "secret");
        assertTrue(DropboxCore.getInstance().completeLogin(callback));
        assertTrue(facade.isLoggedIn());
        // Signed in but not connected: no root is set yet, so a browse fails with ROOT_NOTSET.
        assertFalse(facade.isConnected());
        assertEquals(DropboxErrorCode.PLAYFI_DROPBOX_ROOT_NOTSET, errorOf(() -> facade.browse("/")));
    }

    @Test
    public void rootsAndFolders() throws Exception {
        DropboxCore.getInstance().completeLogin(submit(facade.getAuthUrl("k", "s"), "ann@example.com", "secret"));
        // "sandbox" is the App folder root, and paths are given from it, so its first file is
        // "/Demo One.wav".
        facade.setRoot("sandbox");
        Content[] appFolder = facade.browse("/").getContentsAsArray();
        assertEquals("/Demo One.wav", appFolder[0].getPath());
        facade.setRoot("dropbox");
        Content[] top = facade.browse("/").getContentsAsArray();
        // "dropbox" is the whole account, whose top holds three entries, the first a folder.
        assertEquals(3, top.length);
        assertTrue(top[0].getIsDir());
        assertEquals(DropboxErrorCode.DROPBOX_NOT_FOUND, errorOf(() -> facade.browse("/Nothing")));
        // A missing path gives NOT_FOUND on browse and no access.
        assertFalse(facade.hasAccessTo("/Nothing"));
        assertTrue(facade.hasAccessTo("/Music/Jazz"));
    }

    /** The sign-in page opened without its address closes and reports the sign-in as failed. */
    @Test
    public void signInPageWithoutAddressFails() {
        // A one-element array, so the anonymous listener can record which callback ran.
        final String[] result = new String[1];
        DropboxManager.getInstance().setListener(new LoginListener() {
            @Override
            public void onLoginSucceeded(String callbackUrl) {
                result[0] = "succeeded";
            }

            @Override
            public void onLoginFailed(String callbackUrl) {
                result[0] = "failed";
            }
        });
        // Built with no intent and only created, the page finishes at once; the result is read
        // after destroy has taken it down.
        ActivityController<DropboxAuthActivity> page = Robolectric.buildActivity(DropboxAuthActivity.class).create();
        assertTrue(page.get().isFinishing());
        page.destroy();
        assertEquals("failed", result[0]);
    }

    /** Only the folder's audio files make the play list; another file is refused. */
    @Test
    public void playListHoldsTheFolderAudioFiles() throws Exception {
        DropboxCore.getInstance().completeLogin(submit(facade.getAuthUrl("k", "s"), "ann@example.com", "secret"));
        facade.setRoot("dropbox");
        Content[] jazz = facade.browse("/Music/Jazz").getContentsAsArray();
        try {
            // The text file throws and leaves no current content, so a refused file never starts a
            // play list.
            facade.playContent("/Music/Jazz/Liner notes.txt", jazz, 0, com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType.ZONE_0);
            fail();
        } catch (DropboxException expected) {
            assertEquals(null, facade.getCurrentContent());
        }
        // The path, not the index 0, decides the current track here.
        facade.playContent("/Music/Jazz/Harbour.wav", jazz, 0, com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType.ZONE_0);
        assertEquals("/Music/Jazz/Harbour.wav", facade.getCurrentContent().getPath());
        // Previous from Harbour gives Blue Hour; from Blue Hour, the folder's first audio file, it
        // returns false.
        DropboxCore.getInstance().playPrevious(false, com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType.ZONE_0);
        assertEquals("/Music/Jazz/Blue Hour.wav", facade.getCurrentContent().getPath());
        assertFalse(DropboxCore.getInstance().playPrevious(false, com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType.ZONE_0));
    }
}
