/*
 * Shows the songs of one local artist or album as list rows and keeps their selection state for
 * edit mode. The constructor registers this adapter as the fragment's edition-mode callback, so
 * the fragment's edit, select-all and delete actions arrive here, while row taps are handled by
 * ViewHolder. Each LocalData carries its own inEditMode and isSelected flags, which rows read when
 * drawn, and mSelectedItem mirrors the selected entries. The list given to the constructor is the
 * fragment's own list, so removals made here also shrink the fragment's data.
 */
package com.baidu.music.pad.musichome.locallist.level2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.musichome.locallist.LocalListController;

import java.util.ArrayList;
import java.util.List;

public class LocalArtistAlbumDetailAdapter extends BaseAdapter implements
	LocalArtistAlbumDetailFragment.OnEditionModeCallback {

    /**
     * The same list instance the fragment holds, so removals here are visible to the fragment's
     * count.
     */
    List<LocalData> mDatas;
    LocalArtistAlbumDetailFragment mFragment;
    /**
     * Items selected in edit mode, in the order they were picked; onDeleteSelectActived hands this
     * list to the controller and replaces it with a fresh one.
     */
    private List<LocalData> mSelectedItem;

    public LocalArtistAlbumDetailAdapter(LocalArtistAlbumDetailFragment fragment, List<LocalData> datas) {
	mFragment = fragment;
	// The fragment keeps one callback, so the most recently constructed adapter is the one that
	// receives its actions.
	mFragment.setOnEditionModeCallback(this);
	mDatas = datas;
	mSelectedItem = new ArrayList<LocalData>();
    }

    @Override
    public int getCount() {
	return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public LocalData getItem(int position) {
	return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
	// Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when no
	// convertView is offered; otherwise the stored holder is reused and rebound to the new
	// position.
	if(convertView == null) {
	    LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());
	    convertView = inflater.inflate(R.layout.local_list_detail_item_layout, null);
	    holder = new ViewHolder();
	    holder.create(convertView);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	LocalData item = getItem(position);
	holder.update(position, item);

	return convertView;
    }

    /**
     * Entering or leaving edit mode sets every item's flag, clears all selections and redraws, so
     * checkboxes appear or hide together.
     */
    @Override
    public void onEditionModeChanged(boolean isEdtionMode) {
	for(int i = 0; i < getCount(); i++) {
	    LocalData item = getItem(i);
	    item.inEditMode = isEdtionMode;
	    item.isSelected = false;
	}
	mSelectedItem.clear();
	notifyDataSetChanged();
    }

    /**
     * Selection is complete only when the selected count equals the row count, e.g. 3 of 3; with
     * no rows, 0 equals 0 and it also reports true.
     */
    public void checkSelectAll() {
	if (mSelectedItem.size() == getCount()) {
	    mFragment.toggleSelectAll(true);
	} else {
	    mFragment.toggleSelectAll(false);
	}
    }

    @Override
    public void onSelectAllActived(boolean isSelected) {
	for(int i = 0; i < getCount(); i++) {
	    LocalData item = getItem(i);
	    item.isSelected = isSelected;
	    if (isSelected) {
		// The contains checks keep each item in mSelectedItem at most once, so selecting all after
		// picking two of five rows adds only the other three.
		if (!mSelectedItem.contains(item)) {
		    mSelectedItem.add(item);
		}
	    } else {
		if (mSelectedItem.contains(item)) {
		    mSelectedItem.remove(item);
		}
	    }
	}

	notifyDataSetChanged();
    }

    @Override
    public void onDeleteSelectActived() {
	// Each selected item is removed from the shared list by equality before the fragment is
	// notified, so afterDeleteAction sees the remaining size.
	for (int i = 0; i < mSelectedItem.size(); i++) {
	    LocalData deleteItem = mSelectedItem.get(i);
	    mDatas.remove(deleteItem);
	}
	// Swapping in a new empty list means later selections cannot change the list passed on for
	// deletion.
	List<LocalData> deletedItems = mSelectedItem;
	mSelectedItem = new ArrayList<LocalData>();
	boolean empty = false;
	if (mDatas.size() == 0) {
	    empty = true;
	}
	// The fragment learns whether the list is now empty before the controller's delete call runs.
	mFragment.afterDeleteAction(empty);

	LocalListController.deleteSelect(mFragment.getActivity(), deletedItems);
    }

    public int getSelectedCount() {
	return mSelectedItem.size();
    }

    /**
     * position and viewdata are rebound on each getView, so a recycled row always acts on the item
     * it currently shows.
     */
    class ViewHolder implements View.OnClickListener {
	int position;
	LocalData viewdata;
	View group;
	ImageView checkBox;

	TextView songName;
	TextView artistName;
	TextView albumName;

	public void create(View view) {
	    group = view;
	    group.setOnClickListener(this);
	    checkBox = (ImageView) view.findViewById(R.id.item_content_check);
	    songName = (TextView) view.findViewById(R.id.item_content_song_name);
	    artistName = (TextView) view.findViewById(R.id.item_content_artist_name);
	    albumName = (TextView) view.findViewById(R.id.item_content_album_name);
	}

	/**
	 * A null item leaves the row's previous texts and checkbox state in place.
	 */
	public void update(int pos, LocalData data) {
	    position = pos;
	    viewdata = data;
	    if(data != null) {
		if (data.inEditMode) {
		    checkBox.setVisibility(View.VISIBLE);
		    checkBox.setSelected(viewdata.isSelected);
		} else {
		    checkBox.setVisibility(View.GONE);
		}

		songName.setText(data.songName);
		artistName.setText(data.artistName);
		albumName.setText(data.albumName);
	    }
	}

	@Override
	public void onClick(View v) {
	    if(v == group) {
		// In edit mode a tap toggles the item and keeps mSelectedItem and the select-all toggle in
		// step; outside edit mode it plays the whole list.
		if(viewdata.inEditMode) {
		    viewdata.isSelected = !viewdata.isSelected;
		    checkBox.setSelected(viewdata.isSelected);
		    if (viewdata.isSelected) {
			mSelectedItem.add(viewdata);
		    } else {
			mSelectedItem.remove(viewdata);
		    }

		    checkSelectAll();
		} else {
		    play(position);
		}
	    }
	}

	/**
	 * Playback starts at this holder's stored position within the full shown list.
	 */
	private void play(int pos) {
	    LogUtil.d("pos = " + pos);
	    mFragment.playLocalMusicList(position, mDatas);
	}
    }
}
