/*
 * Log-specific subclass of KeyValue that adds no members of its own.
 */
package com.baidu.music.common.log;

import com.baidu.music.common.preference.KeyValue;

public class LogKeyValue extends KeyValue {

}
