package com.solrovia.playfi.sdk.player;

/**
 * Loads the player's native libraries (GStreamer and the recorder).
 */
public class NativeLibraryLoader {

    public static void loadNativeLibraries2() {
        MediaLibraries.loadNativeLibraries();
    }
}
