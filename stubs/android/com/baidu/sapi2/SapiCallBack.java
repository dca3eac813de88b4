/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the callback of
 * every SapiHelper request.
 */
package com.baidu.sapi2;

public interface SapiCallBack {
	/**
	 * Called once per accepted request, on the SDK's worker thread.
	 *
	 * @param resultCode 0 on success, otherwise the error code of the request
	 * @param extraData the request's answer (LoginResponse, PhoneRegResponse, captcha image bytes,
	 *            captcha string) or null
	 */
	void onEvent(int resultCode, Object extraData);
}
