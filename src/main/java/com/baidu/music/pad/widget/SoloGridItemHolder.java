/*
 * Holds one grid item's view and position, and runs the subclass's update only when needUpdate is
 * set, clearing the flag first so that each request updates exactly once.
 */
package com.baidu.music.pad.widget;

import android.view.View;

public abstract class SoloGridItemHolder {
    public View convertView;
    public boolean needUpdate;
    public int position;

    /**
     * @param contentView
     *            the convertView to set
     */
    public void setContentView(View contentView) {
        this.convertView = contentView;
    }

    public void perfromUpdate(int position) {
        if (needUpdate) {
            needUpdate = false;
            update(position);
        }
    }

    public abstract View create(int position);

    public abstract void update(int position);
}
