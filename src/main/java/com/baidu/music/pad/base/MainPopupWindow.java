/*
 * Wraps an Android PopupWindow around a WindowGroup inflated from the settings layout and places
 * it beside an anchor view. The constructor inflates the group, works out the size and offset,
 * links the group back to this wrapper and only then builds the popup. show asks the group to
 * update its content for a type and bundle, then displays the popup if it is hidden.
 * dismissPopWindow also calls the group's onDismiss and clearStack. The touch interceptor's
 * dismissal does not make those two calls. The group calls back into back and update.
 */
package com.baidu.music.pad.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.widget.WindowGroup;

public class MainPopupWindow {

    private Activity mActivity;
    private View mAnchorView;
    private PopupWindow mPopupWindow;

    private int mPopupWindowWidth;
    private int mPopupWindowHeight;
    private int mPopupWindowX;
    private int mPopupWindowY;

    private WindowGroup mWindowView;

    public MainPopupWindow(Activity activity, View anchor) {
        mActivity = activity;
        mAnchorView = anchor;
        if (mWindowView == null) {
            mWindowView = (WindowGroup) LayoutInflater.from(mActivity).inflate(R.layout.setting_layout, null);
            // Size and offset must be set before createWindow, because the PopupWindow constructor
            // takes the width and height.
            initPopwindowLocation();
            mWindowView.setWindow(this);
            createWindow(mWindowView);
        }
    }

    private void createWindow(View view) {
        // The last argument makes the popup non-focusable.
        mPopupWindow = new PopupWindow(view, mPopupWindowWidth, mPopupWindowHeight, false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        // Outside and cancelled touches are consumed here and close the popup; returning false for
        // every other event lets the popup handle it normally.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        mPopupWindow.dismiss();
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }

                return result;
            }
        });
    }

    /**
     * Returns true only when the popup was actually showing and was closed here.
     */
    public boolean dismissPopWindow() {
        boolean success = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            success = true;
            mWindowView.onDismiss();
            mWindowView.clearStack();
        }

        return success;
    }

    private void initPopwindowLocation() {
        mPopupWindowWidth = (int) WindowUtil.computeSize(R.dimen.popwindow_width);
        mPopupWindowHeight = (int) WindowUtil.computeSize(R.dimen.popwindow_height);

        // The anchor size is read once, at construction, so it must already be laid out. For a
        // 100x80 anchor the popup is placed 100 px right of the anchor's bottom-left and 40 px up,
        // so its top lines up with the anchor's middle.
        mPopupWindowX = mAnchorView.getWidth();
        mPopupWindowY = -mAnchorView.getHeight() / 2;
    }

    public void show(int type, Bundle bundle) {
        // The content is updated even when the popup is already visible, so calling show again
        // swaps the page without showing the popup a second time.
        mWindowView.updateWindowView(type, bundle);
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mAnchorView, mPopupWindowX, mPopupWindowY);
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

    /**
     * IWindowView is the base interface of the views shown in the popup
     * window; each one provides its concrete view.
     */

    public interface IWindowView {
        /**
         * Provide the specified view of the window.
         */
        public View getView();
    }

}
