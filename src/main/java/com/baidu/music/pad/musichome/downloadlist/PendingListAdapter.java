/*
 * Feeds the download list with unfinished entries in the order pending, paused, then failed, and
 * handles taps on each row's pause/resume/retry and delete controls. Three source lists hold these
 * groups: the caller supplies the pending list, and the paused and failed lists live here.
 * buildAdapterData joins the three lists into the adapter's backing list and notifies the view.
 * Row actions tell the download controller first and then move the entry between source lists
 * through action. Controller callbacks rebuild the list and report completion and deletion to the
 * DownloadEvent owner, and errors are shown as toasts. Only one instance exists per process.
 */
package com.baidu.music.pad.musichome.downloadlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.download.DownloadController;
import com.baidu.music.common.download.DownloadEntry;
import com.baidu.music.common.download.DownloadNotificationListener;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.LinkedList;

public class PendingListAdapter extends ArrayAdapter implements DownloadNotificationListener {
	private static final String TAG = PendingListAdapter.class.getSimpleName();
	private DownloadController downloadController;
	private DownloadEvent event;
	private int resource;
	private static PendingListAdapter instance = null;

	/**
	 * The caller's list is kept by reference, so changes the caller makes to it appear at the next
	 * rebuild.
	 */
	private LinkedList<DownloadEntry> pendingEntryList = null;
	private LinkedList<DownloadEntry> pauseEntryList = new LinkedList<DownloadEntry>();
	private LinkedList<DownloadEntry> errorEntryList = new LinkedList<DownloadEntry>();
	/**
	 * The same list handed to ArrayAdapter, so clearing and refilling it changes what the adapter
	 * shows.
	 */
	private LinkedList<DownloadEntry> items = null;

	/**
	 * Double-checked lazy creation: once the instance exists, it is returned and every argument of
	 * later calls, including a different controller or event owner, is ignored.
	 */
	public static PendingListAdapter getInstance(Context c, int resourceId,
			LinkedList<DownloadEntry> list, LinkedList<DownloadEntry> pendingEntryList,
			DownloadController controller, DownloadEvent event) {
		PendingListAdapter result = null;
		if (instance != null) {
			result = instance;
		} else {
			synchronized (PendingListAdapter.class) {
				if (instance == null) {
					instance = new PendingListAdapter(c, resourceId, list, pendingEntryList, controller, event);
				}
			}
			result = instance;
		}
		return result;
	}

	private PendingListAdapter(Context context, int resource,
			LinkedList<DownloadEntry> objects, LinkedList<DownloadEntry> musicList,
			DownloadController controller, DownloadEvent event) {
		super(context, resource, objects);
		LogUtil.d(TAG, "on create PendingListAdapter");
		this.pendingEntryList = musicList;
		this.items = objects;
		this.resource = resource;
		this.downloadController = controller;
		this.event = event;
		// Registers as the controller's listener before the first build, so controller callbacks
		// drive the rebuilds from then on.
		downloadController.setDownloadingListener(this);
		buildAdapterData();
		LogUtil.d(TAG, " PendingListAdapter count = " + getCount());
	}

	public interface DownloadEvent {
		public void onDelete();
		public void onDownloadComplete();
		public void onNetworkFailed();
		public void onNotEnoughSpace();
		public void onDeviceNotMount();
	}
	
	/**
	 * Removes the entry only from the displayed list and leaves the three source lists unchanged,
	 * so the next buildAdapterData brings it back if one of them still holds it.
	 */
	public DownloadEntry remove(int index) {
		LogUtil.d(TAG, "in remove  position = " + index + " size = " + getCount());
		DownloadEntry e = (DownloadEntry) super.getItem(index);
		super.remove(e);
		return e;
	}

	/**
	 * The holder is created once per row view, stored as its tag and rebound to the row's position
	 * on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LogUtil.d(TAG, "new converview");
			holder = new ViewHolder();
			convertView = holder.create();
			convertView.setTag(holder);
		} else {
			LogUtil.d(TAG, "use old");
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(position);
		return convertView;
	}

	private class ViewHolder {
		private TextView mTxtTitle;
		private TextView mTxtArtist;
		private TextView mTxtAlbum;
		private TextView mTxtAlbumLeft;
		private ImageView actionBtn;
		private ImageView delBtn;
		private ImageView statusBtn;
		private View actionLayout;
		/**
		 * Kept per holder so that a recycled row leaving the downloading state can stop the
		 * animation it started.
		 */
		private AnimationDrawable downloadingAnimation = null;
		/**
		 * These are the layout's default colors, read at create time. update restores them first
		 * because the error case recolors the texts, and a recycled row would otherwise keep the
		 * error color.
		 */
		private ColorStateList mTitleColors;
		private ColorStateList mArtistColors;
		private ColorStateList mAlbumColors;
		private ColorStateList mAlbumLeftColors;
		
		private DownloadEntry mEntry;

		public View create() {
			// Inflated without a parent, then scaled to the screen by WindowUtil before the
			// children are looked up.
			View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(resource, null);
			WindowUtil.resizeRecursively(view);

			mTxtTitle = (TextView) view.findViewById(R.id.downloading_item_txt_music_title);
			mTxtAlbum = (TextView) view.findViewById(R.id.downloading_item_txt_album);
			mTxtArtist = (TextView) view.findViewById(R.id.downloading_item_txt_artist);
			mTxtAlbumLeft = (TextView) view.findViewById(R.id.downloading_item_txt_album_left);
			delBtn = (ImageView) view.findViewById(R.id.downloading_item_img_delete);
			actionBtn = (ImageView) view.findViewById(R.id.downloading_item_img_action);
			statusBtn = (ImageView) view.findViewById(R.id.downloading_item_img_download);
			actionLayout = (View) view.findViewById(R.id.downloading_item_action_layout);
			mTitleColors = mTxtTitle.getTextColors();
			mArtistColors = mTxtArtist.getTextColors();
			mAlbumColors = mTxtAlbum.getTextColors();
			mAlbumLeftColors = mTxtAlbumLeft.getTextColors();
			return view;
		}

		public void update(final int index) {
			LogUtil.d(TAG, "in update position = " + index);
			final DownloadEntry entry = PendingListAdapter.this.getItem(index);
			if (entry != null) {		
				// Empty fields are shown as empty text.
				if (!TextUtil.isEmpty(entry.getTrackTitle())) { // 标题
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
				mTxtTitle.setTextColor(mTitleColors);
				mTxtArtist.setTextColor(mArtistColors);
				mTxtAlbum.setTextColor(mAlbumColors);
				mTxtAlbumLeft.setTextColor(mAlbumLeftColors);
				// The click listeners below read mEntry at tap time, not at bind time, so a
				// recycled row acts on the entry it currently shows.
				mEntry = entry;
				LogUtil.d(TAG, "download status = "+entry.getDownloadStatus());
				// A status not listed here leaves the status icon, the action icon and the
				// animation as an earlier bind left them.
				switch (entry.getDownloadStatus()) {
				case 190:
					if(downloadingAnimation != null) {
						downloadingAnimation.stop();
					}
					statusBtn.setBackgroundResource(R.drawable.download_status_pending);
					actionBtn.setImageResource(R.drawable.download_action_pause);
					break;
				case 192:
					// Puts the animation resource in as the background and starts it; the other
					// cases stop it before swapping in their static icon.
					LogUtil.d(TAG, "downloadingAnimation == null");
					statusBtn.setBackgroundResource(R.anim.downloading_status_icon);
					downloadingAnimation = (AnimationDrawable) statusBtn.getBackground();
					downloadingAnimation.start();
					actionBtn.setImageResource(R.drawable.download_action_pause);
					break;
				case 193:
					if(downloadingAnimation != null) {
						downloadingAnimation.stop();
					}
					statusBtn.setBackgroundResource(R.drawable.download_status_pause);
					actionBtn.setImageResource(R.drawable.download_action_down);
					break;
				case 202:
					if(downloadingAnimation != null) {
						downloadingAnimation.stop();
					}
					statusBtn.setBackgroundResource(R.drawable.download_status_error);
					actionBtn.setImageResource(R.drawable.download_action_redown);
					int errorColor = getContext().getResources().getColor(R.color.download_error);
					mTxtTitle.setTextColor(errorColor);
					mTxtArtist.setTextColor(errorColor);
					mTxtAlbum.setTextColor(errorColor);
					mTxtAlbumLeft.setTextColor(errorColor);
					break;
				}

				delBtn.setImageResource(R.drawable.download_action_delete);

				// Tells the controller first, then removes the entry from all three source lists
				// with a single rebuild at the end, and then lets the owner react.
				delBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 删除
						downloadController.deleteDownload(mEntry.getMusicId(),
                                mEntry.getBitrate());
						delAction(mEntry);
						event.onDelete();
					}
				});

				// 暂停、继续或重新下载
				actionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			               int status = mEntry.getDownloadStatus();
			               LogUtil.d(TAG, "onclick status = "+status);
			                // 190 and 192 pause the download and move the entry from pending to
			                // paused, 193 resumes it and drops it from paused, and 202 deletes and
			                // re-adds it and drops it from failed; any other status does nothing.
			                switch(status) {
			                    case 190:
			                    	downloadController.pauseDownload(mEntry.getMusicId(),
			                                mEntry.getBitrate());
			                    	pausePending(mEntry);
			                        break;
			        			case 192:
			     					downloadController.pauseDownload(mEntry.getMusicId(),
			                                mEntry.getBitrate());
			     					pausePending(mEntry);
			        				break;
			        			case 193:
			        				downloadController.resumeDownload(mEntry.getMusicId(),
			                                mEntry.getBitrate());
			        				resumePause(mEntry);
			        				break;
				                case 202:
				                	// Without a network connection the retry is refused with a
				                	// toast, and the entry stays in the failed list.
				                	if(!NetworkUtil.isNetworkConnected() ) {
				                		ToastUtil.showLongToast(R.string.common_net_fail_toast);
				                		return;
				                	}
				                	downloadController.deleteDownload(mEntry.getMusicId(),
				                            mEntry.getBitrate());
				                	downloadController.addDownload(mEntry.getMusicId(),
				                            mEntry.getBitrate());
				                	errorRedown(mEntry);
				                    break;
			                }
					}
				});

			}
		}
	}

	@Override
	public DownloadEntry getItem(int position) {
		DownloadEntry entry = (DownloadEntry) super.getItem(position);
		return entry;
	}

	/**
	 * Removes from removeList one entry whose music id equals e's (the last match if there are
	 * several), appends e to addList when one is given, and rebuilds only if needBuild is set.
	 * Entries that differ only in bitrate therefore count as the same. Example: removeList [A(id
	 * 5), B(id 7)] with e of id 7 leaves [A] and adds e to addList.
	 */
	private void action(DownloadEntry e, LinkedList<DownloadEntry> removeList,
			LinkedList<DownloadEntry> addList, boolean needBuild) {
		DownloadEntry temp = null;
		for(DownloadEntry entry : removeList) {
			if(entry.getMusicId() == e.getMusicId()) {
				temp = entry;
			}
		}
		if(temp != null) {
			removeList.remove(temp);
		}	
		if(addList != null) {
			addList.add(e);
		}		
		if(needBuild) {
			buildAdapterData();
		}
	}

	private void pausePending(DownloadEntry e) {
		action(e, pendingEntryList, pauseEntryList, true);
	}

	private void resumePause(DownloadEntry e) {
		action(e, pauseEntryList, null, true);
	}

	private void errorRedown(DownloadEntry e) {
		action(e, errorEntryList, null, true);
	}

	/**
	 * Each call passes false, so the three removals cost a single rebuild.
	 */
	private void delAction(DownloadEntry e) {
		action(e, errorEntryList, null, false);
		action(e, pendingEntryList, null, false);
		action(e, pauseEntryList, null, false);
		buildAdapterData();
	}

	/**
	 * Display order is pending, then paused, then failed; notifyDataSetChanged makes the list
	 * redraw with the new contents.
	 */
	private void buildAdapterData() {
		items.clear();
		if(!pendingEntryList.isEmpty()) {
			items.addAll(pendingEntryList);
		}
		if(!pauseEntryList.isEmpty()) {
			items.addAll(pauseEntryList);
		}
		if(!errorEntryList.isEmpty()) {
			items.addAll(errorEntryList);
		}
		notifyDataSetChanged();
		LogUtil.d(TAG , "adapter count = " + getCount());
	}
	
	@Override
	public void downloadPending(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadPending");
		buildAdapterData();
	}
	
	@Override
	public void downloadStart(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadStart");
		// Redraws without changing the list, so rows pick up new statuses.
		notifyDataSetChanged();
	}
	
	@Override
	public void downloadProgerss(DownloadEntry entry) {
		// Byte progress is not shown in the rows, so nothing is updated here.
		LogUtil.d(TAG, "downloadProgerss");
	}
	
	@Override
	public void downloadComplete(DownloadEntry entry) {
		LogUtil.d(TAG, "downloadComplete");
		buildAdapterData();
		event.onDownloadComplete();
	}
	
	@Override
	public void downloadError(DownloadEntry entry, int errorCode) {
		LogUtil.d(TAG, "downloadError error = "+errorCode);
		// Adds the entry to the failed group. The toast then depends on the code: 402 shows the
		// network-failure text, 498 the storage-full text, 499 the card-removed text, and any
		// other code the unknown-error text.
		errorEntryList.add(entry);
		switch(errorCode) {
		  case 402:
			  ToastUtil.showShortToast(R.string.common_net_fail_toast);
			  break;
		  case 498:
			  ToastUtil.showShortToast(R.string.sdcard_not_enough_space);
			  break;
		  case 499:
			  ToastUtil.showShortToast(R.string.sdcard_plug_out);
			  break;
			  default:
				  ToastUtil.showShortToast(R.string.common_unknow_error);
				  break;
		}
		buildAdapterData();
	}
}
