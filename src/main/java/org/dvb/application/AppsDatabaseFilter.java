package org.dvb.application;

/**
 * Selects the applications returned by the AppsDatabase queries.
 */
public abstract class AppsDatabaseFilter {
	public AppsDatabaseFilter()
	{
	}

	public abstract boolean accept(AppID appid);
}
