package com.baidu.music.common.app;

import android.app.Activity;

/**
 * Activity 基类。层级控件（LevelLayout、LevelFrame）把宿主 Context 当作 BaseActivity 使用，
 * 从它取 FragmentManager 和 isFinishing/isDestroyed 状态。
 */
public class BaseActivity extends Activity implements IActivity {
}
