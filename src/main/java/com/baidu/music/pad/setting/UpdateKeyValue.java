/*
 * Persists two update values under their own names: each getter calls fill with the field's name
 * before returning the field, and each setter assigns the field and then calls save with that same
 * name.
 */
package com.baidu.music.pad.setting;

import com.baidu.music.common.preference.KeyValue;

public class UpdateKeyValue extends KeyValue {
	private boolean hasDownloaded;
	private String downloadUrl;

	public boolean isHasDownloaded() {
		fill("hasDownloaded", this);
		return hasDownloaded;
	}

	public void setHasDownloaded(boolean hasDownloaded) {
		this.hasDownloaded = hasDownloaded;
		save("hasDownloaded", this);
	}

	public String getDownloadUrl() {
		fill("downloadUrl", this);
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		save("downloadUrl", this);
	}
}
