/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: how social
 * accounts are bound (a SapiConfig setting).
 */
package com.baidu.sapi2.social.config;

public enum BindType {
	IMPLICIT
}
