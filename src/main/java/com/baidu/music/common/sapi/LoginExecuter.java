/*
 * Runs a login against the SapiHelper service and turns its asynchronous replies into user-facing
 * messages for a LoginListener. login and getVerifyCode each start a request with a fresh callback
 * object kept in a field. The callback forwards its reply to mHandler only while it is still the
 * stored one, so replies from superseded requests are dropped. The handler passes the reply to
 * handleLoginCallBack or handleVerifyCodeCallBack, which clear the busy flags, map the result code
 * to a string resource and notify the listener. When the server asks for a captcha, its vcode
 * string is kept and sent with the next login.
 */
package com.baidu.music.common.sapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.baidu.music.common.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.account.AccountAPI;
import com.baidu.sapi2.account.AccountType;
import com.baidu.sapi2.account.DisplayAccount;
import com.baidu.sapi2.account.LocalAccountsListener;
import com.baidu.sapi2.model.LoginResponse;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LoginExecuter {
    private Context mContext;
    private LoginListener mListener;
    /**
     * Picks the username or the phone wording for format and not-found errors; set by login and by
     * setLoginType.
     */
    private AccountType mCurrentType = AccountType.NORMAL;

    /**
     * Only the callback held here may post its reply, so replacing it makes any earlier request's
     * reply be ignored.
     */
    private LoginCallBack mLoginCallBack;
    private static final int MSG_LOGIN_CALL_BACK = 1;
    private VerifyCodeCallBack mVerifyCodeCallBack;
    private static final int MSG_VERIFYCODE_CALL_BACK = 2;

    /**
     * Each flag is set only after a request started successfully and is cleared by the matching
     * handle method; cancel reads both.
     */
    private boolean mIsLogining = false;
    private boolean mIsGettingVerify = false;

    /**
     * Non-empty only after a reply that asked for a captcha; while it is valid, login sends it
     * together with the typed answer, and otherwise sends null for both.
     */
    private String mVcodeStr = null; //验证码地址
    private DisplayAccount currentDisplayAccount = null; // 上次登录账号
    
    public LoginExecuter(Context context, LoginListener listener) {
        mContext = context;
        mListener = listener;
        // Starts the two saved-account queries right away, so the listener can get
        // onUpdateAccountHistory before any login.
        updateDisplayList();
    }

    /**
     * Created while the object is being constructed, so it runs on the looper of the constructing
     * thread; arg2 carries the result code and obj the payload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOGIN_CALL_BACK: {
                handleLoginCallBack(msg.arg2, msg.obj);
                break;
            }
            case MSG_VERIFYCODE_CALL_BACK: {
                handleVerifyCodeCallBack(msg.arg2, msg.obj);
                break;
            }
            }
        }
    };

    /**
     * Success needs code 0 and a non-null response; code 0 with a null response reports failure
     * with an empty message. Codes 6 and 257 with a response also start a captcha image fetch and
     * set showVertifyCode. For example, code 2 while mCurrentType is PHONE yields the
     * phone-not-registered text instead of the username one.
     */
    private void handleLoginCallBack(int resultCode, Object extraData) {
        LoginResponse loginResponse = (LoginResponse) extraData;
        // Cleared before the listener runs, so the listener may call login again at once.
        mIsLogining = false;
        String errorWord = "";
        boolean isSuccess = false;
        boolean showVertifyCode = false;
        switch (resultCode) {
        // Both codes are treated as a network failure.
        case -105:
        case -200: {
            errorWord = mContext.getString(R.string.sapi_network_fail);
            break;
        }
        case 0: { // 登录成功
            if (loginResponse != null) {
                isSuccess = true;
                errorWord = mContext.getString(R.string.sapi_login_success);
            }
            break;
        }
        case 2: { // 1、登录失败,用户不存在；2、短信登录输入的手机号用户未注册
            errorWord = mContext.getString(mCurrentType == AccountType.NORMAL ? R.string.sapi_username_not_exists
                    : R.string.sapi_phone_not_exists);
            break;
        }
        case 1: { // 帐号格式错误
            errorWord = mContext.getString(mCurrentType == AccountType.NORMAL ? R.string.sapi_username_format_error
                    : R.string.sapi_phone_format_error);
            break;
        }
        case 4: { // 登录失败，密码错误
            errorWord = mContext.getString(R.string.sapi_password_wrong);
            break;
        }
        case 6: { // 登录失败，验证码错误
            if (loginResponse != null) {
                String vcodeStr = loginResponse.mVcodeStr;
                // The image request runs asynchronously, and the string is kept so that the next
                // login sends it along with the user's answer.
                getVerifyCode(vcodeStr);
                mVcodeStr = vcodeStr;
                showVertifyCode = true;
                errorWord = mContext.getString(R.string.sapi_verifycode_input_error);
            }
            break;
        }
        case 16: { // 无法登录时返回
            errorWord = mContext.getString(R.string.sapi_cannot_login);
            break;
        }
        case 257: // 登录错误,错误次数过多,需要输入验证码
            if (loginResponse != null) {
                String vcodeStr = loginResponse.mVcodeStr;
                getVerifyCode(vcodeStr);
                showVertifyCode = true;
                mVcodeStr = vcodeStr;
                errorWord = mContext.getString(R.string.sapi_verifycode_hint);
            }
            break;
        case 110024: { // 未激活返回
            errorWord = mContext.getString(R.string.sapi_account_not_activate);
            break;
        }
        case 110031: { // 输入验证码错误
            errorWord = mContext.getString(R.string.sapi_verifycode_input_error);
            break;
        }
        case 120013: { // 密码格式错误
            errorWord = mContext.getString(R.string.sapi_password_format_error);
            break;
        }    
        default: {
            errorWord = mContext.getString(R.string.sapi_unknown_error);
            break;
        }
        }
        // Reached for every code, including code 1 posted locally by login for a malformed email.
        if (mListener != null)
            mListener.onLoginResponsed(isSuccess, showVertifyCode, errorWord,
                    loginResponse);
    }

    /**
     * Code 0 decodes the payload bytes into a Bitmap with a null error. A null payload gives a
     * null bitmap and a null error. Other codes also clear mIsLogining and give a message.
     */
    private void handleVerifyCodeCallBack(int resultCode, Object extraData) {
        String errorWord = null;
        mIsGettingVerify = false;
        Bitmap verifyBitmap = null;
        switch (resultCode) {
        case 0: {
            // get verify Code success ,need update.
            if (extraData != null) {
                byte[] verifyBitmapByte = (byte[]) extraData;
                verifyBitmap = BitmapFactory.decodeByteArray(verifyBitmapByte,
                        0, verifyBitmapByte.length);
            }
            break;
        }
        case -200: {
            mIsLogining = false;
            errorWord = mContext.getString(R.string.sapi_network_fail);
            break;
        }
        default: {
            mIsLogining = false;
            errorWord = mContext.getString(R.string.sapi_cannot_login);
            break;
        }
        }
        if (mListener != null)
            mListener.onVerifyCodeResponsed(errorWord, verifyBitmap);
    }

    /**
     * 取消当前请求。如果有操作在执行，返回true.否则返回false;
     */
    public boolean cancel() {
        // A single cancelRequest on the shared SapiHelper instance covers a pending login and a
        // pending image fetch alike.
        boolean executing = false;
        if (mIsLogining || mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
            executing = true;
        }
        return executing;
    }

    /**
     * 设置登陆账户类型，用户名或短信登录
     */
    public void setLoginType(AccountType accountType) {
        mCurrentType = accountType;
    }

    /**
     * Returns a fixed web address of the password recovery page.
     */
    public String forgetPassportUrl() {
        return "http://wappass.baidu.com/passport/getpass?adapter=apps";
    }

    /**
     * 执行登陆动作
     */
    public boolean login(AccountType loginType, String username,
            String password, String vcodeInput) {
        // An address that contains "@" but is not a valid email never reaches the server. A format
        // error is posted instead and false is returned.
        mCurrentType = loginType;
        String vcodeStr = mVcodeStr;
        // 检查邮箱格式
        if (Utils.isValid(username)
                && username.contains("@")
                && !Utils.isValidEmail(username)) {
            // The handler reads only arg2 as the result code, so this reports code 1, the account
            // format error.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 1,
                    1, null));
            return false;
        } else {

            if (mIsLogining) {
                // Cancelled before a new callback replaces mLoginCallBack; the old reply would be
                // dropped anyway by the identity check.
                SapiHelper.getInstance().cancelRequest();
            }
            boolean isPhoneLogin = loginType.equals(AccountType.PHONE);
            mLoginCallBack = new LoginCallBack();
            // On a first login mVcodeStr is null, so both the captcha string and the answer go as
            // null.
            boolean result = SapiHelper.getInstance().login(mLoginCallBack,
                    isPhoneLogin, username, password,
                    !Utils.isValid(vcodeStr) ? null : vcodeStr,
                    !Utils.isValid(vcodeStr) ? null : vcodeInput, false,
                    currentDisplayAccount);
            // Credentials are stored in AccountManager only when the request started; a phone
            // login also stores the number.
            if (result) {
                mIsLogining = true;
                if (isPhoneLogin) {
                    AccountManager.getInstance().setPhone(username);
                    AccountManager.getInstance().setPassword(password);
                } else {
                    AccountManager.getInstance().setPassword(password);
                }
            }
        }
        // True when a login is pending; this call set the flag only if its request started.
        return mIsLogining;
    }

    /**
     * If there is no stored captcha or the fetch cannot start, a failed login with the captcha
     * shown and an empty message is reported, which keeps the captcha input on screen.
     */
    public void reVerifyCode() {
        boolean result = false;
        if (mVcodeStr != null) {
            result = getVerifyCode(mVcodeStr);
        }
        if (!result) {
            mListener.onLoginResponsed(false, true, "", null);
        }
    }

    /**
     * Returns whether the image request started; mIsGettingVerify is set only in that case.
     */
    private boolean getVerifyCode(String vcodeStr) {
        if (mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
        }
        mVerifyCodeCallBack = new VerifyCodeCallBack();
        boolean result = SapiHelper.getInstance().getVerifyImg(
                mVerifyCodeCallBack, vcodeStr);
        if (result) {
            mIsGettingVerify = true;
        }
        return result;
    }

    private class LoginCallBack implements SapiCallBack {
        private int mIsNormal = 0;

        @Override
        public void onEvent(int resultCode, Object extraData) {
            // The identity check drops replies of requests replaced by a later login.
            if (this == mLoginCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK,
                        mIsNormal, resultCode, extraData));
        }
    }

    private class VerifyCodeCallBack implements SapiCallBack {
        private int mIsNormal = 0;

        @Override
        public void onEvent(int resultCode, Object extraData) {
            if (this == mVerifyCodeCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_VERIFYCODE_CALL_BACK, mIsNormal, resultCode,
                        extraData));
        }
    }

    /**
     * Issues two independent asynchronous queries, one for normal accounts and one for phone
     * accounts. Each list is forwarded with its type, and the boolean result overload is ignored.
     */
    public void updateDisplayList() {
        AccountAPI.getInstance(mContext).asyncGetAccounts(
                new LocalAccountsListener() {
                    @Override
                    public void getResult(boolean b) {
                    }

                    @Override
                    public void getResult(List<DisplayAccount> list) {
                        if (mListener != null)
                            mListener.onUpdateAccountHistory(AccountType.NORMAL, list);
                    }
                }, AccountType.NORMAL);
        AccountAPI.getInstance(mContext).asyncGetAccounts(
                new LocalAccountsListener() {
                    @Override
                    public void getResult(boolean b) {
                    }

                    @Override
                    public void getResult(List<DisplayAccount> list) {
                        if (mListener != null)
                            mListener.onUpdateAccountHistory(AccountType.PHONE, list);
                    }
                }, AccountType.PHONE);
    }

    /**
     * onUpdateAccountHistory is called straight from the account query listener, while the other
     * two methods are called from mHandler.
     */
    public interface LoginListener {
        /**
         * 获取登陆验证码后的回调
         * @param errorReason null:请求成功 非null,请求失败
         */
        public void onVerifyCodeResponsed(String errorReason, Bitmap verifyBitmap);

        /**
         * 登陆完成后的回调
         * @param isSuccess  true:登陆成功 false:登陆失败
         * @param hasVerifyCode true:显示验证码 false:不显示验证码
         * @param errorReason 失败原因
         */
        public void onLoginResponsed(boolean isSuccess, boolean hasVerifyCode,
                String errorReason, LoginResponse loginResponse);

        /**
         * 更新历史信息
         */
        public void onUpdateAccountHistory(AccountType accountType, List<DisplayAccount> list);
    }
}
