/*
 * Shows the download queue as a list and keeps it in step with the download controller. The
 * constructor registers the adapter as the controller's downloading listener, so controller
 * callbacks add rows on pending, remove them on delete or completion, and redraw rows on start,
 * pause and resume. Each row's PendingViewHolder draws status icons and text colours from the
 * bound entry's download status, and turns taps into delete, pause or resume calls on the same
 * controller. After every add or remove, the row count is posted to the owning fragment on the UI
 * thread.
 */
package com.baidu.music.pad.uifragments.level2.downloadlist;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.download.DownloadNotificationListener;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.adapter.BaseViewHolderAdapter;

import java.util.List;

public class PendingListAdapter extends BaseViewHolderAdapter<DownloadEntry, PendingListAdapter.PendingViewHolder> implements
        DownloadNotificationListener {

    private DownloadListFragment mFragment;

    private DownloadController downloadController;

    private final static String TAG = PendingListAdapter.class.getSimpleName();

    /**
     * The fragment must be attached, because both the context passed to the base adapter and the
     * controller lookup come from fragment.getActivity(). Registering this adapter with
     * setDownloadingListener is what routes the download* callbacks below to it.
     */
    public PendingListAdapter(DownloadListFragment fragment, int layoutId, List<DownloadEntry> entries) {
        super(fragment.getActivity(), layoutId, entries);
        mFragment = fragment;
        downloadController = DownloadController.getInstance(mFragment.getActivity());
        downloadController.setDownloadingListener(this);
    }

    @Override
    public PendingViewHolder getViewHolder() {
        return new PendingViewHolder(this);
    }

    /**
     * getCount() is read when the posted runnable runs, not when it is posted, so the count
     * reflects the list after the add or remove that came just before.
     */
    private void updateTopCount() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // 2 identifies the pending list count
                mFragment.updateCount(getCount(), 2);
            }
        });
    }

    /**
     * One holder per row view. It remembers the entry bound last so clicks act on what the row
     * shows now, and it holds the row's running status animation.
     */
    public class PendingViewHolder extends BaseViewHolderAdapter.ViewHolder implements View.OnClickListener {

        private TextView mTxtTitle;

        private TextView mTxtAlbum;

        private TextView mTxtArtist;

        private TextView mTxtAlbumLeft;

        private ImageView delBtn;

        private ImageView actionBtn;

        private View actionLayout;

        private ImageView statusBtn;

        private AnimationDrawable downloadingAnimation;

        private DownloadEntry mEntry;

        /**
         * Default text colours captured in create, so update can undo the error colour on recycled
         * rows.
         */
        private ColorStateList mTitleColors, mArtistColors, mAlbumColors, mAlbumLeftColors;

        public PendingViewHolder(BaseViewHolderAdapter target) {
            super(target);
        }

        /**
         * Runs for each inflated row view. It looks up the child views, captures their default
         * colours, and attaches this holder as click listener to the delete button and to the
         * whole action area rather than the action image alone.
         */
        @Override
        public void create(int position, View itemView, ViewGroup parent) {
            mTxtTitle = (TextView) itemView.findViewById(R.id.downloading_item_txt_music_title);
            mTxtAlbum = (TextView) itemView.findViewById(R.id.downloading_item_txt_album);
            mTxtArtist = (TextView) itemView.findViewById(R.id.downloading_item_txt_artist);
            mTxtAlbumLeft = (TextView) itemView.findViewById(R.id.downloading_item_txt_album_left);
            delBtn = (ImageView) itemView.findViewById(R.id.downloading_item_img_delete);
            actionBtn = (ImageView) itemView.findViewById(R.id.downloading_item_img_action);
            statusBtn = (ImageView) itemView.findViewById(R.id.downloading_item_img_download);
            actionLayout = itemView.findViewById(R.id.downloading_item_action_layout);
            mTitleColors = mTxtTitle.getTextColors();
            mArtistColors = mTxtArtist.getTextColors();
            mAlbumColors = mTxtAlbum.getTextColors();
            mAlbumLeftColors = mTxtAlbumLeft.getTextColors();
            delBtn.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
        }

        @Override
        public void update(int position, Object cacheData) {
            LogUtil.d(TAG, "in update position = " + position);
            // When getItem returns null, nothing in the row is changed, including mEntry.
            DownloadEntry entry = getItem(position);
            if (null != entry) {
                // An empty title, artist or album is shown as empty text.
                if (!TextUtil.isEmpty(entry.getTrackTitle())) {
                    mTxtTitle.setText(entry.getTrackTitle());
                } else {
                    mTxtTitle.setText("");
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
                // A recycled row may carry the error colour of an earlier entry.
                mTxtTitle.setTextColor(mTitleColors);
                mTxtArtist.setTextColor(mArtistColors);
                mTxtAlbum.setTextColor(mAlbumColors);
                mTxtAlbumLeft.setTextColor(mAlbumLeftColors);
                // Stored so onClick works on the entry this row shows now.
                mEntry = entry;

                LogUtil.d(TAG, "download status = " + entry.getDownloadStatus());
                // Icons are chosen per status code, and a status outside these four cases leaves
                // both icons as they were. For example, 193 sets the pause status background and
                // the down action image.
                switch (entry.getDownloadStatus()) {
                    case 190:
                        // The background is about to be replaced, so an animation started by an
                        // earlier bind of this recycled row is stopped first.
                        if (downloadingAnimation != null && downloadingAnimation.isRunning()) {
                            downloadingAnimation.stop();
                        }
                        statusBtn.setBackgroundResource(R.drawable.download_status_pending);
                        actionBtn.setImageResource(R.drawable.download_action_pause);
                        break;
                    case 192:
                        LogUtil.d(TAG, "downloadingAnimation == null");
                        // Setting the animation resource as background and reading it back yields
                        // the AnimationDrawable that is started. The field keeps it so a later
                        // status can stop it.
                        statusBtn.setBackgroundResource(R.anim.downloading_status_icon);
                        downloadingAnimation = (AnimationDrawable) statusBtn.getBackground();
                        if (downloadingAnimation != null) {
                            downloadingAnimation.start();
                        }
                        actionBtn.setImageResource(R.drawable.download_action_pause);
                        break;
                    case 193:
                        if (downloadingAnimation != null && downloadingAnimation.isRunning()) {
                            downloadingAnimation.stop();
                        }
                        statusBtn.setBackgroundResource(R.drawable.download_status_pause);
                        actionBtn.setImageResource(R.drawable.download_action_down);
                        break;
                    case 202:
                        if (downloadingAnimation != null && downloadingAnimation.isRunning()) {
                            downloadingAnimation.stop();
                        }
                        statusBtn.setBackgroundResource(R.drawable.download_status_error);
                        actionBtn.setImageResource(R.drawable.download_action_redown);
                        // Applied after the default colours were restored above, so only rows with
                        // this status show the error colour.
                        mTxtTitle.setTextColor(getContext().getResources().getColor(R.color.download_error));
                        mTxtArtist.setTextColor(getContext().getResources().getColor(R.color.download_error));
                        mTxtAlbum.setTextColor(getContext().getResources().getColor(R.color.download_error));
                        mTxtAlbumLeft.setTextColor(getContext().getResources().getColor(R.color.download_error));
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks before any entry is bound do nothing.
            if (mEntry != null) {
                if (v == delBtn) {
                    // Deletes in the controller, then drops the row locally and posts the new
                    // count without waiting for a controller callback.
                    downloadController.deleteDownload(mEntry.getMusicId(), mEntry.getBitrate());
                    removeEntry(mEntry);
                    updateTopCount();
                } else if (v == actionLayout) {
                    int status = mEntry.getDownloadStatus();
                    LogUtil.d(TAG, "onclick status = " + status);
                    // The action depends on the status read at click time. 190 and 192 pause and
                    // 193 resumes. 202 resumes only when a network connection is present, and
                    // otherwise shows a long toast. Any other status does nothing.
                    switch (status) {
                        case 190:
                            downloadController.pauseDownload(mEntry.getMusicId(), mEntry.getBitrate());
                            break;
                        case 192:
                            downloadController.pauseDownload(mEntry.getMusicId(), mEntry.getBitrate());
                            break;
                        case 193:
                            downloadController.resumeDownload(mEntry.getMusicId(), mEntry.getBitrate());
                            break;
                        case 202:
                            if (!NetworkUtil.isNetworkConnected()) {
                                ToastUtil.showLongToast(R.string.common_net_fail_toast);
                            } else {
                                downloadController.resumeDownload(mEntry.getMusicId(), mEntry.getBitrate());
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void downloadPending(DownloadEntry entry) {
        // New pending entries are appended to the adapter's list, and the header count is
        // refreshed.
        addEntry(entry);
        updateTopCount();
    }

    @Override
    public void downloadStart(DownloadEntry entry) {
        // A status change needs no list edit. notifyDataSetChanged makes visible rows run update
        // again and redraw their icons from the entry status.
        notifyDataSetChanged();
    }

    @Override
    public void downloadPause(DownloadEntry entry) {
        notifyDataSetChanged();
    }

    @Override
    public void downloadDelete(DownloadEntry entry) {
        removeEntry(entry);
        updateTopCount();
    }

    @Override
    public void downloadResume(DownloadEntry entry) {
        notifyDataSetChanged();
    }

    @Override
    public void downloadProgerss(DownloadEntry entry) {

    }

    @Override
    public void downloadComplete(DownloadEntry entry) {
        // Completed entries leave this list, and the header count is refreshed.
        removeEntry(entry);
        updateTopCount();
    }

    @Override
    public void downloadError(DownloadEntry entry, int error) {
        // Only shows a toast picked by the error code: 402, 498 and 499 each have their own
        // message, and every other code gets the generic one. The list and rows are not touched
        // here.
        LogUtil.d(TAG, "downloadError error = " + error);
        switch (error) {
            case 402:
                ToastUtil.showShortToast(R.string.common_net_fail_toast);
                return;
            case 498:
                ToastUtil.showShortToast(R.string.sdcard_not_enough_space);
                return;
            case 499:
                ToastUtil.showShortToast(R.string.sdcard_plug_out);
                return;
            default:
                ToastUtil.showShortToast(R.string.common_unknow_error);
                return;
        }
    }
}
