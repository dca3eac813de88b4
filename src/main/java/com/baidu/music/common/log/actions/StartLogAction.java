/*
 * Records one app session as a "start" event: launch time, run length in seconds, system version,
 * local play count, and per-key page-view counts. increasePV counts hits in a map, and validate
 * flattens the map into listPV before the URL is built. Counts added after validate are therefore
 * not sent until validate runs again. clear resets the scalar fields but not the map, so page-view
 * counts keep growing across events.
 */
package com.baidu.music.common.log.actions;

import java.util.HashMap;
import com.baidu.music.common.utils.TextUtil;

import java.util.Iterator;
import java.util.Map;

public class StartLogAction extends BaseLogAction {
	public static final String ACTION_NAME = "start";
	public static final String KEY_LAUNCH_TIME = "lt";
	public static final String KEY_RAN_DURATION = "rd";
	public static final String KEY_SYSTEM_VERSION = "sv";
	public static final String KEY_LOCAL_PLAY_COUNT = "lp";
	public static final String KEY_LIST_PV = "listpv";//列表PV累积
	private long launchTime;
	private double ranDuration;
	private String systemVersion;
	private long localPlayCount;
	private String listPV;
	/**
	 * Maps each caller-supplied key to its hit count.
	 */
	private Map<String,Long> mPvMap = new HashMap<>();
	
	@Override
	public String toLogStrings() {
		// None of these values go through encodeParam, so systemVersion and listPV enter the URL
		// unencoded.
		String launchTimePart = new StringBuilder(KEY_LAUNCH_TIME).append("=").append(launchTime).append("&").toString();
		String ranDurationPart = new StringBuilder(KEY_RAN_DURATION).append("=").append(ranDuration).append("&").toString();
		String systemVersionPart = new StringBuilder(KEY_SYSTEM_VERSION).append("=").append(systemVersion).append("&").toString();
		String localPlayCountPart = new StringBuilder(KEY_LOCAL_PLAY_COUNT).append("=").append(localPlayCount).append("&").toString();
		String listPvPart = new StringBuilder(KEY_LIST_PV).append("=").append(listPV).toString();
		return launchTimePart + ranDurationPart + systemVersionPart + localPlayCountPart + listPvPart;
	}
	
	public void recordAppLaunch() {
		launchTime = System.currentTimeMillis();
	}
	
	/**
	 * Seconds since recordAppLaunch, e.g. 125000 ms gives rd=125.0.
	 */
	public void recordAppExit() {
		ranDuration = (double) (System.currentTimeMillis() - launchTime) / 1000d;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * After clear the count is INVALID, so the first call restarts from 0 and leaves 1.
	 */
	public void increaseLocalPlayCount() {
		if (localPlayCount == INVALID) {
			localPlayCount = 0;
		}
		++localPlayCount;
	}
	
	/**
	 * Calling this twice with "home" leaves home mapped to 2.
	 */
	public void increasePV(String key) {
		if(mPvMap.containsKey(key)) {
			long pv = mPvMap.get(key);
			mPvMap.put(key, ++pv);
		} else {
			mPvMap.put(key, 1L);
		}
	}

	/**
	 * Writes key@count$ for each entry, e.g. home@2$list@5$. HashMap iteration order applies, so
	 * the entry order is not fixed, and an empty map gives "".
	 */
	private void getPVlistString() {
		StringBuilder mListPv = new StringBuilder();
		Iterator<String> it = mPvMap.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			long pv = mPvMap.get(key);
			mListPv.append(key).append("@").append(pv).append("$");
		}
		listPV = mListPv.toString();
	}
	
	/**
	 * Fails only while launch time or run duration is INVALID. An INVALID play count becomes 0, so
	 * a session with no local plays still sends lp=0.
	 */
	@Override
	public boolean validate() {
		boolean ret = super.validate();
		getPVlistString();
		log(toString());
		if (TextUtil.isEmpty(systemVersion)) {
			systemVersion = "";
		}
		
		if (TextUtil.isEmpty(listPV)) {
			listPV = "";
		}
		if (launchTime == INVALID) ret = false;
		if (ranDuration == INVALID) ret = false;
		if (localPlayCount == INVALID) localPlayCount = 0;
		return ret;
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}
	
	@Override
	public void clear() {
		super.clear();
		launchTime = INVALID;
		ranDuration = INVALID;
		systemVersion = "";
		localPlayCount = INVALID;
		listPV = "";
	}

	@Override
	public String toString() {
		return "StartLogAction [launchTime=" + launchTime + ", ranDuration=" + ranDuration + ", systemVersion="
				+ systemVersion + ", localPlayCount=" + localPlayCount + ", listPV=" + listPV + ", mPvMap=" + mPvMap
				+ "]";
	}	
}
