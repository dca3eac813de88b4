/*
 * A yes-or-no check a view asks before dispatching a touch; it is given no event.
 */
package com.baidu.music.common.view;

/**
 * 触摸劫持：视图在把触摸交给子视图之前先问一次，返回 true 时这次触摸被视图吃掉。
 */
public interface InterceptorTouch {
	boolean onInterceptor();
}
