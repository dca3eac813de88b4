/*
 * Lists the saved search keywords, which are read from the MusicPadSetting singleton when the
 * adapter is built and again on each call to reload(). Clicking a row passes that row's text to
 * the listener as a search with way code 2.
 */
package com.baidu.music.pad.uifragments.level1.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.setting.MusicPadSetting;

public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is a snapshot of the saved history. getCount and getItem treat null as an empty list.
	 */
	private String[] mHistoryList;
	private OnSearchBarActionListener mListener;

	class ViewHolder {
		TextView title;
	}

	public HistoryAdapter(Context context, OnSearchBarActionListener listener) {
		mContext = context;
		mListener = listener;
		mHistoryList = MusicPadSetting.getInstance().getSearchHistory();
	}

	@Override
	public int getCount() {
		return mHistoryList != null ? mHistoryList.length : 0;
	}

	@Override
	public String getItem(int position) {
		// A position outside the array gives null. For example, position 3 with a three-entry
		// history gives null.
		if (mHistoryList != null && position >= 0 && position < getCount()) {
			return mHistoryList[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_history_item_layout, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.search_history_item_title);

			convertView.setTag(viewHolder);
			// Resizing runs only when a row is first inflated, so recycled rows are not scaled
			// twice.
			WindowUtil.resizeRecursively(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The listener reads the keyword from the row's TextView when the click happens, not from
		// the position. A recycled row therefore searches whatever text it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				String keywork  = viewHolder.title.getText().toString();
				LogUtil.d("HistoryAdapter", "viewHolder.title = " + keywork);
				if (mListener != null) {
					// 2: search started from the history list
					mListener.doSearch(2, keywork);
				}
			}
		});

		String item = getItem(position);
		// With a null item, the row keeps the title it showed before it was recycled.
		if (item != null) {
			viewHolder.title.setText(item);
		}
		return convertView;
	}

	public void reload() {
		// Only the array is replaced here. The caller must refresh the list view to show the new
		// history.
		mHistoryList = MusicPadSetting.getInstance().getSearchHistory();
	}

}
