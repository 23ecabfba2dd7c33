// Stand-in for loading the GStreamer native libraries: nothing is loaded, since
// ShadowMediaRecorderGst does the recorder library's work in Java.
package stubs.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solrovia.playfi.sdk.player.MediaLibraries")
public class ShadowMediaLibraries {

    @Implementation
    protected static void loadNativeLibraries() {
    }
}
