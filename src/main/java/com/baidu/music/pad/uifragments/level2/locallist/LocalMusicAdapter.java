/*
 * Feeds the fragment's flat list of songs and section headers to a list view that has a
 * fast-scroll index. getView draws header rows (type 1) and song rows (type 0) from the same
 * layout by switching which group is visible. The SectionIndexer methods read three structures
 * that belong to the fragment: mTags lists the sections, mTagPosition maps a tag to its row, and
 * mTagSection maps a row's indexName to its section.
 */
package com.baidu.music.pad.uifragments.level2.locallist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

class LocalMusicAdapter extends BaseAdapter implements SectionIndexer {
	private final LocalListFragment mLocalMusicListFragment;

	LocalMusicAdapter(LocalListFragment localMusicListFragment) {
		mLocalMusicListFragment = localMusicListFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		mLocalMusicListFragment
				.log("TEST MEASURE: local list getView.... position = "
						+ position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(mLocalMusicListFragment.getActivity()).inflate(
							R.layout.listview_item_with_edition_and_index_layout,
							null);
			holder.mLineView = convertView.findViewById(R.id.item_content_line);
			// 以下是索引栏
			holder.mIndexGroup = convertView
					.findViewById(R.id.local_list_view_item_index);
			// The index and content groups are resized, padding included, once when the row is
			// inflated. Recycled rows keep that size.
			WindowUtil.resizeRecursivelyWithPadding(holder.mIndexGroup);
			// 以下是内容
			holder.mContentGroup = convertView
					.findViewById(R.id.item_content_group);
			WindowUtil.resizeRecursivelyWithPadding(holder.mContentGroup);
			holder.mAlbumName = (TextView) convertView
					.findViewById(R.id.item_content_album_name);
			holder.mArtistName = (TextView) convertView
					.findViewById(R.id.item_content_artist_name);
			holder.mIndexName = (TextView) convertView
					.findViewById(R.id.local_list_index_name);
			holder.mSongName = (TextView) convertView
					.findViewById(R.id.item_content_song_name);
			holder.mSelecter = (ImageView) convertView
					.findViewById(R.id.item_content_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalData data = getItem(position);
		if (data != null) {
			if (data.type == 1) {
				holder.mIndexName.setText(data.indexName);
				holder.mIndexGroup.setVisibility(View.VISIBLE);
				holder.mContentGroup.setVisibility(View.GONE);
			} else if (data.type == 0) {
				holder.mIndexGroup.setVisibility(View.GONE);
				holder.mContentGroup.setVisibility(View.VISIBLE);
				holder.mAlbumName.setText(data.albumName);
				holder.mArtistName.setText(data.artistName);
				holder.mSongName.setText(data.songName);
			}
			holder.mLineView.setVisibility(View.VISIBLE);
			// The checkbox shows only in edit mode, but its selected state is still updated, so it
			// is already correct when edit mode turns on.
			if (data.inEditMode) {
				holder.mSelecter.setVisibility(View.VISIBLE);
			} else {
				holder.mSelecter.setVisibility(View.GONE);
			}
			holder.mSelecter.setSelected(data.isSelected);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mLocalMusicListFragment.mMusicDatas != null ? mLocalMusicListFragment.mMusicDatas
				.size() : 0;
	}

	@Override
	public LocalData getItem(int position) {
		// Returns null when the list is empty or the position is past its end. getView and
		// getSectionForPosition then leave the row or section unset.
		return mLocalMusicListFragment.mMusicDatas.size() == 0
				|| position >= mLocalMusicListFragment.mMusicDatas.size() ? null
				: mLocalMusicListFragment.mMusicDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return mLocalMusicListFragment.mTags.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		String tag = (String) getSections()[sectionIndex];
		Integer position = mLocalMusicListFragment.mTagPosition.get(tag);
		return position == null ? -1 : position;
	}

	/**
	 * Like getPositionForSection, but takes the tag itself. A null or unknown tag gives -1.
	 */
	public int getPositionForSectionByTag(String tag) {
		int position = -1;
		if (tag != null) {
			Integer tempP = mLocalMusicListFragment.mTagPosition.get(tag);
			position = tempP == null ? -1 : tempP;
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		LocalData data = getItem(position);
		if (data != null) {
			Integer tempSection = mLocalMusicListFragment.mTagSection
					.get(data.indexName);
			section = tempSection == null ? -1 : tempSection;
		}
		return section;
	}

	static class ViewHolder {
		// 组容器
		View mIndexGroup;
		TextView mIndexName;

		View mContentGroup;
		View mLineView;
		TextView mAlbumName;
		TextView mArtistName;
		TextView mSongName;
		ImageView mSelecter;
	}
}
