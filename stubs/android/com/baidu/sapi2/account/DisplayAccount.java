/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: an account that
 * signed in on this device, as the sign-in form lists it.
 */
package com.baidu.sapi2.account;

public class DisplayAccount {
	public final String mName;
	public final AccountType mType;

	public DisplayAccount(String name, AccountType type) {
		mName = name;
		mType = type;
	}

	@Override
	public String toString() {
		return mType + ":" + mName;
	}
}
