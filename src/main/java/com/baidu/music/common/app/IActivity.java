package com.baidu.music.common.app;

/**
 * Activity 实现的基础接口
 * 
 */
public interface IActivity {
}
