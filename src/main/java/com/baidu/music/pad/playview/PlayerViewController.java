/*
 * Drives the player view from playlist, lyric and playback events. A playlist position change
 * posts a preparation task that submits a background job, which fetches a small window of
 * playables, fills in their missing lyric and picture links, and starts loading the current song's
 * lyric; the job's post-run then hands the reordered list to the view. Lyric results come back
 * through onLyricGet and are pushed to the view, position updates move the lyric index, and a
 * finished lyric drag seeks playback. One lazily created instance holds the view, the last
 * duration and positions, and the active LyricLoader, so setPlayerView must be called before
 * anything that touches the view.
 */
package com.baidu.music.pad.playview;

import com.baidu.music.audio.controller.AudioPlayController;
import com.baidu.music.audio.model.Playable2;
import com.baidu.music.audio.model.Playlist2;
import com.baidu.music.common.audio.model.Metadata;
import com.baidu.music.common.audio.player.BufferEntry;
import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.LyricData;
import com.baidu.music.common.model.LyricPic;
import com.baidu.music.common.model.Music;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.InstantThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.playview.lyric.LyricLoader;
import com.baidu.music.pad.playview.lyric.LyricPicController;

import java.util.List;

public class PlayerViewController implements CoverFlowView.OnCoverFlowChangeListener, LyricLoader.OnLyricLoadListener,
        AudioPlayController.AudioPlayListener, Playlist2.PlaylistListener, LyricView.OnMoveListener {
    private final static String TAG = PlayerViewController.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static PlayerViewController mInstance = null;
    private PlayerView mPlayerView;
    /**
     * Last value from onGetDuration; it is passed along with each lyric index update and stays 0
     * until a duration arrives.
     */
    private int mDuration;
    /**
     * Last playback position sent to the view, used to drop repeated positions.
     */
    private int mPrePosition;
    /**
     * Playlist position for which prepareView last ran; it starts at 0.
     */
    private int mPreViewUpdatePos;
    private LyricLoader mLyricLoader;

    public static PlayerViewController getInstance() {
        // Check-then-create without locking, so one instance results only when the first calls
        // come from a single thread.
        if (mInstance == null) {
            mInstance = new PlayerViewController();
        }
        return mInstance;
    }

    public void setPlayerView(PlayerView playerView) {
        mPlayerView = playerView;
    }

    /**
     * Schedules loading of the playlist and the lyric for the player view.
     */
    public void prepareView() {
        // Defers preparation through UiThreadHandler.postOnce; the data work itself runs later
        // inside a pool job.
        UiThreadHandler.postOnce(new Runnable() {
            @Override
            public void run() {
                performPrepareView();
            }
        });
    }

    private void performPrepareView() {
        // run gathers the data and sets mMusicMap; onPostRun then delivers that list to the view.
        Job getDataJob = new Job() {
            private List<Playable2> mMusicMap;

            @Override
            protected void run() {
                // get data
                log("obtain playlist....");
                // The playlist window is prepared before the lyric load starts.
                obtainPlaylist();
                // get data return a playlist

                log("obtain lyric....");
                // set lrc
                obtainLyric();

                // ensure the playerview showed.
                while(!mPlayerView.isShowing()){
                    // Polls every 200 ms until the view reports it is showing, so the job, and
                    // with it the list delivery, does not finish before that; an interrupt is only
                    // printed and the loop keeps waiting.
                    log("waiting for showed~~~");
                    try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }

            }

            private void obtainLyric() {
                Playable2 playable = Playlist2.getCurrentItem();
                if (playable != null) {
                    log("current playable = " + playable.getMetadata().getLyricUrl());
                    downloadLyric(playable.getMetadata());
                } else {
                    // With no current item, state 2 goes straight to the view and no loader is
                    // started.
                    onLyricStateChange(2);
                }

            }

            private void obtainPlaylist() {
                // Requests 4 playables starting at the previous position; the first is then
                // rotated to the end, so [A, B, C, D] becomes [B, C, D, A].
                List<Playable2> musicMap = Playlist2.obtainPlayableList(Playlist2.getPrevPosition(), 4);
                orderMusicMap(musicMap);
                // mMusicMap is set only by orderMusicMap on a non-empty list, so a null or empty
                // result prepares nothing.
                if (mMusicMap != null && !mMusicMap.isEmpty()) {
                    for (Playable2 playable : mMusicMap) {
                        preparePlayable(playable);
                    }
                }
            }

            /**
             * Moves the first item to the end of the list.
             * @param musicMap
             */
            private void orderMusicMap(List<Playable2> musicMap) {
                if (musicMap == null || musicMap.isEmpty()) {
                    return;
                }
                // remove(0) needs a modifiable list; a null first element is dropped rather than
                // re-added, which shortens the list by one.
                Playable2 firstData = musicMap.remove(0); // remove the first
                                                   // one,put it to the bottom.
                if (firstData != null) {
                    musicMap.add(firstData);
                }
                mMusicMap = musicMap;
            }

            @Override
            protected void onPostRun() {
                super.onPostRun();
                log("playerview perpare the data!");
                // With no list, the view keeps whatever it already shows.
                if(mMusicMap == null || mMusicMap.isEmpty()) return;
                mPlayerView.preparePlayList(mMusicMap);
            }
        };
        InstantThreadPool.submit(getDataJob);
        // Runs on the caller's thread right after submission, without waiting for the job, using
        // the current item's title and artist.
        updateTitle();
    }

    private void updateTitle() {
        Playable2 playable = Playlist2.getCurrentItem();
        if (playable != null) {
            Metadata metadata = playable.getMetadata();
            onUpdateTitles(metadata.getMusicTitle(), metadata.getArtistName());
        }
    }

    /**
     * Fills in missing lyric and picture links of the playable.
     * @param playable
     */
    protected void preparePlayable(Playable2 playable) {
        // Only Music instances with an empty lyric URL or avatar URL are changed, and they are
        // changed in place.
        if (playable == null) {
            return;
        }

        boolean needUpdateFromNet = false;
        if (playable instanceof Music) {
            Music music = (Music) playable;
            Metadata metadata = music.getMetadata();
            if (TextUtil.isEmpty(metadata.getLyricUrl()) || TextUtil.isEmpty(metadata.getAvatarUrl())) {
                needUpdateFromNet = true;
            }
            if (needUpdateFromNet) {
                int songid = 0;
                try {
                    // A non-numeric id such as "abc" fails to parse and leaves songid at 0, so it
                    // takes the title and artist search below, as do ids of 0 or less.
                    songid = Integer.parseInt(playable.getId());
                } catch (Exception e) {
                    // 捕获string类型的id
                }
                if(songid > 0){
                    Music music2 = getMusic(playable.getId());
                    if (music2 == null) {
                        // If the server lookup fails, the playable keeps its current fields.
                        return;
                    }
                    music.mLrcLink = music2.mLrcLink;
                    music.mPicBig = music2.mPicBig;
                    music.mPicHuge = music2.mPicHuge;
                    music.mPicPremium = music2.mPicPremium;
                    music.mPicRadio = music2.mPicRadio;
                }else{
                    log("prepare info:metadata.getMusicTitle() = " + metadata.getMusicTitle() + " | "
                            + "metadata.getArtistName() = " + metadata.getArtistName());
                    LyricPic lp = LyricPicController.getLyricPic(metadata.getMusicTitle(), metadata.getArtistName());
                    log("prepare info:lp = " + lp);
                    // An empty or unavailable search result leaves the fields untouched.
                    if (lp == null || !lp.isAvailable() || lp.songInfo == null) {
                    } else {
                        music.mLrcLink = lp.songInfo.lyricLink;
                        music.mPicHuge = lp.songInfo.picLink500;
                        music.mPicBig = lp.songInfo.picLink;
                        music.mId = lp.songInfo.songId;
                    }
                }
            }
        }
    }

    private Music getMusic(String id) {
        // For id "123" the query is "songid=123&ts=<current millis>"; that same string is
        // encrypted into the e parameter, and an empty encryption result returns null before any
        // request is made.
        String paramString = "songid=" + id + "&ts=" + System.currentTimeMillis();
        String url = WebConfig.getGetMusicUrl() + "&" + paramString;
        String es = HttpHelper.encrypt(paramString);
        if (TextUtil.isEmpty(es)) {
            return null;
        }
        url += "&e=" + es;
        url = url + "&nw=" + NetworkUtil.getNetType();
        return OnlineDataHelper.getMusic(url);
    }

    protected void downloadLyric(Metadata metadata) {
        log("download lyric.......");
        // The old loader's job is cancelled first, so its post-run never delivers a lyric for a
        // song that is no longer current.
        if (mLyricLoader != null) {
            mLyricLoader.releaseData();
            mLyricLoader = null;
        }
        // Needs mPlayerView to be set, because the loader is built from the view's context.
        mLyricLoader = new LyricLoader(mPlayerView.getContext());
        mLyricLoader.startLyricGetter(metadata, this);
    }

    protected void log(String string) {
        LogUtil.d(TAG, "[core-playview] " + string);
    }

    /**
     * cleanup the data!
     */
    public void releaseData() {
        // Cancels any lyric job still running; a later prepareView creates a new loader.
        if (mLyricLoader != null) {
            mLyricLoader.releaseData();
            mLyricLoader = null;
        }
    }


    //-----------------------------callback--------------------------------//

    @Override
    public void onFlowChange(int type, int selected) {
        // Type 16 plays next and 32 plays previous, each with the selected cover index; any other
        // type is ignored.
        switch (type) {
            case 16: {
                AudioPlayController.next(selected);
                break;
            }
            case 32: {
                AudioPlayController.prev(selected);
                break;
            }
        }
    }

    /**
     * lrc get callback
     */
    @Override
    public void onLyricGet(LyricData lyric) {
        log("onLyricGet lyric.......");
        // A lyric that found no local file and downloaded none arrives uninitialised and is shown
        // as state 2.
        if(lyric.isInitDone()){
            onLyricPerpared(lyric);
        }else{
            mPlayerView.updateLyricStateChange(2);
        }
    }

    public void onLyricPerpared(LyricData info) {
        if (info != null) { // normal
            mPlayerView.showLyric(info);
        }
    }

    public void onLyricStateChange(int lyricState) {
        mPlayerView.updateLyricStateChange(lyricState);
    }

	public void onUpdateTitles(String musicName, String artistName) {
	    log("onUpdateTitles ....");
        mPlayerView.updateMusicAndArtistName(musicName, artistName);
    }
	
	

    //-------------------------about interface--------------------------//

    @Override
    public void onBuffer(BufferEntry entry) {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPositionUpdate(int position) {
        // Only a changed position is forwarded, together with the last known duration.
        if (mPrePosition != position) {
            mPlayerView.updateLyricIndex(false,position, mDuration);
            mPrePosition = position;
        }
    }

    @Override
    public void onGetDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStoped() {
    }

    @Override
    public void onChange() {

    }

    


    @Override
    public void onPlayPositionChange(int position) {
        log("onPlayPositionChange...... position = " + position);
        // State 1 is sent on every position change. The view is prepared again only for a position
        // that differs from the last one, so a first change to position 0 does not trigger it.
        mPlayerView.updateLyricStateChange(1);
        if(mPreViewUpdatePos != position){
            mPreViewUpdatePos = position;
            prepareView();
        }
    }

    @Override
    public void onUpdate(int position, Playable2 playable) {
        log("onUpdate...... position = " + position);
    }
    
	@Override
	public void onMoveStart(){
		
	}
	
	@Override
	public void onMoving(){
		
	}
	
	@Override
	public void onMoveEnd(int toTime){
		// Seeks playback to the time at which the lyric drag ended.
		AudioPlayController.seek(toTime);
	}


}
