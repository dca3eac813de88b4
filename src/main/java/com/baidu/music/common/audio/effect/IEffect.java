/*
 * Contract for an audio effect's settings: balance, bass, surround and EQ levels with their
 * allowed ranges, EQ band and preset counts, preset names and frequency data. Ranges and whole
 * level lists pass as int arrays, and single levels, counts and indexes pass as shorts. The counts
 * set here decide how many bands and presets an implementation can hold.
 */
package com.baidu.music.common.audio.effect;

public interface IEffect {

	public void setBalanceLevelRange(int[] range);

	public void setBassLeveRange(int[] range);

	public void setSurroundLevelRange(int[] range);

	public void setEQBandLevelRange(int[] range);

	public void setBalanceLevel(short levels);

	public void setBassLevel(short levels);

	public void setSurroundLevel(short levels);

	public void setEQNumberOfBands(short bands);

	public void setEQCurrentPreset(short presets);

	public void setEQPresetName(short preset, String name);

	public void setEQNumberOfPresets(short presetCount);

	public void setEQBandLevel(short band, short level);

	public short getEQBandLevel(short band);

	public short getEQNumberOfPresets();

	public short getEQNumberOfBands();

	public int[] getEQLevels();

	public void setEQLevels(int[] levels);

	public void setFreqValueRange(int[] range);

	public void setFreqData(int[] freqs);

	public short getBalanceLevel();

	public short getBassLevel();

	public short getSurroundLevel();
}
