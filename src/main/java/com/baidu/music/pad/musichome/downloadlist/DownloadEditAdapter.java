/*
 * Shows finished downloads in an edit mode where each row can be toggled for deletion, tracking
 * the chosen music ids in delIds. Rows are recycled through a ViewHolder kept in the view tag.
 * Each bind writes the title, artist and album, using fixed placeholder text when a field is
 * empty, and sets the choice icon's activated state from delIds or the select-all flag. A row tap
 * flips that state, updates delIds through addToDel or removeDel, and then notifies the
 * ItemSelectedChange listener. selectAll and clearSelId let the host set or reset the whole
 * selection at once.
 */
package com.baidu.music.pad.musichome.downloadlist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.LinkedList;

public class DownloadEditAdapter extends ArrayAdapter<DownloadEntry> {
    private static final String TAG = DownloadEditAdapter.class.getSimpleName();
    private int resource;

    /**
     * Music ids chosen for deletion; addToDel and selectAll keep them free of duplicates.
     */
    private LinkedList<Long> delIds = new LinkedList<Long>();
    /**
     * While true, every row draws as selected no matter what delIds holds; removeDel and
     * clearSelId reset it.
     */
    boolean isAllSelected;
    private ItemSelectedChange selectedChangeListener;
    private SparseBooleanArray isSeletet = new SparseBooleanArray();

    /**
     * Callback fired after a row tap changes the selection.
     */
    interface ItemSelectedChange {

        void onItemSelectChange();
    }

    /**
     * Returns the live field itself, so callers see later additions and clears.
     */
    LinkedList<Long> getSelectIds() {
        return delIds;
    }

    /**
     * Selecting adds each entry's id once and keeps ids already present; deselecting empties the
     * whole selection. Rows show the change only after the adapter redraws them.
     */
    void selectAll(boolean isSelect) {
        isAllSelected = isSelect;
        if (isSelect == false) {
            delIds.clear();
        } else {
            for (int i = 0; i < getCount(); i++) {
                DownloadEntry m = getItem(i);
                if (!delIds.contains(m.getMusicId())) {
                    delIds.add(m.getMusicId());
                }
            }
        }

    }

    public void clearSelId() {
        delIds.clear();
        isAllSelected = false;
    }

    public void addToDel(long id) {
        if (!delIds.contains(id)) {
            delIds.add(id);
        }
    }

    /**
     * Clears the select-all flag first, because one deselected row means not every row is
     * selected. Long.valueOf makes the call match remove(Object), which removes the first element
     * equal to the id.
     */
    public void removeDel(long id) {
        isAllSelected = false;
        if (delIds.contains(id)) {
            delIds.remove(Long.valueOf(id));
        }
    }

    /**
     * ArrayAdapter keeps the given list itself, so changes the host makes to entryList appear
     * after notifyDataSetChanged.
     */
    public DownloadEditAdapter(Context context, int textViewResourceId,
            LinkedList<DownloadEntry> entryList, ItemSelectedChange selectedChangeListener) {
        super(context, textViewResourceId, entryList);
        resource = textViewResourceId;
        this.selectedChangeListener = selectedChangeListener;
    }

    @Override
    public DownloadEntry getItem(int position) {
        DownloadEntry entry = (DownloadEntry) super.getItem(position);
        return entry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView gets a new holder stored as its tag; a recycled row reuses its saved
        // holder.
        if (convertView == null) {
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
        private View mLayout;
        private TextView mTxtAlbum;
        private TextView mTxtArtist;
        private ImageView mChoiceBtn;

        /**
         * Entry bound by the last update; onClick uses it to know which id to toggle.
         */
        private DownloadEntry mEntry;

        public View create() {
            View view = LayoutInflater.from(BaseApplication.getAppContext())
                    .inflate(resource, null);
            WindowUtil.resizeRecursively(view);
            mLayout = view.findViewById(R.id.recently_edit_topic_list_item_layout);
            mTxtMusic = (TextView) view
                    .findViewById(R.id.recently_edit_topic_list_item_txt_music_title);
            mTxtAlbum = (TextView) view.findViewById(R.id.recently_edit_topic_list_item_txt_album);
            mTxtArtist = (TextView) view
                    .findViewById(R.id.recently_edit_topic_list_item_txt_artist);
            mChoiceBtn = (ImageView) view.findViewById(R.id.recently_edit_item_choice);
            // The whole item layout toggles selection, not only the choice icon.
            mLayout.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            DownloadEntry entry = getItem(position);
            if (entry != null) {
                // Empty fields get fixed placeholder labels, so a recycled row never keeps old
                // text.
                if (TextUtil.isEmpty(entry.getTrackTitle())) {
                    mTxtMusic.setText("未知歌名");
                } else {
                    mTxtMusic.setText(entry.getTrackTitle());
                }
                if (TextUtil.isEmpty(entry.getArtist())) {
                    mTxtArtist.setText("未知歌手");
                } else {
                    mTxtArtist.setText(entry.getArtist());
                }
                if (TextUtil.isEmpty(entry.getAlbum())) {
                    mTxtAlbum.setText("未知");
                } else {
                    mTxtAlbum.setText(entry.getAlbum());
                }

                mEntry = entry;
                LogUtil.d(TAG, " mes isAllSelected = " + isAllSelected);

                // An entry counts as selected if its id is in delIds or select-all is on; after
                // selectAll(true), every row shows activated.
                if (delIds.contains(mEntry.getMusicId()) || isAllSelected == true) {
                    mChoiceBtn.setActivated(true);
                } else {
                    mChoiceBtn.setActivated(false);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The icon's current state decides the direction, not delIds: an activated row leaves
            // the selection, any other row joins it.
            if (mChoiceBtn.isActivated()) {
                mChoiceBtn.setActivated(false);
                removeDel(mEntry.getMusicId());
            } else {
                mChoiceBtn.setActivated(true);
                addToDel(mEntry.getMusicId());
            }
            // The listener may be null; the host uses this callback to compare the selected count
            // with the row count.
            if (selectedChangeListener != null) {
                selectedChangeListener.onItemSelectChange();
            }
        }

    }

}
