/*
 * Builds the hot-playlist block of the recommend page. The constructor submits a Job to
 * UiLoadThreadPool that gets a grid from the RecommendViewHolder, binds this adapter to it, and
 * then reports "HotPlaylist" to the callback. When the grid reaches setGridLayout, the adapter
 * computes the column gap and builds one cell per grid slot; each cell is attached through a post
 * to UiThreadHandler. Cells show a title, the tags and a cover image, and turn cover or play-icon
 * taps into redirect or play entries. onDestroy cancels the job.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Playlist;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.view.LayoutAdapterCallback;
import com.baidu.music.pad.widget.ComboGridAdapter;
import com.baidu.music.pad.widget.ComboGridLayout;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

import java.util.List;

@SuppressLint("NewApi")
public class HotPlaylistGridAdapter extends ComboGridAdapter {
    private static final String TAG = HotPlaylistGridAdapter.class.getSimpleName();

    private List<Playlist> mPlayList;
    /**
     * One load configuration shared by all cells; loadImage rewrites its mark key before each
     * request.
     */
    private ImageFetcherParams mParams;
    private OnUIIntentListener mOnUIIntentListener;
    private LayoutAdapterCallback mCallback;
    private RecommendViewHolder mRecommendViewHolder;
    private ComboGridLayout mGridHotPlaylist;
    private int mColumn;
    private int mRow;
    private int mSpace;
    /**
     * Kept so that onDestroy can cancel the grid-building job.
     */
    private Job job;

    private static final String UNKNOWN_STRING = "<unknown>";

    public HotPlaylistGridAdapter(List<Playlist> hotAlbums, RecommendViewHolder recommendViewHold,
            LayoutAdapterCallback callBack) {
        mPlayList = hotAlbums;
        mRecommendViewHolder = recommendViewHold;
        mCallback = callBack;
        mParams = new ImageFetcherParams.Builder().setLoadingBitmap(R.drawable.default_bg_middle)
                .setImageQuality(Bitmap.Config.RGB_565).build();
        // Submitted last, so the job reads the holder and the callback only after they are
        // assigned.
        createView();
    }

    public void createView() {
        job = new Job() {
            @Override
            protected void run() {
                // A job cancelled through onDestroy before it runs skips creating and binding the
                // grid.
                if (!isCanceled()) {
                    mGridHotPlaylist = mRecommendViewHolder.createGridHotPlaylist();
                    mGridHotPlaylist.setAdapter(HotPlaylistGridAdapter.this);
                }
            }

            @Override
            protected void onPostRun() {
                // Reports this section to the callback under a fixed name.
                mCallback.onCallback("HotPlaylist");
            }
        };
        UiLoadThreadPool.submit(job);
    }

    @Override
    public void setGridLayout(GridLayout gridLayout) {
        // super sets mGridLayout, which the next lines read. mSpace must be computed before
        // createChilds, because each cell's left padding uses it.
        super.setGridLayout(gridLayout);
        mColumn = mGridLayout.getColumnCount();
        mRow = mGridLayout.getRowCount();

        computeHorizontalSpacing();
        createChilds();
    }

    /**
     * Shares the leftover width equally among the column gaps. For example, 800 px with 2 cells of
     * 350 px leaves 100 px over 1 gap, so mSpace is 100. One column or fewer means a zero gap and
     * no division.
     */
    private void computeHorizontalSpacing() {
        float layoutWidth = WindowUtil.computeSize(R.dimen.recommend_grid_width);
        float cellWidth = WindowUtil.computeSize(R.dimen.recommend_gridview_item_size);
        if (mColumn <= 1)
            mSpace = 0;
        else
            mSpace = (int) ((layoutWidth - (mColumn * cellWidth)) / (mColumn - 1));
    }

    private int getGridCount() {
        return mColumn * mRow;
    }

    private void createChilds() {
        // Builds mColumn × mRow cells whatever the list size. Slots with no playlist are inflated
        // but left unbound, because getItem returns null.
        for (int i = 0; i < getGridCount(); i++) {
            // Each cell is built on the calling thread, but its addView is posted to
            // UiThreadHandler. The grid therefore stays empty until those posts run. v is final so
            // the Runnable can capture it.
            final View v = createView(i);
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    mGridLayout.addView(v);
                }
            });
        }
    }

    /**
     * These pre-built cells get no ViewHolder tag, so getView cannot recycle them.
     */
    private View createView(int position) {
        ViewHolder holder = new ViewHolder();
        View v = holder.create(position);
        holder.update(position);
        return v;
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(mPlayList) ? 0 : mPlayList.size();
    }

    @Override
    public Playlist getItem(int position) {
        // Null for an empty list or an out-of-range position rather than an exception; update,
        // play and redirect test for it.
        return (!CollectionUtil.isAvailable(mPlayList, position)) ? null : mPlayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and tagged with its holder; a recycled one gives its
        // holder back. Either way, update rebinds it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        public View create(int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(BaseApplication.getAppContext())
                    .inflate(R.layout.common_album_item_layout, null);
            // Scales the whole inflated tree, padding included, before setPaddingLeft runs, so the
            // gap is the last value set on the left side.
            WindowUtil.resizeRecursivelyWithPadding(view);
            mAlbumImage = (ImageView) view.findViewById(R.id.img_album_item);
            // mColumn must already be set, since it is the divisor. Row-starting cells get no gap,
            // and unlike the artist grid no bottom gap is added.
            if (position % mColumn != 0)
                WindowUtil.setPaddingLeft(view, mSpace);

            mAlbumImageCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
            mIconPlay = (ImageView) view.findViewById(R.id.img_album_item_play_icon);
            mLine1Text = (TextView) view.findViewById(R.id.txt_album_name);
            mLine2Text = (TextView) view.findViewById(R.id.txt_artist_name);

            mIconPlay.setOnClickListener(this);
            mAlbumImageCover.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            LogUtil.d(TAG, "update position : " + position);
            // The position is stored so that click handlers act on the playlist this cell now
            // shows.
            mPosition = position;
            Playlist playlist = getItem(position);
            if (playlist != null) {
                showText(mLine1Text, playlist.mTitle, "未知专辑");
                // The second line shows the playlist's tags, with its own fallback label when they
                // are empty or equal to the unknown marker.
                showText(mLine2Text, playlist.mTags, "未知歌手");

                if (TextUtil.isEmpty(playlist.mId)) {
                    mAlbumImage.setVisibility(View.GONE);
                    mLine2Text.setVisibility(View.GONE);
                }
                mAlbumImage.setVisibility(View.VISIBLE);

                LogUtil.d(TAG, "position : " + position + " url : " + playlist.mImageUrl);
                loadImage(playlist.mImageUrl, mAlbumImage, playlist.mTitle);
            }
        }

        private void showText(TextView tv, String text, String defaultTxt) {
            tv.setText((TextUtil.isEmpty(text) || UNKNOWN_STRING.equals(text)) ? defaultTxt : text);
        }

        private void loadImage(String url, ImageView iv, String albumName) {
            // No request is made for an empty URL. The shared params get the playlist title in
            // mark key slot 4 just before the call.
            if (!TextUtil.isEmpty(url)) {
                mParams.setMarkKey(4, albumName);
                ImageFetcherUseHelper.loadImage(url, iv, mParams);
            }
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            // Cover taps redirect and play-icon taps play; these two views are the only ones that
            // register this listener.
            switch (v.getId()) {
                case R.id.img_album_item_cover:
                    redirect();
                    break;
                case R.id.img_album_item_play_icon:
                    play();
                    break;
            }
        }

        private void play() {
            // Builds an entry of data type 16 keyed by the playlist id. It does nothing when no
            // listener is set or the stored position has no playlist.
            LogUtil.d(TAG, "play position : " + mPosition);
            if (mOnUIIntentListener != null) {
                Playlist playlist = getItem(mPosition);
                if (playlist != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(16);
                    entry.setDataKey(playlist.mId);
                    mOnUIIntentListener.onIntentPlay(entry);
                }
            }
        }

        private void redirect() {
            if (mOnUIIntentListener != null) {
                Playlist playlist = getItem(mPosition);
                if (playlist != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(16);
                    entry.setDataKey(playlist.mId);
                    // Redirect also attaches the whole Playlist object as extra data, which play
                    // does not.
                    entry.setDataExtra(playlist);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }
            }
        }

        public int mPosition;
        public ImageView mAlbumImage;
        public ImageView mAlbumImageCover;
        public TextView mLine1Text;
        public TextView mLine2Text;
        public ImageView mIconPlay;
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.hot_playlist);
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        this.mOnUIIntentListener = listener;
    }
    
    @Override
    public void onDestroy(){
        // Cancels the job so that a grid not yet built is never created or bound to this adapter.
        if(job != null){
            job.cancel();
        }
    }
}
