/*
 * Builds the "new album" part of the recommend page as a fixed grid of album cells. The
 * constructor submits a Job to UiLoadThreadPool that asks the RecommendViewHolder for a
 * ComboGridLayout and attaches this adapter. When setGridLayout is later called, it reads the
 * grid's column and row counts, derives the gap between cells and creates one cell per slot,
 * posting each addView to the UI thread. Each cell's ViewHolder binds the Album at its position
 * and turns taps on the cover or play icon into UIIntentEntry calls on the listener given to
 * setOnUIIntentListener. onDestroy cancels the creation Job.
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
import com.baidu.music.common.model.Album;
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
public class NewAlbumGridAdapter extends ComboGridAdapter {
    private static final String TAG = NewAlbumGridAdapter.class.getSimpleName();
    /**
     * showText treats a title or artist equal to this value the same as an empty one and shows the
     * fallback label instead.
     */
    private static final String UNKNOWN_STRING = "<unknown>";

    private List<Album> mAlbumList;
    private RecommendViewHolder mRecommendViewHolder;
    private LayoutAdapterCallback mCallback;

    private ComboGridLayout mGridNewAlbum;

    /**
     * One instance holds the loading placeholder and RGB_565 decoding and is shared by every cell,
     * so loadImage overwrites its mark key before each load.
     */
    private ImageFetcherParams mParams;
    /**
     * Left padding in pixels for every cell outside the first column, set by
     * computeHorizontalSpacing.
     */
    private int mSpace;

    private int mColumn, mRow;
    /**
     * Kept so onDestroy can cancel the grid-creation job.
     */
    private Job job;

    private OnUIIntentListener mOnUIIntentListener;

    public NewAlbumGridAdapter(List<Album> list, RecommendViewHolder viewHolder, LayoutAdapterCallback callback) {
        mAlbumList = list;

        mRecommendViewHolder = viewHolder;
        mCallback = callback;

        mParams = new ImageFetcherParams.Builder().setLoadingBitmap(R.drawable.default_bg_middle)
                .setImageQuality(Bitmap.Config.RGB_565).build();

        // The grid is created asynchronously as soon as the adapter exists, so every field the job
        // uses must be assigned before this call.
        createView();
    }

    public void createView() {
        job = new Job() {
            @Override
            protected void run() {
                // Skips grid creation when onDestroy has already cancelled the job.
                if (!isCanceled()) {
                    mGridNewAlbum = mRecommendViewHolder.createGridNewAlbum();
                    mGridNewAlbum.setAdapter(NewAlbumGridAdapter.this);
                }
            }

            @Override
            protected void onPostRun() {
                // Reports the "NewAlbum" key to the callback in the job's post-run step.
                mCallback.onCallback("NewAlbum");
            }

        };
        UiLoadThreadPool.submit(job);
    }

    @Override
    public void setGridLayout(GridLayout gl) {
        super.setGridLayout(gl);
        // Both counts must be read before computeHorizontalSpacing and createChilds, because both
        // depend on them.
        mColumn = mGridLayout.getColumnCount();
        mRow = mGridLayout.getRowCount();
        computeHorizontalSpacing();
        createChilds();
    }

    private void computeHorizontalSpacing() {
        float totalWidth = WindowUtil.computeSize(R.dimen.recommend_grid_width);
        float widthItem = WindowUtil.computeSize(R.dimen.recommend_gridview_item_size);

        // With one column (or none) there is no gap, and this also avoids dividing by zero when
        // mColumn is 1.
        if (mColumn <= 1) {
            mSpace = 0;
        } else {
            // Spreads the width left over by the items evenly across the gaps between columns. For
            // example, a total of 1000, an item width of 220 and 4 columns give (1000 - 880) / 3 =
            // 40 pixels per gap, truncated to an int.
            mSpace = (int) ((totalWidth - mColumn * widthItem) / (mColumn - 1));
        }
    }

    private int getGridCount() {
        // The number of cells is columns times rows, whatever the list size; a slot past the end
        // of the list gets no album data because getItem returns null for it.
        return mColumn * mRow;
    }

    private void createChilds() {
        for (int i = 0; i < getGridCount(); i++) {
            final View v = createView(i);
            // Cells are inflated on the calling thread, but each addView is posted so that the
            // layout is changed on the UI thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGridLayout.addView(v);
                }
            });
        }
    }

    /**
     * Builds a cell outside the recycling path: unlike getView, it stores no holder tag on the
     * view.
     */
    private View createView(int position) {
        ViewHolder holder = new ViewHolder();
        View v = holder.create(position);
        holder.update(position);

        return v;
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(mAlbumList) ? 0 : mAlbumList.size();
    }

    @Override
    public Album getItem(int position) {
        // Returns null for a position that CollectionUtil.isAvailable rejects, and update and the
        // click handlers check for that null.
        return !CollectionUtil.isAvailable(mAlbumList, position) ? null : mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new view stores its holder as the tag, so a recycled view only needs rebinding through
        // update.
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

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.new_album);
    }

    /**
     * Holds one cell's views and the position it shows; update refreshes mPosition so that clicks
     * act on the album currently displayed.
     */
    class ViewHolder implements View.OnClickListener {
        public int mPosition;

        public ImageView mAlbumImage;
        public ImageView mAlbumImageCover;
        public ImageView mIconPlay;
        public TextView mLine1Text;
        public TextView mLine2Text;

        public View create(int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(BaseApplication.getAppContext()).inflate(
                    R.layout.common_album_item_layout, null);
            WindowUtil.resizeRecursivelyWithPadding(view);

            mAlbumImage = (ImageView) view.findViewById(R.id.img_album_item);

            // Cells in the first column (positions 0, mColumn, 2·mColumn and so on) get no left
            // padding. With 4 columns, positions 1–3 and 5–7 are padded by mSpace. mColumn must be
            // nonzero here.
            if (position % mColumn != 0) {
                WindowUtil.setPaddingLeft(view, mSpace);
            }

            mAlbumImageCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
            mIconPlay = (ImageView) view.findViewById(R.id.img_album_item_play_icon);
            mLine1Text = (TextView) view.findViewById(R.id.txt_album_name);
            mLine2Text = (TextView) view.findViewById(R.id.txt_artist_name);

            // Only the cover and the play icon take clicks, and onClick tells them apart by id.
            mIconPlay.setOnClickListener(this);
            mAlbumImageCover.setOnClickListener(this);

            return view;
        }

        public void update(int position) {
            LogUtil.d(TAG, "update position : " + position);
            mPosition = position;

            Album album = getItem(position);
            // When the position has no album, the cell keeps the views as they were inflated.
            if (album != null) {
                showText(mLine1Text, album.mTitle, "未知专辑");
                showText(mLine2Text, album.mArtist, "未知歌手");

                if (TextUtil.isEmpty(album.mId)) {
                    mAlbumImage.setVisibility(View.GONE);
                    mLine2Text.setVisibility(View.GONE);
                }

                mAlbumImage.setVisibility(View.VISIBLE);
                LogUtil.d(TAG, "position : " + position + " url : " + album.mPic500);
                // The album title serves as the mark key for this image request.
                loadImage(album.mPicLarge, mAlbumImage, album.mTitle);
            }
        }

        private void showText(TextView tv, String result, String defaultStr) {
            // For example, an artist of "<unknown>" or an empty artist shows the artist fallback
            // label.
            tv.setText(TextUtil.isEmpty(result) || UNKNOWN_STRING.equals(result) ? defaultStr : result);
        }

        private void loadImage(String url, ImageView iv, String keyName) {
            // With an empty URL no load starts, so the view keeps the image it already had.
            if (!TextUtil.isEmpty(url)) {
                mParams.setMarkKey(2, keyName);
                ImageFetcherUseHelper.loadImage(url, iv, mParams);
            }
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            // Clicks from any other id are ignored.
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
            LogUtil.d(TAG, "play position : " + mPosition);

            // Both play and redirect do nothing when no listener is set or when the stored
            // position no longer maps to an album.
            if (mOnUIIntentListener != null) {
                Album album = getItem(mPosition);
                if (album != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    // play and redirect build the same entry, with this data type and the album id
                    // as key; they differ only in which listener method receives it.
                    entry.setDataType(2);
                    entry.setDataKey(album.mId);
                    mOnUIIntentListener.onIntentPlay(entry);
                }
            }
        }

        private void redirect() {
            if (mOnUIIntentListener != null) {
                Album album = getItem(mPosition);
                if (album != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(2);
                    entry.setDataKey(album.mId);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }
            }
        }
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        mOnUIIntentListener = listener;
    }

    @Override
    public void onDestroy() {
        // Cancellation is only checked at the start of run, so it stops grid creation only if the
        // job has not started yet.
        if (job != null) {
            job.cancel();
        }
    }
}
