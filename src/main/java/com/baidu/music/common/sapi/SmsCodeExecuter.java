/*
 * Finishes a phone registration. phoneReg sends phone, SMS code, username and password, and
 * reSentSmsCode asks for another SMS. Each request keeps a fresh callback in a field, and only
 * that callback's reply is posted to mHandler. The handler routes it to handlePhoneRegCallBack or
 * handleSmsCodeCallBack, which clear the matching busy flag and report to SmsCodeListener. A
 * successful registration copies the session tokens from PhoneRegResponse into AccountManager.
 * Code 130022 starts a resend to the stored phone number instead of giving an error text.
 */
package com.baidu.music.common.sapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.music.common.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.model.PhoneRegResponse;

public class SmsCodeExecuter {
    private Context mContext;
    private SmsCodeListener mListener;

    private SmsCodeCallBack mSmsCodeCallBack = null;
    private PhoneRegCallBack mPhoneRegCallBack = null;
    private static final int MSG_PHONE_REG_CALL_BACK = 1;
    private static final int MSG_SMSCODE_CALL_BACK = 2;

    /**
     * Each flag is set when its request started and cleared by its handler or by cancel.
     */
    private boolean mIsPhoneReging = false;
    private boolean mIsGettingSmsCode = false;

    public SmsCodeExecuter(Context context, SmsCodeListener listener) {
        mContext = context;
        mListener = listener;
    }

    private void setupSmsCodeGetting(boolean isGetting) {
        mIsGettingSmsCode = isGetting;
    }

    private void setupPhoneReg(boolean isGetting) {
        mIsPhoneReging = isGetting;
    }

    /**
     * Success needs code 0 and a non-null response. The listener is called for every code and gets
     * the response even on failure. For 130022 the message stays null and a resend starts, whose
     * outcome arrives separately through onSmsCodeResentResponsed.
     */
    private void handlePhoneRegCallBack(int resultCode, Object extraData) {
        setupPhoneReg(false);
        boolean isSuccess = false;
        String errorWord = null;
        PhoneRegResponse phoneRegResponse = (PhoneRegResponse) extraData;
        switch (resultCode) {
        case -105:
        case -200: {
            errorWord = mContext.getString(R.string.sapi_network_fail);
            break;
        }
        case 0: { // 注册成功
            if (phoneRegResponse != null) {
                isSuccess = true;
                // The tokens go into the shared AccountManager so later code can use the new
                // session.
                AccountManager.getInstance().mBduss = phoneRegResponse.mBduss;
                AccountManager.getInstance().mPtoken = phoneRegResponse.mPtoken;
                AccountManager.getInstance().mStoken = phoneRegResponse.mStoken;
                errorWord = mContext.getString(R.string.sapi_register_success);
            }
            break;
        }
        case 110002: {
            errorWord = mContext
                    .getString(R.string.sapi_username_format_error);
            break;
        }
        case 110003: {
            errorWord = mContext.getString(R.string.sapi_username_exist);
            break;
        }
        case 130003: {
            errorWord = mContext
                    .getString(R.string.sapi_smscode_error);
            break;
        }
        case 130004: {
            errorWord = mContext.getString(R.string.sapi_smscode_expired);
            break;
        }
        case 130022: {
            reSentSmsCode(AccountManager.getInstance().getPhoneNumber());
            break;
        }
        default: {
            errorWord = mContext.getString(R.string.sapi_cannot_regist);
            break;
        }
        }
        if (mListener != null)
            mListener.onPhoneVerityResponsed(isSuccess, errorWord,
                    phoneRegResponse);
    }

    /**
     * Codes 110031 and 257 set neither success nor a message, so the listener gets false with a
     * null reason.
     */
    private void handleSmsCodeCallBack(int resultCode, Object extraData) {
        setupSmsCodeGetting(false);
        String errorReason = null;
        boolean getSuccess = false;
        switch (resultCode) {
        case 0: {
            getSuccess = true;
            errorReason = mContext.getString(R.string.sapi_smscode_success);
            break;
        }
        case 130017: {
            errorReason = mContext.getString(R.string.sapi_smscode_too_much);
            break;
        }
        case 110031: {
            if (extraData != null) {
                extraData.toString();
            }
            break;
        }
        case 257: {
            if (extraData != null) {
                extraData.toString();
            }
            break;
        }
        case -105:
        case -200: {
            errorReason = mContext.getString(R.string.sapi_network_fail);
            break;
        }
        default: {
            errorReason = mContext.getString(R.string.sapi_cannot_regist);
            break;
        }
        }
        if (mListener != null)
            mListener.onSmsCodeResentResponsed(getSuccess, errorReason);
    }

    public void cancel() {
        // One cancelRequest covers both request kinds; when both flags are set, only
        // mIsGettingSmsCode is cleared.
        if (mIsGettingSmsCode || mIsPhoneReging) {
            SapiHelper.getInstance().cancelRequest();
            if (mIsGettingSmsCode) {
                setupSmsCodeGetting(false);
            } else {
                setupPhoneReg(false);
            }
        }
    }

    public void reSentSmsCode(String phoneNum) {
        // A pending SMS request is cancelled before the callback is replaced, so only the newest
        // request can report.
        if (mIsGettingSmsCode) {
            SapiHelper.getInstance().cancelRequest();
        }
        mSmsCodeCallBack = new SmsCodeCallBack();
        boolean result = SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack,
                phoneNum);
        if (result) {
            setupSmsCodeGetting(true);
        }
    }

    public void phoneReg(String username, String password, String phoneNum,
            String smsCode) {
        // Same pattern for registration: cancel the pending one, install a new callback, and set
        // the flag only if the start succeeded.
        if (mIsPhoneReging) {
            SapiHelper.getInstance().cancelRequest();
        }
        mPhoneRegCallBack = new PhoneRegCallBack();
        boolean result = SapiHelper.getInstance().phoneReg(mPhoneRegCallBack,
                phoneNum, smsCode, username, password);
        if (result) {
            setupPhoneReg(true);
        }
    }

    /**
     * Created during construction, so the handle methods run on the constructing thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PHONE_REG_CALL_BACK: {
                handlePhoneRegCallBack(msg.arg2, msg.obj);
                break;
            }
            case MSG_SMSCODE_CALL_BACK: {
                handleSmsCodeCallBack(msg.arg2, msg.obj);
                break;
            }
            }
        }
    };

    private class SmsCodeCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object extraData) {
            // A reply from a replaced SMS request is dropped.
            if (this == mSmsCodeCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_SMSCODE_CALL_BACK, 0, resultCode, extraData));
        }
    }

    private class PhoneRegCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object extraData) {
            // A reply from a replaced registration request is dropped.
            if (this == mPhoneRegCallBack)
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_PHONE_REG_CALL_BACK, 0, resultCode, extraData));
        }
    }
    
    public interface SmsCodeListener {
        /**
         * 重新发送验证码回调
         */
        void onSmsCodeResentResponsed(boolean isSuccess, String errorReason);
        
        /**
         * 验证码注册回调
         */
        void onPhoneVerityResponsed(boolean isSuccess, String errorReason,
                PhoneRegResponse phoneRegResponse);
    }
}
