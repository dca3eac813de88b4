/*
 * Loads a song's lyric in the background and hands a LyricData to a listener. startLyricGetter
 * cancels any running job, stores the listener and the download flag, checks external storage and
 * the song id, then submits a GetRealLyric job. The job looks for a local .lrc file first unless a
 * user search was requested, and otherwise asks the online controller for a URL, downloads the
 * file into the lyric directory and initialises the LyricData from it. Cancellation is a flag on
 * the job that is checked between steps and during the byte copy, and lock guards swapping
 * mGetRealLyric.
 */
package com.baidu.music.pad.playview.lyric;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricData;
import com.baidu.music.common.network.FlowRateManagement;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.thread.pool.DatabaseThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  control the lyric's get or search.
 *
 */
public class LyricLoader {
    boolean DEBUG = true;
    final String TAG = LyricLoader.class.getSimpleName();
    private boolean mIsDownload = true;
    public LyricLoader(Context c) {
    }
    public  void setMediaMount(boolean mediaMount) {
    }
    
    public  void setNetworkAvail(boolean networkAvail) {
    }
    
    /**
     * Forces downloading on and returns true whatever the full method returns.
     */
    public boolean startLyricGetter(Metadata bmmf, OnLyricLoadListener listener, boolean userSearchLyric){
        startLyricGetter(bmmf, listener, true, userSearchLyric);
        return true;
    }
    
    /**
     * Passes userSearchLyric false, so the local file is tried first and downloading is allowed.
     */
    public boolean startLyricGetter(Metadata bmmf, OnLyricLoadListener listener){
        startLyricGetter(bmmf, listener, false);
        return true;
    }
    

    /**
     * start the lyric searcher to do searching
     * 
     * @param bmmf
     * @param listener
     * @return
     */
    public boolean startLyricGetter(Metadata bmmf, OnLyricLoadListener listener, boolean isDownload, boolean userSearchLyric) {
        // The previous job is cancelled before the listener is replaced, because a job's post-run
        // reads mCbLyricGet at delivery time and would otherwise call the new listener.
        stopLyricParse();
        mCbLyricGet = listener;
        mIsDownload = isDownload;
        // With storage unmounted nothing is submitted, and the listener is never called.
        if (!isMediaMount()) {
            showLog("startLyricGetter,sdcard error!!");
            return false;
        }

        try {
            // Null metadata or a negative song id is rejected; an id of 0 is accepted.
            if (bmmf == null || bmmf.getSongId() < 0) {
                showLog("startLyricGetter,error data!!");
                return false;
            }
            startLyricParser(bmmf, userSearchLyric);         
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * release data
     */
    public void releaseData() {
        stopLyricParse();
    }
    
    
    

    public interface OnLyricLoadListener {
        public void onLyricGet(LyricData lyric);
    }

    private OnLyricLoadListener mCbLyricGet;
    GetRealLyric mGetRealLyric;

    private void showLog(String msg) {
        if (DEBUG) {
            LogUtil.d(TAG, "+++" + msg);
        }
    }

    private void startLyricParser(Metadata bmmf, boolean userSearchLyric) {
        stopLyricParse();
        try {
            // Holding lock while creating and submitting keeps stopLyricParse from seeing a
            // half-replaced job.
            synchronized (lock) {
                // Start lengthy operation in a background thread
                mGetRealLyric = new GetRealLyric(bmmf, userSearchLyric);
                DatabaseThreadPool.submit(mGetRealLyric);
            }
        } catch (Exception e) {
            Log.d(TAG, "++++startLyricParser,exception:" + e.toString());
            stopLyricParse();
        }
    }

    /**
     * One HTTP client is shared by every download this loader makes.
     */
    DefaultHttpClient mHttpClient = HttpHelper.createHttpClientSimple2();
    Object lock = new Object();

    private void stopLyricParse() {
        synchronized (lock) {
            if (mGetRealLyric != null) {
                // cancel only sets the flag, so the job runs on until its next check and then
                // skips delivery.
                mGetRealLyric.cancel(true);
                mGetRealLyric = null;
            }
        }
    }

    private boolean isMediaMount() {
        boolean ret = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return ret;
    }

    private class GetRealLyric extends Job {
        private boolean mCancelled;
        private boolean userSearchLyric = false;
        

        GetRealLyric(Metadata bmmf, boolean search) {
            userSearchLyric = search;
            this.bmmf = bmmf;
            // The parser callback passed to LyricData accepts every event.
            this.lyric = new LyricData(mLyricParserCb);
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public void cancel(boolean check) {
            mCancelled = check;
        }

        LyricParserCb mLyricParserCb = new LyricParserCb();
        Metadata bmmf;
        LyricData lyric;

        @Override
        protected void run() {
            String song = bmmf.getMusicTitle();
            String singer = bmmf.getArtistName();
            String lyricPath;

            if (isCancelled()) {
                return;
            }

            // A user search skips the local file and goes straight to the network.
            if (userSearchLyric == false) {
                lyricPath = LyricLocalController.getLyricFromFile(song, singer);
                lyric.setLyricPath(lyricPath);
                showLog("+++getLyricFromFile lyricPath:" + lyricPath);
                if (isCancelled()) {
                    return;
                }
                // local is not empty
                if (StringUtils.isEmpty(lyricPath) == false) {
                    // A local hit initialises the lyric and ends the job without touching the
                    // network.
                    lyric.init(new File(lyricPath));
                    showLog("+++lyric.init lyricPath:" + lyricPath);
                    
                    return;
                }
            }

            if (isCancelled()) {
                return;
            }

            // With no network, or with downloading turned off, the job ends with an uninitialised
            // lyric, which the listener still receives.
            if (!NetworkUtil.isNetworkConnected()) {
                LogUtil.v("Job", "lyricgetter:network unwork");
            }else{
                if(!mIsDownload){
                    LogUtil.v("Job", "mIsDownload:" + mIsDownload);
                }else{
                    String url;
                    // get url address
                    LogUtil.d("Job", "@@bmmf.getLyricUrl()  = " + bmmf.getLyricUrl());
                    url = LyricOnlineController.getLyricUrl(song,singer, bmmf.getLyricUrl());
                    // download
                    if (StringUtils.isEmpty(url) == false) {
                        // The file name comes from buildLyricName, such as "Song-Artist", so a
                        // later local lookup finds the same file.
                        String fileName = LyricLocalController.buildLyricName(song, singer);
                        String dir = EnvironmentUtilities.getTingLyricPath();
                        lyricPath = downloadLyricile(bmmf, dir, fileName, url, true);
                        lyric.setLyricPath(lyricPath);
                        showLog("+++downloadLyricile,lyricPath is:" + lyricPath);
                        // The lyric is initialised only if the job is still active and the
                        // download returned a path.
                        if (isCancelled() == false && StringUtils.isEmpty(lyricPath) == false) {
                            showLog("+++download lyric ok, is:" + lyricPath);
                            lyric.init(new File(lyricPath));
                        }
                    }
                }
            }

        }

        @Override
        protected void onPostRun() {
            // Delivered whenever the job was not cancelled, whether or not the lyric initialised.
            if (mCbLyricGet != null && !isCancelled()) {
                showLog("onPostExecute,lyric,path:" + lyric.getLyricPath()
                        + ",isInit:" + lyric.isInitDone());
                mCbLyricGet.onLyricGet(lyric);
            }
        }

        /**
         * Each callback does nothing and returns true.
         */
        private class LyricParserCb implements LyricData.ParserHandler {
            @Override
            public boolean onInit() {
                return true;
            }

            @Override
            public boolean onError(int error) {
                return true;
            }

            @Override
            public boolean onComplete(LyricData lyricData) {
                return true;
            }
        }

        /**
         * Returns null for an empty file name; returns "" for an empty URL, a path outside
         * savePath, a non-200 status, no content length, cancellation or any exception; otherwise
         * returns the absolute path. For example, file name "Song-Artist" and a URL ending in
         * "a.lrc" give savePath, the separator, then "Song-Artist.lrc".
         */
        public String downloadLyricile(Metadata bmmf, String savePath,
                String filename, String url, boolean sendLog) {
            showLog("+++downloadLyricile,start,lyricUrl:" + url);
            String fileAbsolutePath = null;
            if (StringUtils.isEmpty(filename) == false) {
                if (StringUtils.isEmpty(url)) {
                    url = "";
                }
                if (StringUtils.isEmpty(url)) {
                    fileAbsolutePath = "";
                } else {
                    boolean isCancelled = false;
                    long size = 0;
                    if (StringUtils.isEmpty(savePath)) {
                        savePath = EnvironmentUtilities.getTingLyricPath();
                    }
                    String ext = FilenameUtils.getExtension(url);
                    if (StringUtils.isEmpty(ext)) {
                    }
                    String baseName = filename + "." + FilenameUtils.getExtension(url);
                    File file = new File(savePath + EnvironmentUtilities.SYSTEM_SEPARATOR + baseName);
                    // Compares canonical paths so a name that resolves outside savePath, such as a
                    // title containing "../", is refused.
                    if (!isInsideDir(new File(savePath), file)) {
                        showLog("+++downloadLyricile,invalid file name:" + baseName);
                        return "";
                    }
                    // An existing file is returned as it is, without any request.
                    if (file.exists()) {
                        return file.getAbsolutePath();
                    }

                    if (mHttpClient == null) {
                        mHttpClient = HttpHelper.createHttpClientSimple2();
                    }
                    try {
                        HttpGet http = new HttpGet(url.trim());
                        HttpResponse response = mHttpClient.execute(http);
                        HttpEntity entity = response.getEntity();

                        // The reported length is added to the flow rate before the status check;
                        // an unknown length of -1 then fails the size <= 0 test.
                        size = entity.getContentLength();
                        FlowRateManagement.addFlowRate(size);

                        int resultCode = response.getStatusLine()
                                .getStatusCode();
                        if (resultCode != 200 || size <= 0) {
                            return "";
                        }

                        if (isCancelled()) {
                            return "";
                        }
                        // The file is created only after the status, size and cancellation checks
                        // pass.
                        file.createNewFile();
                        InputStream is = entity.getContent();

                        FileOutputStream fos = new FileOutputStream(file);

                        int read;
                        // Copies one byte at a time and checks cancellation before each byte; a
                        // cancelled copy deletes the partial file and yields "".
                        while ((read = is.read()) != -1) {
                            if (isCancelled()) {
                                isCancelled = true;
                                break;
                            }
                            fos.write(read);
                        }

                        fos.close();
                        is.close();

                        if (isCancelled) {
                            if (file.exists()) {
                                file.delete();
                            }
                            fileAbsolutePath = "";
                        } else {
                            fileAbsolutePath = file.getAbsolutePath();
                        }
                    } catch (Exception e) {
                        showLog("+++download lyric file error," + e);
                        // A failed request or copy removes any partly written file.
                        if (file.exists()) {
                            file.delete();
                        }
                        fileAbsolutePath = "";
                    }
                    showLog("+++downloadLyricile,end,path:" + fileAbsolutePath);
                }
            }
            return fileAbsolutePath;
        }

        private boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath();
                String target = file.getCanonicalPath();
                // Appending the separator keeps "/a/lyric" from matching a sibling such as
                // "/a/lyric2/x"; an IOException counts as outside.
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return target.startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
