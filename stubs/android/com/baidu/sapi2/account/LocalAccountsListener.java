/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the answer of
 * AccountAPI.asyncGetAccounts.
 */
package com.baidu.sapi2.account;

import java.util.List;

public interface LocalAccountsListener {
	/** Whether the query could be made. */
	void getResult(boolean ok);

	/** The accounts of the asked type that signed in on this device. */
	void getResult(List<DisplayAccount> accounts);
}
