/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the callback of
 * BDAccountManager.getAuthTokenAsync.
 */
package com.baidu.sapi2;

public interface ITokenCallback {
	/**
	 * @param token the session token of the signed-in account, or null when nobody is signed in
	 */
	void onResult(String token);
}
