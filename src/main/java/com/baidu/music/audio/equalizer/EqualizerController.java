/*
 * Maps a requested equalizer type to the type to apply, reading the user's auto-adapt flag and
 * stored level from SystemSetting. It also turns replay gain between decimal strings, doubles and
 * integer levels scaled by 100, and reads the user's saved custom equalizer band levels. All
 * methods are static and keep no state of their own.
 */
package com.baidu.music.audio.equalizer;

import com.baidu.music.common.model.Music;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.utils.StringUtils;

import java.util.ArrayList;

public class EqualizerController {

    /**
     * Negative input gives EQUALIZER_DEFAULT (99) before any setting is read. With auto-set on, 0
     * or anything above BASS_BOOST (9) also becomes 99, while 1 to 9 pass through. With auto-set
     * off, the input is replaced by the stored level.
     */
    public static int getEqualizerType(int equalizerType){
        if(equalizerType < 0){
            return EqualizerConfig.EQUALIZER_DEFAULT;
        }
        if(SystemSetting.getInstance().isEqualizerAutoSet()){
            if(equalizerType > EqualizerConfig.BASS_BOOST){
                equalizerType = EqualizerConfig.EQUALIZER_DEFAULT;
            }else if(equalizerType == EqualizerConfig.NONE){
                equalizerType = EqualizerConfig.EQUALIZER_DEFAULT;
            }
        }else{
            equalizerType = SystemSetting.getInstance().getEqulaizerLevel();
        }
        return equalizerType;
    }

	
    public static int getSurroundLevel(){
    	int angle = SystemSetting.getInstance().getSurroundEffectLevel();
    	return getSurroundLevel(angle);
    }

    /**
     * Returns 0 for every angle, so both overloads yield 0.
     */
    public static int getSurroundLevel(int angle){
    	return 0;
    }
    
    /**
     * Scales by REPLAYGAIN_MODULUS and truncates toward zero, so 0.5 gives 50. Any negative gain
     * uses REPLAYGAIN_DEFAULT instead.
     */
    public static int getReplayGainLevel(double replayGain){
        if(replayGain < 0){
            return (int)(EqualizerConfig.REPLAYGAIN_DEFAULT * EqualizerConfig.REPLAYGAIN_MODULUS);
        }
        return (int)(replayGain * EqualizerConfig.REPLAYGAIN_MODULUS);
    }

    /**
     * Null, empty or unparsable text falls back to REPLAYGAIN_DEFAULT rather than throwing.
     */
    public static double DoubleReplayGainLevel(String replayGainLevel){
        double replayGain = EqualizerConfig.REPLAYGAIN_DEFAULT;
        try {
            if(!StringUtils.isEmpty(replayGainLevel)){
                replayGain = Double.parseDouble(replayGainLevel);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            replayGain = EqualizerConfig.REPLAYGAIN_DEFAULT;
        }
        return replayGain;
    }

	public static void getOfflineEqulizerValue(Music music) {
		if (music == null)
		{
			return;
		}
	}

	/**
	 * Always returns exactly 10 band levels. Stored entries past the tenth are ignored, and
	 * missing slots are 0. Each entry is parsed as a short, so text that is not a number or lies
	 * outside the short range becomes 0.
	 */
	public static int[] getCustomLevels() {
		int[] levels = new int[10];
		ArrayList<String> customList = SystemSetting.getInstance()
				.getCustomEQList();

		if (customList == null || customList.isEmpty()) {
			for (int i = 0; i < 10; i++) {
				levels[i] = 0;
			}
		}else if(customList.size() >= 10){
			for (int i = 0; i < 10; i++) {
				try {
					levels[i] = Short.parseShort(customList.get(i));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					levels[i] = 0;
				}
			}
		}else{
			for (int i = 0; i < 10; i++) {
				try {
					if(i<customList.size()){
						levels[i] = Short.parseShort(customList.get(i));
					}else{
						levels[i] = 0;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					levels[i] = 0;
				}
			}
		}
		return levels;
	}

}
