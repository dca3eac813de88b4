/*
 * Holds the global play mode in static state, loaded from PlayModeSetting when the class is
 * initialised. Every change is saved back and pushed to registered listeners. computeNext and
 * computePrev turn a current position, a step and a list size into the next or previous index for
 * the active mode, reading Playlist2 when only a step is given. Random mode walks a shuffled order
 * array that is built lazily on first use and kept until reset() clears it.
 */
package com.baidu.music.audio.model;

import com.baidu.music.common.R;
import com.baidu.music.common.helper.TipHelper;
import com.baidu.music.common.preference.PlayModeSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * 播放模式工具类
 * 
 */
public class PlayMode2 {

	public interface OnPlayModeChangedListener {
		public void onPlayModeChanged(int newMode);
	}
	
	public static final int LOOP = 0;// 循环模式
	public static final int ORDER = 3;// 顺序播放
	public static final int RANDOM = 2;// 随机模式
	public static final int SINGLE = 1;// 单首循环

	/**
	 * Initial value only; the static block replaces it with the saved mode.
	 */
	private static int mode = PlayMode2.LOOP;// 当前模式
	private static PlayModeSetting setting = new PlayModeSetting();

	private static List<OnPlayModeChangedListener> mListenerList = new ArrayList<OnPlayModeChangedListener>();
	
	static {
		mode = setting.loadPlayMode();
	}

	public static void addPlayModeChangedListener(OnPlayModeChangedListener listener) {
		// contains() stops the same listener from being registered twice and then notified twice.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public static void removePlayModeChangedListener(OnPlayModeChangedListener listener) {
		mListenerList.remove(listener);
	}

	public static int getPlayMode() {
		return mode;
	}

	/**
	 * The mode is saved before listeners run, so a listener that reads the setting sees the new
	 * value.
	 */
	public static void setPlayMode(int data) {
		mode = data;
		setting.savePlayMode(mode);
		
		for (int i = 0; i < mListenerList.size(); ++i) {
			OnPlayModeChangedListener listener = mListenerList.get(i);
			if (listener != null) {
				listener.onPlayModeChanged(data);
			}			
		}
	}
	
	/**
	 * 切换列表播放模式
	 * @return 新的模式
	 */
    public static int toggle(){
        // Cycles 0 to 1 to 2 and back to 0 (LOOP, SINGLE, RANDOM). From ORDER (3), it moves to 1.
        mode = (mode + 1) % 3;
        setPlayMode(mode);
        return mode;
    }

	/**
	 * 根据播放模式来返回下一首的位置
	 * 
	 * @param current
	 *            当前播放位置
	 * @param skip
	 *            跳转步长
	 * @param size
	 *            列表大小
	 * @return -1 无下一首
	 */
	protected static int computeNext(int current, int skip, int size) {
		int res = -1;
		if (size == 0) {
			res = -1;
		} else {
			switch (mode) {
			case LOOP:
				// Adding size keeps a negative step non-negative before the modulus. For example,
				// current 4, skip 1 and size 5 wrap to 0.
				res = (current + skip + size) % size;
				break;
			case RANDOM:
				res = next(current, size, skip);
				break;
			case SINGLE:
				res = current;
				break;
			case ORDER:
				// Gives -1 at the end instead of wrapping. With size 5 and skip 1, current 4
				// yields -1.
				if (current >= size - skip) {
					res = -1;
				} else {
					res = current + skip;
				}
				break;
			// An unknown mode leaves res at -1, which callers read as no next track.
			default:
				break;
			}
		}
		return res;
	}

	/**
	 * 根据播放模式来返回上一首的位置
	 * 
	 * @param current
	 *            当前播放位置
	 * @param skip
	 *            跳转步长
	 * @param size
	 *            列表大小
	 * @return -1 无上一首
	 */
	protected static int computePrev(int current, int skip, int size) {
		int res = -1;
		if (size == 0) {
			res = -1;
		} else {
			switch (mode) {
			case LOOP:
				// Wraps backwards. Current 0, skip 1 and size 5 give 4.
				res = (current - skip + size) % size;
				break;
			case RANDOM:				
				res = prev(current, size, skip);				
				break;
			case SINGLE:
				res = current;
				break;
			case ORDER:
				// Only current 0 or below gives -1; otherwise it steps back by skip.
				if (current <= 0) {
					res = -1;
				} else {
					res = current - skip;
				}
				break;
			default:
				break;
			}
		}
		return res;
	}

	/**
	 * 返回下一首的位置
	 * 
	 * @param skip
	 *            跳转步长
	 * @return -1 则表示无下一首
	 */
	protected static int computeNext(int skip) {
		int current = Playlist2.getCurrentPosition();
		int size = Playlist2.size();
		return computeNext(current, skip, size);
	}

	/**
	 * 返回上一首的位置
	 * 
	 * @param skip
	 *            跳转步长
	 * @return -1 则表示无上一首
	 */
	protected static int computePrev(int skip) {
		int current = Playlist2.getCurrentPosition();
		int size = Playlist2.size();
		return computePrev(current, skip, size);
	}

	public static void showPlayMode() {
		int resId = R.string.play_mode_loop;
		switch (mode) {
		case LOOP:
			resId = R.string.play_mode_loop;
			break;
		case ORDER:
			resId = R.string.play_mode_loop;
			break;
		case RANDOM:
			resId = R.string.play_mode_random;
			break;
		case SINGLE:
			resId = R.string.play_mode_repeate_one;
			break;
		default:
			break;
		}
		TipHelper.showToastTip(resId);
	}	

    private static int mRandomPositions[];

    /**
     * Returns the slot in the shuffled order that holds the given track index. If the index is
     * absent or the array is null, it returns 0.
     */
    private static int findRandomPosition(int data) {
        int res = 0;
        if(mRandomPositions != null) {
        	for(int i=0; i<mRandomPositions.length; ++i) {
        		if(data == mRandomPositions[i]) {
        			res = i;
        			break;
        		}
        	}
        }
        return res;
    }

    /**
     * The order array takes its length from the first call and keeps it until reset(). From the
     * slot of pos it moves one forward, wrapping from the last slot to the first.
     */
    public static int next(int pos, int size, int skip) {
        if(mRandomPositions == null) {
        	mRandomPositions = new int[size];         
        	createRandomPositions();
        }        
        int pos1 = findRandomPosition(pos);
        int res = 0;
        pos1++;
        if (pos1 >= mRandomPositions.length) {
			pos1 = 0;
		}
        res = mRandomPositions[pos1];
        return res;
    }
    
    /**
     * Same as next, but moves one slot back, wrapping from the first slot to the last.
     */
    public static int prev(int pos, int size, int skip) {
        if(mRandomPositions == null) {
        	mRandomPositions = new int[size];         
        	createRandomPositions();
        }        
        int pos1 = findRandomPosition(pos);
        int res = 0;
        pos1--;
        if (pos1 < 0) {
			pos1 = mRandomPositions.length - 1;
		}
        res = mRandomPositions[pos1];
        return res;
    }

    /**
     * Starts from the identity order 0..length-1, then makes length swap attempts between randomly
     * chosen slots. A pair that picks the same slot twice is skipped.
     */
    private static void createRandomPositions() {
        Random r = new Random();
		int pos1, temp1, temp2;
        for(int i=0; i<mRandomPositions.length; ++i) {
            mRandomPositions[i] = i;
        }
        
        // 随机交换位置，列表只有一首时以 1 为模避免除零
        for(int j=0; j<mRandomPositions.length; ++j) {
            temp1 = Math.abs(r.nextInt()) % (mRandomPositions.length - 1 != 0 ? mRandomPositions.length - 1 : 1);
            temp2 = Math.abs(r.nextInt()) % (mRandomPositions.length - 1 != 0 ? mRandomPositions.length - 1 : 1);
            if (temp1 != temp2) {
                pos1 = mRandomPositions[temp1];
                mRandomPositions[temp1] = mRandomPositions[temp2];
                mRandomPositions[temp2] = pos1;
            }
        }
    }
    
    /**
     * Clearing the array forces the next random move to rebuild it with the current list size.
     */
    public static void reset() {
		if (mRandomPositions != null) {
			mRandomPositions = null;
		}
	}
}
