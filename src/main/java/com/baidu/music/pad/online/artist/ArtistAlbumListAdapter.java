/*
 * Shows an artist's albums as a grid built from list rows, each row holding three cells in
 * portrait or four in landscape. getCount reports rows, and ViewHolder maps a row index to album
 * indices row*column+k. ItemHolder fills one cell and turns taps into play or redirect intents for
 * the registered OnUIIntentListener. The constructor also submits a Job that pre-builds every row
 * into a vertical LinearLayout and hands it to the LayoutAdapterCallback. That Job reads column
 * and mSpace, so the constructor sets both before submitting it.
 */
package com.baidu.music.pad.online.artist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Album;
import com.baidu.music.common.model.AlbumList;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.HashMap;

/**
 * @Description: 艺术家－专辑网格列表
 */
public class ArtistAlbumListAdapter extends BaseAdapter {
    private static final String TAG = ArtistAlbumListAdapter.class.getSimpleName();

    /**
     * Titles or artist names equal to this placeholder are shown with the localized fallback text,
     * the same as empty ones.
     */
    private static final String UNKNOWN_STRING = "<unknown>";
    private AlbumList mAlbumList;
    /**
     * Cells per row: 4 in landscape, 3 in portrait, set once in the constructor; drives row count,
     * cell visibility and the index arithmetic in ViewHolder.update.
     */
    private int column = 4;
    /**
     * Spacing derived by computeHorizontalSpacing; used only as the top padding of row 0.
     */
    private int mSpace;

    private OnUIIntentListener mOnUIIntentListener;
    /**
     * Filled only by the pre-build job, keyed by row index; getView does not use it.
     */
    private HashMap<Integer, ViewHolder> holderMap;
    private Job job;

    /**
     * One params object shared by every cell; loadImage overwrites its mark key before each load.
     */
    private ImageFetcherParams mParams;

    private LayoutAdapterCallback mCallback;

    public ArtistAlbumListAdapter(AlbumList albumList, LayoutAdapterCallback callback) {
        super();
        holderMap = new HashMap<Integer, ViewHolder>();
        mParams = new ImageFetcherParams.Builder().build();
        mAlbumList = albumList;
        mCallback = callback;
        // Orientation is read only here, so column stays fixed for the adapter's lifetime.
        if (WindowUtil.isLandscape()) {
            column = 4;
        } else {
            column = 3;
        }
        // Spacing must be computed before createHolders, because the job's holder.update(0)
        // applies mSpace as padding.
        computeHorizontalSpacing();
        createHolders();
    }

    private void createHolders() {
        // run builds one ViewHolder per row into a vertical LinearLayout; onPostRun passes that
        // layout to mCallback.
        job = new Job() {
            LinearLayout linearLayout;

            @Override
            protected void run() {
                if (!isCanceled()) {
                    // Row count is read when the job runs, so it reflects mAlbumList at that
                    // moment.
                    int count = getRowCount();
                    linearLayout = new LinearLayout(BaseApplication.getAppContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    ViewHolder holder = null;
                    View view = null;
                    for (int i = 0; i < count; i++) {
                        holder = new ViewHolder();
                        view = holder.create();
                        // Passing the row index i makes row 0 receive the top padding, as in
                        // getView.
                        holder.update(i);
                        holderMap.put(i, holder);
                        linearLayout.addView(view);
                    }
                }
            }

            @Override
            protected void onPostRun() {
                // If the job was canceled before run built anything, the callback receives null.
                mCallback.onCallback(linearLayout);
            }
        };
        UiLoadThreadPool.submit(job);
    }

    public AlbumList getAlbumList() {
        return mAlbumList;
    }

    private boolean isExceedLast(int position) {
        // True for album indices past the last album, so trailing cells of the last row can be
        // hidden.
        if (position >= getItemCount()) {
            return true;
        }
        return false;
    }

    public int getItemCount() {
        // Returns 0 when the list is unavailable, null or empty.
        if (BaseObject.isAvailable(mAlbumList) && !CollectionUtil.isEmpty(mAlbumList.getItems())) {
            return mAlbumList.getItems().size();
        }
        return 0;
    }

    public int getLoadedItemCount() {
        if (!BaseObject.isAvailable(mAlbumList)) {
            return 0;
        }
        return mAlbumList.getItems().size();
    }

    /**
     * Rounds up to whole rows, e.g. 10 albums with column 4: 10/4 = 2 full rows, 10%4 = 2 left
     * over, so 3 rows.
     */
    public int getRowCount() {
        int count = 0;
        if (BaseObject.isAvailable(mAlbumList) && !CollectionUtil.isEmpty(mAlbumList.getItems())) {
            int size = mAlbumList.getItems().size();
            int rowFull = size / column;
            int rowRemain = size % column;
            count = rowFull + (rowRemain > 0 ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getCount() {
        // The adapter's count is rows, while getItem below takes an album index, not a row
        // position.
        return getRowCount();
    }

    @Override
    public Album getItem(int position) {
        // Returns null for any index the item list cannot serve.
        if (BaseObject.isAvailable(mAlbumList) && CollectionUtil.isAvailable(mAlbumList.getItems(), position)) {
            return (Album) mAlbumList.getItems().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 计算横向间距
     */
    private void computeHorizontalSpacing() {
        float width = WindowUtil.computeSize(R.dimen.common_list_width);
        float cellWidth = WindowUtil.computeSize(R.dimen.artist_album_item_cell_size);
        float total = column * cellWidth;
        float diff = width - total;
        int space = (int) (diff / ((column + 1) * 2));
        mSpace = space;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its holder in the tag, so only update runs for reused views.
        if (convertView == null) {// inflate
            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.update(position);
        return convertView;
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        mOnUIIntentListener = listener;
    }

    /**
     * One grid row; mHolder4 exists only when column is 4.
     */
    class ViewHolder {
        private ItemHolder mHolder1;
        private ItemHolder mHolder2;
        private ItemHolder mHolder3;
        private ItemHolder mHolder4;

        private View mView;

        public View create() {
            View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.artist_album_list_item_layout, null);

            View cell_1 = view.findViewById(R.id.artist_album_list_item_layout_cell_1);
            View cell_2 = view.findViewById(R.id.artist_album_list_item_layout_cell_2);
            View cell_3 = view.findViewById(R.id.artist_album_list_item_layout_cell_3);
            View cell_4 = view.findViewById(R.id.artist_album_list_item_layout_cell_4);
            // In portrait the fourth stub is hidden and never inflated.
            if (column == 3) {
                cell_4.setVisibility(View.GONE);
            }
            mHolder1 = new ItemHolder();
            mHolder2 = new ItemHolder();
            mHolder3 = new ItemHolder();
            if (column == 4) {
                mHolder4 = new ItemHolder();
            }
            mHolder1.create(cell_1);
            mHolder2.create(cell_2);
            mHolder3.create(cell_3);
            if (column == 4) {
                mHolder4.create(cell_4);
            }
            mView = view;
            return view;
        }

        public void update(int position) {
            if (position == 0) {
                // Only the first row is padded, giving space above the grid.
                WindowUtil.setPaddingTop(mView, mSpace);
            }
            // Row 2 with column 3 covers albums 6, 7 and 8.
            mHolder1.update(position * column);
            mHolder2.update(position * column + 1);
            mHolder3.update(position * column + 2);
            if (column == 4) {
                // The literal 4 equals column here, since this runs only when column is 4.
                mHolder4.update(position * 4 + 3);
            }
        }

    }

    /**
     * One album cell; remembers its album index so taps can resolve the album.
     */
    class ItemHolder implements View.OnClickListener {
        public ImageView mAlbumImage;
        public ImageView mAlbumImageCover;
        public ImageView mIconPlay;
        public TextView mLine1Text;
        public TextView mLine2Text;
        public int mPosition;

        private View mView;

        public View create(View viewStub) {

            // The cell passed in must be a ViewStub; inflating replaces it, so create runs once
            // per stub.
            mView = ((ViewStub) viewStub).inflate();
            WindowUtil.resizeRecursively(mView);

            mAlbumImage = (ImageView) mView.findViewById(R.id.img_album_item);
            mAlbumImageCover = (ImageView) mView.findViewById(R.id.img_album_item_cover);
            mIconPlay = (ImageView) mView.findViewById(R.id.img_album_item_play_icon);
            mLine1Text = (TextView) mView.findViewById(R.id.txt_album_name);
            mLine2Text = (TextView) mView.findViewById(R.id.txt_artist_name);
            // The artist line is always hidden, though update still fills its text.
            mLine2Text.setVisibility(View.GONE);
            mIconPlay.setOnClickListener(this);
            mAlbumImage.setOnClickListener(this);
            mAlbumImageCover.setOnClickListener(this);
            return mView;
        }

        public void update(int position) {

            // E.g. 10 albums, column 4: row 2 asks for 8 to 11, and cells 10 and 11 are hidden.
            if (isExceedLast(position)) {
                mView.setVisibility(View.GONE);
                return;
            }
            mView.setVisibility(View.VISIBLE);
            LogUtil.d(TAG, "update position : " + position);
            // Stored for play and redirect, which look the album up again at tap time.
            mPosition = position;
            final Album item = getItem(position);
            LogUtil.d(TAG, "update position item  : " + item);
            if (item != null) {
                showText(mLine1Text, item.mTitle, "未知专辑");
                showText(mLine2Text, item.mArtist, "未知歌手");

                LogUtil.d(TAG, "position : " + position + " url : " + item.mPic500);
                loadImage(item.mPicLarge, mAlbumImage, item.mTitle);
            }
        }

        private void showText(TextView tv, String line, String unknownStr) {
            if (TextUtil.isEmpty(line) || UNKNOWN_STRING.equals(line)) {
                tv.setText(unknownStr);
            } else {
                tv.setText(line);
            }
        }

        private void loadImage(String uri, ImageView imageView, String name) {
            if (TextUtil.isEmpty(uri)) {
                return;
            }
            // Mark key 2 is set to the album title on the shared params before each load.
            mParams.setMarkKey(2, name);
            ImageFetcherUseHelper.loadImage(uri, imageView, mParams);
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            switch (v.getId()) {
                // Image and cover taps open the album; the play icon plays it.
                case R.id.img_album_item:
                case R.id.img_album_item_cover:
                    redirect();
                    break;
                case R.id.img_album_item_play_icon:
                    play();
                    break;
            }

        }

        private void play() {
            LogUtil.d(TAG, "play position : " + mPosition);
            if (mOnUIIntentListener != null) {
                final Album item = getItem(mPosition);
                if (item != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    // Data type 2 with the album id; redirect builds the same entry and differs
                    // only in the listener method called.
                    entry.setDataType(2);
                    entry.setDataKey(item.mId);
                    mOnUIIntentListener.onIntentPlay(entry);
                }
            }

        }

        private void redirect() {
            if (mOnUIIntentListener != null) {
                final Album item = getItem(mPosition);
                if (item != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(2);
                    entry.setDataKey(item.mId);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }

            }
        }

    }

}
