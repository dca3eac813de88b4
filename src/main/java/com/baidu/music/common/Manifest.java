/*
 * Exposes the share permission name as a compile-time string constant.
 */
package com.baidu.music.common;

public final class Manifest {
    public static final class permission {
        public static final String SHARE = "com.baidu.permission.SHARE";
    }
}
