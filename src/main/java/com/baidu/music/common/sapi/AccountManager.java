/*
 * Keeps one process-wide account session around the BDAccountManager SDK. initial configures the
 * SDK, builds the login, register and SMS executors wired to three private listener objects, and
 * then restores the persisted account fields. Public calls such as login, register and smsCode
 * delegate to those executors. Their replies come back through the listeners, which update the
 * cached credentials and tokens, persist them with saveAccount and forward outcomes to the single
 * AccountChangedLinstener. getUserInfo uses the cached bduss to build a signed user-info request.
 */
package com.baidu.music.common.sapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.music.common.config.WebConfig;
import com.baidu.music.common.model.User;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.utils.StringUtils;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiConfig;
import com.baidu.sapi2.account.AccountType;
import com.baidu.sapi2.account.DisplayAccount;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.PhoneRegResponse;
import com.baidu.sapi2.social.config.BindType;
import com.baidu.sapi2.social.config.Domain;

import java.util.List;

/**
 * Obtained through getInstance; initial must run once before any login, registration or SMS
 * method, because those methods dereference executors that are created there.
 */
public class AccountManager {

    /**
     * Each storage key is prefixed with the simple class name, e.g. "AccountManager_displayName",
     * so saveAccount and loadAccount address the same entries.
     */
    public static final String KEY_DISPLAY_NAME = AccountManager.class.getSimpleName() + "_displayName";
    public static final String KEY_USER_NAME = AccountManager.class.getSimpleName() + "_userName";
    public static final String KEY_PASSWORD = AccountManager.class.getSimpleName() + "_password";
    public static final String KEY_PHONE = AccountManager.class.getSimpleName() + "_phone";
    public static final String KEY_IS_LOGINED = AccountManager.class.getSimpleName() + "_isLogined";

    private static final String TPL = "ting";
    private static final String APPID = "YOUR_APP_ID";

    private static final String SIGNKEY = "YOUR_SIGN_KEY";
    /**
     * Salt that getLoginToken appends to the bduss before hashing.
     */
    private static final String TING_KEY = "YOUR_TOKEN_SALT";

    private LoginExecuter mLoginExecuter;
    private RegistExecuter mRegistExecuter;
    private SmsCodeExecuter mSmsCodeExecuter;
    /**
     * Single listener slot: setting a new listener replaces the previous one, and every callback
     * site checks it for null first.
     */
    private AccountChangedLinstener mLinstener;

    private static AccountManager mInstance;
    /**
     * Account type passed by tryLogin; no method here assigns it, so it stays NORMAL.
     */
    AccountType mCurrentType = AccountType.NORMAL;

    String mDisplayname;
    String mUsername;
    String mUid;
    String mBduss;
    String mPtoken;
    String mStoken;
    /**
     * True after a successful login or when restored as "0" from storage; it decides whether the
     * password is persisted and whether tryLogin logs in again.
     */
    boolean mIsLogined;
    private String mPassword;
    private String mPhoneNumber;

    private Context mContext;

    private AccountManager() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public void initial(Context context) {
        mContext = context;
        mLoginExecuter = new LoginExecuter(mContext, mLoginListener);
        mRegistExecuter = new RegistExecuter(mContext, mRegisterListener);
        mSmsCodeExecuter = new SmsCodeExecuter(mContext, mSmsCodeListener);

        SapiConfig sc = new SapiConfig(TPL, APPID, SIGNKEY,
                Domain.DOMAIN_ONLINE,
                BindType.IMPLICIT,
                false,
                true);

        BDAccountManager.getInstance().initial(context, sc);

        // Restores the cached fields so that tryLogin can act right after startup.
        loadAccount();
    }

    /**
     * Logs in again with the stored username and password only if the last session was saved as
     * logged in. Because mIsLogined is already true on this path, onLoginResponsed shows no
     * success toast.
     */
    public void tryLogin(Activity activity) {
        if (mIsLogined) {
            login(mCurrentType, mUsername, mPassword, null);
        }
    }

    /**
     * Reads the SDK's own login state rather than mIsLogined.
     */
    public boolean isLogin() {
        return BDAccountManager.getInstance().isLogin();
    }

    public void saveAccount() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DISPLAY_NAME, mDisplayname);
        bundle.putString(KEY_USER_NAME, mUsername);
        // The password is written only while logged in, so after logout it is stored as null and
        // cannot be reloaded.
        bundle.putString(KEY_PASSWORD, mIsLogined ? mPassword : null);
        bundle.putString(KEY_PHONE, mPhoneNumber);
        // "0" marks logged in and "1" logged out; loadAccount treats any other value, including a
        // missing one, as logged out.
        bundle.putString(KEY_IS_LOGINED, mIsLogined ? "0" : "1");
        SystemSetting.getInstance().saveAccount(bundle);
    }

    /**
     * Only these five fields are persisted. Tokens, uid and bduss are not, so after a restart they
     * stay unset until the next successful login.
     */
    public void loadAccount() {
        mDisplayname = SystemSetting.getInstance().getAccountData(KEY_DISPLAY_NAME);
        mUsername = SystemSetting.getInstance().getAccountData(KEY_USER_NAME);
        mPassword = SystemSetting.getInstance().getAccountData(KEY_PASSWORD);
        mPhoneNumber = SystemSetting.getInstance().getAccountData(KEY_PHONE);
        mIsLogined = "0".equals(SystemSetting.getInstance().getAccountData(KEY_IS_LOGINED));
    }

    public void login(AccountType accountType, String username, String password,
            String verifyCode) {
        mLoginExecuter.login(accountType, username, password, verifyCode);
    }

    /**
     * Starts registration with a data check; a failure comes back through onRegistCheckResponsed.
     */
    public void register(String username, String password, String phone, String verifyCode) {
        mRegistExecuter.regDataCheck(username, password, phone, verifyCode);
    }

    /**
     * The reply arrives in onSmsCodeResponsed.
     */
    public void getSmsCode() {
        mRegistExecuter.getSmsCode();
    }

    /**
     * Resends to the cached phone number, so setPhone has to be called first.
     */
    public void reSentSmsCode() {
        mSmsCodeExecuter.reSentSmsCode(mPhoneNumber);
    }

    public void reGetVerifyCodeForLogin() {
        mLoginExecuter.reVerifyCode();
    }

    public void reGetVerifyCodeForRegister() {
        mRegistExecuter.reVerifyCode();
    }

    /**
     * Completes phone registration with the cached username, password and phone plus the code the
     * user typed.
     */
    public void smsCode(String smsCode) {
        mSmsCodeExecuter.phoneReg(mUsername, mPassword, mPhoneNumber, smsCode);
    }

    /**
     * The listener is notified before the fields are cleared, so inside onLogout it can still read
     * the old values through the getters. saveAccount then stores the cleared state as "1" with a
     * null password.
     */
    public void logoutAccount() {
        BDAccountManager.getInstance().logout();
        if (mLinstener != null) {
            mLinstener.onLogout();
        }
        mDisplayname = null;
        mUsername = null;
        mPassword = null;
        mPhoneNumber = null;
        mPtoken = null;
        mStoken = null;
        mUid = null;
        mBduss = null;
        mIsLogined = false;
        saveAccount();
    }

    /**
     * Returns null without a request when no bduss is cached. Only spaces are escaped, so a bduss
     * of "a b" is sent as "&bduss=a%20b".
     */
    public User getUserInfo() {
        if (StringUtils.isEmpty(mBduss)) {
            return null;
        }
        String token = getLoginToken(mBduss);
        StringBuilder sb = new StringBuilder();
        sb.append(WebConfig.getUrlGetUserInfo());
        sb.append("&bduss=").append(StringUtils.replace(mBduss, " ", "%20"));
        sb.append("&token=").append(StringUtils.replace(token, " ", "%20"));
        User user = OnlineDataHelper.getUserInfo(sb.toString());
        return user;
    }

    /**
     * The token is md5s of the bduss concatenated with TING_KEY; for a bduss "xyz", the hashed
     * input is "xyz" followed by the salt.
     */
    private String getLoginToken(String bduss) {
        return StringUtils.md5s(new StringBuilder(bduss).append(TING_KEY).toString());
    }

    public void setAccountChangedLinstener(AccountChangedLinstener listener) {
        this.mLinstener = listener;
    }

    /**
     * Handles LoginExecuter replies; the account-history callback does nothing.
     */
    private LoginExecuter.LoginListener mLoginListener = new LoginExecuter.LoginListener() {

        @Override
        public void onUpdateAccountHistory(AccountType accountType,
                List<DisplayAccount> displayAccountList) {

        }

        @Override
        public void onVerifyCodeResponsed(String msg, Bitmap codeString) {
            if (mLinstener != null) {
                mLinstener.onVerityCode(msg, codeString);
            }
        }

        @Override
        public void onLoginResponsed(boolean success, boolean vcode, String msg,
                LoginResponse response) {
            // When a verify code is required, this reply is dropped, because the image reaches the
            // listener separately through onVerifyCodeResponsed.
            if (vcode) {
                return;
            }
            if (success) {
                // The toast appears only on a fresh login.
                if (!mIsLogined) {
                    ToastUtil.showShortToast(msg);
                }
                mIsLogined = true;
                mDisplayname = response.mDisplayname;
                mUsername = response.mUsername;
                mPtoken = response.mPtoken;
                mStoken = response.mStoken;
                mBduss = response.mBduss;
                mUid = response.mUid;
                // Persists the new state before notifying, so the listener sees state that has
                // already been stored.
                saveAccount();
                if (mLinstener != null) {
                    mLinstener.onLogin();
                }
            } else {
                if (mLinstener != null) {
                    mLinstener.onError(msg);
                }
            }
        }
    };

    private RegistExecuter.RegisterListener mRegisterListener = new RegistExecuter.RegisterListener() {

        @Override
        public void onVerifyCodeResponsed(Bitmap codeString, String errorMsg) {
            if (mLinstener != null) {
                mLinstener.onVerityCode(errorMsg, codeString);
            }
        }

        // A failure goes to onError. When qrcheck is set, a verify code is needed and onVerityCode
        // is sent with a null bitmap. Otherwise the SMS was sent, and onSmsVerity moves the user
        // to code entry.
        @Override
        public void onSmsCodeResponsed(boolean success, boolean qrcheck, String message,
                String phoneNumber) {
            if (!success) {
                if (mLinstener != null) {
                    mLinstener.onError(message);
                }
                return;
            }
            if (qrcheck) {
                if (mLinstener != null) {
                    mLinstener.onVerityCode(message, null);
                }
            } else {
                ToastUtil.showShortToast(message);
                if (mLinstener != null) {
                    mLinstener.onSmsVerity();
                }
            }
        }

        @Override
        public void onRegistCheckResponsed(boolean success, String msg) {
            // Only failures are forwarded; a successful check produces no callback here.
            if (!success) {
                if (mLinstener != null) {
                    mLinstener.onError(msg);
                }
            }
        }
    };
    /**
     * Handles replies for SMS resend and for phone verification.
     */
    private SmsCodeExecuter.SmsCodeListener mSmsCodeListener = new SmsCodeExecuter.SmsCodeListener() {

        @Override
        public void onSmsCodeResentResponsed(boolean success, String msg) {
            if (!success) {
                if (mLinstener != null) {
                    mLinstener.onError(msg);
                }
                return;
            }
            ToastUtil.showShortToast(msg);
        }

        @Override
        public void onPhoneVerityResponsed(boolean success, String msg,
                PhoneRegResponse response) {
            if (!success) {
                if (mLinstener != null) {
                    mLinstener.onError(msg);
                }
                return;
            }
            ToastUtil.showShortToast(msg);
            // Only bduss, display name and the two tokens are taken from the response. The login
            // flag, uid, username and stored data are left as they were before onRegister fires.
            mBduss = response.mBduss;
            mDisplayname = response.mDisplayname;
            mPtoken = response.mPtoken;
            mStoken = response.mStoken;
            if (mLinstener != null) {
                mLinstener.onRegister();
            }
        }
    };

    /**
     * Callback contract for the UI; the calls come from the listener objects above and from
     * logoutAccount.
     */
    public interface AccountChangedLinstener {
        public void onError(String error);

        public void onLogin();

        public void onLogout();

        public void onRegister();

        public void onVerityCode(String msg, Bitmap bitmap);

        public void onSmsVerity();

    }

    /**
     * No-op implementation, so a caller can override only the callbacks it needs.
     */
    public static class AccountChangedAdapter implements AccountChangedLinstener {

        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onRegister() {
        }

        @Override
        public void onVerityCode(String errorMsg, Bitmap bitmap) {

        }

        @Override
        public void onSmsVerity() {

        }

    }

    public String getDisplayname() {
        return mDisplayname;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Returns the cached password, which is null after logout or when the state was last saved
     * while logged out.
     */
    public String getPassword() {
        return mPassword;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPtoken() {
        return mPtoken;
    }

    public String getStoken() {
        return mStoken;
    }

    public String getBduss() {
        return mBduss;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * reSentSmsCode and smsCode read these cached values. They are persisted only when saveAccount
     * runs, and the password only while logged in.
     */
    public void setPhone(String phone) {
        mPhoneNumber = phone;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

}
