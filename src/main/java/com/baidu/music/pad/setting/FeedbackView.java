/*
 * Feedback panel shown as a WindowView whose content and email fields are not typed into directly.
 * Tapping a field opens a FeedbackInputBox and dismisses the panel; the box's onTextBack then asks
 * the window to show again and fills in the field. Drafts are written to MusicPadSetting on back,
 * close and dismissal, and are read back when the views are built. Sending checks the network and
 * that the content is not empty, then posts the feedback on DataRequestThreadPool. Afterwards it
 * shows a toast, and on success it dismisses the panel and empties the stored draft.
 */
package com.baidu.music.pad.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.model.BaseObject;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.online.OnlineDataHelper;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.WindowView;

public class FeedbackView extends WindowView implements View.OnClickListener,
		FeedbackInputBox.OnInputBoxCallback {

	private TextView mTitleView;
	private ImageButton mBackButton;
	private ImageView mRightButton;

	private View mContentView;

	private View mBtnSend;

	private TextView mEditContent;
	private TextView mEditEmail;

	private TextView mCountText;

	/**
	 * Content limit passed to the input box; the email box gets INFINIT instead, which hides its
	 * counter.
	 */
	private final int MAX_INPUT_SIZE = 140;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContentView = LayoutInflater.from(getContext()).inflate(
				R.layout.feedback_layout, null);
		setupTitleViews(mContentView);
		initViews(mContentView);
	}

	private void setupTitleViews(View contentView) {
		mTitleView = (TextView) contentView.findViewById(R.id.feedback_title);
		mTitleView.setText(R.string.feedback);

		mBackButton = (ImageButton) contentView.findViewById(R.id.feedback_icon);
		mBackButton.setOnClickListener(this);

		mRightButton = (ImageView) contentView.findViewById(R.id.feedback_close);
		mRightButton.setOnClickListener(this);
	}

	private void initViews(View contentView) {

		mBtnSend = contentView.findViewById(R.id.feedback_send);

		mEditContent = (TextView) contentView
				.findViewById(R.id.feedback_edittext_content);
		mEditEmail = (TextView) contentView.findViewById(R.id.feedback_edittext_email);

		mCountText = (TextView) contentView.findViewById(R.id.feedback_content_count);

		mEditContent.setOnClickListener(this);
		mEditEmail.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);

		// Restores the draft written by an earlier save, so the text survives closing the panel.
		String contentTxt = MusicPadSetting.getInstance().getFeedbackContent();
		String emailTxt = MusicPadSetting.getInstance().getFeedbackEmail();
		if (!TextUtil.isEmpty(contentTxt)) {
			setEditContent(contentTxt);
		}
		if (!TextUtil.isEmpty(emailTxt)) {
			mEditEmail.setText(emailTxt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_icon:
				save();
				back();
				break;
			case R.id.feedback_close:
				save();
				dismiss();
				break;
			case R.id.feedback_edittext_content:
				showInputbox(R.id.feedback_edittext_content,
						FeedbackInputBox.TYPE_TEXT,
						MAX_INPUT_SIZE, "feedback_content",
						mEditContent.getText().toString());
				// The panel is dismissed while the input box is up; onTextBack asks the window to
				// show again once the text comes back.
				dismiss();
				break;
			case R.id.feedback_edittext_email:
				showInputbox(R.id.feedback_edittext_email,
						FeedbackInputBox.TYPE_EMAIL,
						FeedbackInputBox.INFINIT,
						"feedback_email", mEditEmail.getText().toString());
				dismiss();
				break;
			case R.id.feedback_send:
				send();
				break;
		}
	}

	private void showInputbox(int id, int inputType, int maxLength,
			String tag, String currentContent) {
		// The context must be an Activity, and any fragment under this tag must be a
		// FeedbackInputBox, or the casts fail.
		FragmentManager fm = ((Activity) getContext()).getFragmentManager();
		DialogFragment fragment = (DialogFragment) fm
				.findFragmentByTag(tag);

		// An existing box under the tag is reused and updated through its setters; an empty
		// currentContent leaves the box's earlier content in place.
		if (fragment != null) {
			FeedbackInputBox inputBox = (FeedbackInputBox) fragment;
			inputBox.setInputType(inputType);
			inputBox.setId(id);
			inputBox.setMaxLength(maxLength);
			if (!TextUtil.isEmpty(currentContent)) {
				inputBox.setContent(currentContent);
			}
		} else {
			FeedbackInputBox inputBox = new FeedbackInputBox();
			Bundle bundle = new Bundle();
			bundle.putInt(FeedbackInputBox.ID, id);
			bundle.putInt(FeedbackInputBox.MAX, maxLength);
			bundle.putInt(FeedbackInputBox.INPUT_TYPE, inputType);
			if (!TextUtil.isEmpty(currentContent)) {
				bundle.putString(FeedbackInputBox.CONTENT, currentContent);
			}
			inputBox.setArguments(bundle);
			fragment = inputBox;
		}
		// The callback is set on both a reused box and a new one.
		if (fragment instanceof FeedbackInputBox) {
			((FeedbackInputBox) fragment).setOnInputBoxCallback(this);
		}
		// Showing the box only when it is not yet added keeps a displayed box from being added
		// twice under the same tag.
		if (!fragment.isAdded()) {
			fragment.show(fm, tag);
		}
	}

	private void send() {
		final String content = mEditContent.getText().toString();
		final String email = mEditEmail.getText().toString();

		// The network call runs in the job's run on the pool, and onPostRun then passes its result
		// to checkResult.
		if (validate(content, email)) {
			Job job = new Job() {
				BaseObject obj = null;

				@Override
				protected void run() {
					obj = OnlineDataHelper.postFeedback(getContext(), content, email);
				}

				@Override
				protected void onPostRun() {
					checkResult(obj);
				}
			};
			DataRequestThreadPool.submit(job);
		}
	}

	private void checkResult(BaseObject obj) {
		boolean isOk = BaseObject.isAvailable(obj);
		int msgResId = (isOk) ? R.string.feedback_send_ok : R.string.feedback_send_fail;
		ToastUtil.showShortToast(getContext(), msgResId);
		// On success the stored draft is emptied after dismissing, so the sent text is not
		// restored the next time initViews runs.
		if (isOk) {
			dismiss();
			clear();
		}
	}

	private void clear() {
		MusicPadSetting.getInstance().setFeedbackContent("");
		MusicPadSetting.getInstance().setFeedbackEmail("");
	}

	/**
	 * The network is checked before the content, so an empty message sent while offline shows only
	 * the network toast. The email is optional.
	 */
	private boolean validate(String content, String email) {
		if (!NetworkUtil.isNetworkConnected(getContext())) {
			ToastUtil.showShortToast(getContext(), R.string.feedback_net_fail);
			return false;
		}
		if (TextUtil.isEmpty(content)) {
			ToastUtil.showShortToast(getContext(), R.string.feedback_empty_tip);
			return false;
		}
		return true;
	}

	@Override
	public View getView() {
		return mContentView;
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		save();
	}

	private void save() {
		String contentTxt = mEditContent.getText().toString();
		String emailTxt = mEditEmail.getText().toString();
		MusicPadSetting.getInstance().setFeedbackContent(contentTxt);
		MusicPadSetting.getInstance().setFeedbackEmail(emailTxt);
	}

	@Override
	public void onTextBack(int id, String textString) {
		// Asks the window to show again after it was dismissed when the input box opened.
		getWindow().show(1, null);
		switch (id) {
			case R.id.feedback_edittext_content:
				setEditContent(textString);
				break;
			case R.id.feedback_edittext_email:
				mEditEmail.setText(textString);
				break;
			default:
				break;
		}
	}

	/**
	 * null is shown as empty text, and the counter shows the length: for example "hello" gives a
	 * count of 5.
	 */
	private void setEditContent(String content) {
		if (content == null) {
			content = "";
		}
		mEditContent.setText(content);
		String countString = BaseApplication.getAppContext().getString(
				R.string.feedback_text_count, content.length());
		mCountText.setText(countString);
	}
}
