/*
 * Turns a second count into a duration string through one Formatter that writes into a shared
 * StringBuilder, and names the current part of the day from the hour.
 */
package com.baidu.music.common.utils;

import android.content.Context;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {
	private static StringBuilder sFormatBuilder = new StringBuilder();
	private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
	private static final Object[] sTimeArgs = new Object[5];
	/**
	 * Half-open hour ranges [start, end) that cover 0 to 24 without gaps. Row i picks dayzone
	 * entry i, so hour 12 falls in {10, 13} at index 3.
	 */
	static int[][] zoneRange = { 
		{ 0, 2 }, 
		{ 2, 5 }, 
		{ 5, 10 },
		{ 10, 13 }, 
		{ 13, 17 }, 
		{ 17, 19 }, 
		{ 19, 22 },
		{ 22, 24 } };

	public static String makeTimeString(Context context, long secs) {
		if (secs == 0) {
			return "0:00";
		} 

		String durationformat = context.getString(secs < 3600 ? R.string.common_format_short_duration_time
				: R.string.common_format_long_duration_time);

		// The builder is shared, so earlier output must be cleared first.
		sFormatBuilder.setLength(0);

		final Object[] timeArgs = sTimeArgs;

		// With 3725 seconds the five arguments are 1, 62, 2, 3725 and 5, and the chosen format
		// string picks which ones to show.
		timeArgs[0] = secs / 3600;
		timeArgs[1] = secs / 60;
		timeArgs[2] = (secs / 60) % 60;
		timeArgs[3] = secs;
		timeArgs[4] = secs % 60;

		return sFormatter.format(durationformat, timeArgs).toString();
	}

	public static String getDayZoneName() {
		String[] dayZoneName = BaseApplication.getAppContext()
				.getResources().getStringArray(R.array.dayzone);
		int dayhour = getDayZoneHour();
		int zoneHour = -1;
		for (int i = 0; i < zoneRange.length; i++) {
			if (dayhour >= zoneRange[i][0] && dayhour < zoneRange[i][1]) {
				zoneHour = i;
				break;
			}
		}
		// If no range matched or the array is shorter than the index, this returns an empty
		// string.
		return (zoneHour < dayZoneName.length && zoneHour >= 0) ? dayZoneName[zoneHour]
				: "";
	}

	private static int getDayZoneHour() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY);
	}
}
