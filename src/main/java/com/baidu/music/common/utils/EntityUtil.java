/*
 * Reads an Apache HttpClient entity body into a String. It unwraps gzip when the Content-Encoding
 * header says so, and falls back to UTF-8 when the entity declares no charset.
 */
package com.baidu.music.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class EntityUtil {
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * The body of entity as text, unzipped when it is gzip-encoded, decoded with the charset the
	 * entity names, else UTF-8.
	 */
	public static String toString(HttpEntity entity) throws IOException {
		String charset = EntityUtils.getContentCharSet(entity);
		if (charset == null) {
			charset = DEFAULT_CHARSET;
		}
		InputStream in = entity.getContent();
		if (in == null) {
			// An entity without content gives null, not an empty string.
			return null;
		}
		try {
			Header encoding = entity.getContentEncoding();
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				in = new GZIPInputStream(in);
			}
			return IOUtils.toString(in, charset);
		} finally {
			// in may now be the gzip wrapper, and closing it also closes the entity's own stream
			// beneath it.
			in.close();
		}
	}
}
