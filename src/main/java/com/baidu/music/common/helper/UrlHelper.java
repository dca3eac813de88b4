/*
 * Builds a small-picture JPEG URL by inserting a hash into a fixed path, and returns empty input
 * unchanged.
 */
package com.baidu.music.common.helper;

import com.baidu.music.common.utils.TextUtil;

public class UrlHelper {

	/**
	 * 获取小图地址
	 */
	public static String getSmallPictureUrl(String pictureHash) {
		if (TextUtil.isEmpty(pictureHash)) {
			return pictureHash;
		}
		return "http://images.example/ting/pic/item/" + pictureHash + ".jpg";
	}
}
