/*
 * Backs a list of recently played songs in edit mode, where the user checks rows to pick songs.
 * Picked songs are kept in delIds in the order they were picked. The isAllSelected flag also makes
 * every row draw as checked. A row tap toggles its check, updates delIds and tells the
 * ItemSelectedChange listener. Callers read the picks as ids via getSelectIds or as LocalData via
 * getSelectItems, and reset them with selectAll or clearSelId.
 */
package com.baidu.music.pad.uifragments.level2.recentlist;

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
import com.baidu.music.pad.uifragments.level2.locallist.LocalData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecentlyMusicListEditAdapter extends ArrayAdapter<Music> {
    private int resource;
    private static final String TAG = RecentlyMusicListEditAdapter.class.getSimpleName();
    /**
     * Duplicates are kept out by contains checks, which compare songs with equals.
     */
    private LinkedList<Music> delIds = new LinkedList<Music>();
    private ItemSelectedChange selectedChangeListener;
    private SparseBooleanArray isSeletet = new SparseBooleanArray();
    
    /**
     * While true, update draws every row checked even if its song is not in delIds.
     */
    boolean isAllSelected;

    public RecentlyMusicListEditAdapter(Context context,
            int textViewResourceId, LinkedList objects,
            ItemSelectedChange selectedChangeListener) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.selectedChangeListener = selectedChangeListener;
    }
    
    /**
     * Maps each picked song to its mId in pick order. For example, picking rows 2 then 0 gives the
     * id of row 2, then the id of row 0.
     */
    LinkedList<String> getSelectIds(){
        LinkedList<String> selectIds = new LinkedList<String>();
        for(int i = 0; i < delIds.size(); i++){
            selectIds.add(delIds.get(i).mId);
        }
        return selectIds;
    }
    
    /**
     * Wraps each picked song in a new LocalData, keeping pick order.
     */
    public List<LocalData> getSelectItems(){
    	List<LocalData> selectIds = new ArrayList<LocalData>();
        for(int i = 0; i < delIds.size(); i++){
        	selectIds.add(new LocalData(delIds.get(i)));
        }
        return selectIds;
    }
    
    /**
     * Selecting adds every item now in the adapter that is not already picked; deselecting empties
     * the picks. The listener is not called from here.
     */
    void selectAll(boolean selected){
        isAllSelected = selected;
        if (!selected) {
            delIds.clear();
        } else {
            for (int i = 0; i < getCount(); i++) {
                Music data = getItem(i);
                if (!delIds.contains(data)) {
                    delIds.add(data);
                }
            }
        }
    }
    
    /**
     * Drops every pick and the select-all flag, so each row draws unchecked on its next update.
     */
    public void clearSelId(){
        delIds.clear();
        isAllSelected = false;
    }

    public void addToDel(Music media) {
        if (!delIds.contains(media)) {
            delIds.add(media);
        }
    }

    public void removeDel(Music media) {
        if (delIds.contains(media)) {
            // remove deletes only the first equal entry, which is enough because addToDel never
            // stores a song twice.
            delIds.remove(media);
        }
    }

    @Override
    public Music getItem(int position) {
        Music item = super.getItem(position);
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its holder in the tag, and update resets the text, song and check
        // mark so nothing from the old row shows.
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
        /**
         * The song this row shows now. It is set on each update and read by the tap handler.
         */
        private Music mMusic;
        private View mLayout;
        private TextView mTxtMusic;
        private TextView mTxtAlbum;
        private TextView mTxtArtist;
        private ImageView mChoiceBtn;

        public View create() {
            View convertView = LayoutInflater.from(
                    BaseApplication.getAppContext()).inflate(resource, null);
            WindowUtil.resizeRecursively(convertView);
            mLayout = convertView
                    .findViewById(R.id.recently_edit_topic_list_item_layout);
            mTxtMusic = (TextView) convertView
                    .findViewById(R.id.recently_edit_topic_list_item_txt_music_title);
            mTxtAlbum = (TextView) convertView
                    .findViewById(R.id.recently_edit_topic_list_item_txt_album);
            mTxtArtist = (TextView) convertView
                    .findViewById(R.id.recently_edit_topic_list_item_txt_artist);
            mChoiceBtn = (ImageView) convertView
                    .findViewById(R.id.recently_edit_item_choice);
            // Taps are taken on the inner item layout, and this holder handles them.
            mLayout.setOnClickListener(this);
            return convertView;
        }

        public void update(int position) {
            final Music music = getItem(position);
            if (music == null) {
                return;
            }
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
            mMusic = music;
            // The check mark shows the select-all flag or the song's membership in delIds.
            if (isAllSelected || delIds.contains(mMusic)) {
                mChoiceBtn.setActivated(true);
            } else {
                mChoiceBtn.setActivated(false);
            }
        }
        
        @Override
        public void onClick(View v) {
            // The toggle follows the drawn check mark, not delIds. Unchecking also clears
            // isAllSelected, but checking the last unchecked row does not set it.
            if (mChoiceBtn.isActivated()) {
                mChoiceBtn.setActivated(false);
                isAllSelected = false;
                removeDel(mMusic);
            } else {
                mChoiceBtn.setActivated(true);
                addToDel(mMusic);
            }
            // The listener may be null. It is told only after the picks have changed, so it sees
            // the new state.
            if(selectedChangeListener!=null){
                selectedChangeListener.onItemSelectChange();
            }
        }
    }

   
    /**
     * Implemented by the owner to react after each row tap changes the picks.
     */
    interface ItemSelectedChange {
        public void onItemSelectChange();
    }
}
