/*
 * Stand-in for the closed native audio core (com.baidu.util.audiocore.AudioPlayer, a JNI
 * library), which no registry serves. It stands in for the device, not for a decoder: it makes no
 * sound. It keeps android.media.MediaPlayer's states and rules (idle, initialized, preparing,
 * prepared, started, paused, stopped, playback completed, error, end; an illegal call either throws
 * IllegalStateException or sends error (-38, 0), as MediaPlayer does). It reads MP3 data (MPEG
 * 1/2/2.5 layer III): the duration comes from the Xing/Info/VBRI frame count of the first frame, or
 * else from the first frame's bitrate and the data size; playback ends where the complete frames of
 * the data end. Other data fails to prepare. While started the position moves with SystemClock time.
 * Prepared, seek-complete, buffering, completion and error events arrive on the Looper of the thread
 * that created the player (the main Looper if that thread has none). An http(s) source is downloaded
 * while it plays and reports its buffering. The effect settings (EQ, balance, bass, surround) are
 * stored only.
 */
package com.baidu.util.audiocore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	public interface OnPreparedListener {
		void onPrepared(AudioPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(AudioPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(AudioPlayer player, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(AudioPlayer player);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AudioPlayer player, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(AudioPlayer player, int what, int extra);
	}

	// MediaPlayer's error codes
	private static final int MEDIA_ERROR_UNKNOWN = 1;
	private static final int MEDIA_ERROR_IO = -1004;
	private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	private static final int INVALID_OPERATION = -38;

	private static final int STATE_IDLE = 0;
	private static final int STATE_INITIALIZED = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_STARTED = 4;
	private static final int STATE_PAUSED = 5;
	private static final int STATE_STOPPED = 6;
	private static final int STATE_COMPLETED = 7;
	private static final int STATE_ERROR = 8;
	private static final int STATE_END = 9;

	private static final int EVENT_PREPARED = 1;
	private static final int EVENT_END_CHECK = 2;
	private static final int EVENT_SEEK_COMPLETE = 3;
	private static final int EVENT_BUFFERING = 4;
	private static final int EVENT_ERROR = 5;

	private static final int EQ_BANDS = 10;
	private static final int EQ_PRESETS = 14;

	private static final AtomicInteger sNextSessionId = new AtomicInteger(1);

	private final Handler mEventHandler;

	private int mState = STATE_IDLE;
	/** Idle reached by reset(): an illegal call then leads to the error state. */
	private boolean mWasReset;
	/** Changes on reset and release, so late events of the former source are dropped. */
	private int mGeneration;

	/** An http(s) source, read at prepare. */
	private String mUrl;
	/** The parsed data of a local source; null when it is not MP3 data. */
	private Mp3Data mData;
	private Loader mLoader;
	private long mDurationMs;
	/** Where the data at hand ends. */
	private long mPlayableMs;
	/** False while an http source is still downloading. */
	private boolean mDataComplete;
	private int mBufferedPercent = -1;

	/** Position in ms; while started, the position at mClockStart. */
	private long mPosition;
	private long mClockStart;

	private boolean mLooping;
	private float mLeftVolume = 1f;
	private float mRightVolume = 1f;
	private int mStreamType;
	private int mAudioSessionId = sNextSessionId.getAndIncrement();
	private PowerManager.WakeLock mWakeLock;

	private final short[] mBandLevels = new short[EQ_BANDS];
	private short mPreset;
	private short mBalanceLevel;
	private short mBassLevel;
	private short mSurroundLevel;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnInfoListener mOnInfoListener;

	public AudioPlayer() {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		mEventHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				handleEvent(msg);
			}
		};
	}

	// ---------------------------------------------------------------- sources

	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		Uri uri = Uri.parse(path);
		String scheme = uri.getScheme();
		if ("file".equals(scheme)) {
			path = uri.getPath();
		} else if (scheme != null) {
			synchronized (this) {
				checkIdle();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					mUrl = path;
				}
				// any other scheme names data this core cannot open: prepare fails
				mState = STATE_INITIALIZED;
			}
			return;
		}
		synchronized (this) {
			checkIdle();
			FileInputStream in = new FileInputStream(path);
			try {
				readLocal(in, new File(path).length());
			} finally {
				in.close();
			}
		}
	}

	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			setDataSource(uri.getPath());
			return;
		}
		synchronized (this) {
			checkIdle();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
			AssetFileDescriptor afd = null;
			try {
				afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			} catch (NullPointerException | SecurityException | IOException e) {
				// as MediaPlayer: the source is then handed on by its name, which cannot be opened
				Log.w(TAG, "Couldn't open " + uri + ": " + e);
			}
			if (afd != null) {
				try {
					long length = afd.getDeclaredLength() < 0 ? Long.MAX_VALUE : afd.getDeclaredLength();
					setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), length);
				} finally {
					afd.close();
				}
				return;
			}
		}
		setDataSource(uri.toString());
	}

	public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException,
			IllegalStateException {
		setDataSource(fd, 0, 0x7ffffffffffffffL);
	}

	/**
	 * The data is read here, before the caller closes the descriptor (MediaPlayer keeps a duplicate
	 * of it).
	 */
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException,
			IllegalArgumentException, IllegalStateException {
		synchronized (this) {
			checkIdle();
			// not closed here: the descriptor belongs to the caller
			FileChannel channel = new FileInputStream(fd).getChannel();
			long size = channel.size();
			if (offset < 0 || offset > size) {
				throw new IllegalArgumentException("offset " + offset + " outside the data (" + size + " bytes)");
			}
			long end = length >= size - offset ? size : offset + length;
			readLocal(new ChannelInput(channel, offset, end), end - offset);
		}
	}

	private void readLocal(InputStream input, long length) throws IOException {
		BufferedInputStream in = new BufferedInputStream(input, 64 * 1024);
		Mp3Data data = new Mp3Data();
		if (data.readHead(in)) {
			data.readFrames(in, null);
			mData = data;
			mDurationMs = data.durationMs(length);
			mPlayableMs = data.playableMs();
		} else {
			Log.w(TAG, "no MP3 audio in the data");
		}
		mDataComplete = true;
		mState = STATE_INITIALIZED;
	}

	private void checkIdle() {
		checkNotReleased();
		if (mState != STATE_IDLE) {
			throw new IllegalStateException("setDataSource called in state " + mState);
		}
	}

	// ---------------------------------------------------------------- prepare

	public void prepare() throws IOException, IllegalStateException {
		Loader loader;
		synchronized (this) {
			checkPreparable("prepare");
			if (mUrl == null) {
				if (mData == null) {
					mState = STATE_ERROR;
					throw new IOException("Prepare failed.: status=0x1");
				}
				mPosition = 0;
				mState = STATE_PREPARED;
				return;
			}
			mState = STATE_PREPARING;
			loader = new Loader(mUrl);
			mLoader = loader;
		}
		boolean supported;
		try {
			supported = loader.open();
		} catch (IOException e) {
			loaderFailed(loader);
			throw e;
		}
		if (!supported) {
			loaderFailed(loader);
			throw new IOException("Prepare failed.: status=0x1");
		}
		synchronized (this) {
			if (loader != mLoader) {
				return;
			}
			loaderOpened(loader);
			mState = STATE_PREPARED;
		}
		loader.startThread();
	}

	public void prepareAsync() throws IllegalStateException {
		synchronized (this) {
			checkPreparable("prepareAsync");
			mState = STATE_PREPARING;
			if (mUrl != null) {
				mLoader = new Loader(mUrl);
				mLoader.startThread();
			} else if (mData != null) {
				mPosition = 0;
				postEvent(EVENT_PREPARED, 0, null);
			} else {
				mState = STATE_ERROR;
				postEvent(EVENT_ERROR, 0, new int[] { MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED });
			}
		}
	}

	private void checkPreparable(String call) {
		checkNotReleased();
		if (mState != STATE_INITIALIZED && mState != STATE_STOPPED) {
			throw new IllegalStateException(call + " called in state " + mState);
		}
	}

	private synchronized void loaderOpened(Loader loader) {
		mData = loader.data;
		mDurationMs = loader.data.durationMs(loader.length);
		mPlayableMs = loader.data.playableMs();
		mDataComplete = false;
		mBufferedPercent = -1;
		mPosition = 0;
	}

	/** A download step of the current source: the playable end moves on, buffering is reported. */
	private synchronized void loaderProgress(Loader loader, boolean done) {
		if (loader != mLoader) {
			return;
		}
		// the position so far is kept, so that time spent waiting for data is not counted
		rebase();
		mPlayableMs = loader.data.playableMs();
		mDataComplete = done;
		if (done && mDurationMs < 0) {
			mDurationMs = loader.data.durationMs(loader.data.offset);
		}
		int percent = done ? 100 : loader.length > 0 ? (int) (loader.data.offset * 100 / loader.length) : 0;
		if (percent != mBufferedPercent) {
			mBufferedPercent = percent;
			postEvent(EVENT_BUFFERING, percent, null);
		}
		scheduleEndCheck();
	}

	private synchronized void loaderFailed(Loader loader) {
		if (loader != mLoader) {
			return;
		}
		mLoader = null;
		boolean preparing = mState == STATE_PREPARING;
		mState = STATE_ERROR;
		stayAwake(false);
		mEventHandler.removeMessages(EVENT_END_CHECK);
		if (!preparing || loader.async) {
			postEvent(EVENT_ERROR, 0, new int[] { MEDIA_ERROR_UNKNOWN,
					loader.unsupported ? MEDIA_ERROR_UNSUPPORTED : MEDIA_ERROR_IO });
		}
	}

	// ---------------------------------------------------------------- playback

	public synchronized void start() {
		checkNotReleased();
		switch (mState) {
		case STATE_STARTED:
			return;
		case STATE_COMPLETED:
			if (mPosition >= mPlayableMs) {
				mPosition = 0;
			}
			// fall through
		case STATE_PREPARED:
		case STATE_PAUSED:
			mState = STATE_STARTED;
			mClockStart = SystemClock.uptimeMillis();
			stayAwake(true);
			scheduleEndCheck();
			return;
		default:
			illegalCall("start");
		}
	}

	public synchronized void pause() {
		checkNotReleased();
		switch (mState) {
		case STATE_STARTED:
			mPosition = positionNow();
			mState = STATE_PAUSED;
			mEventHandler.removeMessages(EVENT_END_CHECK);
			stayAwake(false);
			return;
		case STATE_PAUSED:
		case STATE_COMPLETED:
			return;
		default:
			illegalCall("pause");
		}
	}

	public synchronized void stop() {
		checkNotReleased();
		switch (mState) {
		case STATE_PREPARED:
		case STATE_STARTED:
		case STATE_PAUSED:
		case STATE_STOPPED:
		case STATE_COMPLETED:
			mState = STATE_STOPPED;
			mPosition = 0;
			mEventHandler.removeMessages(EVENT_END_CHECK);
			stayAwake(false);
			if (mLoader != null) {
				// a stopped stream is read again from the start by the next prepare
				mLoader.cancel();
				mLoader = null;
			}
			return;
		default:
			illegalCall("stop");
		}
	}

	public synchronized void seekTo(int msec) {
		checkNotReleased();
		switch (mState) {
		case STATE_PREPARED:
		case STATE_STARTED:
		case STATE_PAUSED:
		case STATE_COMPLETED:
			mPosition = Math.max(0, Math.min(msec, mPlayableMs));
			mClockStart = SystemClock.uptimeMillis();
			postEvent(EVENT_SEEK_COMPLETE, 0, null);
			scheduleEndCheck();
			return;
		default:
			illegalCall("seekTo");
		}
	}

	public synchronized boolean isPlaying() {
		checkNotReleased();
		return mState == STATE_STARTED;
	}

	public synchronized int getCurrentPosition() {
		checkNotReleased();
		switch (mState) {
		case STATE_IDLE:
		case STATE_INITIALIZED:
		case STATE_PREPARING:
		case STATE_STOPPED:
			return 0;
		default:
			return (int) positionNow();
		}
	}

	public synchronized int getDuration() {
		checkNotReleased();
		switch (mState) {
		case STATE_PREPARED:
		case STATE_STARTED:
		case STATE_PAUSED:
		case STATE_STOPPED:
		case STATE_COMPLETED:
			return (int) mDurationMs;
		default:
			illegalCall("getDuration");
			return 0;
		}
	}

	public synchronized void reset() {
		checkNotReleased();
		clearSource();
		mState = STATE_IDLE;
		mWasReset = true;
		mLooping = false;
		mLeftVolume = 1f;
		mRightVolume = 1f;
	}

	public void release() {
		synchronized (this) {
			if (mState == STATE_END) {
				return;
			}
			clearSource();
			mState = STATE_END;
			mOnPreparedListener = null;
			mOnCompletionListener = null;
			mOnErrorListener = null;
			mOnSeekCompleteListener = null;
			mOnBufferingUpdateListener = null;
			mOnInfoListener = null;
		}
	}

	private void clearSource() {
		stayAwake(false);
		if (mLoader != null) {
			mLoader.cancel();
			mLoader = null;
		}
		mEventHandler.removeCallbacksAndMessages(null);
		mGeneration++;
		mUrl = null;
		mData = null;
		mDurationMs = 0;
		mPlayableMs = 0;
		mDataComplete = false;
		mBufferedPercent = -1;
		mPosition = 0;
	}

	/** The position now: while started it runs with the clock up to the end of the data at hand. */
	private long positionNow() {
		if (mState != STATE_STARTED) {
			return mPosition;
		}
		return Math.min(mPosition + SystemClock.uptimeMillis() - mClockStart, Math.max(mPosition, mPlayableMs));
	}

	private void rebase() {
		mPosition = positionNow();
		mClockStart = SystemClock.uptimeMillis();
	}

	/** Plans the check for the end of the data at the time the position will reach it. */
	private void scheduleEndCheck() {
		mEventHandler.removeMessages(EVENT_END_CHECK);
		if (mState != STATE_STARTED) {
			return;
		}
		long position = positionNow();
		if (position >= mPlayableMs && !mDataComplete) {
			// waiting for data: the download plans the next check
			return;
		}
		Message msg = mEventHandler.obtainMessage(EVENT_END_CHECK, mGeneration, 0);
		mEventHandler.sendMessageDelayed(msg, Math.max(0, mPlayableMs - position));
	}

	private void illegalCall(String call) {
		Log.e(TAG, call + " called in state " + mState);
		if (mState == STATE_IDLE && !mWasReset) {
			// right after construction MediaPlayer ignores it
			return;
		}
		mState = STATE_ERROR;
		mEventHandler.removeMessages(EVENT_END_CHECK);
		stayAwake(false);
		postEvent(EVENT_ERROR, 0, new int[] { INVALID_OPERATION, 0 });
	}

	private void checkNotReleased() {
		if (mState == STATE_END) {
			throw new IllegalStateException("the player has been released");
		}
	}

	// ---------------------------------------------------------------- events

	private void postEvent(int what, int arg, Object obj) {
		Message msg = mEventHandler.obtainMessage(what, mGeneration, arg, obj);
		mEventHandler.sendMessage(msg);
	}

	private void handleEvent(Message msg) {
		OnPreparedListener prepared = null;
		OnCompletionListener completion = null;
		OnSeekCompleteListener seek = null;
		OnBufferingUpdateListener buffering = null;
		OnErrorListener error = null;
		synchronized (this) {
			if (msg.arg1 != mGeneration || mState == STATE_END) {
				return;
			}
			switch (msg.what) {
			case EVENT_PREPARED:
				if (mState != STATE_PREPARING) {
					return;
				}
				mState = STATE_PREPARED;
				prepared = mOnPreparedListener;
				break;
			case EVENT_END_CHECK:
				if (mState != STATE_STARTED) {
					return;
				}
				if (positionNow() < mPlayableMs || !mDataComplete) {
					scheduleEndCheck();
					return;
				}
				if (mLooping) {
					mPosition = 0;
					mClockStart = SystemClock.uptimeMillis();
					scheduleEndCheck();
					return;
				}
				mPosition = mPlayableMs;
				mState = STATE_COMPLETED;
				stayAwake(false);
				completion = mOnCompletionListener;
				break;
			case EVENT_SEEK_COMPLETE:
				seek = mOnSeekCompleteListener;
				break;
			case EVENT_BUFFERING:
				buffering = mOnBufferingUpdateListener;
				break;
			case EVENT_ERROR:
				error = mOnErrorListener;
				completion = mOnCompletionListener;
				break;
			}
		}
		switch (msg.what) {
		case EVENT_PREPARED:
			if (prepared != null) {
				prepared.onPrepared(this);
			}
			break;
		case EVENT_END_CHECK:
			if (completion != null) {
				completion.onCompletion(this);
			}
			break;
		case EVENT_SEEK_COMPLETE:
			if (seek != null) {
				seek.onSeekComplete(this);
			}
			break;
		case EVENT_BUFFERING:
			if (buffering != null) {
				buffering.onBufferingUpdate(this, msg.arg2);
			}
			break;
		case EVENT_ERROR:
			int[] codes = (int[]) msg.obj;
			Log.e(TAG, "error (" + codes[0] + ", " + codes[1] + ")");
			boolean handled = error != null && error.onError(this, codes[0], codes[1]);
			// as MediaPlayer: an error nobody handled ends the playback
			if (!handled && completion != null) {
				completion.onCompletion(this);
			}
			break;
		}
	}

	// ---------------------------------------------------------------- settings

	public synchronized boolean isLooping() {
		checkNotReleased();
		return mLooping;
	}

	public synchronized void setLooping(boolean looping) {
		checkNotReleased();
		if (mState == STATE_ERROR) {
			illegalCall("setLooping");
			return;
		}
		mLooping = looping;
	}

	public synchronized void setVolume(float leftVolume, float rightVolume) {
		checkNotReleased();
		if (mState == STATE_ERROR) {
			illegalCall("setVolume");
			return;
		}
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
	}

	public synchronized void setAudioStreamType(int streamType) {
		checkNotReleased();
		if (mState == STATE_ERROR) {
			illegalCall("setAudioStreamType");
			return;
		}
		mStreamType = streamType;
	}

	public synchronized int getAudioSessionId() {
		checkNotReleased();
		return mAudioSessionId;
	}

	public synchronized void setAudioSessionId(int sessionId) {
		checkNotReleased();
		if (mState != STATE_IDLE) {
			throw new IllegalStateException("setAudioSessionId called in state " + mState);
		}
		mAudioSessionId = sessionId;
	}

	/** As MediaPlayer: a wake lock of this mode is held while the player is started. */
	public synchronized void setWakeMode(Context context, int mode) {
		boolean wasHeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				wasHeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, AudioPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (wasHeld) {
			mWakeLock.acquire();
		}
	}

	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	public synchronized void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public synchronized void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public synchronized void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public synchronized void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	// ---------------------------------------------------------------- effects (stored only)

	public short getEQNumberOfBands() {
		return EQ_BANDS;
	}

	public short getEQNumberOfPresets() {
		return EQ_PRESETS;
	}

	public synchronized void useEQPreset(short preset) {
		mPreset = preset;
	}

	public synchronized void setEQBandLevel(short band, short level) {
		if (band >= 0 && band < EQ_BANDS) {
			mBandLevels[band] = level;
		}
	}

	public synchronized void setEQLevels(int[] levels) {
		for (int i = 0; i < levels.length && i < EQ_BANDS; i++) {
			mBandLevels[i] = (short) levels[i];
		}
	}

	public synchronized void setBalanceLevel(short level) {
		mBalanceLevel = level;
	}

	public synchronized void setBassLevel(short level) {
		mBassLevel = level;
	}

	public synchronized void setSurroundLevel(short level) {
		mSurroundLevel = level;
	}

	// ---------------------------------------------------------------- http source

	/** Reads an http(s) source: the head at prepare, the rest on its own thread while it plays. */
	private final class Loader implements Runnable {
		private final String url;
		final Mp3Data data = new Mp3Data();
		long length = -1;
		boolean async;
		boolean unsupported;
		private HttpURLConnection connection;
		private BufferedInputStream in;
		private volatile boolean cancelled;

		Loader(String url) {
			this.url = url;
		}

		/** Connects and reads up to the first frame; false when the data is not MP3. */
		boolean open() throws IOException {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			if (code >= 300) {
				connection.disconnect();
				throw new IOException("HTTP " + code + " for " + url);
			}
			length = connection.getContentLengthLong();
			in = new BufferedInputStream(connection.getInputStream(), 64 * 1024);
			unsupported = !data.readHead(in);
			return !unsupported;
		}

		void startThread() {
			async = in == null;
			Thread thread = new Thread(this, "AudioPlayer-" + url);
			thread.setDaemon(true);
			thread.start();
		}

		void cancel() {
			cancelled = true;
			if (connection != null) {
				connection.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				if (in == null) {
					if (!open()) {
						loaderFailed(this);
						return;
					}
					synchronized (AudioPlayer.this) {
						if (this != mLoader) {
							return;
						}
						loaderOpened(this);
						postEvent(EVENT_PREPARED, 0, null);
					}
				}
				data.readFrames(in, () -> loaderProgress(this, false));
				loaderProgress(this, true);
			} catch (IOException e) {
				if (!cancelled) {
					Log.e(TAG, "reading " + url + ": " + e);
					loaderFailed(this);
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	// ---------------------------------------------------------------- local data

	/** Reads the bytes [pos, end) of a file channel without moving the descriptor's offset. */
	private static final class ChannelInput extends InputStream {
		private final FileChannel channel;
		private long pos;
		private final long end;

		ChannelInput(FileChannel channel, long pos, long end) {
			this.channel = channel;
			this.pos = pos;
			this.end = end;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (pos >= end) {
				return -1;
			}
			int n = channel.read(ByteBuffer.wrap(b, off, (int) Math.min(len, end - pos)), pos);
			if (n <= 0) {
				return -1;
			}
			pos += n;
			return n;
		}
	}

	// ---------------------------------------------------------------- MP3 frames

	/**
	 * Walks the frames of MPEG 1/2/2.5 layer III data: ID3v2 tags are skipped, the first frame must be
	 * followed by a frame of the same kind (or by the end of the data), bytes that are no frame are
	 * skipped one by one, and a frame cut off by the end of the data does not count.
	 */
	static final class Mp3Data {
		/** Bytes past the sync word, version, layer and sample rate: what every frame shares. */
		private static final int SAME_KIND = 0xFFFE0C00;
		private static final int SEARCH_LIMIT = 64 * 1024;
		private static final int MAX_FRAME = 1441;
		private static final int PROGRESS_BYTES = 16 * 1024;
		private static final int[] BITRATE_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		private static final int[] BITRATE_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		private static final int[] SAMPLE_RATE_V1 = { 44100, 48000, 32000 };

		private int header;
		int sampleRate;
		int samplesPerFrame;
		/** kbps of the first frame */
		int bitrate;
		/** Frames of the whole track given by a Xing/Info/VBRI header; -1 without one. */
		long headerFrames = -1;
		long audioStart;
		/** Bytes read so far. */
		long offset;
		/** Samples in the complete audio frames read so far. */
		long samples;
		private final byte[] buffer = new byte[8192];

		boolean readHead(BufferedInputStream in) throws IOException {
			byte[] b = new byte[10];
			while (true) {
				in.mark(10);
				if (read(in, b, 10) == 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
					long size = ((b[6] & 0x7F) << 21) | ((b[7] & 0x7F) << 14) | ((b[8] & 0x7F) << 7) | (b[9] & 0x7F);
					if ((b[5] & 0x10) != 0) {
						size += 10;
					}
					offset += 10 + skip(in, size);
				} else {
					in.reset();
					break;
				}
			}
			long limit = offset + SEARCH_LIMIT;
			byte[] frame = new byte[MAX_FRAME];
			byte[] next = new byte[4];
			while (offset < limit) {
				in.mark(MAX_FRAME + 4);
				if (read(in, frame, 4) < 4) {
					return false;
				}
				int h = toInt(frame, 0);
				int length = frameLength(h);
				if (length > 0 && read(in, frame, 4, length - 4) == length - 4) {
					int n = read(in, next, 4);
					if (n < 4 || ((toInt(next, 0) & SAME_KIND) == (h & SAME_KIND) && frameLength(toInt(next, 0)) > 0)) {
						in.reset();
						skip(in, length);
						header = h;
						sampleRate = sampleRate(h);
						samplesPerFrame = version(h) == 3 ? 1152 : 576;
						bitrate = bitrate(h);
						audioStart = offset;
						offset += length;
						if (!readVbrHeader(frame, length)) {
							samples += samplesPerFrame;
						}
						return true;
					}
				}
				in.reset();
				skip(in, 1);
				offset++;
			}
			return false;
		}

		void readFrames(BufferedInputStream in, Runnable progress) throws IOException {
			byte[] b = new byte[4];
			long reported = offset;
			while (true) {
				in.mark(4);
				if (read(in, b, 4) < 4) {
					return;
				}
				int h = toInt(b, 0);
				int length = frameLength(h);
				if (length > 0 && (h & SAME_KIND) == (header & SAME_KIND)) {
					long n = skip(in, length - 4);
					offset += 4 + n;
					if (n < length - 4) {
						return;
					}
					samples += samplesPerFrame;
				} else {
					in.reset();
					skip(in, 1);
					offset++;
				}
				if (progress != null && offset - reported >= PROGRESS_BYTES) {
					reported = offset;
					progress.run();
				}
			}
		}

		/** Milliseconds of the whole track; -1 when neither a frame count nor the data size is known. */
		long durationMs(long dataLength) {
			if (headerFrames >= 0) {
				return headerFrames * samplesPerFrame * 1000 / sampleRate;
			}
			if (dataLength < 0) {
				return -1;
			}
			return (dataLength - audioStart) * 8 / bitrate;
		}

		long playableMs() {
			return samples * 1000 / sampleRate;
		}

		/** Reads a Xing/Info or VBRI header in the first frame; true if the frame is one (no audio). */
		private boolean readVbrHeader(byte[] frame, int length) {
			boolean mono = ((header >>> 6) & 3) == 3;
			int xing = 4 + (version(header) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
			if (length >= xing + 12 && (tagAt(frame, xing, "Xing") || tagAt(frame, xing, "Info"))) {
				if ((toInt(frame, xing + 4) & 1) != 0) {
					headerFrames = toInt(frame, xing + 8) & 0xFFFFFFFFL;
				}
				return true;
			}
			if (length >= 36 + 18 && tagAt(frame, 36, "VBRI")) {
				headerFrames = toInt(frame, 36 + 14) & 0xFFFFFFFFL;
				return true;
			}
			return false;
		}

		private static boolean tagAt(byte[] b, int at, String tag) {
			for (int i = 0; i < 4; i++) {
				if (b[at + i] != tag.charAt(i)) {
					return false;
				}
			}
			return true;
		}

		private static int version(int h) {
			return (h >>> 19) & 3; // 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5, 1 reserved
		}

		private static int sampleRate(int h) {
			int index = (h >>> 10) & 3;
			if (index == 3) {
				return -1;
			}
			int rate = SAMPLE_RATE_V1[index];
			switch (version(h)) {
			case 3:
				return rate;
			case 2:
				return rate / 2;
			case 0:
				return rate / 4;
			default:
				return -1;
			}
		}

		private static int bitrate(int h) {
			int index = (h >>> 12) & 15;
			if (index == 0 || index == 15) {
				return -1;
			}
			return version(h) == 3 ? BITRATE_V1[index] : BITRATE_V2[index];
		}

		/** Length in bytes of the layer III frame with this header; -1 for anything else. */
		private static int frameLength(int h) {
			if ((h & 0xFFE00000) != 0xFFE00000 || version(h) == 1 || ((h >>> 17) & 3) != 1) {
				return -1;
			}
			int bitrate = bitrate(h);
			int sampleRate = sampleRate(h);
			if (bitrate < 0 || sampleRate < 0) {
				return -1;
			}
			return (version(h) == 3 ? 144000 : 72000) * bitrate / sampleRate + ((h >>> 9) & 1);
		}

		private static int toInt(byte[] b, int at) {
			return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
		}

		private static int read(InputStream in, byte[] b, int length) throws IOException {
			return read(in, b, 0, length);
		}

		private static int read(InputStream in, byte[] b, int off, int length) throws IOException {
			int done = 0;
			while (done < length) {
				int n = in.read(b, off + done, length - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
			return done;
		}

		/** Skips by reading (InputStream.skip may pass the end of a file). */
		private long skip(InputStream in, long count) throws IOException {
			long done = 0;
			while (done < count) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, count - done));
				if (n < 0) {
					break;
				}
				done += n;
			}
			return done;
		}
	}
}
