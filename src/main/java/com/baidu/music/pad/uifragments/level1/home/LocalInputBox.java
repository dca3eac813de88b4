/*
 * Shows a dialog with a text field, OK and cancel buttons, and an optional title. The static show
 * helpers store the default text, title and callback before showing, and onCreate applies them to
 * the inflated views. OK passes non-empty input to the callback. In the interceptor variant,
 * closing after OK is left to the caller. Pausing the host finishes the dialog, and focusDismiss
 * finds it again by its class-name tag.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.music.common.utils.InputMethodUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

public class LocalInputBox extends UserDialogFragment implements View.OnClickListener {
    private Button mBtnOk, mBtnCancel;
    private EditText mEditText;
    private Callback mCallback;
    private String mDefaultName;
    private TextView mTitle;
    private String mTitleString;
    /**
     * Set only by showWithInterceptorClose. When true, a successful OK leaves the dialog open, and
     * the callback must call close() itself.
     */
    private boolean mIsInterceptorClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonStyle(0);
        setContentView(R.layout.local_inputbox);

        mBtnOk = (Button) findViewById(R.id.local_btn_ok);
        mTitle = (TextView) findViewById(R.id.local_title);
        mBtnCancel = (Button) findViewById(R.id.local_btn_cancel);
        mEditText = (EditText) findViewById(R.id.local_editer);

        // A null or empty default leaves the field blank.
        if (!TextUtil.isEmpty(mDefaultName)) {
            mEditText.setText(mDefaultName);
            mEditText.setSelection(mDefaultName.length()); // 设置焦点在最后
        }

        // With no title string, the title view is removed from the layout instead of showing empty
        // text.
        if (!TextUtil.isEmpty(mTitleString)) {
            mTitle.setText(mTitleString);
        } else {
            mTitle.setVisibility(android.view.View.GONE);
        }

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_btn_ok:
                // With a callback, empty input does nothing: no callback runs and the dialog stays
                // open. Without a callback, OK always closes, whatever the input.
                String inputContent = mEditText.getText().toString();
                if (mCallback != null) {
                    if (!TextUtil.isEmpty(inputContent)) {
                        mCallback.onOkClick(this, inputContent);
                        if (!mIsInterceptorClose) {
                            close();
                        }
                    }
                } else {
                    close();
                }
                break;
            case R.id.local_btn_cancel:
                // Cancel notifies the callback if there is one, then always closes.
                if (mCallback != null) {
                    mCallback.onCancelClick();
                }
                close();
                break;
        }
    }

    public void close() {
        // Hides the soft keyboard attached to the edit field before dismissing, so it does not
        // stay on screen after the dialog is gone.
        InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, false);
        dismiss();
    }

    /**
     * The tag is the class's simple name, which is the key focusDismiss uses to look the dialog
     * up.
     */
    public static void show(FragmentManager fm, final String defaultName, final String title, final Callback okclick) {
        final LocalInputBox inputBox = new LocalInputBox();
        inputBox.setText(defaultName);
        inputBox.setTitleName(title);
        inputBox.setCallback(okclick);
        inputBox.show(fm, LocalInputBox.class.getSimpleName());
    }
    
    public static void showWithInterceptorClose(FragmentManager fm, final String defaultName, final String title, final Callback okclick) {
        final LocalInputBox inputBox = new LocalInputBox();
        inputBox.setText(defaultName);
        inputBox.setTitleName(title);
        inputBox.setCallback(okclick);
        inputBox.mIsInterceptorClose = true;
        inputBox.show(fm, LocalInputBox.class.getSimpleName());
    }

    private void setTitleName(String title) {
        mTitleString = title;
    }

    private void setText(String defaultName) {
        mDefaultName = defaultName;
    }

    private void setCallback(Callback okclick) {
        mCallback = okclick;
    }

    public static interface Callback {
        public void onOkClick(LocalInputBox callback, String inputString);

        public void onCancelClick();
    }

    /**
     * Leaving the screen ends the dialog through finish() rather than close().
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    public static void focusDismiss(FragmentManager fm) {
        // Does nothing when no dialog with this tag is attached.
        final Fragment f = fm.findFragmentByTag(LocalInputBox.class.getSimpleName());
        if (f != null) {
            ((LocalInputBox) f).finish();
        }
    }
}
