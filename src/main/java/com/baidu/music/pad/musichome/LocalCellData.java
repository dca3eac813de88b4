/*
 * Holds the display state of one cell on the local music home page: its type constant, title, icon
 * and background resources, counts, the track shown in it and an arbitrary content object. The
 * controller fills the counts and track fields. The copy constructor duplicates a cell, and
 * getDefaultDrawable loads the default background on demand and keeps it only through a soft
 * reference.
 */
package com.baidu.music.pad.musichome;

import android.graphics.drawable.Drawable;

import com.baidu.music.common.BaseApplication;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.lang.ref.SoftReference;

/**
 * local cell data
 */
public class LocalCellData {
	/**
     * cell types
     */
    public final static int TYPE_LOCAL_MUSIC = 0;
    public final static int TYPE_DOWNLOAD = 1;
    public final static int TYPE_RECENT_HISTORY = 2;
    public final static int TYPE_FAVORITE_PLAYLIST = 3;
    public final static int TYPE_ONLINE_PLAYLIST = 4;
    public final static int TYPE_LOCAL_PLAYLIST = 5;
    public final static int TYPE_NEW_PLAYLIST = 6;
    
	public int type;
	public int iconResouceId;
	public int bgDefaultResId;
	public String titleName;
	public Drawable backgroundDrawable;
	public String backgroundUrl; // 在线歌单的动态封面url
	/**
	 * Starts at -1 until a controller obtain method writes a real count; those methods write 0
	 * rather than -1 when nothing is found.
	 */
	public int totalCount = -1;  
	public int newCount; // for online playlist 此歌单下新增歌曲数量
	public int showDataPosition; // 本地所有歌曲cell 随机显示歌曲用
	public boolean staticState; // 某些状态需要记忆
	public boolean inEditionMode;
	// for display content
	public String artistName;
	public String trackName;
	public String albumName;
	public Object cellContentData;
	
	public LocalCellData() {
	    
	}
	
	/**
	 * Copies field by field, so the drawable, strings and cellContentData are shared with src
	 * rather than cloned; the cached default background is not copied, and a null src leaves the
	 * defaults in place.
	 */
	public LocalCellData(LocalCellData src) {
	    if (src != null) {
	        type = src.type;
	        iconResouceId = src.iconResouceId;
	        bgDefaultResId = src.bgDefaultResId;
	        titleName = src.titleName;
	        backgroundDrawable = src.backgroundDrawable;
	        backgroundUrl = src.backgroundUrl;
	        totalCount = src.totalCount;
	        newCount = src.newCount;
	        showDataPosition = src.showDataPosition;
	        staticState = src.staticState;
	        inEditionMode = src.inEditionMode;
	        artistName = src.artistName;
	        trackName = src.trackName;
	        albumName = src.albumName;
	        cellContentData = src.cellContentData;
	        
	    }
	}
	
	/*
	 * 默认背景
	 */
	private SoftReference<Drawable> defaultBackgroud;
	
	/**
	 * Returns the cached drawable while the soft reference still holds it; otherwise reloads
	 * bgDefaultResId, and if that runs out of memory clears the image cache and returns null
	 * without caching anything.
	 */
	public Drawable getDefaultDrawable() {
	    Drawable result = defaultBackgroud == null ? null : defaultBackgroud.get();
	    if (result == null) {
	        try {
                 result = BaseApplication.getAppContext().getResources().getDrawable(bgDefaultResId);
            } catch (OutOfMemoryError e) {
                ImageFetcherUseHelper.onClearMemoryCache();
            }
            if (result != null) {
                defaultBackgroud = new SoftReference<Drawable>(result);
            }
	    }
            
        return result;
	}
	
	
}
