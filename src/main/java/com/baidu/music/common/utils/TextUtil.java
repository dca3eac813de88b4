/*
 * Text checks and cleanups: null-safe emptiness, regex validation of e-mail, mainland phone and QQ
 * numbers, a picture id from a url, and a trim that also drops full-width spaces. Each validator
 * returns false for null rather than throwing.
 */
package com.baidu.music.common.utils;

import java.util.regex.Pattern;

public class TextUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	// Mainland mobile numbers: 11 digits starting with 1, optionally with +86.
	private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1\\d{10}$");

	// QQ numbers: 5 to 11 digits, never starting with 0.
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean validateEmailAddress(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean validatePhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean validateQQNumber(String str) {
		return str != null && QQ.matcher(str).matches();
	}

	/**
	 * The picture id is the file name of the url without extension or query, e.g.
	 * "http://host/pic/item/ab12.jpg?x=1" gives "ab12". null gives null.
	 */
	public static String getIdFromUrl(String url) {
		if (isEmpty(url)) {
			// An empty string is returned as it is.
			return url;
		}
		String id = url;
		int end = id.indexOf('?');
		if (end >= 0) {
			id = id.substring(0, end);
		}
		// lastIndexOf gives -1 when there is no slash, so the whole string is kept.
		id = id.substring(id.lastIndexOf('/') + 1);
		int dot = id.lastIndexOf('.');
		// dot > 0 keeps a name that starts with its only dot, such as ".jpg", whole.
		if (dot > 0) {
			id = id.substring(0, dot);
		}
		return id;
	}

	/**
	 * Like String.trim, but also removes the full-width space (U+3000) an IME may type. null
	 * gives null.
	 */
	public static String trim(String str) {
		if (str == null) {
			return null;
		}
		int start = 0;
		int end = str.length();
		while (start < end && isBlank(str.charAt(start))) {
			start++;
		}
		while (end > start && isBlank(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isBlank(char c) {
		// c <= ' ' drops ASCII control characters as String.trim does. Character.isWhitespace also
		// covers U+3000 and other Unicode spaces, except the non-breaking ones.
		return c <= ' ' || c == '\u3000' || Character.isWhitespace(c);
	}
}
