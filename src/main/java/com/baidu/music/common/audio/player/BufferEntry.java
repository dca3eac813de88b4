/*
 * Thread-safe record of a streamed song's download progress. The writer calls update for each
 * chunk and setEnd when done, and readers use the getters. Every method synchronizes on the entry,
 * so update changes its three fields together and a reader never sees the id of one call with the
 * sizes of another.
 */
package com.baidu.music.common.audio.player;

/**
 * How much of a streamed song is downloaded: mCurrent of mMax bytes for the song mId. The stream
 * player updates one entry as the data comes in; setEnd(true) marks the download finished.
 */
public class BufferEntry {

	private String mId;
	private long mCurrent;
	private long mMax;
	private boolean mEnd;

	/**
	 * A new song (another id) starts unfinished again.
	 */
	public synchronized void update(String id, long current, long max) {
		if (mId == null || !mId.equals(id)) {
			mEnd = false;
		}
		mId = id;
		mCurrent = current;
		mMax = max;
	}

	public synchronized long getCurrent() {
		return mCurrent;
	}

	public synchronized long getMax() {
		return mMax;
	}

	public synchronized void setEnd(boolean end) {
		mEnd = end;
	}

	@Override
	public synchronized String toString() {
		return "BufferEntry [mId=" + mId + ", mCurrent=" + mCurrent + ", mMax=" + mMax
				+ ", mEnd=" + mEnd + "]";
	}
}
