/*
 * Stand-in for the vendor stats SDK (com.baidu.mobstat), which no registry serves: when the SDK
 * sends its logs.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
