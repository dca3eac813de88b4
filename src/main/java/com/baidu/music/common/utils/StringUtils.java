/*
 * String helpers, chiefly pinyin spelling for sort keys, done with an ICU transliterator created
 * lazily and shared by all callers.
 */
package com.baidu.music.common.utils;

import android.icu.text.Transliterator;

public class StringUtils {
	/**
	 * Created on first use and then kept. It is only touched inside the synchronized
	 * getPinyinString, so one thread uses it at a time.
	 */
	private static Transliterator sPinyin;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Spells Chinese characters in pinyin without tones and leaves other text as it is, e.g.
	 * "周杰伦" gives "zhou jie lun". Used as the sort key of titles, albums and artists.
	 */
	public static synchronized String getPinyinString(String str) {
		if (sPinyin == null) {
			// Han-Latin turns Chinese into pinyin with tone marks, then Latin-ASCII reduces the
			// marked letters to plain ASCII.
			sPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sPinyin.transliterate(str);
	}

	/**
	 * The index letter of a sort key: A-Z in upper case, '#' for anything else.
	 */
	public static char formatFirstLetter(char c) {
		char upper = Character.toUpperCase(c);
		// Only ASCII letters qualify; digits and accented letters such as 'é' give '#'.
		if (upper >= 'A' && upper <= 'Z') {
			return upper;
		}
		return '#';
	}

	public static String md5s(String str) {
		return MD5Util.encode(str);
	}

	public static String replace(String text, String target, String replacement) {
		if (text == null) {
			return null;
		}
		return text.replace(target, replacement);
	}
}
