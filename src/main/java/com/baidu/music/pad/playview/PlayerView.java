/*
 * The full-screen player page. After inflation it finds the cover flow, lyric view, title texts
 * and close button, and sends cover-flow changes and lyric moves to the shared
 * PlayerViewController, with which it registers at construction. resume registers the controller
 * with AudioPlayController and Playlist2, resumes both child views and asks the controller to
 * prepare the view. pause removes those registrations and clears the image pool, and release
 * pauses first, then frees the controller data and the children. Lyrics are loaded by a Job on
 * UiLoadThreadPool, and the last playback position and duration are kept to place the lyrics and
 * to survive instance-state saving.
 */
package com.baidu.music.pad.playview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricData;
import com.baidu.music.common.thread.pool.ImageThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.UiLoadThreadPool;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.common.view.InterceptorTouch;
import com.baidu.music.pad.R;

import java.util.List;

/**
 * 全屏播放正view，整个播放view页面入口
 */

public class PlayerView extends RelativeLayout{

	private static final String TAG = PlayerView.class.getSimpleName();

	private CoverFlowView mCoverFlowView;
	private LyricView			mLyricView;
	private TextView			mMusicName;
	private TextView			mArtistName;
	private ImageView			mBtnClose;
	/**
	 * Last position and duration passed to updateLyricIndex. They are used to place freshly loaded
	 * lyrics and are written into SaveState.
	 */
	private int					mCurrentPos;
	private int					mDuration;

	private boolean			mIsShowing;

	private PlayerViewController mController;
	private OnCloseClickListener mCloseClickListener;
	private InterceptorTouch mInterceptorTouch;

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initAttributes(context, attrs);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initAttributes(context, attrs);
	}

	public PlayerView(Context context) {
		super(context);
		init();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the interceptor reports true, every event is consumed here and no child receives
		// it.
		return mInterceptorTouch != null && mInterceptorTouch.onInterceptor() ? true : super.dispatchTouchEvent(ev);
	}

	private void init() {
		// The system saves a view's state only when saving is enabled and the view has an id.
		setSaveEnabled(true);
		renderBackgroud();
		// The controller is one shared instance, so constructing another PlayerView points it at
		// the newer view.
		mController = PlayerViewController.getInstance();
		mController.setPlayerView(this);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SaveState(superState, mCurrentPos, mDuration);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this class's onSaveInstanceState.
		SaveState saveState = (SaveState) state;
		super.onRestoreInstanceState(saveState.getSuperState());
		mCurrentPos = saveState.mCurrentPos;
		mDuration = saveState.mDurateion;
	}

	private void initAttributes(Context context, AttributeSet attrs){

	}

	private void renderBackgroud(){

	}

	private void setUpEmptyViews() {

		// These lookups need inflated children, which is why this runs from onFinishInflate.
		mCoverFlowView = (CoverFlowView) findViewById(R.id.playview_coverflow);
		mCoverFlowView.setOnCoverFlowChangeListener(mController);
		WindowUtil.resize(mCoverFlowView);
		mLyricView = (LyricView) findViewById(R.id.playview_lyric);
		mLyricView.setOnMoveListener(mController);
		WindowUtil.resize(mLyricView);
		mMusicName = (TextView) findViewById(R.id.playview_music_name);
		// The selected state is what lets a marquee ellipsize scroll a long title.
		mMusicName.setSelected(true);
		WindowUtil.resize(mMusicName);
		mArtistName = (TextView) findViewById(R.id.playview_artist_name);
		WindowUtil.resize(mArtistName);

		mBtnClose = (ImageView)findViewById(R.id.playview_close);
		WindowUtil.resize(mBtnClose);
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCloseClickListener != null){
					mCloseClickListener.onClick(v);
				}
			}
		});

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A PlayerView built in code, without inflation, never reaches this call, so its child
		// fields stay null.
		setUpEmptyViews();
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void preparePlayList(List<Playable2> list){
		log("changePlayList ...");
		mCoverFlowView.addItems(list);
	}

	public void updateMusicAndArtistName(String musicName, String artistName){
		// An empty name leaves the previous text in place instead of blanking it.
		if(!TextUtil.isEmpty(musicName)){
			mMusicName.setText(musicName);
		}
		if(!TextUtil.isEmpty(artistName)){
			mArtistName.setText(artistName);
		}
	}
	public void showLyric(final LyricData info) {
		Job job = new Job() {

			@Override
			protected void run() {
				// run resets the decoder and loads the new lyric info before onPostRun draws
				// anything.
				mLyricView.getLyricDecoder().reset();
				mLyricView.getLyricDecoder().setInfo(info);
			}

			@Override
			protected void onPostRun() {
				super.onPostRun();
				mLyricView.updateLyric(0);
				// A stored position of 0 skips the index jump, leaving the lyrics at their start.
				if(mCurrentPos != 0){
					mLyricView.updateLyricIndex(true, mCurrentPos, mDuration);
				}
			}
		};

		UiLoadThreadPool.submit(job);
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	public void setShowing(boolean isShowing){
		mIsShowing = isShowing;
	}

	public void pause() {
		mCoverFlowView.pause();
		mLyricView.pause();
		// This undoes the registrations made in resume, so pause and resume calls should stay
		// paired.
		AudioPlayController.removeListener(mController);
		Playlist2.removeListener(mController);
		ImageThreadPool.clear();
	}

	public void resume() {
		log("resume");
		AudioPlayController.addListener(mController);
		Playlist2.addListener(mController);
		mCoverFlowView.resume();
		mLyricView.resume();
		mController.prepareView();

	}

	public void release(){
		// Pausing first drops the listeners before the controller data and the child views are
		// freed.
		pause();
		mController.releaseData();
		mCoverFlowView.release();
		mLyricView.release();
	}

	private void log(String s) {
		LogUtil.d(TAG, "[core-playview] " + s);
	}

	public void updateLyricStateChange(int state) {
		mLyricView.updateLyric(state);
	}

	public void updateLyricIndex(boolean updateTimestamp, int currentPos, int duration) {
		// The values are stored before being forwarded, so a later showLyric and any saved state
		// use the latest ones.
		mCurrentPos = currentPos;
		mDuration = duration;
		mLyricView.updateLyricIndex(updateTimestamp, currentPos, duration);
	}

	/**
	 * The values are written to the parcel after the super state as position and then duration,
	 * and the parcel constructor reads them back in that same order.
	 */
	static class SaveState extends BaseSavedState{
		private int mCurrentPos;
		private int mDurateion;

		public SaveState(Parcelable superState, int currentPos, int duration){
			super(superState);
			this.mCurrentPos = currentPos;
			this.mDurateion = duration;
		}

		private SaveState(Parcel in) {
			super(in);
			this.mCurrentPos = in.readInt();
			this.mDurateion = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(mCurrentPos);
			out.writeInt(mDurateion);
		}

		/**
		 * Android requires a static CREATOR to rebuild this state from a parcel.
		 */
		public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {
			@Override
			public SaveState createFromParcel(Parcel in) {
				return new SaveState(in);
			}

			@Override
			public SaveState[] newArray(int size) {
				return new SaveState[size];
			}
		};
	}

	public void setOnCloseClickListener(OnCloseClickListener listener){
		mCloseClickListener = listener;
	}

	public interface OnCloseClickListener {
		public void onClick(View v);
	}

	public void setInterceptorTouch(InterceptorTouch interceptorTouch) {
		mInterceptorTouch = interceptorTouch;
	}
}
