/*
 * Confirmation dialog that shows a message taken from its ARGS_MSG argument, with OK and Cancel
 * buttons. A click on either button reports to the callback if one is set, and then closes the
 * dialog in every case.
 */
package com.baidu.music.pad.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

public class ConfirmBox extends UserDialogFragment implements View.OnClickListener {

	public static final String ARGS_MSG = "content_msg";

	private Button mBtOk;

	private Button mBtCancel;

	private TextView mContentMsg;

	private String mContentString;

	private View mContentView;

	/**
	 * Static, so whichever callback was set last, on any ConfirmBox, is the one every instance
	 * reports to.
	 */
	private static Callback mCallback;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mContentString = bundle.getString(ARGS_MSG);
		}

		setButtonStyle(0);
		mContentView = getActivity().getLayoutInflater().inflate(
				R.layout.common_confirm_box, null);

		mContentMsg = (TextView) mContentView
				.findViewById(R.id.common_confirmbox_content_msg);

		mBtOk = (Button) mContentView
				.findViewById(R.id.common_confirmbox_ok);

		mBtCancel = (Button) mContentView
				.findViewById(R.id.common_confirmbox_cancel);

		mBtOk.setOnClickListener(this);
		mBtCancel.setOnClickListener(this);

		// An empty or missing argument leaves the layout's own message text in place.
		setMsg(mContentString);
		setContentView(mContentView);
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			if (v == mBtOk) {
				mCallback.onOkClick();
			} else if (v == mBtCancel) {
				mCallback.onCancelClick();
			}
		}
		finish();
	}

	/**
	 * Works only after onCreate has found mContentMsg; empty strings are ignored.
	 */
	public void setMsg(String msg) {
		if (!TextUtil.isEmpty(msg)) {
			mContentMsg.setText(msg);
		}
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public interface Callback {
		public void onOkClick();
		public void onCancelClick();
	}
}
