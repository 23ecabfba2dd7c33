// The README's start: runs the app under Robolectric as the launcher does, with two stand-in speakers
// (stubs.speaker.SpeakerStandIn) on loopback addresses, a stand-in media server, the phone's stand-in music library and
// the services' loopback stand-ins started, prints what the main menu shows and saves it as a PNG of
// 480x800 (system property start.png, default target/start.png). Not a test: surefire's default includes skip it;
// it runs by name (-Dtest=StartRunner). The app's classes are reached by name only, so that this file (compiled
// with every jtest run, like all of stubs/test/java) does not pull the app into other parts' test runs.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.beatsmusic.ShadowPlayFiBeatsMusicSDKJNI;
import stubs.deezer.DeezerServer;
import stubs.dlna.MediaServerStandIn;
import stubs.kkbox.KKBoxServer;
import stubs.mediabrowser.MediaStoreStandIn;
import stubs.pandora.PandoraServer;
import stubs.qqmusic.QQMusicServer;
import stubs.rhapsody.ShadowPlayFiRhapsodySDKJNI;
import stubs.siriusxm.SxmServer;
import stubs.speaker.SpeakerStandIn;
import stubs.vtuner.VtunerServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartRunner {

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    @Test
    public void start() throws Exception {
        try (SpeakerStandIn kitchen = new SpeakerStandIn("127.0.0.2", "start-1", "Kitchen", "140100");
             SpeakerStandIn den = new SpeakerStandIn("127.0.0.3", "start-2", "Den", "140100");
             MediaServerStandIn nas = new MediaServerStandIn("127.0.0.4", "Living Room NAS")) {
            // the services' loopback stand-ins (each points the app's setting at itself); the native ones are shadows
            DeezerServer.start();
            KKBoxServer.start();
            PandoraServer.start();
            QQMusicServer.start();
            SxmServer.start();
            VtunerServer.start();
            ShadowPlayFiBeatsMusicSDKJNI.start();
            ShadowPlayFiRhapsodySDKJNI.start();
            MediaStoreStandIn.install();
            System.setProperty("playfi.dlna.discovery", nas.location());
            Class<?> appStart = Class.forName("com.solrovia.playfi.AppStart");
            Activity menu = (Activity) ((ActivityController<?>) appStart.getMethod("mainMenu", String.class)
                    .invoke(null, kitchen.address + "," + den.address)).get();
            Class<?> controllerClass = Class.forName("com.solrovia.playfi.sdk.controller.PlayFiController");
            Object controller = controllerClass.getMethod("getInstance").invoke(null);
            long end = System.currentTimeMillis() + 10000;
            while (((List<?>) call(controller, "getDevices")).size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            call(menu, "updateControls");
            shadowOf(Looper.getMainLooper()).idle();

            View decor = menu.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);

            System.out.println("Title: " + menu.getTitle());
            ListView services = (ListView) menu.findViewById(id(menu, "main_menu_list"));
            for (int i = 0; i < services.getCount(); i++) {
                System.out.println("Service: " + call(services.getItemAtPosition(i), "getTitle"));
            }
            for (Object device : (List<?>) call(controller, "getDevices")) {
                System.out.println("Speaker: " + call(device, "getName"));
            }
            System.out.println("Speaker bar: " + ((TextView) menu.findViewById(id(menu, "speaker_bar_text"))).getText());

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/start.png"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
            call(controller, "shutdown");
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
