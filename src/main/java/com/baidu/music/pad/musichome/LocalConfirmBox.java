/*
 * Shows a confirmation dialog with a title, a message and OK and Cancel buttons. The static show
 * method packs title and message into arguments under a fixed tag; onCreate reads them back,
 * inflates the layout and wires both buttons to onClick, which forwards to the shared callback and
 * then closes the box. The box also closes itself on pause, and focusDismiss closes whichever box
 * is registered under the same tag.
 */
package com.baidu.music.pad.musichome;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

/**
 * local add confirm dialog
 */
public class LocalConfirmBox extends UserDialogFragment implements View.OnClickListener{

    public final static String ARGS_TITLE = "title_msg";
    public final static String ARGS_MSG = "content_msg";
    
    private View mContentView;
    
    private TextView mTitleMsg;
    private TextView mContentMsg;
    
    private Button mBtOk;
    private Button mBtCancel;
    
    private String mTitleString;
    private String mContentString;
    
    /**
     * Static, so every instance uses the callback passed to the most recent setCallback or show
     * call.
     */
    private static Callback mCallback = null;

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mContentString = data.getString(ARGS_MSG);
            mTitleString = data.getString(ARGS_TITLE);
        }
        setButtonStyle(0);
        mContentView = getActivity().getLayoutInflater().inflate(R.layout.local_confirm_box, null);
        mTitleMsg = (TextView)mContentView.findViewById(R.id.local_confirmbox_title);
        mContentMsg = (TextView)mContentView.findViewById(R.id.local_confirmbox_content);
        mBtOk = (Button)mContentView.findViewById(R.id.local_confirmbox_ok);
        mBtCancel = (Button)mContentView.findViewById(R.id.local_confirmbox_cancel);
        
        mBtOk.setOnClickListener(this);
        mBtCancel.setOnClickListener(this);
        
        // These must run after the views are found above, since both setters write into those
        // views.
        setMsg(mContentString);
        setTitle(mTitleString);
        
        setContentView(mContentView);
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            if (v == mBtOk) {
                mCallback.onOkClick();
            }else if (v == mBtCancel) {
                mCallback.onCancelClick();
            }
        }
        // Runs after either button, with or without a callback, so every click closes the box.
        finish();
    }
    
    @Override
    public void setTitle(String title) {
        // An empty or null title leaves the layout's own text in place; setMsg treats the message
        // the same way.
        if (!TextUtil.isEmpty(title)) {
            mTitleMsg.setText(title);
        }
    }
    
    public void setMsg(String msg) {
        if (!TextUtil.isEmpty(msg)) {
            mContentMsg.setText(msg);
        }
    }

    public interface Callback {
        void onOkClick();
        void onCancelClick();
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    public static void show(FragmentManager manager, String title, String msg, Callback callback) {
        LocalConfirmBox box = new LocalConfirmBox();
        box.setCallback(callback);
        Bundle data = new Bundle();
        data.putString(LocalConfirmBox.ARGS_TITLE, title);
        data.putString(LocalConfirmBox.ARGS_MSG, msg);
        box.setArguments(data);
        // The tag is the class's simple name, which focusDismiss uses to find this box again.
        box.show(manager, LocalConfirmBox.class.getSimpleName());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the box never stays open once the host is paused.
        finish();
    }
    
    /**
     * 关闭已显示的确认框
     */
    public static void focusDismiss(FragmentManager manager) {
        Fragment dialogFragment = manager.findFragmentByTag(LocalConfirmBox.class.getSimpleName());
        if (dialogFragment != null) {
            // The cast relies on only this class being added under that tag.
            LocalConfirmBox cautionDialog = (LocalConfirmBox) dialogFragment;
            cautionDialog.finish();
        }
    }
}
