/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the settings
 * given to BDAccountManager.initial. The stand-in keeps them; it talks to no server.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.social.config.BindType;
import com.baidu.sapi2.social.config.Domain;

public class SapiConfig {
	final String tpl;
	final String appId;
	final String signKey;
	final Domain domain;
	final BindType bindType;
	final boolean debug;
	final boolean silent;

	public SapiConfig(String tpl, String appId, String signKey, Domain domain, BindType bindType,
			boolean debug, boolean silent) {
		this.tpl = tpl;
		this.appId = appId;
		this.signKey = signKey;
		this.domain = domain;
		this.bindType = bindType;
		this.debug = debug;
		this.silent = silent;
	}

	@Override
	public String toString() {
		return "SapiConfig[tpl=" + tpl + ", appId=" + appId + ", domain=" + domain + ", bindType=" + bindType + "]";
	}
}
