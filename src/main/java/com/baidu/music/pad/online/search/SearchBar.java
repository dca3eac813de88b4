/*
 * A compound search field that inflates its own layout and listens to its own edit text, search
 * icon and clear icon, then shows or hides a history panel or a suggestion panel that the host
 * passes in. Typing, clicking the field, pressing delete or clearing the text all go through
 * showWindow, which shows history when the text is empty and suggestions otherwise. Enter, the
 * search icon, or a pick made in a panel hides both panels and fires the Callback. mShowWindow
 * records whether text changes may reopen the panels. mCurrentSearchType decides whether
 * getKeywords reads the edit text or the keyword handed over by a panel.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.baidu.music.pad.online.search.adapter.OnSearchBarActionListener;

public class SearchBar extends RelativeLayout implements View.OnKeyListener, View.OnClickListener, TextWatcher,
View.OnFocusChangeListener, OnSearchBarActionListener {
    private static final String TAG = SearchBar.class.getSimpleName();
    private EditText mEditText;
    private ImageView mImageView;
    private ImageView mSearchClear;
    private Callback mCallback;
    /**
     * Starts true so that the first focusShowWindow call opens a panel; hideWindow clears it and
     * showWindow sets it again.
     */
    private boolean mShowWindow = true;
    /**
     * Keyword handed over by a history or suggestion pick through doSearch(int, String);
     * getKeywords returns it only when the type is not TYPE_SEARCH_BAR.
     */
    private String mCurrentSearchKeyword;
    /**
     * Defaults to 0, which is TYPE_SEARCH_BAR, so until a panel pick arrives the keywords come
     * from the edit text.
     */
    private int mCurrentSearchType;
    /**
     * Only TYPE_SEARCH_BAR is compared in this class; the other values arrive as the type argument
     * of doSearch(int, String).
     */
    public static final int TYPE_SEARCH_BAR = 0;
    public static final int TYPE_SEARCH_SUGGESTION = 1;
    public static final int TYPE_SEARCH_HISTORY = 2;
    private SearchHistoryView mSearchHistoryView;
    private SearchSuggestionView mSearchSuggestionView;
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
     * Every constructor calls this, so the children exist and the listeners are wired however the
     * view is created.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_bar_content_layout, this, true);
        
        mEditText = (EditText)findViewById(R.id.search_bar_edttxt);
        mImageView = (ImageView)findViewById(R.id.search_bar_img_btn);
        mSearchClear = (ImageView)findViewById(R.id.search_clear_btn);
        mEditText.setOnKeyListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mImageView.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mEditText.setOnClickListener(this);
        // Puts the cursor after any text the layout preset.
        mEditText.setSelection(mEditText.getText().length());
        
    }
    
    /**
     * INVISIBLE keeps the button's layout space, so the text width does not jump as the button
     * comes and goes.
     */
    private void hideSearchClearButton() {
        mSearchClear.setVisibility(View.INVISIBLE);
    }
    
    private void showSearchClearButton() {
        mSearchClear.setVisibility(View.VISIBLE);
    }
    
    /**
     * setText("") fires onTextChanged synchronously, which makes the button INVISIBLE first; the
     * GONE set on the next line is the state that remains.
     */
    private void clearKeywordsAndHideSearchClearButton() {
        mEditText.setText("");
        mSearchClear.setVisibility(View.GONE);
    }
    
    /**
     * After a history pick of "abc" sets type 2, this returns "abc" even if the field shows other
     * text; any bar action resets the type to 0 and reading the field again.
     */
    public String getKeywords() {
        if (mCurrentSearchType == TYPE_SEARCH_BAR) {
            return mEditText == null ? null : mEditText.getText().toString();
        }
        
        return mCurrentSearchKeyword;
    }
    
    /**
     * hideWindow also clears mShowWindow, so later programmatic text changes do not reopen the
     * panels.
     */
    public void closeInputMethodAndSearchWindow() {
        hideWindow();
        InputMethodUtil.setInputMethodVisibility(getContext(), mEditText, false);
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtil.d(TAG,"onKey keyCode = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter sends both a down and an up event; only the down event runs a search, so one
            // press gives one search.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            hideWindow();
            setSearchType(TYPE_SEARCH_BAR);
            if (mCallback != null) {
                mCallback.onSearch();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            showWindow();
        }

        // Returns false so the edit text still handles the key itself, for example deleting the
        // character.
        return false;
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    
    public void toggleFocus(boolean isFocus) {
        InputMethodUtil.setInputMethodVisibility(getContext(), mEditText, isFocus);
    }
    
    /**
     * Only a length of zero counts as empty, so whitespace-only text leads to the suggestion panel
     * rather than history.
     */
    private boolean isEmptySearch() {
        return mEditText.getText().length() == 0;
    }
    
    /**
     * Both rects are in screen coordinates, so the difference is the field's offset inside this
     * bar: a field left edge at 120 and a bar left edge at 40 give 80.
     */
    private int getEditTextLeftPadding() {
        int padding = 0;
        if (mEditText != null) {
            Rect rect = new Rect();
            mEditText.getGlobalVisibleRect(rect);
            int left = rect.left;
            getGlobalVisibleRect(rect);
            padding = left - rect.left;
        }
        return padding;
    }

    /**
     * Uses the visible rect, so a partly clipped field yields only its visible width.
     */
    private int getEditTextWidth() {
        int width = 0;
        if (mEditText != null) {
            Rect rect = new Rect();
            mEditText.getGlobalVisibleRect(rect);
            LogUtil.d("//FIXME  width = "+ (rect.right - rect.left));
            width = rect.right - rect.left;
        }
        return width;
    }

    /**
     * The panel gets the field's width and left offset as a margin so it lines up under the field;
     * the suggestion panel is hidden first so that only one panel shows.
     */
    public void showHistory(Context context) {
        if (mSearchHistoryView != null) {
            int pading = getEditTextLeftPadding();
            ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams(getEditTextWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            source.leftMargin = pading;
            mSearchHistoryView.setLayoutParams(new FrameLayout.LayoutParams(source));
            hideSuggestion();
            // Passes this bar as the OnSearchBarActionListener, so a pick comes back through
            // doSearch(int, String).
            mSearchHistoryView.update(context, this);
            mSearchHistoryView.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideHistory() {
        if (mSearchHistoryView != null) {
            mSearchHistoryView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Mirrors showHistory, but hides history and asks the suggestion view to load results for the
     * current text.
     */
    public void showSuggestion(Context context) {
            if (mSearchSuggestionView != null) {
                int pading = getEditTextLeftPadding();
                ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams(getEditTextWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                source.leftMargin = pading;
                mSearchSuggestionView.setLayoutParams(new FrameLayout.LayoutParams(source));
                hideHistory();
                mSearchSuggestionView.loadSug(mEditText.getText().toString(), this);
                mSearchSuggestionView.setVisibility(View.VISIBLE);
            }
    }
    
    private void hideSuggestion() {
        if (mSearchSuggestionView != null) {
            mSearchSuggestionView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Does nothing once hideWindow has cleared mShowWindow.
     */
    public void focusShowWindow() {
        if (isShowWindow()) {
            mEditText.requestFocus();
            // Defer showing the window until the edit text has been laid out, so its position is known
            mEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                
                @Override
                public boolean onPreDraw() {
                    // Removes itself so the panel opens only on the first pre-draw after focus.
                    mEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                    showWindow();
                    // Returning false cancels this one draw pass, so the next frame is drawn with
                    // the panel's new layout.
                    return false;
                }
            });
        }
    }
    
    public void destroyView() {
        closeInputMethodAndSearchWindow();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the soft keyboard, and losing it hides the keyboard.
        toggleFocus(hasFocus);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String queryString = s.toString();
        // Text that is empty or only whitespace hides the clear button.
        if (!TextUtil.isEmpty(queryString) && !TextUtil.isEmpty(queryString.trim())) {
            showSearchClearButton();
        } else {
            hideSearchClearButton();
        }
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            // Once a search has hidden the panels, text set by searching() does not reopen them
            // until the user acts on the bar again.
            if (isShowWindow()) {
                showWindow();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the field goes back to reading the edit text and reopens a panel.
            case R.id.search_bar_edttxt :
                setSearchType(TYPE_SEARCH_BAR);
                showWindow();
                break;
                
            case R.id.search_clear_btn :
                // The type is reset before clearing, so the empty field, not an older panel
                // keyword, becomes the current keyword.
                setSearchType(TYPE_SEARCH_BAR);
                clearKeywordsAndHideSearchClearButton();
                showWindow();
                break;

            case R.id.search_bar_img_btn :
                setSearchType(TYPE_SEARCH_BAR);
                doSearch();
                break;
            default :
                break;
        }
    }
    
    private void doSearch() {
        if (mCallback != null) {
            mCallback.onSearch();
        }
    }
    
    
    
    public static interface Callback {
        
        public void onSearch();
    }

    /**
     * A history or suggestion panel calls this. It stores the type and keyword first, so the
     * callback's getKeywords returns the picked keyword, then closes the panels and fires the
     * search.
     */
    @Override
    public void doSearch(int type, String keyword) {
        setSearchType(type);
        prepareSearchKeyword(keyword);
        hideWindow();
        doSearch();
    }

    private void prepareSearchKeyword(String keyword) {
        mCurrentSearchKeyword = keyword;
    }
    
    
    
    /**
     * Clears the flag before hiding, so afterTextChanged stops reopening panels; it also dismisses
     * the shared SearchWindow instance.
     */
    private void hideWindow() {
        mShowWindow = false;
        hideHistory();
        hideSuggestion();
        SearchWindow.getInstance().dismiss();
    }
    
    /**
     * Sets the flag first, so later text changes keep the panels in step with the text.
     */
    private void showWindow() {
        mShowWindow = true;
        if (isEmptySearch()) {
            showHistory(getContext());
        } else {
            showSuggestion(getContext());
        }
    }


    public boolean isShowWindow() {
        return mShowWindow;
    }
    
    private void setSearchType(int type) {
        mCurrentSearchType = type;
    }

    @Override
    public void onDismiss() {
        
    }

    /**
     * Must be called before any panel can appear, because the show and hide methods skip null
     * views.
     */
    public void setSugAndHistoryView(SearchHistoryView searchHistoryView, SearchSuggestionView searchSuggestionView) {
        mSearchHistoryView = searchHistoryView;
        mSearchSuggestionView = searchSuggestionView;
    }

    /**
     * Setting the text fires the text listeners; the clear button updates, and the panels stay
     * closed if hideWindow ran before.
     */
    public void searching(String keywords) {
        mEditText.setText(keywords);
        mEditText.setSelection(mEditText.getText().length());
    }
}
