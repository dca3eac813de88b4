/*
 * Wraps a single inflated button used as a list footer. The button serves either as a load-more
 * button whose label flips between loading and more, or with any label through setText. Click and
 * enabled state are forwarded to the button.
 */
package com.baidu.music.pad.online.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class SearchResultFooterView extends LinearLayout {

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
		mMoreBtn = (Button) this.findViewById(R.id.search_result_more);
		// 调整按钮尺寸
		WindowUtil.resize(mMoreBtn);
	}

	/**
	 * Clicks register only on the inner button, not on the rest of the footer layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mMoreBtn.setOnClickListener(l);
	}

	public void setLoading(boolean b) {
		int resId;
		if (b) {
			resId = R.string.common_list_next_loading;
		} else {
			resId = R.string.common_list_next_more;
		}

		mMoreBtn.setText(resId);
	}

	public void setText(int resId) {
		mMoreBtn.setText(resId);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mMoreBtn.setEnabled(enabled);
	}

}
