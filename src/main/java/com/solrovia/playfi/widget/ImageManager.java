package com.solrovia.playfi.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solrovia.playfi.AppLogger;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageManager {
    private static String TAG = "ImageManager";

    /**
     * In-flight tasks per URL. Several requests for one URL each add their own task until
     * onPostExecute removes it.
     */
    private final Map<String, List<ImageLoadTask>> pendingLoads = new LinkedHashMap<>();
    /**
     * Each URL maps to a softly held list of bitmaps at different sizes, so the garbage collector
     * can drop a URL's whole list under memory pressure. A cleared reference counts as a miss.
     */
    private final Map<String, SoftReference<List<CachedBitmap>>> bitmapCache = new LinkedHashMap<>();
    /**
     * Kept free of duplicates by addListener and notified in registration order.
     */
    private final List<ImageListener> listeners = new ArrayList<>();
    private final ImageLoader loader = ImageLoader.getInstance();


    /*
     * Singleton
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization guarantees there is only one.
         */
        private static final ImageManager INSTANCE = new ImageManager();
    }

    private ImageManager() {}

    public void addListener(ImageListener listener) {
        // contains uses equals, so an equal listener is not added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ImageListener listener) {
        listeners.remove(listener);
    }
    private void notifyLoadStarted(String url) {
        for (ImageListener l : listeners)
            l.onLoadStarted(url);
    }

    private void notifyLoadCompleted(String url) {
        for (ImageListener l : listeners)
            l.onLoadCompleted(url);
    }

    private void notifyLoadCancelled(String url) {
        for (ImageListener l : listeners)
            l.onLoadCancelled(url);
    }

    public void evictCachedBitmap(String url) {
        // Drops every cached size for the URL at once; tasks still in flight add entries again
        // when they finish.
        this.bitmapCache.remove(url);
    }

    public static ImageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * width and height are the view size the bitmap was decoded for, not the bitmap's own size. 0
     * by 0 marks a full-size decode made without a view size.
     */
    private static class CachedBitmap {
        /**
         * Not final so a later decode for the same size can replace the bitmap in place.
         */
        Bitmap bitmap;
        final int width;
        final int height;

        CachedBitmap(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }
    }

    // Cache
    private Bitmap findCachedBitmap(String url, int reqWidth, int reqHeight) {
        // Picks the smallest entry whose recorded size covers the request in both dimensions, else
        // falls back to a 0 by 0 entry. Example: with entries 100x100 and 200x200, a 80x80 request
        // gets 100x100 and 150x150 gets 200x200. A 300x300 request gets the full-size entry if one
        // exists, otherwise null.
        Bitmap bmp = null;

        SoftReference<List<CachedBitmap>> srf = bitmapCache.get(url);
        if (srf != null) {
            List<CachedBitmap> bitmaps = srf.get();
            if (bitmaps != null) {
                CachedBitmap newBmp = null;
                CachedBitmap candidate = null;
                for (CachedBitmap b : bitmaps) {
                    // Thumb
                    if (b.width == 0 && b.height == 0)
                        newBmp = b;

                    // A later entry replaces the candidate only when it is strictly smaller in
                    // both dimensions and still covers the request.
                    if ((candidate == null)
                            && reqWidth <= b.width && reqHeight <= b.height)
                        candidate = b;
                    else if (candidate != null
                            && candidate.width > b.width && candidate.height > b.height
                            && reqWidth <= b.width && reqHeight <= b.height)
                        candidate = b;
                }
                if (candidate != null)
                    bmp = candidate.bitmap;
                else if (newBmp != null)
                    bmp = newBmp.bitmap;
            }
        }

        return bmp;
    }

    private void displayWithLoader(String url, final ImageView view, int placeHolder) {
        // The shared builder is set to this call's placeholder just before each build, so each
        // options object carries its own call's placeholder.
        DisplayImageOptions options = displayOptions.showImageOnLoading(placeHolder).build();
        loader.displayImage(url, view, options);
    }

    private void loadOrFetch(String url, final ImageView view, int placeHolder) {
        // Looks up by the view's current size; the new task reads the size again in onPreExecute.
        Bitmap cachedBmp = findCachedBitmap(url, view.getWidth(), view.getHeight());
        if (cachedBmp == null) {
            ImageLoadTask task = new ImageLoadTask(view, url, placeHolder);

            // A second call for a URL already loading starts another task rather than joining the
            // first.
            List<ImageLoadTask> tasks = pendingLoads.get(url);
            if (tasks == null) {
                tasks = new ArrayList<>();
                pendingLoads.put(url, tasks);
            }
            tasks.add(task);

            task.execute(new Void[]{});
        } else {
            // A cache hit is applied at once, with no listener notification and no tag check.
            view.setImageBitmap(cachedBmp);
        }
    }

    public void displayImage(final String url, final ImageView view, int placeHolder) {
        // Always waits for layout, so a view with no size yet loads after its first layout pass.
        // url must not be null.
        displayImageInternal(url, view, placeHolder, true);
    }

    private void displayImageInternal(final String url, final ImageView view, int placeHolder, boolean useQueue) {
        if (url.startsWith("file://"))
            displayWithLoader(url, view, placeHolder);
        // Possibly in an edittext gaining focus for instance (expanding view's width from 0 to fill parent)
        else if (useQueue && (view.getWidth() <= 0 || view.getHeight() <= 0))
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first callback so the load runs
                            // once. The removal method was renamed in Jelly Bean, hence the
                            // version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // A view still of zero size here matches any cached entry or gets a
                            // full-size decode.
                            loadOrFetch(url, view, placeHolder);
                        }
                    });
        else
            loadOrFetch(url, view, placeHolder);
    }

    /**
     * Cancels every task for the URL with interruption and forgets them. If the shared executor is
     * a ThreadPoolExecutor, it purges cancelled work from the queue, then notifies listeners. A
     * URL with nothing pending does nothing and notifies no one.
     */
    public void cancelPendingLoads(String url) {
        // Cancel pending tasks
        List<ImageLoadTask> tasks = pendingLoads.get(url);
        if (tasks != null) {
            for (ImageLoadTask t : tasks)
                t.cancel(true);
            pendingLoads.remove(url);

            if (BackgroundTask.executor instanceof ThreadPoolExecutor)
                ((ThreadPoolExecutor) BackgroundTask.executor).purge();

            notifyLoadCancelled(url);
        }
    }

    private class ImageLoadTask extends BackgroundTask<Void, Void, Bitmap> {
        /**
         * Weak so a pending download does not keep a discarded view alive; once cleared, the
         * result is only cached.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Captured in onPreExecute and reused as the cache key; left at 0 if the view was already
         * gone, which makes the decode full size.
         */
        private int viewHeight;
        private int viewWidth;
        private final String url;
        private final int placeholderResId;

        ImageLoadTask(ImageView view, String url, int placeholderResId) {
            imageViewRef = new WeakReference<>(view);
            this.url = url;
            this.placeholderResId = placeholderResId;
        }

        @Override
        protected void onPreExecute() {
            // Listeners hear of the start before the placeholder is set.
            ImageManager.this.notifyLoadStarted(this.url);

            ImageView view = imageViewRef.get();
            if (view != null) {
                view.setImageResource(placeholderResId);

                viewWidth = view.getWidth();
                viewHeight = view.getHeight();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... data) {
            Bitmap bmp = null;

            try {
                // Decodes to the size captured in onPreExecute; any failure leaves null.
                bmp = ImageManager.decodeBitmapSafely(this.url, this.viewWidth, this.viewHeight);
            } catch (InterruptedIOException e) {
            } catch (IOException e) {
                // Interruption from cancel(true) arrives as InterruptedIOException and is ignored
                // above. Other I/O errors are logged and also yield null.
                AppLogger.debug(TAG, "IOException for URL [" + this.url + "]");
                AppLogger.logThrowable(e);
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // One less pending load
            List<ImageLoadTask> tasks = pendingLoads.get(this.url);
            if (tasks != null) {
                // The URL's entry goes away with its last task, so cancelPendingLoads then finds
                // nothing pending.
                tasks.remove(this);
                if (tasks.isEmpty())
                    pendingLoads.remove(this.url);
            }

            // The bitmap is cached even if this task was cancelled.
            if (bmp != null) {
                // Update cache
                SoftReference<List<CachedBitmap>> srf = bitmapCache.get(this.url);
                List<CachedBitmap> bitmaps = null;
                if (srf != null)
                    bitmaps = srf.get();
                // Covers both a URL never cached and a list already cleared by the collector,
                // which gets replaced.
                if (bitmaps == null) {
                    bitmaps = new ArrayList<>();
                    bitmapCache.put(this.url, new SoftReference<>(bitmaps));
                }
                // Replace an existing entry of the same size, otherwise add a new one
                boolean carryOn = false;
                // Needs an exact size match, so a view of a new size adds another entry.
                for (CachedBitmap b : bitmaps)
                    if (b.height == viewHeight && b.width == viewWidth) {
                        b.bitmap = bmp;
                        carryOn = true;
                        break;
                    }
                if (!carryOn)
                    bitmaps.add(new CachedBitmap(bmp, viewWidth, viewHeight));
            }

            // Load
            if (!this.isCancelled() && bmp != null) {
                // The bitmap is applied only when the view's tag equals this URL, so a view now
                // showing another URL keeps its image; listeners are notified either way.
                ImageView view = imageViewRef.get();
                if (view != null)
                    if (this.url.equals(view.getTag()))
                        view.setImageBitmap(bmp);
                ImageManager.this.notifyLoadCompleted(this.url);
            }
        }

        @Override
        protected int getPriority() {
            return 2;
        }
    }

    /*
     * Image loading
     */

    private static Bitmap decodeBitmapSafely(String url, int reqWidth, int reqHeight) throws IOException {
        // IllegalArgumentException from the download becomes null; IOExceptions still reach
        // doInBackground.
        Bitmap bmp = null;

        try {
            bmp = downloadBitmap(url, reqWidth, reqHeight);
        } catch (IllegalArgumentException e) {}

        return bmp;
    }

    private static URLConnection openUrlConnection(String url) throws IOException {
        // A malformed string fails here with MalformedURLException, which is an IOException.
        URL actualUrl = new URL(url);
        return actualUrl.openConnection();
    }

    private static void disconnect(URLConnection conn) {
        // Only HTTP connections get an explicit disconnect.
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still cover the
     * request. Example: a 1000 wide, 800 high image with a 200x200 request has halves 500 and 400.
     * At 1 and 2 the quotients are 500/400 and 250/200, both covering 200, so it reaches 4. At 4
     * they are 125/100, the loop stops, and the decode is 250 by 200.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request keeps 1, meaning no subsampling.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static Bitmap downloadBitmap(String fullUrlPath, int reqWidth, int reqHeight) throws IOException {
        URLConnection urlc = openUrlConnection(fullUrlPath);

        InputStream is = null;
        Bitmap bmp;
        try {
            is = urlc.getInputStream();
            // Without a view size the image is decoded at full size in one pass.
            if (reqHeight > 0 && reqWidth > 0) {
                InputStream bis = new BufferedInputStream(is);
                // The mark lets reset rewind over up to 65,536 bytes read by the bounds pass;
                // beyond that reset fails and the connection is reopened.
                bis.mark(1<<16);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(bis,  null, options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // If the stream can't be reset, open a new connection
                try {
                    // Rewinds so the real decode starts again at the first byte.
                    bis.reset();
                } catch (IOException e) {
                    ImageManager.closeQuietly(bis);
                    disconnect(urlc);

                    // A second request for the same URL. is now points at the new stream, so the
                    // finally block closes it.
                    urlc = openUrlConnection(fullUrlPath);
                    bis = urlc.getInputStream();
                    is = bis;
                }

                // The second pass decodes pixels at the computed sample size; decodeStream gives
                // null for data it cannot decode.
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(bis,  null, options);
            } else {
                bmp = BitmapFactory.decodeStream(is);
            }
        } finally {
            // Closes the current stream and disconnects the current connection even when decoding
            // throws.
            ImageManager.closeQuietly(is);
            disconnect(urlc);
        }

        return bmp;
    }

    private static void closeQuietly(Closeable closeable) {
        // Accepts null and ignores close errors.
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ioe) {}
    }

    // Display options for images loaded through the image loader
    private final DisplayImageOptions.Builder displayOptions
            = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565);

    public interface ImageListener {
        void onLoadStarted(String url);

        void onLoadCompleted(String url);

        void onLoadCancelled(String url);
    }
}
