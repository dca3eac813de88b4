/*
 * Adds no members of its own; subclasses reach KeyValue through it.
 */
package com.baidu.music.common.preference;

public class Setting extends KeyValue {


}
