/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the answer of a
 * login request (the session of the signed-in account, or the captcha string when one is needed).
 */
package com.baidu.sapi2.model;

public class LoginResponse {
	public String mUid;
	public String mUsername;
	public String mDisplayname;
	public String mBduss;
	public String mPtoken;
	public String mStoken;
	/** Set when the answer asks for a captcha: the string that names it in getVerifyImg. */
	public String mVcodeStr;
}
