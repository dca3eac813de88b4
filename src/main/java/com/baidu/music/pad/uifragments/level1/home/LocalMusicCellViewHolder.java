/*
 * Builds and fills the view for one of the local-music grid cells. create inflates the cell and
 * tags it with its position, and update copies that position's LocalCellData into it. When no
 * background drawable is cached, update shows the cell's default background and starts
 * loadBackground. loadBackground looks up a lyric-picture URL on Wi-Fi and downloads it into a
 * throwaway ImageView. The finished bitmap is stored back into the cell data, and the adapter is
 * notified, so the next update uses it. A click forwards the tagged position to the adapter's
 * showDetail.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.playview.lyric.LyricPicController;
import com.baidu.music.pad.widget.SoloGridItemHolder;
import com.google.example.android.bitmapfun.ImageFetcherParams;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

class LocalMusicCellViewHolder extends SoloGridItemHolder implements View.OnClickListener {
    private ImageView mBackground;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDescriptionTotal;
    private TextView mBubbleText;
    private LocalMusicGridAdapter mAdapter;
    private final LocalFragment localFragment;

    LocalMusicCellViewHolder(LocalFragment localFragment, LocalMusicGridAdapter adapter) {
        this.localFragment = localFragment;
        mAdapter = adapter;
    }

    @Override
    public View create(int position) {
        // Inflated with the application context and no parent.
        View convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.local_cell_layout, null);
        mBackground = (ImageView) convertView.findViewById(R.id.local_cell_bg);
        mIcon = (ImageView) convertView.findViewById(R.id.local_cell_icon);
        mTitle = (TextView) convertView.findViewById(R.id.local_cell_title);
        mDescriptionTotal = (TextView) convertView.findViewById(R.id.local_cell_total_description);
        mBubbleText = (TextView) convertView.findViewById(R.id.local_cell_cout);
        
        WindowUtil.resizeRecursivelyWithPadding(convertView);
        convertView.setOnClickListener(this);
        // onClick reads this tag back; it records the position the view was created for.
        convertView.setTag(R.id.tag_position, position);
        return convertView;
    }

    @Override
    public void update(int position) {
        if (mAdapter != null) {
            LocalCellData data = mAdapter.getItem(position);
            if (data == null)
                return;
            // The description below needs the activity for getString, so a detached fragment
            // leaves the cell unchanged.
            if (localFragment.getActivity() == null)
                return;
            // update the icon
            if (data.iconResouceId != 0) {
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setImageResource(data.iconResouceId);
            } else {
                mIcon.setVisibility(View.INVISIBLE);
            }
            // update title
            mTitle.setText(data.titleName);
            // update total description
            mDescriptionTotal.setText(localFragment.getActivity().getString(R.string.local_cell_cout, data.totalCount));
            // update the counter icon
            if (data.newCount != 0) {
                mBubbleText.setVisibility(View.VISIBLE);
                mBubbleText.setText(data.newCount + "");
            } else {
                mBubbleText.setVisibility(View.INVISIBLE);
            }
            // update the background
            if (data.backgroundDrawable == null) {
                // Until a downloaded drawable is cached, each update paints the default background
                // and starts another lookup. An OutOfMemoryError here clears the image memory
                // cache, and other exceptions are ignored.
                try {
                    mBackground.setBackgroundResource(mAdapter.getItem(position).bgDefaultResId);
                } catch (OutOfMemoryError e) {
                    // 内存不足时释放
                    ImageFetcherUseHelper.onClearMemoryCache();
                } catch (Exception e) {
                }
                // A detached ImageView serves as the download target. Its position tag lets the
                // completion callback find the cell data to update.
                ImageView imageView = new ImageView(localFragment.getActivity());
                imageView.setTag(R.id.tag_position, position);
                loadBackground(imageView, data.trackName, data.artistName, position);
            } else {
                mBackground.setBackgroundDrawable(data.backgroundDrawable);
            }
        }
    }
    
    private void loadBackground(final ImageView imageView, final String trackTitle, final String artist, final int position) {
        new UIThread() {

            String url = "";
            int type;
            String name;

            @Override
            public void run() {
                // The URL stays at its initial value unless the device is connected, on Wi-Fi, and
                // getLyricPic returns a picture for this track and artist.
                synchronized (this) {
                    if (NetworkUtil.isNetworkConnected()) {
                        if (NetworkUtil.isWifi(BaseApplication.getAppContext())) {// wifi下拉取图
                            LyricPic lyricPic = LyricPicController.getLyricPic(trackTitle, artist);
                            if (lyricPic != null) {
                                url = lyricPic.getPicLink();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPostRun() {
                LogUtil.d("zltest", "on post position = " + position + " url = " + url);
                // Without a URL nothing is fetched, and the cell keeps its default background.
                if (!TextUtil.isEmpty(url)) {
                    ImageFetcherParams mParams = new ImageFetcherParams.Builder().build();
                    mParams.setMarkKey(type, name);
                    mParams.setCallback(new ImageFetcherParams.Callback() {
                        @Override
                        public void onCompleted(ImageView imageView, Bitmap bitmap) {
                            try {
                                if (bitmap != null && imageView != null) {// 加载图片成功
                                    Object obj = imageView.getTag(R.id.tag_position);
                                    // A missing tag becomes -1, and the bounds check then skips
                                    // storing. The adapter is still notified either way.
                                    int position = obj == null ? -1 : (Integer) obj;
                                    if (position >= 0 && position < mAdapter.getCount()) {
                                        LocalCellData data = mAdapter.getItem(position);
                                        // Caching the drawable in the cell data makes the next
                                        // update take the branch that sets it directly, so the
                                        // fetch does not repeat.
                                        data.backgroundDrawable = new BitmapDrawable(BaseApplication.getAppContext().getResources(), bitmap);
                                    }
                                    // The refresh is posted through UiThreadHandler instead of
                                    // being called inline from this callback.
                                    UiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ImageFetcherUseHelper.loadImage(url, imageView, mParams);
                }
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        // The tag set in create is unboxed here, so the view must come from create.
        int position = (Integer) v.getTag(R.id.tag_position);
        mAdapter.showDetail(position);
    }

}
