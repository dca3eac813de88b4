/*
 * Shows the local tracks of an artist's album and drives the fragment's edit mode through the
 * OnEditionModeCallback it registers on construction. Each LocalData row carries its own
 * inEditMode and isSelected flags, while mSelectedItem holds the same selected objects so that
 * counts, select-all and deletion work from one list. The fragment switches edit mode, select-all
 * and delete through the callback methods. Row clicks in edit mode toggle selection and report the
 * select-all state back through toggleSelectAll; outside edit mode they ask the fragment to play
 * the list from that row.
 */
package com.baidu.music.pad.uifragments.level3.localdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;
import com.baidu.music.pad.uifragments.level2.locallist.LocalListController;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐艺人下专辑 adapter
 */
public class LocalArtistAlbumDetailAdapter extends BaseAdapter implements
        LocalArtistAlbumDetailFragment.OnEditionModeCallback {

    LocalArtistAlbumDetailFragment mFragment;
    List<LocalData> mDatas = null;

    /**
     * Kept in step with each row's isSelected flag by onClick, onSelectAllActived and
     * onEditionModeChanged.
     */
    private List<LocalData> mSelectedItem = null;

    public LocalArtistAlbumDetailAdapter(LocalArtistAlbumDetailFragment fragment,
            List<LocalData> datas) {
        mFragment = fragment;
        // Registers this adapter with the fragment before mDatas is set, so the fragment calls
        // back here for edit mode, select-all and delete.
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
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated once with the fragment's activity, resized, and keeps its holder
            // in the tag for reuse.
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                    R.layout.local_list_detail_item_layout, null);
            WindowUtil.resizeRecursively(convertView);
            holder = new ViewHolder();
            holder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalData data = getItem(position);
        holder.update(position, data);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        View group;
        ImageView checkBox;
        TextView songName;
        TextView artistName;
        TextView albumName;

        int position;

        LocalData viewdata;

        public void create(View convertView) {
            group = convertView;
            group.setOnClickListener(this);
            checkBox = (ImageView) convertView.findViewById(R.id.item_content_check);
            songName = (TextView) convertView.findViewById(R.id.item_content_song_name);
            artistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
            albumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
        }

        public void update(int pos, LocalData data) {
            position = pos;
            viewdata = data;

            if (data != null) {
                // The check mark appears only in edit mode and shows the row's own isSelected
                // flag, so a recycled view always reflects the data it is bound to.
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
            // In edit mode a tap flips the flag, mirrors it into mSelectedItem and rechecks
            // select-all; outside edit mode the tap plays.
            if (v == group) {
                if (viewdata.inEditMode) {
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

        private void play(int pos) {
            LogUtil.d("pos = " +pos);
            // The fragment gets the full list and the row position to start from.
            mFragment.playLocalMusicList(position, mDatas);
        }
    }
    

    @Override
    public void onEditionModeChanged(boolean isEditMode) {
        // Entering or leaving edit mode clears every selection in both the rows and mSelectedItem,
        // then redraws.
        for (int i=0; i<getCount(); i++) {
            LocalData data = getItem(i);
            data.inEditMode = isEditMode;
            data.isSelected = false;
        }
        mSelectedItem.clear();
       
        notifyDataSetChanged();
    }

    public void checkSelectAll() {
        // Select-all is on only when every row is selected: 4 picked of 4 rows turns it on, 3 of 4
        // turns it off.
        if (mSelectedItem.size() == getCount()) {
            mFragment.toggleSelectAll(true);
        } else {
            mFragment.toggleSelectAll(false);
        }
    }

    @Override
    public void onSelectAllActived(boolean isSelectAll) {
        for (int i=0; i<getCount(); i++) {
            LocalData item = getItem(i);
            item.isSelected = isSelectAll;
            if (isSelectAll) {
                // The contains checks keep mSelectedItem free of duplicates when a row was already
                // selected by a tap.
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

    /**
     * Removes the selected items from the shown list first, then tells the fragment whether the
     * list is now empty, then deletes through LocalListController with a copy of the selection,
     * and the rows leave edit mode.
     */
    @Override
    public void onDeleteSelectActived() {

        for(int i=0; i<mSelectedItem.size(); i++){
            LocalData deleteItem = mSelectedItem.get(i);
            // Each removal goes by LocalData equality, one selected item at a time.
            mDatas.remove( deleteItem);
        }
        boolean isEmpty = false;
        // Computed after the removal, so deleting every row reports an empty list to the fragment.
        if(mDatas.size() == 0){
            isEmpty = true;
        }
        
        mFragment.afterDeleteAction(isEmpty);
        // The copy stays intact when onEditionModeChanged clears mSelectedItem on the next line.
        LocalListController.deleteSelect(mFragment.getActivity(), new ArrayList<LocalData>(mSelectedItem));
        onEditionModeChanged(false);
    }

    /**
     * Returns the live selection list, not a copy, so callers see later additions, removals and
     * clearing.
     */
    public List<LocalData> getSelectedItems() {
        return mSelectedItem;
    }

    public int getSelectedCount() {
        return mSelectedItem.size();
    }
}
