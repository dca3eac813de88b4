/*
 * Inflates a network-failure layout into itself and toggles it between VISIBLE and GONE. While
 * shown it consumes and logs every touch, so nothing beneath receives it.
 */
package com.baidu.music.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class NetworkFailView extends RelativeLayout {

    public NetworkFailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NetworkFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkFailView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_network_fail_layout, this);
        WindowUtil.resizeRecursively(this);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }


    /**
     * Always returns true; a GONE view receives no touches, so this only applies while shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.d(this.getClass().getSimpleName(), "onTouchEvent");
        return true;
    }
}
