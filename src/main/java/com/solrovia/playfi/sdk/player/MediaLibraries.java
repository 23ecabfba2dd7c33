/*
 * Loads the native GStreamer libraries the player needs, picking one of two builds of the audio
 * and plugin libraries by whether the CPU reports NEON. readCpuInfo builds a text from the ABI and
 * the contents of /proc/cpuinfo, hasNeonSupport searches that text for "neon", and
 * loadNativeLibraries uses the answer to choose a set. Libraries are loaded one at a time in the
 * listed order: the shared base set first, then exactly one of the two variant sets.
 */
package com.solrovia.playfi.sdk.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class MediaLibraries {
    private static String readCpuInfo() {
        StringBuffer result = new StringBuffer();

        // The ABI line is written first, so the result always holds at least "abi: " plus the ABI
        // and a newline, even when /proc/cpuinfo is absent.
        result.append("abi: ").append(Build.CPU_ABI).append("\n");

        // The file is read only if it exists. An IOException while reading is printed, and
        // whatever text was gathered up to that point is still returned.
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is appended with its newline again, so the text keeps the file's
                    // line layout.
                    result.append(line + "\n");
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    private static boolean hasNeonSupport() {
        String cpuInfo = readCpuInfo();
        // This is a case-sensitive substring test on the whole text, ABI line included. For
        // example, a line "Features : half thumb fastmult vfp edsp neon" makes this return true.
        if ((cpuInfo != null) && cpuInfo.contains("neon")) {
            return true;
        }
        return false;
    }

    static void loadNativeLibraries() {
        System.gc();
        System.loadLibrary("intl");
        System.loadLibrary("glib-2.0");
        System.loadLibrary("gobject-2.0");
        System.loadLibrary("gthread-2.0");
        System.loadLibrary("gmodule-2.0");
        System.loadLibrary("gio-2.0");
        System.loadLibrary("gstreamer-1.0");
        System.loadLibrary("gstbase-1.0");
        System.loadLibrary("gstcoreelements");
        System.loadLibrary("gstcontroller-1.0");
        System.loadLibrary("giognutls");
        System.loadLibrary("gstphcontrolplugin");
        System.loadLibrary("gstrtmp");
        System.loadLibrary("gstnet-1.0");
        System.loadLibrary("gstapp-1.0");
        System.loadLibrary("gstadaptivedemux-1.0");
        System.loadLibrary("gstrtp-1.0");
        System.loadLibrary("gstcodecparsers-1.0");
        System.loadLibrary("gstvideo-1.0");
        System.loadLibrary("gstsxmhls");

        // Both branches load the same libraries in the same order, with their own suffixes. The
        // non-NEON set also loads gstphhls-nonneon, which has no counterpart in the NEON set.
        if (!hasNeonSupport()) {
            System.loadLibrary("gstaudio-nonneon-1.0");
            System.loadLibrary("gstpbutils-nonneon-1.0");
            System.loadLibrary("gstlibav-nonneon");
            System.loadLibrary("gstphopusenc-nonneon");
            System.loadLibrary("gstbaseplugins-nonneon");
            System.loadLibrary("gsttypefindfunctions-nonneon");
            System.loadLibrary("gstgood-nonneon");

            System.loadLibrary("gstasf-nonneon");
            System.loadLibrary("gstplayback-nonneon");
            System.loadLibrary("gstbad-nonneon");
            System.loadLibrary("gstphhls-nonneon");
            System.loadLibrary("mediarecordergst-nonneon");
        } else {
            System.loadLibrary("gstaudio-1.0");
            System.loadLibrary("gstpbutils-1.0");
            System.loadLibrary("gstlibav");
            System.loadLibrary("gstphopusenc");
            System.loadLibrary("gstbaseplugins");
            System.loadLibrary("gsttypefindfunctions");
            System.loadLibrary("gstgood");
            System.loadLibrary("gstasf");
            System.loadLibrary("gstplayback");
            System.loadLibrary("gstbad");
            System.loadLibrary("mediarecordergst");
        }
    }
}
