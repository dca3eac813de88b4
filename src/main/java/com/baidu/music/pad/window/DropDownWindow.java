/*
 * Base for popup menus shown directly below an anchor view; subclasses supply the content through
 * createContentView. One PopupWindow is built on the first show and reused. Each show builds fresh
 * content, then waits for the anchor's next pre-draw pass, when its width is known, to set the
 * content, show the popup and size it. The shorter show overloads pass 0 for width and height and
 * no dismiss listener.
 */
package com.baidu.music.pad.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;

public abstract class DropDownWindow {

    protected static final String TAG = DropDownWindow.class.getSimpleName();

    private PopupWindow mPopupWindow;
    /**
     * The content currently set on the popup; replaced only when a show builds a different
     * instance.
     */
    private View mContentView;

    public void show(Context context, View anchorView) {
        show(context, anchorView, null);
    }

    public void show(Context context, View anchorView, PopupWindow.OnDismissListener listener) {
        show(context, anchorView, 0, 0, listener);
    }

    public void show(Context context, View anchorView, int width, int height) {
        show(context, anchorView, width, height, null);
    }

    /**
     * 当控件被显示出来后，会得到控件的真实宽度，位置，大小等，可以根据宽度来自动计算并设置弹出菜单的宽度
     * 
     * @param anchorView 希望在其正下方显示下拉菜单的view对象
     */
    public void show(final Context context, final View anchorView, final int width,
            final int height, PopupWindow.OnDismissListener listener) {
        // 构建PopupWindow对象,缓存
        if (mPopupWindow == null) {
            mPopupWindow = createPopupWindow(context);
        }
        // A call while the popup is showing does nothing. A null listener keeps any listener set
        // earlier.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            if (listener != null) {
                mPopupWindow.setOnDismissListener(listener);
            }
            final View contentView = createContentView(context);

            // 获得该控件的视图树，等到控件的真实宽度，高度被获取后再显示
            anchorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                // Runs on the anchor's next draw, after layout, so getWidth returns the laid-out
                // width instead of 0 for a view not yet measured.
                public boolean onPreDraw() {
                    // 监听只需要触发一次，因此先移除
                    anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // 获得控件的实际宽度
                    int actualWidth = anchorView.getWidth();
                    // TODO 目前离开页面再返回是构造全新的view，还无法复用
                    if (contentView != mContentView) {
                        mContentView = contentView;
                        WindowUtil.resizeRecursively(mContentView);
                        LogUtil.d(TAG, "change popwindow contentview");
                        mPopupWindow.setContentView(mContentView);
                    }

                    // The popup is shown before its size is set; update then resizes the visible
                    // window to the computed width and height.
                    mPopupWindow.showAsDropDown(anchorView);

                    // 强制设置宽度，高度
                    int _width = actualWidth;
                    // A width or height of 0 or less means anchor width or wrap content. Both
                    // given sizes use the vertical ratio: width 200 with a ratio of 1.5 gives 300.
                    if (width > 0) {
                        _width = (int) (width * WindowUtil.SCALE_RATIO_VERTICAL);
                    }

                    if (height > 0) {
                        int _height = height;
                        mPopupWindow.update(_width,
                                (int) (_height * WindowUtil.SCALE_RATIO_VERTICAL));
                    } else {
                        mPopupWindow.update(_width,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // Returning false cancels the current draw pass, and Android schedules another
                    // one with the popup in place.
                    return false;
                }

            });

            // Runs right away, before the deferred listener has shown the popup.
            mPopupWindow.update();
        }

    }

    /**
     * Stores the new popup in mPopupWindow as well as returning it. Outside touches are enabled,
     * and the height starts as wrap content.
     */
    public PopupWindow createPopupWindow(Context context) {
        // PopupWindow体
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            // 触摸窗口内容PopupWindow面板内容的时候的反应
            // 我们拦截这个事件将其交给该view自身的事件处理函数
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The popup root's own onTouchEvent handles each touch first; when it returns
                // true, the popup's normal dispatch of that event is skipped.
                return v.onTouchEvent(event);
            }

        });
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return mPopupWindow;
    }

    public View getContentView() {
        return mContentView;
    }

    public PopupWindow getWindow() {
        return mPopupWindow;
    }

    public void dismiss() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    /**
     * False before the first show builds the popup.
     */
    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    public void update() {
        if (mPopupWindow != null) {
            mPopupWindow.update();
        }
    }

    /**
     * 创建下拉菜单的具体内容
     * 
     * @return 下拉菜单布局组件.
     */
    public abstract View createContentView(Context context);

}
