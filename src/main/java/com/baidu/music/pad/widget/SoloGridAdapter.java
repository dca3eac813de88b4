/*
 * Grid adapter base that creates one SoloGridItemHolder per position, caches it by position, and
 * returns the same item view on every later getView call instead of recycling convertView.
 * Subclasses supply holders through createGridItemHolder. renderToView and updateView push data
 * into the cached views through each holder's perfromUpdate, and reset drops the cache so views
 * are built again.
 */
package com.baidu.music.pad.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;

import java.util.Map;

public abstract class SoloGridAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    private Map<Integer, SoloGridItemHolder> mGridItemHolders = new HashMap<Integer, SoloGridItemHolder>();

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() <= 0) {
            LogUtil.w(TAG, "item count = 0");
            return null;
        }

        SoloGridItemHolder item = mGridItemHolders.get(position);
        if (item == null) {
            item = createGridItemHolder();
            View itemView = item.create(position);
            item.setContentView(itemView);
            item.position = position;
            mGridItemHolders.put(position, item);

            // The holder is attached under tag_viewholder so code holding only the view can reach
            // it.
            itemView.setTag(R.id.tag_viewholder, item);
            return itemView;
        } else {
            return item.convertView;
        }
    }

    public abstract SoloGridItemHolder createGridItemHolder();

    public void renderToView() {
        // Looks up keys 0 to size minus one, which reaches every holder when cached positions run
        // from 0 without gaps; each holder updates only if its needUpdate flag is set.
        for (int i = 0; i < mGridItemHolders.size(); i++) {
            SoloGridItemHolder item = mGridItemHolders.get(i);
            if (item != null)
                    item.perfromUpdate(item.position);
        }
    }

    /**
     * The bound is the number of cached holders, not getCount(); setting needUpdate first forces
     * the update even when none was pending.
     */
    public void updateView(int position) {
        if (position < 0 || position >= mGridItemHolders.size())
            return;

        SoloGridItemHolder item = mGridItemHolders.get(position);
        if (item != null) {
            item.needUpdate = true;
            item.perfromUpdate(item.position);
        }

    }

    public void reset() {
        mGridItemHolders.clear();
    }

    /**
     * Only stored and returned here; the adapter itself never reads it.
     */
    private boolean mIsUpdating;

    public void setUpdateState(boolean update){
        mIsUpdating = update;
    }

    public boolean isUpdateState() {
        return mIsUpdating;
    }

}
