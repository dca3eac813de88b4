/*
 * Shows a one-button message dialog whose title and message come from its arguments. show() builds
 * the instance, stores the callback and arguments, and shows it under the class's simple name,
 * which focusDismiss later uses to find it. The layout's cancel button is hidden and the OK button
 * centred. A button tap reports to the callback and then calls finish, which onPause also calls.
 */
package com.baidu.music.pad.uifragments.level2.favourlist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

public class FavoriteTips extends UserDialogFragment implements View.OnClickListener {

    public final static String ARGS_TITLE = "title_msg";

    public final static String ARGS_MSG = "content_msg";

    /**
     * Receives the button taps; onCancelClick can only fire if the cancel button is visible.
     */
    public interface Callback {

        public void onOkClick();

        public void onCancelClick();
    }

    private View mContentView;

    private TextView mTitleMsg;

    private TextView mContentMsg;

    private Button mBtOk, mBtCancel;

    private String mTitleString, mContentString;

    /**
     * Static, so it is shared by every instance: setting the callback for a new dialog replaces it
     * for any dialog still showing, and it stays set after the dialog goes.
     */
    private static Callback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the title and message stay null and the layout's own text is kept.
        if (args != null) {
            mContentString = args.getString(ARGS_MSG);
            mTitleString = args.getString(ARGS_TITLE);
        }
        setButtonStyle(0);
        mContentView = getActivity().getLayoutInflater().inflate(R.layout.local_confirm_box, null);
        mTitleMsg = (TextView) mContentView.findViewById(R.id.local_confirmbox_title);
        mContentMsg = (TextView) mContentView.findViewById(R.id.local_confirmbox_content);
        mBtOk = (Button) mContentView.findViewById(R.id.local_confirmbox_ok);
        mBtCancel = (Button) mContentView.findViewById(R.id.local_confirmbox_cancel);
        mBtCancel.setVisibility(View.GONE);
        // The OK button gets fresh layout params with the same width and height and a single
        // CENTER_HORIZONTAL rule. This drops any rules from the layout file, so the lone button
        // sits centred.
        RelativeLayout.LayoutParams btLayoutParams = (RelativeLayout.LayoutParams)mBtOk.getLayoutParams();
        RelativeLayout.LayoutParams btnLayoutNew = new  RelativeLayout.LayoutParams(btLayoutParams.width, btLayoutParams.height);
        btnLayoutNew.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBtOk.setLayoutParams(btnLayoutNew);
        mBtOk.setText(R.string.favorite_full_tip_ok);
        mBtOk.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
        // Called only after the views are found, since both setters write to them; empty strings
        // leave the layout's text.
        setMsg(mContentString);
        setTitle(mTitleString);
        setContentView(mContentView);
    }

    @Override
    public void onClick(View view) {
        // The callback runs before finish, and finish runs even when no callback is set.
        if (null != mCallback) {
            if (view == mBtOk) {
                mCallback.onOkClick();
            } else if (view == mBtCancel) {
                mCallback.onCancelClick();
            }
        }
        finish();
    }

    @Override
    public void setTitle(String content) {
        // Writes into this layout's title view, so it must only be called after onCreate has found
        // that view.
        if (!TextUtil.isEmpty(content)) {
            mTitleMsg.setText(content);
        }
    }

    public void setMsg(String content) {
        if (!TextUtil.isEmpty(content)) {
            mContentMsg.setText(content);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    public static void show(FragmentManager fragmentManager, String title, String msg, Callback callback) {
        FavoriteTips confirmBox = new FavoriteTips();
        // The callback goes into the static field before the dialog is shown.
        confirmBox.setCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_MSG, msg);
        confirmBox.setArguments(bundle);
        confirmBox.show(fragmentManager, FavoriteTips.class.getSimpleName());
    }

    public static void focusDismiss(FragmentManager fragmentManager) {
        // Looks the dialog up by the same tag show() used; nothing happens when none is found.
        Fragment fragment = fragmentManager.findFragmentByTag(FavoriteTips.class.getSimpleName());
        if (null != fragment) {
            FavoriteTips confirmBox = (FavoriteTips) fragment;
            confirmBox.finish();
        }
    }
}
