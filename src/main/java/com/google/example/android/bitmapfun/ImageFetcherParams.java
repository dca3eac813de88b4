/*
 * Holds the per-request options for loading an image into an ImageView. These are the placeholder
 * bitmap, scale types for the loading and loaded states, a cache key built from a type plus name
 * parts, the memory-cache, auto-show and fade-in flags, the bitmap config, and a completion
 * callback. Most fields are package-private, so other classes in this package read them directly.
 * Builder creates a defaulted instance in its constructor, and its setters mutate that same
 * instance. build hands out that instance itself, not a copy.
 */
package com.google.example.android.bitmapfun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.baidu.music.common.BaseApplication;

public class ImageFetcherParams
{
    /** 正在加载界面的图片 */
    Bitmap loadingBitmap;

    /**
     * 正在加载界面的图片的缩放方法
     * 
     * @see android.widget.ImageView.ScaleType
     */
    ScaleType mLoadingBitmapScale;

    /**
     * 加载完成界面的图片的缩放方法
     * 
     * @see android.widget.ImageView.ScaleType
     */
    ScaleType mLoadedBitmapScale;

    /**
     * TYPE_NONE makes both setMarkKey and getMarkKey produce an empty key.
     */
    public static final int TYPE_NONE = 0;
    /**
     * 歌手、乐队图片
     */
    public static final int TYPE_ARTIST = 1;
    /**
     * 专辑图片
     */
    public static final int TYPE_ALBUM = 2;
    /**
     * 主题图片
     */
    public static final int TYPE_TOPIC = 3;
    /**
     * 歌单图片
     */
    public static final int TYPE_PLAYLIST = 4;
    /**
     * 焦点图图片
     */
    public static final int TYPE_FOCUS = 5;
    /**
     * 单曲图片
     */
    public static final int TYPE_SONG = 6;

    /**
     * use 图片
     */
    public static final int TYPE_USE = 7;

    /**
     * 图片的标示
     */
    String markKey;

    /**
     * 图片标示的各个组成部分
     */
    String[] markKeyNames;

    /**
     * 图片的类型
     */
    int markType;

    /**
     * 是否使用内存缓存
     */
    boolean useMemoryCache;

    /**
     * 是否自动显示图片
     */
    boolean autoShow;

    /**
     * 将加载的图片转换到制定的格式
     */
    public Bitmap.Config imageQuality;

    boolean fadeIn;

    /**
     * 图片下载完的回调函数
     */
    public static interface Callback
    {
        /**
         * @param imageView 接收图片的View控件
         * @param bitmap 接收到的图片
         */
        public void onCompleted(ImageView imageView, Bitmap bitmap);
    }

    Callback mCallback;

    public Bitmap getLoadingBitmap()
    {
        return loadingBitmap;
    }

    public ScaleType getLoadingScaleType()
    {
        return mLoadingBitmapScale;
    }

    public ScaleType getLoadedScaleType()
    {
        return mLoadedBitmapScale;
    }

    /**
     * 以制定markKey 为图片的标志
     * 
     * @param markKey
     */
    public void setMarkKey(int type, String... markKey)
    {
        // Keeps a reference to the caller's varargs array; it is not copied.
        markKeyNames = markKey;
        String markKeyValue = "";
        // Prefixes each part with '#'. For example, type 2 with parts "a" and "b" gives "2#a#b",
        // and no parts gives just "2".
        for (int i = 0; i < markKey.length; i++)
        {
            markKeyValue = markKeyValue + "#" + markKey[i];
        }
        this.markKey = type + markKeyValue;
        // Runs after the key is built, so TYPE_NONE always ends with "" no matter which parts were
        // passed.
        if (type == TYPE_NONE)
        {
            this.markKey = "";
        }
        markType = type;
    }

    /**
     * Builds a single-part key without reading or changing any instance state. getMarkKey(2, "a")
     * returns "2#a", the same key setMarkKey(2, "a") stores.
     */
    public String getMarkKey(int type, String markKey)
    {
        if (type == TYPE_NONE)
        {
            return "";
        }
        return type + "#" + markKey;
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    /**
     * Fluent builder. Every setter returns this, so calls can be chained before build.
     */
    public static class Builder
    {
        ImageFetcherParams params;

        /**
         * Defaults are created here, so params is never null when the setters run.
         */
        public Builder()
        {
            params = buildDefault();
        }

        public Builder setAutoShow(boolean autoShow)
        {
            params.autoShow = autoShow;
            return this;
        }

        /**
         * Decodes the resource through the application context. On OutOfMemoryError the shared
         * memory cache is cleared and loadingBitmap keeps its previous value, null by default. Any
         * other exception is swallowed the same way.
         */
        public Builder setLoadingBitmap(int resId)
        {
            try
            {
                params.loadingBitmap = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), resId);
            }
            catch (OutOfMemoryError e)
            {
                ImageFetcherUseHelper.onClearMemoryCache();
            }
            catch (Exception e)
            {
            }
            return this;
        }

        public Builder setLoadingScaleType(ScaleType scaleType)
        {
            params.mLoadingBitmapScale = scaleType;
            return this;
        }

        public Builder setLoadedScaleType(ScaleType scaleType)
        {
            params.mLoadedBitmapScale = scaleType;
            return this;
        }

        /**
         * A null config is ignored, so the ARGB_8888 default stays in place.
         */
        public Builder setImageQuality(Bitmap.Config config)
        {
            if (config != null)
            {
                params.imageQuality = config;
            }
            return this;
        }

        /**
         * Returns the builder's own instance. Setter calls made on the builder afterwards still
         * change the object already returned.
         */
        public ImageFetcherParams build()
        {
            return params;
        }

        /**
         * Replaces params with a fresh object, discarding anything set earlier. Fields not set
         * here keep Java defaults: useMemoryCache is false, markType is 0 (TYPE_NONE), and
         * loadingBitmap is null. markKey is null rather than "" until setMarkKey runs.
         */
        public ImageFetcherParams buildDefault()
        {
            params = new ImageFetcherParams();
            params.autoShow = true;
            params.mLoadingBitmapScale = ScaleType.CENTER_INSIDE;
            params.mLoadedBitmapScale = ScaleType.FIT_XY;
            params.imageQuality = Bitmap.Config.ARGB_8888;
            params.fadeIn = true;//在图片加载出来之后是否有动画
            params.markKey = null;
            params.mCallback = null;
            return params;
        }

        public Builder setMemoryCache(boolean useMemoryCache)
        {
            params.useMemoryCache = useMemoryCache;
            return this;
        }
    }
}
