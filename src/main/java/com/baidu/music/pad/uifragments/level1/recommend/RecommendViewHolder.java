/*
 * Holds the single inflated recommendation content layout and the gallery and three grids inside
 * it, so the fragment and its adapters share the same views. Views are created lazily: the first
 * getContentView call inflates the layout, and each create method looks up and caches its widget
 * on first use. The destroy, lock, unlock and activate calls reach only widgets that a create call
 * has already resolved.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.widget.ComboGallery;
import com.baidu.music.pad.widget.ComboGridLayout;

/**
 * 保存推荐界面中的layout,方便其他adapter从这里取布局，防止出现重复new新对象
 *
 */
public class RecommendViewHolder {

    /**
     * Parent used only for layout parameters when inflating; the content view is not attached to
     * it here.
     */
    private ViewGroup mRoot;
    private View mContentView;

    // gallery
    private ComboGallery mComboGallery;
    // new album
    private ComboGridLayout mGridNewAlbum;
    // hot playlist
    private ComboGridLayout mGridHotPlaylist;
    // hot artist
    private ComboGridLayout mGridHotArtist;

    public RecommendViewHolder(ViewGroup root) {
        mRoot = root;
    }

    /**
     * Inflates with the application context at most once; it is synchronized so that concurrent
     * first calls cannot inflate twice.
     */
    public synchronized View getContentView() {
        if (mContentView == null) {
            mContentView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.recommend_content_layout, mRoot, false);
            WindowUtil.resizeRecursively(mContentView);
        }

        return mContentView;
    }

    /**
     * Looks up the gallery once and returns the same instance after that; calling it forces the
     * content layout to inflate.
     */
    public ComboGallery createComboGallery() {
        if (mComboGallery == null) {
            mComboGallery = (ComboGallery) getContentView().findViewById(
                    R.id.recommend_combo_gallery);
        }
        return mComboGallery;
    }

    public ComboGridLayout createGridNewAlbum() {
        if (mGridNewAlbum == null) {
            mGridNewAlbum = (ComboGridLayout) getContentView().findViewById(
                    R.id.recommend_combo_grid_new_album);
        }
        return mGridNewAlbum;
    }

    public ComboGridLayout createGridHotPlaylist() {
        if (mGridHotPlaylist == null) {
            mGridHotPlaylist = (ComboGridLayout) getContentView().findViewById(
                    R.id.recommend_combo_grid_playlist);
        }
        return mGridHotPlaylist;
    }

    public ComboGridLayout createGridHotArtist() {
        if (mGridHotArtist == null) {
            mGridHotArtist = (ComboGridLayout) getContentView().findViewById(
                    R.id.recommend_combo_grid_hot_artist);
        }
        return mGridHotArtist;
    }

    /**
     * Destroys only the widgets already looked up, and leaves the content view and the cached
     * references in place.
     */
    public void onDestroy() {
        if (mComboGallery != null) {
            mComboGallery.onDestroy();
        }
        if (mGridNewAlbum != null) {
            mGridNewAlbum.onDestroy();
        }
        if (mGridHotArtist != null) {
            mGridHotArtist.onDestroy();
        }
        if (mGridHotPlaylist != null) {
            mGridHotPlaylist.onDestroy();
        }
    }
    
    /**
     * Does nothing until createComboGallery has been called; the same holds for unlockGallery and
     * activeGallery.
     */
    public void lockGallery(){
    	if(mComboGallery != null){
    		mComboGallery.lock();
    	}
    }
    
    public void unlockGallery(){
    	if(mComboGallery != null){
    		mComboGallery.unlock();
    	}
    }
    
    public void activeGallery(){
    	if(mComboGallery != null){
    		mComboGallery.active();
    	}
    }

}
