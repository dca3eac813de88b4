/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the passport
 * requests (login, captcha image, registration check, SMS code, phone registration). It talks to no
 * server. Accounts live in memory for the run: those registered by phone in this run, plus any given
 * in the system property "sapi.accounts" ("user:password:phone,user2:password2", phone optional).
 * Each request is answered once through its SapiCallBack on the SDK's worker thread; a request
 * method returns true when it accepted the request. Codes sent and captcha answers are logged
 * under the tag "SapiHelper" (the stand-in's SMS and image channel).
 *
 * login: 1 empty user or bad phone number; 120013 empty password; 2 no such account;
 *   257 (+LoginResponse.mVcodeStr) after 3 wrong passwords for the account, until a login passes the
 *   captcha; 6 (+mVcodeStr) wrong captcha answer; 4 wrong password; 0 (+LoginResponse) signed in.
 * getVerifyImg: false for an unknown captcha string; else 0 with a PNG of a new answer.
 * regDataCheck: 130019 bad phone number; 110002 bad user name; 110003 user name taken;
 *   110013 password not 6-14 characters; 110012 password of one repeated character;
 *   130020 phone already registered; 0 otherwise.
 * getSmsCode: 130019 bad phone number; 130017 more than 5 codes for the phone in the run; 0 sent.
 * phoneReg: 110002 bad user name; 110003 user name taken; 130003 no code sent or wrong code;
 *   130004 code older than 30 minutes; 0 (+PhoneRegResponse) registered and signed in.
 */
package com.baidu.sapi2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.sapi2.account.AccountAPI;
import com.baidu.sapi2.account.AccountType;
import com.baidu.sapi2.account.DisplayAccount;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.PhoneRegResponse;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class SapiHelper {
	private static final String TAG = "SapiHelper";

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final int FAILS_BEFORE_CAPTCHA = 3;
	private static final int MAX_SMS_PER_PHONE = 5;
	private static final long SMS_CODE_LIFETIME = 30 * 60 * 1000L;
	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static SapiHelper sInstance;

	private static final class Account {
		String uid;
		String username;
		String password;
		String phone;
		int failedLogins;
		/** The captcha string this account must answer before its next login, or null. */
		String vcodeStr;
	}

	private static final class SmsCode {
		String code;
		long sentAt;
		int sent;
	}

	/** A request in the worker's queue; cancelRequest() stops its answer. */
	private final class Request implements Runnable {
		final Runnable work;
		volatile boolean cancelled;

		Request(Runnable work) {
			this.work = work;
		}

		@Override
		public void run() {
			synchronized (mPending) {
				mPending.remove(this);
			}
			if (!cancelled) {
				work.run();
			}
		}
	}

	private final Map<String, Account> mAccounts = new HashMap<String, Account>();
	private final Map<String, SmsCode> mSmsCodes = new HashMap<String, SmsCode>();
	/** Captcha string -> the answer of the image last fetched for it. */
	private final Map<String, String> mCaptchas = new HashMap<String, String>();
	private final List<Request> mPending = new ArrayList<Request>();
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextUid = 10001;
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SapiHelper");
		t.setDaemon(true);
		return t;
	});

	private SapiHelper() {
		String seed = System.getProperty("sapi.accounts");
		if (seed != null) {
			for (String entry : seed.split(",")) {
				String[] parts = entry.trim().split(":");
				if (parts.length >= 2) {
					addAccount(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
				}
			}
		}
	}

	public static synchronized SapiHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SapiHelper();
		}
		return sInstance;
	}

	/** Drops the answers of every request not answered yet. */
	public void cancelRequest() {
		synchronized (mPending) {
			for (Request request : mPending) {
				request.cancelled = true;
			}
			mPending.clear();
		}
	}

	void post(Runnable work) {
		Request request = new Request(work);
		synchronized (mPending) {
			mPending.add(request);
		}
		mWorker.execute(request);
	}

	public boolean login(final SapiCallBack callback, final boolean isPhone, final String username,
			final String password, final String vcodeStr, final String vcodeInput, boolean unused,
			DisplayAccount displayAccount) {
		post(() -> {
			LoginResponse response = new LoginResponse();
			int code = doLogin(isPhone, username, password, vcodeStr, vcodeInput, response);
			callback.onEvent(code, code == 0 || code == 6 || code == 257 ? response : null);
		});
		return true;
	}

	private synchronized int doLogin(boolean isPhone, String username, String password, String vcodeStr,
			String vcodeInput, LoginResponse response) {
		if (!Utils.isValid(username) || (isPhone && !PHONE.matcher(username).matches())) {
			return 1;
		}
		if (password == null || password.length() == 0) {
			return 120013;
		}
		Account account = isPhone ? findByPhone(username) : mAccounts.get(username);
		if (account == null) {
			return 2;
		}
		if (account.vcodeStr != null) {
			if (!account.vcodeStr.equals(vcodeStr)) {
				response.mVcodeStr = account.vcodeStr;
				return 257;
			}
			String answer = mCaptchas.get(vcodeStr);
			if (answer == null || vcodeInput == null || !answer.equalsIgnoreCase(vcodeInput.trim())) {
				response.mVcodeStr = account.vcodeStr;
				return 6;
			}
		}
		if (!account.password.equals(password)) {
			account.failedLogins++;
			if (account.failedLogins >= FAILS_BEFORE_CAPTCHA && account.vcodeStr == null) {
				account.vcodeStr = UUID.randomUUID().toString().replace("-", "");
			}
			return 4;
		}
		account.failedLogins = 0;
		if (account.vcodeStr != null) {
			mCaptchas.remove(account.vcodeStr);
			account.vcodeStr = null;
		}
		String bduss = startSession(account, isPhone ? AccountType.PHONE : AccountType.NORMAL,
				isPhone ? account.phone : account.username);
		response.mUid = account.uid;
		response.mUsername = account.username;
		response.mDisplayname = account.username;
		response.mBduss = bduss;
		response.mPtoken = token();
		response.mStoken = token();
		return 0;
	}

	/** Draws a new answer for the captcha string and sends its image. */
	public boolean getVerifyImg(final SapiCallBack callback, final String vcodeStr) {
		final String answer;
		synchronized (this) {
			if (vcodeStr == null || !isPendingCaptcha(vcodeStr)) {
				return false;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(CAPTCHA_CHARS.charAt(mRandom.nextInt(CAPTCHA_CHARS.length())));
			}
			answer = sb.toString();
			mCaptchas.put(vcodeStr, answer);
		}
		Log.i(TAG, "captcha " + vcodeStr + ": " + answer);
		post(() -> callback.onEvent(0, drawCaptcha(answer)));
		return true;
	}

	public boolean regDataCheck(final SapiCallBack callback, final String phone, final String username,
			final String password) {
		post(() -> {
			int code;
			synchronized (SapiHelper.this) {
				if (phone == null || !PHONE.matcher(phone).matches()) {
					code = 130019;
				} else if (!isValidUsername(username)) {
					code = 110002;
				} else if (mAccounts.containsKey(username)) {
					code = 110003;
				} else if (password == null || password.length() < 6 || password.length() > 14) {
					code = 110013;
				} else if (password.replace(password.substring(0, 1), "").length() == 0) {
					code = 110012;
				} else if (findByPhone(phone) != null) {
					code = 130020;
				} else {
					code = 0;
				}
			}
			callback.onEvent(code, null);
		});
		return true;
	}

	public boolean getSmsCode(SapiCallBack callback, String phone, String vcodeStr, String vcodeInput) {
		return getSmsCode(callback, phone);
	}

	public boolean getSmsCode(final SapiCallBack callback, final String phone) {
		post(() -> {
			int code;
			synchronized (SapiHelper.this) {
				SmsCode sms = phone == null ? null : mSmsCodes.get(phone);
				if (phone == null || !PHONE.matcher(phone).matches()) {
					code = 130019;
				} else if (sms != null && sms.sent >= MAX_SMS_PER_PHONE) {
					code = 130017;
				} else {
					if (sms == null) {
						sms = new SmsCode();
						mSmsCodes.put(phone, sms);
					}
					sms.code = String.format("%06d", mRandom.nextInt(1000000));
					sms.sentAt = SystemClock.elapsedRealtime();
					sms.sent++;
					Log.i(TAG, "SMS code for " + phone + ": " + sms.code);
					code = 0;
				}
			}
			callback.onEvent(code, null);
		});
		return true;
	}

	public boolean phoneReg(final SapiCallBack callback, final String phone, final String smsCode,
			final String username, final String password) {
		post(() -> {
			int code;
			PhoneRegResponse response = null;
			synchronized (SapiHelper.this) {
				SmsCode sms = phone == null ? null : mSmsCodes.get(phone);
				if (!isValidUsername(username)) {
					code = 110002;
				} else if (mAccounts.containsKey(username)) {
					code = 110003;
				} else if (sms == null || sms.code == null || !sms.code.equals(smsCode)) {
					code = 130003;
				} else if (SystemClock.elapsedRealtime() - sms.sentAt > SMS_CODE_LIFETIME) {
					code = 130004;
				} else {
					sms.code = null;
					Account account = addAccount(username, password, phone);
					response = new PhoneRegResponse();
					response.mDisplayname = account.username;
					response.mBduss = startSession(account, AccountType.PHONE, phone);
					response.mPtoken = token();
					response.mStoken = token();
					code = 0;
				}
			}
			callback.onEvent(code, response);
		});
		return true;
	}

	private Account addAccount(String username, String password, String phone) {
		Account account = new Account();
		account.uid = String.valueOf(mNextUid++);
		account.username = username;
		account.password = password;
		account.phone = phone;
		mAccounts.put(username, account);
		Log.i(TAG, "account " + username + " (uid " + account.uid + ")");
		return account;
	}

	private Account findByPhone(String phone) {
		for (Account account : mAccounts.values()) {
			if (phone.equals(account.phone)) {
				return account;
			}
		}
		return null;
	}

	private boolean isPendingCaptcha(String vcodeStr) {
		for (Account account : mAccounts.values()) {
			if (vcodeStr.equals(account.vcodeStr)) {
				return true;
			}
		}
		return false;
	}

	/** 1 to 14 characters, no blanks; an address with "@" must be a valid e-mail. */
	private static boolean isValidUsername(String username) {
		return Utils.isValid(username) && username.length() <= 14 && !username.matches(".*\\s.*")
				&& (!username.contains("@") || Utils.isValidEmail(username));
	}

	private String startSession(Account account, AccountType type, String name) {
		String bduss = UUID.nameUUIDFromBytes(account.username.getBytes()).toString().replace("-", ""); // one per account
		BDAccountManager.getInstance().startSession(account.username, bduss);
		AccountAPI.getInstance(null).addAccount(name, type);
		return bduss;
	}

	private String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static byte[] drawCaptcha(String answer) {
		Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(28);
		canvas.drawText(answer, 10, 30, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
