package com.baidu.music.common;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
