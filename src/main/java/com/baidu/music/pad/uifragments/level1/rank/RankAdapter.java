/*
 * Renders the ranking screen as rows of chart cards that are built up front rather than through
 * the adapter's own view recycling. The constructor picks three columns in landscape and one
 * otherwise, then submits a Job that creates one ViewHolder per row. Each row holds up to three
 * ItemHolders, one chart each, showing a title and the top five songs through CellHolders. The
 * finished vertical LinearLayout is handed to the LayoutAdapterCallback in onPostRun. ItemHolders
 * register themselves by bill id in itemHolderMap, so updateRankItem can refresh one chart when
 * its song list arrives later; musicListMap is only read here.
 */
package com.baidu.music.pad.uifragments.level1.rank;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.AudioDownloadHelper;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.model.TopList;
import com.baidu.music.common.model.TopLists;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.server.AudioPlayHelper;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.uifragments.level2.favourlist.FavoriteController;
import com.baidu.music.pad.widget.RootLayout;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.HashMap;

public class RankAdapter extends BaseAdapter {

    public interface Callback {
        public void onCallback();
    }

    private static final String TAG = RankAdapter.class.getSimpleName();

    /**
     * Placeholder name that showText treats like an empty string and replaces with the default
     * value.
     */
    private static final String UNKNOWN_STRING = "<unknown>";

    private Activity mActivity;

    private OnUIIntentListener mOnUIIntentListener;

    /**
     * Charts per row: 3 in landscape, 1 otherwise; fixed in the constructor and used both to count
     * rows and to map row cells to item indices.
     */
    private int column = 3;

    private RootLayout mRootLayout;

    /**
     * Row index to its ViewHolder, filled in row order by the creation job.
     */
    private HashMap<Integer, ViewHolder> holderMap = new HashMap<Integer, ViewHolder>();

    /**
     * Bill id to the ItemHolder showing that chart, filled by ItemHolder.showInfo and read by
     * updateRankItem; a later holder for the same id replaces the earlier one.
     */
    private HashMap<String, ItemHolder> itemHolderMap = new HashMap<String, ItemHolder>();

    /**
     * The row-building job, kept so onDestroy can cancel it.
     */
    private Job job;

    /**
     * Image parameters shared by every CellHolder; loadImage rewrites its mark keys before each
     * load, so all cells change this one object.
     */
    public ImageFetcherParams mParams;

    private TopLists mTopLists;

    /**
     * Bill id to that chart's song list, owned and filled by the fragment and read here whenever
     * an ItemHolder shows or refreshes.
     */
    private HashMap<String, MusicList> mMusicListMap;

    /**
     * Stores the shared data, fixes the column count and starts building rows immediately, so
     * topLists must already be available; cb receives the finished layout.
     */
    public RankAdapter(Activity activity, RootLayout root, TopLists topLists,
            HashMap<String, MusicList> musicListMap, LayoutAdapterCallback cb) {
        this.mActivity = activity;
        mRootLayout = root;
        mTopLists = topLists;
        mMusicListMap = musicListMap;

        if (WindowUtil.isLandscape()) {
            column = 3;
        } else {
            column = 1;
        }
        mParams = new ImageFetcherParams.Builder()
                .setLoadingScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingBitmap(R.drawable.default_bg_little).build();
        createHolders(cb);
    }

    /**
     * Creates every row in run() and hands the container to cb only in onPostRun, so the callback
     * always gets a complete layout; each row index from 0 to count-1 becomes its key in
     * holderMap.
     */
    private void createHolders(final LayoutAdapterCallback cb) {
        job = new Job() {
            LinearLayout linearLayout;

            @Override
            protected void run() {
                int count = getRowCount();
                LogUtil.d(TAG, "getRowCount = " + count);
                linearLayout = new LinearLayout(BaseApplication.getAppContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < count; i++) {
                    ViewHolder holder = new ViewHolder();
                    View view = holder.create(i);
                    holderMap.put(i, holder);
                    linearLayout.addView(view);
                }
            }

            @Override
            protected void onPostRun() {
                cb.onCallback(linearLayout);
            }
        };
        UiLoadThreadPool.submit(job);
    }

    /**
     * True for slots past the last chart, which only occur in the final row when the chart count
     * is not a multiple of column.
     */
    private boolean isExceedLast(int position) {
        return position >= getItemCount();
    }

    public int getItemCount() {
        return !BaseObject.isAvailable(mTopLists) ? 0 : mTopLists.mItems.size();
    }

    /**
     * Ceiling division of charts by column: 7 charts at 3 columns give 7 / 3 = 2 full rows plus 1
     * for the remainder of 1, so 3 rows; with 1 column it equals the chart count. Returns 0 when
     * the lists are unavailable or empty.
     */
    public int getRowCount() {
        int row = 0;
        if (!BaseObject.isAvailable(mTopLists)) {
            return row;
        }

        if (CollectionUtil.isEmpty(mTopLists.mItems)) {
            return row;
        }

        int count = getItemCount();
        row = count / column;
        int remainderColumn = count % column;
        row += (remainderColumn > 0 ? 1 : 0);
        return row;
    }

    @Override
    public int getCount() {
        // Rows are added as a footer view, so the adapter itself shows none
        return 0;
    }

    /**
     * Returns null for unavailable lists or an out-of-range position; showInfo, playList and more
     * check for that.
     */
    @Override
    public TopList getItem(int position) {
        return BaseObject.isAvailable(mTopLists) && CollectionUtil.isAvailable(mTopLists.getItems(), position) ? mTopLists.mItems
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d(TAG, "TEST MEASURE: rank getview position = " + position);

        TopList topList = getItem(position);
        ViewHolder holder = holderMap.get(topList.mBillId);
        return holder.getView();
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        mOnUIIntentListener = listener;
    }

    /**
     * Called when a song list arrives; refreshes only the card registered under that id and
     * ignores ids with no card, because a card reads the map itself when it is shown.
     */
    public void updateRankItem(String musicListId) {
        ItemHolder holder = itemHolderMap.get(musicListId);
        LogUtil.d(TAG, "update musiclist : " + musicListId + ",  holder : " + holder);
        if (holder != null) {
            holder.refresh();
        }
    }

    /**
     * One row of up to three chart cards; in single-column mode only mHolder1 is created.
     */
    class ViewHolder {
        private ItemHolder mHolder1;

        private ItemHolder mHolder2;

        private ItemHolder mHolder3;

        private View mView;

        /**
         * Inflates the row, hides cells 2 and 3 for a single column, and maps cell k of row
         * position to chart column * position + k, so row 2 at 3 columns covers charts 6, 7 and 8.
         * Each ItemHolder inflates its cell at once.
         */
        public View create(int position) {
            View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.rank_list_item_layout, mRootLayout, false);
            WindowUtil.resize(view);
            mView = view;

            LogUtil.d(TAG, "ViewHolder.create()");
            View cell1 = view.findViewById(R.id.rank_list_item_layout_cell_1);
            View cell2 = view.findViewById(R.id.rank_list_item_layout_cell_2);
            View cell3 = view.findViewById(R.id.rank_list_item_layout_cell_3);
            LogUtil.d(TAG, "ViewHolder.create() column : " + column);
            if (column == 1) {
                cell2.setVisibility(View.GONE);
                cell3.setVisibility(View.GONE);
            }

            mHolder1 = new ItemHolder();
            if (column == 3) {
                mHolder2 = new ItemHolder();
                mHolder3 = new ItemHolder();
            }

            mHolder1.create(cell1, column * position, mView);
            if (column == 3) {
                mHolder2.create(cell2, column * position + 1, mView);
                mHolder3.create(cell3, column * position + 2, mView);
            }
            mView = view;
            return view;
        }

        public View getView() {
            return mView;
        }
    }

    /**
     * One chart card with a title, a play icon, a more link and five song cells. mView starts as
     * the ViewStub and is replaced by the inflated view; mPosition is the chart's index in
     * mTopLists.
     */
    class ItemHolder implements View.OnClickListener {
        private View mView;

        private View mParent;

        private TextView mTxtTitle;

        private ImageView mIconPlay;

        private View mViewMore;

        private CellHolder mCellHolders[];

        private boolean inflated;

        private int mPosition;

        private int mStubId;

        private MusicList mMusicList;

        /**
         * Records the stub's id before inflating, because onPostInfalte later looks the inflated
         * view up in parent under that id.
         */
        public View create(View view, int position, View parent) {
            this.mStubId = view.getId();
            this.mView = view;
            this.mPosition = position;
            this.mParent = parent;
            view.setTag(R.id.holder, this);

            inflate();
            return view;
        }

        /**
         * The inflated flag makes each stub inflate at most once, since a ViewStub that has
         * already been inflated no longer has a parent and cannot inflate again.
         */
        public void inflate() {
            if (inflated == false) {
                inflated = true;
                ViewStub stub = (ViewStub) mView;
                stub.inflate();
                onPostInfalte(mStubId, mParent);
            }
        }

        /**
         * Order matters: showInfo runs before createCells so mMusicList is already taken from the
         * map when the cells are filled, and resizing follows cell creation so the cells are
         * scaled too.
         */
        private void onPostInfalte(int id, View parent) {
            mView = parent.findViewById(id);
            mIconPlay = (ImageView) mView.findViewById(R.id.rank_play_icon);
            mTxtTitle = (TextView) mView.findViewById(R.id.rank_title);
            mViewMore = mView.findViewById(R.id.rank_item_more);

            showInfo(mPosition);
            createCells((ViewGroup) mView);
            WindowUtil.resizeRecursively(mView);
            mIconPlay.setOnClickListener(this);
            mViewMore.setOnClickListener(this);
        }

        /**
         * Inflates the five song stubs; slot i gets song i of mMusicList, or null when the list is
         * missing or shorter, and a null song leaves that cell unfilled until an update supplies
         * one.
         */
        private void createCells(ViewGroup group) {
            final int CHILD_COUNT = 5;
            mCellHolders = new CellHolder[CHILD_COUNT];
            int childs[] = {
                    R.id.rank_item_one, R.id.rank_item_two, R.id.rank_item_three,
                    R.id.rank_item_four, R.id.rank_item_five
            };
            for (int i = 0; i < childs.length; i++) {
                Music music = null;

                if (mMusicList != null && CollectionUtil.isAvailable(mMusicList.mItems, i)) {
                    music = mMusicList.mItems.get(i);
                }

                CellHolder holder = new CellHolder();
                TopList topList = getItem(mPosition);
                ViewStub stub = (ViewStub) group.findViewById(childs[i]);
                View view = stub.inflate();
                holder.create(view, i, music, topList);
                mCellHolders[i] = holder;
            }
        }

        /**
         * Hides the card for positions past the last chart. Otherwise it registers this holder
         * under the chart's bill id, sets the title and picks up the chart's song list if it has
         * arrived. A null item leaves the card visible but unfilled.
         */
        public void showInfo(int position) {
            if (isExceedLast(position)) {
                mView.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.VISIBLE);
                LogUtil.d(TAG, "showInfo position : " + position);
                mPosition = position;
                TopList item = getItem(position);
                if (item == null) {
                    LogUtil.d(TAG, "showInfo bill name : null,  item  : " + item);
                    return;
                }
                LogUtil.d(TAG, "showInfo bill name : " + item.mBillId + " item  : " + item);
                itemHolderMap.put(item.mBillId, this);
                showText(mTxtTitle, item.mName, "榜单");
                mMusicList = mMusicListMap.get(item.mBillId);
            }
        }

        /**
         * Only acts once the cells exist. Loops to the smaller of the cell count and the song
         * count, so a 3-song list updates cells 0 to 2 and leaves cells 3 and 4 as they were.
         */
        public void update(int position) {
            if (mCellHolders != null) {
                showInfo(position);
                mPosition = position;
                for (int i = 0; i < Math.min(mCellHolders.length, getCount()); i++) {
                    CellHolder holder = mCellHolders[i];
                    LogUtil.d(TAG, "@@cell holder = " + holder);
                    if (holder == null) {
                        continue;
                    }
                    Music music = mMusicList.mItems.get(i);
                    holder.update(i, music);
                }
            }
        }

        /**
         * Re-applies the current position after updateRankItem reports new songs.
         */
        public void refresh() {
            update(mPosition);
        }

        /**
         * Zero while the chart's song list is missing or unavailable.
         */
        private int getCount() {
            return !BaseObject.isAvailable(mMusicList) ? 0 : mMusicList.mItems.size();
        }

        private void showText(TextView tv, String raw, String defValue) {
            if (tv != null) {
                tv.setText(TextUtil.isEmpty(raw) || UNKNOWN_STRING.equals(raw) ? defValue : raw);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rank_play_icon:
                    playList();
                    break;
                case R.id.rank_item_more:
                    more();
                    break;

            }
        }

        /**
         * Plays the whole chart from its bill id.
         */
        private void playList() {
            LogUtil.d(TAG, "play position : " + mPosition);
            TopList item = getItem(mPosition);
            if (item != null) {
                AudioPlayHelper.playTopList(item.mBillId);
            }
        }

        /**
         * Sends the chart itself as the entry's extra; the fragment turns the redirect into its
         * next level. Does nothing without a listener or a chart.
         */
        private void more() {
            if (mOnUIIntentListener != null) {
                TopList item = getItem(mPosition);
                if (item != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(5);
                    entry.setDataExtra(item);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }
            }
        }
    }

    /**
     * One song line inside a chart card, with rank number, cover, title, artist, download and
     * favourite icons; mPosition is the song's index within its chart.
     */
    class CellHolder implements View.OnClickListener {
        private View mView;

        private TextView mTxtOrder;

        private ImageView mImgAvatar;

        private TextView mTxtMusic;

        private TextView mTxtArtist;

        private View mImgDownload;

        private View mImgFavorite;

        private Music mMusic;

        private TopList mTopList;

        private int mPosition;

        public View create(View view, int position, Music music, TopList topList) {
            this.mMusic = music;
            this.mTopList = topList;
            this.mView = view;
            this.mPosition = position;

            onPostInfalte(mPosition, mMusic);

            return mView;
        }

        /**
         * Binds the child views and sets the rank text to position + 1, coloured for the top
         * three. The whole line is made clickable before update fills in the song data.
         */
        private void onPostInfalte(int position, Music music) {
            mView.setTag(R.id.holder, this);
            mTxtOrder = (TextView) mView.findViewById(R.id.rank_grid_item_child_txt_order);
            mImgAvatar = (ImageView) mView.findViewById(R.id.rank_grid_item_child_ic_avatar);
            mTxtMusic = (TextView) mView.findViewById(R.id.rank_grid_item_child_txt_music_title);
            mTxtArtist = (TextView) mView.findViewById(R.id.rank_grid_item_child_txt_artist);
            mImgDownload = mView.findViewById(R.id.rank_grid_item_child_ic_download);
            mImgDownload.setOnClickListener(this);
            mImgFavorite = mView.findViewById(R.id.rank_grid_item_child_ic_favorite);
            mImgFavorite.setOnClickListener(this);

            mTxtOrder.setText(String.valueOf(position + 1));

            setOrderTextColor(position);
            mView.setOnClickListener(this);
            update(position, music);
        }

        /**
         * Returns early for a null song, keeping earlier content, or when the views are not bound.
         * The favourite lookup runs in the UIThread's run and is applied in onPostRun; isFav
         * belongs to that anonymous object, so each update gets its own.
         */
        public void update(int position, Music music) {
            LogUtil.d(TAG, "@@cell position = " + position + " music = " + music
                    + " mTxtOrder = " + mTxtOrder);
            if (music == null || mTxtOrder == null) {
                return;
            }
            mPosition = position;
            mMusic = music;

            new UIThread() {
                @Override
                public void run() {
                    isFav = FavoriteController.isFaved(BaseApplication.getAppContext(),
                            mMusic.getSongId(), mMusic.mMusicInfoDbId);
                }

                @Override
                public void onPostRun() {
                    mImgFavorite.setSelected(isFav);
                }

                boolean isFav = false;
            }.start();

            mTxtMusic.setText(music.mTitle);
            mTxtArtist.setText(music.mArtist);
            String avatarLink = mMusic.getMetadata().getAvatarUrl();
            loadImage(avatarLink, mImgAvatar, music.mTitle, music.mArtist, music.mAlbumTitle);
        }

        /**
         * Positions 0, 1 and 2 get their own colours; every other rank uses dark grey.
         */
        private void setOrderTextColor(int position) {
            int color = R.color.color_text_darker_grey;
            switch (position) {
                case 0:
                    color = R.color.common_list_order_num_one;
                    break;

                case 1:
                    color = R.color.common_list_order_num_two;
                    break;
                case 2:
                    color = R.color.common_list_order_num_three;
                    break;
            }
            setTextColor(mTxtOrder, color);
        }

        private void setTextColor(TextView v, int colorResId) {
            v.setTextColor(BaseApplication.getAppContext().getResources().getColor(colorResId));
        }

        /**
         * With no URL the shared loading bitmap is shown at the loading scale type. Otherwise the
         * shared params are keyed from title, artist and album before the fetch.
         */
        private void loadImage(String url, ImageView iv, String text, String text2, String text3) {
            if (TextUtil.isEmpty(url)) {
                iv.setScaleType(mParams.getLoadingScaleType());
                iv.setImageBitmap(mParams.getLoadingBitmap());
                return;
            }
            mParams.setMarkKey(6, mParams.getMarkKey(6, text), mParams.getMarkKey(1, text2),
                    mParams.getMarkKey(2, text3));
            ImageFetcherUseHelper.loadImage(url, iv, mParams);
        }

        /**
         * Tapping the line plays the song, the download icon downloads it, and the favourite icon
         * toggles its favourite state through a FavoriteController created for each tap.
         */
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            if (v == mView) {
                play();
            } else if (v == mImgDownload) {
                download();
            } else if (v == mImgFavorite) {
                FavoriteController controller = new FavoriteController(mActivity);
                controller.toggleFavorite(mImgFavorite, mMusic);
            }
        }

        /**
         * Starts the chart at this song's index; a cell whose song is still null does nothing.
         */
        private void play() {
            LogUtil.d(TAG, "play position : " + mPosition);
            if (mMusic != null) {
                AudioPlayHelper.playTopList(mPosition, mTopList.mBillId);
            }
        }

        private void download() {
            if (mMusic != null) {
                AudioDownloadHelper.download(mMusic);
            }
        }
    }

    /**
     * Cancels the row-building job; the fragment calls this from onRemove.
     */
    public void onDestroy() {
        if (job != null) {
            job.cancel();
        }
    }
}
