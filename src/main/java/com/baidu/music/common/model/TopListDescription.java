/*
 * A description record for a chart, with id, content and type strings read from the JSON keys of
 * the same names. The memory estimate is the sum of their lengths, with null counting as 0.
 */
package com.baidu.music.common.model;

import org.json.JSONObject;

public class TopListDescription extends BaseObject {

	public String id;
	public String content;
	public String type;

	@Override
	public String toString() {
		return "TopListDescription [id=" + id + ", content=" + content
				+ ", type=" + type + "]";
	}
	
	@Override
	public long calculateMemSize() {
		long size = 0;
		size += (id == null ? 0 : id.length());
		size += (content == null ? 0 : content.length());
		size += (type == null ? 0 : type.length());
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		id = obj.optString("id");
		content = obj.optString("content");	
		type = obj.optString("type");			
	}
}
