/*
 * Shows a short text tip below an anchor view through one shared instance, closing it after a
 * delay or on a touch outside. The first show builds the popup, its inflated content and the text
 * view. Later shows reuse them and change only the text, position and timer. Each show cancels any
 * pending close and posts a new one on the UI handler unless the duration is INFINITY_TIME.
 */
package com.baidu.music.pad.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

/**
 * <pre>
 * 一般的popupwindow,显示tips window,几秒中后自动消失，或者触摸界面任何地方都会消失，支持tips窗口更换text
 * </pre>
 */
public class TipsWindow {

    public static final int DEFAULT_TIME = 1 * 1000;
    /**
     * Passed as showTime to turn off the auto-close; -1 instead keeps the last duration.
     */
    public static final int INFINITY_TIME = -100;

    private static TipsWindow mInstance;
    /**
     * Close delay in milliseconds, kept between shows so that -1 can reuse it.
     */
    private long mShowTime = DEFAULT_TIME;

    /** The dismiss task; each show drops the one an earlier show left pending. */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            mPopupWindow.dismiss();
        }
    };

    /** 容纳 popwindow 的 container. */
    private View mContentView;

    private PopupWindow mPopupWindow;

    private TextView mTextView;

    public static TipsWindow getInstance() {
        if (mInstance == null) {
            mInstance = new TipsWindow();
        }
        return mInstance;
    }

    public void show(Context ctx, View anchorView, int xoff, int yoff, String text) {
        show(ctx, anchorView, xoff, yoff, text, DEFAULT_TIME);
    }

    /**
     * 在anchorView下方按偏移显示tips，showTime为-1时沿用上次的显示时长，为INFINITY_TIME时不自动消失。
     * 
     * @param ctx
     * @param anchorView 希望在其下方显示tips的view对象
     * @param text
     */
    public void show(Context ctx, View anchorView, int xoff, int yoff, String text, long showTime) {

        // Built only on the first show, with that call's context; if no tips_text view is found,
        // mTextView stays null and later text is skipped.
        if (mPopupWindow == null) {
            mContentView = createContentView(ctx);
            WindowUtil.resizeRecursively(mContentView);
            mPopupWindow = createPopupWindow(ctx);
            mTextView = (TextView) mContentView.findViewById(R.id.tips_text);
            mPopupWindow.setContentView(mContentView);
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Outside touches and cancels close the tip; returning false lets each event
                    // continue to its usual handling.
                    switch (action) {
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                            dismiss();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        }

        if (mTextView != null) {
            mTextView.setText(text);
        }

        mPopupWindow.showAsDropDown(anchorView, xoff, yoff);
        mPopupWindow.update();

        // For example, a show with 3000 followed by a show with -1 closes each after 3000 ms; a
        // later default show goes back to 1000.
        if (showTime != -1) {
            mShowTime = showTime;
        }

        // A dismiss still pending from an earlier show is dropped, so only this show's timer
        // closes the window.
        UiThreadHandler.getUiHandler().removeCallbacks(mDismissRunnable);
        if (mShowTime != INFINITY_TIME) {
            UiThreadHandler.postDelayed(mDismissRunnable, mShowTime);

        }

    }

    public PopupWindow createPopupWindow(Context ctx) {
        // PopupWindow体
        mPopupWindow = new PopupWindow(ctx);
        // Focusable, so the popup takes focus when shown; its size follows its content.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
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
     * 创建tips窗口的具体内容
     * 
     * @return tips窗口布局组件.
     */
    public View createContentView(Context ctx) {
        // The inflated root of tips_window_layout must itself be a TextView, or the cast fails.
        TextView view = (TextView) LayoutInflater.from(ctx).inflate(R.layout.tips_window_layout,
                null);
        return view;
    }

}
