/*
 * Shows a frameless dialog built from a common layout, with an optional title, message, custom
 * content view and up to three buttons. Callers configure it through the setters, and onCreateView
 * reads that state once, so changes made after the view exists are not shown. The button style
 * fills a map from action codes to three fixed button records, and the size of the map decides
 * which of the left, center and right buttons appear. A shown button without a listener dismisses
 * the dialog when clicked.
 */
package com.baidu.music.pad.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.music.common.app.BaseDialogFragment;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.Hashtable;
import java.util.Map;

/**
 * 提示对话框 实现了只要有部分的代码
 * <p/>
 * 初始化只要调用以下属性：
 * 
 * <p/>
 * 按钮相关：setButtonStyle、setButtonName、setOnClickListener
 * <p/>
 * 内容相关：setTitle、setMessage、setContentView
 */
public abstract class UserDialogFragment extends BaseDialogFragment {

	/**
	 * Styles for setButtonStyle; the none style, like any unknown value, leaves the map empty and
	 * hides the button bar.
	 */
	public static final int BUTTON_STYLE_ONE_DIALOG = 1;
	public static final int BUTTON_STYLE_TWO_DIALOG = 2;
	public static final int BUTTON_STYLE_THREE_DIALOG = 3;
	public static final int BUTTON_STYLE_NONE_DIALOG = 0;

	/**
	 * Action codes that key mButtons and select the button a name or listener applies to.
	 */
	public static final int ACTION_OK = 0;
	public static final int ACTION_CENTER = 1;
	public static final int ACTION_CANCEL = 2;

	private static class ButtonItem {
		String name;
		View.OnClickListener listener;
	}

	/**
	 * Values are the three records below, so names and listeners set on a record persist when
	 * setButtonStyle refills the map.
	 */
	private Map<Integer, ButtonItem> mButtons = new Hashtable<Integer, ButtonItem>();

	private int mBtnStyle;

	private ButtonItem leftButton = new ButtonItem();
	private ButtonItem centerButton = new ButtonItem();
	private ButtonItem rightButton = new ButtonItem();

	private FrameLayout mContainView;
	private View mButtonsView;
	private Button mLeftButton;
	private Button mCenterButton;
	private Button mRightButton;
	private TextView mMessageView;
	private TextView mTitleView;
	private View contentView;

	private String title;
	private String message;

	private int mBgOkResourceId;
	private int mBgCancelResourceId;

	public UserDialogFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setDebugMode(true);
		// Overwrites the left and right names on each attach, so custom names for those buttons
		// must be set after attaching; the center record gets no default name.
		leftButton.name = activity.getString(R.string.btn_confirm);
		rightButton.name = activity.getString(R.string.btn_cancel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This local is the dialog frame; the field contentView holds the caller's content that
		// goes inside it.
		View contentView = inflater.inflate(R.layout.common_dialog_layout,
				null);
		mLeftButton = (Button) contentView.findViewById(R.id.dialog_left_button);
		mCenterButton = (Button) contentView.findViewById(R.id.dialog_center_button);
		mRightButton = (Button) contentView.findViewById(R.id.dialog_right_button);
		mContainView = (FrameLayout) contentView.findViewById(R.id.dialog_content_view);
		mButtonsView = contentView.findViewById(R.id.dialog_buttons_view);
		mMessageView = (TextView) contentView.findViewById(R.id.dialog_content_message);
		mTitleView = (TextView) contentView.findViewById(R.id.dialog_title);

		mBgOkResourceId = R.drawable.btn_background_orange;
		mBgCancelResourceId = R.drawable.setting_bt_cancel_selector;

		initButtons();
		initContent();
		WindowUtil.resizeRecursively(contentView);
		return contentView;
	}

	private void initContent() {
		// A content view that still has another parent, for example from an earlier view creation,
		// is not added and the container stays hidden.
		if (contentView != null && contentView.getParent() == null) {
			mContainView.setVisibility(View.VISIBLE);
			mContainView.addView(contentView);
		} else {
			mContainView.setVisibility(View.GONE);
		}
		if (message != null) {
			mMessageView.setVisibility(View.VISIBLE);
			mMessageView.setText(message);
		} else {
			mMessageView.setVisibility(View.GONE);
		}
		if (title != null) {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
	}

	private void initButtons() {
		ButtonItem item;
		final int size = mButtons.size();
		// The number of mapped actions, not mBtnStyle, picks the layout: one action goes on the
		// center button with the OK background, two go left (OK) and right (cancel), and three use
		// all buttons, with only the left one in the OK background.
		switch (size) {
		case 0:
			mButtonsView.setVisibility(View.GONE);
			return;
		case 1:
			mButtonsView.setVisibility(View.VISIBLE);
			item = mButtons.get(ACTION_OK);
			needUseDefaultClick(item);
			mCenterButton.setVisibility(View.VISIBLE);
			mCenterButton.setOnClickListener(item.listener);
			mCenterButton.setText(item.name);
			mCenterButton.setBackgroundResource(mBgOkResourceId);
			break;
		case 2:
			mButtonsView.setVisibility(View.VISIBLE);

			item = mButtons.get(ACTION_OK);
			needUseDefaultClick(item);
			mLeftButton.setOnClickListener(item.listener);
			mLeftButton.setText(item.name);
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setBackgroundResource(mBgOkResourceId);

			item = mButtons.get(ACTION_CANCEL);
			needUseDefaultClick(item);
			mRightButton.setOnClickListener(item.listener);
			mRightButton.setText(item.name);
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setBackgroundResource(mBgCancelResourceId);
			break;
		case 3:
			mButtonsView.setVisibility(View.VISIBLE);

			item = mButtons.get(ACTION_OK);
			needUseDefaultClick(item);
			mLeftButton.setOnClickListener(item.listener);
			mLeftButton.setText(item.name);
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setBackgroundResource(mBgOkResourceId);

			item = mButtons.get(ACTION_CENTER);
			needUseDefaultClick(item);
			mCenterButton.setVisibility(View.VISIBLE);
			mCenterButton.setOnClickListener(item.listener);
			mCenterButton.setText(item.name);
			mCenterButton.setBackgroundResource(mBgCancelResourceId);

			item = mButtons.get(ACTION_CANCEL);
			needUseDefaultClick(item);
			mRightButton.setOnClickListener(item.listener);
			mRightButton.setText(item.name);
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setBackgroundResource(mBgCancelResourceId);
			break;
		default:
			mButtonsView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Stores the dismissing listener in the record itself, so it stays in place for later view
	 * creations.
	 */
	private void needUseDefaultClick(ButtonItem item) {
		if (item.listener == null) {
			item.listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			};
		}
	}

	/**
	 * Call this before setButtonName and setOnClickListener, which ignore actions absent from the
	 * map. For example, style 2 maps OK to the left record and CANCEL to the right one, so
	 * setButtonName(name, ACTION_CENTER) then does nothing.
	 */
	public void setButtonStyle(int styleButton) {
		mBtnStyle = styleButton;
		mButtons.clear();
		switch (mBtnStyle) {
		case BUTTON_STYLE_ONE_DIALOG:
			mButtons.put(ACTION_OK, centerButton);
			break;
		case BUTTON_STYLE_TWO_DIALOG:
			mButtons.put(ACTION_OK, leftButton);
			mButtons.put(ACTION_CANCEL, rightButton);
			break;
		case BUTTON_STYLE_THREE_DIALOG:
			mButtons.put(ACTION_OK, leftButton);
			mButtons.put(ACTION_CENTER, centerButton);
			mButtons.put(ACTION_CANCEL, rightButton);
			break;
		default:
			break;
		}
	}

	public void setButtonName(String name, int action) {
		if (mButtons.containsKey(action)) {
			ButtonItem item = mButtons.get(action);
			item.name = name;
		}
	}

	public void setOnClickListener(View.OnClickListener listener, int action) {
		if (mButtons.containsKey(action)) {
			ButtonItem item = mButtons.get(action);
			// A null listener is replaced by one that dismisses, the same default that
			// needUseDefaultClick fills in.
			if (listener != null) {
				item.listener = listener;
			} else {
				item.listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				};
			}
		}
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * Needs an attached activity to inflate; before attach, or with a non-positive id, the call is
	 * ignored.
	 */
	public void setContentView(int contentId) {
		if (getActivity() != null && contentId > 0) {
			contentView = LayoutInflater.from(getActivity()).inflate(contentId,
					null);
		}
	}

	/**
	 * Searches the caller's content view, not the dialog frame, and gives null when no content is
	 * set.
	 */
	public View findViewById(int resId) {
		return contentView != null ? contentView.findViewById(resId) : null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public View getContentView() {
		return contentView;
	}

	public void finish() {
		this.dismiss();
	}
}
