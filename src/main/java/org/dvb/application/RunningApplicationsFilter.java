/*
 * Accepts an AppID only when the shared AppsDatabase holds a proxy for it whose state is STARTED;
 * an AppID with no proxy is rejected.
 */
package org.dvb.application;

public class RunningApplicationsFilter extends AppsDatabaseFilter {
	private final AppsDatabase appsDB = AppsDatabase.getAppsDatabase();

	public boolean accept(AppID id) {
		AppProxy appProxy = appsDB.getAppProxy(id);
		return (appProxy != null && appProxy.getState() == AppProxy.STARTED);
	}
}
