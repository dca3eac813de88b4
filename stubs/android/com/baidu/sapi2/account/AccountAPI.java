/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the history of
 * the accounts that signed in on this device. The stand-in keeps it in memory for the run
 * (SapiHelper adds each account that signs in) and answers on a worker thread.
 */
package com.baidu.sapi2.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountAPI {
	private static AccountAPI sInstance;

	private final List<DisplayAccount> mAccounts = new ArrayList<DisplayAccount>();
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AccountAPI");
		t.setDaemon(true);
		return t;
	});

	private AccountAPI() {
	}

	public static synchronized AccountAPI getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AccountAPI();
		}
		return sInstance;
	}

	/** Lists the accounts of the given type, the latest first; called back on a worker thread. */
	public void asyncGetAccounts(final LocalAccountsListener listener, final AccountType type) {
		mWorker.execute(() -> {
			List<DisplayAccount> result = new ArrayList<DisplayAccount>();
			synchronized (mAccounts) {
				for (DisplayAccount account : mAccounts) {
					if (account.mType == type) {
						result.add(account);
					}
				}
			}
			listener.getResult(true);
			listener.getResult(result);
		});
	}

	/** Called by the SDK when an account signs in: it moves to the head of the history. */
	public void addAccount(String name, AccountType type) {
		synchronized (mAccounts) {
			for (int i = mAccounts.size() - 1; i >= 0; i--) {
				DisplayAccount account = mAccounts.get(i);
				if (account.mType == type && account.mName.equals(name)) {
					mAccounts.remove(i);
				}
			}
			mAccounts.add(0, new DisplayAccount(name, type));
		}
	}
}
