/*
 * Builds the hot-artist block of the recommend page. The constructor submits a Job to
 * UiLoadThreadPool that asks the RecommendViewHolder for a grid, attaches this adapter to it, and
 * then reports "HotArtist" to the LayoutAdapterCallback. When a grid reaches setGridLayout, the
 * adapter sizes the gaps from resource dimensions and pre-builds one cell per grid slot; getView
 * offers the same cells through holder reuse. Each cell shows an artist name and an avatar loaded
 * through ImageFetcherUseHelper. Taps on the cover or the play icon become redirect or play
 * entries for the listener. onDestroy cancels the job.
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
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Artist;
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
public class HotArtistGridAdapter extends ComboGridAdapter {
    private static final String TAG = HotArtistGridAdapter.class.getSimpleName();

    private List<Artist> mArtistList;
    /**
     * One load configuration shared by every cell; its mark key is overwritten just before each
     * image request.
     */
    private ImageFetcherParams mParams;
    private LayoutAdapterCallback mCallback;
    private RecommendViewHolder mViewHolder;
    private ComboGridLayout mGridHotAritst;
    private int mColumn;
    private int mRow;
    private int mSpace;
    private OnUIIntentListener mOnUIIntentListener;
    /**
     * Kept so that onDestroy can cancel the grid-building job.
     */
    private Job job;
    private static final String UNKNOWN_STRING = "<unknown>";

    public HotArtistGridAdapter(List<Artist> artistList, RecommendViewHolder recommendViewHolder,
            LayoutAdapterCallback callBack) {
        mViewHolder = recommendViewHolder;
        mCallback = callBack;
        mArtistList = artistList;
        mParams = new ImageFetcherParams.Builder().setLoadingBitmap(R.drawable.default_bg_middle)
                .setImageQuality(Bitmap.Config.RGB_565).build();
        // Called last, so the job finds the holder, the callback and the list already assigned.
        createView();

    }

    public void createView() {
        job = new Job() {
            @Override
            protected void run() {
                // If onDestroy has cancelled the job by the time it runs, no grid is created or
                // bound to this adapter.
                if (!isCanceled()) {
                    mGridHotAritst = mViewHolder.createGridHotArtist();
                    mGridHotAritst.setAdapter(HotArtistGridAdapter.this);
                }
            }

            @Override
            protected void onPostRun() {
                // Tells the callback which section this job belongs to, using a fixed name.
                mCallback.onCallback("HotArtist");
            }
        };
        UiLoadThreadPool.submit(job);
    }

    @Override
    public void setGridLayout(GridLayout gridLayout) {
        // The super call comes first so mGridLayout is set before its counts are read. Spacing
        // must be ready before createChilds, because each cell's padding reads mSpace.
        super.setGridLayout(gridLayout);
        mColumn = mGridLayout.getColumnCount();
        mRow = mGridLayout.getRowCount();

        computeHorizontalSpacing();
        createChilds();
    }

    /**
     * Divides the width left after the cells among the gaps between columns. For example, 1000 px
     * with 3 cells of 300 px leaves 100 px over 2 gaps, so mSpace is 50. With one column there is
     * no gap and no division.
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

    /**
     * Creates mColumn × mRow cells even when there are fewer artists. Extra slots get null from
     * getItem, so update leaves them unbound.
     */
    private void createChilds() {
        for (int i = 0; i < getGridCount(); i++) {
            View v = createView(i);
            mGridLayout.addView(v);
        }
    }

    private View createView(int position) {
        LogUtil.d(TAG, "artist createView position : " + position);
        ViewHolder holder = new ViewHolder();
        View v = holder.create(position);
        holder.update(position);
        // Labels the pre-built cell under a keyed tag. These cells carry no ViewHolder tag, unlike
        // the views made in getView.
        v.setTag(R.id.about_content, "hot_artist " + "p " + position);
        return v;
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(mArtistList) ? 0 : mArtistList.size();
    }

    @Override
    public Artist getItem(int position) {
        // Returns null for an empty list or an out-of-range position instead of throwing; update,
        // play and redirect all check for it.
        return (!CollectionUtil.isAvailable(mArtistList, position)) ? null : mArtistList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is nothing to recycle; a recycled view yields its holder from
        // the plain tag. In both cases the holder is rebound to the new position.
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
            mArtistImage = (ImageView) view.findViewById(R.id.img_album_item);
            WindowUtil.resize(mArtistImage);
            // Relies on setGridLayout having set mColumn, which is the divisor. Cells at the start
            // of a row get no left gap.
            if (position % mColumn != 0)
                WindowUtil.setPaddingLeft(view, mSpace);
            // Every cell also gets mSpace below it, so rows are spaced by the same gap as columns.
            WindowUtil.setPaddingBottom(view, mSpace);

            mArtistImageCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
            mIconPlay = (ImageView) view.findViewById(R.id.img_album_item_play_icon);
            mLine1Text = (TextView) view.findViewById(R.id.txt_album_name);
            mLine2Text = (TextView) view.findViewById(R.id.txt_artist_name);

            WindowUtil.resize(mIconPlay);
            WindowUtil.resize(mLine1Text);
            // The layout's second text line is hidden when the cell is created; artists use only
            // the name line.
            mLine2Text.setVisibility(View.GONE);

            mIconPlay.setOnClickListener(this);
            mArtistImageCover.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            mPosition = position;
            Artist artist = getItem(position);
            if (artist != null) {
                showText(mLine1Text, artist.mName, "未知歌手");
                if (TextUtil.isEmpty(artist.mId)) {
                    mArtistImage.setVisibility(View.GONE);
                    mLine2Text.setVisibility(View.GONE);
                }
                mArtistImage.setVisibility(View.VISIBLE);
                LogUtil.d(TAG, "position : " + position + " url : " + artist.mAvatarBig
                        + ", artist : " + artist.mName);
                // The avatar is requested with the large-avatar URL, and the name is used as the
                // image mark key.
                loadImage(artist.mAvatarBig, mArtistImage, artist.mName);
            }
        }

        private void showText(TextView tv, String text, String defaultTxt) {
            tv.setText((TextUtil.isEmpty(text) || UNKNOWN_STRING.equals(text)) ? defaultTxt : text);
        }

        private void loadImage(String url, ImageView iv, String artist) {
            // No request is made for an empty URL. Because the params object is shared, the mark
            // key in slot 1 is set to this artist's name right before the call.
            if (!TextUtil.isEmpty(url)) {
                mParams.setMarkKey(1, artist);
                ImageFetcherUseHelper.loadImage(url, iv, mParams);
            }
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            // Only the cover and the play icon register this listener. A cover tap redirects and a
            // play-icon tap plays; any other id is ignored.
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
            // Play and redirect build the same entry, data type 1 keyed by the artist id, and
            // differ only in which listener method receives it. With no listener set, or no artist
            // at the stored position, the tap does nothing.
            LogUtil.d(TAG, "play position : " + mPosition);
            if (mOnUIIntentListener != null) {
                Artist artist = getItem(mPosition);
                if (artist != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(1);
                    entry.setDataKey(artist.mId);
                    mOnUIIntentListener.onIntentPlay(entry);
                }
            }
        }

        private void redirect() {
            if (mOnUIIntentListener != null) {
                Artist artist = getItem(mPosition);
                if (artist != null) {
                    UIIntentEntry entry = new UIIntentEntry();
                    entry.setDataType(1);
                    entry.setDataKey(artist.mId);
                    mOnUIIntentListener.onIntentRedirect(entry);
                }
            }
        }

        public int mPosition;
        public ImageView mArtistImage;
        public ImageView mArtistImageCover;
        public TextView mLine1Text;
        public TextView mLine2Text;
        public ImageView mIconPlay;
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.hot_artist);
    }
    
    public void setOnUIIntentListener(OnUIIntentListener listener) {
        this.mOnUIIntentListener = listener;
    }
    
    @Override
    public void onDestroy(){
        if(job != null){
            job.cancel();
        }
    }
}
