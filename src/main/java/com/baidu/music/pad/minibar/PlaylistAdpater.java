/*
 * Supplies the rows of the mini playlist by reading each song's title, artist and the current play
 * position straight from Playlist2 by index. getView reuses a row's ViewHolder through the view
 * tag, and ViewHolder.update rebinds it to the requested position and recolors the row that
 * matches the current position. A click on a row asks AudioPlayController to prepare that index.
 * Every touch on a row is first passed to the listener set through setOnItemTouchListener.
 */
package com.baidu.music.pad.minibar;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

/**
 * Row adapter for the mini playlist. Rows are read straight from the static Playlist2. Only the
 * row count is cached here.
 */
public class PlaylistAdpater extends BaseAdapter {
    /**
     * Receives every row touch; while null, touches are simply not forwarded.
     */
    private OnItemTouchListener mOnItemTouchListener;
    /**
     * Read once at construction and then only refreshed in notifyDataSetChanged.
     */
    private int mCount = Playlist2.size();

    @Override
    public void notifyDataSetChanged() {
        // The count is refreshed before super runs, so when the list asks getCount again it sees
        // the new playlist size.
        mCount = Playlist2.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is taken from Playlist2 on notifyDataSetChanged, so the list only reflects
        // playlist changes after notifyDataSetChanged.
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound by position in ViewHolder.update, so no item object is handed out here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The same id is returned for every position, because rows are never looked up by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Its holder is kept in the view
        // tag so that recycled rows skip the view lookups.
        if(convertView == null) {

            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding runs for new and recycled rows alike, so the holder's position always follows
        // the position the list asked for.
        holder.update(position);
        return convertView;
    }

    /**
     * The holder is also the row's click and touch listener, so both handlers act on the position
     * the row was last bound to.
     */
    private class ViewHolder implements View.OnClickListener, View.OnTouchListener{
        private TextView mTxtMusic;
        private TextView mTxtArtist;
        private View mLayout;
        private int mPosition;

        public View create() {
            View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.play_list_item_layout, null);
            // The inflated tree is rescaled before its text views are looked up and stored.
            WindowUtil.resizeRecursively(view);
            mLayout = view;
            mTxtMusic = (TextView) view.findViewById(R.id.playlist_txt_music_title);
            mTxtArtist = (TextView) view.findViewById(R.id.playlist_txt_artist);
            mLayout.setOnClickListener(this);
            mLayout.setOnTouchListener(this);
            return view;
        }

        public void update(int position) {
            // The position is stored before the null checks. If the playable or its metadata is
            // null, clicks still use the new index, but the texts and colors stay as the recycled
            // row left them.
            mPosition = position;
            final Playable2 playable = Playlist2.getItem(position);
            if(playable != null) {
                final Metadata meta = playable.getMetadata();
                if(meta != null) {
                    mTxtMusic.setText(meta.getMusicTitle());
                    mTxtArtist.setText(meta.getArtistName());
                    checkColor();
                }
            }
        }

        private void checkColor() {
            int musicColor = R.color.common_bt_text_color;
            int artistColor = R.color.bt_text_light_grey_color;
            // For example, if the current position is 5, only row 5 gets the highlight color.
            // Every other row is reset to the default colors, which clears a highlight left on a
            // recycled row.
            if(mPosition == Playlist2.getCurrentPosition()){
                musicColor = R.color.playlist_item_highlight_text_color;
                artistColor = R.color.playlist_item_highlight_text_color;
            }
            mTxtMusic.setTextColor(mTxtMusic.getResources().getColorStateList(musicColor));
            mTxtArtist.setTextColor(mTxtMusic.getResources().getColorStateList(artistColor));
        }

        @Override
        public void onClick(View v) {
            AudioPlayController.prepare(mPosition);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(mOnItemTouchListener != null) {
                mOnItemTouchListener.onItemTouch(v, event);
            }
            // Returning false leaves the event unconsumed, so the row's click listener still
            // fires.
            return false;
        }
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListener = listener;
    }

    public interface OnItemTouchListener {
        public boolean onItemTouch(View v, MotionEvent e);
    }
}
