/*
 * Base for one grid item: create builds the view, update binds data, and perfromUpdate calls
 * update once each time needUpdate is raised.
 */
package com.baidu.music.pad.view;

import android.view.View;

public abstract class SoloGridItemHolder {
    public View convertView;
    public int position;
    public boolean needUpdate;

    /**
     * 必须调该方法!
     */
    public void setContentView(View convertView) {
        this.convertView = convertView;
    }

    /**
     * 仅用于创建Item的View，而不绑定数据！
     */
    public abstract View create(int position);

    /**
     * 仅用于更新View的数据！
     */
    public abstract void update(int position);

    /**
     * The flag is cleared before update runs, so each raise of needUpdate gives at most one update
     * call.
     */
    public void perfromUpdate(int position) {
        if (needUpdate) {
            needUpdate = false;
            update(position);
        }
    }
}
