package com.solrovia.playfi.update;

import android.content.Context;

import java.io.File;

/**
 * The APK expansion files that carry the speakers' firmware when the app ships it that way
 * (R.bool.isPlayFiUsingExpansion): the main expansion file ("main.&lt;version&gt;.&lt;package&gt;.obb") in the app's OBB folder.
 */
public final class ExpansionFiles {

    private ExpansionFiles() {
    }

    /** Looks for the expansion files; true when they are there. */
    public static boolean search(Context context) {
        return areFilesDelivered(context);
    }

    public static boolean areFilesDelivered(Context context) {
        File dir = context.getObbDir();
        String[] names = dir != null ? dir.list() : null;
        if (names != null) {
            for (String name : names) {
                if (name.startsWith("main.") && name.endsWith("." + context.getPackageName() + ".obb")) {
                    return true;
                }
            }
        }
        return false;
    }
}
