/*
 * Shows a dialog that starts a media scan through the shared ScanController when it resumes, and
 * reports the scan's progress and result as the controller calls back. Each callback posts its
 * view changes through UiThreadHandler. mIsScanning, which onBackPressed returns, is set directly
 * on whatever thread made the call. A finished scan closes the dialog one second after the summary
 * is shown, an error leaves it open, and pausing closes it in every case.
 */
package com.baidu.music.pad.scan;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.dialog.UserDialogFragment;
import com.baidu.music.pad.setting.MusicPadSetting;

public class ScanFragment extends UserDialogFragment implements ScanController.OnScanListener {

	private Resources mRes;

	private ScanController mScanController;
	private TextView mScanState;
	private TextView mScanCurrentPath;
	private TextView mScanResult;

	private String prevPath;
	private boolean mIsScanning;
	private int prevNumOfScaned;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setButtonStyle(0);
		mScanController = ScanController.getInstance();
		// Registers this fragment as the controller's listener before onResume starts the scan.
		mScanController.setOnScanListener(this);

		View view = createContentView();
		setContentView(view);
		mRes = getResources();
	}

	private View createContentView() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.scan_dialog_layout, null);
		mScanState = (TextView) view.findViewById(R.id.scan_state);
		mScanCurrentPath = (TextView) view.findViewById(R.id.scan_current_path);
		mScanResult = (TextView) view.findViewById(R.id.scan_result);

		WindowUtil.resizeRecursively(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsScanning = true;
		mScanController.scan();
		// Marks the local scan as done as soon as it starts; onScanError sets this flag back to
		// false.
		MusicPadSetting.getInstance().setScanedLocal(true);
		mScanState.setText(R.string.scan_state_running);
	}

	@Override
	public void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public void onScanCompleted(final int total, final int filtered,
			final int newNum) {
		UiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				mScanState.setText(R.string.scan_state_end);
				// The counts are passed as strings: for example total 120, filtered 20 and new 5
				// become "120", "20" and "5" in the result format.
				mScanResult.setText(mRes.getString(R.string.scan_state_result,
						total + "", filtered + "", newNum + ""));
			}
		});
		// Closes the dialog 1000 ms after completion, so the summary stays visible for that
		// second.
		UiThreadHandler.postOnceDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
		mIsScanning = false;
	}

	/**
	 * path must not be null, because equals is called on it.
	 */
	@Override
	public void onScanProgressUpdate(int progress, final int numOfScaned,
			final String path) {
		// The UI is refreshed only when the path differs from the last value seen, which skips
		// repeated updates.
		if (!path.equals(prevPath)) {
			prevPath = path;

			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mScanCurrentPath.setText(path);
					// prevNumOfScaned starts at 0, so a first update that reports 0 files leaves
					// the result text unchanged.
					if (numOfScaned != prevNumOfScaned) {
						prevNumOfScaned = numOfScaned;
						mScanResult
								.setText(mRes
										.getString(
												R.string.scan_state_running_result,
												numOfScaned + ""));
					}
				}
			});
		}
	}

	@Override
	public void onScanError(int state) {
		UiThreadHandler.post(new Runnable() {
			public void run() {
				MusicPadSetting.getInstance().setScanedLocal(false);
				mScanState.setText(R.string.scan_state_error);
			}
		});
		mIsScanning = false;
	}

	@Override
	public boolean onBackPressed() {
		return mIsScanning;
	}
}
