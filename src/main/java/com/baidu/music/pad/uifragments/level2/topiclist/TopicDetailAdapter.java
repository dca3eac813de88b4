/*
 * Flattens a Topic's music lists into one list of rows for a ListView, where each named list
 * contributes a title row followed by one row per song. buildList runs once in the constructor, so
 * the adapter reflects the topic as it was at that moment. getView reuses ViewHolder instances
 * through the row's tag and rebinds them by position. The holder also handles clicks on the row,
 * the download icon and the favourite icon, looking the row up again by the position it was last
 * bound to.
 */
package com.baidu.music.pad.uifragments.level2.topiclist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.Topic;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {

    private static final String UNKNOWN_STRING = "<unknown>";
    private static final String TAG = TopicDetailAdapter.class.getSimpleName();
    /**
     * Mixed title and song rows in display order; its indices are the adapter positions, which
     * differ from Item.position as soon as any title row exists.
     */
    private ArrayList<Item> musicList = new ArrayList<Item>();
    private Topic mTopic;
    private Activity mActivity;

    public TopicDetailAdapter(Activity mActivity, Topic topic) {
        this.mActivity = mActivity;
        this.mTopic = topic;
        buildList();
    }

    /**
     * Null lists are skipped, and a list with a name but no songs still yields a title row.
     * Nothing is built when the topic is not available or has no music lists.
     */
    private void buildList() {
        if (BaseObject.isAvailable(mTopic)) {
            Item item = null;
            List<MusicList> musicsLists = mTopic.getMusicLists();
            if (musicsLists == null) {
                return;
            }
            // Running index of songs across all lists, ignoring title rows. For list A with 2
            // songs and list B with 3, the rows are title A, songs 0 and 1, title B, then songs 2
            // to 4, so the last song of B sits at adapter index 6 but has position 4.
            int count = 0;
            for (int i = 0; i < musicsLists.size(); i++) {
                MusicList musicList = musicsLists.get(i);
                if (musicList == null) {
                    continue;
                }
                if (TextUtil.isEmpty(musicList.mName) == false) {
                    item = new Item();
                    item.type = Item.TYPE_TITLE;
                    item.mTitle = musicList.mName;
                    this.musicList.add(item);
                }

                if (musicList == null || CollectionUtil.isEmpty(musicList.mItems)) {
                    continue;
                }
                List<Music> musics = musicList.mItems;
                for (Music music : musics) {
                    item = new Item();
                    item.mMusic = music;
                    item.position = count;
                    this.musicList.add(item);
                    count++;
                }
                // the last song of each list hides its divider line
                if (item.type == Item.TYPE_MUSIC) {
                    item.last = true;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(musicList) ? 0 : musicList.size();
    }

    @Override
    public Item getItem(int position) {
        // Returns null for an empty list; otherwise it indexes directly, so a position beyond the
        // list throws.
        return CollectionUtil.isEmpty(musicList) ? null : (Item) musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row creates a holder and stores it in the view's tag, while a recycled view hands
        // its holder back from that tag, so create runs only once per view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.create();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.update(position);
        return convertView;
    }

    /**
     * Holds the child views of one row and is itself their click listener, so a click acts on
     * whatever row mPosition names at that moment.
     */
    private class ViewHolder implements View.OnClickListener {
        private int mPosition;
        private View mLayout;
        private TextView mTxtMusic;
        private TextView mTxtArtist;
        private TextView mTxtAlbum;
        private View mImgDownload;
        private View mImgFavorite;
        private TextView mTxtTitle;
        private View mViewLine;
        private View mLayoutMusic;

        public View create() {
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
            View root = inflater.inflate(R.layout.common_topic_list_item_layout, null);
            // Scales the freshly inflated layout before the child references are taken.
            WindowUtil.resizeRecursively(root);
            mLayout = root.findViewById(R.id.common_topic_list_item_layout);
            mLayoutMusic = root.findViewById(R.id.common_topic_list_item_layout_music);
            mTxtMusic = (TextView) root.findViewById(R.id.common_topic_list_item_txt_music_title);
            mTxtArtist = (TextView) root.findViewById(R.id.common_topic_list_item_txt_artist);
            mTxtAlbum = (TextView) root.findViewById(R.id.common_topic_list_item_txt_album);
            mImgDownload = root.findViewById(R.id.common_topic_list_item_ic_download);
            mImgDownload.setOnClickListener(this);
            mImgFavorite = root.findViewById(R.id.common_topic_list_item_ic_favorite);
            mImgFavorite.setOnClickListener(this);
            mTxtTitle = (TextView) root.findViewById(R.id.common_topic_list_txt_music_list_title);
            mViewLine = root.findViewById(R.id.common_topic_list_line);
            mLayout.setOnClickListener(this);
            return root;
        }

        /**
         * Both row kinds share one layout, so each branch sets the visibility of the song block,
         * the title and the divider explicitly; otherwise a recycled view would keep the state of
         * the row it showed before.
         */
        public void update(int position) {
            mPosition = position;
            Item item = getItem(position);
            if (item != null) {
                if (item.type == Item.TYPE_TITLE) {
                    mLayoutMusic.setVisibility(View.GONE);
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitle.setSelected(true);
                    mViewLine.setVisibility(View.GONE);
                    mTxtTitle.setText(item.mTitle);
                } else {
                    Music music = item.mMusic;
                    // Favourite state is looked up on every bind by song id and local database id,
                    // so the icon follows changes made elsewhere.
                    boolean faved = FavoriteController.isFaved(BaseApplication.getAppContext(), music.getSongId(),
                            music.mMusicInfoDbId);
                    mImgFavorite.setSelected(faved);
                    mLayoutMusic.setVisibility(View.VISIBLE);
                    mTxtTitle.setVisibility(View.GONE);
                    if (item.last) {
                        mViewLine.setVisibility(View.GONE);
                    } else {
                        mViewLine.setVisibility(View.VISIBLE);
                    }
                    mTxtMusic.setText(music.mTitle);
                    mTxtArtist.setText(music.mArtist);
                    mTxtAlbum.setText(music.mAlbumTitle);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Item item = getItem(mPosition);
            LogUtil.d(TAG, "onItemClick item : " + item);
            // Title rows and rows without a song ignore clicks from all three listened views.
            if (item == null || item.type == Item.TYPE_TITLE || item.mMusic == null)
                return;
            if (mImgDownload == v) {
                AudioDownloadHelper.download(item.mMusic);
            } else if (mLayout == v) {
                // Passes the song's index across the whole topic rather than the adapter position,
                // so playback starts at the tapped song within the combined list.
                AudioPlayHelper.playTopic(item.position, mTopic);
            } else if (mImgFavorite == v) {
                Music music = item.mMusic;
                // A new controller bound to the hosting activity is created for each click.
                FavoriteController controller = new FavoriteController(mActivity);
                controller.toggleFavorite(mImgFavorite, music);
            }
        }
    }

    /**
     * One row: a title row uses only mTitle, and a song row uses mMusic, position and last. The
     * defaults make a new Item a song row that is not last.
     */
    class Item {
        private static final int TYPE_MUSIC = 0;
        private static final int TYPE_TITLE = 1;
        private Music mMusic;
        private int type = TYPE_MUSIC;
        private String mTitle;
        private boolean last;
        private int position;
    }
}
