/*
 * Draws an array of strings as a grid of text cells inside a single view, with no child views.
 * setTexts builds the cells, works out the row count and content height, then asks for layout.
 * onMeasure and onSizeChanged compute the cell width from the view width and give each cell its
 * rectangle, which drawing, text shortening and hit tests all read. Cells beyond the maximum row
 * get no rectangle and are not drawn. Touches go to the cell under the finger, which changes its
 * background colour state and calls the click listener on release.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

/**
 * Table Text show
 */
public class TableTextView extends View {
    
    private static final String TAG = TableTextView.class.getSimpleName();
    private static final boolean DEBUG_MODE = true;
    
    private static final int DEFAULT_COLUMN = 10;
    private static final int DEFAULT_ROW = -1;
    private static final int DEFAULT_HORIZONTAL = 30;
    private static final int DEFAULT_VERTICAL = 20;
    private static final int DEFAULT_FONT_SIDE_TOP = 5;

    private OnTextCellClicker mTextCellClicker;
    private Paint mTextPaint;
    private ColorStateList bgColor;
    private int textColor = Color.BLACK;
    private int textSize = 20;
    private float fontSideTopBottpm = DEFAULT_FONT_SIDE_TOP;  // 单独的padding
    private float fontHeight;
    private float mVerticalSpace;
    private float mHorizontalSpace;
    
    private float mTextCellHeight;  // 单独的height
    private float mTextCellWidth;   // 计算后的width
    private float mTextCellStartX;
    private float mTextCellStartY;
    private float mSideTopSpace;
    private float mSideLeftSpace;
    private float mSideBottomSpace;
    private float mSideRightSpace;
    private float mSideSpace;
    /**
     * Width from the last size change; onMeasure reports it as the preferred width, and it is 0
     * before the first change.
     */
    private int mWidth;
    /**
     * Content height set by createTextCell; it is 0 until texts are set.
     */
    private int mHeight;
    
    private int mColumn;        // 横向个数
    /**
     * -1 (DEFAULT_ROW) means no limit; otherwise rows at or past this count are hidden.
     */
    private int mMaxRow;            // 最大行数设置
    private int mRow;               // 行数
    private TextCell[] mTextCells;  // 文字控件
    
    /**
     * Index of the cell pressed in the current gesture, or -1 while none is.
     */
    private int mPressedIndex = -1;

	public TableTextView(Context context) {
        super(context);
        init();
    }

    public TableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Runs after init, so attribute values replace the values from setDefault: with
        // attributes, columns default to 1 and spaces to 0, not to the constants above. The cell
        // height computed in init stays.
        initAttributes(context, attrs);
    }

    public TableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initAttributes(context, attrs);
    }
    
    private void init() {
        setDefault();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Align.LEFT);
        // Text size is scaled by the vertical ratio. The font metrics read just below then set the
        // cell height to the font height plus top and bottom padding, so a font height of 24 gives
        // 34.
        mTextPaint.setTextSize(textSize * WindowUtil.SCALE_RATIO_VERTICAL);
        mTextPaint.setColor(textColor);
        
        Paint.FontMetrics fMetrics = mTextPaint.getFontMetrics();
        fontHeight = fMetrics.bottom - fMetrics.top;
        mTextCellHeight = fontHeight + 2 * fontSideTopBottpm;
        
        log("fontHeight = " + fontHeight);
        log("mTextCellHeight = " + mTextCellHeight);
    }
    
    private void setDefault() {
        mVerticalSpace = DEFAULT_VERTICAL;
        mHorizontalSpace = DEFAULT_HORIZONTAL;
        mColumn = DEFAULT_COLUMN;
        mRow = DEFAULT_ROW;
        mMaxRow = DEFAULT_ROW;
        bgColor = getResources().getColorStateList(R.color.tabletext_bg_color);
    }
    
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            // Reads the same styled attribute set as SoloGridLayout; index 1 is the maximum row
            // count.
            a = context.obtainStyledAttributes(attrs, R.styleable.SoloGridLayout);
            mColumn = a.getInteger(0, 1);
            mMaxRow = a.getInteger(1, -1);
            mHorizontalSpace = a.getDimension(2, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
            mVerticalSpace = a.getDimension(3, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
            mSideTopSpace = a.getDimension(4, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
            mSideLeftSpace = a.getDimension(5, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
            mSideRightSpace = a.getDimension(6, 0) * WindowUtil.SCALE_RATIO_HORIZONTAL;
            mSideBottomSpace = a.getDimension(7, 0) * WindowUtil.SCALE_RATIO_VERTICAL;
            mSideSpace = a.getDimension(8, -1) * WindowUtil.SCALE_RATIO_HORIZONTAL;
            if (mSideSpace > 0) {
                mSideTopSpace = mSideSpace;
                mSideLeftSpace = mSideSpace;
                mSideRightSpace = mSideSpace;
                mSideBottomSpace = mSideSpace;
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        log("onSizeChanged : w = " + w + " h = " + h);
        // The width the cells depend on changed, so the cell rectangles are rebuilt at once.
        mWidth = w;
        changeTableText(w, h);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the stored width only under an UNSPECIFIED spec. Otherwise the
        // spec size wins. resolveSize keeps the content height unless the spec is EXACTLY or
        // AT_MOST a smaller size.
        setMeasuredDimension(getDefaultSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
        
        // Cells are rebuilt on every measure pass with the width stored by the last onSizeChanged.
        changeTableText(mWidth, mHeight);
    }

    private void changeTableText(final int w, final int h) {
        // The width left after the gaps and both sides is split evenly: w 1000, 4 columns, spacing
        // 20 and sides 10 give (1000 - 60 - 20) / 4 = 230.
        mTextCellWidth = (w - (mColumn - 1) * mHorizontalSpace - mSideLeftSpace - mSideRightSpace) / mColumn;
        mTextCellStartX = mSideLeftSpace;
        mTextCellStartY = mSideTopSpace;
        log("mTextCellWidth = " + mTextCellWidth);
        log("mTextCellStartX = " + mTextCellStartX);
        log("mTextCellStartY = " + mTextCellStartY);
        log("mWidth = " + mWidth);
        log("mHeight = " + mHeight);
        log("mRow = " + mRow);
        
        changeTextCell();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setTexts; hidden cells skip themselves.
        if (mTextCells != null) {
            for (int i = 0; i < mTextCells.length; i++) {
                mTextCells[i].draw(canvas);
            }
        }
    }
    
    public void setTexts(String[] strings) {
        if (strings != null) {
            setFocusable(true);
            setLongClickable(true);
            setClickable(true);
            // Cells get their rectangles only at the next onMeasure or onSizeChanged, which
            // requestLayout asks for.
            createTextCell(strings);
            requestLayout();
            invalidate();
        }
    }
    
    private void createTextCell(final String[] strings) {
        // An empty array returns early and leaves the earlier cells in place.
        if (strings == null || strings.length == 0) {
            return;
        }
        mTextCells = new TextCell[strings.length];
        for (int i = 0; i < mTextCells.length; i++) {
            mTextCells[i] = new TextCell();
            mTextCells[i].text = strings[i];
            mTextCells[i].position = i;
        }
        // Rows are the count over the columns, rounded up. The height adds the gaps between rows
        // but no trailing gap: 7 strings over 3 columns give 3 rows, and with cell height 30 and
        // spacing 10 the height is 3 * 40 - 10 = 110 plus both sides.
        mRow = mTextCells.length % mColumn > 0 ? (mTextCells.length / mColumn + 1) : mTextCells.length / mColumn;
        mHeight = (int) ((mTextCellHeight + mVerticalSpace) * mRow - mVerticalSpace + mSideBottomSpace + mSideTopSpace);
    }

    /**
     * init single text cell rect
     * @param index
     * @return the cell rect, or null if the cell lies beyond the max row
     */
    private RectF initBorder(int index) {
        // Index 7 over 3 columns is column 1, row 2; with a maximum of 2 rows it gets no
        // rectangle.
        int column = index % mColumn;   // 当前列数
        int row = index / mColumn;      // 当前行数
        
        if (mMaxRow != DEFAULT_ROW) {
            if (row >= mMaxRow) {
                return null;
            }
        }
        
        // Each step from the side start adds one cell plus one gap.
        float left = mTextCellStartX + (mTextCellWidth + mHorizontalSpace) * column;
        float top = mTextCellStartY + (mTextCellHeight + mVerticalSpace) * row;
        float right = left + mTextCellWidth;
        float bottom = top + mTextCellHeight;
        log("left = " + left);
        log("top = " + top);
        log("right = " + right);
        log("bottom = " + bottom);
        return new RectF(left, top, right, bottom);
    }
    
    /**
     * initialize text cell before draw
     */
    private void changeTextCell() {
        if (mTextCells == null) {
            return;
        }
        for (int i = 0; i < mTextCells.length; i++) {
            // prepare must follow the border, since visibility, text position and shortening all
            // read it.
            mTextCells[i].border = initBorder(i);
            mTextCells[i].prepare();
        }
    }

    class TextCell {
        RectF border;
        private int currentBgColor;
        String text;
        String shownText;
        int position;
        private float textX;
        private float textY;
        private Paint rectPaint;
        boolean visible;

        public void draw(Canvas canvas) {
            if (visible) {
                canvas.save();
                // The clip keeps the background fill and any overflowing text inside the cell.
                canvas.clipRect(border);
                canvas.drawColor(currentBgColor);
                canvas.drawText(shownText, textX, textY, mTextPaint);
                canvas.restore();
            }
        }
        
        public void prepare() {
            // A null border hides the cell; only a cell with a border resets to the normal colour
            // and recomputes its shown text.
            if (border == null) {
                visible = false;
            } else {
                visible = true;
                rectPaint = new Paint();
                updateColorState(EMPTY_STATE_SET);
                rectPaint.setColor(Color.RED);
                rectPaint.setStyle(Style.STROKE);
                textX = border.left;
                // The baseline sits one font height below the cell top, at the cell's left edge.
                textY = border.top + fontHeight;
                modifyText();
            }
        }

        /**
         * shorten the text with "..." when it is wider than the cell
         */
        private void modifyText() {
            shownText = text;
            // With no width the full text is kept.
            if (border.right <= border.left) {
                return;
            }
            float visibleWidth = border.right - border.left;
            float fontWidth = mTextPaint.measureText(text);
            float omitTextWidth = mTextPaint.measureText("...");
            log("visibleWidth = " + visibleWidth);
            log("origint text = " + text);
            if (fontWidth > visibleWidth) {
                // Prefixes are measured one character longer each time. At the first prefix of i
                // characters wider than the room left beside the ellipsis, the first i - 1
                // characters are kept: with 100 wide and the ellipsis 12 the limit is 88, so a
                // 9-character prefix at 90 keeps 8 characters plus "...". If no prefix shorter
                // than the whole text passes the limit, the full text stays and the clip in draw
                // cuts it.
                float showTextWidth = (visibleWidth - omitTextWidth);
                float width = 0;
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    width = mTextPaint.measureText(chars, 0, i);
                    if (i > 0 && width > showTextWidth) {
                        // Only the shown text is shortened; text stays whole for the listener and
                        // for a later, wider layout.
                        shownText = text.substring(0, i - 1) + "...";
                        log("modifyed text = " + shownText);
                        return;
                    }
                }
            }
        }

        public void updateColorState(int[] drawableState) {
            log("bgColor = " + bgColor.toString());
            // White is used for a state the colour list has no entry for. Only this cell's
            // rectangle is redrawn, so border must already be set.
            currentBgColor = bgColor.getColorForState(drawableState, Color.WHITE);
            log("currentBgColor = " + Integer.toHexString(currentBgColor));
            invalidate((int)border.left, (int)border.top, (int)border.right, (int)border.bottom);
        }

        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN, and MOVE into a cell while none is pressed, each press the cell.
                updateColorState(PRESSED_ENABLED_STATE_SET);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                updateColorState(EMPTY_STATE_SET);
                // Only UP calls the listener; a cancelled touch, as when the list scrolls,
                // doesn't.
                if (ev.getAction() == MotionEvent.ACTION_UP && mTextCellClicker != null) {
                    mTextCellClicker.onTextCellClick(position, text);
                }
                break;
            default:
                break;
            }
            // The view's own handler does not use this return value.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent = "   + event.getAction() + " mPressedIndex = " + mPressedIndex);
        if (mTextCells == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Clearing the pressed cell lets the search below pick the cell under the finger.
            mPressedIndex = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release goes to the pressed cell wherever the finger is, so a finger that moved off
            // the cell still clicks it; once a cell is pressed, MOVE is not forwarded.
            if (mPressedIndex != -1) {
                mTextCells[mPressedIndex].onTouchEvent(event);
            }
            break;
        default:
            break;
        }
        // With no cell pressed, the event goes to the first cell whose border holds the point,
        // whatever its action, so an UP landing on a cell while none is pressed also reaches the
        // listener.
        if (mPressedIndex == -1) {
            float x = event.getX();
            float y = event.getY();
            for (int i = 0; i < mTextCells.length; i++) {
                RectF rectF = mTextCells[i].border;
                if (rectF != null && rectF.contains(x, y)) {
                    mPressedIndex = i;
                    mTextCells[i].onTouchEvent(event);
                    break;
                }
            }
        }
        // The base class still handles click, long-click and focus, which setTexts enabled.
        return super.onTouchEvent(event);
    }
    
    private void log(String msg) {
        log(msg, false);
    }
    
    /**
     * Prints only when isLog is true; the one-argument form passes false, so every log call in
     * this class prints nothing.
     */
    private void log(String msg, boolean isLog) {
        if (isLog) {
            Log.d(TAG, "[TableTextView] " + msg);
        }
    }
    
    public interface OnTextCellClicker {
        void onTextCellClick(int position, String text);
    }
    
    /**
     * The listener gets the cell position and its full text, not the shortened one.
     */
    public void setOnTextCellClick(OnTextCellClicker onTextCellClicker) {
        mTextCellClicker = onTextCellClicker;
    }
}
