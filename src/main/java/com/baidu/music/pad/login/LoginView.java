/*
 * Builds the login form shown inside a LeftFloatWindow and drives a login through the shared
 * AccountManager. The constructor inflates the layout, registers this object as the manager's
 * account listener and wires every widget back to it. Text changes toggle the clear buttons, and
 * the login button is enabled only while both clear buttons are visible. doLogin sends the
 * credentials and puts the button into a sending state. The callbacks onLogin, onVerityCode and
 * onError end that state by closing the window and broadcasting the login, by showing a
 * verification image, or by showing an error.
 */
package com.baidu.music.pad.login;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.baidu.sapi2.account.AccountType;

/**
 * 登录界面显示区域
 */
public class LoginView extends AccountManager.AccountChangedAdapter implements LeftFloatWindow.FloatingContentView,
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {
	private View mView;

	private Context mContext;

	private Button mTabNormal;
	private Button mTabPhone;

	private TextView mErrorTips;

	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private TextView mUsernameLabel;
	private Button mUsernameClear;
	private Button mPasswordClear;

	private Button mLoginDo;
	private TextView mRegisterLink;

	private View mVerityLayout;
	private ImageView mVerityImage;
	private EditText mVerityEdittext;

	/**
	 * Starts null, so the first setCurrentTab(NORMAL) in setupViews counts as a change and runs
	 * the full tab, input and button update.
	 */
	private AccountType mCurrentAccountType;
	private boolean mIsResized;

	private AccountManager mAccountManager;

	private ColorStateList mTabBackgroundColors;

	/**
	 * Set by onVerityCode and cleared by onLogin; while it is true, doLogin reads the code from
	 * the verification input. Until a code has been read, mVerityCode is null, and that null is
	 * what login receives.
	 */
	private boolean mIsNeedVerityCode;
	private String mVerityCode;

	private RegisterView registerView;
	
	public LoginView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.login, null);
		mAccountManager = AccountManager.getInstance();
		// Makes this view the target of onLogin, onVerityCode and onError from the singleton
		// manager.
		mAccountManager.setAccountChangedLinstener(this);
		setupViews();
	}

	private void showErrorTip(String errorMsg) {
		mErrorTips.setText(errorMsg);
		mErrorTips.setVisibility(View.VISIBLE);
	}

	private void hideErrorTip() {
		mErrorTips.setVisibility(View.GONE);
	}

	private void setupViews() {
		mTabNormal = (Button) mView.findViewById(R.id.login_tab_normal);
		mTabPhone = (Button) mView.findViewById(R.id.login_tab_phone);
		mTabBackgroundColors = mContext.getResources().getColorStateList(R.color.login_tab_selector);
		mErrorTips = (TextView) mView.findViewById(R.id.login_error_tips);
		mUsernameLabel = (TextView) mView.findViewById(R.id.login_lable_account);
		mUsernameEdit = (EditText) mView.findViewById(R.id.login_account);
		mUsernameClear = (Button) mView.findViewById(R.id.login_account_clear);
		mPasswordEdit = (EditText) mView.findViewById(R.id.login_password);
		mPasswordClear = (Button) mView.findViewById(R.id.login_password_clear);
		mLoginDo = (Button) mView.findViewById(R.id.login_action_do);
		mRegisterLink = (TextView) mView.findViewById(R.id.login_register_link);

		mVerityLayout = mView.findViewById(R.id.login_veritycode_layout);
		mVerityEdittext = (EditText) mView.findViewById(R.id.login_veritycode_input);
		mVerityImage = (ImageView) mView.findViewById(R.id.login_veritycode_img);

		mTabNormal.setOnClickListener(this);
		mTabPhone.setOnClickListener(this);
		mLoginDo.setOnClickListener(this);
		mRegisterLink.setOnClickListener(this);
		mUsernameClear.setOnClickListener(this);
		mPasswordClear.setOnClickListener(this);
		mVerityImage.setOnClickListener(this);

		mUsernameEdit.addTextChangedListener(this);
		mPasswordEdit.addTextChangedListener(this);

		mUsernameEdit.setOnFocusChangeListener(this);
		mPasswordEdit.setOnFocusChangeListener(this);

		mPasswordEdit.setOnKeyListener(this);
		mVerityEdittext.setOnKeyListener(this);
		
		// Runs last because it uses the widgets found above; with mCurrentAccountType still null
		// it always applies NORMAL.
		setCurrentTab(AccountType.NORMAL);
	}

	private void updateTab() {
		if (mCurrentAccountType == AccountType.NORMAL) {
			mTabNormal.setActivated(true);
			mTabPhone.setActivated(false);
		} else {
			mTabNormal.setActivated(false);
			mTabPhone.setActivated(true);
		}
		// The colour is resolved by hand from the selector against each button's drawable state
		// after setActivated changes it. Each tab gets the colour the selector gives for its
		// current state, or the selector's default colour.
		int color = mTabBackgroundColors.getColorForState(mTabNormal.getDrawableState(),
				mTabBackgroundColors.getDefaultColor());
		mTabNormal.setBackgroundColor(color);
		color = mTabBackgroundColors.getColorForState(mTabPhone.getDrawableState(),
				mTabBackgroundColors.getDefaultColor());
		mTabPhone.setBackgroundColor(color);
	}

	/**
	 * 设置我状态 常规或手机
	 * 
	 * @param accountType
	 *            常规或者是手机(AccountType.NORMAL 为常规，AccountType.PHONE 为手机)
	 */
	public void setCurrentTab(AccountType accountType) {
		// Choosing the tab already shown does nothing, so the fields are not cleared again.
		if (mCurrentAccountType != accountType) {
			mCurrentAccountType = accountType;
			updateTab();
			updateInput();
			updateActionDo();
		}
	}

	// 如果两个输入框都有内容 则可以使用登陆按钮
	private void updateActionDo() {
		// The clear buttons' visibility stands in for "this field has text". Any path that changes
		// that visibility must call this method afterwards.
		if (mUsernameClear.getVisibility() == View.VISIBLE && mPasswordClear.getVisibility() == View.VISIBLE) {
			mLoginDo.setEnabled(true);
		} else {
			mLoginDo.setEnabled(false);
		}
	}

	private void updateInput() {
		if (mCurrentAccountType == AccountType.NORMAL) {
			mUsernameLabel.setText(R.string.login_label_accout);
			mUsernameEdit.setHint(R.string.login_hint_account);
			mUsernameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else {
			mUsernameLabel.setText(R.string.login_label_phone);
			mUsernameEdit.setHint(R.string.login_hint_phone);
			mUsernameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// Switching the account type clears both fields, so typed credentials are lost on a tab
		// change.
		mUsernameEdit.getText().clear();
		mPasswordEdit.getText().clear();
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public boolean isResized() {
		return mIsResized;
	}

	@Override
	public void setResize(boolean isResized) {
		mIsResized = isResized;
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden only when one of the two credential fields has focus; the
		// verification input is not checked.
		if (mUsernameEdit.isFocused() || mPasswordEdit.isFocused()) {
			InputMethodUtil.setInputMethodVisibility(mContext, mUsernameEdit, false);
			InputMethodUtil.setInputMethodVisibility(mContext, mPasswordEdit, false);
			mUsernameEdit.clearFocus();
			mPasswordEdit.clearFocus();
		}
		// The view is detached only when already logged in; otherwise it stays in its window. This
		// assumes the view's parent is a LeftFloatWindow.
		if (mAccountManager.isLogin()) {
			((LeftFloatWindow)mView.getParent()).setContentView(null);  // 从父LeftFloatWindow中删除
		}
	}
	
	private void showVerityCodeView(Bitmap image) {
		mVerityLayout.setVisibility(View.VISIBLE);
		mVerityImage.setImageBitmap(image);
	}

	private void hideVerityCode() {
		mVerityLayout.setVisibility(View.GONE);
	}
	
	//显示注册View
	public void showRegisterView(){
		// Created once and reused on later clicks of the register link.
		if (registerView==null) {
			registerView = new RegisterView(mContext);
		}
		LeftFloatWindow parentView = (LeftFloatWindow) mView.getParent();
		parentView.setContentView(registerView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tab_normal:
			setCurrentTab(AccountType.NORMAL);
			break;
			
		case R.id.login_tab_phone:
			setCurrentTab(AccountType.PHONE);
			break;
			
		case R.id.login_account_clear:
			// setText fires afterTextChanged, which also hides this button and disables the login
			// button.
			mUsernameEdit.setText("");
			mUsernameClear.setVisibility(View.GONE);
			break;
			
		case R.id.login_password_clear:
			mPasswordEdit.setText("");
			mPasswordClear.setVisibility(View.GONE);
			break;

		case R.id.login_veritycode_img:
			// Asks the manager for a new code; a new image appears only when the manager calls
			// onVerityCode.
			mAccountManager.reGetVerifyCodeForLogin();
			break;
			
		case R.id.login_action_do:
			doLogin();
			break;
			
		case R.id.login_register_link:
			// dismiss hides the keyboard; showRegisterView then replaces the window content with
			// the register view.
			dismiss();
			showRegisterView();
			break;
		}
	}
	
	private void doLogin(){
		// Dismissing first hides the keyboard. The Enter key in onKey reaches this method whatever
		// the login button's enabled state.
		dismiss();
		String username = mUsernameEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		if (mIsNeedVerityCode) {
			mVerityCode = mVerityEdittext.getText().toString();
		}
		mAccountManager.login(mCurrentAccountType, username, password, mVerityCode);
		// Only the three callbacks below restore the button from its sending state.
		sending(true);
	}

	private void sending(boolean isSending) {
		if (isSending) {
			mLoginDo.setText(R.string.login_action_ing);
			mLoginDo.setEnabled(false);
		} else {
			mLoginDo.setText(R.string.login_title);
			mLoginDo.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String inputText = s.toString();
		if (inputText.length() != 0) {
			// Compares by identity against each field's Editable to tell which field changed,
			// because one watcher serves both fields.
			if (s == mUsernameEdit.getText()) {
				mUsernameClear.setVisibility(View.VISIBLE);
			} else if (s == mPasswordEdit.getText()) {
				mPasswordClear.setVisibility(View.VISIBLE);
			}
		} else {
			if (s == mUsernameEdit.getText()) {
				mUsernameClear.setVisibility(View.GONE);
			} else if (s == mPasswordEdit.getText()) {
				mPasswordClear.setVisibility(View.GONE);
			}
		}
		updateActionDo();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A focus change shows or hides the keyboard for that field and hides any error tip.
		if (v == mUsernameEdit || v == mPasswordEdit) {
			InputMethodUtil.setInputMethodVisibility(mContext, (EditText) v, hasFocus);
			hideErrorTip();
		}
		
	}

	@Override
	public void onLogin() {
		sending(false);
		// After a successful login the verification step is reset and its layout hidden, so the
		// next login starts without a code.
		if (mIsNeedVerityCode) {
			mIsNeedVerityCode = false;
			hideVerityCode();
		}
		LeftFloatWindow parentView = (LeftFloatWindow) mView.getParent();
		if (parentView != null) {
			parentView.dismiss();  //  关闭父LeftFloatWindow
		}
		// Broadcasts ACTION_LOGIN with no Bundle, so any registered LoginReceiver can react.
		LoginReceiver.sendLogin(mContext, null);
	}

	@Override
	public void onVerityCode(String responseMsg, final Bitmap image) {
		sending(false);
		if (image != null) {
			showVerityCodeView(image);
			hideErrorTip();
		}
		// The flag is set even when no image arrives, so the next doLogin reads the verification
		// input.
		mIsNeedVerityCode = true;
	}

	@Override
	public void onError(String errorMsg) {
		showErrorTip(errorMsg);
		sending(false);
	}

	@Override
	public void saveState(Bundle bundle) {
		// Stores both fields under fixed keys. restoreState reads the same keys, and its setText
		// calls go through the text watcher, which updates the clear buttons and the login button.
		bundle.putString("username", mUsernameEdit.getText().toString());
		bundle.putString("password", mPasswordEdit.getText().toString());
	}

	@Override
	public void restoreState(Bundle bundle) {
		mUsernameEdit.setText(bundle.getString("username"));
		mPasswordEdit.setText(bundle.getString("password"));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Attached to the password and verification inputs. Enter submits on key down, and both
		// down and up events are consumed so the key goes no further.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doLogin();
			}
			return true;
		}
		return false;
	}
}
