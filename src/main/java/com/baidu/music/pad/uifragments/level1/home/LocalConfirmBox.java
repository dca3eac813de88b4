/*
 * Confirmation dialog with a title, a message, and OK and Cancel buttons. show creates it, stores
 * the callback, passes the title and message as arguments, and adds it under the class's simple
 * name. focusDismiss uses that same name to find and finish it. onCreate builds the view and fills
 * in the text. Any button click reports to the callback and then closes the dialog.
 */
package com.baidu.music.pad.uifragments.level1.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

public class LocalConfirmBox extends UserDialogFragment implements View.OnClickListener {
    public static final String ARGS_TITLE = "title_msg";
    public static final String ARGS_MSG = "content_msg";

    private View mContentView;
    private TextView mTitleMsg;
    private TextView mContentMsg;
    private Button mBtOk;
    private Button mBtCancel;
    /**
     * Static, so it is shared by every instance: showing a new box replaces the callback of one
     * already open, and the callback outlives any single dialog.
     */
    private static Callback mCallback;
    private String mContentString;
    private String mTitleString;

    public interface Callback {
        void onOkClick();
        void onCancelClick();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mContentString = bundle.getString(ARGS_MSG);
            mTitleString = bundle.getString(ARGS_TITLE);
        }
        setButtonStyle(0);

        // The view is built in onCreate, so setTitle and setMsg can only be used after onCreate,
        // once mTitleMsg and mContentMsg exist.
        mContentView = getActivity().getLayoutInflater().inflate(R.layout.local_confirm_box, null);
        mTitleMsg = (TextView) mContentView.findViewById(R.id.local_confirmbox_title);
        mContentMsg = (TextView) mContentView.findViewById(R.id.local_confirmbox_content);
        mBtOk = (Button) mContentView.findViewById(R.id.local_confirmbox_ok);
        mBtCancel = (Button) mContentView.findViewById(R.id.local_confirmbox_cancel);
        mBtOk.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
        // A null or empty argument leaves the layout's own text in place.
        setMsg(mContentString);
        setTitle(mTitleString);
        setContentView(mContentView);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, a click still closes the dialog; with one, the callback runs before
        // finish.
        if (mCallback != null) {
            if (v == mBtOk) {
                mCallback.onOkClick();
            } else if (v == mBtCancel) {
                mCallback.onCancelClick();
            }
        }
        finish();
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtil.isEmpty(title)) {
            mTitleMsg.setText(title);
        }

    }

    public void setMsg(String  msg) {
        if (!TextUtil.isEmpty(msg)) {
            mContentMsg.setText(msg);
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

    public static void show(FragmentManager fm, String title, String msg, Callback callback) {
        LocalConfirmBox dialog = new LocalConfirmBox();
        dialog.setCallback(callback);
        Bundle b = new Bundle();
        b.putString(ARGS_TITLE, title);
        b.putString(ARGS_MSG, msg);
        dialog.setArguments(b);
        dialog.show(fm, LocalConfirmBox.class.getSimpleName());
    }

    /**
     * Dismiss the Fragment in current local stack
     */
    public static void focusDismiss(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(LocalConfirmBox.class.getSimpleName());
        if (f != null) {
            LocalConfirmBox confirm = (LocalConfirmBox) f;
            confirm.finish();
        }
    }

}
