/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: which passport
 * environment the SDK uses (a SapiConfig setting; the stand-in talks to no server).
 */
package com.baidu.sapi2.social.config;

public enum Domain {
	DOMAIN_ONLINE
}
