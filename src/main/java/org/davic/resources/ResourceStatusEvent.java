/*
 * Resource status event whose getSource returns the source that EventObject stored, unchanged.
 */
package org.davic.resources;

import java.util.EventObject;

public class ResourceStatusEvent extends EventObject {
	public ResourceStatusEvent(Object source)
	{
		super(source);
	}
	
	public Object getSource()
	{
		return source;
	}
}
