/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.music.pad.view;

public class RootScrollView {

}
