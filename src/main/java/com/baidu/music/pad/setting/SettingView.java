/*
 * Builds the settings window: account login and logout, image-cache size and clearing, a sleep
 * timer, a minimum-size filter for music scanning, an update check, the feedback and about
 * windows, and exit. onCreate inflates the layout, and initSettingViews wires each section,
 * restoring its state from MusicPadSetting or ScanSetting. The sleep timer keeps its start time
 * and length in MusicPadSetting. A main-looper Handler redraws the remaining time every 500 ms,
 * switches the timer off once it has run out, and is stopped when the window is dismissed. Cache
 * work and the version check run off the UI thread and post their results back for display.
 */
package com.baidu.music.pad.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.thread.pool.DataRequestThreadPool;
import com.baidu.music.common.thread.pool.Job;
import com.baidu.music.common.thread.pool.JobManager;
import com.baidu.music.common.update.UpdateHelper;
import com.baidu.music.common.update.UpdateInfo;
import com.baidu.music.common.utils.FileUtil;
import com.baidu.music.common.utils.TimeUtil;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.WindowView;
import com.baidu.music.pad.login.LoginWindow;
import com.baidu.music.pad.scan.ScanSetting;
import com.google.example.android.bitmapfun.ImageFetcherUseHelper;

@SuppressLint("ValidFragment")
public class SettingView extends WindowView {
    private static final String TAG = SettingView.class.getSimpleName();
    /**
     * The message code of the sleep-timer refresh loop; startSleepLoop and stopSleepLoop remove
     * pending messages by this code.
     */
    protected static final int LOOP_TIME = 0;
    
    private Context mContext;
    
    private View mView;
    private ImageView mSettingClose;
    private Button mAccountBtn;
    private TextView mAccountTitle;
    private TextView mVersionTxt;
    private TextView mCacheSize;
    private Button mClearCache;
    private SeekBar mTimeSleepSeekBar;
    private Switch mTimeSleepSwitcher;
    private TextView mTimeSleepCurrent;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, the refresh loop
     * leaves the bar alone so the drag isn't overwritten, and setTimeSleep applies its 10-minute
     * floor.
     */
    protected boolean mSleepTimeTouching;
    private Switch mScanSwitcher;
    private SeekBar mScanSeekBar;
    private TextView mScanCurrent;
    private View mTimeSleepSeekBarGroup;
    private View mTimeSleepSeekBarLine;
    private View mScanSeekBarGroup;
    private View mScanSeekBarLine;
    
    /**
     * Bound to the main looper, so it can touch views whoever sends the message. Each LOOP_TIME
     * message either posts the next one 500 ms later or, once the time has run out, closes the
     * timer and breaks before posting again, which ends the loop. While the user drags, it only
     * posts the next message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOOP_TIME:
                    // 如果不是由于被滑动引起的更新进度，才需要更新进度
                    if (!mSleepTimeTouching) {
                        boolean inTime = updateProgress();
                        // 已经运行到终点了，就取消闹钟吧
                        if (!inTime) {
                            // If the switch was checked, this fires its listener. The stored flag
                            // is still on at this point, so the listener closes the timer and
                            // sends the stop action, and closeTimeSleep then runs once more.
                            mTimeSleepSwitcher.setChecked(false);
                            closeTimeSleep();
                            break;
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(LOOP_TIME, 500);
                    break;
            }
        }
        
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getContext();
        
        super.onCreate(savedInstanceState);
        // Inflated with no parent; getView hands this view to the window.
        mView = LayoutInflater.from(mContext).inflate(R.layout.setting_fragment_layout, null);
        
        initSettingViews(mView);
        
    }
    
    /**
     * 初始化设置页面
     * @param view
     */
    private void initSettingViews(View view) {
        // setCacheView starts the cache-size thread, and setSleepTimeView may start the refresh
        // loop, so both run while the window is still being built.
        setTitleView(view); //设置标题部分的UI
        setAccountView(view); //设置账户部分的UI
        setCacheView(view); //设置缓存部分的UI
        setSleepTimeView(view); //设置定时休眠的UI
        setScanView(view); // 设置扫描音乐的UI
        setUpdateVersionView(view); //设置检查新版本的UI
        setFeedbackView(view); //设置反馈的UI
        setAboutView(view); //设置关于版本的UI
        setExitView(view); //设置退出按钮的UI
    }
    
    /**
     * 设置“账户部分”的UI
     * @param view
     */
    private void setAccountView(View view) {
        mAccountBtn = (Button) view.findViewById(R.id.setting_account_btn);
        mAccountTitle = (TextView) view.findViewById(R.id.setting_account_title);
        // When logged in, it logs out and relabels the button in place. Otherwise it starts login
        // and dismisses this window.
        mAccountBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().isLogin()) {
                    // 已经登陆了
                    LoginWindow.getInstance().doLogout(mContext);
                    updateAccountState();
                } else {
                    LoginWindow.getInstance().doLogin(mContext);
                    dismiss();
                }
            }
        });
        updateAccountState();
    }
    
    /**
     * 设置画面，更新账号登录状态的UI
     */
    private void updateAccountState() {
        // Both branches set the same background; only the button text and the title differ.
        if (AccountManager.getInstance().isLogin()) {
            mAccountBtn.setText(R.string.setting_item_account_out);
            mAccountBtn.setBackgroundResource(R.drawable.bt_background_blue);
            mAccountTitle.setText(AccountManager.getInstance().getDisplayname());
        } else {
            mAccountBtn.setText(R.string.setting_item_account_in);
            mAccountBtn.setBackgroundResource(R.drawable.bt_background_blue);
            mAccountTitle.setText(R.string.setting_item_account);
        }
    }
    
    /**
     * 设置扫描设置的UI
     * @param view
     */
    private void setScanView(View view) {
        mScanSeekBarGroup = view.findViewById(R.id.setting_group_set_scan);
        mScanSeekBarLine = view.findViewById(R.id.setting_group_set_scan_line);

        mScanSeekBar = (SeekBar) view.findViewById(R.id.setting_scan_seekbar);
        mScanCurrent = (TextView) view.findViewById(R.id.setting_scan_current);
        mScanSwitcher = (Switch) view.findViewById(R.id.setting_scan_switcher);
        
        // Dragging only updates the label. The minimum is stored only when the touch ends, through
        // setScanSetting.
        mScanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setScanSetting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                setScanFilterSize(progress);
            }
        });
        
        // The listener is already attached, so setProgress here also runs onProgressChanged, which
        // formats the label a second time.
        updateScanProgress();
        
        // Switching on shows the bar, reloads the stored minimum into it and writes that value
        // back. Switching off only stores the flag and hides the bar.
        mScanSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            //扫描开关
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (!isChecked) {
                    closeScanSetting();
                } else {
                    openScanSetting();
                    updateScanProgress();
                    setScanSetting();
                }
            }
        });
        // Restores the stored state after the listener is set: a stored off unchecks the switch,
        // checked in the layout, and its listener hides the bar.
        mScanSwitcher.setChecked(ScanSetting.getInstance().isOpenFilter());
        
    }
    
    
    /**
     * 设置“退出”按钮的UI
     * @param view
     */
    private void setExitView(View view) {
        // Exits only after the confirm box's OK button. Cancel does nothing.
        View exitView = view.findViewById(R.id.setting_btn_exit);
        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmBox(getContext().getString(R.string.setting_item_exit_confirm_msg), new ConfirmBox.Callback() {
                    
                    @Override
                    public void onOkClick() {
                        //做处理，直接保存进度，然后退出程序
                        saveAndExit();
                    }

                    @Override
                    public void onCancelClick() {
                       
                    }
                    
                });
            }
            
        });
    }
    
    /**
     * 设置“关于”部分的UI
     * @param view
     */
    private void setAboutView(View view) {
        View aboutView = view.findViewById(R.id.setting_group_about);
        mVersionTxt = (TextView) view.findViewById(R.id.setting_item_about);
        // Formats the app's version name into the about string. showAboutDialog later reuses this
        // text as the title.
        String about = mContext.getString(R.string.setting_item_about, App.getVersionName());
        mVersionTxt.setText(about);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutDialog();
            }
        });
    }
    
    /**
     * 设置“反馈”部分的UI
     * @param view
     */
    private void setFeedbackView(View view) {
        View feedbackView = view.findViewById(R.id.setting_group_feedback);
        WindowUtil.remargin(feedbackView);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });
    }
    
    /**
     * 设置“版本更新”部分的UI
     * @param view
     */
    private void setUpdateVersionView(View view) {
        // The label reflects the stored new-version flag at the moment the window is built: orange
        // with the has-new-version text when the flag is set, black with the newest-version text
        // otherwise.
        View checkUpdateView = view.findViewById(R.id.setting_group_checkupdate); //检查新版本的OnClick事件
        int resId = R.string.setting_item_newest_version;
        int colorId = R.color.common_color_black;
        
        boolean hasNewerVersion = MusicPadSetting.getInstance().isHasNewVersion();
        if (hasNewerVersion) {
            resId = R.string.setting_item_has_new_version;
            colorId = R.color.common_color_orange;
        }
        TextView versionTextView = (TextView) view.findViewById(R.id.setting_item_version);
        versionTextView.setText(resId);
        versionTextView.setTextColor(getContext().getResources().getColor(colorId));
        
        
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNewVersion();
            }
        });
    }
    
    /**
     * 设置“定时休眠”部分的UI
     * @param view
     */
    private void setSleepTimeView(View view) {
        mTimeSleepSeekBarGroup = view.findViewById(R.id.setting_group_settime);
        mTimeSleepSeekBarLine = view.findViewById(R.id.setting_group_settime_line);
        // The bar's progress is the remaining time in seconds, as updateProgress and setTimeSleep
        // use it.
        mTimeSleepSeekBar =  (SeekBar) view.findViewById(R.id.setting_seekbar);
        mTimeSleepCurrent = (TextView) view.findViewById(R.id.setting_timesleep_current);
        mTimeSleepSwitcher = (Switch) view.findViewById(R.id.setting_timesleep_switcher);
        
        mTimeSleepSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // setTimeSleep must run before the flag is cleared, so the 10-minute floor still
                // applies to the value the user released.
                setTimeSleep();
                mSleepTimeTouching = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSleepTimeTouching = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Runs for user drags and also for updateProgress's setProgress calls, so the
                // label follows the countdown.
                String time = TimeUtil.makeTimeString(mContext, progress);
                mTimeSleepCurrent.setText(time);
            }
        });
        
        // Called before the switch listener is attached, so its setChecked calls restore the UI
        // without running the listener or sending a stop action.
        setCurrentSleepTime();
        
        //设置开关的监听
        mTimeSleepSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Decides by the stored flag rather than isChecked, so each change of the switch
            // toggles the stored state.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                //如果设置了开启定时休眠功能，点击
                if (MusicPadSetting.getInstance().isOpenTimeSleep()) {
                    //调用方法，关闭定时休眠
                    closeTimeSleep();
                    //将Sleep闹钟取消
                    SleepTimeReceiver.sendStopAction(mContext);
                } else {
                    openTimeSleep();
                    // closeTimeSleep had stored a start of 0, so the elapsed time exceeds the
                    // length and the bar is set full. With sleepTime 1800 the bar shows 1800, and
                    // setTimeSleep then starts a 1800-second timer.
                    updateProgress();
                    setTimeSleep();
                }
            }
        });
        
    }
    
    
    /**
     * 根据上次的设置，恢复定时休眠的状态
     */
    private void setCurrentSleepTime() {
        
        // Sets the bar from the stored values whether the timer is on or off, so the label shows a
        // time either way.
        updateProgress();
        
        // 根据上次的设置，决定现在是开是关
        if (MusicPadSetting.getInstance().isOpenTimeSleep()) {
            mTimeSleepSwitcher.setChecked(true);
            openTimeSleep();
            
            startSleepLoop();
        } else {
            mTimeSleepSwitcher.setChecked(false);
            closeTimeSleep();
        }
    }
    
    /**
     * Returns true while time remains and sets the bar to the seconds left. With sleepTime 1800
     * started 600 s ago, diff is 600, the bar shows 1200 and the result is true. Started 2000 s
     * ago, the bar is set full to 1800 and the result is false. At exactly 1800 s the bar shows 0
     * and the result is still true.
     */
    private boolean updateProgress() {
        boolean inTime =false;
        // 根据上次的设置和最后一次的记录，计算现在剩余的时间
        int sleepTime = MusicPadSetting.getInstance().getSleepTime();
        long startTime = MusicPadSetting.getInstance().getSleepTimeStartPos();
        long now = System.currentTimeMillis();
        int diff = (int) ((now - startTime) / 1000);
        
        if (diff > sleepTime) {
            //设置为最大
            mTimeSleepSeekBar.setProgress(sleepTime);
            inTime = false;
        } else {
            //获取剩下的时间
            diff = sleepTime - diff;
            //设置给当时进度
            mTimeSleepSeekBar.setProgress(diff);
            inTime = true;
        }
        return inTime;
    }
    
    /**
     * 设置“缓存”部分的UI
     * @param view
     */
    private void setCacheView(View view) {
        // loadCacheSize fills the size label in the background once the listener is set.
        mCacheSize = (TextView) view.findViewById(R.id.setting_cache_size);
        mClearCache = (Button) view.findViewById(R.id.setting_clear_cache);
        
        mClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmBox(getContext().getString(R.string.setting_item_clearcache_confirm_msg), new ConfirmBox.Callback() {
                    
                    @Override
                    public void onOkClick() {
                        doClearCache();
                    }

                    @Override
                    public void onCancelClick() {
                       
                    }
                    
                });
            }
        });
        loadCacheSize();
    }
    
    /**
     * 初始化标题部分
     * @param view
     */
    private void setTitleView(View view) {
        mSettingClose = (ImageView) view.findViewById(R.id.setting_close);
        mSettingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    /**
     * Removing pending messages first keeps a second loop from running beside the current one.
     */
    private void startSleepLoop() {
        mHandler.removeMessages(LOOP_TIME);
        mHandler.sendEmptyMessage(LOOP_TIME);
    }
    
    private void stopSleepLoop() {
        mHandler.removeMessages(LOOP_TIME);
    }
    
    /**
     * Stores the timer as off with a start of 0 and stops the refresh loop before hiding the
     * views. It does not cancel the alarm; the switch listener sends the stop action.
     */
    private void closeTimeSleep() {
        //设置定时休眠操作关闭
        MusicPadSetting.getInstance().setOpenTimeSleep(false);
        //清除开始时间点
        MusicPadSetting.getInstance().setSleepTimeStartPos(0);
        
        stopSleepLoop();
        
        UiThreadHandler.post(new Runnable() {
            public void run() {
                // view control
                mTimeSleepCurrent.setVisibility(View.GONE);
                mTimeSleepSeekBarGroup.setVisibility(View.GONE);
                mTimeSleepSeekBarLine.setVisibility(View.GONE);
            }
        });
    }
    
    private void closeScanSetting() {
        ScanSetting.getInstance().setOpenFilter(false);
        UiThreadHandler.post(new Runnable() {
            public void run() {
                // view control
                mScanSeekBarGroup.setVisibility(View.GONE);
                mScanSeekBarLine.setVisibility(View.GONE);
            }
        });
    }
    
    
    /**
     * The floor applies only while the user is dragging. A drag released at 300 s becomes 600 s
     * and schedules an alarm of 600000 ms. Calls from the switch listener keep the bar's value as
     * it is.
     */
    private void setTimeSleep() {
        // 休眠时间至少十分钟，在touch时候会出现小于10min的情况，
        // 所以在touch时候，调整为10min
        int sleepTime = mTimeSleepSeekBar.getProgress();
        if (sleepTime < 600 && mSleepTimeTouching) {
            sleepTime = 600;
        }
        
        SleepTimeReceiver.sendStartAction(mContext, sleepTime * 1000);
        
        //保存sleep数据
        MusicPadSetting.getInstance().setSleepTime(sleepTime);
        
        // The start time is stored now, so updateProgress measures the remaining seconds from this
        // moment.
        MusicPadSetting.getInstance().setSleepTimeStartPos(System.currentTimeMillis());
      
        startSleepLoop();
    }
    
    /**
     * Stores the bar's current value as the scan minimum.
     */
    private void setScanSetting() {
    	int minSize = mScanSeekBar.getProgress();
        ScanSetting.getInstance().setMinLength(minSize);
    }
    
    private void openTimeSleep() {
        MusicPadSetting.getInstance().setOpenTimeSleep(true);
        //控制视图
        UiThreadHandler.post(new Runnable() {
            public void run() {
                mTimeSleepCurrent.setVisibility(View.VISIBLE);
                mTimeSleepSeekBarGroup.setVisibility(View.VISIBLE);
                mTimeSleepSeekBarLine.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void openScanSetting() {
        ScanSetting.getInstance().setOpenFilter(true);
        //控制视图
        UiThreadHandler.post(new Runnable() {
            public void run() {
                mScanSeekBarGroup.setVisibility(View.VISIBLE);
                mScanSeekBarLine.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Creates a new ConfirmBox for each request and passes the message under "content_msg". It is
     * shown under the tag "confirm_box"; the callback decides what OK does.
     */
    private void showConfirmBox(String msg, ConfirmBox.Callback callback) {
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ConfirmBox confirmboxFragment = new ConfirmBox();
        confirmboxFragment.setCallback(callback);
        if (confirmboxFragment.getArguments() == null) {
            Bundle arg = new Bundle();
            arg.putString("content_msg", msg);
            confirmboxFragment.setArguments(arg);
        }

        confirmboxFragment.show(fm, "confirm_box");
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Passes the about text as "title" with window code 2; the feedback window uses code 1 and no
     * arguments.
     */
    protected void showAboutDialog() {  
        Bundle arg = new Bundle();
        arg.putString("title", mVersionTxt.getText().toString());
        showWindowView(2, arg);
    }
    
    protected void showFeedbackDialog() {
        showWindowView(1, null);
    }
    
    protected void checkNewVersion() {
        // run checks on a DataRequestThreadPool thread. With no network it shows a failure toast
        // there and leaves updateInfo null.
        Job checkNewVersion = new Job() {
            UpdateInfo updateInfo;
            
            @Override
            protected void run() {
                // check new version
                LogUtil.d("Job", "run start");
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    LogUtil.d("Job", "run ing");
                    updateInfo = UpdateHelper.checkNewVersion(mContext);
                } else {
                    ToastUtil.showNetFailToast(mContext);
                }
                LogUtil.d("Job", "run end");
            }

            @Override
            protected void onPostRun() {
                // show dialog to check update
                LogUtil.d("Job", "onPostRun");
                // A newer version opens the update dialog and stores the flag. Otherwise the
                // newest-version toast appears only when no newer version was stored earlier and
                // the network is connected, so an offline check shows just the failure toast.
                if (updateInfo != null && updateInfo.hasNewVersion()) {
                    showUpdateDialog(updateInfo);
                    MusicPadSetting.getInstance().setHasNewVersion(true);
                } else {
                    if (!MusicPadSetting.getInstance().isHasNewVersion()) {
                        if (NetworkUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showShortToast(mContext, R.string.update_toast_newest_version);
                        }
                    }
                }
            }
        };
        
        DataRequestThreadPool.submit(checkNewVersion);
    }
    
    /**
     * Dismisses this window first. It reuses an existing fragment tagged "update_dialog" or gets
     * one from UpdateFragment.getInstance, then gives it the update info under "args_update_info".
     * The fragment is added under the same tag with a commit that allows state loss.
     */
    protected void showUpdateDialog(UpdateInfo updateInfo) {
        dismiss();
        
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        UpdateFragment updateFragment = (UpdateFragment) ((Activity) getContext()).getFragmentManager().findFragmentByTag("update_dialog");
        if (updateFragment == null) {
            updateFragment = UpdateFragment.getInstance();
        }
        
        Bundle arg = new Bundle();
        arg.putParcelable("args_update_info", updateInfo);
        updateFragment.setArguments(arg);
        final String tag = "update_dialog";
        ft.add(updateFragment, tag);
        ft.commitAllowingStateLoss();
    }

    
    /**
     * The toast shows at once. The disk cache is cleared in a JobManager job, and afterwards
     * onPostRun confirms with a toast and recounts the cache size.
     */
    protected void doClearCache() {
        ToastUtil.showShortToast(mContext, R.string.setting_toast_clearing_cache);
        
        Job clearCache = new Job() {
            @Override
            protected void run() {
                // clear cache
                ImageFetcherUseHelper.clearDiskCache();
            }

            @Override
            protected void onPostRun() {
                // tips
                ToastUtil.showShortToast(mContext, R.string.setting_toast_clearcache_finish);
                loadCacheSize();
            }
        };
        
        JobManager.getInstance().submit(clearCache);
    }
    
    /**
     * Measures and formats the cache directory on a new thread, since walking the directory can be
     * slow. Only the finished text is posted to the UI thread.
     */
    private void loadCacheSize() {
        new Thread() {
            @Override
            public void run() {
                log("start cachesize");
                // calculate cache size
                long size = FileUtil.getDirLength(ImageFetcherUseHelper.getCacheDiskDir());
                final String cachesize = FileUtil.byteCountToDisplaySize(size);
                
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // tips
                        mCacheSize.setText(cachesize);
                    }
                });
            }
        }.start();
    }
    
    @Override
    public View getView() {
        return mView;
    }
    
    public void log(String s) {
        LogUtil.d(TAG, "[view-setting] " + s);
    }
    
    @Override
    public void onDismiss() {
        super.onDismiss();
        
        // 对话框关闭时停止定时休眠的刷新循环
        stopSleepLoop();
    }
    
    /**
     * Kills the hosting activity, which must be a FrameworkActivity, and then exits the
     * application.
     */
    private void saveAndExit() {
        ((FrameworkActivity) getContext()).kill();
        BaseApplication.exit();
    }
    
    /**
     * Shows the stored minimum on the bar and in the label.
     */
    private void updateScanProgress() {
    	int min = ScanSetting.getInstance().getMinLength();
    	mScanSeekBar.setProgress(min);
    	setScanFilterSize(min);
    }
    
    // 过滤文件大小，数值部分高亮显示
    private void setScanFilterSize(int min) {
    	String minSize = new StringBuilder(String.valueOf(min)).toString();
    	final String size = mContext.getString(R.string.setting_item_scan_filter_size, minSize);
    	SpannableString s = new SpannableString(size);
    	
    	int minStartIndex = size.indexOf(minSize);
    	int min2EndIndex = minStartIndex + minSize.length();
    	s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_color_orange)), 
    			minStartIndex, 
    			min2EndIndex, 
    			Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	mScanCurrent.setText(s);
    }
    
}
