/*
 * Accepts an AppID only when the shared AppsDatabase holds an AppProxy for it.
 */
package org.dvb.application;

public class CurrentServiceFilter extends AppsDatabaseFilter {
	private final AppsDatabase appsDB = AppsDatabase.getAppsDatabase();

	public boolean accept(AppID id) {
		return appsDB.getAppProxy(id) != null;
	}
}
