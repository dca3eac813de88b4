/*
 * Builds the SMS-code step of sign-up inside a LeftFloatWindow: it shows the phone number held by
 * AccountManager, takes a code, and runs a 60-second countdown before the resend button unlocks.
 * Finish is enabled only for a six-character code and sends it through AccountManager.smsCode,
 * locking the button until onError unlocks it. onRegister closes the window and triggers a login.
 * The countdown uses UiThreadHandler callbacks that reschedule themselves once a second and share
 * mSmsCodeResentTime with updateResent.
 */
package com.baidu.music.pad.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.InputMethodUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.LeftFloatWindow;

public class SmsVerityView extends AccountManager.AccountChangedAdapter implements LeftFloatWindow.FloatingContentView,
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Countdown length in seconds before a resend is allowed; it is also the value the counter
     * resets to.
     */
    protected static final int LOOP_TIME = 60;

    private View mView;

    private Context mContext;

    private TextView mErrorTips;

    private TextView mPhoneTips;

    private EditText mSmsCodeEdit;

    private Button mSmsCodeClear;

    private Button mActionFinish;

    private Button mActionResent;

    private TextView mLoginLink;

    /**
     * Seconds left in the current countdown; each tick of loopHandler lowers it by one.
     */
    private int mSmsCodeResentTime = LOOP_TIME;

    private boolean mIsResized;

    private LoginView loginView;

    private AccountManager mAccountManager;

    public SmsVerityView(Context context) {
        mContext = context;
        mAccountManager = AccountManager.getInstance();
        // Registers this view as the listener on the shared AccountManager; the onRegister and
        // onError overrides below react to its events.
        mAccountManager.setAccountChangedLinstener(this);
        mView = LayoutInflater.from(mContext).inflate(R.layout.smsverity, null);
        setupViews();
    }

    private void setupViews() {
        mErrorTips = (TextView) mView.findViewById(R.id.smsverity_error_tips);

        mPhoneTips = (TextView) mView.findViewById(R.id.smsverity_tip);

        mSmsCodeEdit = (EditText) mView.findViewById(R.id.smsverity_code);

        mSmsCodeClear = (Button) mView.findViewById(R.id.smsverity_code_clear);
        mActionFinish = (Button) mView.findViewById(R.id.smsverity_action_finish);
        mActionResent = (Button) mView.findViewById(R.id.smsverity_action_resent);
        mLoginLink = (TextView) mView.findViewById(R.id.smsverity_login_link);

        mSmsCodeClear.setOnClickListener(this);
        mActionFinish.setOnClickListener(this);
        mActionResent.setOnClickListener(this);
        mLoginLink.setOnClickListener(this);

        mSmsCodeEdit.addTextChangedListener(this);
        mSmsCodeEdit.setOnFocusChangeListener(this);

        // The tip is formatted with the phone number that AccountManager holds when this view is
        // built.
        String phone = mAccountManager.getPhoneNumber();
        mPhoneTips.setText(mContext.getString(R.string.register_sms_tip, phone));
        // Starts the first countdown as soon as the view is built. From the first tick, one second
        // later, resend is disabled and shows the seconds left.
        loopHandler();
    }

    /**
     * Schedules one tick a second later; a tick with time left updates the label and schedules the
     * next one. Trace: 60 becomes 59 after the first second, and the label shows 59. On the
     * sixtieth tick the count hits 0, is reset to 60, resend is enabled, and no further tick is
     * scheduled.
     */
    private void loopHandler() {
       UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                --mSmsCodeResentTime;
                if (mSmsCodeResentTime <= 0) {
                    mSmsCodeResentTime = LOOP_TIME;
                    updateResent(true);
                } else {
                    updateResent(false);
                    loopHandler();
                }
            }
        }, 1000);
    }

    /**
     * True restores the resend label and enables the button; false shows the seconds remaining and
     * disables it. A resend click can therefore only arrive after a countdown ends.
     */
    private void updateResent(boolean actived) {
        if (actived) {
            mActionResent.setEnabled(true);
            mActionResent.setText(R.string.register_sms_action_resent);
        } else {
            mActionResent.setText(
                    mContext.getString(R.string.register_sms_receive_loop, mSmsCodeResentTime+""));
            mActionResent.setEnabled(false);
        }
    }

    public View getView() {
        return mView;
    }

    public boolean isResized() {
        return mIsResized;
    }

    public void setResize(boolean isResized) {
        mIsResized = isResized;
    }

    /**
     * Hides the keyboard and clears focus only when the code field has focus.
     */
    public void dismiss() {
        if (mSmsCodeEdit.isFocused()) {
            InputMethodUtil.setInputMethodVisibility(mContext, mSmsCodeEdit, false);
            mSmsCodeEdit.clearFocus();
        }
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mSmsCodeEdit) {
            InputMethodUtil.setInputMethodVisibility(mContext, (EditText) v, hasFocus);
            hideErrorTip();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the clear button while the code field has text and hides it when the field is empty,
     * then rechecks the finish button.
     */
    public void afterTextChanged(Editable s) {
        String inputText = s.toString();
        if (inputText.length() != 0) {
            if (s == mSmsCodeEdit.getText()) {
                mSmsCodeClear.setVisibility(View.VISIBLE);
            }
        } else {
            if (s == mSmsCodeEdit.getText()) {
                mSmsCodeClear.setVisibility(View.GONE);
            }
        }
        updateActionDo();
    }

    /**
     * Enabled only for exactly six characters; five or seven leave finish disabled.
     */
    private void updateActionDo() {
        if (mSmsCodeEdit.getText().length() == 6) {
            mActionFinish.setEnabled(true);
        } else {
            mActionFinish.setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smsverity_code_clear: {
                mSmsCodeEdit.setText("");
                break;
            }
            // Sends the code and locks finish with the in-progress label; onError is the only
            // method in this view that unlocks it.
            case R.id.smsverity_action_finish: {
                dismiss();
                String smsCode = mSmsCodeEdit.getText().toString();
                mAccountManager.smsCode(smsCode);
                sending(true);
                break;
            }
            case R.id.smsverity_action_resent: {
                dismiss();
                // Asks for a new SMS code and restarts the countdown. The counter already sits at
                // LOOP_TIME, because the last tick reset it.
                mAccountManager.reSentSmsCode();
                loopHandler();
                break;
            }
            case R.id.smsverity_login_link: {
                dismiss();
                showLoginView();
                break;
            }
        }
    }

    private void sending(boolean b) {
        if (b) {
            mActionFinish.setText(R.string.register_sms_action_ing);
            mActionFinish.setEnabled(false);
        } else {
            mActionFinish.setText(R.string.register_sms_action_finish);
            mActionFinish.setEnabled(true);
        }
    }

    private void showLoginView() {
        if (loginView == null) {
            loginView = new LoginView(mContext);
        }
        if (getParentView() != null) {
            getParentView().setContentView(loginView);
        }
    }

    public LeftFloatWindow getParentView() {
        return (LeftFloatWindow) mView.getParent();
    }

    /**
     * Runs when registration completes: it closes the floating window that holds this view, then
     * sends a login through LoginReceiver with a null second argument. The view must still be
     * attached, because its parent is used directly.
     */
    public void onRegister() {
        ((LeftFloatWindow) mView.getParent()).dismiss();
        LoginReceiver.sendLogin(mContext, null);
    }

    public void onError(String errorMsg) {
        sending(false);
        showErrorTip(errorMsg);
    }

    private void hideErrorTip() {
        mErrorTips.setVisibility(View.GONE);
    }

    private void showErrorTip(String msg) {
        mErrorTips.setText(msg);
        mErrorTips.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the code field text under one key, which restoreState reads back into the field.
     */
    public void saveState(Bundle bundle) {
        bundle.putString("smscode", mSmsCodeEdit.getText().toString());
    }

    public void restoreState(Bundle bundle) {
        mSmsCodeEdit.setText(bundle.getString("smscode"));
    }
}
