/*
 * Declares an empty class that has no fields or methods.
 */
package com.baidu.music.pad.widget;

public class RootScrollView {
}
