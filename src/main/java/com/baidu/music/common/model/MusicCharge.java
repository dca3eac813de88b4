/*
 * Holds the message and URL that parse reads from the "msg" and "url" keys of a JSON object.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class MusicCharge extends BaseObject {

	public static final String ERROR_NOTIFY_MESSAGE = "error_notify_messgae";
	public static final String ERROR_URL_DETAIL = "error_url_detail";

	public String mMsg;
	public String mUrl;

	public MusicCharge() {

	}

	protected void parse(JSONObject obj) {
		mMsg = obj.optString("msg");
		mUrl = obj.optString("url");
	}
}
