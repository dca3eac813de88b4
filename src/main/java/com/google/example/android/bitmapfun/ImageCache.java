/*
 * Keeps decoded bitmaps in an LruCache whose sizes are counted in kilobytes, and maps each key to
 * a file in one disk folder. The fetcher reads and writes those files itself and asks this class
 * only for the File. The disk folder is held to its size only when close() runs, not on each
 * write.
 */
package com.google.example.android.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.MD5Util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The two caches of the image fetcher: bitmaps in memory (an LruCache sized in kilobytes) and the
 * downloaded image files on disk, one file per key named by the key's MD5. close() trims the disk
 * folder to its size, oldest files first.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    /** 5 MB */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;
    /** 20 MB */
    private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 20;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;
    private final long mDiskCacheSize;

    /**
     * Sizes and folder of a cache.
     */
    public static class ImageCacheParams {
        /** kilobytes */
        int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        /**
         * In bytes; only close() checks it.
         */
        long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        File diskCacheDir;

        /**
         * The disk folder is uniqueName under the app's external cache folder, or under the
         * internal one when no external storage is mounted.
         */
        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = getDiskCacheDir(context, uniqueName);
        }

        /**
         * The memory cache gets this share of the memory the app may use, e.g. 0.1f for a tenth.
         */
        public void setMemCacheSizePercent(float percent) {
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes to match sizeOf. For
            // example, 0.1f with a 64 MB heap gives 6554 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry weighs its size in kilobytes, so the limit is in kilobytes. A 100x100
                // ARGB_8888 bitmap (40000 bytes) counts 39, and a bitmap under 1 KB still counts 1
                // so that its weight stays positive.
                int kilobytes = bitmap.getByteCount() / 1024;
                return kilobytes == 0 ? 1 : kilobytes;
            }
        };
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheSize = params.diskCacheSize;
        // The folder is created up front; getDiskCacheFile repeats this in case the folder has
        // been removed since.
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        LogUtil.d(TAG, "memory cache " + params.memCacheSize + " KB, disk cache " + mDiskCacheDir);
    }

    private static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // getExternalCacheDir can still return null, so the internal cache folder is the fallback
        // in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        // Null keys and bitmaps are ignored, since LruCache rejects nulls.
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return mMemoryCache.get(key);
    }

    /**
     * The file of key in the disk cache; it may not exist yet.
     */
    public File getDiskCacheFile(String key) {
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        // The file name is MD5Util.encode(key), so the same key always maps to the same file, and
        // a url and a mark key get separate files.
        return new File(mDiskCacheDir, MD5Util.encode(key));
    }

    public void clearMemCache() {
        mMemoryCache.evictAll();
        LogUtil.d(TAG, "memory cache cleared");
    }

    public void clearDiskCache() {
        // listFiles returns null when the folder is missing or unreadable, which leaves nothing to
        // delete.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        LogUtil.d(TAG, "disk cache cleared");
    }

    /**
     * Deletes the oldest files until the folder fits the disk cache size.
     */
    public void close() {
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // When the folder is under the limit, nothing is sorted or deleted.
        if (total <= mDiskCacheSize) {
            return;
        }
        // Sorts by lastModified, oldest first. Comparing explicitly avoids the overflow of
        // subtracting two longs into an int.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });
        for (File file : files) {
            // Stops as soon as the total fits. For example, 25 MB of files against the 20 MB
            // default deletes the oldest files until at most 20 MB remain. A file that fails to
            // delete is skipped, and its size still counts.
            if (total <= mDiskCacheSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
        LogUtil.d(TAG, "disk cache trimmed to " + total + " bytes");
    }

    public String getDiskDir() {
        return mDiskCacheDir.getAbsolutePath();
    }
}
