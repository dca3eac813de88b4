/*
 * Displays finished downloads as rows of title, album and artist, and starts playback of the whole
 * list when a row is tapped. getView reuses recycled rows through a ViewHolder kept in each row's
 * tag. The holder inflates the layout once and refreshes the text for each bound position. A tap
 * turns every non-null entry into a Music object through getMusicListFromDownloadEntrys and
 * retrieveMusicFromDownloadEntry, then hands that list and the tapped position to AudioPlayHelper.
 */
package com.baidu.music.pad.musichome.downloadlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayHelper;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.LinkedList;

public class DownloadCompleteListAdapter extends ArrayAdapter<DownloadEntry> {
    private static final String TAG = DownloadCompleteListAdapter.class.getSimpleName();
    /**
     * Layout resource id given to the constructor; ViewHolder.create inflates it for each new row.
     */
    private int resource = 0;

    public DownloadCompleteListAdapter(Context context, int textViewResourceId,
            LinkedList<DownloadEntry> entryList) {
        super(context, textViewResourceId, entryList);
        resource = textViewResourceId;
    }

    public void hide() {
    }

    public void show() {
    }

    @Override
    public DownloadEntry getItem(int position) {
        DownloadEntry entry = (DownloadEntry) super.getItem(position);
        return entry;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new holder builds the views
        // and is stored as the tag; otherwise the holder saved earlier is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every displayed value has to be reset here
        // rather than in create.
        holder.update(position);
        return convertView;
    }

    /**
     * Holds one row's child views and the position it currently shows. It is also the row's click
     * listener, so mPosition must be rewritten on each bind, or a click would act on the item the
     * recycled row showed before.
     */
    private class ViewHolder implements View.OnClickListener {
        private View mLayout;
        private TextView mTxtMusic;
        private TextView mTxtAlbum;
        private TextView mTxtArtist;
        private View mViewLine;
        private int mPosition;

        public View create() {
            // Inflates with the application context and no parent, then scales the whole view tree
            // with WindowUtil before the children are looked up.
            View view = LayoutInflater.from(BaseApplication.getAppContext())
                    .inflate(resource, null);
            WindowUtil.resizeRecursively(view);
            mLayout = view.findViewById(R.id.common_topic_list_item_layout);
            mTxtMusic = (TextView) view.findViewById(R.id.common_topic_list_item_txt_music_title);
            mTxtAlbum = (TextView) view.findViewById(R.id.common_topic_list_item_txt_album);
            mTxtArtist = (TextView) view.findViewById(R.id.common_topic_list_item_txt_artist);
            mViewLine = view.findViewById(R.id.common_topic_list_line);
            // Only the item layout listens for clicks; the handler reads mPosition at click time,
            // not at bind time.
            mLayout.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            mPosition = position;
            DownloadEntry entry = getItem(position);
            if (entry != null) {
                // Blank fields are set to empty text so that a recycled row never keeps another
                // entry's text.
                if (!TextUtil.isEmpty(entry.getTrackTitle())) {
                    mTxtMusic.setText(entry.getTrackTitle());
                } else {
                    mTxtMusic.setText("");
                }
                if (!TextUtil.isEmpty(entry.getArtist())) {
                    mTxtArtist.setText(entry.getArtist());
                } else {
                    mTxtArtist.setText("");
                }
                if (!TextUtil.isEmpty(entry.getAlbum())) {
                    mTxtAlbum.setText(entry.getAlbum());
                } else {
                    mTxtAlbum.setText("");
                }
                // The divider is first made visible, which undoes a GONE left on a recycled row,
                // then hidden for the last row only; with 5 entries, only position 4 hides it.
                mViewLine.setVisibility(View.VISIBLE);
                if (position == getCount() - 1) {
                    mViewLine.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            DownloadEntry entry = DownloadCompleteListAdapter.this.getItem(mPosition);
            LogUtil.d(TAG, "onItemClick item : " + entry);
            if (null != entry) {
                // The list is rebuilt on every tap, so playback uses the adapter's current
                // contents.
                AudioPlayHelper.playMusicList(mPosition, getMusicListFromDownloadEntrys());
            }
        }
    }

    /**
     * Builds a new MusicList on each call, sets its error code before adding items, and converts
     * entries in adapter order, skipping null ones.
     */
    public MusicList getMusicListFromDownloadEntrys() {
        MusicList listData = new MusicList();
        listData.setErrorCode(50000);
        for (int i = 0; i < getCount(); i++) {
            DownloadEntry entry = getItem(i);
            if (entry != null) {
                listData.addItem(retrieveMusicFromDownloadEntry(entry));
            }
        }
        return listData;
    }

    /**
     * Copies the title, artist, album, artist avatar and local file path; the numeric music id
     * becomes its decimal string, so 1234 becomes "1234". The entry must not be null.
     */
    public Music retrieveMusicFromDownloadEntry(DownloadEntry entry) {
        Music music = new Music();
        music.mAlbumTitle = entry.getAlbum();
        music.mArtist = entry.getArtist();
        music.mId = String.valueOf(entry.getMusicId());
        music.mFilePath = entry.getFullPath();
        music.mTitle = entry.getTrackTitle();
        music.mArtistAvatar = entry.getArtistAvatar();
        return music;
    }
}
