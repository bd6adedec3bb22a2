package org.dvb.application;

import java.util.EventObject;

/**
 * Reports a state change of an application, or the failure of a requested one.
 */
public class AppStateChangeEvent extends EventObject {
	private final AppID appID;
	private final int fromState;
	private final int toState;
	private final boolean failed;

	public AppStateChangeEvent(AppID appid, int fromstate, int tostate, Object source, boolean hasFailed)
	{
		super(source);
		this.appID = appid;
		this.fromState = fromstate;
		this.toState = tostate;
		this.failed = hasFailed;
	}

	public AppID getAppID()
	{
		return appID;
	}

	public int getFromState()
	{
		return fromState;
	}

	/**
	 * The state reached, or the one requested when hasFailed is true.
	 */
	public int getToState()
	{
		return toState;
	}

	public boolean hasFailed()
	{
		return failed;
	}
}
