/*
 * Holds request parameter values: the quality codes sent as "ucf", a read-only table from the
 * SystemSetting audio strategy to those codes, and the "res" source codes.
 */
package com.baidu.music.common.config;

import com.baidu.music.common.preference.SystemSetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {

	/**
	 * Values of the song-info request parameters.
	 */
	public static final class HTTP_SERVER_PARAM {
		/** "ucf": let the server choose the audio quality. */
		public static final Integer USER_AUDIO_AUTO = 0;

		/** "ucf": low audio quality. */
		private static final Integer USER_AUDIO_LOW = 1;

		/** "ucf": high audio quality. */
		private static final Integer USER_AUDIO_HIGH = 2;

		/** The "ucf" value of each SystemSetting audio quality strategy. */
		public static final Map<Integer, Integer> USER_AUDIO_QUALITY;

		static {
			// The table is filled once in this static block and wrapped unmodifiable, so callers
			// can only look values up. A strategy not in it gives null from get.
			Map<Integer, Integer> quality = new HashMap<Integer, Integer>();
			quality.put(SystemSetting.AUDIO_STRATEGY_AUTO, USER_AUDIO_AUTO);
			quality.put(SystemSetting.AUDIO_STRATEGY_LOW, USER_AUDIO_LOW);
			quality.put(SystemSetting.AUDIO_STRATEGY_HIGHT, USER_AUDIO_HIGH);
			USER_AUDIO_QUALITY = Collections.unmodifiableMap(quality);
		}

		/**
		 * "res": where the song is requested from.
		 */
		public static final class RES_STATUS {
			/** A song played from the online lists. */
			public static final Integer NORMAL = 0;

			/** A song played from the offline (cloud) list. */
			public static final Integer CLOUD = 1;
		}
	}
}
