/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: how an account
 * signs in, by user name (NORMAL) or by phone number (PHONE).
 */
package com.baidu.sapi2.account;

public enum AccountType {
	NORMAL, PHONE
}
