/*
 * Builds the account sign-up form shown inside a LeftFloatWindow: username, password and phone
 * fields, a hidden image-code row, and links to the login form and the service agreement. Text
 * watchers keep the clear buttons and the submit button in step with the field contents.
 * Submitting passes the fields to the shared AccountManager and locks the button until a callback
 * (onVerityCode, onSmsVerity or onError) unlocks it. An image code requested through onVerityCode
 * goes out with the next submit, and onSmsVerity hands the floating window over to an
 * SmsVerityView.
 */
package com.baidu.music.pad.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.InputMethodUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.LeftFloatWindow;
import com.baidu.sapi2.Utils;

public class RegisterView extends AccountManager.AccountChangedAdapter implements LeftFloatWindow.FloatingContentView,
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

	private View mView;

	private Context mContext;

	private TextView mErrorTips;

	private EditText mUsernameEdit;

	private EditText mPasswordEdit;

	private EditText mPhoneEdit;

	private Button mUsernameClear;

	private TextView mPasswordToggler;

	private Button mPhoneEditClear;

	private Button mRegisterDo;

	private TextView mLoginLink;

	private TextView mServerLink;

	private View mVerityLayout;

	private EditText mVerityEdittext;

	private ImageView mVerityImage;

	/**
	 * Set once the account manager asks for an image code; while true, doRegister sends the code
	 * field's text, otherwise null. It is cleared when the flow moves on to SMS verification.
	 */
	private boolean mIsNeedVerityCode;

	/**
	 * Whether the password is shown in plain text; flipped by the toggle control.
	 */
	private boolean mIsShowPassword;

	/**
	 * Only stored and returned here, through setResize and isResized.
	 */
	private boolean mIsResized;

	/**
	 * Created on the first switch to the login form and reused on later switches.
	 */
	private LoginView loginView;

	private AccountManager mAccountManager;

	private SmsVerityView smsVerityView;

	public RegisterView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.register, null);
		mAccountManager = AccountManager.getInstance();
		// Registers this view as the listener on the shared AccountManager; the onVerityCode,
		// onSmsVerity and onError overrides below react to its account events.
		mAccountManager.setAccountChangedLinstener(this);
		setupViews();
	}

	private void setupViews() {
		mErrorTips = (TextView) mView.findViewById(R.id.register_error_tips);

		mUsernameEdit = (EditText) mView.findViewById(R.id.register_account);
		mPasswordEdit = (EditText) mView.findViewById(R.id.register_password);
		mPhoneEdit = (EditText) mView.findViewById(R.id.register_phone);

		mUsernameClear = (Button) mView.findViewById(R.id.register_account_clear);
		mPasswordToggler = (TextView) mView.findViewById(R.id.register_password_toggle);
		mPhoneEditClear = (Button) mView.findViewById(R.id.register_phone_clear);

		mRegisterDo = (Button) mView.findViewById(R.id.register_action_do);
		mLoginLink = (TextView) mView.findViewById(R.id.register_login_link);
		mServerLink = (TextView) mView.findViewById(R.id.register_server_link);

		mVerityLayout = mView.findViewById(R.id.register_verifycode_layout);
		mVerityEdittext = (EditText) mView.findViewById(R.id.register_verifycode_input);
		mVerityImage = (ImageView) mView.findViewById(R.id.register_verifycode_img);

		mUsernameClear.setOnClickListener(this);
		mPasswordToggler.setOnClickListener(this);
		mPhoneEditClear.setOnClickListener(this);
		mRegisterDo.setOnClickListener(this);

		mLoginLink.setOnClickListener(this);
		mServerLink.setOnClickListener(this);
		mUsernameEdit.addTextChangedListener(this);
		mUsernameEdit.setOnFocusChangeListener(this);
		mPasswordEdit.addTextChangedListener(this);
		mPasswordEdit.setOnFocusChangeListener(this);
		mPhoneEdit.addTextChangedListener(this);
		mPhoneEdit.setOnFocusChangeListener(this);
		mPasswordEdit.setOnKeyListener(this);
		mVerityEdittext.setOnKeyListener(this);

		String serverLink = mContext.getString(R.string.register_server);
		SpannableString spString = new SpannableString(serverLink);
		// Styles only the six characters that end one before the string's last character. For a
		// 20-character string, start is 13 and end is 19, so indices 13 to 18 are underlined and
		// colored. A string shorter than seven characters gives a negative start, and setSpan
		// throws on it.
		int start = serverLink.length()-7;
		int end = serverLink.length()-1;
		spString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spString.setSpan(new ForegroundColorSpan(0xFF0177D4), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mServerLink.setText(spString);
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
	 * Returns null until the view is attached; the cast requires the direct parent to be a
	 * LeftFloatWindow.
	 */
	public LeftFloatWindow getParentView() {
		return (LeftFloatWindow) mView.getParent();
	}

	/**
	 * Swaps the floating window's content for a LoginView; nothing changes on screen when this
	 * view has no parent.
	 */
	private void showLoginView() {
		if (loginView == null) {
			loginView = new LoginView(mContext);
		}
		if (getParentView() != null) {
			getParentView().setContentView(loginView);
		}
	}

	private void showSmsVerityView() {
		if (smsVerityView == null) {
			smsVerityView = new SmsVerityView(mContext);
		}
		if (getParentView() != null) {
			getParentView().setContentView(smsVerityView);
		}
	}

	/**
	 * Hides the soft keyboard for all three fields and drops their focus, but only when one of
	 * them holds focus. It is called before submitting and before every action that leaves the
	 * form.
	 */
	public void dismiss() {
		if (mUsernameEdit.isFocused() || mPasswordEdit.isFocused() || mPhoneEdit.isFocused()) {
			InputMethodUtil.setInputMethodVisibility(mContext, mUsernameEdit, false);
			InputMethodUtil.setInputMethodVisibility(mContext, mPasswordEdit, false);
			InputMethodUtil.setInputMethodVisibility(mContext, mPhoneEdit, false);
			mUsernameEdit.clearFocus();
			mPasswordEdit.clearFocus();
			mPhoneEdit.clearFocus();
		}
	}

	/**
	 * Unlocks the submit button and shows the image when one is given. The code is marked as
	 * needed even when the image is null, so the next submit carries the code field's text.
	 */
	public void onVerityCode(String responseMsg, Bitmap verityImage) {
		sending(false);
		if (verityImage != null) {
			showVerityCodeView(verityImage);
			hideErrorTip();
		}
		mIsNeedVerityCode = true;
	}

	private void showVerityCodeView(Bitmap image) {
		mVerityLayout.setVisibility(View.VISIBLE);
		mVerityImage.setImageBitmap(image);
	}

	private void hideVerityCode() {
		mVerityLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears any pending image-code requirement and hides its row, then hides the keyboard and
	 * replaces the window's content with the SMS view. The submit button is unlocked last.
	 */
	public void onSmsVerity() {
		if (mIsNeedVerityCode) {
			mIsNeedVerityCode = false;
			hideVerityCode();
		}
		dismiss();
		showSmsVerityView();
		sending(false);
	}

	public void onError(String errorMsg) {
		sending(false);
		showErrorTip(errorMsg);
	}

	/**
	 * One handler serves every clickable control; each control is told apart by its view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_account_clear: {
				mUsernameEdit.setText("");
				break;
			}
			case R.id.register_password_toggle:
				setupShowPassword(!mIsShowPassword);
				break;
			case R.id.register_phone_clear: {
				mPhoneEdit.setText("");
				break;
			}
			case R.id.register_verifycode_img: {
				mAccountManager.reGetVerifyCodeForLogin();
				break;
			}
			case R.id.register_action_do: {
				doRegister();
				break;
			}
			case R.id.register_login_link: {
				dismiss();
				showLoginView();
				break;
			}
			case R.id.register_server_link: {
				dismiss();
				// Hides the keyboard, then passes a fixed agreement address to Utils.startWap.
				Utils.startWap("http://wappass.baidu.com/passport/agreement", mContext);
				break;
			}
		}
	}

	/**
	 * Reads the three fields as they stand and passes them to AccountManager.register, adding the
	 * image code only while mIsNeedVerityCode is set. The button then stays locked with the
	 * in-progress label until a callback calls sending(false).
	 */
	private void doRegister() {
		dismiss();
		String username = mUsernameEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		String phone = mPhoneEdit.getText().toString();
		mAccountManager.register(username, password, phone, mIsNeedVerityCode ? mVerityEdittext.getText().toString() : null);
		sending(true);
	}

	/**
	 * True disables the submit button and shows the in-progress label; false enables it and
	 * restores the normal label.
	 */
	private void sending(boolean b) {
		if (b) {
			mRegisterDo.setText(R.string.register_action_ing);
			mRegisterDo.setEnabled(false);
		} else {
			mRegisterDo.setText(R.string.register_title);
			mRegisterDo.setEnabled(true);
		}
	}

	private void setupShowPassword(boolean show) {
		mPasswordToggler.setText(show ? R.string.register_password_hide : R.string.register_password_show);
		// The caret position is read before the transformation method is swapped and put back
		// afterwards; positions of zero or below are not restored.
		int start = mPasswordEdit.getSelectionStart();
		// SingleLineTransformationMethod shows the raw characters on one line;
		// PasswordTransformationMethod masks them.
		mPasswordEdit.setTransformationMethod(show ? new SingleLineTransformationMethod() : new PasswordTransformationMethod());
		if (start > 0) {
			mPasswordEdit.setSelection(start);
		}
		mIsShowPassword = show;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * One watcher serves all three fields, so the changed Editable is matched by identity against
	 * each field's text. The password field has no clear button, so a change there only triggers
	 * the submit check.
	 */
	public void afterTextChanged(Editable s) {
		String inputText = s.toString();
		if (inputText.length() != 0) {
			if (s == mUsernameEdit.getText()) {
				mUsernameClear.setVisibility(View.VISIBLE);
			} else if (s == mPhoneEdit.getText()) {
				mPhoneEditClear.setVisibility(View.VISIBLE);
			}
		} else {
			if (s == mUsernameEdit.getText()) {
				mUsernameClear.setVisibility(View.GONE);
			} else if (s == mPhoneEdit.getText()) {
				mPhoneEditClear.setVisibility(View.GONE);
			}
		}
		updateActionDo();
	}

	/**
	 * Enables submit only when the username, password and phone fields are all non-empty. Username
	 * and phone are read through their clear buttons' visibility, which afterTextChanged keeps in
	 * step. Example: username "a", an empty password and phone "1" leave the button disabled.
	 */
	private void updateActionDo() {
		if (mUsernameClear.getVisibility() == View.VISIBLE && mPasswordEdit.getText().length() > 0 && mPhoneEditClear.getVisibility() == View.VISIBLE) {
			mRegisterDo.setEnabled(true);
		} else {
			mRegisterDo.setEnabled(false);
		}
	}

	/**
	 * For the username and password fields, shows the keyboard on focus, hides it on blur, and
	 * clears the error tip.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == mUsernameEdit || v == mPasswordEdit) {
			InputMethodUtil.setInputMethodVisibility(mContext, (EditText) v, hasFocus);
			hideErrorTip();
		}
	}

	private void hideErrorTip() {
		mErrorTips.setVisibility(View.GONE);
	}

	private void showErrorTip(String msg) {
		mErrorTips.setText(msg);
		mErrorTips.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the three field texts under fixed keys; restoreState reads the same keys back into
	 * the fields.
	 */
	public void saveState(Bundle bundle) {
		bundle.putString("username", mUsernameEdit.getText().toString());
		bundle.putString("password", mPasswordEdit.getText().toString());
		bundle.putString("phone", mPhoneEdit.getText().toString());
	}

	public void restoreState(Bundle bundle) {
		mUsernameEdit.setText(bundle.getString("username"));
		mPasswordEdit.setText(bundle.getString("password"));
		mPhoneEdit.setText(bundle.getString("phone"));
	}

	/**
	 * Enter on the password or image-code field submits on key down only, yet both down and up are
	 * consumed. One press therefore submits once, and the key never reaches the field.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doRegister();
			}
			consumed = true;
		}

		return consumed;
	}
}
