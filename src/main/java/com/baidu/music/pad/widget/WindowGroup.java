/*
 * Shows one settings-style page at a time inside a popup and keeps a back history.
 * updateWindowView reuses or creates the page for an id, records it on the history stack, prepares
 * it and swaps it in as the only child. back pops the history and asks the window given to
 * setWindow to show the entry beneath it. onDismiss forwards to the page on top of the history,
 * and clearStack empties the history but keeps the cached pages.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.MainPopupWindow;
import com.baidu.music.pad.base.WindowView;
import com.baidu.music.pad.setting.AboutView;
import com.baidu.music.pad.setting.FeedbackView;
import com.baidu.music.pad.setting.SettingView;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Popwindow容器组件<br>
 * 1. 大小位置信息<br>
 * 2. 转换<br>
 * 3. 历史保存<br>
 * 
 */
public class WindowGroup extends RelativeLayout {

    private static final String TAG = WindowGroup.class.getSimpleName();

    /**
     * Padding applied to every added page view, read from dimension resources in init; left and
     * right share one dimension.
     */
    private int left, top, right, bottom;

    private RelativeLayout.LayoutParams mGroupParams;

    /**
     * Pages cached by id and reused on later calls; an id outside 0 to 2 is stored with a null
     * page.
     */
    private Map<Integer, WindowView> mWindowViewMap = new HashMap<Integer, WindowView>();

    private Stack<State> mSaveStack = new Stack<State>();

    private MainPopupWindow mWindow;

    public WindowGroup(Context context) {
        super(context);
        init();
    }

    public WindowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindowGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        left = (int) WindowUtil.computeSize(R.dimen.popwindow_padding_rl_size);
        top = (int) WindowUtil.computeSize(R.dimen.popwindow_padding_top);
        right = (int) WindowUtil.computeSize(R.dimen.popwindow_padding_rl_size);
        bottom = (int) WindowUtil.computeSize(R.dimen.popwindow_padding_bottom);

        // One match-parent params object is shared by every view added.
        mGroupParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * A page with no view adds nothing. Otherwise the view is padded, adjusted through WindowUtil,
     * then inserted at index 0 without requesting a new layout pass.
     */
    public void addWindowView(WindowView window) {
        log("add to window");
        View resetView = window.getView();
        if (resetView != null) {
            resetView.setPadding(left, top, right, bottom);
            WindowUtil.remargin(resetView);
            WindowUtil.resizeRecursively(resetView);
            addViewInLayout(resetView, 0, mGroupParams, true);
        }
    }

    private void log(String info) {
        LogUtil.d(TAG, "[view-setting] " + info);
    }

    /**
     * 更新界面
     * 
     * @param id
     * @param bundle
     */
    public void updateWindowView(int id, Bundle bundle) {
        WindowView view = mWindowViewMap.get(id);

        if (view == null) {
            // Ids 0, 1 and 2 choose the settings, feedback and about pages; any other id leaves
            // view null, so nothing is shown or recorded.
            switch (id) {
                case 0:
                    view = new SettingView();
                    break;
                case 1:
                    view = new FeedbackView();
                    break;
                case 2:
                    view = new AboutView();
                    break;
                default:
                    break;
            }
            mWindowViewMap.put(id, view);
        }

        // The history is updated before the page is created, and context and window are set before
        // onCreate runs; all old children are removed so only this page's view remains.
        if (view != null) {
            addStack(id, bundle);
            view.setContext(getContext());
            view.setWindow(mWindow);
            view.onCreate(bundle);
            removeAllViews();
            addWindowView(view);
        }

    }

    /**
     * 保存历史
     * 
     * @param id
     * @param bundle
     */
    private void addStack(int id, Bundle bundle) {
        // Pushes only when the id differs from the top, so showing the same page twice adds one
        // entry and the top keeps its first bundle; for ids 0, 1, 1 the stack ends as 0, 1.
        if (mSaveStack.isEmpty()) {
            State s = new State();
            s.type = id;
            s.bundle = bundle;
            mSaveStack.add(s);
        } else {
            State s = mSaveStack.peek();
            if (s.type != id) {
                s = new State();
                s.type = id;
                s.bundle = bundle;
                mSaveStack.add(s);
            }
        }
    }

    public void setWindow(MainPopupWindow window) {
        mWindow = window;
    }

    /**
     * With entries 0 and 1, back pops 1 and shows 0 with its saved bundle; with one entry it pops
     * it and shows nothing. setWindow must be called before a back that leaves an entry.
     */
    public void back() {
        if (!mSaveStack.isEmpty()) {
            mSaveStack.pop();
            if (!mSaveStack.isEmpty()) {
                State s = mSaveStack.peek();
                mWindow.show(s.type, s.bundle);
            }
        }
    }

    public void onDismiss() {
        State s = mSaveStack.isEmpty() ? null : mSaveStack.peek();

        if (s != null) {
            WindowView v = mWindowViewMap.get(s.type);
            v.onDismiss();
        }
    }

    public void clearStack() {
        mSaveStack.clear();
    }

    static class State {
        int type;
        Bundle bundle;
    }
}
