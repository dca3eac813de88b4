/*
 * Mutable record describing one cell of the home screen's local area: a TYPE_ constant, icon and
 * default-background resource ids, title, background, song counts, display and edit flags,
 * attached content, and artist, track and album names. The copy constructor copies every public
 * field. The default background drawable is decoded lazily and held only through a soft reference.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.graphics.drawable.Drawable;

import com.baidu.music.common.BaseApplication;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.lang.ref.SoftReference;

public class LocalCellData {
    //分类标识
    public static final int TYPE_LOCAL_MUSIC = 0;
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_RECENT_HISTORY = 2;
    public static final int TYPE_FAVORITE_PLAYLIST = 3;
    public static final int TYPE_ONLINE_PLAYLIST = 4;
    public static final int TYPE_LOCAL_PLAYLIST = 5;
    public static final int TYPE_NEW_PLAYLIST = 6; //新建歌单

    public int type;

    //Icon.
    public int iconResouceId;

    //背景
    public int bgDefaultResId;
    public String titleName;
    public Drawable backgroundDrawable;
    public String backgroundUrl;

    //歌单总歌曲数.
    public int totalCount = -1;
    public int newCount; //新增数

    //显示内容数据在数组中的位置
    public int showDataPosition;

    //静态
    public boolean staticState;

    //编辑模式
    public boolean inEditionMode;

    public Object cellContentData;

    public String artistName;

    public String trackName;

    public String albumName;

    /**
     * Cache for getDefaultDrawable; the copy constructor does not copy it, so each copy decodes
     * its own drawable.
     */
    private SoftReference<Drawable> defaultBackgroud;


    public LocalCellData() {

    }

    /**
     * A null source leaves every default, including totalCount at -1. Drawable and content fields
     * are copied by reference, so both cells share those objects.
     */
    public LocalCellData(final LocalCellData oldData) {
        if (oldData != null) {
            type = oldData.type;
            iconResouceId = oldData.iconResouceId;
            bgDefaultResId = oldData.bgDefaultResId;
            titleName = oldData.titleName;
            backgroundDrawable = oldData.backgroundDrawable;
            backgroundUrl = oldData.backgroundUrl;
            totalCount = oldData.totalCount;
            newCount = oldData.newCount;
            showDataPosition = oldData.showDataPosition;
            staticState = oldData.staticState;
            inEditionMode = oldData.inEditionMode;
            artistName = oldData.artistName;
            trackName = oldData.trackName;
            albumName = oldData.albumName;
            cellContentData = oldData.cellContentData;
        }
    }

    /**
     * Returns null if decoding runs out of memory; the image memory cache is cleared in that case.
     * After the soft reference is cleared by the collector, the drawable is decoded again.
     */
    public Drawable getDefaultDrawable() {
        Drawable drawable = defaultBackgroud == null ? null : defaultBackgroud.get();

        // Decodes bgDefaultResId on the first call, after a failed decode, and after a reclaim.
        if (drawable == null) {
            try {
                drawable = BaseApplication.getAppContext().getResources().getDrawable(bgDefaultResId);
            } catch (OutOfMemoryError e) {
                ImageFetcherUseHelper.onClearMemoryCache();
            }

            // Only a successful decode is cached, which is why a later call tries again after an
            // OutOfMemoryError.
            if (drawable != null) {
                defaultBackgroud = new SoftReference<Drawable>(drawable);
            }
        }

        return drawable;
    }
}
