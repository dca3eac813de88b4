package com.baidu.music.pad.widget;

import android.annotation.SuppressLint;

import com.baidu.music.pad.UserFragment;
import com.baidu.music.uiaction.UIIntentEntry;

/**
 * Level Adapter
 */
@SuppressLint("NewApi")
public abstract class LevelAdapter {
	/**
	 * 得到下一级页面，默认返回 null
	 * 
	 * @param intent
	 *            UIIntentEntry
	 * @return 下一级Fragment
	 */
	public UserFragment getNextLevelFragment(UIIntentEntry intent){
		// Default when there is no next level; subclasses override.
		return null;
	}
}
