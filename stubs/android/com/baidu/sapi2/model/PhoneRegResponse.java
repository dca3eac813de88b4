/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the answer of a
 * phone registration, the session of the new account.
 */
package com.baidu.sapi2.model;

public class PhoneRegResponse {
	public String mDisplayname;
	public String mBduss;
	public String mPtoken;
	public String mStoken;
}
