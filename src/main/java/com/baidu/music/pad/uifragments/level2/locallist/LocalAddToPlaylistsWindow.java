/*
 * Pop-up that adds the songs in mList to a local playlist. It lists the existing playlists, then
 * either adds the songs to the chosen one or asks for a name and creates a new playlist holding
 * them. Each store operation runs in a UIThread's run method. Toasts and dismissal happen in
 * onPostRun, using fields that run has set.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.home.LocalController;
import com.baidu.music.pad.uifragments.level1.home.LocalInputBox;
import com.baidu.music.pad.window.DropDownWindow;

import java.util.List;

public class LocalAddToPlaylistsWindow extends DropDownWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	protected List<LocalData> mList;
	private Button mBtnCancel;
	private Button mBtnNew;
	private ListView mListView;
	private Adapter mAdapter;
	private Context mContext;

	public LocalAddToPlaylistsWindow(List<LocalData> list) {
		mList = list;
	}

	@Override
	public PopupWindow createPopupWindow(Context context) {
		// Width and height start at zero; focusable is true, so the pop-up takes touch and key
		// input.
		PopupWindow window = new PopupWindow(getContentView(), 0, 0, true);
		Drawable d = context.getResources().getDrawable(R.drawable.bg_setup_box);
		window.setBackgroundDrawable(d);
		return window;
	}

	@Override
	public View createContentView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.listview_add_to_layout,
				null);
		mListView = (ListView) v.findViewById(R.id.list);
		mBtnNew = (Button) v.findViewById(R.id.btn_new_to);
		mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		mListView.setOnItemClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnNew.setOnClickListener(this);
		// loadData receives the context as an argument, so it does not depend on mContext, which
		// is assigned just after.
		loadData(context);
		// Kept for the click handlers, which need it for strings, store calls and, for the
		// new-playlist button, a cast to Activity.
		mContext = context;
		return v;
	}

	private void loadData(final Context context) {
		new UIThread() {

			List<MusicList> list;

			@Override
			public void run() {
				list = LocalController.obtainLocalPlaylistSimple(context);
			}

			@Override
			public void onPostRun() {
				// With no playlists the adapter is never set, so the list stays empty and no item
				// click can occur.
				if (list != null && list.size() > 0) {
					mAdapter = new Adapter(context, list);
					mListView.setAdapter(mAdapter);
					update();
				}
			}

		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		new UIThread() {

			boolean result;
			String ms;

			@Override
			public void run() {
				MusicList musicList = mAdapter.getItem(position);
				if (musicList != null) {
					// Songs already in the chosen playlist are filtered out first; the playlist id
					// is parsed from mId, so a non-numeric id throws NumberFormatException.
					List<LocalData> uniqleList = LocalController
							.filterDuplicateOfLocalPlaylist(mContext,
									Long.parseLong(musicList.mId), mList);
					LocalController.addToLocalPlaylist(mContext,
							Long.parseLong(musicList.mId), uniqleList);
					// Example: five songs with two already present give curCount 3, so the message
					// is formatted with 2 repeats and 3 added; if all five are present, the else
					// branch formats it with 5 and 0.
					if (uniqleList.size() > 0) {
						int originCount = mList.size();
						int curCount = uniqleList.size();
						
						if(curCount == originCount) {
							ms = mContext.getString(R.string.local_cell_add_success);
						} else {
							ms = mContext.getString(R.string.local_cell_add_success_with_repeat, 
									originCount - curCount, curCount);
						}
					} else {
						ms = mContext.getString(R.string.local_cell_add_success_with_repeat, 
								mList.size(), 0);
					}
					// Stays false when the adapter returns no playlist, leaving the window open
					// with no toast.
					result = true;
				}
			}

			@Override
			public void onPostRun() {
				if (result) {
					ToastUtil.showLongToast(ms);
					dismiss();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnCancel) {
			dismiss();
		} else if (v == mBtnNew) {
			// The input box is shown and this window is dismissed at once; creating the playlist
			// continues in the box's callback.
			LocalInputBox.showWithInterceptorClose(((Activity) mContext)
					.getFragmentManager(), mContext
					.getString(R.string.local_cell_title_local), mContext
					.getString(R.string.local_cell_title_local_new), new LocalInputBox.Callback() {

				@Override
				public void onOkClick(final LocalInputBox box, final String inputContent) {
					new UIThread() {
						boolean result;

						@Override
						public void run() {
							result = LocalController.newLocalPlaylist(mContext,
									inputContent, mList);
						}

						@Override
						public void onPostRun() {
							// On failure the box stays open and no toast is shown.
							if (result) {
								box.close();
								ToastUtil
										.showLongToast(R.string.local_cell_add_success);
							}
						}
					}.start();
				}

				@Override
				public void onCancelClick() {
					
				}
			});
			dismiss();
		}
	}

	/**
	 * Plain list of playlist names; rows are recycled through ViewHolder tags and resized only
	 * when first inflated.
	 */
	class Adapter extends BaseAdapter {
		List<MusicList> mList;
		Context mContext;

		public Adapter(Context context, List<MusicList> list) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MusicList getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the chosen playlist is identified by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_text,
						null);
				WindowUtil.resizeRecursively(convertView);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MusicList musicList = getItem(position);
			if (musicList != null) {
				holder.name.setText(musicList.mName);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
	}
}
