package com.philips.bluray.application.lifecycle;

import org.dvb.application.AppID;

/**
 * <PRE>
 * Keeps track of information used to build ClassPath and create Application
 * </PRE>
 * 
 */
public class AppContext {

	private final AppID appId;

	private final String baseDir;

	/**
	 * Both values are stored as given and never change afterwards; null is not checked.
	 */
	public AppContext(AppID id, String baseDir) {
		appId = id;
		this.baseDir = baseDir;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public AppID getAppId() {
		return appId;
	}

}
