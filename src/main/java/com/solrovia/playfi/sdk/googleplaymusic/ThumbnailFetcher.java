package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches thumbnails in the background, stores them in the file system cache directory
 * and keeps the decoded drawables in a memory cache.
 * <p>
 * Thumbnails are fetched sequentially and the listener is notified for each thumbnail
 * as soon as it is available.
 * <p>
 * Most callers will only use the {@link #fetchThumbnails(List, ThumbnailListener)} method, after
 * a {@link com.solrovia.playfi.sdk.googleplaymusic.ThumbnailFetcher} has been created with a
 * {@link android.content.Context}.
 * <p>
 * Use {@link #getCachedThumbnail(Thumbnailed)} to query the memory cache;
 * if this returns a result then it is loaded.
 */
public class ThumbnailFetcher {

    // LOG TAG
    private static final String LOG_TAG = "GooglePlayMusicThumbFetcher";

    // Cache for loaded thumbnails
    private static Map<String, Drawable> drawableCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
    /**
     * Static like the drawable cache above it, so the memory cache and this limit are shared by
     * every ThumbnailFetcher. The value is in minutes: 60000 minutes is about 41.7 days.
     */
    private static long cacheExpirationMinutes = 60000L;

    private Context context = null;
    /**
     * Per instance, unlike the drawable cache. Holds cache file names from buildCacheFileName, not
     * URLs, for thumbnails queued or being fetched by this fetcher's tasks.
     */
    private ArrayList<String> inProgressKeys = null;


    /**
     * Constructor for {@link ThumbnailFetcher}.
     *
     * @param context the {@link android.content.Context} whose files directory holds the cache
     */
    public ThumbnailFetcher(Context context) {
       this.context = context;
       inProgressKeys = new ArrayList<String>();
    }

    /**
     * Clear the on-disk cache from all thumbnails that are older than the expected expiration time.
     */
    protected void clearExpiredDiskCache() {
        if (context == null) return;

        File cacheDirectory = new File(context.getFilesDir().getAbsolutePath() + "/cache");
        // The .nomedia marker keeps media scanners from indexing the cached images. It is only
        // written when this call created the directory.
        if (!cacheDirectory.exists()) {
            if (cacheDirectory.mkdirs()) {
                File fileName = new File(cacheDirectory, ".nomedia");
                try {
                    fileName.createNewFile();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed creating .nomedia file");
                }
            }
        }

        for (File f: listCacheFiles()) {
            long lastModifiedDate = f.lastModified();
            long now = new Date().getTime();
            // The age is counted in whole minutes and truncated. A file modified 90.5 minutes ago
            // gives 5,430,000 ms / 60,000 = 90.
            long age = now - lastModifiedDate;
            age = age / (60 * 1000);
            if (age >= cacheExpirationMinutes && !".nomedia".equals(f.getName())) {
                SdkLog.logInfo(LOG_TAG, "DISK cache expiration for file " + f.toString());
                f.delete();
            }
        }
    }

    private List<File> listCacheFiles() {
        File cacheDirectory = new File(context.getFilesDir().getAbsolutePath() + "/cache");
        File[] files = cacheDirectory.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and callers then
        // get an empty list instead.
        if (files == null) return Collections.emptyList();

        return Arrays.asList(files);
    }

    /**
     * Initiates an asynchronous fetching of the thumbnails of the given objects
     * in the background. The listener is notified for each thumbnail that was loaded.
     * <p>
     * This method returns immediately.
     * @param thumbnaileds a {@link List} of {@link Thumbnailed} objects
     * @param thumbFetcherListener the {@link ThumbnailListener} that will be notified of progress
     *                             for each fetch
     * @throws java.lang.IllegalArgumentException if thumbFetcherListener is null and the list is not empty.
     */
    public void fetchThumbnails(List<? extends Thumbnailed> thumbnaileds,
            ThumbnailListener thumbFetcherListener) {

        // Null or empty input returns before the listener check, so a null listener is only
        // rejected when there is work to do.
        if (thumbnaileds == null || thumbnaileds.isEmpty() ) return;
        if (thumbFetcherListener == null) {
            throw new IllegalArgumentException("thumbFetcherListener can't be null.");
        }

        // Sized to the list so that toArray fills this array rather than allocating another.
        Thumbnailed[] array = new Thumbnailed[thumbnaileds.size()];
        // Each call starts its own task, which fetches its items one after another in list order.
        ThumbnailTask task = new ThumbnailTask(thumbFetcherListener);
        task.execute(thumbnaileds.toArray(array));
    }

    /**
     * Fetches a single thumbnail, unless a fetch for the same thumbnail is already in progress.
     *
     * @param thumbnailed the object whose thumbnail is fetched
     * @param thumbFetcherListener the {@link ThumbnailListener} that will be notified
     * @throws java.lang.IllegalArgumentException if thumbFetcherListener is null and there is a URL to fetch.
     */
    public void fetchThumbnail(Thumbnailed thumbnailed, ThumbnailListener thumbFetcherListener) {
        // A missing object or URL returns quietly, even with a null listener.
        if (thumbnailed == null || thumbnailed.getThumbnailUrl() == null) return;
        if (thumbFetcherListener == null) {
            throw new IllegalArgumentException("thumbFetcherListener can't be null.");
        }

        // Skips the request while this fetcher already has the same cache file name in progress.
        // Two URLs only match here if both the hash and the last path segment match.
        synchronized (inProgressKeys) {
            if (inProgressKeys.contains(buildCacheFileName(thumbnailed.getThumbnailUrl()))) return;
        }
        List<Thumbnailed> tmpThumbnails = new ArrayList<Thumbnailed>();
        tmpThumbnails.add(thumbnailed);
        fetchThumbnails(tmpThumbnails, thumbFetcherListener);
    }

    /**
     * Gets the {@link android.graphics.drawable.Drawable} from the memory cache for the
     * thumbnail URL of the given object.
     *
     * @param thumbnailed
     * @return the cached {@link android.graphics.drawable.Drawable}, or null if none is cached
     *         for the thumbnail URL.
     */
    public Drawable getCachedThumbnail(Thumbnailed thumbnailed) {
        // Keyed by URL, not by cache file name, and thumbnailed must be non-null. Only fetched and
        // decoded thumbnails are stored, so a hit means the thumbnail is ready.
        return drawableCache.get(thumbnailed.getThumbnailUrl());
    }

    /*
     * Loads a thumbnail into a drawable from the url given.
     */
    private Drawable loadThumbnail(String url) throws IOException {
        String cacheFileName = buildCacheFileName(url);
        File file = new File(context.getFilesDir().getAbsoluteFile() + "/cache", cacheFileName);

        SdkLog.logInfo(LOG_TAG, "Fetching " + url);

        // An existing file counts as a disk-cache hit whatever its age or content. Only a missing
        // file triggers a download.
        if (!file.exists()) {
            // The empty file is created before the download and is marked for deletion when the VM
            // exits.
            file.createNewFile();
            file.deleteOnExit();
            try {
                downloadToFile(url, file);
            } catch (IOException e) {
                // a partly written file is not kept as a cached thumbnail
                file.delete();
                throw e;
            } finally {
                // a failed download leaves no empty file behind to be taken for a cached thumbnail
                if (file.length() == 0) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                return null;
            }
        }

        SdkLog.logInfo(LOG_TAG, url + " in cache");

        return decodeDrawable(file);
    }

    private String buildCacheFileName(String url) {
        // A URL ending in "/cover.jpg" whose hashCode is 1234 gives "thumb-1234-cover.jpg". The
        // hash keeps apart URLs that share a last segment. A URL with no '/' keeps its whole text,
        // since lastIndexOf returns -1.
        return "thumb-" + url.hashCode() + "-" + url.substring(url.lastIndexOf('/')+1);
    }

    private Drawable decodeDrawable(File cacheFile) {
        // Decode density-aware
        float density = context.getResources().getDisplayMetrics().density;
        // Target edge in pixels, rounded. Density 2.0 gives 45*2.0+0.5 = 90.5, so 90 px, and
        // density 1.5 gives 68 px.
        int size = (int)(45*density + 0.5f); // 45 dips

        // Generate image
        Drawable result = new BitmapDrawable(decodeSampledBitmap(cacheFile, size, size));

        return result;
    }

    private Bitmap decodeSampledBitmap(File bitmapUri, int width, int height) {
        // Query dimensions for determining the scaling factor
        Bitmap image = null;
        try {
            // The first pass only reads the dimensions into outWidth/outHeight, without allocating
            // pixels. That stream is consumed, so the second decode opens a new one.
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(bitmapUri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            } finally {
                closeQuietly(boundsStream);
            }
            // A 400x400 image with a 90 px target doubles to 2 (200 >= 90) and then 4 (100 >= 90),
            // and stops before 8 (50 < 90), so it decodes at 100x100. If the bounds could not be
            // read, outWidth is -1, the loop never runs and sampling stays 1.
            int sampling = 1;

            // Double the sampling factor while the halved image still covers
            // the desired #width/#height.
            while ((boundsOptions.outWidth / sampling / 2) >= width &&
                    (boundsOptions.outHeight / sampling / 2) >= height) {
                sampling *= 2;
            }

            // Load bitmap at determined scaling factor
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampling;
            FileInputStream decodeStream = new FileInputStream(bitmapUri);
            try {
                image = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            } finally {
                closeQuietly(decodeStream);
            }

        } catch (FileNotFoundException e) {
            // Missing file: no bitmap is returned.
        }

        return image;
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // Nothing to do when closing fails.
        }
    }

    /*
     * Fetches the blob of the image at url and stores it in a file.
     */
    private void downloadToFile(String url, File target) throws IOException {
        SdkLog.logDebug(LOG_TAG, "Fetching " + url + " and caching in " + target.getAbsolutePath());
        InputStream ins = null;
        BufferedOutputStream outs = null;
        try {
            // Reads in 5000-byte chunks into a 10000-byte output buffer. The output file is only
            // opened once a stream has been obtained.
            byte[] buff = new byte[5000];
            URL location = new URL(url);
            ins = (InputStream) location.getContent();
            if (ins == null) return;

            outs = new BufferedOutputStream(new FileOutputStream(target), 10000);
            int n = -1;
            while ((n = ins.read(buff)) != -1) {
                outs.write(buff, 0, n);
            }
            SdkLog.logInfo(LOG_TAG, url + " fetched");
        } finally {
            if (ins != null) {
                ins.close();
            }
            if (outs != null) {
                outs.close();
            }
        }
    }

    /**
     * The task takes the objects to fetch, reports progress as one delivered object and has no
     * result. fetchInBackground runs on a worker thread, while onProgressUpdate, and so the
     * listener, runs on the main thread.
     */
    private class ThumbnailTask extends AsyncTask<Thumbnailed, Thumbnailed, Void> {
        private ThumbnailListener listener = null;

        @Override
        protected Void doInBackground(Thumbnailed... thumbnaileds) {
            return fetchInBackground(thumbnaileds);
        }

        @Override
        protected void onProgressUpdate(Thumbnailed... values) {
            publishThumbnail(values);
        }

        private ThumbnailTask(ThumbnailListener listener) {
            this.listener = listener;
        }

        protected Void fetchInBackground(Thumbnailed... params) {
            for (final Thumbnailed thumbnailed : params) {
                // Cancellation is only checked between items, so the current download still
                // completes.
                if (isCancelled()) {
                    break;
                }
                if (thumbnailed.getThumbnailUrl() != null) {
                    // Marked in progress before the fetch. publishThumbnail removes the mark after
                    // delivery.
                    synchronized (inProgressKeys) {
                        inProgressKeys.add(buildCacheFileName(thumbnailed.getThumbnailUrl()));
                    }
                }
                String url = thumbnailed.getThumbnailUrl();
                SdkLog.logInfo(LOG_TAG, "Getting " + url);
                if (url != null && url.length() != 0) {
                    Drawable d = drawableCache.get(url);
                    // The memory cache is checked before the disk cache, and a hit from either is
                    // reported to the listener.
                    if (d == null) {
                        try {
                            d = loadThumbnail(url);
                            if (d != null) {
                                drawableCache.put(url, d);
                            }
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Error happened during download of " + url, e);
                        }
                    }
                    // Only loaded thumbnails are published, so a failed download produces no
                    // callback.
                    if (d != null) {
                        publishProgress(thumbnailed);
                    } else {
                        // a failed fetch may be tried again
                        synchronized (inProgressKeys) {
                            inProgressKeys.remove(buildCacheFileName(url));
                        }
                    }
                } else {
                    SdkLog.logInfo(LOG_TAG, url + " is null or empty. Passed");
                }
            }
            return null;
        }

        protected void publishThumbnail(Thumbnailed... thumbnaileds) {
            // publishProgress is always called with one object, so only the first is used.
            Thumbnailed thumbnailed = thumbnaileds[0];

            deliverThumbnail(thumbnailed);
            // The key is removed after delivery, so a fetchThumbnail call for the same URL made
            // from inside the listener is still skipped.
            synchronized (inProgressKeys) {
                inProgressKeys.remove(buildCacheFileName(thumbnailed.getThumbnailUrl()));
            }
        }

        protected void deliverThumbnail(Thumbnailed thumbnailed) {
            listener.deliverThumbnail(thumbnailed);
        }
    }
}
