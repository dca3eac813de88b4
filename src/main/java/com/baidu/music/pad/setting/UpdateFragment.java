/*
 * Shows the app update prompt as a frameless dialog that either installs a package already on disk
 * or starts a new download. onCreate takes the UpdateInfo from saved state or from the arguments.
 * It then asks UpdateHelper whether a package for that update already exists and sets up the
 * buttons according to whether the update is forced. The buttons report through the optional
 * Callback, which must be set with setCallback to hear about OK, cancel or dismiss. A forced
 * update cannot be left with back, and touches are always consumed.
 */
package com.baidu.music.pad.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.music.common.update.UpdateHelper;
import com.baidu.music.common.update.UpdateInfo;
import com.baidu.music.common.utils.EnvironmentUtilities;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;

public class UpdateFragment extends UserDialogFragment {

	public static final String ARGS_UPDATE_INFO = "args_update_info";

	private String mApkPath;
	private boolean mApkExisted;
	private UpdateInfo mUpdateInfo;

	public static UpdateFragment getInstance() {
		UpdateFragment updateFragment = new UpdateFragment();
		return updateFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the info across recreation so onCreate can restore it rather than reread the
		// arguments.
		if (mUpdateInfo != null) {
			outState.putParcelable("saved_info", mUpdateInfo);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mUpdateInfo = savedInstanceState.getParcelable("saved_info");
		} else {
			// A fresh instance from getInstance must carry ARGS_UPDATE_INFO in its arguments,
			// because the info is dereferenced below without a null check.
			mUpdateInfo = getArguments().getParcelable(ARGS_UPDATE_INFO);
		}
		// no frame
		setStyle(2, 0);
		mApkPath = UpdateHelper.showApkExistUpdateDialog(getActivity(),
				mUpdateInfo);
		// A non-empty path is the only sign that the package is already on disk, and it chooses
		// install over download below.
		if (!TextUtil.isEmpty(mApkPath)) {
			mApkExisted = true;
		}

		if (mUpdateInfo.isUpdateForce()) {
			if (mApkExisted) {
				// A forced update whose package is present installs straight away and sets up no
				// buttons or message.
				UpdateHelper.installSoftware(mApkPath);
			} else {
				// A forced download gets a single button in slot 0 and, unlike the optional case,
				// no cancel.
				setButtonStyle(1);
				setButtonName(getString(R.string.btn_confirm), 0);
				String tip = getResources().getString(
						R.string.update_focus_message);
				setMessage(tip + mUpdateInfo.getWhatNews());
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download needs writable external storage; otherwise only a toast is
						// shown and the dialog stays open.
						if (!EnvironmentUtilities.isSdcardWritable()) {
							ToastUtil.showShortToast(getActivity(),
									R.string.sdcard_plug_out);
						} else {
							UpdateHelper.update(getActivity(),
									mUpdateInfo.getDownloadUrl(),
									mUpdateInfo.getVersion());
							finish();
							if (mCallback != null) {
								mCallback.onOKClick();
							}
						}
					}
				}, 0);
			}
		} else {
			setButtonStyle(2);

			String btn_title;
			if (mApkExisted) {
				btn_title = getString(R.string.update_btn_install);
			} else {
				btn_title = getString(R.string.update_btn_upgrade);
			}
			setButtonName(btn_title, 0);
			setButtonName(getString(R.string.btn_cancel), 2);
			String message;
			if (mApkExisted) {
				message = getString(R.string.update_option_install_message);
			} else {
				message = getString(R.string.update_option_upgrade_message);
			}
			setMessage(message + mUpdateInfo.getWhatNews());
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!EnvironmentUtilities.isSdcardWritable()) {
						ToastUtil.showShortToast(getActivity(),
								R.string.sdcard_plug_out);
					} else {
						// Installing an existing package leaves the dialog open and fires no
						// callback, whereas starting a download finishes the dialog and reports
						// onOKClick.
						if (mApkExisted) {
							UpdateHelper.installSoftware(mApkPath);
						} else {
							UpdateHelper.update(getActivity(),
									mUpdateInfo.getDownloadUrl(),
									mUpdateInfo.getVersion());
							finish();
							if (mCallback != null) {
								mCallback.onOKClick();
							}
						}
					}
				}
			}, 0);

			// Slot 2 is the cancel button: it closes the dialog and reports onCancelClick.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					if (mCallback != null) {
						mCallback.onCancelClick();
					}
				}
			}, 2);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean isConsumed = false;
		// For a forced update, returning true swallows back so the dialog cannot be dismissed;
		// otherwise the dialog closes, onDismiss is reported and the parent's result is returned.
		if (mUpdateInfo != null && mUpdateInfo.isUpdateForce()) {
			isConsumed = true;
		} else {
			finish();
			if (mCallback != null) {
				mCallback.onDismiss();
			}
			isConsumed = super.onBackPressed();
		}
		return isConsumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always true, so no touch passes through the dialog.
		boolean isConsumed = true;

		return isConsumed;
	}

	private Callback mCallback;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public interface Callback {
		void onOKClick();

		void onCancelClick();

		void onDismiss();
	}
}
