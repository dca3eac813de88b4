/*
 * Search input widget with a text field, a clear button and a popup under the field, and it
 * reports searches through a Callback. Touching the field, pressing delete or clearing the text
 * opens the popup through showWindow. The popup shows the search history when the field is empty
 * and suggestions otherwise, and it is sized and placed to match the field's on-screen left edge
 * and width. A search from the button, the Enter key or a history or suggestion entry records its
 * source type and keyword, hides the popup and calls the callback, and the host then reads
 * getKeywords. The history and suggestion views must be handed in through setSugAndHistoryView
 * before a popup can appear, and mShowWindow records whether the popup is meant to be showing.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.InputMethodUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.search.adapter.OnSearchBarActionListener;

/**
 * 搜索栏
 *
 */
public class SearchBar extends RelativeLayout implements View.OnKeyListener, View.OnClickListener, TextWatcher, View.OnFocusChangeListener,
        OnSearchBarActionListener {

    private static final String TAG = SearchBar.class.getSimpleName();

    /**
     * Source of the current search: getKeywords reads the text field only for TYPE_SEARCH_BAR, and
     * the stored keyword for the other two types.
     */
    public static final int TYPE_SEARCH_BAR = 0;// 输入栏
    public static final int TYPE_SEARCH_SUGGESTION = 1;// suggestion
    public static final int TYPE_SEARCH_HISTORY = 2;// history

    private EditText mEditText;
    private ImageView mImageView;
    private ImageView mSearchClear;
    private Callback mCallback;
    private SearchHistoryView mSearchHistoryView;
    private SearchSuggestionView mSearchSuggestionView;

    /**
     * Keyword handed in by doSearch(type, keyword); getKeywords returns it only when the search
     * type is not TYPE_SEARCH_BAR.
     */
    private String mCurrentSearchKeyword;
    /**
     * Starts at 0, which is TYPE_SEARCH_BAR, so before any search the text field is the keyword
     * source.
     */
    private int mCurrentSearchType;

    /**
     * Implemented by the host to run the search; it gets no arguments and reads the keyword back
     * through getKeywords.
     */
    public interface Callback {
        void onSearch();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates the content layout into this view and wires every listener; each constructor calls
     * it, so the child views exist once construction returns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_bar_content_layout, this,
                true);

        mEditText = (EditText) findViewById(R.id.search_bar_edttxt);
        mImageView = (ImageView) findViewById(R.id.search_bar_img_btn);
        mSearchClear = (ImageView) findViewById(R.id.search_clear_btn);

        mEditText.setOnKeyListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mImageView.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field makes its text the keyword source again and opens the popup;
                // returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                setSearchType(TYPE_SEARCH_BAR);
                showWindow();
                return false;
            }
        });

        // Puts the cursor after any text the layout preset.
        mEditText.setSelection(mEditText.getText().length());
    }

    private void hideSearchClearButton() {
        mSearchClear.setVisibility(View.INVISIBLE);
    }

    private void showSearchClearButton() {
        mSearchClear.setVisibility(View.VISIBLE);
    }

    private void clearKeywordsAndHideSearchClearButton() {
        // setText("") fires onTextChanged, which makes the button INVISIBLE; the next line then
        // takes it out of layout with GONE.
        mEditText.setText("");
        mSearchClear.setVisibility(View.GONE);
    }

    /**
     * 返回输入栏的字符
     */
    public String getKeywords() {
        // A history or suggestion pick stores its own keyword, which can differ from the field
        // text, so the source type decides which one the host searches for.
        if (TYPE_SEARCH_BAR == mCurrentSearchType) {
            return null == mEditText ? null : mEditText.getText().toString();
        }
        else {
            return mCurrentSearchKeyword;
        }
    }

    /**
     * 使输入栏和搜索弹出窗消失
     */
    public void closeInputMethodAndSearchWindow() {
        closeInputMethod();
        hideWindow();
    }

    public void closeInputMethod(){
        InputMethodUtil.setInputMethodVisibility(getContext(), mEditText, false);
    }

    /**
     * {@link android.view.View.OnKeyListener}
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKey keyCode = " + keyCode);

        // Only the key release searches, so one Enter press searches once. TYPE_SEARCH_BAR makes
        // getKeywords read the field text, so the stored keyword passed here is not what the host
        // searches for. Returning false leaves the key to the EditText.
        if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {// 搜索
            doSearch(TYPE_SEARCH_BAR, mCurrentSearchKeyword);
        } else if (KeyEvent.KEYCODE_DEL == keyCode) {// 显示弹出窗
            showWindow();
        }
        return false;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * {@link View.OnFocusChangeListener}
     */

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        toggleFocus(hasFocus);
    }

    /**
     * Shows the soft keyboard when the field gains focus and hides it when focus is lost.
     */
    public void toggleFocus(boolean hasFocus) {
        InputMethodUtil.setInputMethodVisibility(getContext(), mEditText, hasFocus);
    }

    /**
     * 是否为空搜索
     */
    private boolean isEmptySearch() {
        // Whitespace counts as content here, so "  " leads to suggestions rather than history.
        return 0 == mEditText.getText().length();
    }

    /**
     * 获取输入栏和父布局的coordinate差别
     */
    private int getEditTextLeftPadding() {
        // Horizontal offset of the field inside this bar in screen coordinates, used as the
        // popup's left margin: a field left of 120 and a bar left of 40 give 80. Both are visible
        // rects, so the values are only meaningful after layout.
        int padding = 0;
        if (null != mEditText) {
            Rect editTextRect = new Rect();
            mEditText.getGlobalVisibleRect(editTextRect);
            int left = editTextRect.left;

            getGlobalVisibleRect(editTextRect);
            padding = left - editTextRect.left;
        }

        return padding;
    }

    /**
     * Visible on-screen width of the field, e.g. right 620 minus left 120 gives 500; it is 0 when
     * there is no field.
     */
    private int getEditTextWidth() {
        int width = 0;
        if (null != mEditText) {
            Rect rect = new Rect();
            mEditText.getGlobalVisibleRect(rect);

            LogUtil.d("//FIXME  width = " + (rect.right - rect.left));
            width = rect.right - rect.left;
        }
        return width;
    }

    public void showHistory(Context context) {
        if (null != mSearchHistoryView) {
            // Gives the history view the field's width and a left margin equal to the field's
            // offset, so it lines up under the field; building FrameLayout params from the
            // MarginLayoutParams carries the margin over. The suggestion view is hidden first so
            // only one list shows, and nothing happens until a history view has been supplied.
            int margin = getEditTextLeftPadding();
            MarginLayoutParams src = new MarginLayoutParams(getEditTextWidth(), LayoutParams.WRAP_CONTENT);
            src.leftMargin = margin;
            mSearchHistoryView.setLayoutParams(new FrameLayout.LayoutParams(src));
            hideSuggestion();
            mSearchHistoryView.update(context, this);
            mSearchHistoryView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHistory() {
        if (null != mSearchHistoryView) {
            mSearchHistoryView.setVisibility(View.GONE);
        }
    }
    
    public void showSuggestion(Context context){
        if (null != mSearchSuggestionView) {
            // Same placement as showHistory, then loads suggestions for the current field text.
            int margin = getEditTextLeftPadding();
            MarginLayoutParams src = new MarginLayoutParams(getEditTextWidth(), LayoutParams.WRAP_CONTENT);
            src.leftMargin = margin;
            mSearchSuggestionView.setLayoutParams(new FrameLayout.LayoutParams(src));
            hideHistory();
            mSearchSuggestionView.loadSug(mEditText.getText().toString(), this);
            mSearchSuggestionView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSuggestion() {
        if (null != mSearchSuggestionView) {
            mSearchSuggestionView.setVisibility(View.GONE);
        }
    }

    public void focusShowWindow() {
        // Runs only while the popup is meant to be showing. Placement needs on-screen coordinates,
        // so it waits for the next pre-draw after layout, removes the one-shot listener and then
        // opens the popup; returning false cancels that draw pass so the next one includes the
        // popup.
        if (isShowWindow()) {
            mEditText.requestFocus();
            //计算position
            mEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                    showWindow();
                    return false;
                }
            });

        }
    }

    public void destroyView() {
        closeInputMethodAndSearchWindow();
    }

    /**
     * {@link TextWatcher}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keywords = s.toString();
        // The clear button appears only when the text has a non-whitespace character: "a " shows
        // it, while "   " and "" hide it.
        if (!TextUtil.isEmpty(keywords) && !TextUtil.isEmpty(keywords.trim())) {
            showSearchClearButton();
        } else {
            hideSearchClearButton();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Refreshes the popup on each edit only while it is meant to be showing. After a search,
        // hideWindow has cleared mShowWindow, so text set by searching() does not reopen it.
        if (s != null && isShowWindow()) {
            showWindow();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear_btn: {
                // Clearing leaves the field empty, so showWindow opens the history list.
                setSearchType(TYPE_SEARCH_BAR);
                clearKeywordsAndHideSearchClearButton();
                showWindow();
                break;
            }
            case R.id.search_bar_img_btn: {
                setSearchType(TYPE_SEARCH_BAR);
                doSearch();
                break;
            }
            default:
                break;
        }
    }

    private void doSearch() {
        if (null != mCallback) {
            mCallback.onSearch();
        }
    }

    @Override
    public void doSearch(int type, String keyword) {
        // Entry point for history and suggestion items and for the Enter key. It records the
        // source and keyword that getKeywords will report and closes the popup before calling the
        // host callback, so the callback sees the new keyword.
        setSearchType(type);
        prepareSearchKeyword(keyword);
        hideWindow();
        doSearch();
    }

    private void prepareSearchKeyword(String keyword) {
        mCurrentSearchKeyword = keyword;
    }

    private void hideWindow() {
        // Guarded by mShowWindow, so repeated calls hide the lists and dismiss the shared
        // SearchWindow only once until showWindow sets the flag again.
        if (mShowWindow) {
            mShowWindow = false;
            hideHistory();
            hideSuggestion();

            SearchWindow.getInstance().dismiss();
        }
    }

    private void showWindow() {
        // The flag is set first so afterTextChanged keeps the popup in step with later edits.
        mShowWindow = true;
        if (isEmptySearch()) {
            showHistory(getContext());
        } else {
            showSuggestion(getContext());
        }
        
    }

    /**
     * Starts true so focusShowWindow opens the popup when the screen first appears.
     */
    private boolean mShowWindow = true;

    public boolean isShowWindow() {
        return mShowWindow;
    }

    private void setSearchType(int type) {
        mCurrentSearchType = type;
    }

    public void searching(String keywords) {
        // Shows the searched keywords in the field with the cursor at the end; the host calls this
        // after closing the popup.
        mEditText.setText(keywords);
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void onDismiss() {
    }

    public void setSugAndHistoryView(SearchHistoryView SearchHistoryView, SearchSuggestionView searchSuggestionView){
        // Either view may be null, in which case the show and hide methods skip it; each non-null
        // view gets a reference back to this bar.
        mSearchHistoryView = SearchHistoryView;
        mSearchSuggestionView = searchSuggestionView;
        if(null != mSearchSuggestionView){
            mSearchSuggestionView.setSearchBar(this);
        }
        if(null != mSearchHistoryView){
            mSearchHistoryView.setSearchBar(this);
        }
    }
}
