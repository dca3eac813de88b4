/*
 * Builds a signed song-info request URL and fetches the song through OnlineDataHelper. The main
 * getMusicInfo first fills null arguments with defaults: the current network type, the normal
 * resource status and the system audio quality strategy. It then signs the song id plus a
 * timestamp with HttpHelper.encrypt and appends network, source, quality and resource parameters.
 * The overloads only fix some of those arguments.
 */
package com.baidu.music.common.audio.controller;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.config.Constants;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.utils.TextUtil;

public class MusicController {
    private static final String TAG = "MusicController";

    /**
     * 获取歌曲信息.
     * 
     * @param songId 歌曲id
     * @param networkType 网络类型，为null时取当前网络类型
     * @param fromMenu 其中CLOUD表示用户在“离线歌单”中点击播放歌曲。 res=Constants.HTTP_SERVER_PARAM.
     *            RES_STATUS.CLOUD 表示获取的数据可以在“离线歌单”显示.
     * @param userAudioQualitySetting 用户音质设置，为null时取系统设置
     * @param requestFrom 歌曲请求来源.
     */
    public static Music getMusicInfo(long songId,
                                     Integer networkType, Integer fromMenu,
                                     Integer userAudioQualitySetting, String requestFrom) {
        Music info = null;
        // A negative id skips all work and returns null; an id of zero is still requested.
        if (songId >= 0) {
            if (networkType == null) {// 默认取当前网络类型
                networkType = NetworkUtil.getConnectType(BaseApplication.getAppContext());
            }
            if (fromMenu == null) {// 默认为普通的从网络拉取的歌曲
                fromMenu = Constants.HTTP_SERVER_PARAM.RES_STATUS.NORMAL;
            }
            // 拼音质参数
            Integer userAudioQuality = Constants.HTTP_SERVER_PARAM.USER_AUDIO_AUTO;
            if (userAudioQualitySetting == null) {
                userAudioQualitySetting = SystemSetting.getInstance()
                        .getAudioQualityStrategy();
                userAudioQuality = Constants.HTTP_SERVER_PARAM.USER_AUDIO_QUALITY
                        .get(userAudioQualitySetting);
            }
            LogUtil.e(TAG, "getMusic, musicId=" + songId + ", networkType="
                    + networkType + ", userAudioQuality=" + userAudioQuality
                    + ", fromMenu=" + fromMenu);
            // 动态加密
            String param = "songid=" + Long.toString(songId) + "&ts="
                    + System.currentTimeMillis();
            String encrypt = HttpHelper.encrypt(param);

            // 无效
            if (TextUtil.isEmpty(encrypt)) {
                return info;
            }

            StringBuilder queryBuf = new StringBuilder();
            queryBuf.append(WebConfig.getGetMusicUrl());
            queryBuf.append("&");
            queryBuf.append(param);
            queryBuf.append("&e=");
            queryBuf.append(encrypt);
            queryBuf.append("&nw="); // 网络
            queryBuf.append(networkType);
            // fr is added only for a non-empty source, so getMusicInfo(id) leaves it out while
            // getShareMusicInfo sends fr=sns.
            if (!TextUtil.isEmpty(requestFrom)) {
                // 歌曲请求来源
                queryBuf.append("&fr=");
                queryBuf.append(requestFrom);

            }
            queryBuf.append("&ucf=");// 用户品质选择参数
            queryBuf.append(userAudioQualitySetting);

            queryBuf.append("&res=");
            queryBuf.append(fromMenu);
            info = OnlineDataHelper.getMusic(queryBuf.toString());
        }
        return info;
    }

    public static Music getMusicInfo(long songId) {
        return getMusicInfo(songId, null, null, null, null);
    }

    public static Music getShareMusicInfo(long songId) {
        return getMusicInfo(songId, null, null, null, "sns");
    }

    /**
     * Every argument is given explicitly, so neither the current network type nor the system
     * quality strategy is consulted.
     */
    public static Music getMusicInfoFromOffline(long songId) {
        return getMusicInfo(songId,
                Integer.valueOf(2),
                Constants.HTTP_SERVER_PARAM.RES_STATUS.CLOUD,
                Constants.HTTP_SERVER_PARAM.USER_AUDIO_AUTO, null);
    }

    /**
     * Both local lookups always return null, so no song is ever found through them.
     */
    public static Music getMusicInfoFromLocal(long songId) {
        return null;
    }

    public static Music getMusicInfoFromLocal(String query) {
        return null;
    }
}
