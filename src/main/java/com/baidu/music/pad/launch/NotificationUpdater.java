/*
 * Keeps one ongoing media notification in step with the current track and play state. A lazily
 * created singleton, built on the application context, registers with Playlist2 and
 * AudioPlayController in show(). From then on, track updates, starts and pauses call update(),
 * which reads metadata into mTitle and mText, refreshes the prev, play and next actions, builds
 * the notification and posts it. clear() unregisters the listeners, cancels the notification and
 * drops the instance. Button taps are sent as broadcasts to NotifyReceiver.
 */
package com.baidu.music.pad.launch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.utils.DeviceUtil;
import com.baidu.music.common.utils.ImageUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class NotificationUpdater implements Playlist2.PlaylistListener, AudioPlayController.AudioPlayListener{
	public static final String TAG = NotificationUpdater.class.getSimpleName();
	/**
	 * Bounding box in pixels that a supplied large icon is scaled to fit.
	 */
	private static final int LARGEN_ICON_WIDTH = 180;
	private static final int LARGEN_ICON_HEIGHT = 180;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private static NotificationUpdater mInstance;
	private Action mPrevAction;
	private Action mNextAction;
	private Action mPlayAction;
	/**
	 * The default icon is held softly as a fallback, while mLargeIcon is held weakly, so a
	 * supplied bitmap may be collected and replaced by the default.
	 */
	private SoftReference<Bitmap> mDefaultLarginIcon;
	private WeakReference<Bitmap> mLargeIcon;
	private String mTitle;
	private String mText;
	private NotificationUpdater(Context context){
		mContext = context;
		// Defaults are loaded first so the notification has a title, text and icon before any
		// track is current.
		setDefault();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	private void setDefault(){
		Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_information_icon);
		mLargeIcon = new WeakReference<Bitmap>(defaultBitmap);
		mDefaultLarginIcon = new SoftReference<Bitmap>(defaultBitmap);
		mTitle = mContext.getString(R.string.app_slogan);
		mText = mContext.getString(R.string.app_slogan_text);
	}
	
	/**
	 * Creates the instance on the first call, and again after clear() has set it to null.
	 */
	public static NotificationUpdater getInstance(){
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new NotificationUpdater(BaseApplication.getAppContext());
		return mInstance;
	}
	
	public void show(){
		// Listeners are registered before the first post so later changes repost the notification.
		Playlist2.addListener(this);
		AudioPlayController.addListener(this);
		update();
	}
	
	private Notification notification;
	private void chooseCreateNotification(){
		if (DeviceUtil.getSdkVersionInt() >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = createNotification();
		}else{
			notification = createNotification();
		}
	}
	
	/**
	 * Data must be read before the notification is built, and it must be built before it is
	 * posted.
	 */
	public void update() {
		obtainDatas();
		chooseCreateNotification();
		showNotification();
	}
	
	private void obtainDatas() {
		Playable2 playable = Playlist2.getCurrentItem();
		// With no current item, title and text keep their previous values (the defaults at first)
		// and no actions are created, so createNotification adds none.
		if(playable != null){
			Metadata metadata = playable.getMetadata();
			mTitle = metadata.getMusicTitle();
			String album = metadata.getAlbumName();
			String artist = metadata.getArtistName();
			// Artist A with album B gives "A - B"; an empty album gives just "A".
			if(TextUtil.isEmpty(album)){
				mText = artist;
			}else{
				mText = artist+" - "+album;
			}
			updateActions();
		}
	}
	
	class Action{
		int icon;
		String title;
		PendingIntent intent;
	}
	
	private void updateActions() {
		// Prev and next actions are built once, because their icon, title and intent never change.
		if(mPrevAction == null){
			mPrevAction = new Action();
			mPrevAction.icon = R.drawable.mini_bar_bt_prev_selector;
			mPrevAction.title = mContext.getString(R.string.player_prev);
			Intent intent = new Intent(NotifyReceiver.ACTION_PLAYER_PREV);
			mPrevAction.intent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		if(mNextAction == null){
			mNextAction = new Action();
			mNextAction.icon = R.drawable.mini_bar_bt_next_selector;
			mNextAction.title = mContext.getString(R.string.player_next);
			Intent intent = new Intent(NotifyReceiver.ACTION_PLAYER_NEXT);
			mNextAction.intent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		boolean isPlaying = AudioPlayController.isPlaying();
		if(mPlayAction == null){
			mPlayAction = new Action();
		}
		// The play action is refreshed on every update so its icon and title follow isPlaying.
		mPlayAction.icon = isPlaying?R.drawable.common_ic_pause_selector:R.drawable.mini_bar_ic_play_selector;
		mPlayAction.title = isPlaying?mContext.getString(R.string.player_pause):mContext.getString(R.string.player_play);
		Intent intent = new Intent(NotifyReceiver.ACTION_PLAYER_PLAY_OR_PAUSE);
		// All three PendingIntents use request code 0 but carry different actions, so Android
		// keeps them distinct; FLAG_UPDATE_CURRENT reuses the existing one.
		mPlayAction.intent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void showNotification() {
		// The same id is used on every post, so each post replaces the previous notification
		// instead of adding another.
		mNotificationManager.notify(R.id.notification, notification);
	}
	
	private Notification createNotification(){
		Intent intent = new Intent(mContext, FrameworkActivity.class);
		intent.addFlags(336625664);
		// Tapping the notification body opens FrameworkActivity.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		Action actions[] = new Action[]{
			mPrevAction, mPlayAction, mNextAction
		};
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setContentTitle(mTitle)
			.setContentText(mText)
			.setOngoing(true)
			.setTicker(mContext.getText(R.string.notification_ticker_text))
	        .setSmallIcon(R.drawable.information_icon)
	        .setLargeIcon(obtainLargeBitmap())
	        .setPriority(Notification.PRIORITY_HIGH)
	        .setContentIntent(notificationPendingIntent);
		// Null actions are skipped; otherwise buttons appear in prev, play, next order.
		for(int i = 0;i < actions.length;i++){
			if(actions[i] != null){
				builder.addAction(actions[i].icon, actions[i].title, actions[i].intent);
			}
		}
		notification = builder.build();
		// Together with setOngoing, FLAG_NO_CLEAR keeps the notification from being removed by a
		// clear-all.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		return notification;
	}
	
	public void clear(){
		Playlist2.removeListener(this);
		AudioPlayController.removeListener(this);
		mNotificationManager.cancel(R.id.notification);
		// Dropping the instance makes the next getInstance start again from the defaults.
		mInstance = null;
	}
	
	public void setLarginBitmap(Bitmap bitmap){
		if(bitmap != null){
			// The bitmap is scaled to fit inside 180 by 180 and is not posted until the next
			// update; a null bitmap leaves the current icon in place.
			bitmap = ImageUtil.scale(bitmap, LARGEN_ICON_WIDTH, LARGEN_ICON_HEIGHT, ImageView.ScaleType.CENTER_INSIDE, true);
			mLargeIcon = new WeakReference<Bitmap>(bitmap);
		}
	}
	
	private Bitmap obtainLargeBitmap(){
		// If the weak reference has been cleared, the default is used; that can also be null if
		// its soft reference was cleared.
		Bitmap bitmap = mLargeIcon.get();
		if(bitmap == null){
			bitmap = mDefaultLarginIcon.get();
		}
		return bitmap;
	}

	@Override
	public void onChange() {
		
	}

	@Override
	public void onPlayPositionChange(int entry) {
		
	}

	/**
	 * Only track updates, starts and pauses rebuild the notification; all other player events are
	 * ignored.
	 */
	@Override
	public void onUpdate(int changeCode, Playable2 playable) {
		update();
	}

	@Override
	public void onBuffer(BufferEntry entry) {
		
	}

	@Override
	public void onBufferEnd() {
		
	}

	@Override
	public void onError(int errorCode) {
		
	}

	@Override
	public void onStarted() {
		update();
	}

	@Override
	public void onPaused() {
		update();
	}

	@Override
	public void onPositionUpdate(int position) {
		
	}

	@Override
	public void onGetDuration(int duration) {
		
	}

	@Override
	public void onStoped() {
		
	}
	
}
