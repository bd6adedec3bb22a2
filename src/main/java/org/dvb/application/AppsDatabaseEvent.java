/*
 * Immutable event that names an AppID and one of four change codes, 0 to 3, meaning new database,
 * changed, added or deleted. The id is stored as given, with no range check.
 */
package org.dvb.application;

import java.util.EventObject;

public class AppsDatabaseEvent extends EventObject {
	public static final int NEW_DATABASE = 0;
	public static final int APP_CHANGED = 1;
	public static final int APP_ADDED = 2;
	public static final int APP_DELETED = 3;

	private final int id;
	private final AppID appID;

	public AppsDatabaseEvent(int id, AppID appID, Object source)
	{
		super(source);
		this.id = id;
		this.appID = appID;
	}
	
	public AppID getAppID()
	{
		return appID;
	}

	public int getEventId()
	{
		return id;
	}
	
	public String toString()
	{
		return getClass().getName() + "[source=" + source + ",id=" + id + ",appID=" + appID + "]";
	}
}
