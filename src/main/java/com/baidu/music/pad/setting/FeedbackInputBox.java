/*
 * Dialog that edits one piece of text for a caller and hands it back through OnInputBoxCallback
 * together with the caller's id. onCreate reads the id, length limit, input type and starting text
 * from the arguments. Every later edit runs validateContentLength, which checks the length for
 * TYPE_TEXT or the contact format for TYPE_EMAIL. Those checks set mIsOverSize and mIsInvalidata
 * and restyle the counter and background. The Enter key and the confirm button return the text and
 * close the dialog only while both flags are false; Back closes it without returning anything.
 */
package com.baidu.music.pad.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.music.common.utils.InputMethodUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

@SuppressLint("ValidFragment")
public class FeedbackInputBox extends UserDialogFragment implements
        TextWatcher, View.OnKeyListener, View.OnFocusChangeListener, View.OnClickListener {

    public static interface OnInputBoxCallback {
        public void onTextBack(int id, String textString);
    }

    private EditText mEditText;
    private TextView mCountText;
    private String mCurrentTextString;
    private Button mBtOK;
    private OnInputBoxCallback mCallback;

    public static final String ID = "id";
    public static final String MAX = "max";
    public static final String INPUT_TYPE = "inputType";
    /**
     * Passing INFINIT as the limit hides the character counter.
     */
    public static final int INFINIT = Integer.MAX_VALUE;
    public static final String CONTENT = "content";

    private int mId;
    private int mLimitSize;
    private int mInputType;
    private boolean mIsOverSize;
    private boolean mIsInvalidata;

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_EMAIL = 1;

    /**
     * Styling for one validation outcome: counter color resource, counter text, font color and
     * background drawable.
     */
    public class State {
        int limitColor;
        String limitString;
        int fontColor;
        int backgroundResId;

        public State(int limitColor, String limitString, int fontColor,
                int backgroundResId) {
            this.limitColor = limitColor;
            this.limitString = limitString;
            this.fontColor = fontColor;
            this.backgroundResId = backgroundResId;
        }
    }

    /**
     * normalState and highlightState are single shared objects; each validation overwrites their
     * limitString instead of creating new states.
     */
    State normalState = new State(R.color.common_color_white, "",
            R.color.common_color_black, R.drawable.input_box_normal);
    State highlightState = new State(R.color.common_color_pink, "",
            R.color.common_color_black, R.drawable.input_box_highlight);

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setButtonStyle(0);
        // getArguments must not be null here. Missing int keys read as 0, so an absent MAX gives a
        // limit of 0 and an absent INPUT_TYPE gives TYPE_TEXT.
        mId = getArguments().getInt(ID);
        mLimitSize = getArguments().getInt(MAX);
        mInputType = getArguments().getInt(INPUT_TYPE);
        mCurrentTextString = getArguments().getString(CONTENT);

        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.feedback_input_box, null);

        mEditText = (EditText) contentView
                .findViewById(R.id.feedback_inputbox_edittext_content);

        mBtOK = (Button) contentView.findViewById(R.id.feedback_inputbox_confirm);
        mBtOK.setOnClickListener(this);

        mCountText = (TextView) contentView
                .findViewById(R.id.feedback_inputbox_content_count);
        if (mLimitSize == INFINIT) {
            mCountText.setVisibility(View.INVISIBLE);
        } else {
            mCountText.setVisibility(View.VISIBLE);
        }


        if (!TextUtil.isEmpty(mCurrentTextString)) {
            // The starting text is set before the TextWatcher is added, so it runs no validation,
            // and the counter keeps its layout text until the first edit.
            mEditText.setText(mCurrentTextString);
        }

        setContentView(contentView);

        mEditText.addTextChangedListener(this);
        mEditText.setOnKeyListener(this);
        mEditText.setOnFocusChangeListener(this);
        setEditTextInputType();


        // 将光标的位置移动到最后.
        if (!TextUtil.isEmpty(mCurrentTextString)) {
            mEditText.setSelection(mCurrentTextString.length());
        }
    }

    /**
     * Any type other than TYPE_TEXT or TYPE_EMAIL leaves the EditText's input type unchanged.
     */
    private void setEditTextInputType() {
        switch (mInputType) {
            case TYPE_TEXT:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case TYPE_EMAIL:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when the EditText has no text or only an empty one.
     */
    private int getTextLength() {
        int length = 0;
        Editable editable = mEditText.getText();
        if (editable != null) {
            String content = editable.toString();
            if (!TextUtil.isEmpty(content)) {
                length = content.length();
            }
        }
        return length;
    }

    private void validateContentLength() {
        // Refreshes the text the callback will return; until the first edit this field still holds
        // the CONTENT argument.
        mCurrentTextString = mEditText.getText().toString();

        // Stays normalState for an unknown input type, so the counter shows whatever label
        // normalState last held.
        State currentState = normalState;

        switch (mInputType) {
            case TYPE_TEXT:
                currentState = checkValidateOfNormalType();
                break;
            case TYPE_EMAIL:
                currentState = checkValidataOfConnectType();
                break;
            default:
                break;
        }
        mCountText.setText(currentState.limitString);
        mCountText.setTextColor(getResources().getColor(currentState.limitColor));
        mEditText.setBackgroundResource(currentState.backgroundResId);
    }

    /**
     * Empty text is not flagged. Otherwise the text passes if it matches an email address, a phone
     * number or a QQ number. This check leaves the limitString of both states as it was.
     */
    private State checkValidataOfConnectType() {
        State currentState;

        String textString = mEditText.getText().toString();
        if (TextUtil.isEmpty(textString)) {
            // 不提示错
            mIsInvalidata = false;
            currentState = normalState;
        } else {
            if (TextUtil.validateEmailAddress(textString)
                    || TextUtil.validatePhoneNumber(textString)
                    || TextUtil.validateQQNumber(textString)) {
                // 不提示错
                mIsInvalidata = false;
                currentState = normalState;
            } else {
                // 提示错
                mIsInvalidata = true;
                currentState = highlightState;
            }
        }

        return currentState;
    }

    private State checkValidateOfNormalType() {
        State currentState;

        int textLength = getTextLength();
        // For example, with a limit of 140, 100 characters show the count label with 100, while
        // 150 characters set mIsOverSize and show the exceeded label with 150 - 140 = 10.
        if (textLength >= 0 && textLength <= mLimitSize) {
            mIsOverSize = false;
            String limitTextString = getResources().getString(
                    R.string.feedback_text_count, textLength);
            // The Done IME action is set only in the in-range branch; going over the limit leaves
            // the last option set.
            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            normalState.limitString = limitTextString;
            currentState = normalState;
        } else {
            if (textLength > mLimitSize) {
                mIsOverSize = true;
                String exceedNumbor = getResources().getString(
                        R.string.feedback_text_exceeded, textLength - mLimitSize);
                highlightState.limitString = exceedNumbor;
                currentState = highlightState;
            } else {
                currentState = normalState;
            }
        }
        return currentState;
    }

    public void setOnInputBoxCallback(OnInputBoxCallback callback) {
        mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Revalidates after every change, deletions included.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        if (length >= 0) {
            validateContentLength();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // onKey receives the EditText's key events before the EditText handles them; returning
        // false lets the EditText process them normally.
        log("keyCode = " + keyCode);
        if (v == mEditText) {
            // Back hides the keyboard and closes the dialog without calling the callback, and
            // consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, false);
                finish();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 提示错
                if (mIsOverSize) {
                    return false;
                }
                if (mIsInvalidata) {
                    return false;
                }
                if (mCallback != null) {
                    mCallback.onTextBack(mId, mCurrentTextString);
                }
                InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, false);
                finish();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shows the soft keyboard when the field gains focus and hides it when the field loses
        // focus.
        InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_inputbox_confirm:
                // The keyboard is hidden before the checks, so a rejected confirm leaves the
                // dialog open with the keyboard closed.
                InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, false);
                if (mIsOverSize) {
                    return;
                } else {
                    if (mIsInvalidata) {
                        return;
                    } else {
                        if (mCallback != null) {
                            mCallback.onTextBack(mId, mCurrentTextString);
                        }
                        finish();
                        return;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Updates only the field; the new limit takes effect at the next validation.
     */
    public void setMaxLength(int maxLength) {
        mLimitSize = maxLength;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Applies the type to mEditText at once, so this may be called only after onCreate has created
     * the EditText.
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
        setEditTextInputType();
    }

    /**
     * Updates only the value the callback returns; the text shown in the EditText does not change.
     */
    public void setContent(String content) {
        mCurrentTextString = content;
    }
}
