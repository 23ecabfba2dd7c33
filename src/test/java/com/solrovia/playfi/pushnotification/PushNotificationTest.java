package com.solrovia.playfi.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.pushnotification.gcm.PlayFiRegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubs.push.SnsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The preference key that turns push on and off; the first test switches it off.
     */
    private static final String PUSH = "com.solrovia.playfi.preference.push_notification_preference";

    @Before
    public void start() {
        AppStart.mainMenu("127.0.0.59"); // no speaker there
    }

    @After
    public void stop() {
        // Push is switched back on before the app stops, because the first test leaves it off.
        ApplicationSingleton.getInstance().setBooleanPreference(PUSH, true);
        AppStart.stop();
    }

    /** Runs the service as Android does for a startService (the app's own, if it asked), waits; true if the app asked. */
    private static boolean run(Class<? extends android.app.IntentService> service) throws Exception {
        // Stays null unless the app itself started this service class.
        Intent intent = null;
        // The loop empties the whole started-service queue, consuming starts for other services
        // too; if the same service was started more than once, the last start wins.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            intent = started.getComponent().getClassName().equals(service.getName()) ? started : intent;
        }
        // When the app did not ask, the service still runs with a plain explicit intent, and only
        // the return value tells the two cases apart.
        Robolectric.buildService(service, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), service))
                .create().startCommand(0, 1);
        // A fixed half-second pause gives any work the service hands off time to finish before the
        // caller checks.
        Thread.sleep(500);
        return intent != null;
    }

    @Test
    public void thePhoneIsRegisteredWhenPushIsOnAndUnregisteredWhenOff() throws Exception {
        SnsStandIn sns = SnsStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(run(PushNotificationRegisterService.class)); // started by the main menu; no Play Store yet: retried later
        // The first attempt ran before Play services were installed, so no endpoint exists yet.
        assertTrue(sns.endpoints.isEmpty());
        // Nothing was started again straight away; the retry comes only once time is advanced
        // below.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        SnsStandIn.installPlayServices();
        // Moves the main looper ten minutes ahead, so a delayed retry posted there runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(run(PushNotificationRegisterService.class)); // the retry: Play services usable, so it asks for the token
        assertTrue(run(PlayFiRegistrationIntentService.class));
        // Endpoint creation finishes after the service returns, so the test waits for it rather
        // than asserting at once.
        assertTrue(AppStart.await(() -> sns.endpoints.size() == 1));

        run(PushNotificationUnregisterService.class); // push still on: kept
        assertEquals(1, sns.endpoints.size());
        ApplicationSingleton.getInstance().setBooleanPreference(PUSH, false);
        // The same service run with push now off removes the endpoint.
        run(PushNotificationUnregisterService.class);
        assertTrue(AppStart.await(() -> sns.endpoints.isEmpty()));
    }

    @Test
    public void aPushedMessageIsNotifiedAndOpensTheMainMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // delivered as the messaging client does: to the app's service that takes its RECEIVE intent
        Intent receive = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "New speaker software");
        // Exactly one service of the app must take the RECEIVE intent, which makes the lookup
        // below unambiguous.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentServices(receive, 0);
        assertEquals(1, handlers.size());
        // The handler class comes from the manifest entry found above and is started with the same
        // intent, made explicit.
        Robolectric.buildService(Class.forName(handlers.get(0).serviceInfo.name).asSubclass(Service.class),
                new Intent(receive).setClassName(app, handlers.get(0).serviceInfo.name)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits for one under id 208901
        // before reading it.
        assertTrue(AppStart.await(() -> shadowOf(notifications).getNotification(208901) != null));
        Notification shown = shadowOf(notifications).getNotification(208901);
        assertEquals("New speaker software", shadowOf(shown).getContentText().toString());
        // The pending intent behind the notification must open the main menu.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
    }
}
