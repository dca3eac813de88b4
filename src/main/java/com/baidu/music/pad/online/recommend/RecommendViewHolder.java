/*
 * Lazily inflates the recommendation content layout and caches the gallery and the two grids found
 * in it, so the fragment and adapters share one set of views. getContentView inflates once, and
 * each create method looks its view up once through it. lock, unlock, active and onDestroy act
 * only on views already looked up.
 */
package com.baidu.music.pad.online.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.view.ComboGallery;
import com.baidu.music.pad.view.ComboGridLayout;

public class RecommendViewHolder {

    private ViewGroup mRoot;

    private View mContentView;

    private ComboGallery mComboGallery;

    private ComboGridLayout mGridNewAlbum;

    private ComboGridLayout mGridHotArtist;

    public RecommendViewHolder(ViewGroup rootView) {
        mRoot = rootView;
    }

    /**
     * mRoot is passed only for layout parameters; attachToRoot is false, so the caller must add
     * the view to a container. Synchronized so two callers cannot inflate it twice.
     */
    public synchronized View getContentView() {
        if (mContentView == null) {
            mContentView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.recommend_content_layout, mRoot, false);
            WindowUtil.resizeRecursively(mContentView);
        }
        return mContentView;
    }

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

    public ComboGridLayout createGridHotArtist() {
        if (mGridHotArtist == null) {
            mGridHotArtist = (ComboGridLayout) getContentView().findViewById(
                    R.id.recommend_combo_grid_hot_artist);
        }
        return mGridHotArtist;
    }

    /**
     * Views never requested through a create method stay null and are skipped.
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
    }

    public void lockGallery() {
        if (mComboGallery != null) {
            mComboGallery.lock();
        }
    }

    public void unlockGallery() {
        if (mComboGallery != null) {
            mComboGallery.unlock();
        }
    }

    public void activeGallery() {
        if (mComboGallery != null) {
            mComboGallery.active();
        }
    }
}
