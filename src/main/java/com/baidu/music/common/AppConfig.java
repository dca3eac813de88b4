/*
 * Abstract configuration that the application subclass supplies: subclasses give the update URL
 * and encryption code, while preference name, preference mode, debug flag and log prefix have
 * defaults that they may override.
 */
package com.baidu.music.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AppConfig {

	void init(Context context, int resourceId)
			throws XmlPullParserException, IOException {
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		parser.next();
		parser.getEventType();
	}

	public abstract void onInit();

	public abstract String getCheckNewUpdateUrl();

	public abstract String getAESEncryptCode();
	
	public String getPreferenceName(){
		return "setting";
	}
	
	/**
	 * MODE_PRIVATE keeps the preference file readable only by this application.
	 */
	public int getPreferenceMode(){
		return Context.MODE_PRIVATE;
	}
	
	public boolean getDebugMode(){
		return false;
	}
	
	public String getLogPrefix() {
		return "[==LOG==]";
	}
}
