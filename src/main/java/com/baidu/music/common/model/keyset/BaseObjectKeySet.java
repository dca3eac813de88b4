/*
 * Holds, as constants, the JSON key names of the error fields that every server answer shares, so
 * subclasses and parsers reuse them.
 */
package com.baidu.music.common.model.keyset;

/**
 * Keys every server object carries. The key sets of the models extend this class, so the
 * common keys are written once.
 */
public class BaseObjectKeySet {
	/**
	 * Same values as BaseObject.ERROR_TAG and BaseObject.ERROR_DESP.
	 */
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_MSG = "error_msg";
}
