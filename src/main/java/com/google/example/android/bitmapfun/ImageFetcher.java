/*
 * Ties each ImageView to at most one BitmapWorkerTask through mTasks. loadImage cancels a view's
 * older task, answers from memory when it can, and otherwise starts a task. The task reads the
 * disk file or downloads it, decodes it, fills both caches and hands the bitmap back on the UI
 * thread. Pause and exit flags shared by all tasks let the UI hold work back or drop it. Without
 * addImageCache, tasks skip both caches and download into memory.
 */
package com.google.example.android.bitmapfun;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews: from the memory cache (when the params ask for it), else on a
 * background task from the disk cache or over HTTP, decoded with BitmapFactory down to the image
 * size. An image is known by its url and also by the params' mark key (e.g. "2#album"), so a load
 * without a url shows what was last loaded under that mark key. Meanwhile the view shows the
 * loading bitmap. A view that gets a new load drops the late result of its old one.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    /**
     * Milliseconds of the cross-fade from transparent to a freshly loaded bitmap.
     */
    private static final int FADE_IN_TIME = 200;
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int HTTP_TIMEOUT = 15 * 1000;
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private final Resources mResources;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * volatile because the UI thread sets it while pool threads read it outside any lock.
     */
    private volatile boolean mExitTasksEarly = false;
    /**
     * Guarded by mPauseWorkLock; tasks wait on that lock while this is true.
     */
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /** the task loading into each view; UI thread only */
    private final Map<ImageView, BitmapWorkerTask> mTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

    public ImageFetcher(Context context) {
        mResources = context.getResources();
    }

    /**
     * The cache is made once; the fetcher itself lives as long as the app, so no fragment is
     * needed to keep it over activity restarts.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // A second call keeps the first cache and ignores its params; fragmentManager is not used.
        if (mImageCache == null) {
            mImageCache = new ImageCache(cacheParams);
        }
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setDefaultLoadingImage(int resId) {
        try {
            // decodeResource returns null for a resource it cannot decode. On OutOfMemoryError the
            // memory cache is emptied, and the previous loading bitmap stays.
            mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
        } catch (OutOfMemoryError e) {
            clearCache();
        }
    }

    /**
     * Images are decoded down to about this size; 0 keeps the full size.
     */
    public void setImageSize(int width, int height) {
        // Set this before loading, because tasks read these values when they decode.
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * While paused (e.g. during a fling) the tasks wait before they load.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            // Only resuming needs notifyAll. Pausing needs no wake-up, because tasks check the
            // flag before they wait.
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While set (the activity is paused) the tasks end without loading.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Also lifts any pause, so that waiting tasks wake, see the exit flag and end.
        setPauseWork(false);
    }

    /** empties the memory cache */
    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearMemCache();
        }
    }

    /** deletes the downloaded files */
    public void clearHttpCacheAndDiskCache() {
        if (mImageCache != null) {
            mImageCache.clearDiskCache();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    /**
     * UI thread. data is the url (may be empty when only the mark key is known).
     */
    public void loadImage(Object data, ImageView imageView, ImageFetcherParams params) {
        if (imageView == null) {
            return;
        }
        if (params == null) {
            params = new ImageFetcherParams.Builder().build();
        }
        String url = data == null ? null : data.toString();
        String markKey = params.markKey;
        // The url wins as the key; the mark key is used only when the url is empty. For example,
        // an empty url with mark key "2#album" looks up "2#album" in memory and on disk.
        String key = !TextUtil.isEmpty(url) ? url : markKey;

        BitmapWorkerTask old = mTasks.get(imageView);
        if (old != null) {
            // A stored task's mKey is never empty, because no task is started for an empty key.
            // Only a live task for the same key is kept; a different key or a cancelled task is
            // replaced.
            if (old.mKey.equals(key) && !old.isCancelled()) {
                // the same image is on its way already
                return;
            }
            // The cancelled task's result is never shown, since AsyncTask skips onPostExecute once
            // a task is cancelled. The interrupt wakes the task if it is waiting in a pause.
            old.cancel(true);
            mTasks.remove(imageView);
        }

        // With neither a url nor a mark key there is nothing to load, so the view only gets the
        // loading image.
        if (TextUtil.isEmpty(key)) {
            showLoading(imageView, params);
            return;
        }

        Bitmap bitmap = null;
        // Memory is skipped when the params turn it off or when no cache was added.
        if (params.useMemoryCache && mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(key);
        }
        if (bitmap != null) {
            // A memory hit is shown at once and without the fade, since no task is involved.
            showLoaded(imageView, bitmap, params, false);
            return;
        }

        showLoading(imageView, params);
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, key, url, markKey, params);
        // Registered before execute, so that onPostExecute can recognise this task as the view's
        // current one.
        mTasks.put(imageView, task);
        task.execute();
    }

    private void showLoading(ImageView imageView, ImageFetcherParams params) {
        // With autoShow off the view is left untouched, and only the callback in showLoaded
        // reports results.
        if (!params.autoShow) {
            return;
        }
        // The params' own loading bitmap takes precedence over the fetcher's default. With
        // neither, the view keeps what it showed.
        Bitmap loading = params.loadingBitmap != null ? params.loadingBitmap : mLoadingBitmap;
        if (loading != null) {
            if (params.mLoadingBitmapScale != null) {
                imageView.setScaleType(params.mLoadingBitmapScale);
            }
            imageView.setImageBitmap(loading);
        }
    }

    private void showLoaded(ImageView imageView, Bitmap bitmap, ImageFetcherParams params, boolean fade) {
        if (params.autoShow) {
            if (params.mLoadedBitmapScale != null) {
                imageView.setScaleType(params.mLoadedBitmapScale);
            }
            // The fade is used only for results that arrive from a task, and only if the params
            // ask for it.
            if (fade && params.fadeIn) {
                TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap)
                });
                drawable.setCrossFadeEnabled(true);
                imageView.setImageDrawable(drawable);
                drawable.startTransition(FADE_IN_TIME);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        // The callback runs even when autoShow is off, so callers can place the bitmap themselves.
        if (params.mCallback != null) {
            params.mCallback.onCompleted(imageView, bitmap);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView mImageView;
        private final String mKey;
        private final String mUrl;
        private final String mMarkKey;
        private final ImageFetcherParams mParams;
        /** read on the UI thread, the task sees these values even if the params change later */
        private final boolean mUseMemoryCache;
        private final Bitmap.Config mConfig;

        BitmapWorkerTask(ImageView imageView, String key, String url, String markKey,
                ImageFetcherParams params) {
            mImageView = imageView;
            mKey = key;
            mUrl = url;
            mMarkKey = markKey;
            mParams = params;
            mUseMemoryCache = params.useMemoryCache;
            mConfig = params.imageQuality;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Blocks while work is paused; setPauseWork(false) wakes the task through notifyAll.
            // If cancel(true) interrupts the wait, the task returns null, which is never delivered
            // because the task is cancelled.
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            // Exiting early ends the task before any disk or network work, and its null result
            // shows nothing.
            if (isCancelled() || mExitTasksEarly) {
                return null;
            }

            ImageCache cache = mImageCache;
            Bitmap bitmap = null;
            File file = cache != null ? cache.getDiskCacheFile(mKey) : null;
            // A file already on disk is decoded first. A file that fails to decode falls through
            // to a fresh download when a url is known.
            if (file != null && file.exists()) {
                bitmap = decodeFile(file, mConfig);
            }
            // A load with only a mark key never downloads. It can only find the file that an
            // earlier url load copied under the mark key.
            if (bitmap == null && !TextUtil.isEmpty(mUrl) && !isCancelled() && !mExitTasksEarly) {
                // With a cache, the image is downloaded to its file first so that later loads find
                // it on disk. Without a cache, it is held only in memory as bytes.
                if (file != null) {
                    if (downloadToFile(mUrl, file)) {
                        bitmap = decodeFile(file, mConfig);
                    }
                } else {
                    byte[] bytes = download(mUrl);
                    if (bytes != null) {
                        bitmap = decodeBytes(bytes, mConfig);
                    }
                }
            }
            if (bitmap == null || cache == null) {
                return bitmap;
            }
            // kept under the mark key too, for loads that know only the mark key
            if (!TextUtil.isEmpty(mMarkKey) && !mMarkKey.equals(mKey) && file != null && file.exists()) {
                copyFile(file, cache.getDiskCacheFile(mMarkKey));
            }
            if (mUseMemoryCache) {
                // Stored under both keys, and LruCache counts the same bitmap once per key against
                // its limit.
                cache.addBitmapToMemCache(mKey, bitmap);
                if (!TextUtil.isEmpty(mMarkKey)) {
                    cache.addBitmapToMemCache(mMarkKey, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A result from a task that is no longer the view's current one is dropped here.
            if (mTasks.get(mImageView) != this) {
                return;
            }
            mTasks.remove(mImageView);
            // A failed load leaves the loading image in place and calls no callback.
            if (bitmap != null && !mExitTasksEarly) {
                showLoaded(mImageView, bitmap, mParams, true);
            }
        }
    }

    // ------------------------------------------------------------------ http

    private boolean downloadToFile(String url, File file) {
        // Downloads into a .tmp sibling and renames it only after the whole body is written, so a
        // broken download never leaves a partial file under the cache name.
        File temp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = openConnection(url);
            // Any status other than 200 counts as failure and leaves no file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d(TAG, "http " + connection.getResponseCode() + " for " + url);
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            copy(in, out);
            // Closed here so the data is flushed before the rename; setting it to null keeps
            // finally from closing it twice.
            out.close();
            out = null;
            return temp.renameTo(file);
        } catch (IOException e) {
            LogUtil.d(TAG, "download failed " + url + ": " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // Always removes the temp file. After a successful rename nothing is left under that
            // name, so this only cleans up after failures.
            temp.delete();
        }
    }

    private byte[] download(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = openConnection(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d(TAG, "http " + connection.getResponseCode() + " for " + url);
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole body is held in memory; this path is used only when there is no cache
            // folder.
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.d(TAG, "download failed " + url + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT);
        connection.setReadTimeout(HTTP_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int count;
        // read returns -1 at the end of the stream; shorter reads are written as they come.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static void copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
        } catch (IOException e) {
            // A partly written copy is deleted, so a later mark-key load does not find a truncated
            // file.
            to.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    // ------------------------------------------------------------------ decode

    private Bitmap decodeFile(File file, Bitmap.Config config) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and allocates no pixels, so
            // the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            clearCache();
            return null;
        }
    }

    private Bitmap decodeBytes(byte[] bytes, Bitmap.Config config) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Same two-pass decode as decodeFile, working on the downloaded bytes.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {
            clearCache();
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least the image size.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        // Without a target size on either side, images decode at full size.
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return inSampleSize;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        // Doubles while the halved image still covers the target on both sides. For example,
        // 1000x800 with a 200x200 target: 2 gives 500x400, 4 gives 250x200, and 8 would give
        // 125x100, so 4 is returned.
        while (height / (inSampleSize * 2) >= mImageHeight && width / (inSampleSize * 2) >= mImageWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
