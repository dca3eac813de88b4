/*
 * Static facade over one shared ImageFetcher for the whole app. onCreate must run first to create
 * the fetcher. onInit then attaches the memory and disk cache and the default image. The
 * activity-lifecycle methods pause, resume or close that work. All methods except onInit check for
 * the fetcher and silently do nothing when it is missing.
 */
package com.google.example.android.bitmapfun;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.baidu.music.common.log.LogUtil;

public class ImageFetcherUseHelper
{
    private static final String TAG = ImageFetcherUseHelper.class.getSimpleName();

    /**
     * Created once by onCreate and never reset in this class. onActivityDestory closes its cache
     * but keeps the instance.
     */
    private static ImageFetcher mImageFetcher;

    /** 图片在磁盘缓存中的存储路径 */
    private static final String IMAGE_CACHE_DIR = "BaiduMusicPad/image";

    /** 内存缓存占应用内存的比例 */
    private static final float MEM_CACHE_SIZE_PERCENT = 0.10f;

    private static void log(String msg)
    {
        LogUtil.d(TAG, "[bitmapfun] : " + msg);
    }

    /**
     * Repeated calls keep the first fetcher and the context it was built with. Later contexts are
     * ignored.
     */
    public final static void onCreate(Context context)
    {
        if(mImageFetcher == null)
            mImageFetcher = new ImageFetcher(context);
        log("onCreate " + mImageFetcher);
    }

    /**
     * Requires onCreate to have run, since mImageFetcher is used here without a null check.
     * cacheParams stores images under IMAGE_CACHE_DIR.
     */
    public final static void onInit(Activity activity, int startDefaultNum)
    {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(MEM_CACHE_SIZE_PERCENT); // Set memory cache to 10% of app memory

        mImageFetcher.setDefaultLoadingImage(startDefaultNum);
        // The cache is attached through this activity's FragmentManager.
        mImageFetcher.addImageCache(activity.getFragmentManager(), cacheParams);
        log("onInit Activity=" + activity + "defaultDrawableId=" + startDefaultNum);
    }

    /**
     * Forwards only the pause flag. Unlike onActivityPause, it leaves exit-early unchanged.
     */
    public final static void onPauseFetcher(boolean isPause)
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.setPauseWork(isPause);
            log("onPauseFetcher isPause = " + isPause);
        }
    }

    /**
     * Sets both pause and exit-early. onActivityResume clears the same two flags, so the two calls
     * are meant to be paired.
     */
    public final static void onActivityPause()
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.setPauseWork(true);
            mImageFetcher.setExitTasksEarly(true);
            log("onActivityPause");
        }
    }

    public final static void onActivityResume()
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(false);
            log("onActivityResume");
        }
    }

    public final static void onActivityDestory()
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.closeCache();
            log("onActivityDestory");
        }
    }

    public final static void loadImage(String url, ImageView heardImg, ImageFetcherParams params)
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.loadImage(url, heardImg, params);
        }
    }

    public final static void setDefaultBitmap(int resId)
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.setDefaultLoadingImage(resId);
        }
    }

    public final static void initImage(int width, int height)
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.setImageSize(width, height);
        }
    }

    /**
     * Also called by ImageFetcherParams.Builder.setLoadingBitmap when decoding the placeholder
     * runs out of memory.
     */
    public static void onClearMemoryCache()
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.clearCache();
        }
    }
    
    public static void clearDiskCache()
    {
        if (mImageFetcher != null)
        {
            mImageFetcher.clearHttpCacheAndDiskCache();
        }
    }

    /**
     * Returns null when there is no fetcher or the fetcher has no image cache. Otherwise it
     * returns the cache's disk directory.
     */
    public static String getCacheDiskDir(){
        if (mImageFetcher != null)
        {
            if(mImageFetcher.getImageCache() != null){
                return mImageFetcher.getImageCache().getDiskDir();
            }
        }
        return null;
    }
}
