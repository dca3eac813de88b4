/*
 * Runs a registration flow. regDataCheck has the service validate username, password and phone. A
 * successful check (code 0) starts getSmsCode, which requests an SMS code for the phone number
 * stored in AccountManager. If the SMS request asks for a captcha, its string is kept in mVcodeStr
 * and getVerifyCode fetches the image; the answer given to regDataCheck goes in mVcodeInput. Each
 * request uses a fresh callback kept in a field, and its reply reaches mHandler only while it is
 * current. The handle methods reset busy flags, turn result codes into strings via setupErrorText
 * and report to RegisterListener.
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

@SuppressLint("HandlerLeak")
public class RegistExecuter {
    private RegisterListener mListener;

    /**
     * The message types tell the handler which of the three replies arrived; callbacks put the
     * result code in arg2.
     */
    private VerifyCodeCallBack mVerifyCodeCallBack = null;
    private static final int MSG_VERIFYCODE_CALL_BACK = 2;
    private RegDataCheckCallBack mRegDataCheckCallBack = null;
    private static final int MSG_REG_DATA_CHECK_CALL_BACK = 1;
    private SmsCodeCallBack mSmsCodeCallBack = null;
    private static final int MSG_SMSCODE_CALL_BACK = 3;

    /**
     * Captcha string from the last SMS reply that asked for one; setupVerifyCode(false) clears it.
     */
    private String mVcodeStr = null;
    /**
     * Answer given to regDataCheck; getSmsCode sends it only when mVcodeStr is non-null.
     */
    private String mVcodeInput = null;

    private boolean mIsChecking = false;
    private boolean mIsGettingVerify = false;
    private boolean mIsGettingSmsCode = false;

    private Context mContext;

    public RegistExecuter(Context context, RegisterListener listener) {
        mListener = listener;
        mContext = context;
    }

    /**
     * Resets to no captcha; the error-text call only returns null here.
     */
    protected void setupViews() {
        setupErrorText(false, 0);
        setupVerifyCode(false);
    }

    /**
     * The result depends only on stringResId: the resource string when it is positive, null for
     * zero or below.
     */
    private String setupErrorText(boolean showText, int stringResId) {
        String errorMsg = stringResId <= 0 ? null : mContext
                .getString(stringResId);
        return errorMsg;
    }

    /**
     * Only false has an effect, dropping the stored captcha; true keeps whatever is stored.
     */
    private void setupVerifyCode(boolean showView) {
        if (!showView) {
            mVcodeStr = null;
        }
    }

    private void setupVerifyCodeLoading(boolean isGetting) {
        mIsGettingVerify = isGetting;
    }

    /**
     * Codes 110031 and 257 carry a new captcha string as the payload. It is stored, its image is
     * fetched and showVertifyCode is set. The listener receives mVcodeStr, which may still hold an
     * earlier captcha when the payload is null.
     */
    private void handleSmsCodeCallBack(int resultCode, Object extraData) {
        setupRegDataChecking(false);
        String errorReason = null;
        boolean getSuccess = false;
        boolean showVertifyCode = false;
        switch (resultCode) {
        case 0: {
            getSuccess = true;
            errorReason = mContext.getString(R.string.sapi_smscode_success);
            break;
        }
        case 130017: {
            errorReason = setupErrorText(true,
                    R.string.sapi_smscode_too_much);
            break;
        }
        case 110031: {
            errorReason = setupErrorText(true,
                    R.string.sapi_verifycode_input_error);
            if (extraData != null) {
                String vcodeStr = extraData.toString();
                getVerifyCode(vcodeStr);
                mVcodeStr = vcodeStr;
                showVertifyCode = true;
            }
            break;
        }
        case 257: {
            errorReason = setupErrorText(true, R.string.sapi_verifycode_hint);
            setupVerifyCode(true);
            if (extraData != null) {
                String vcodeStr = extraData.toString();
                getVerifyCode(vcodeStr);
                mVcodeStr = vcodeStr;
                showVertifyCode = true;
            }
            break;
        }
        case -105:
        case -200: {
            errorReason = setupErrorText(true, R.string.sapi_network_fail);
            break;
        }
        default: {
            errorReason = setupErrorText(true, R.string.sapi_cannot_regist);
            break;
        }
        }
        if (mListener != null)
            mListener.onSmsCodeResponsed(getSuccess, showVertifyCode,
                    errorReason, mVcodeStr);
    }

    /**
     * Code 0 starts getSmsCode at once. The listener then gets a successful check now and the SMS
     * result later through onSmsCodeResponsed. Other codes map to their own texts, with -105 and
     * -200 treated as a network failure.
     */
    private void handleRegDataCheckCallBack(int resultCode, Object extraData) {
        String errorReason = null;
        boolean checkSuccess = false;
        setupRegDataChecking(false);

        switch (resultCode) {
        case 0: {
            checkSuccess = true;
            getSmsCode();
            break;
        }
        case 110002: {
            errorReason = setupErrorText(true,
                    R.string.sapi_username_format_error2);
            break;
        }
        case 110003: {
            errorReason = setupErrorText(true, R.string.sapi_username_exist);
            break;
        }
        case 110012: {
            errorReason = setupErrorText(true, R.string.sapi_weak_password);
            break;
        }
        case 110013: {
            errorReason = setupErrorText(true,
                    R.string.sapi_password_format_error);
            break;
        }
        case 110031: {
            errorReason = setupErrorText(true,
                    R.string.sapi_verifycode_input_error2);
            break;
        }
        case 130001: {
            errorReason = setupErrorText(true, R.string.sapi_cheat);
            break;
        }
        case 130007: {
            errorReason = setupErrorText(true,
                    R.string.sapi_username_cannot_use);
            break;
        }
        case 130019: {
            errorReason = setupErrorText(true,
                    R.string.sapi_phone_format_error2);
            break;
        }
        case 130020: {
            errorReason = setupErrorText(true, R.string.sapi_phone_registed);
            break;
        }
        case -105:
        case -200: {
            errorReason = setupErrorText(true, R.string.sapi_network_fail);
            break;
        }
        default: {
            errorReason = setupErrorText(true, R.string.sapi_unknown_error);
            break;
        }
        }
        if (mListener != null)
            mListener.onRegistCheckResponsed(checkSuccess, errorReason);
    }

    /**
     * Code 0 with a non-null payload decodes it into a Bitmap and reports a null error. Other
     * codes clear the checking flag and report a message with a null bitmap.
     */
    private void handleVerifyCodeCallBack(int resultCode, Object extraData) {
        String errorReason = null;
        setupVerifyCodeLoading(false);
        Bitmap verifyBitmap = null;
        switch (resultCode) {
        case 0: { // get verify Code success ,need update.
            if (extraData != null) {
                byte[] verifyBitmapByte = (byte[]) extraData;
                verifyBitmap = BitmapFactory.decodeByteArray(verifyBitmapByte,
                        0, verifyBitmapByte.length);
                setupVerifyCode(true);
                setupVerifyCodeLoading(false);
            }
            break;
        }
        case -200: {
            setupRegDataChecking(false);
            errorReason = setupErrorText(true, R.string.sapi_network_fail);
            break;
        }
        default: {
            setupRegDataChecking(false);
            errorReason = setupErrorText(true, R.string.sapi_unknown_error);
            break;
        }
        }
        if (mListener != null)
            mListener.onVerifyCodeResponsed(verifyBitmap, errorReason);
    }

    /**
     * Created during construction, so it runs on the constructing thread's looper and every handle
     * method runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REG_DATA_CHECK_CALL_BACK: {
                handleRegDataCheckCallBack(msg.arg2, msg.obj);
                break;
            }
            case MSG_SMSCODE_CALL_BACK: {
                handleSmsCodeCallBack(msg.arg2, msg.obj);
                break;
            }
            case MSG_VERIFYCODE_CALL_BACK: {
                handleVerifyCodeCallBack(msg.arg2, msg.obj);
                break;
            }
            }
        }
    };

    private void setupRegDataChecking(boolean isChecking) {
        mIsChecking = isChecking;
    }

    /**
     * Opens the registration agreement page through Utils.startWap with the caller's context.
     */
    public void agreeProtocal(Context context) {
        Utils.startWap("http://wappass.baidu.com/passport/agreement?", context);
    }

    /**
     * An address containing "@" that is not a valid email is rejected locally by posting code
     * 110002. No request is sent, and the listener gets the format error asynchronously.
     */
    public void regDataCheck(String username, String password, String phone, String vcodeInput) {

        // 检查邮箱格式
        if (Utils.isValid(username)
                && username.contains("@")
                && !Utils.isValidEmail(username)) {
            mHandler.sendMessage(mHandler.obtainMessage(
                    MSG_REG_DATA_CHECK_CALL_BACK, 1,
                    110002, null));// 用户名不合法
        } else {

            // A pending check is cancelled before its callback is replaced, so only the newest
            // check can report.
            if (mIsChecking) {
                SapiHelper.getInstance().cancelRequest();
            }
            mRegDataCheckCallBack = new RegDataCheckCallBack();
            boolean result = SapiHelper.getInstance().regDataCheck(
                    mRegDataCheckCallBack, phone, username, password);
            // Phone, username and password are stored in AccountManager only when the check
            // started; getSmsCode later reads the phone from there, so it depends on this step.
            if (result) {
                AccountManager.getInstance().setPhone(phone);
                AccountManager.getInstance().mUsername = username;
                AccountManager.getInstance().setPassword(password);
                mVcodeInput = vcodeInput;
                setupErrorText(false, 0);
                setupRegDataChecking(true);
            }
        }
    }

    public boolean cancel() {
        boolean executing = false;
        // Returns true only when a check was pending; cancelling only a pending image fetch still
        // returns false.
        if (mIsChecking || mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
            if (mIsChecking) {
                setupRegDataChecking(false);
                executing = true;
            }
        }
        return executing;
    }

    /**
     * Sends the stored captcha string and the answer given to regDataCheck when a string exists,
     * otherwise null for both.
     */
    public void getSmsCode() {
        // The phone number comes from AccountManager, which regDataCheck filled, so this is meant
        // to run after a successful check.
        String phoneNum = AccountManager.getInstance().getPhoneNumber();
        String vocdeStr = mVcodeStr;
        if (mIsGettingSmsCode) {
            SapiHelper.getInstance().cancelRequest();
        }
        mSmsCodeCallBack = new SmsCodeCallBack();
        boolean result = SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack,
                phoneNum, vocdeStr == null ? null : vocdeStr, vocdeStr == null ? null : mVcodeInput);
        // A failed start clears the image-loading flag.
        if (!result) {
            setupVerifyCodeLoading(false);
        }
    }

    private class SmsCodeCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object extraData) {
            if (this == mSmsCodeCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_SMSCODE_CALL_BACK, 0, resultCode, extraData));
        }
    }

    /**
     * Does nothing when no captcha string is stored.
     */
    public void reVerifyCode() {
        if (mVcodeStr != null) {
            getVerifyCode(mVcodeStr);
        }
    }

    private void getVerifyCode(String vcodeStr) {
        // A pending image fetch is cancelled first, and only the new callback may report.
        if (mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
        }
        mVerifyCodeCallBack = new VerifyCodeCallBack();
        boolean result = SapiHelper.getInstance().getVerifyImg(
                mVerifyCodeCallBack, vcodeStr);
        // The loading flag is set only when the request actually started.
        if (result) {
            setupVerifyCodeLoading(true);
        }
    }

    private class VerifyCodeCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object extraData) {
            // A superseded image request's reply is dropped here.
            if (this == mVerifyCodeCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_VERIFYCODE_CALL_BACK, 0, resultCode, extraData));
        }
    }
    
    private class RegDataCheckCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object extraData) {
            // arg1 is 0; the handler reads only what and arg2.
            if (this == mRegDataCheckCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_REG_DATA_CHECK_CALL_BACK, 0, resultCode, extraData));
        }
    }

    /**
     * Each method is called from mHandler after the matching reply.
     */
    public interface RegisterListener {
        /**
         * 获取短信验证码的回调
         * @param hasVerifyCode 显示图形验证码 true:显示 false:不显示
         * @param errorMsg 失败原因
         * @param verifyCodeStr 验证码
         */
        void onSmsCodeResponsed(boolean isSuccess, boolean hasVerifyCode,
                String errorMsg, String verifyCodeStr);
        
        /**
         * 注册信息校验后的回调
         * @param errorMsg 失败原因
         */
        void onRegistCheckResponsed(boolean isSuccess, String errorMsg);
        
        /**
         * 获取注册验证码后的回调
         * @param errorMsg 失败原因
         */
        void onVerifyCodeResponsed(Bitmap verifyBitmap, String errorMsg);
    }
}
