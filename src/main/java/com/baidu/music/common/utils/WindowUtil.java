/*
 * Scales Android views from a fixed 1280x800 design layout to the real window size. On class load,
 * the static block computes a horizontal and a vertical ratio from the window size against the
 * design size for the current orientation. Every resize helper multiplies sizes by those shared
 * static ratios: layout widths and heights, padding, margins, text size and grid spacing. The
 * recursive helpers walk a view tree parent first. resizeView scales a view once per orientation,
 * caches the result in a view tag, and later calls only reapply the cached values, so repeated
 * calls do not compound the scaling.
 */
package com.baidu.music.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;
import com.baidu.music.common.view.MyGridView;

/**
 * WindowUtil is a utility class used to manipulate the sizes of widgets in
 * window.
 */
@SuppressLint("NewApi")
public class WindowUtil {

    private static final String TAG = WindowUtil.class.getSimpleName();

    /**
     * Design sizes by side: 800 is the short side and 1280 the long side. computeScaleRatio uses
     * 800 as the design height in landscape and as the design width in portrait.
     */
    private static final int UI_DESIGN_LANDSCAPE_SIZE = 800;
    private static final int UI_DESIGN_PORTRAIT_SIZE = 1280;

    /**
     * Set by computeScaleRatio and read by every scaling helper. They stay 0.0f until a window
     * size with both sides non-zero has been seen.
     */
    public static float SCALE_RATIO_HORIZONTAL;
    public static float SCALE_RATIO_VERTICAL;

    // 侧滑框高度
    public static int SCOLL_HEIGHT;

    static {
        // Runs on first use of the class, so BaseApplication.getAppContext() must already return a
        // context. The ratios reflect the orientation at that moment and change only when
        // computeScaleRatio is called again.
        computeScaleRatio();
        computeScreenDensity();
        // 66 dp in pixels, fixed at class load. For example, at density 2.0 it is 132.
        SCOLL_HEIGHT = dip2px(66);
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dip2px(float information) {
        // density is pixels per dp, e.g. 1.5 or 2.0. Adding 0.5 before the int cast rounds to the
        // nearest pixel for non-negative input: 66 dp at 1.5 gives 99.5, which becomes 99; 10.3 dp
        // at 2.0 gives 21.1, which becomes 21.
        float scale = BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (information * scale + 0.5f);
    }
    
    /** 针对 view 的各个参数缩放 */
    public static void resizeView(View v) {
        // Picks the per-orientation cache, so a view seen in both orientations keeps two
        // independent sets of values.
        if (isLandscape()) {
            resizeLandView(v);
        } else {
            resizePortView(v);
        }
    }

    /** 竖屏时缩放 */
    private static void resizePortView(View v) {
        // Views without an id are skipped entirely, neither scaled nor cached.
        if (v.getId() != View.NO_ID) {
            // 存放在Tag中
            ViewParams tmpViewParam = (ViewParams) v.getTag(R.id.view_param_tag_port);
            // First call for this orientation: resizeViewAllParams scales the view in place and
            // returns the scaled values, which are then cached. Later calls take the else branch
            // and only restore those values, so the view is not multiplied by the ratio a second
            // time.
            if (tmpViewParam == null) { // 新生成的，需要计算
                tmpViewParam = resizeViewAllParams(v);
                // 缓存
                v.setTag(R.id.view_param_tag_port, tmpViewParam);
            } else {
                // 从tag中直接读数据
                setupView(v, tmpViewParam);
            }
        }

    }

    /** 横屏时缩放 */
    private static void resizeLandView(View v) {
        if (v.getId() != View.NO_ID) {
            // 存放在Tag中
            ViewParams tmpViewParam = (ViewParams) v.getTag(R.id.view_param_tag_land);
            if (tmpViewParam == null) { // 新生成的，需要计算
                tmpViewParam = resizeViewAllParams(v);
                // 缓存
                v.setTag(R.id.view_param_tag_land, tmpViewParam);
            } else {
                // 从tag中直接读数据
                setupView(v, tmpViewParam);
            }
        }
    }

    /** 使用原始的参数设置 view */
    private static void setupView(View v, ViewParams viewParam) {
        // Reapplies values captured after scaling; nothing here multiplies by a ratio.
        v.setPadding(viewParam.paddingLeft, viewParam.paddingTop, viewParam.paddingRight,
                viewParam.paddingBottom);
        // Cached textSize is in pixels, hence COMPLEX_UNIT_PX; using the default sp unit would
        // scale it by the font density again.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // textSize 缓存的是像素值
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewParam.textSize);
        } else if (v instanceof GridView) {
            GridView gridView = (GridView) v;
            gridView.setVerticalSpacing(viewParam.verticalSpace);
            gridView.setHorizontalSpacing(viewParam.horizontalSpace);
        }
        // Only restores layout params when some were captured; a view measured before it had
        // params keeps whatever it has now.
        if (viewParam.layoutParams != null) {
            v.setLayoutParams(viewParam.layoutParams);
        }
    }

    /**
     * 对 view 的各个参数缩放
     */
    @SuppressLint("NewApi")
    private static ViewParams resizeViewAllParams(View v) {
        // Returns null for a null view; callers then cache null, so the next call computes again.
        ViewParams viewParam = null;
        if (v != null) {
            viewParam = new ViewParams();

            // For MyGridView, resizeGridView scales the spacing, and the scaled spacing is read
            // back for the cache.
            if (v instanceof MyGridView) {
                MyGridView gridView = (MyGridView) v;
                resizeGridView(gridView);
                viewParam.verticalSpace = gridView.getMyVerticalSpacing();
                viewParam.horizontalSpace = gridView.getMyHorizontalSpacing();
            }
            // 内边距
            resizeWithPadding(v);
            // 文字大小
            if (v instanceof TextView) {
                viewParam.textSize = ((TextView) v).getTextSize();
            }
            viewParam.paddingTop = v.getPaddingTop();
            viewParam.paddingBottom = v.getPaddingBottom();
            viewParam.paddingRight = v.getPaddingRight();
            viewParam.paddingLeft = v.getPaddingLeft();
            // LayoutParams
            viewParam.layoutParams = v.getLayoutParams();
        }
        return viewParam;
    }

    /** 缓存的view参数 */
    static class ViewParams {
        /**
         * Snapshot of the already-scaled state that setupView restores. Fields that do not apply
         * to the view's type stay 0.
         */
        public int paddingTop;
        public int paddingBottom;
        public int paddingRight;
        public int paddingLeft;
        public float textSize;
        public ViewGroup.LayoutParams layoutParams;
        public int verticalSpace;
        public int horizontalSpace;
    }

    static public int getWindowWidth() {
        // Uses the default display, so the result is the width in the current orientation, in
        // pixels.
        WindowManager wm = (WindowManager) BaseApplication.getAppContext().getSystemService(
                Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int windowWidth = wm.getDefaultDisplay().getWidth();
        return windowWidth;
    }

    public static void computeScreenDensity() {

        DisplayMetrics dm = new DisplayMetrics();
        dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        if (dm != null) {
        }
    }

    /**
     * getDimension returns pixels already converted by density, e.g. 10dp at density 2.0 gives
     * 20.0.
     */
    static public float getDimen(int resId) {
        return BaseApplication.getAppContext().getResources().getDimension(resId);
    }

    static public float getHorizontalScaledDimen(int resId) {
        // Density-converted size times the horizontal ratio: 10dp at density 2.0 with ratio 1.5
        // gives 30.0.
        return BaseApplication.getAppContext().getResources().getDimension(resId) * SCALE_RATIO_HORIZONTAL;
    }

    static public float getVerticalScaledDimen(int resId) {
        return BaseApplication.getAppContext().getResources().getDimension(resId) * SCALE_RATIO_VERTICAL;
    }

    /**
     * Same as the other scaled getters but with a caller-chosen factor.
     */
    static public float getScaledDimen(int resId, float scale) {
        return BaseApplication.getAppContext().getResources().getDimension(resId) * scale;
    }

    static public float getScaledDimenByVerticalRatio(int resId) {
        return getScaledDimen(resId, SCALE_RATIO_VERTICAL);
    }

    @SuppressWarnings("deprecation")
    static public int getWindowHeight() {
        WindowManager wm = (WindowManager) BaseApplication.getAppContext().getSystemService(
                Context.WINDOW_SERVICE);
        int windowHeight = wm.getDefaultDisplay().getHeight();
        return windowHeight;
    }

    /**
     * v must be non-null; only its params are null-checked. Returns false when neither the view
     * nor its parent has layout params.
     */
    static public boolean setWidth(View v, int resDim) {
        float widthDim = BaseApplication.getAppContext().getResources().getDimension(resDim);

        // The view uses its own LayoutParams; its parent's are taken only when it has none.
        // The value comes from the resource in pixels and is scaled by the horizontal ratio.
        LayoutParams params = v.getLayoutParams();
        // As in setViewHeight, the parent is checked for null.
        if (null == params && v.getParent() != null)
            params = ((View) v.getParent()).getLayoutParams();

        if (null == params)
            return false;

        params.width = (int) (widthDim * SCALE_RATIO_HORIZONTAL);
        v.setLayoutParams(params);

        return true;
    }
    
    /**
     * Unlike setHeight, height is used as given, in pixels, with no resource lookup and no ratio.
     * MATCH_PARENT or WRAP_CONTENT can be passed directly.
     */
    static public boolean setViewHeight(View v, int height) {

        LayoutParams params = v.getLayoutParams();
        if (null == params && v.getParent() != null) {
            params = ((View) v.getParent()).getLayoutParams();
        }

        if (null == params)
            return false;

        params.height = height;
        v.setLayoutParams(params);

        return true;
    }

    static public boolean setHeight(View v, int resDim) {
        // A null view returns false before any resource lookup.
        if (null == v)
            return false;

        float heightDim = BaseApplication.getAppContext().getResources().getDimension(resDim);

        LayoutParams params = v.getLayoutParams();
        if (null == params && v.getParent() != null)
            params = ((View) v.getParent()).getLayoutParams();

        if (null == params)
            return false;

        // Truncates toward zero: 50.9 px becomes 50.
        params.height = (int) (heightDim * SCALE_RATIO_VERTICAL);
        v.setLayoutParams(params);

        return true;
    }

    /**
     * Both width and height are multiplied by the horizontal ratio. v must be non-null.
     */
    static public boolean setSize(View v, int resWidthDim, int resHeightDim) {
        float widthDim = BaseApplication.getAppContext().getResources().getDimension(resWidthDim);
        float heightDim = BaseApplication.getAppContext().getResources().getDimension(resHeightDim);

        LayoutParams params = v.getLayoutParams();
        if (null == params && v.getParent() != null)
            params = ((View) v.getParent()).getLayoutParams();

        if (null == params)
            return false;

        params.width = (int) (widthDim * SCALE_RATIO_HORIZONTAL);
        params.height = (int) (heightDim * SCALE_RATIO_HORIZONTAL);
        v.setLayoutParams(params);

        return true;
    }

    /**
     * Sets the text size in pixels from a dimension resource times the horizontal ratio: 16px with
     * ratio 1.5 gives 24px.
     */
    static public boolean setTextSize(TextView v, int resDim) {
        if (null == v)
            return false;

        float dim = BaseApplication.getAppContext().getResources().getDimension(resDim);
        dim = dim * SCALE_RATIO_HORIZONTAL;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim);

        return true;
    }

    /**
     * Same computation as setTextSize, but only returns the value without touching a view.
     */
    static public float computeSize(int resDim) {
        float dim = BaseApplication.getAppContext().getResources().getDimension(resDim);
        return dim * SCALE_RATIO_HORIZONTAL;
    }

    static public void computeScaleRatio() {
        // 获取窗口的长和宽
        int windowWidth = getWindowWidth();
        int windowHeight = getWindowHeight();

        // 计算缩放比例
        // 注意：尺寸定义是 1280x800, 与 UI 图保持一致
        if (0 != windowWidth && 0 != windowHeight) {
            int uiDesignWidth;
            int uiDesignHeight;
            // A square window takes the portrait branch.
            if (windowWidth > windowHeight) {
                // 横屏
                uiDesignWidth = UI_DESIGN_PORTRAIT_SIZE;
                uiDesignHeight = UI_DESIGN_LANDSCAPE_SIZE;
            } else {
                // 竖屏
                uiDesignWidth = UI_DESIGN_LANDSCAPE_SIZE;
                uiDesignHeight = UI_DESIGN_PORTRAIT_SIZE;
            }
            // Example: a 1920x1080 window is landscape, so the design is 1280x800, giving
            // horizontal 1.5 and vertical 1.35. A 720x1280 window is portrait, so the design is
            // 800x1280, giving 0.9 and 1.0.
            SCALE_RATIO_HORIZONTAL = ((float) windowWidth) / uiDesignWidth;
            SCALE_RATIO_VERTICAL = ((float) windowHeight) / uiDesignHeight;

        }

    }

    static public boolean resizeText(TextView v) {
        if (null == v)
            return false;

        float textSize = v.getTextSize();

        // Uses the smaller ratio so text grows no more than the tighter axis allows. With ratios
        // 1.5 and 1.35, 20px text becomes 27px.
        float ratio = Math.min(SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);

        // 缩小时不调整文字
        if (ratio < 1.0f)
            return false;

        textSize = textSize * ratio;

        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int maxWidth = v.getMaxWidth();
        // The compound assignment narrows the float product back to int, truncating.
        maxWidth *= ratio;
        v.setMaxWidth(maxWidth);

        return true;
    }

    /**
     * getHitRect is in the parent's coordinates, so ev must be in the same coordinate space for
     * the test to be meaningful. ev itself is not null-checked.
     */
    static public boolean intersects(View v, MotionEvent ev) {
        if (null == v)
            return false;

        Rect rect = new Rect();
        v.getHitRect(rect);

        // A zero-size rectangle at the touch point. Rect.intersects compares strictly, so a touch
        // lying exactly on an edge of the hit rect returns false.
        Rect vRatio = new Rect();
        vRatio.left = (int) ev.getX();
        vRatio.right = vRatio.left;

        vRatio.top = (int) ev.getY();
        vRatio.bottom = vRatio.top;

        return rect.intersects(vRatio.left, vRatio.top, vRatio.right, vRatio.bottom);
    }

    static public void resizeGridView(MyGridView gridView) {
        // Spacing is scaled per axis here. The following resize call then goes through
        // resizeWithHorizontalRatio and scales layout, padding and margins with the horizontal
        // ratio on both axes.
        gridView.setVerticalSpacing((int) (gridView.getMyVerticalSpacing() * SCALE_RATIO_VERTICAL));
        gridView.setHorizontalSpacing((int) (gridView.getMyHorizontalSpacing() * SCALE_RATIO_HORIZONTAL));

        resize(gridView);
    }

    /**
     * Uses the horizontal ratio for both axes, which keeps the aspect of each view.
     */
    static public boolean resize(View v) {
        return resizeWithHorizontalRatio(v);
    }

    /**
     * Scales one view only, not its children. Returns false only for null. TextViews are scaled by
     * resizeText, which uses the smaller global ratio and ignores the ratios passed here.
     */
    static public boolean resize(View v, float horizontalRatio, float verticalRatio) {
        if (null == v)
            return false;

        // resize for TextView,MyGridView
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            resizeText(text);
        } else if (v instanceof MyGridView) {
            MyGridView gridView = (MyGridView) v;
            gridView.setVerticalSpacing((int) (gridView.getMyVerticalSpacing() * verticalRatio));
            gridView.setHorizontalSpacing((int) (gridView.getMyHorizontalSpacing() * horizontalRatio));
        }
        // resize for LayoutParams
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams != null) {
            int width = layoutParams.width;
            int height = layoutParams.height;

            // Negative sentinel sizes are left alone; only explicit pixel sizes are scaled.
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT // 0xffffffff
                    && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT // 0xfffffffe
            ) {
                // Compound assignment truncates to int: 100 px at 1.5 gives 150, and 33 px at 0.9
                // gives 29.
                width *= horizontalRatio;
                // A result of 0 or 1 (for example, a width of 0 used with weights) keeps the
                // original value instead of being written back.
                if (width > 1)
                    layoutParams.width = width;
            }
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT
                    && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height *= verticalRatio;
                if (height > 1)
                    layoutParams.height = height;
            }
            v.setLayoutParams(layoutParams);

        }
        // resize for padding
        repadding(v, horizontalRatio, verticalRatio);

        // resize for layout margin
        remargin(v, horizontalRatio, verticalRatio);

        return true;
    }

    static public boolean resizeWithHorizontalRatio(View v) {
        return resize(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_HORIZONTAL);
    }

    static public boolean resizeWithRespectiveRatio(View v) {
        return resize(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
    }

    static public boolean resizeRecursively(View v) {
        return resizeRecursively(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_HORIZONTAL);
    }

    static public boolean resizeRecursivelyWithPadding(View v) {
        return resizeRecursivelyWithPadding(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_HORIZONTAL);
    }

    /**
     * Scales every descendant of v with the horizontal ratio, but not v itself. A non-ViewGroup
     * just returns true.
     */
    static public boolean resizeChildrenRecursively(View v) {
        if (null == v) {
            return false;
        } else {
            if (v instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View tmpView = parent.getChildAt(i);
                    resizeRecursively(tmpView);
                }
            }
        }
        return true;
    }

    /**
     * reize and re-padding are both resized with respective ratio both in
     * horizontal and vertical
     * 
     * @param v
     *            the specified view-group
     * @return if there are arguments errors, return false; else return true
     */
    static public boolean resizeRecursivelyWithRespectiveRatio(View v) {
        return resizeRecursively(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
    }

    /**
     * reize and re-padding are both resized with vertical-ratio both in
     * horizontal and vertical
     * 
     * @param v
     *            the specified view-group
     * @return if there are arguments errors, return false; else return true
     */
    static public boolean resizeRecursivelyWithVerticalRatio(View v) {
        return resizeRecursively(v, SCALE_RATIO_VERTICAL, SCALE_RATIO_VERTICAL);
    }

    /**
     * Uses the smaller ratio on both axes so the scaled tree fits the tighter dimension: with 1.5
     * and 1.35, both become 1.35.
     */
    static public boolean resizeRecursivelyWithMinorRatio(View v) {
        float minorRatio = Math.min(SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
        return resizeRecursively(v, minorRatio, minorRatio);
    }

    /**
     * The do/while(false) acts as a breakable block for the null check. Traversal is parent first,
     * then each child. A null child's false result is not propagated, so any non-null root returns
     * true.
     */
    static private boolean resizeRecursively(View v, float horizontalRatio, float verticalRatio) {
        boolean result = true;

        do {
            if (null == v) {
                result = false;
                break;
            }
            // resize also rescales the padding.
            resize(v, horizontalRatio, verticalRatio);

            if (v instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View tmpView = parent.getChildAt(i);
                    resizeRecursively(tmpView, horizontalRatio, verticalRatio);
                }
            }
        } while (false);

        return result;
    }

    /**
     * @param v
     *            the specified view-group
     * @return if there are arguments errors, return false; else return true
     */
    static private boolean resizeRecursivelyWithPadding(View v, float horizontalRatio, float verticalRatio) {
        boolean result = true;

        do {
            if (null == v) {
                result = false;
                break;
            }

            resizeWithPadding(v);
            if (v instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View tmpView = parent.getChildAt(i);
                    resizeRecursivelyWithPadding(tmpView, horizontalRatio, verticalRatio);
                }
            }
        } while (false);

        return result;
    }

    /**
     * Scales size, padding and margins together, since resize(v) covers all three.
     */
    static public void resizeWithPadding(View v) {
        resize(v);
    }

    static public boolean repadding(View v) {
        // Unlike the resize helpers, this default uses separate horizontal and vertical ratios.
        return repadding(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
    }

    static public boolean repadding(View v, float horizontalRatio, float verticalRatio) {
        if (null == v)
            return false;
        // The horizontal ratio is used for left and right, the vertical one for top and bottom.
        // Each call scales the current padding again, so calling it twice compounds the scaling.
        v.setPadding((int) (v.getPaddingLeft() * horizontalRatio), (int) (v.getPaddingTop() * verticalRatio),
                (int) (v.getPaddingRight() * horizontalRatio), (int) (v.getPaddingBottom() * verticalRatio));

        return true;
    }

    static public boolean repaddingRecursivelyWithMinorRatio(View v) {
        float minorRatio = Math.min(SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
        return repaddingRecursively(v, minorRatio, minorRatio);
    }

    /**
     * Scales the padding of v and of every descendant, parent first. Each call multiplies the
     * current padding, so repeated calls compound.
     */
    static public boolean repaddingRecursively(View v, float horizontalRatio, float verticalRatio) {
        boolean result = true;

        if (null == v) {
            result = false;
        } else {
            // Example: left padding 10 with ratio 1.35 gives 13, because the int cast truncates
            // 13.5.
            v.setPadding((int) (v.getPaddingLeft() * horizontalRatio), (int) (v.getPaddingTop() * verticalRatio),
                    (int) (v.getPaddingRight() * horizontalRatio), (int) (v.getPaddingBottom() * verticalRatio));

            if (v instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View tmpView = parent.getChildAt(i);
                    repaddingRecursively(tmpView, horizontalRatio, verticalRatio);
                }
            }
        }
        return result;
    }

    /**
     * Margins are already part of resize(v), so this is the same full scaling.
     */
    static public void resizeWithMargin(View v) {
        resize(v);
    }

    /**
     * Scales with the horizontal ratio on both axes.
     */
    static public void resizeWithMarginByVerticalRatio(View v) {
        resizeWithHorizontalRatio(v);
    }

    static public void remargin(View v) {
        remargin(v, SCALE_RATIO_HORIZONTAL, SCALE_RATIO_VERTICAL);
    }

    /**
     * Left and right margins use horizontalRatio; top and bottom use verticalRatio. Example:
     * leftMargin 10 at 1.5 becomes 15, and topMargin 7 at 1.35 becomes 9.
     */
    static public void remargin(View v, float horizontalRatio, float verticalRatio) {
        MarginLayoutParams layoutParams;
        // Layout params that are not MarginLayoutParams raise ClassCastException on the cast; that
        // case, like null params, returns without change. v itself must be non-null.
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
        } catch (ClassCastException e) {
            return;
        }
        int left = (int) (layoutParams.leftMargin * horizontalRatio);
        int top = (int) (layoutParams.topMargin * verticalRatio);
        int right = (int) (layoutParams.rightMargin * horizontalRatio);
        int bottom = (int) (layoutParams.bottomMargin * verticalRatio);

        layoutParams.setMargins(left, top, right, bottom);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Sets raw pixels with no scaling. Returns false when the params are missing or carry no
     * margins.
     */
    static public boolean setViewMarginTop(View v, int top) {
        MarginLayoutParams layoutParams;
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        layoutParams.topMargin = top;
        v.setLayoutParams(layoutParams);
        return true;
    }

    static public boolean setViewMarginLeft(View v, int left) {
        MarginLayoutParams layoutParams;
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        layoutParams.leftMargin = left;
        v.setLayoutParams(layoutParams);
        return true;
    }

    static public boolean setViewMarginRight(View v, int right) {
        MarginLayoutParams layoutParams;
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        layoutParams.rightMargin = right;
        v.setLayoutParams(layoutParams);
        return true;
    }

    static public boolean setViewMarginBottom(View v, int bottom) {
        MarginLayoutParams layoutParams;
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        layoutParams.bottomMargin = bottom;
        v.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * Overwrites all four margins in one setLayoutParams call, which is cheaper than four separate
     * setters that each trigger it.
     */
    static public boolean setViewMargin(View v, int left, int top, int right, int bottom) {
        MarginLayoutParams layoutParams;
        try {
            layoutParams = (MarginLayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        v.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * Returns the requested layout width, not the measured one, so it can be MATCH_PARENT or
     * WRAP_CONTENT. Returns 0 when there are no params. v must be non-null.
     */
    static public int getWidth(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null)
            return 0;
        else
            return layoutParams.width;
    }

    /**
     * Like getWidth: the requested height or a sentinel, and 0 without params.
     */
    static public int getHeight(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null)
            return 0;
        else
            return layoutParams.height;
    }

    /**
     * Returns false only for a null view; values are raw pixels.
     */
    static public boolean setPadding(View v, int left, int top, int right, int bottom) {
        if (null == v) {
            return false;
        } else {
            v.setPadding(left, top, right, bottom);
            return true;
        }
    }

    static public boolean setPaddingTop(View v, int top) {
        if (null == v) {
            return false;
        } else {
            // Keeps the other three sides by reading them back before the combined setPadding
            // call.
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            return true;
        }
    }

    static public boolean setPaddingLeft(View v, int left) {
        if (null == v) {
            return false;
        } else {
            v.setPadding(left, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
            return true;
        }
    }

    static public boolean setPaddingRight(View v, int right) {
        if (null == v) {
            return false;
        } else {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), right, v.getPaddingBottom());
            return true;
        }
    }

    static public boolean setPaddingBottom(View v, int bottom) {
        if (null == v) {
            return false;
        } else {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return true;
        }
    }

    /**
     * Reads the resource configuration, so any value other than ORIENTATION_LANDSCAPE, including
     * undefined, counts as portrait.
     */
    static public boolean isLandscape() {
        int orientation = BaseApplication.getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

}
