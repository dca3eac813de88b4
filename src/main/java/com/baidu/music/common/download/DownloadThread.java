/*
 * Downloads one entry's file over HTTP into a ".temp" file and renames it to its final name when
 * the stream ends. run drives the whole job. It holds a partial wake lock, resumes an existing
 * temp file with a Range request and streams 4 KB chunks to disk. It reports start, throttled
 * progress, completion and errors to the Handler through sendDownloadMessage, with the entry as
 * payload. The entry object is updated in place (bytes, path, status, running flags), and
 * cancelTask stops the read loop by setting a flag.
 */
package com.baidu.music.common.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.baidu.music.common.download.db.DBConfig;
import com.baidu.music.common.download.db.DBHelper;
import com.baidu.music.common.log.LogStatistics;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.log.actions.DownloadLogAction;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadThread implements Runnable {

    private static final String TAG = "DownloadThread";
    /**
     * One client per instance; run shuts its connection manager down in finally, so a second run
     * on the same instance would use a shut-down client.
     */
    private final DefaultHttpClient mHttpClient = HttpHelper.createHttpClient();
    private Context mContext;
    private DownloadEntry mDownloadEntry;
    private DBHelper mDownloadDatabaseHelper;
    /**
     * Checked once per chunk in the read loop. Setting it ends the loop after the current read and
     * leaves the temp file on disk, where a later run finds it and resumes.
     */
    boolean mIsCancel;
    private Handler mHandler;
    /**日志*/
    private DownloadLogAction mAction;

    public DownloadThread(Context context, DownloadEntry info, Handler handler) {
        this.mContext = context;
        mDownloadDatabaseHelper = DBHelper.getInstance(mContext, "TingMp3DB.db", 1);
        this.mDownloadEntry = info;
        this.mHandler = handler;

        // Collects connect and download timing plus success flags for this one song; every exit
        // path below sets a success flag and calls downloadEnd.
        mAction = (DownloadLogAction)new LogStatistics.LogActionBuilder<DownloadLogAction>().obtainLogAction("dl");
    }

    @Override
    public void run() {

        LogUtil.d(TAG, "+++DownloadThread,run,id:" + mDownloadEntry.mMusicId + " total = " + mDownloadEntry.mTotalBytes);
        mAction.connectStart();
        mAction.setAlbum(mDownloadEntry.mAlbum);
        mAction.setArtist(mDownloadEntry.mArtist);
        mAction.setTitle(mDownloadEntry.mTrackTitle);
        mAction.setSongId(""+mDownloadEntry.mMusicId);
        
        // Set before any work; the finally block clears it together with mHasActiveThread on every
        // exit, including early returns.
        mDownloadEntry.isRunning = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final String filename = mDownloadEntry.mFileName;
        final String savepath = mDownloadEntry.mSavePath;
        final String savename = mDownloadEntry.mSaveName;
        final String postfix = mDownloadEntry.mPostFix;
        FileOutputStream fos = null;

        PowerManager.WakeLock wakeLock = null;
        boolean continuingDownload = false;
        try {

            byte data[] = new byte[4096];
            int tempLength = 0; // 每次读取到的数据流长度
            int totalLength = 0; //临时文件大小
            long filelength = 0L; //下载文件大小
            // Acquired before any I/O and released in finally, so the CPU stays awake through the
            // transfer and the lock is dropped on failures too.
            wakeLock = requireWakeLock();
            String savePath = savepath;
            // An empty save path falls back to the default directory and an empty save name to the
            // file name; both feed the temp path below.
            if (TextUtil.isEmpty(savepath)) {
                savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
                LogUtil.d(TAG, "savepath is null,use the default save path :" + savePath);
            }
            String saveName = savename;
            if (TextUtil.isEmpty(savename)) {
                saveName = filename;
            }
            
            // For example, savePath "music" and saveName "song" give "music/song.temp".
            String tempPath = new StringBuilder().append(savePath).append(File.separator)
            .append(saveName).append(".temp").toString();
            
            LogUtil.d(TAG, "check temp file :" + tempPath);
            File temp = new File(tempPath);

            // An existing temp file means a resume: its length becomes the offset already on disk,
            // and filelength is then replaced by the entry's total size. Otherwise the parent
            // directories are created so the stream can open the file.
            if (temp.exists()) {
                continuingDownload = true;
                filelength = temp.length();
                LogUtil.d(TAG, "tempFile exist and the fileLength:" + filelength);
                totalLength = (int) filelength;
                filelength = mDownloadEntry.mTotalBytes;
            } else {
                LogUtil.d(TAG, "tempFile is  not exist,");
                File file = temp.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            // Starts at the resumed offset, so the first progress message waits for more than 4 KB
            // of newly read data.
            int notifiedLength = totalLength; // 上次通知时的已下载大小
            // Zero makes the one-second condition true at the first chance.
            long timeDelay = 0;// 上次刷新时间
            String url = mDownloadEntry.mUrl;
            LogUtil.d(TAG, "mDownloadEntry.mUrl = " + mDownloadEntry.mUrl);

            HttpGet httpGet = new HttpGet(url);
            if (continuingDownload) {
                // With 1500 bytes already on disk the header is "bytes=1500-", asking only for the
                // rest.
                httpGet.addHeader("RANGE", new StringBuilder().append("bytes=")
                        .append(totalLength).append("-").toString());

            }

            InputStream inputStream = null;
            HttpResponse httpResponse;
            httpResponse = mHttpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            LogUtil.d(TAG, "http response,statusCode:" + statusCode);
            mAction.connectEnd();
            mAction.downloadStart();
            // Any status other than 200 or 206 ends the run with error status 495; the finally
            // block still releases the wake lock and client.
            if ((statusCode != 200) && (statusCode != 206)) {
                LogUtil
                        .d(TAG, "+++http error " + statusCode + " for "
                                + url);
                sendDownloadMessage(DWONLOAD_ERROR, 495);
                
                mAction.setConnectSuccess(false);
                mAction.setDownloadSuccess(false);
                mAction.downloadEnd();
                return;
            } else {
                mAction.setConnectSuccess(true);
            }
            // Only a fresh download writes the row's "_data" and "postfix"; a resumed run skips
            // the update.
            if (!continuingDownload) {
                updateDatabase(filename, postfix, filelength);
            }
            inputStream = httpResponse.getEntity().getContent();
            // On a 206 reply the stream opens in append mode so resumed bytes land after the ones
            // already in the temp file. A 200 reply carries the whole file, so it starts over.
            if (continuingDownload && statusCode == 200) {
                totalLength = 0;
                notifiedLength = 0;
            }
            fos = new FileOutputStream(tempPath, statusCode == 206);
            sendDownloadMessage(DWONLOAD_START, 192);
            while (!mIsCancel) {
                tempLength = inputStream.read(data);
                // End of stream: the temp file is moved to its final name and the entry is marked
                // finished before leaving the loop.
                if (tempLength == -1) {
                    // rename to ori file
                    downloadSuccess(postfix, tempPath, totalLength);
                    
                    mAction.setDownloadSuccess(true);
                    mAction.downloadEnd();
                    break;
                }
                fos.write(data, 0, tempLength);
                totalLength += tempLength;
                long currentTime = System.currentTimeMillis();
                // Progress is sent only when more than 4096 new bytes and more than 1000 ms have
                // passed since the last message. For example, 5000 bytes after 0.5 s or 3000 bytes
                // after 2 s send nothing. mCurrentBytes is set only here and in downloadSuccess,
                // so it lags the bytes written.
                if ((totalLength - notifiedLength > 4 * 1024)
                        && (currentTime - timeDelay > 1000)) {
                    mDownloadEntry.mCurrentBytes = totalLength;
                    notifiedLength = totalLength;
                    timeDelay = currentTime;
                    sendDownloadMessage(DWONLOAD_PROCESS,
                            mDownloadEntry.getDownloadStatus());
                }

            }

            LogUtil.d(TAG, "download thread has complete for path = "
                    + mDownloadEntry.mData);
            LogUtil.d(TAG, "download thread has complete  id = ("
                    + mDownloadEntry.mMusicId + "), currentbytes: "
                    + mDownloadEntry.mCurrentBytes + ", mTotalBytes："
                    + mDownloadEntry.mTotalBytes);

            // After a normal end, mCurrentBytes equals all bytes written, resumed ones included.
            // After a cancel it holds the last throttled value, so the complete message depends on
            // how far that got.
            if (mDownloadEntry.mCurrentBytes >= mDownloadEntry.mTotalBytes) {
                sendDownloadMessage(DWONLOAD_COMPLETE, 200);
            }
        } catch (Exception e) {
            // Failures are classified in order. No network sends 402, external storage not mounted
            // sends 499, too little free space for the remaining bytes sends 498, and anything
            // else sends 491.
            if (!NetworkUtil.isNetworkConnected()) {
                // 无网络连接
                sendDownloadMessage(DWONLOAD_ERROR, 402);
                
                mAction.setDownloadSuccess(false);
                mAction.downloadEnd();
                return;
            } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sendDownloadMessage(DWONLOAD_ERROR, 499);
                
                mAction.setDownloadSuccess(false);
                mAction.downloadEnd();
                return;
            } else if (!isSpaceEnough(mDownloadEntry.mTotalBytes - mDownloadEntry.mCurrentBytes)) {
                sendDownloadMessage(DWONLOAD_ERROR, 498);
                
                mAction.setDownloadSuccess(false);
                mAction.downloadEnd();
                return;
            }
            e.printStackTrace();
            sendDownloadMessage(DWONLOAD_ERROR, 491);
            
            mAction.setDownloadSuccess(false);
            mAction.downloadEnd();
            return;
        } finally {
            // Runs on every exit path, including the early returns in the try and catch blocks.
            mDownloadEntry.isRunning = false;
            mDownloadEntry.mHasActiveThread = false;

            if (wakeLock != null) {
                wakeLock.release();
            }
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    LogUtil.d(TAG,
                            "+++Exception when closing the file after download : "
                                    + ex);
                }
            }
        }
    }

    /**
     * The final name is built from mSavePath (or the default directory when it is empty), mFileName
     * and the postfix. If that file already
     * exists, it is kept and the temp file is deleted.
     */
    private void downloadSuccess(String postfix, String tempPath, int totalLength) {
        String savePath = TextUtil.isEmpty(mDownloadEntry.mSavePath)
                ? DownloadHelper.DEFAULT_DL_SUBDIR : mDownloadEntry.mSavePath;
        String filePath = new StringBuilder().append(savePath).append(File.separator)
        .append(mDownloadEntry.mFileName).append(".").append(postfix).toString();
        File temp = new File(tempPath);
        File ori = new File(filePath);
        
        LogUtil.d(TAG, "+++success,rename temp:" + tempPath +",to real:" + filePath);
        if (ori.exists()) {
        	temp.delete();
        }else
        	temp.renameTo(new File(filePath));
        // totalLength includes any resumed offset, so this is the full length written to the temp
        // file.
        mDownloadEntry.mCurrentBytes = totalLength;
        mDownloadEntry.mData = filePath;
        // The entry is marked finished directly; run then decides whether to send the complete
        // message from these byte counts.
        mDownloadEntry.mDownloadStatus = 200;
    }

    private void updateDatabase(String filename, String postfix, long filelength) {
        LogUtil.d(TAG, "updateDatabase contentLength= " + filelength);
        // Targets the download row by the entry's mId; filelength is only logged.
        Uri uri = ContentUris.withAppendedId(DBConfig.DownloadItemColumns.getContentUri(),
                mDownloadEntry.mId);
        ContentValues values = new ContentValues();
        values.put("_data", filename);
        values.put("postfix", postfix);
        mDownloadDatabaseHelper.update(uri, values, null, null);
    }

    private PowerManager.WakeLock requireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running with the screen off; the caller owns the returned
        // lock and must release it.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadHelper");
        wakeLock.acquire();
        return wakeLock;
    }

    /**
     * Message "what" codes sent to the Handler; the status code goes in arg2.
     */
    private static final int DWONLOAD_START = 110;
    private static final int DWONLOAD_PROCESS = 103;
    private static final int DWONLOAD_COMPLETE = 104;
    private static final int DWONLOAD_ERROR = 107;

    class DownloadFileInfo {
        public DownloadFileInfo(String filename, FileOutputStream fileoutputstream,
                int fileDownloadStatus) {
            mFileName = filename;
            mStream = fileoutputstream;
            mStatus = fileDownloadStatus;
        }

        String mFileName;
        FileOutputStream mStream;
        int mStatus;
    }

    /**
     * Only sets the flag; the running thread notices it at its next loop check.
     */
    public void cancelTask() {
        mIsCancel = true;
    }

    /**
     * Each message carries the event in what, the entry id in arg1, a status code in arg2 and the
     * entry itself in obj. With no Handler the event is dropped.
     */
    private void sendDownloadMessage(int what, int status) {

        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what);
            msg.arg1 = mDownloadEntry.mId;
            msg.arg2 = status;
            msg.obj = mDownloadEntry;
            LogUtil.d(TAG, "sendDownloadMessage :  what = " + what + " status = " + status);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Free space is block size times available blocks on the external storage root. For example,
     * 4096 × 1000 = 4,096,000 bytes, enough for any size up to that.
     */
    private boolean isSpaceEnough(long size) {
        // 获取SDCard空间大小
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statfs = new StatFs(sdcard);
        long blockSize = statfs.getBlockSize();
        long blocks = statfs.getAvailableBlocks();
        return blockSize * blocks >= size;
    }

}
