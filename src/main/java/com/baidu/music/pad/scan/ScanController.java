/*
 * Scans device storage for supported audio files and brings the music database in line with them
 * on a background thread. scan() starts a ScanThread that runs init, loadMusicFileFromDb,
 * getAllMusicFiles, getTagFromFiles and mergeMediaFileToDb in that order, checking the cancel flag
 * between steps. The steps share the instance's lists and counters: the database snapshot keyed by
 * path decides which found files are unchanged and which are queued for tag decoding, and the
 * counters feed both progress and the completion report. Progress, completion and errors go to one
 * registered OnScanListener.
 */
package com.baidu.music.pad.scan;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.taglib.DecodeFile;
import com.baidu.music.common.audio.taglib.MediaDecoder;
import com.baidu.music.common.database.MusicDB;
import com.baidu.music.common.database.MusicInfoOperator;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.utils.StorageUtil;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanController {
	/*
	 *<p>Error reason when scanner error</p>
	 */
	// 内部错误
	private static final int ERROR_INTERNAL = 0x1000;
	// 获取文件错误
	private static final int ERROR_GET_FILE = 0x1002;
	// 从数据库加载数据错误
	private static final int ERROR_LOAD_DB = 0x1001;
	// 解码错误
	private static final int ERROR_DECODE = 0x1003;
	// 合并媒体库错误
	private static final int ERROR_MERGE_DB = 0x1004;

	private static final int KB = 1024;
	private static final int ONE_SECOND = 1000;
	private static final String TAG = "ScanController";
	private boolean mIsShowTips;
	private OnScanListener mScanListener;
	/**
	 * Starts true and a successful run sets it back to true; scan() clears it before starting, and
	 * cancel() sets it so the loops and the steps in ScanThread stop at their next check.
	 */
	private boolean mIsCanceled = true;
	// 解码开始前阶段的进度上限
	public static final int PROGRESS_PRE = 60;
	private static ScanController mInstance;

	// 记录上次更新时间
	private long mLastUpdateProgressTime;
	// 进度更新最小时间间隔
	private static final int PROGRESS_UPDATE_TIME = 50;

	/**
	 * Starts as ERROR_INTERNAL; each stage stores its own code just before rethrowing, and
	 * notifyError reports whatever was stored last.
	 */
	private int mErrorCode = ERROR_INTERNAL;

	private ArrayList<String> mPathList = new ArrayList<String>();// 保存要扫描的路径

	private ArrayList<DecodeFile> mMusicFileList = new ArrayList<DecodeFile>();// 保存要解析的数据
	/**
	 * Keyed by file path, so if the database holds two rows with the same path the row read later
	 * wins.
	 */
	private HashMap<String, MusicFileInDb> mMusicFilesInDb = new HashMap<String, MusicFileInDb>();// 保存数据库中的数据
	/**
	 * Holds database ids of files whose stored modification second matches the file on disk;
	 * mergeMediaFileToDb builds the first batch operation from them.
	 */
	private ArrayList<Integer> mNoNeedUpdateList = new ArrayList<Integer>();// 保存不需要更新的数据
	private Context mContext;
	private MediaDecoder mMediaDecoder;

	private boolean mIsScanning;
	private int mMinSize;
	// 保存被过滤的路径
	private HashMap<String, String> mFilteredPathMap = new HashMap<String, String>();
	private int mLastProgress = 0;
	private boolean mIsStartDecoded = false;
	private boolean mIsCompleted = false;
	// 要扫描文件总数
	private int mNumOfTotal = 0;
	// 过滤文件数
	private int mNumOfFileFilered = 0;
	// 扫描的文件数
	private int mNumOfScaned = 0;

	/**
	 * Keys are lower-case extensions; isMusicFile lower-cases the extension before the lookup, so
	 * MP3 and mp3 both match.
	 */
	private static HashMap<String, String> mSupportFileSuffix = new HashMap<String, String>();
	static {
		mSupportFileSuffix.put("mp3", "mp3");
		mSupportFileSuffix.put("aac", "aac");
		mSupportFileSuffix.put("flac", "flac");
		mSupportFileSuffix.put("m4a", "m4a");
		mSupportFileSuffix.put("wma", "wma");
		mSupportFileSuffix.put("wav", "wav");
		mSupportFileSuffix.put("ape", "ape");
	}

	/**
	 * Column order matters: loadMusicFileFromDb reads id, path and modification time by index 0, 1
	 * and 2.
	 */
	static final String[] SONG_PROJECTION = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DATE_MODIFIED };

	public static interface OnScanListener {
		/**
		 * callback for scan completed
		 * 
		 * @param total
		 *            total music files found.
		 * @param filtered
		 *            total files which was filtered.
		 * @param newNum
		 *            number of new or modified files.
		 */
		public void onScanCompleted(int total, int filtered, int newNum);

		/**
		 * callback for update progress
		 * 
		 * @param progress
		 *            progress value(%)
		 * @param scanned
		 *            number of files scanned.
		 * @param filename
		 *            current scanning files.
		 */
		public void onScanProgressUpdate(int progress, int scanned, String filename);

		/**
		 * when has an error
		 * 
		 * @param errorCode
		 *            error reason
		 */
		public void onScanError(int errorCode);
	}

	/**
	 * The argument is only checked for null; the application context from BaseApplication is what
	 * gets stored and used.
	 */
	private ScanController(Context context) {
		if (context == null) {
			throw new RuntimeException("Context can't be null");
		}
		mContext = BaseApplication.getAppContext();
		mMediaDecoder = new MediaDecoder();
	}

	private ScanController() {
		this(BaseApplication.getAppContext());
	}

	public static ScanController getInstance() {
		if (mInstance == null) {
			mInstance = new ScanController();
		}
		return mInstance;
	}

	/**
	 * register a listener for scan events.
	 * 
	 * @param listener
	 */
	public void setOnScanListener(OnScanListener listener) {
		mScanListener = listener;
	}

	/**
	 * Scan media file
	 */
	public void scan() {
		scan(false);
	}

	/**
	 * Scan media file
	 * 
	 * @param isShowTips
	 *            whether show tips message through {@link ToastUtil}.
	 */
	public void scan(boolean isShowTips) {
		// The tips flag is set and the starting toast shown even when a scan is already running,
		// so the running scan's completion toast follows the latest call.
		mIsShowTips = isShowTips;

		if (mIsShowTips) {
			ToastUtil.showLongToast(R.string.scan_updating);
		}

		// Only one ScanThread runs at a time; mIsScanning is cleared in the thread's finally
		// block.
		if (mIsScanning)
			return;
		mIsCanceled = false;
		mIsCompleted = false;
		mIsScanning = true;
		(new ScanThread()).start();
	}

	/**
	 * cancel operator
	 */
	public void cancel() {
		mIsCanceled = true;
	}

	public boolean isCancled() {
		return mIsCanceled;
	}

	/**
	 * whether had completed task.
	 * 
	 * @return
	 */
	public boolean isCompleted() {
		return mIsCompleted;
	}

	/**
	 * 通知更新进度
	 * 
	 * @param filename
	 */
	private void notifyProgress(final String filename) {
		if (mScanListener != null) {
			final long time = System.currentTimeMillis();
			// Throttles listener calls to at most one per 50 ms; the first call of a scan goes out
			// because clearAll resets the timestamp to 0.
			if (mLastUpdateProgressTime == 0 || (time - mLastUpdateProgressTime >= PROGRESS_UPDATE_TIME)) {
				mLastUpdateProgressTime = time;
				mLastProgress = computeProgress();
				mScanListener.onScanProgressUpdate(mLastProgress, mNumOfScaned, filename);
			}
		}
	}

	/**
	 * according the schedule computing expected progress to give user a better
	 * experience.
	 * 
	 * @return
	 */
	private int computeProgress() {
		int progress;
		if (mIsStartDecoded) {
			// After decoding starts, the remaining 40 points scale with files counted against
			// files that passed the filters; total 120, filtered 20 and scanned 50 give 60 + 50 *
			// 40 / 100 = 80, reaching 100 once unchanged plus decoded files equal total minus
			// filtered.
			progress = PROGRESS_PRE + mNumOfScaned * (100 - PROGRESS_PRE) / (mNumOfTotal - mNumOfFileFilered);
		} else {
			// During the walk the final count is not yet known, so each delivered update adds one
			// point until 60 is reached.
			progress = mLastProgress;
			if (mLastProgress < PROGRESS_PRE)
				progress = ++mLastProgress;
		}

		return progress;
	}

	/**
	 * 通知扫描完成
	 * 
	 * @param total
	 * @param filtered
	 * @param newNum
	 */
	private void notifyCompleted(final int total, final int filtered, final int newNum) {

		// With tips on the user gets a result toast and the flag is cleared; with tips off a toast
		// appears only when new or changed files were added.
		if (mIsShowTips) {
			// 更新完成
			mIsShowTips = false;
			String msg;
			if (newNum > 0) {
				msg = BaseApplication.getAppContext().getString(R.string.scan_updated_new_add, newNum + "");
			} else {
				msg = BaseApplication.getAppContext().getString(R.string.scan_updated);
			}

			ToastUtil.showLongToast(msg);
		} else if (newNum > 0) {
			// 更新新增文件
			String msg = BaseApplication.getAppContext().getString(R.string.scan_new_add, newNum + "");
			ToastUtil.showLongToast(msg);
		}

		if (mScanListener != null) {
			mScanListener.onScanCompleted(total, filtered, newNum);
		}
	}

	/*
	 * 错误回调
	 */
	private void notifyError() {
		if (mScanListener != null) {
			mScanListener.onScanError(mErrorCode);
		}
	}

	/**
	 * 检查文件夹是否扫描（过滤）
	 * 
	 * @param dir
	 *            目录文件
	 * @return
	 */
	private boolean mayHaveMusicFile(File dir) {
		boolean result = false;
		File nomediafile;
		// A readable directory is scanned unless it contains a .nomedia file.
		if (dir != null && dir.canRead()) {
			String path = dir.getAbsolutePath() + File.separator;
			nomediafile = new File(path + ".nomedia");
			if (!nomediafile.exists()) {
				result = true;
			}
		} else {
			LogUtil.d(TAG, "illegal dir: " + dir.getName());
		}

		return result;
	}

	/**
	 * 是否音乐文件通过后缀名和文件大小判定
	 * 
	 * @param file
	 * @return
	 */
	private boolean isMusicFile(File file) {
		final boolean result;
		result = false;
		String ext = getFileExtension(file);
		if (ext != null && !StringUtils.isEmpty(ext)) {
			// Only supported extensions are counted in mNumOfTotal, and those under the minimum
			// size are also counted as filtered; with a 100 KB minimum, a 51200-byte mp3 adds one
			// to both counts and is skipped.
			if (!mSupportFileSuffix.containsKey(ext.toLowerCase()))
				return false;
			mNumOfTotal++;
			if (file.length() < mMinSize) {
				mNumOfFileFilered++;
				return false;
			}
			return true;
		}
		return result;
	}

	private String getFileExtension(File file) {
		String result = null;
		if (file != null) {
			String name = file.getName();
			if (!StringUtils.isEmpty(name)) {
				// Uses the text after the last dot, so song.v2.mp3 gives mp3 and a name without a
				// dot gives null.
				int i = name.lastIndexOf(".");
				if (i != -1) {
					result = name.substring(i + 1);
				}
			}
		}

		return result;
	}

	private void getAllMusicFiles() throws Exception {
		if (mPathList == null || mPathList.isEmpty()) {
			return;
		}
		String path;
		File dir;
		try {
			// mPathList grows while this loop runs: subdirectories are appended and visited later
			// because size() is re-read on each pass, giving a breadth-first walk that skips
			// duplicates and filtered paths.
			for (int index = 0; index < mPathList.size() && !mIsCanceled; index++) {
				path = mPathList.get(index);
				if (mFilteredPathMap.containsKey(path)) {
					continue;
				}
				dir = new File(path);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (files == null || files.length < 0) {
						continue;
					}
					for (File f : files) {
						notifyProgress(f.getAbsolutePath());
						if (mIsCanceled) {
							return;
						}
						if (f.isHidden()) {
							continue;
						}
						if (f.isDirectory()) {
							// 过滤路径中是否存在在过滤集合中
							if (mFilteredPathMap.containsKey(f.getAbsolutePath())
									|| !mayHaveMusicFile(f)) {
								continue;
							}
							if (mPathList.contains(f.getAbsolutePath())) {
								LogUtil.d(TAG, "already have this path: "
										+ f.getAbsolutePath());
								continue;
							}
							mPathList.add(f.getAbsolutePath());
						} else {
							if (!isMusicFile(f)) {
								continue;
							}

							final String path2 = f.getAbsolutePath();
							if (mMusicFilesInDb.containsKey(path2)) {
								MusicFileInDb mf = mMusicFilesInDb.get(path2);
								// The database holds modification times in whole seconds, so the
								// file time is divided by 1000 before comparing; an equal value
								// marks the file unchanged, so it is counted as scanned and not
								// decoded again.
								if (mf.modifytime == (f.lastModified() / ONE_SECOND)) {
									mNoNeedUpdateList.add(mf.id);
									mNumOfScaned++;
									notifyProgress(path2);
									continue;
								} else {
									LogUtil.d(TAG, "path: " + mf.id + ", "
											+ mf.path);
									LogUtil.d(TAG, "hava modified: "
											+ mf.modifytime + ", "
											+ f.lastModified() / ONE_SECOND);
								}
							}

							// New or changed files are queued for tag decoding with path, size,
							// folder and name taken from the file system.
							DecodeFile musicfile = new DecodeFile();
							musicfile.path = path2;
							musicfile.modifyTime = f.lastModified()
									/ ONE_SECOND;
							musicfile.size = f.length();
							musicfile.savepath = f.getParentFile()
									.getAbsolutePath();
							musicfile.filename = f.getName();
							mMusicFileList.add(musicfile);
						}
					}
				}
			}
		} catch (Exception e) {
			mErrorCode = ERROR_GET_FILE;
			throw e;
		}
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Lists, counters and progress state from the previous run are cleared first; mErrorCode
		// and the listener are kept.
		clearAll();

		// The minimum length setting is in KB. For example, 100 becomes 102400 bytes. With the
		// filter switched off the minimum is 0, so no file is too small.
		mMinSize = ScanSetting.getInstance().isOpenFilter() ? ScanSetting.getInstance().getMinLength() * KB : 0;
		final String[] filterPaths = ScanSetting.getInstance().getFilterDirectorys();
		if (filterPaths != null && filterPaths.length > 0) {
			for (String filepath : filterPaths) {
				mFilteredPathMap.put(filepath, filepath);
			}
		}
		mPathList.addAll(StorageUtil.getStoragePaths(mContext));
	}

	/**
	 * Get the tag information from the file
	 */
	private void getTagFromFiles() throws Exception {
		// Set before the empty check so computeProgress switches to the decode-phase formula even
		// when there is nothing to decode.
		mIsStartDecoded = true;
		if (mMusicFileList == null || mMusicFileList.isEmpty()) {
			return;
		}
		// Counting continues from the unchanged files already counted during the walk, so the
		// first decode-phase update starts above 60 when some files were unchanged.
		for (DecodeFile file : mMusicFileList) {
			if (!mIsCanceled) {
				decode(file);
				mNumOfScaned++;
				notifyProgress(file.path);
			} else {
				break;
			}
		}
	}

	private void decode(DecodeFile musicfile) throws Exception {
		try {
			mMediaDecoder.decoderMusicFile(musicfile);
		} catch (Exception e) {
			mErrorCode = ERROR_DECODE;
			throw e;
		}
	}

	/**
	 * 从数据库中装载已有的音乐文件
	 */
	private void loadMusicFileFromDb() throws Exception {
		Cursor c = null;
		try {
			// Only id, path and modification time are read for each row; an empty or null cursor
			// leaves the map empty, so every found file counts as new.
			c = mContext.getContentResolver().query(MusicDB.MusicInfoColumns.getContentUri(), SONG_PROJECTION, null, null, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					MusicFileInDb f = new MusicFileInDb();
					f.id = c.getInt(0);
					f.path = c.getString(1);
					f.modifytime = c.getLong(2);
					mMusicFilesInDb.put(f.path, f);
				}
			}
		} catch (Exception e) {
			mErrorCode = ERROR_LOAD_DB;
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 合并媒体文件到数据库
	 */
	private void mergeMediaFileToDb() throws Exception {
		ArrayList<ContentProviderOperation> opretaionList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation opretaion;

		// The operation built from unchanged ids goes first, then one insert per decoded file;
		// applyBatch applies them in list order.
		opretaion = MusicInfoOperator.buildDeleteOperation(mNoNeedUpdateList);
		opretaionList.add(opretaion);

		if (mMusicFileList != null && !mMusicFileList.isEmpty()) {
			for (DecodeFile file : mMusicFileList) {
				opretaion = MusicInfoOperator.buildInsertOperation(file);
				opretaionList.add(opretaion);
			}
		}

		try {
			mContext.getContentResolver().applyBatch("com.baidu.music.pad.provider", opretaionList);
		} catch (Exception e) {
			mErrorCode = ERROR_MERGE_DB;
			throw e;
		}
	}

	public void clearAll() {
		mPathList.clear();
		mMusicFileList.clear();
		mMusicFilesInDb.clear();
		mNoNeedUpdateList.clear();
		mNumOfTotal = 0;
		mNumOfFileFilered = 0;
		mNumOfScaned = 0;
		mIsStartDecoded = false;
		mLastUpdateProgressTime = 0;
		mLastProgress = 0;
	}

	// 用于保存数据库中已有的数据
	class MusicFileInDb {
		public int id;
		public String path;
		/**
		 * Seconds, as read from the database's modification column and compared against
		 * File.lastModified() / 1000.
		 */
		public long modifytime;
	}

	class ScanThread extends Thread {
		@Override
		public void run() {

			try {
				long startTime = System.currentTimeMillis();
				// 初始化
				init();
				// 发送开始广播
				ScanReceiver.sendActionStart(mContext, null);

				// A cancelled run returns between steps without notifying completion or error; the
				// finally block still clears mIsScanning.
				if (mIsCanceled)
					return;
				// 从数据库中装载已有的音乐文件
				loadMusicFileFromDb();
				if (mIsCanceled)
					return;
				// 获取所有的音乐文件
				getAllMusicFiles();
				LogUtil.i(TAG, "get file time: " + (System.currentTimeMillis() - startTime));
				if (mIsCanceled)
					return;
				// 解析文件标签信息
				getTagFromFiles();
				if (mIsCanceled)
					return;
				// 更新数据库
				// The merge runs before completion is marked and reported, so listeners read the
				// new rows and a failure in the merge reaches onScanError.
				mergeMediaFileToDb();
				// Completion is flagged before notifying; the newNum passed on is the number of
				// files queued for decoding, which counts changed files as well as new ones.
				mIsCompleted = true;
				// 完成回调
				notifyCompleted(mNumOfTotal, mNumOfFileFilered, mMusicFileList.size());
				// 发送完成广播
				ScanReceiver.sendActionEnd(mContext, null);
				// 设置扫描成功
				if (mNumOfTotal > 0) {
					SystemSetting systemSetting = SystemSetting.getInstance();
					if (!systemSetting.hasFileScannedSuccessedOnce()) {
						systemSetting.setFileScannedSuccessedOnce(true);
						systemSetting.setScanUserGuide(true);
					}
				}

				LogUtil.i(TAG, "total time: " + (System.currentTimeMillis() - startTime));
				mIsCanceled = true;
			} catch (Exception e) {
				LogUtil.e(TAG, "error accurs when scanning");
				e.printStackTrace();
				// An exception after mIsCompleted is set, such as from the end broadcast or the
				// settings update, is logged but not reported as a scan error.
				if (!mIsCompleted) {
					notifyError();
				}
			} finally {
				mIsScanning = false;
			}

		}
	}

}
