/*
 * A full-area overlay that holds at most one content view plus an optional close button from its
 * layout, and shows or hides itself by visibility. Content is scaled once through WindowUtil,
 * placed beneath the close button, and asked to save and restore its state together with the
 * window.
 */
package com.baidu.music.pad.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

/**
 * 主界面左侧的浮动窗口（登录、注册、短信验证）。
 * <p/>
 * 一次只放一个 FloatingContentView；内容视图直接作为本窗口的子视图，所以内容可以通过
 * getView().getParent() 找到窗口并切换成别的内容或关闭窗口。布局中的 left_float_window_close 按钮关闭窗口。
 */
public class LeftFloatWindow extends FrameLayout implements View.OnClickListener {

    /**
     * The content now shown; its view is a direct child of this window while it is set.
     */
    private FloatingContentView mContentView;

    private View mCloseView;

    public LeftFloatWindow(Context context) {
        super(context);
        init();
    }

    public LeftFloatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftFloatWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 窗口本身吃掉落在空白处的触摸，下面的页面收不到
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCloseView = findViewById(R.id.left_float_window_close);
        // The close button is optional; without it the window closes only through dismiss.
        if (mCloseView != null) {
            mCloseView.setOnClickListener(this);
        }
    }

    /**
     * Replaces the content; null only removes the current one. A content view is resized once,
     * the first time it is shown.
     */
    public void setContentView(FloatingContentView content) {
        if (mContentView != null) {
            // Only the old content's view is removed; the old content's dismiss is not called
            // here.
            removeView(mContentView.getView());
        }
        mContentView = content;
        if (content != null) {
            View view = content.getView();
            if (!content.isResized()) {
                // The isResized flag lives on the content, so a content put back into the window
                // is not scaled a second time.
                WindowUtil.resizeRecursively(view);
                content.setResize(true);
            }
            // Index 0 puts the content under every other child, and bringToFront then lifts the
            // close button above it again.
            addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            if (mCloseView != null) {
                mCloseView.bringToFront();
            }
        }
    }

    public FloatingContentView getContentView() {
        return mContentView;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the window, then lets the content close its input; the content may take itself out
     * of the window while doing so.
     */
    public void dismiss() {
        // The window is hidden before the content's dismiss runs, so isShowing is already false
        // inside that call.
        setVisibility(View.GONE);
        if (mContentView != null) {
            mContentView.dismiss();
        }
    }

    public boolean isShowing() {
        // INVISIBLE and GONE both count as not showing.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseView) {
            dismiss();
        }
    }

    /**
     * The content's own state is kept with the window's; it is given back to whatever content
     * the window holds when the state is restored.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super_state", super.onSaveInstanceState());
        if (mContentView != null) {
            Bundle contentState = new Bundle();
            mContentView.saveState(contentState);
            // Stored only when there is content; a missing bundle at restore means there is
            // nothing to give back.
            state.putBundle("content_state", contentState);
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super_state"));
        Bundle contentState = bundle.getBundle("content_state");
        // Content set after the restore gets nothing, so the content must be in place before the
        // view hierarchy is restored.
        if (contentState != null && mContentView != null) {
            mContentView.restoreState(contentState);
        }
    }

    /**
     * 浮动窗口里显示的内容
     */
    public interface FloatingContentView {

        View getView();

        /**
         * Whether getView() has already been scaled to the window.
         */
        boolean isResized();

        void setResize(boolean isResized);

        /**
         * The window is closing (or the content is leaving it): hide the soft keyboard.
         */
        void dismiss();

        void saveState(Bundle bundle);

        void restoreState(Bundle bundle);
    }
}
