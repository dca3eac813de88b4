/*
 * Runs a singleton popup tip that invites the user to log in and passes the request on to
 * registered handlers. createContentView inflates the tip with a button whose click calls doLogin,
 * and createPopupWindow wraps that content in a sized, focusable popup. doLogin closes the search
 * window, starts an async token request when given an Activity, notifies each handler in
 * registration order and then dismisses the tip. doLogout logs out through AccountManager,
 * broadcasts the logout and shows a toast.
 */
package com.baidu.music.pad.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.uifragments.level1.search.SearchWindow;
import com.baidu.music.pad.window.TipsWindow;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginWindow extends TipsWindow {

	private static final int SHOW_TIME = 4000; // 显示时间

	private static LoginWindow mInstance;

	/**
	 * Returns the same instance as getInstance_2.
	 */
	public static LoginWindow getInstance() {
		return LoginWindow.getInstance_2();
	}

	@Override
	public PopupWindow createPopupWindow(Context context) {
		int width = (int) WindowUtil.computeSize(R.dimen.login_window_tip_width);
		int height = (int) WindowUtil.computeSize(R.dimen.login_window_tip_height);
		// The final true makes the popup focusable; the dark ColorDrawable gives it a solid
		// background.
		PopupWindow window = new PopupWindow(getContentView(), width, height, true);
		Drawable background = new ColorDrawable(0xFF252525);
		window.setBackgroundDrawable(background);
		return window;
	}

	private Button mLoginGo;

	@Override
	public View createContentView(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.login_float_window, null);
		mLoginGo = (Button) view.findViewById(R.id.login_goin);
		mLoginGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin(context);
			}
		});
		return view;
	}

	/**
	 * addLoginHandler keeps this list free of duplicates; remove takes out the first equal entry.
	 */
	private List<LoginHandler> mLoginHandlers = new ArrayList<LoginWindow.LoginHandler>();

	private LoginWindow() {
	}

	public static LoginWindow getInstance_2() {
		// The instance is created on the first call, with no locking.
		if (mInstance == null) {
			mInstance = new LoginWindow();
		}
		return mInstance;
	}

	public void addLoginHandler(LoginHandler loginHandler) {
		if (!mLoginHandlers.contains(loginHandler)) {
			mLoginHandlers.add(loginHandler);
		}
	}

	public void removeLoginHandler(LoginHandler loginHandler) {
		mLoginHandlers.remove(loginHandler);
	}

	public void showLogin(Context context, View anchorView, int x, int y) {
		String tips = context.getString(R.string.login_window_tips);
		show(context, anchorView, x, y, tips, SHOW_TIME);
	}

	public void doLogin(Context context) {	
		SearchWindow.getInstance().dismiss();
		if (context instanceof Activity) {
			// The token callback ignores its result. The request starts only for an Activity
			// context, but handlers are notified either way.
			BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                @Override
                public void onResult(String token) {
                }
            }, (Activity) context);
		}
		// An index loop over the live list, so a handler that adds or removes handlers during
		// onShowLogin changes what the rest of the loop sees.
		for (int i = 0; i < mLoginHandlers.size(); i++) {
			LoginHandler handler = mLoginHandlers.get(i);
			if (handler != null) {
				handler.onShowLogin();
			}
		}
		dismiss();
	}

	public void doLogout(Context context){
		AccountManager.getInstance().logoutAccount();
		// The logout broadcast carries no Bundle, matching what onLogin sends for a login.
		LoginReceiver.sendLogout(context, null);
		ToastUtil.showLongToast(R.string.sapi_logout_success);
	}
	
	public interface LoginHandler {
		/**
		 * 显示登录界面之前的处理
		 */
		void onShowLogin();
	}
}
