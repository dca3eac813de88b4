/*
 * Grid adapter that builds each item's view once per position and keeps it, leaving data binding
 * to a separate update pass. getView gets a holder from the subclass's createGridItemHolder,
 * stores it by position and tags its view; later calls for that position return the same view.
 * renderToView and updateView drive perfromUpdate, which binds only when a holder's needUpdate
 * flag is set, and reset drops the cache.
 */
package com.baidu.music.pad.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.music.common.java.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;

import java.util.Map;

public abstract class SoloGridAdapter extends BaseAdapter {

    private Map<Integer, SoloGridItemHolder> mGridItemHolders = new HashMap<Integer, SoloGridItemHolder>();
    private final String TAG = this.getClass().getSimpleName();

    /**
     * convertView is ignored, and a cached position returns its own view untouched, so no binding
     * happens here. Returns null when the count is 0. New holders start with needUpdate false and
     * create is not followed by update.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() <= 0) {
            LogUtil.w(TAG, "item count = 0");
            return null;
        }

        SoloGridItemHolder itemViewHolder = mGridItemHolders.get(position);
        if (itemViewHolder == null) {
            itemViewHolder = createGridItemHolder();
            View ret = itemViewHolder.create(position);
            itemViewHolder.setContentView(ret);
            itemViewHolder.position = position;
            mGridItemHolders.put(position, itemViewHolder);
            ret.setTag(R.id.tag_viewholder, itemViewHolder);
            return ret;
        } else // 有缓存，重用convertView
        {
            return itemViewHolder.convertView;
        }
    }

    public void renderToView() {
        // Visits every cached holder, whatever its position.
        for (SoloGridItemHolder itemHolder : mGridItemHolders.values()) {
            if (itemHolder != null) {
                // Only holders whose needUpdate flag is already set are rebound.
                itemHolder.perfromUpdate(itemHolder.position);
            }
        }
    }

    public abstract SoloGridItemHolder createGridItemHolder();

    /**
     * Sets the flag first, so the holder rebinds even if it was not marked.
     */
    public void updateView(int position) {
        // Ignores negative positions; positions with no cached holder are skipped below.
        if (position < 0) {
            return;
        }
        SoloGridItemHolder itemHolder = mGridItemHolders.get(position);
        if (itemHolder != null) {
            itemHolder.needUpdate = true;
            itemHolder.perfromUpdate(itemHolder.position);
        }
    }

    /**
     * The next getView for each position then creates a fresh holder and view.
     */
    public void reset() {
        mGridItemHolders.clear();
    }
}
