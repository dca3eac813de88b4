/*
 * Routes audio service events to whichever controller is current. One static connection is built
 * from the application context when the class loads. createProxy lazily makes a single proxy,
 * marks it current and registers it with the connection as both bind callback and controller. When
 * the service binds, onBind attaches that proxy as error, flush, prepare, seek, state and playlist
 * listener, and onUnbind detaches it. The proxy forwards each event to the controller that last
 * called useMe, so subclasses override the empty handlers and call useMe to take over.
 */
package com.baidu.music.common.audio.controller;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.audio.core.IMusicServiceConnection;
import com.baidu.music.common.audio.core.MusicService;
import com.baidu.music.common.audio.core.MusicServiceConnection;
import com.baidu.music.common.audio.listener.OnMusicServiceErrorListener;
import com.baidu.music.common.audio.listener.OnMusicServiceFlushListener;
import com.baidu.music.common.audio.listener.OnMusicServicePlayListChangeListener;
import com.baidu.music.common.audio.listener.OnMusicServicePrepareListener;
import com.baidu.music.common.audio.listener.OnMusicServiceSeekToListener;
import com.baidu.music.common.audio.listener.OnMusicServiceStateChangeListener;
import com.baidu.music.common.audio.model.PlayList;
import com.baidu.music.common.log.LogUtil;

/**
 * 基本音频控制器
 */
public abstract class BaseMusicServiceController implements
        IMusicServiceController, IMusicServiceConnection.OnBindCallBack,
        OnMusicServiceSeekToListener, OnMusicServiceErrorListener,
        OnMusicServiceFlushListener, OnMusicServicePlayListChangeListener,
        OnMusicServicePrepareListener, OnMusicServiceStateChangeListener {

    /**
     * A constant switch for log(); while it is true every call writes a debug line prefixed with
     * [audiocore].
     */
    private static final boolean DEBUG_MODE = true;

    /**
     * Shared by every controller instance, so getService and getConnection return the same objects
     * whichever subclass asks.
     */
    static final IMusicServiceConnection mMusicServiceConnection = new MusicServiceConnection(BaseApplication.getAppContext());

    /**
     * Set once by createProxy and never replaced. onBind and onUnbind pass this field to the
     * connection, so they pass null if createProxy has not run yet.
     */
    static MusicServiceControllerProxy mMusicServiceControllerProxy;

    /**
     * 成功获得服务后， 调用这个方法， 如果要变更 MusicServiceController 使用当前类
     */
    public final void useMe() {
        // There is only one current controller in the process, so calling this on a second
        // instance takes the events away from the first.
        mCurrentController = this;
    }

    /**
     * Null until createProxy or useMe runs, so getController returns null before that.
     */
    private static BaseMusicServiceController mCurrentController;

    /**
     * Fan-out point registered with the connection; it holds no state of its own and only
     * forwards.
     */
    private static class MusicServiceControllerProxy extends BaseMusicServiceController {

        @Override
        public void onStateChanged(MusicService musicService, int state) {
            // The identity check keeps the proxy from calling its own override again. Without it,
            // this would recurse without end while the proxy is current. The proxy is current
            // right after createProxy, and events are dropped until a subclass calls useMe.
            if (mCurrentController != this) mCurrentController.onStateChanged(musicService, state);
        }

        @Override
        public void onPrepared(MusicService musicService) {
            if (mCurrentController != this) mCurrentController.onPrepared(musicService);
        }

        @Override
        public void onPlayListChanged(MusicService musicService,
                                      PlayList curPlayList) {
            if (mCurrentController != this) mCurrentController.onPlayListChanged(musicService, curPlayList);
        }

        @Override
        public void onFlushed(MusicService musicService, int percent) {
            if (mCurrentController != this) mCurrentController.onFlushed(musicService, percent);
        }

        @Override
        public void onError(MusicService musicService, int what, int extra) {
            if (mCurrentController != this) mCurrentController.onError(musicService, what, extra);
        }

        @Override
        public void onSeeked(MusicService musicService, int toPos) {
            if (mCurrentController != this) mCurrentController.onSeeked(musicService, toPos);
        }

    }

    public static final BaseMusicServiceController createProxy() {

        LogUtil.d(BaseMusicServiceController.class.getSimpleName(), "[audiocore]createProxy...");

        // Lazy single instance. Later calls return the same proxy and leave the current controller
        // and the connection alone, so a subclass that called useMe stays current.
        if (mMusicServiceControllerProxy == null) {

            LogUtil.d(BaseMusicServiceController.class.getSimpleName(), "[audiocore]first create proxy instance...");

            mMusicServiceControllerProxy = new MusicServiceControllerProxy();

            // useMe has to run before any event arrives, because every proxy method dereferences
            // mCurrentController.
            mMusicServiceControllerProxy.useMe();

            mMusicServiceConnection
                    .setOnBindCallBack(mMusicServiceControllerProxy);

            mMusicServiceConnection
                    .setMusicServiceController(mMusicServiceControllerProxy);
        }

        return mMusicServiceControllerProxy;
    }

    /**
     * Tag
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 音频服务绑定成功后 ， 回调
     */
    @Override
    public final void onBind() {
        // Registers the proxy rather than this instance, so each event kind reaches the current
        // controller through one listener, whichever object the connection calls back.
        log("onBind add listeners");
        mMusicServiceConnection.setErrorListener(mMusicServiceControllerProxy);
        mMusicServiceConnection.setFlushListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .setPrepareListener(mMusicServiceControllerProxy);
        mMusicServiceConnection.setSeekListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .setStateChangeListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .setPlayListChangeListener(mMusicServiceControllerProxy);
    }

    /**
     * 音频服务卸载成功后， 回调
     */
    @Override
    public final void onUnbind() {
        // Removes exactly the six registrations made in onBind, using the same proxy reference.
        log("onUnbind remove listeners");
        mMusicServiceConnection
                .removeErrorListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .removeFlushListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .removePrepareListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .removeSeekListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .removeStateChangeListener(mMusicServiceControllerProxy);
        mMusicServiceConnection
                .removePlayListChangeListener(mMusicServiceControllerProxy);
    }

    /**
     * 获得当前控制器
     *
     * @return BaseMusicServiceController
     */
    public static BaseMusicServiceController getController() {
        return mCurrentController;
    }

    /**
     * 获得音频服务
     */
    @Override
    public final MusicService getService() {
        // Reads from the shared static connection, so every controller sees the same service
        // object.
        return mMusicServiceConnection.getMusicService();
    }

    @Override
    public final IMusicServiceConnection getConnection() {
        return mMusicServiceConnection;
    }

    /**
     * The default handlers do nothing; subclasses override only the events they need.
     */
    @Override
    public void onStateChanged(MusicService musicService, int state) {
    }

    @Override
    public void onPrepared(MusicService musicService) {
    }

    @Override
    public void onPlayListChanged(MusicService musicService,
                                  PlayList curPlayList) {
    }

    @Override
    public void onFlushed(MusicService musicService, int percent) {
    }

    @Override
    public void onError(MusicService musicService, int what, int extra) {
    }

    @Override
    public void onSeeked(MusicService musicService, int toPos) {
    }

    /**
     * 日志打印方法
     *
     * @param msg 需要输出的日志信息
     */
    protected void log(String msg) {
        // TAG is the runtime subclass name, so log lines from different controllers can be told
        // apart.
        if (DEBUG_MODE) {
            LogUtil.d(TAG, "[audiocore]" + msg);
        }
    }

}
