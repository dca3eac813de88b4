/*
 * Abstract base for audio effects. It keeps the player given at construction in mPlayer so
 * subclasses can use it.
 */
package com.baidu.music.common.audio.effect;

import com.baidu.music.common.audio.player.IPlayer;

public abstract class BaseEffect implements IEffect {
	protected IPlayer mPlayer;

	public BaseEffect(IPlayer player) {
		mPlayer = player;
	}
}
