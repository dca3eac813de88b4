/*
 * Wraps one inflated button and forwards the click listener, text and enabled state to it. The
 * same view serves as a load-more footer under search results and as the clear button under the
 * history list.
 */
package com.baidu.music.pad.uifragments.level1.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class SearchResultFooterView extends LinearLayout{
	private Button mMoreBtn;

	public SearchResultFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchResultFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchResultFooterView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_result_footer_layout, this, true);
		mMoreBtn = (Button) findViewById(R.id.search_result_more);
		WindowUtil.resize(mMoreBtn);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener goes on the inner button and not on this layout, so taps on the layout
		// outside the button are not handled.
		mMoreBtn.setOnClickListener(l);
	}
	
	public void setLoading(boolean isLoading) {
		// true shows the loading text, false shows the load-more text.
		int text = isLoading ? R.string.common_list_next_loading : R.string.common_list_next_more;
		mMoreBtn.setText(text);
	}
	
	public void setText(int resId) {
		mMoreBtn.setText(resId);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// 按钮可用设置
		super.setEnabled(enabled);
		// Both the layout and the inner button are switched, so the button draws its disabled
		// state and ignores clicks.
		mMoreBtn.setEnabled(enabled);
	}
}
