/*
 * Event that carries a media time and an integer id, both fixed at construction; toString lists
 * the source, the time and the id.
 */
package org.davic.media;

import java.util.EventObject;

public class MediaTimeEvent extends EventObject {
	private final long eventTime;
	private final int id;

	public MediaTimeEvent(Object source, final long time, final int id)
	{
		super(source);
		this.eventTime = time;
		this.id = id;
	}
	
	public long getEventTime()
	{
		return eventTime;
	}

	public int getEventId() {
		return id;
	}

	public String toString()
	{
		return getClass().getName() + "[source=" + source +
			",eventTime=" + eventTime + ",id=" + id + "]";
	}
}
