/*
 * Shows an artist's albums as a grid inside a ListView, where each list row holds `column` cells
 * (4 in landscape, 3 in portrait). The ListView counts rows, and each row's ViewHolder maps row r
 * to the album indices r*column through r*column+column-1. Cells past the last album are hidden.
 * The constructor also submits a background Job that prebuilds one holder per row into a vertical
 * LinearLayout and passes it to the LayoutAdapterCallback. Taps on a cell's image or cover ask the
 * OnUIIntentListener to redirect, and taps on its play icon ask it to play; both send data type 2
 * with the album id.
 */
package com.baidu.music.pad.uifragments.level3.artistdetail;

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
import java.util.List;

/**
 * 艺术家专辑adapter，每行横向排列多列（横屏4列，竖屏3列）
 */
public class ArtistAlbumListAdapter extends BaseAdapter {
    private static final String TAG = ArtistAlbumListAdapter.class.getSimpleName();
    private List<Album> mAlbumList;
    /**
     * Overwritten in the constructor; orientation is read only once, so a later rotation does not
     * change the column count.
     */
    private int column = 4;
    /**
     * Padding in pixels from computeHorizontalSpacing, applied as top padding of row 0.
     */
    private int mSpace;

    private Job job;

    private LayoutAdapterCallback mCallback;
    /**
     * Filled only by the background job, keyed by row index.
     */
    private HashMap<Integer, ViewHolder> holderMap = new HashMap<Integer, ViewHolder>();

    /**
     * One params object shared by every cell; loadImage sets its mark key right before each load.
     */
    private ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();

    private OnUIIntentListener mOnUIIntentListener;

    /**
     * Placeholder text that showText treats the same as an empty value.
     */
    private static final String UNKNOWN_STRING = "<unknown>";


    public ArtistAlbumListAdapter(List<Album> albumList, LayoutAdapterCallback callback) {
        mAlbumList = albumList;
        mCallback = callback;
        if(WindowUtil.isLandscape()) {
            column = 4;
        } else {
            column = 3;
        }
        computeHorizontalSpacing();
        // Runs after computeHorizontalSpacing and after `column` is set, because the job's rows
        // read both.
        createHolders();
    }

    /**
     * The job builds rows on UiLoadThreadPool inside run, skipping the work if canceled. onPostRun
     * then hands the callback whatever run produced, so the layout is null if the build was
     * skipped.
     */
    private void createHolders() {
        job = new Job() {
            LinearLayout linearLayout;
            @Override
            protected void run() {
                if(!isCanceled()) {
                    // Counted when the job runs, not when it is submitted, so it reflects whatever
                    // mAlbumList holds at that moment.
                    int count = getRowCount();
                    linearLayout = new LinearLayout(BaseApplication.getAppContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    for(int i = 0; i<count; i++ ) {
                        ViewHolder holder = new ViewHolder();
                        View view = holder.create();
                        holder.update(i);
                        holderMap.put(i, holder);
                        linearLayout.addView(view);
                    }
                }
            }

            @Override
            protected void onPostRun() {
                mCallback.onCallback(linearLayout);
            }
        };
        UiLoadThreadPool.submit(job);
    }

    /**
     * 超出最后一个
     */
    private boolean isExceedLast(int position) {
        // Positions here are album indices, so they are compared with the album count, not the row
        // count.
        return position >= getItemCount();
    }

    /**
     * Return original album list data count，in case to deal with the last column
     */
    public int getItemCount() {
        return CollectionUtil.isEmpty(mAlbumList) ? 0 : mAlbumList.size();
    }

    /**
     * 按列数计算行数，最后不满一行的也算一行
     */
    public int getRowCount() {
        // Ceiling division of albums by columns. For example, 10 albums with 4 columns gives
        // 10/4=2 with remainder 2, so 3 rows; with 3 columns it gives 3 with remainder 1, so 4
        // rows. A null or empty list gives 0.
        int result = 0;
        if(!CollectionUtil.isEmpty(mAlbumList)) {
            int all = mAlbumList.size();
            int row = all / column;
            row = all % column > 0 ? row + 1 : row;
            result = row;
        }
        return result;
    }

    /**
     * The ListView sees rows, not albums.
     */
    public int getCount() {
        return getRowCount();
    }

    /**
     * Takes an album index rather than a list row, and returns null when
     * CollectionUtil.isAvailable rejects the index.
     */
    public Album getItem(int position) {
        Album result = null;
        if(!CollectionUtil.isAvailable(mAlbumList, position)) {
            return result;
        }

        result = mAlbumList.get(position);
        return result;
    }

    public long getItemId(int position) {
        return 0;
    }

    private void computeHorizontalSpacing() {
        float totalWidth = WindowUtil.computeSize(R.dimen.common_list_width);
        float cellWidth = WindowUtil.computeSize(R.dimen.artist_album_item_cell_size);
        // The width left after all cells is split into 2*(column+1) parts. For example, a total of
        // 800, cells of 150 and 4 columns gives (800-600)/10 = 20; the cast truncates any
        // fraction.
        mSpace = (int)((totalWidth - column * cellWidth) / (2 * (column + 1)));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates its cells once and stores its holder in the tag; a recycled row
        // reuses that holder.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Rebinds every time, because a recycled row still shows the albums of its previous
        // position.
        holder.update(position);
        return convertView;
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        mOnUIIntentListener = listener;
    }

    /**
     * One list row. mHolder4 exists only when column is 4, and every access to it checks column
     * first.
     */
    class ViewHolder {

        private ItemHolder mHolder1;
        private ItemHolder mHolder2;
        private ItemHolder mHolder3;
        private ItemHolder mHolder4;

        private View mView;

        public View create() {
            View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.artist_album_list_item_layout, null);

            View cell1 = view.findViewById(R.id.artist_album_list_item_layout_cell_1);
            View cell2 = view.findViewById(R.id.artist_album_list_item_layout_cell_2);
            View cell3 = view.findViewById(R.id.artist_album_list_item_layout_cell_3);
            View cell4 = view.findViewById(R.id.artist_album_list_item_layout_cell_4);

            // In portrait the fourth stub is never inflated and takes no space.
            if(column == 3) {
                cell4.setVisibility(View.GONE);
            }

            mHolder1 = new ItemHolder();
            mHolder2 = new ItemHolder();
            mHolder3 = new ItemHolder();
            if(column == 4) {
                mHolder4 = new ItemHolder();
            }

            mHolder1.create(cell1);
            mHolder2.create(cell2);
            mHolder3.create(cell3);

            if(column == 4) {
                mHolder4.create(cell4);
            }


            mView = view;
            return view;
        }

        /**
         * Binds row `position`. For example, row 2 with 3 columns binds albums 6, 7 and 8; with 4
         * columns, row 2 binds albums 8 to 11.
         */
        public void update(int position) {
            // Only the first row gets top padding.
            if(position == 0) {
                WindowUtil.setPaddingTop(mView, mSpace);
            }

            mHolder1.update(position * column);
            mHolder2.update(position * column + 1);
            mHolder3.update(position * column + 2);

            if(column == 4) {
                mHolder4.update(position * 4 + 3);
            }
        }
    }

    /**
     * 每个单元格
     */
    class ItemHolder implements View.OnClickListener{
        public TextView mLine1Text;

        public TextView mLine2Text;

        public ImageView mAlbumImage;

        public ImageView mAlbumImageCover;

        public ImageView mIconPlay;

        private View mView;

        public int mPosition;

        public View create(View view) {
            // Each cell in the row layout is a ViewStub; inflating it replaces the stub, so create
            // can run only once per cell.
            ViewStub stub = (ViewStub)view;
            mView = stub.inflate();
            WindowUtil.resizeRecursively(mView);
            mAlbumImage = (ImageView)mView.findViewById(R.id.img_album_item);
            mAlbumImageCover = (ImageView)mView.findViewById(R.id.img_album_item_cover);
            mIconPlay = (ImageView)mView.findViewById(R.id.img_album_item_play_icon);

            mLine1Text = (TextView)mView.findViewById(R.id.txt_album_name);

            mLine2Text = (TextView)mView.findViewById(R.id.txt_artist_name);
            // The artist line stays hidden even though update still fills its text.
            mLine2Text.setVisibility(View.GONE);

            mIconPlay.setOnClickListener(this);
            mAlbumImage.setOnClickListener(this);
            mAlbumImageCover.setOnClickListener(this);

            return mView;
        }

        public void update(int position) {
            // INVISIBLE rather than GONE, so the empty cells of a short last row keep their space
            // and the filled cells stay aligned.
            if(isExceedLast(position)) {
                mView.setVisibility(View.INVISIBLE);
            } else {
                mView.setVisibility(View.VISIBLE);
                LogUtil.d(TAG, "update position : " + position);
                // Remembered album index that play and redirect look up when the cell is tapped.
                mPosition = position;
                Album album = getItem(position);
                LogUtil.d(TAG, "update position item  : " + album);
                // If the album is null, the cell keeps its previous text and image.
                if(album != null) {
                    showText(mLine1Text, album.mTitle, "未知专辑");
                    showText(mLine2Text, album.mArtist, "未知歌手");
                    LogUtil.d(TAG, "position : " + position + " url : " + album.mPic500);
                    loadImage(album.mPicLarge, mAlbumImage, album.mTitle);
                }
            }
        }

        private void showText(TextView tv, String text, String defaultTxt) {
            // A null, empty or "<unknown>" value shows the given fallback label instead.
            tv.setText(TextUtil.isEmpty(text) || UNKNOWN_STRING.equals(text) ? defaultTxt : text);
        }

        private void loadImage(String url, ImageView iv, String text) {
            if(!TextUtil.isEmpty(url)) {
                // Mutates the shared params object, so the mark key must be set immediately before
                // this load.
                mParams.setMarkKey(2, text);
                ImageFetcherUseHelper.loadImage(url, iv, mParams);
            } else {
                // Clears the image so a recycled cell without a URL does not keep the previous
                // album's cover.
                iv.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            // The image and its cover overlay both open the album; only the play icon starts
            // playback.
            switch (v.getId()) {
                case R.id.img_album_item:
                case R.id.img_album_item_cover:
                    redirect();
                    break;

                case R.id.img_album_item_play_icon:
                    play();
                    break;

                default:
                    break;
            }
        }

        /**
         * Does nothing until setOnUIIntentListener has been called; the fragment calls it when it
         * first installs this adapter.
         */
        private void play() {
            LogUtil.d(TAG, "play position : " + mPosition);
            if(mOnUIIntentListener != null) {
                Album album = getItem(mPosition);
                if(album != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    // Data type 2 is the one value the fragment's onIntentPlay acts on, playing
                    // the album by this key.
                    entry.setDataType(2);
                    entry.setDataKey(album.mId);
                    mOnUIIntentListener.onIntentPlay(entry);
                }
            }
        }

        /**
         * Same entry as play, sent to onIntentRedirect, which the fragment passes to nextLevel.
         */
        private void redirect() {
            if(mOnUIIntentListener != null) {
                Album album = getItem(mPosition);
                if(album != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(2);
                    entry.setDataKey(album.mId);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }
            }
        }
    }
}
