/*
 * A dialog with a text field, an optional title and OK/Cancel buttons. The static show() stores
 * the default text, title and callback on a new instance before showing it, and onCreate later
 * reads them into the views. Each button notifies the callback if one was set, then hides the soft
 * keyboard and dismisses. The dialog uses the class's simple name as its fragment tag, which is
 * how focusDismiss finds the open box.
 */
package com.baidu.music.pad.musichome;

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

/**
 * Local 文本编辑框
 */
public class LocalInputBox extends UserDialogFragment implements View.OnClickListener {

	private Button mBtnOk;
	private TextView mTitle;
	private Button mBtnCancel;
	private EditText mEditText;
	private Callback mCallback;
	
	private String mTitleString;
	private String mDefaultName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setButtonStyle(0);
		setContentView(R.layout.local_inputbox);
		
		mBtnOk = (Button)findViewById(R.id.local_btn_ok);
		mTitle = (TextView) findViewById(R.id.local_title);
		mBtnCancel = (Button)findViewById(R.id.local_btn_cancel);
		mEditText = (EditText)findViewById(R.id.local_editer);
		
		// Prefills the field with the default name and puts the cursor at the end; for example,
		// "Rock" gives selection index 4.
		if (!TextUtil.isEmpty(mDefaultName)) {
			mEditText.setText(mDefaultName);
			mEditText.setSelection(mDefaultName.length());
		}
		
		// A null or empty title hides the title view entirely.
		if (!TextUtil.isEmpty(mTitleString)) {
			mTitle.setText(mTitleString);
		} else {
			mTitle.setVisibility(View.GONE);
		}

		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.local_btn_ok:
				// OK passes the current text, which may be empty, to the callback before closing.
				if (mCallback != null)
					mCallback.onOkClick(mEditText.getText().toString());
				close();
				break;

			case R.id.local_btn_cancel:
				if (mCallback != null)
					mCallback.onCancelClick();
				close();
				break;
		}
	}
	
	private void close() {
		// The keyboard is hidden before the dialog is dismissed.
		InputMethodUtil.setInputMethodVisibility(getActivity(), mEditText, false);
		dismiss();
	}

	/**
	 * The setters must run before show(), because onCreate reads mDefaultName and mTitleString
	 * when it builds the views.
	 */
	public static void show(FragmentManager fm, String name, String title, Callback callback) {
		LocalInputBox inputBox = new LocalInputBox();
		inputBox.setText(name);
		inputBox.setTitleName(title);
		inputBox.setCallback(callback);
        inputBox.show(fm, LocalInputBox.class.getSimpleName());
	}
	
	private void setTitleName(String title) {
		this.mTitleString = title;
	}
	
	private void setText(String defaultName) {
		this.mDefaultName = defaultName;
	}
	
	private void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	public interface Callback {
		void onOkClick(String name);
		
		void onCancelClick();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}
	
	public static void focusDismiss(FragmentManager fm) {
		// If no box with this tag is present, nothing happens.
		final Fragment f = fm.findFragmentByTag(LocalInputBox.class.getSimpleName());
		if (f != null) {
			LocalInputBox box = (LocalInputBox) f;
			box.finish();
		}
	}
}
