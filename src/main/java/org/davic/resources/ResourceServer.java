package org.davic.resources;

/**
 * A manager of scarce resources that reports changes of their status.
 */
public interface ResourceServer {
	public void addResourceStatusEventListener(ResourceStatusListener listener);

	public void removeResourceStatusEventListener(ResourceStatusListener listener);
}
