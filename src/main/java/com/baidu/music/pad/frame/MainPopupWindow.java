/*
 * Hosts a settings panel in a non-focusable PopupWindow that drops down beside an anchor view. The
 * constructor inflates the panel as a WindowGroup, sizes the popup from dimension resources and
 * computes offsets from the anchor. It also gives the panel a reference back to this object, so
 * the panel can call show, back, update and dismiss. show switches the panel content by type and
 * opens the popup only when it is closed, while dismissPopWindow closes it and resets the panel.
 */
package com.baidu.music.pad.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.view.WindowGroup;

public class MainPopupWindow {
    public interface IWindowView {
        public View getView();
    }

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private WindowGroup mWindowView;
    private View mAnchorView;
    private int mPopupWindowWidth, mPopupWindowHeight, mPopupWindowX,
            mPopupWindowY;

    public MainPopupWindow(Activity activity, View anchorView) {
        mActivity = activity;
        mAnchorView = anchorView;
        if (mWindowView == null) {
            mWindowView = (WindowGroup) LayoutInflater.from(mActivity)
                    .inflate(R.layout.setting_layout, null);
            initPopwindowLocation();
            mWindowView.setWindow(this);
            createWindow(mWindowView);
        }
    }

    private void createWindow(final View contentView) {
        mPopupWindow = new PopupWindow(contentView, mPopupWindowWidth,
                mPopupWindowHeight, false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        // Outside or cancel touches close the popup directly through PopupWindow.dismiss, so the
        // panel's onDismiss and clearStack run only when dismissPopWindow is used.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mPopupWindow.dismiss();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
    }

    /**
     * Returns true only when the popup was showing. The panel is notified and its stack cleared
     * after the window closes, and a popup that is already closed is left untouched.
     */
    public boolean dismissPopWindow() {
        boolean dismiss = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mWindowView.onDismiss();
            mWindowView.clearStack();
            dismiss = true;
        }
        return dismiss;
    }

    private void initPopwindowLocation() {
        mPopupWindowWidth = (int) WindowUtil
                .computeSize(R.dimen.popwindow_width);
        mPopupWindowHeight = (int) WindowUtil
                .computeSize(R.dimen.popwindow_height);
        // Offsets are fixed at construction from the anchor's current size. A 200x80 anchor gives
        // x=200 and y=-40, placing the popup to the right of the anchor and 40 pixels above its
        // normal drop-down position. An anchor that has not been laid out yet reports 0 for both.
        mPopupWindowX = mAnchorView.getWidth();
        mPopupWindowY = -mAnchorView.getHeight() / 2;
    }

    public void show(int type, Bundle initBundle) {
        mWindowView.updateWindowView(type, initBundle);
        // The content is updated on every call, so calling show while the popup is open switches
        // the panel in place without reopening it.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mAnchorView, mPopupWindowX,
                    mPopupWindowY);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void back() {
        mWindowView.back();
    }

    public void update() {
        mPopupWindow.update();
    }
}
