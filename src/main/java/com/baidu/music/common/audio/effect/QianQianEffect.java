/*
 * Holds effect settings in memory for one player and does no audio processing itself: each setter
 * stores its value and the matching getter returns it. Array arguments are cloned on the way in,
 * so later edits to the caller's array do not change the stored copy. The EQ band-level and
 * preset-name arrays are created lazily on their first write. Each is sized from the band or
 * preset count at that moment, so those counts must be set first.
 */
package com.baidu.music.common.audio.effect;

import com.baidu.music.common.audio.player.IPlayer;

public class QianQianEffect extends BaseEffect {

	private short[] mEQBandLevel;

	private short mSurroundLevel;

	private int[] mEQBandLevelRange;

	private int[] mSurroundLevelRange;

	private int[] mBassLevelRange;

	private int[] mBalanceLevelRange;

	private int[] mFreqValueRange;

	private short mEQNumberOfBands;

	private short mBalanceLevel;

	private short mBassLevel;

	private short mEQNumbersOfPresets;

	private int[] mEQLevels;

	private int[] mFreqData;

	private String[] mEQPresetName;

	public QianQianEffect(IPlayer player) {
		super(player);
	}

	@Override
	public short getBalanceLevel() {
		return mBalanceLevel;
	}

	@Override
	public short getBassLevel() {
		return mBassLevel;
	}

	@Override
	public short getSurroundLevel() {
		return mSurroundLevel;
	}

	@Override
	public void setBalanceLevel(short levels) {
		mBalanceLevel = levels;

	}

	@Override
	public void setBalanceLevelRange(int[] range) {
		mBalanceLevelRange = range.clone();
	}

	@Override
	public void setBassLevel(short levels) {
		mBassLevel = levels;
	}

	@Override
	public void setBassLeveRange(int[] range) {
		mBassLevelRange = range.clone();
	}

	@Override
	public void setEQNumberOfBands(short bands) {
		mEQNumberOfBands = bands;
	}

	@Override
	public void setEQCurrentPreset(short presets) {

	}

	@Override
	public void setEQBandLevel(short band, short level) {
		if (mEQBandLevel == null) {
			// Sized once from mEQNumberOfBands, so setEQNumberOfBands must run before the first
			// band write. A later change to the count does not resize the array, and a band
			// outside its size throws ArrayIndexOutOfBoundsException.
			mEQBandLevel = new short[mEQNumberOfBands];
		}
		mEQBandLevel[band] = level;
	}

	@Override
	public void setEQBandLevelRange(int[] range) {
		mEQBandLevelRange = range.clone();
	}

	@Override
	public void setEQLevels(int[] levels) {
		mEQLevels = levels.clone();
	}

	@Override
	public void setEQNumberOfPresets(short presetCount) {
		mEQNumbersOfPresets = presetCount;
	}

	@Override
	public void setEQPresetName(short preset, String name) {
		if (mEQPresetName == null) {
			// Uses the same lazy sizing as the band levels, taking the preset count that
			// setEQNumberOfPresets set before the first name arrives.
			mEQPresetName = new String[mEQNumbersOfPresets];
		}
		mEQPresetName[preset] = name;
	}

	@Override
	public void setFreqValueRange(int[] range) {
		mFreqValueRange = range.clone();
	}

	@Override
	public void setFreqData(int[] freqs) {
		mFreqData = freqs.clone();
	}

	@Override
	public void setSurroundLevel(short levels) {
		mSurroundLevel = levels;
	}

	@Override
	public void setSurroundLevelRange(int[] range) {
		mSurroundLevelRange = range.clone();
	}

	@Override
	public int[] getEQLevels() {
		// Returns the stored clone itself, so callers can change it in place; it is null until
		// setEQLevels runs.
		return mEQLevels;
	}

	@Override
	public short getEQNumberOfBands() {
		return mEQNumberOfBands;
	}

	@Override
	public short getEQNumberOfPresets() {
		return mEQNumbersOfPresets;
	}

	@Override
	public short getEQBandLevel(short band) {
		// Throws NullPointerException if no band level has been set yet, because the array is only
		// created by setEQBandLevel.
		return mEQBandLevel[band];
	}

}
