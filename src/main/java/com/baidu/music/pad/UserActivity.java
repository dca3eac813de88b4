package com.baidu.music.pad;

import com.baidu.music.common.app.BaseActivity;

/**
 * 本应用所有 Activity 的基类（启动页、主界面），位于公共库的 BaseActivity 之上。
 */
public class UserActivity extends BaseActivity {
}
