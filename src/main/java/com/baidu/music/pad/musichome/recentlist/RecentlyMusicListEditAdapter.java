/*
 * Supports an edit mode for the recently played list, where each row has a choice mark and the
 * user picks songs to remove. The selection is kept as song ids in delIds, and isAllSelected marks
 * every row as chosen regardless of delIds. selectAll, clearSelId, addToDel and removeDel change
 * that state from outside. A tap on a row toggles that row's id and notifies the
 * ItemSelectedChange listener. Rows reuse views through a ViewHolder tag, and update reads the
 * selection state on each bind so recycled rows show the right mark.
 */
package com.baidu.music.pad.musichome.recentlist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.LinkedList;

public class RecentlyMusicListEditAdapter extends ArrayAdapter {
    private static final String TAG = RecentlyMusicListEditAdapter.class
            .getSimpleName();
    /**
     * Ids of the chosen songs in the order they were chosen; the add and select helpers keep each
     * id at most once.
     */
    private LinkedList<String> delIds = new LinkedList<String>();
    private int resource;
    private SparseBooleanArray isSeletet = new SparseBooleanArray();
    /**
     * Callback run after each row toggle; it may be null, and then toggles notify no one.
     */
    private ItemSelectedChange selectedChangeListener;
    /**
     * When true, every row is drawn as chosen; clearSelId, selectAll(false) and unchecking any
     * single row reset it.
     */
    boolean isAllSelected;

    /**
     * Implemented by the owner to hear about toggles made by tapping rows; selectAll and the other
     * helpers do not call it.
     */
    interface ItemSelectedChange {
        public void onItemSelectChange();
    }

    public RecentlyMusicListEditAdapter(Context context,
            int textViewResourceId, LinkedList<Music> data,
            ItemSelectedChange l) {
        super(context, textViewResourceId, data);
        resource = textViewResourceId;
        selectedChangeListener = l;
    }

    /**
     * Returns the internal list itself, not a copy, so the caller sees later changes, and its own
     * edits change the adapter's selection.
     */
    LinkedList<String> getSelectIds() {
        return delIds;
    }

    /**
     * Selecting all appends each item's id that is not yet present and keeps the earlier ids and
     * their order; deselecting clears every id. With ids "1" and "2" in the adapter and "2"
     * already chosen, selectAll(true) gives ["2","1"].
     */
    void selectAll(boolean isAll) {
        isAllSelected = isAll;
        if (!isAll) {
            delIds.clear();
        } else {
            for (int i = 0; i < this.getCount(); i++) {
                Music music = getItem(i);
                // The contains check keeps repeated select-all calls from adding the same id
                // twice.
                if (!delIds.contains(music.mId)) {
                    delIds.add(music.mId);
                }
            }
        }
    }

    public void clearSelId() {
        delIds.clear();
        isAllSelected = false;
    }

    /**
     * Duplicate ids are ignored, so a song appears at most once.
     */
    public void addToDel(String songid) {
        if (!delIds.contains(songid)) {
            delIds.add(songid);
        }
    }

    /**
     * Removes the matching id; an id that is not present leaves the list unchanged.
     */
    public void removeDel(String songid) {
        if (delIds.contains(songid)) {
            delIds.remove(songid);
        }
    }

    @Override
    public Music getItem(int position) {
        return (Music) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        private TextView mTxtMusic;
        private TextView mTxtAlbum;
        private TextView mTxtArtist;
        private ImageView mChoiceBtn;
        private View mLayout;
        private Music mMusic;

        public View create() {
            View layout = LayoutInflater.from(BaseApplication.getAppContext())
                    .inflate(resource, null);
            // 自动缩放
            WindowUtil.resizeRecursively(layout);
            mLayout = layout
                    .findViewById(R.id.recently_edit_topic_list_item_layout);
            mTxtMusic = (TextView) layout
                    .findViewById(R.id.recently_edit_topic_list_item_txt_music_title);
            mTxtAlbum = (TextView) layout
                    .findViewById(R.id.recently_edit_topic_list_item_txt_album);
            mTxtArtist = (TextView) layout
                    .findViewById(R.id.recently_edit_topic_list_item_txt_artist);
            mChoiceBtn = (ImageView) layout
                    .findViewById(R.id.recently_edit_item_choice);
            // Only the inner item layout receives clicks, not the whole inflated root.
            mLayout.setOnClickListener(this);
            return layout;
        }

        public void update(int position) {
            final Music music = getItem(position);
            if (music != null) {
                if (!TextUtil.isEmpty(music.mTitle)) {
                    mTxtMusic.setText(music.mTitle);
                } else {
                    mTxtMusic.setText("");
                }
                if (!TextUtil.isEmpty(music.mArtist)) {
                    mTxtArtist.setText(music.mArtist);
                } else {
                    mTxtArtist.setText("");
                }
                if (!TextUtil.isEmpty(music.mAlbumTitle)) {
                    mTxtAlbum.setText(music.mAlbumTitle);
                } else {
                    mTxtAlbum.setText("");
                }
                // Kept so that onClick toggles the song this recycled row currently shows.
                mMusic = music;
                // Select-all overrides delIds; otherwise the mark follows whether the song's id is
                // in delIds.
                if (isAllSelected) {
                    mChoiceBtn.setActivated(true);
                } else {
                    if (delIds.contains(mMusic.getId())) {
                        mChoiceBtn.setActivated(true);
                    } else {
                        mChoiceBtn.setActivated(false);
                    }
                }

            }
        }

        @Override
        public void onClick(View v) {
            // The mark's activated state is the row's current selection and decides which way the
            // toggle goes.
            if (mChoiceBtn.isActivated()) {
                mChoiceBtn.setActivated(false);
                // Unchecking any row ends select-all, so the other rows fall back to delIds on
                // their next bind.
                isAllSelected = false;
                removeDel(mMusic.mId);
            } else {
                mChoiceBtn.setActivated(true);
                addToDel(mMusic.mId);
            }
            if (selectedChangeListener != null) {
                selectedChangeListener.onItemSelectChange();
            }
        }
    }
}
