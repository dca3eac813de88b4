/*
 * Lists the fragment's mMusicDatas as rows that are either index headers (type 1) or songs (type
 * 0), and serves as the SectionIndexer behind fast scrolling. It keeps no data of its own: count,
 * items, tags and tag maps are read from the fragment on every call, so changes made there appear
 * when the list next asks. Sections come from mTags, section-to-row lookup from mTagPosition, and
 * row-to-section lookup from mTagSection through each row's indexName.
 */
package com.baidu.music.pad.musichome.locallist.level1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.locallist.LocalData;

/* package */class LocalMusicAdapter extends BaseAdapter implements SectionIndexer {

    private final LocalListFragment mLocalMusicListFragment;

    /* package */LocalMusicAdapter(LocalListFragment fragment) {
        mLocalMusicListFragment = fragment;
    }

    static class ViewHolder {
        View mLineView;// 分割线
        View mIndexGroup;// 分组显示时，使用的group
        View mContentGroup;// 显示内容时的group

        TextView mAlbumName;// 专辑名称
        TextView mArtistName;// 歌手名称
        TextView mSongName;// 歌曲名称
        TextView mIndexName;// 索引名称
        ImageView mSelecter;// 用于操作的选择框
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLocalMusicListFragment.log("TEST MEASURE: local list getView.... position = " + position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mLocalMusicListFragment.getActivity()).inflate(
                    R.layout.listview_item_with_edition_and_index_layout, null);

            // 下划线
            holder.mLineView = convertView.findViewById(R.id.item_content_line);

            // 组信息
            holder.mIndexGroup = convertView.findViewById(R.id.local_list_view_item_index);
            // The two groups are resized only when a view is first inflated, so recycled views are
            // not scaled again.
            WindowUtil.resizeRecursivelyWithPadding(holder.mIndexGroup);

            holder.mContentGroup = convertView.findViewById(R.id.item_content_group);
            WindowUtil.resizeRecursivelyWithPadding(holder.mContentGroup);

            // 专辑名称
            holder.mAlbumName = (TextView) convertView.findViewById(R.id.item_content_album_name);
            // 歌手名称
            holder.mArtistName = (TextView) convertView.findViewById(R.id.item_content_artist_name);
            // 索引名称
            holder.mIndexName = (TextView) convertView.findViewById(R.id.local_list_index_name);
            // 歌曲名称
            holder.mSongName = (TextView) convertView.findViewById(R.id.item_content_song_name);
            // 选择框
            holder.mSelecter = (ImageView) convertView.findViewById(R.id.item_content_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 更新控件信息
        LocalData data = getItem(position);
        // getItem returns null past the end, and the view is then returned with whatever a
        // recycled view last showed.
        if (data != null) {
            // Only types 1 and 0 switch the groups; any other type keeps the group visibility of
            // the recycled view.
            if (data.type == 1) {
                // 索引
                holder.mIndexName.setText(data.indexName);
                holder.mIndexGroup.setVisibility(View.VISIBLE);
                holder.mContentGroup.setVisibility(View.GONE);
            } else if (data.type == 0) {
                holder.mIndexGroup.setVisibility(View.GONE);
                holder.mContentGroup.setVisibility(View.VISIBLE);

                // 专辑名称
                holder.mAlbumName.setText(data.albumName);
                // 歌手名称
                holder.mArtistName.setText(data.artistName);
                // 歌曲名称
                holder.mSongName.setText(data.songName);
            }

            // 更新分割线
            holder.mLineView.setVisibility(View.VISIBLE);

            // 更新用于操作的选择框
            if (data.inEditMode) {
                // The checkbox visibility and selected state are set on every bind because
                // recycled views carry the previous row's state.
                holder.mSelecter.setVisibility(View.VISIBLE);
            } else {
                holder.mSelecter.setVisibility(View.GONE);
            }
            // 设置数据对应的选中状态
            holder.mSelecter.setSelected(data.isSelected);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mLocalMusicListFragment.mMusicDatas != null ? mLocalMusicListFragment.mMusicDatas.size() : 0;
    }

    @Override
    public LocalData getItem(int position) {
        // Returns null for an empty list or a position at or past the end, instead of throwing.
        return mLocalMusicListFragment.mMusicDatas.size() != 0 && position < mLocalMusicListFragment.mMusicDatas.size() ? mLocalMusicListFragment.mMusicDatas
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public Object[] getSections() {
        // Builds a new array from mTags on every call, so section indexes follow mTags order.
        return mLocalMusicListFragment.mTags.toArray();
    }

    @Override
    public int getPositionForSection(final int section) {
        // Maps section to tag to row; for example, with mTags [A, B], section 1 gives "B" and then
        // mTagPosition's row for "B", or -1 when "B" has none.
        String tag = (String) getSections()[section];
        Integer position = mLocalMusicListFragment.mTagPosition.get(tag);
        return position != null ? position.intValue() : -1;
    }

    /**
     * Same lookup as getPositionForSection but by tag; a null or unknown tag gives -1.
     */
    public int getPositionForSectionByTag(final String tag) {
        int position = -1;
        if (tag != null) {
            Integer tmp = mLocalMusicListFragment.mTagPosition.get(tag);
            if (tmp != null) {
                position = tmp.intValue();
            }
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;

        // Headers and songs both carry indexName, so every row maps to its group's section; a
        // missing row or unknown name gives -1.
        LocalData data = getItem(position);
        if (data != null) {
            Integer tmp = mLocalMusicListFragment.mTagSection.get(data.indexName);
            if (tmp != null) {
                section = tmp.intValue();
            }
        }

        return section;
    }
}
