package com.baidu.music.common.model;

import com.baidu.music.common.cache.Cacheable;
import com.baidu.music.common.network.HttpHelper;
import com.baidu.music.common.utils.TextUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class of all value object. For the response data is different when
 * server stated several different error info. So we show error info to user
 * when data transport to client end.
 * 
 */
public class BaseObject implements Serializable, Cloneable, Cacheable {
	/**
	 * key for judge request error. int format.
	 */
	public static final String ERROR_TAG = "error_code";

	/**
	 * key for request error description. string format.
	 */
	public static final String ERROR_DESP = "error_msg";

	/** http request error code */
	public static final int ERROR_NETWORK_UNAVAILABLE = -900;
	public static final int ERROR_NETWORK_TIMEOUT = -901;
	public static final int ERROR_INVALID_DATA_FORMAT = -902;
	public static final int ERROR_INVALID_SERVER_STATE = -903;
	public static final int ERROR_MUSIC_CHARGED = 22465;
	public static final int ERROR_MUSIC_CHARGED2 = 22466;
	public static final int ERROR_INVALID_PARAMETER = -904;
	public static final int ERROR_AUTHORIZATION_FAIL = -905;
	public static final int ERROR_UNKNOWN_SERVER_ERROR = -906;
	public static final int ERROR_HTTP_REQUEST_ERROR = -907;
	public static final int ERROR_UNKNOWN_ERROR = -908;
	public static final int ERROR_MUSIC_UNLOGIN_USER = 22452;

	public static final int ERROR_FREQUENT = 22011;
	public static final int ERROR_PARAM = 22005;
	public static final int ERROR_CLOUD_FULL = 22331;
	public static final int ERROR_FAV_PLAYLIST = 22679;
	/** 海外IP的请求 */
	public static final int ERROR_FOREIGN_IP = 22463;

	/** Another error */
	public static final int NO_DATA = -800;
	/**
	 * OK and both SERVER_SUCCESS codes are the only values isAvailable accepts. The default
	 * NO_DATA marks an object that was never filled.
	 */
	public static final int OK = 50000;

	/** error code in server */
	public static final int SERVER_SUCCESS = 22000;
	public static final int SERVER_SUCCESS2 = 22322;

	/** afp */
	public static final int ERROR_AFP_DATA_INVALID = 22900;
	public static final int ERROR_AFP_SYS_BUSY = 22901;
	public static final int ERROR_AFP_SERVICE_CLOSED = 22902;
	public static final int ERROR_AFP_MATCH_FAIL = 22903;
	public static final int ERROR_AFP_PSVR_NORESULT = 22904;
	public static final int ERROR_AFP_OTHER_ERR = 22905;

	/** 缓存引起的 */
	public static final int ERROR_CACHE_TIMEOUT = 30000; // 缓存中的数据已过期

	public static final int ERROR_CACHE_UNCACHED = 30001; // 缓存未命中

	/** The error code about server return. */
	@SerializedName(ERROR_TAG)
	protected int mErrorCode = NO_DATA;

	/** The error description for user what happened on server. */
	@SerializedName(ERROR_DESP)
	protected String mErrorDescription;

	/** stores json string from server */
	private transient WeakReference<String> mJsonReference;

	/**
	 * Get error code from server. Default code is NO_DATA.
	 * 
	 * @return the mErrorCode
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	public boolean isAvailable() {
		return mErrorCode == OK || mErrorCode == SERVER_SUCCESS
				|| mErrorCode == SERVER_SUCCESS2;
	}

	public boolean isForeignIP() {
		return mErrorCode == ERROR_FOREIGN_IP;
	}

	/**
	 * Only the code goes back to NO_DATA; the error description is kept.
	 */
	public void resetState() {
		mErrorCode = NO_DATA;
	}

	/**
	 * Get error description.
	 * 
	 */
	public String getErrorDescription() {
		return mErrorDescription;
	}

	public void setErrorDescription(String msg) {
		mErrorDescription = msg;
	}

	/**
	 * Get reference that ref to json string.
	 * 
	 * @return reference to json string
	 */
	public WeakReference<String> getmJsonReference() {
		return mJsonReference;
	}

	/**
	 * Set reference of json string that parsed currently.
	 * 
	 * @param mJsonReference
	 *            reference to json string
	 */
	public void setmJsonReference(WeakReference<String> mJsonReference) {
		this.mJsonReference = mJsonReference;
	}

	/**
	 * Get json string currently.
	 * 
	 * @return string of json default return null .
	 */
	public String getJSON() {
		return mJsonReference != null ? mJsonReference.get() : null;
	}

	/** Common json parse for all value object . */
	public final void parse(String value) {

		// Empty or unparsable input only sets ERROR_INVALID_DATA_FORMAT and returns. The subclass
		// parse is skipped and the earlier fields stay.
		if (TextUtil.isEmpty(value)) {
			// set the error code if no data in current
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(value);
		} catch (JSONException exp) {
			setErrorCode(ERROR_INVALID_DATA_FORMAT);
			return;
		}

		// store the weak ref to json
		mJsonReference = new WeakReference<String>(value);

		// Without an "error_code" key, the previous code is kept, which is NO_DATA on a fresh
		// object.
		if (jsonObj.has(ERROR_TAG)) {
			int code = jsonObj.optInt(ERROR_TAG);
			setErrorCode(code);
		}

		if (jsonObj.has(ERROR_DESP)) {
			setErrorDescription(jsonObj.optString(ERROR_DESP));
		}

		// The code and description must be set before this call, and the subclass parse runs after
		// it, last.
		HttpHelper.parseSeverError(this);

		parse(jsonObj);
	}

	/** Parsing json string to value object. */
	protected void parse(JSONObject json) {
	}

	/**
	 * Describes the error code and description.
	 * 
	 * @see Object#toString()
	 */
	public String toString() {
		return "BaseObject [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + "]";
	}

	/** Shallow copy via Object#clone. */
	public BaseObject clone() {
		// BaseObject implements Cloneable, so the catch branch is not reached in practice.
		// Subclass lists and the JSON reference are shared with the copy.
		try {
			return (BaseObject) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public long calculateMemSize() {
		return 0;
	}

	/**
	 * judge whether object is null or code is valid
	 * 
	 * @param obj
	 *            the object to judge
	 * @return true if exist and valid, false other conditions
	 */
	public static boolean isAvailable(BaseObject obj) {

		// A null object counts as unavailable.
		return obj == null ? false : obj.isAvailable();
	}

	@Override
	public String buildCacheData() {
		return getJSON();
	}

	@Override
	public BaseObject parseCacheData(String data) {
		// Reparses into this same object, so the cached text's error code replaces the current
		// one.
		parse(data);
		return this;
	}

	@Override
	public boolean isCacheable() {
		// Needs both a success code and JSON text that has not yet been collected.
		return isAvailable() && !TextUtil.isEmpty(getJSON()) ? true : false;
	}

}
