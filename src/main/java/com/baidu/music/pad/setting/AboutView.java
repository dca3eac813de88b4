/*
 * Builds the about window's content from about_layout in onCreate and hands it out through
 * getView, so getView returns null until onCreate has run. Both icons send their clicks to
 * onClick, which tells them apart by view id.
 */
package com.baidu.music.pad.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WindowView;

/**
 * About window, opened from the settings window. Its title is the version line SettingView passes
 * as "title"; the back icon returns to settings and the close icon closes the popup.
 */
public class AboutView extends WindowView implements View.OnClickListener {

	private View mContentView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.about_layout, null);

		TextView titleView = (TextView) mContentView.findViewById(R.id.about_title);
		// Without a bundle the title keeps whatever text the layout gives it.
		if (bundle != null) {
			titleView.setText(bundle.getString("title"));
		}

		TextView contentView = (TextView) mContentView.findViewById(R.id.about_content);
		contentView.setText(R.string.about_content_msg);

		mContentView.findViewById(R.id.about_icon).setOnClickListener(this);
		mContentView.findViewById(R.id.about_close).setOnClickListener(this);
	}

	@Override
	public View getView() {
		return mContentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_icon:
				back();
				break;
			case R.id.about_close:
				dismiss();
				break;
		}
	}
}
