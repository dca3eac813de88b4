/*
 * A singleton Handler that runs playback commands on a private HandlerThread. getInstance creates
 * the thread, a stream player and a local player. handleMessage dispatches on the command code.
 * prepare selects the player by item type, 0 for local and 1 for stream, moving the completion and
 * play listeners to it and stopping the outgoing one if it is playing. When playback completes,
 * onCompletion advances with next(1). All player references and the validation flag are static,
 * and destroy releases and nulls them so the next getInstance starts over.
 */
package com.baidu.music.audio.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.audio.player.LocalPlayer;
import com.baidu.music.audio.player.Player;
import com.baidu.music.audio.player.StreamPlayer;
import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataUpdateHub;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;

public class MusicServiceHandler extends Handler implements Player.OnCompleteListener {
    private static final String TAG = MusicServiceHandler.class.getSimpleName();

    /**
     * instance, thread and both players are set together by getInstance and cleared together by
     * destroy.
     */
    private static MusicServiceHandler instance;

    private static HandlerThread thread;

    /**
     * Points to whichever of localPlayer or streamPlayer the last prepare chose. It is null until
     * the first prepare, so start, pause, seek and stop do nothing before that.
     */
    private static Player player;

    private static StreamPlayer streamPlayer;

    private static LocalPlayer localPlayer;

    /**
     * Set when a failed local prepare finds no further item (findNext returns -1). The next failed
     * prepare, local or stream, only clears it, with no toast and no retry.
     */
    private static boolean mFindValidate = false;

    /**
     * Set by NEXT and PREV and consumed only in the stream branch of prepare, and only when the
     * stream play log has started. If the next item is local, the flag stays true until a later
     * stream prepare.
     */
    private boolean mIsCut;

    /**
     * 获取实例
     * 
     * @return MusicServiceHandler
     */
    public static MusicServiceHandler getInstance() {
        // After destroy nulls instance, the next call builds a new thread and a new pair of
        // players.
        if (instance != null) {
            return instance;
        }

        thread = new HandlerThread(MusicServiceHandler.class.getSimpleName());
        thread.start();
        // getLooper blocks until the new thread's looper exists, so the handler is bound to that
        // thread.
        Looper looper = thread.getLooper();
        streamPlayer = new StreamPlayer(BaseApplication.getAppContext());
        localPlayer = new LocalPlayer(BaseApplication.getAppContext());
        instance = new MusicServiceHandler(looper);
        return instance;
    }

    /**
     * 默认构造函数， 不能直接调用。 使用getInstance() 方法获取实例
     * 
     * @param looper 消息looper
     */
    public MusicServiceHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 准备给定position的歌曲
            case MusicMessage.PREPARE:
                // arg1 is the playlist index to prepare.
                int position = msg.arg1;
                prepare(position);
                break;
            // 正常状态下， 开始播放， 暂停状态下，继续播放
            case MusicMessage.START:
                start();
                break;
            // 暂停播放, 当前播放状态必须为播放
            case MusicMessage.PAUSE:
                pause();
                break;
            // 下一曲
            case MusicMessage.NEXT:
                // 标识是否切换源，true表示切源
                mIsCut = true;
                // arg1 is the skip count passed on to Playlist2.
                int skipNext = msg.arg1;
                next(skipNext);
                break;
            // 上一曲
            case MusicMessage.PREV:
                // 标识是否切换源，true表示切源
                mIsCut = true;
                int skipPre = msg.arg1;
                prev(skipPre);
                break;
            // seek
            case MusicMessage.SEEK:
                // Reuses the local declared in the PREPARE case; here arg1 is the absolute seek
                // position.
                position = msg.arg1;
                seek(position);
                break;
            // 停止播放
            case MusicMessage.STOP:
                stop();
                break;
            default:
                break;
        }

    }

    /**
     * seek
     * 
     * @param position seek 的绝对位置
     */
    private void seek(int position) {
        if (player != null) {
            // 调用播放器的seek
            player.seek(position);
        }
    }

    /**
     * 暂停播放, 当前播放状态必须为播放
     */
    private void pause() {
        if (player != null) {
            // 调用播放器的pause
            player.pause();

        }

    }

    /**
     * 开始播放。 正常状态下， 开始播放， 暂停状态下，继续播放
     */
    private void start() {
        LogUtil.d(TAG, "start()");

        if (player != null) {
            // 调用播放器的start
            player.start();
        }
    }

    /**
     * 停止播放
     */
    private void stop() {
        LogUtil.d(TAG, "stop()");
        // 调用播放器的stop
        if (player != null) {
            player.stop();
        }
    }

    /**
     * 播放下一曲目, 获取下一个播放位置的类型，根据播放位置的类型，选择相应的播放器
     */
    private void next(int skip) {

        // 检查列表是否为空
        checkEmptyPlayList();

        // The target position is looked up only to test its item. The index actually prepared
        // comes from Playlist2.next(skip), and nothing happens if checkNetwork returns false.
        int pos = Playlist2.getNextPosition(skip);
        if (checkNetwork(Playlist2.getItem(pos))) {
            prepare(Playlist2.next(skip));
        }

    }

    /**
     * 播放上一曲目, 获取上一个播放位置的类型，根据播放位置的类型，选择相应的播放器
     */
    private void prev(int skip) {

        // 检查列表是否为空
        checkEmptyPlayList();

        int pos = Playlist2.getPrevPosition(skip);
        if (checkNetwork(Playlist2.getItem(pos))) {
            prepare(Playlist2.prev(skip));
        }

    }

    /**
     * 检查播放列表是否为空，为空时提示
     */
    private void checkEmptyPlayList() {
        // Shows a toast only; callers carry on after it.
        if (Playlist2.isEmpty()) {
            ToastUtil.showLongToast(R.string.toast_player_empty_playlist);
        }
    }

    /**
     * prepare
     * 
     * @param position 播放列表中的位置
     */
    public void prepare(int position) {
        // 检查列表是否为空
        checkEmptyPlayList();

        Playable2 playable = Playlist2.getItem(position);
        String log = Playlist2.staticToString();
        LogUtil.d(TAG, "Playlist2 : " + log);

        // If no item exists at the position, nothing happens beyond the log.
        if (playable != null) {
            // 设置当前位置
            Playlist2.setCurrent(position);
            // 根据获取到的当前正在播放的类型，切换播放器后开始播放
            switch (playable.getType()) {
                // 本地
                case 0:
                    // Listeners are removed from the outgoing player so its later callbacks no
                    // longer reach this handler or the controller's play listener.
                    if (player != localPlayer) {
                        if (player != null) {
                            player.removeOnCompleteListener();
                            player.removeOnPlayListener();
                            if (player.getAudioPlayer().isPlaying()) {
                                player.stop();// 终止当前播放
                            }
                        }

                        // 替换当前的播放器
                        player = localPlayer;
                    }

                    // Listeners are set on every prepare, even when the player did not change.
                    player.setOnCompleteListener(this);
                    // 设置监听
                    player.setOnPlayListener(AudioPlayController.getPlayListener());

                    prepareLocal(playable);
                    break;

                // 在线
                case 1:
                    if (player != streamPlayer) {
                        if (player != null) {
                            player.removeOnCompleteListener();
                            player.removeOnPlayListener();
                            if (player.getAudioPlayer().isPlaying()) {
                                player.stop();// 终止当前播放
                            }
                        }

                        // 替换当前的播放器
                        player = streamPlayer;
                    }
                    player.setOnCompleteListener(this);
                    // 设置监听
                    player.setOnPlayListener(AudioPlayController.getPlayListener());
                    // 判断是否为确认切源，如果是也生成一条日志
                    if (mIsCut && streamPlayer.isPlayLogStarted()) {
                        mIsCut = false;
                        streamPlayer.sendLogWhenCut();
                    }
                    prepareStream(playable);
                    break;

                default:
                    break;
            }
        }

    }

    private static void prepareStream(Playable2 playable) {
        // With an empty id, any playing track is stopped. Then the flag is cleared, or a toast is
        // shown and the controller is asked to prepare the index from findNext; -1 ends the
        // attempt.
        if (playable != null && !TextUtil.isEmpty(playable.getId())) {
            String id = playable.getId();

            streamPlayer.prepare(id);
            LogUtil.d(TAG, "playStream  id : " + id + " in thread id : " + Thread.currentThread().getId()
                    + " name : " + Thread.currentThread().getName());

        } else {
            // 当前有歌曲正在播放时先停止
            if (player != null && player.getAudioPlayer().isPlaying()) {
                player.stop();
            }
            if (mFindValidate) {
                mFindValidate = false;
            } else {
                ToastUtil.showShortToast(R.string.play_songid_error);
                int index = Playlist2.findNext();
                if (index != -1) {
                    AudioPlayController.prepare(index);
                }
            }
        }
    }

    private static void prepareLocal(Playable2 playable) {
        if (playable == null) {
            LogUtil.d(TAG, "playable is null...");
            return;
        }

        String filePath = playable.getMetadata().getFilePath();
        if (TextUtil.isEmpty(filePath)) {
            LogUtil.d(TAG, "filepath is empty...");
            return;
        }

        LogUtil.d(TAG, "filepath is " + filePath);

        // isInitialized is read straight after setting the source, and its result decides between
        // notifying the update hub and the failure path.
        localPlayer.setDataSourceAsync(filePath);

        // 本地已经准好
        if (localPlayer.isInitialized()) {

            // 上报状态变化
            OnlineDataUpdateHub.notifyMusicUpdate((Music) playable);
        } else {
            // 当前播放状态未验证的切歌
            if (mFindValidate) {
                mFindValidate = false;
            } else {
                // 本地不能播放提示
                ToastUtil.showShortToast(R.string.play_file_error);

                // 尝试播放下一曲
                int index = Playlist2.findNext();
                // No further item was found, so the flag is set and the next failure skips the
                // toast and the retry.
                if (index == -1) {
                    mFindValidate = true;// 只验证一次
                } else {
                    AudioPlayController.prepare(index);
                }
            }
        }

    }

    /**
     * 检查网络是否连通
     * 
     * @param playable Playable2
     * @return boolean
     */
    private static boolean checkNetwork(Playable2 playable) {
        // A null item gives false. A type 0 item always passes, and any other type needs a network
        // connection, with a toast shown when offline.
        boolean found = false; // 找播放器
        if (playable != null) {
            if (playable.getType() == 0) {
                found = true;
            } else if (!NetworkUtil.isNetworkConnected()) {
                ToastUtil.showLongToast(R.string.common_network_connect_error_toast);
                found = false;
            } else {
                found = true;
            }
        }

        return found;
    }

    public static void destroy() {
        // Runs only while the thread is alive. It stops a playing player, releases both players
        // and quits the looper, which drops any queued messages. It then nulls the statics so
        // getInstance rebuilds everything.
        if (thread != null && thread.isAlive()) {
            if (player != null && player.getAudioPlayer().isPlaying()) {
                player.stop();
            }

            if (streamPlayer != null) {
                streamPlayer.release();
                streamPlayer = null;
            }

            if (localPlayer != null) {
                localPlayer.release();
                localPlayer = null;
            }

            thread.quit();
            player = null;
            instance = null;
        }
    }

    /**
     * Advances by one item. mIsCut is not set here, so an automatic advance never sends the cut
     * log.
     */
    @Override
    public void onCompletion() {
        LogUtil.d(TAG, "onCompletion");
        // 在播放完毕后， 播放下一曲
        next(1);
    }

}
