/*
 * Declares an empty class with no state and no methods.
 */
package com.baidu.music.common.phone;

public class Device {
}
