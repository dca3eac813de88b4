/*
 * Holds an ordered list of PlayFile items with a current index and a PlayMode, and presents itself
 * as one Playable. Each track query (id, names, duration, paths, quality and so on) goes through
 * getPlayingFile and forwards to the file at mPlayingPos, falling back to a fixed empty value when
 * the list is empty. Callers fill the list with add, addAll, insert or changePlayList, then move
 * through it with nextIndex or previousIndex, which apply the play mode and store the result as
 * the new current index. Adding or removing items never adjusts mPlayingPos, so callers must keep
 * it in range.
 */
package com.baidu.music.common.audio.model;

import android.net.Uri;

import com.baidu.music.common.audio.player.IPlayer;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayList implements Playable {
    /**
     * Reported by getId when the list is empty, in place of a file id.
     */
    public final static int ID_PLAYLIST = -100000;
    
    private List<PlayFile> mPlayList = new ArrayList<PlayFile>();
    private String mName;
    /**
     * Index of the current file; starts at 0 and is changed only by setPlayingPos, nextIndex and
     * previousIndex.
     */
    private int mPlayingPos;
    /**
     * Starts as LOOP, so without a setPlayMode call nextIndex wraps from the last file back to the
     * first.
     */
    private PlayMode mPlayMode = PlayMode.LOOP;

    public PlayList(String name) {
        mName = name;
    }

    public void setName(String name) {
        mName = name;
    }
    
    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
    }
    
    public IPlayer getMusicPlayer() {
        Playable item = getPlayingFile();
        return item != null ? item.getMusicPlayer() : null;
    }

    @Override
    public int getId() {
        Playable item = getPlayingFile();
        return item != null ? item.getId() : ID_PLAYLIST;
    }

    @Override
    public String getSongName() {
        Playable item = getPlayingFile();
        return item != null ? item.getSongName() : "";
    }

    @Override
    public String getSingerName() {
        Playable item = getPlayingFile();
        return item != null ? item.getSingerName() : "";
    }

    @Override
    public String getAlbumName() {
        Playable item = getPlayingFile();
        return item != null ? item.getAlbumName() : "";
    }

    @Override
    public int getDuration() {
        Playable item = getPlayingFile();
        return item != null ? item.getDuration() : 0;
    }

    @Override
    public int getCurrentPos() {
        Playable item = getPlayingFile();
        return item != null ? item.getCurrentPos() : 0;
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    @Override
    public AudioLyric getLyric() {
        Playable item = getPlayingFile();
        return item != null ? item.getLyric() : null;
    }

    @Override
    public PlayList getPlayList() {
        return this;
    }

    @Override
    public String getSingerImagePath() {
        Playable item = getPlayingFile();
        return item != null ? item.getSingerImagePath() : "";
    }

    @Override
    public String getAlbumImagePath() {
        Playable item = getPlayingFile();
        return item != null ? item.getAlbumImagePath() : "";
    }

    @Override
    public int getEffect() {
        Playable item = getPlayingFile();
        return item != null ? item.getEffect() : 0;
    }

    /**
     * Empties this list, then copies in the other list's files. Passing this list itself leaves it
     * empty, because toList is read after clear has swapped in a new backing list.
     */
    public void changePlayList(PlayList playlist) {
        if (playlist != null) {
            clear();
            this.mPlayList.addAll(playlist.toList());
        }
    }
    
    public void addAll(List<PlayFile> playfiles) {
        if (playfiles != null) {
            mPlayList.addAll(playfiles);
        }
    }

    public void add(PlayFile playFile) {
        if (playFile != null) {
            mPlayList.add(playFile);
        }
    }

    /**
     * Removes the first file equal to the argument; mPlayingPos stays as it is, so afterwards it
     * may point at a different file or past the end.
     */
    public boolean remove(PlayFile playFile) {
        if (playFile != null && mPlayList.contains(playFile)) {
            return mPlayList.remove(playFile);
        }
        return false;
    }

    public void insert(int index, PlayFile playable) {
        if (playable != null) {
            // Out-of-range indexes are clamped rather than rejected: with 3 files, index -2
            // inserts at the front and index 7 appends at position 3.
            if (index < 0) {
                index = 0;
            } else if (index > mPlayList.size()) {
                index = mPlayList.size();
            }
            mPlayList.add(index, playable);
        }
    }

    /**
     * The old list is emptied before the new one is swapped in, so a list obtained earlier from
     * toList is left empty too.
     */
    public void clear() {
        mPlayList.clear();
        mPlayList = null;
        mPlayList = new ArrayList<PlayFile>();
    }

    @Override
    public void release() {
        // Each file is released before the list is dropped; the current index is not reset.
        for (int i = 0; i < mPlayList.size(); i++) {
            Playable item = mPlayList.get(i);
            item.release();
        }
        mPlayList.clear();
        mPlayList = null;
        mPlayList = new ArrayList<PlayFile>();
    }

    public String getPlayListName() {
        return mName;
    }

    /**
     * Returns the live backing list, so changes made through it change this playlist until clear
     * or release swaps in a new one.
     */
    public List<PlayFile> toList() {
        return mPlayList;
    }

    public PlayFile getPlayingFile() {
        // Needs mPlayingPos within 0..size-1 whenever the list is non-empty; otherwise List.get
        // throws IndexOutOfBoundsException.
        return mPlayList.size() != 0 ? mPlayList.get(mPlayingPos) : null;
    }

    public void setPlayingPos(int playingPos) {
        mPlayingPos = playingPos;
    }

    public int getPlayingPos() {
        return mPlayingPos;
    }

    public Playable getPlayable(int pos) {
        // Null for a position at or past the end; a negative position is not checked and makes get
        // throw.
        return mPlayList.size() > pos ? mPlayList.get(pos) : null;
    }

    @Override
    public PlayType getPlayerType() {
        Playable item = getPlayingFile();
        return item != null ? item.getPlayerType() : null;
    }

    @Override
    public String getFilePath() {
        Playable item = getPlayingFile();
        return item != null ? item.getFilePath() : null;
    }

    @Override
    public long getFileSize() {
        Playable item = getPlayingFile();
        return item != null ? item.getFileSize() : 0;
    }

    @Override
    public String getFileExtension() {
        Playable item = getPlayingFile();
        return item != null ? item.getFileExtension() : "";
    }

    @Override
    public int getBitrate() {
        Playable item = getPlayingFile();
        return item != null ? item.getBitrate() : 0;
    }

    @Override
    public Uri getFileUri() {
        Playable item = getPlayingFile();
        return item != null ? item.getFileUri() : null;
    }

    @Override
    public AudioQuality getQuality() {
        Playable item = getPlayingFile();
        return item != null ? item.getQuality() : null;
    }

    @Override
    public int getPreloadSize() {
        Playable item = getPlayingFile();
        return item != null ? item.getPreloadSize() : 0;
    }

    public int nextIndex() {
        int position = 0;
        int size = mPlayList.size();
        // Example with 5 files at index 4: ORDER stays on 4, LOOP wraps to 0, SINGLE stays on 4.
        // On an empty list ORDER and LOOP both give 0.
        switch (mPlayMode) {
        case ORDER:
            position = mPlayingPos + 1;
            position = position >= size ? Math.max(size - 1, 0) : position;
            break;
        case LOOP:
            position = mPlayingPos + 1;
            position = position >= size ? 0 : position;
            break;
        case RANDOM:
            // Random.nextInt throws IllegalArgumentException when size is 0, so RANDOM needs a
            // non-empty list; with one file the loop exits at once with 0.
            Random random = new Random();
            // pick a different song when there is more than one to choose from
            do {
                position = random.nextInt(size);
            } while(size > 1 && position == mPlayingPos);
            break;
        case SINGLE:
            position = mPlayingPos;
            break;
        default:
            break;
        }
        // The chosen index becomes the current one, so getPlayingFile and every delegating getter
        // follow it at once.
        mPlayingPos = position;
        return mPlayingPos;
    }

    public int previousIndex() {
        int position = 0;
        int size = mPlayList.size();
        // Example with 5 files at index 0: ORDER stays on 0, LOOP wraps to 4. On an empty list
        // both give 0.
        switch (mPlayMode) {
        case ORDER:
            position = mPlayingPos - 1;
            position = position < 0 ? 0 : position;
            break;
        case LOOP:
            position = mPlayingPos - 1;
            position = position < 0 ? Math.max(size - 1, 0) : position;
            break;
        case RANDOM:
            Random random = new Random();
            // pick a different song when there is more than one to choose from
            do {
                position = random.nextInt(size);
            } while(size > 1 && position == mPlayingPos);
            break;
        case SINGLE:
            position = mPlayingPos;
            break;
        default:
            break;
        }
        mPlayingPos = position;
        return mPlayingPos;
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        Playable item = getPlayingFile();
        return item != null ? item.getFileDescriptor() : null;
    }

    @Override
    public String toString() {
        return "PlayList [mPlayList=" + mPlayList + ", mName=" + mName
                + ", mPlayingPos=" + mPlayingPos + ", mPlayMode=" + mPlayMode
                + "]";
    }
}
