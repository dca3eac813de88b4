/*
 * Keeps the pad app's persisted settings in one lazily created instance built on KeyValue. Each
 * getter first calls fill with a key equal to the field's name and then returns the field, and
 * each setter assigns the field and then calls save with that same key, so the key strings must
 * stay equal to the field names. The settings window reads and writes the sleep timer, the
 * update-dialog counter and the search history through it. The search history is kept as one
 * string of entries, each ended by '@', newest first.
 */
package com.baidu.music.pad.setting;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.preference.KeyValue;

public class MusicPadSetting extends KeyValue {
    private static MusicPadSetting INSTANCE;
    private static final String TAG = MusicPadSetting.class.getSimpleName();
    
    /**
     * Holds the System.currentTimeMillis value taken when the sleep timer was started, and 0 after
     * the settings window closes the timer.
     */
    private long sleepTimeStartPos;
    /**
     * In seconds: the settings window compares it with elapsed seconds and multiplies it by 1000
     * for the alarm, so the default 1800 means 30 minutes.
     */
    private int sleepTime = 1800;
    private boolean isOpenTimeSleep; //是否开启定时休眠功能
    private boolean hasNewVersion;
    private String feedbackContent;
    private String feedbackEmail;
    private boolean isScanedLocal; //是否建立了本地数据库
    private boolean isLoadedPlaylist; //是否同步了收藏，系统歌单等
    
    /**
     * Counts how often the update dialog was cancelled, capped at MAX_SHOW_UPDATE_TIME.
     */
    private int cancelUpdateDialogTimes;
    private static final int MAX_SHOW_UPDATE_TIME = 3;
    
    private String searchHistory;
    
    private MusicPadSetting() {
        
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MusicPadSetting getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MusicPadSetting();
        }
        return INSTANCE;
    }
    
    public long getSleepTimeStartPos() {
        fill("sleepTimeStartPos", this);
        return sleepTimeStartPos;
    }

    public void setSleepTimeStartPos(long sleepTimeStartPos) {
        this.sleepTimeStartPos = sleepTimeStartPos;
        save("sleepTimeStartPos", this);
    }

    public int getSleepTime() {
        fill("sleepTime", this);
        return sleepTime;
    }

    public void setSleepTime(int maxTime) {
        this.sleepTime = maxTime;
        save("sleepTime", this);
    }

    public boolean isOpenTimeSleep() {
        fill("isOpenTimeSleep", this);
        return isOpenTimeSleep;
    }

    public void setOpenTimeSleep(boolean isOpenTimeSleep) {
        this.isOpenTimeSleep = isOpenTimeSleep;
        save("isOpenTimeSleep", this);
    }
    
    public boolean isHasNewVersion() {
        fill("hasNewVersion", this);
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
        save("hasNewVersion", this);
    }
    
    public String getFeedbackContent() {
        fill("feedbackContent", this);
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
        save("feedbackContent", this);
    }

    public String getFeedbackEmail() {
        fill("feedbackEmail", this);
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
        save("feedbackEmail", this);
    }
    
    public boolean isScanedLocal() {
        fill("isScanedLocal", this);
        return isScanedLocal;
    }

    public void setScanedLocal(boolean isScanedLocal) {
        this.isScanedLocal = isScanedLocal;
        save("isScanedLocal", this);
    }
    
    
    public boolean isLoadedPlaylist() {
        fill("isLoadedPlaylist", this);
        return isLoadedPlaylist;
    }

    public void setLoadedPlaylist(boolean isLoadedPlaylist) {
        this.isLoadedPlaylist = isLoadedPlaylist;
        save("isLoadedPlaylist", this);
    }
    
    public void resetCancelUpdateDialogTime() {
        this.cancelUpdateDialogTimes = 0;
        save("cancelUpdateDialogTimes", this);
    }
    
    /**
     * Raises the count held in the field and clamps it at 3 before saving. From 2 it becomes 3,
     * and later calls keep it at 3, so isShowUpdateDialogAgain returns false until
     * resetCancelUpdateDialogTime stores 0.
     */
    public void addCancelUpdateDialogTime() {
        this.cancelUpdateDialogTimes++;
        if (cancelUpdateDialogTimes >= MAX_SHOW_UPDATE_TIME) {
            cancelUpdateDialogTimes = MAX_SHOW_UPDATE_TIME;
        }
        save("cancelUpdateDialogTimes", this);
    }
    
    public boolean isShowUpdateDialogAgain() {
        fill("cancelUpdateDialogTimes", this);
        boolean ret = true;
        if (cancelUpdateDialogTimes >= MAX_SHOW_UPDATE_TIME) {
            ret = false;
        }
        return ret;
    }
    
    /**
     * Returns null when nothing is stored. It also returns null when the stored string has no '@',
     * and in that case it clears the stored value. Otherwise split drops trailing empty pieces:
     * "b@a@" gives {"b","a"}, and "@" gives an empty array.
     */
    public String[] getSearchHistory() {
        fill("searchHistory", this);
        LogUtil.d(TAG, "GET searchHistory = " + searchHistory);
        
        String[] ret = null;
        if (searchHistory != null) {
            if (!searchHistory.contains("@")) {
                clearSearchHistory();
            } else {
                ret = searchHistory.split("@");
            }
        }
        return ret;
    }
    
    /**
     * 将新的搜索历史加入到就记录列表中
     * @param str
     */
    public void addSearchHistory(String str){
        // This call also reloads the searchHistory field from storage, and the prepend further
        // down builds on that field.
        String[] oldSearchStr = getSearchHistory();
        // Covers both an empty store and the empty array that "@" yields. The new entry becomes
        // the whole history, so "a" is stored as "a@".
        if(oldSearchStr == null || oldSearchStr.length == 0) {
            searchHistory = str + "@";
            LogUtil.d(TAG, "ADD searchHistory = " + searchHistory);
            save("searchHistory", this);
            return;
        }
        
        //去除重复的记录
        boolean duplicate = false;
        for(int i = 0; i < oldSearchStr.length; i++) {
            if(oldSearchStr[i].equals(str)) {
                duplicate = true;
                break;
            }
        }
        
        // New entries go in front: adding "b" to "a@" stores "b@a@". A repeated entry leaves the
        // stored string and its order as they were.
        if(!duplicate) {
            searchHistory = str + "@" + searchHistory;
            LogUtil.d(TAG, "ADD searchHistory = " + searchHistory);
            save("searchHistory", this);
        }
    }
    
    /**
     * Stores null, so the next getSearchHistory returns null.
     */
    public void clearSearchHistory() {
        searchHistory = null;
        save("searchHistory", this);
    }
   
}
