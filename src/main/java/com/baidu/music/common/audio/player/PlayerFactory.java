/*
 * Hands out one player per PlayType, caching each in a static map behind a SoftReference so the
 * garbage collector may reclaim a player under memory pressure. createMusicPlayer checks the type
 * first, then returns the cached player or builds and caches a new one when the entry is missing
 * or its referent has been cleared. release only empties the cache.
 */
package com.baidu.music.common.audio.player;

import com.baidu.music.common.audio.exception.MusicServiceException;
import com.baidu.music.common.audio.model.PlayType;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @package: com.baidu.music.common.audio.player
 * @fileName: PlayerFactory.java
 */

public class PlayerFactory {

    private static final String TAG = PlayerFactory.class.getSimpleName();
    
    /**
     * Keyed by type; a key can stay present with a cleared reference, and createMusicPlayer treats
     * that like a missing entry.
     */
    static Map<PlayType, SoftReference<IPlayer>> sPlayers = new HashMap<PlayType, SoftReference<IPlayer>>();

    /**
     * 创建播放器
     * @param playerType
     * @return IPlayer
     */
    public static IPlayer createMusicPlayer(PlayType playerType) {
        // Null or an unlisted type returns null without touching the map; TYPE_VADIO passes this
        // check, but createInstance throws MusicServiceException for it, so nothing gets cached.
        if (getAvaliableType(playerType)) {
            IPlayer player = null;
            if (sPlayers.containsKey(playerType)) {
                SoftReference<IPlayer> playerReference = sPlayers.get(playerType);
                player = playerReference.get();
                // The garbage collector has cleared the reference, so a fresh player is built and
                // its new reference replaces the stale entry.
                if (player == null) {
                    // 实例化
                    player = createInstance(playerType);
                    playerReference = new SoftReference<IPlayer>(player);
                    // 存入映射表中
                    sPlayers.put(playerType, playerReference);
                }
                return player;
            } else {
                // 实例化
                player = createInstance(playerType);
                // 缓存，实例引用
                SoftReference<IPlayer> playerReference = new SoftReference<IPlayer>(player);
                // 存入映射表中
                sPlayers.put(playerType, playerReference);
                return player;
            }
        }
        return null;
    }

    /**
     * Every type that createMusicPlayer admits has its own case, so the default branch is reached
     * only by a direct call with some other type, which returns null.
     */
    private static IPlayer createInstance(PlayType playerType) {
        IPlayer player = null;
        switch (playerType) {
            case TYPE_AUDIO:
                player = new LocalPlayer();
                break;
            case TYPE_STREAM:
                player = new StreamPlayer();
                break;
            case TYPE_RADIO:
                player = new RadioPlayer();
                break;
            case TYPE_VADIO:
                throw new MusicServiceException("[TAG:" + TAG
                        + "]The type of TYPE_VADIO have been not supported.");
            default:
                break;
        }
        return player;
    }

    /**
     * 释放播放器
     */
    public static void release() {
        // Only the cache entries are dropped; players already handed out are not released here,
        // and the next request for each type builds a new instance.
        sPlayers.clear();
        sPlayers = null;
        sPlayers = new HashMap<PlayType, SoftReference<IPlayer>>();
    }

    private static boolean getAvaliableType(PlayType playerType) {
        return playerType == PlayType.TYPE_AUDIO
                || playerType == PlayType.TYPE_STREAM
                || playerType == PlayType.TYPE_RADIO
                || playerType == PlayType.TYPE_VADIO;
    }
}
