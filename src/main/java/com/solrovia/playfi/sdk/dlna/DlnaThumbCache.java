/*
 * Prunes a thumbnail folder named cache under the app's private files directory.
 * deleteExpiredFiles first creates the folder with a .nomedia marker if it is missing. It then
 * deletes every file whose age in whole minutes reaches ageLimit, sparing the marker, and reports
 * whether anything was removed.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlnaThumbCache {

    private ArrayList<String> fileNames;
    private Context context;
    private static Map<String, Drawable> thumbnailCache = new HashMap<String, Drawable>();

    /**
     * Age threshold in minutes, shared by all instances. At 0, a file written 30 seconds ago (diff
     * 30000 ms, and 30000/60000 = 0) already qualifies for deletion.
     */
    private static long ageLimit = 0;

    public DlnaThumbCache(Context context) {
        this.context = context;
        this.fileNames = new ArrayList<String>();
    }

    protected boolean deleteExpiredFiles(){
        boolean deleted = false;
        // With a null context nothing is touched and false is returned.
        if(context != null) {
            File cacheDir = new File(context.getFilesDir().getAbsolutePath()
                    + "/cache");
            if (!cacheDir.exists()) {
                if (cacheDir.mkdirs()) {
                    File dummy = new File(cacheDir, ".nomedia");
                    try {
                        dummy.createNewFile();
                    } catch (IOException e) {
                        Log.e("DlnaThumbFetcher",
                                "Failed creating .nomedia file");
                    }
                }
            }
            for (File f : listCacheFiles()) {
                long lastModified = f.lastModified();
                long diff = (new Date()).getTime() - lastModified;
                // Integer division truncates: a file 119 seconds old counts as 1 minute, so with
                // ageLimit 2 it is kept.
                if (!".nomedia".equals(f.getName()) && diff/(60 * 1000) >= ageLimit) {
                    f.delete();
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    private List<File> listCacheFiles() {
        File dir = new File(context.getFilesDir().getAbsolutePath()
                + "/cache");
        File [] fileArray = dir.listFiles();
        return fileArray == null ? Collections.<File>emptyList() : Arrays.asList(fileArray);
    }

}
