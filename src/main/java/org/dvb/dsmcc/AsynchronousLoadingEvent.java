/*
 * Abstract event base whose constructor takes only a DSMCCObject source, which getSource returns
 * unchanged.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

public abstract class AsynchronousLoadingEvent extends EventObject {
	public AsynchronousLoadingEvent(DSMCCObject source)
	{
		super(source);
	}
	
	public Object getSource()
	{
		return source;
	}
}
