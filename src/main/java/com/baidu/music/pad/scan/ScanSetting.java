/*
 * Lazily created singleton that holds scan options in the KeyValue store. Each getter calls fill
 * with its key before returning the field, and each setter assigns the field and then saves it
 * under the same key.
 */
package com.baidu.music.pad.scan;

import com.baidu.music.common.preference.KeyValue;

public class ScanSetting extends KeyValue {

	private String filterFileDirectorys;
	/**
	 * These initial values are what the getters return if fill leaves the fields unchanged.
	 */
	private int minLength = 500;
	private boolean isOpenFilter = true;

	private static ScanSetting mInstance;

	private ScanSetting() {
	}

	public static ScanSetting getInstance() {
		if (mInstance == null) {
			mInstance = new ScanSetting();
		}
		return mInstance;
	}

	public int getMinLength() {
		fill("minLength", this);
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
		save("minLength", this);
	}

	public boolean isOpenFilter() {
		fill("isOpenFilter", this);
		return isOpenFilter;
	}

	public void setOpenFilter(boolean isOpenFilter) {
		this.isOpenFilter = isOpenFilter;
		save("isOpenFilter", this);
	}

	public void addFilterDirectory(String dir) {

	}

	public String[] getFilterDirectorys() {
		return null;
	}
}
