package org.davic.resources;

import java.util.EventListener;

/**
 * Receives the status changes of the resources of a ResourceServer.
 */
public interface ResourceStatusListener extends EventListener {
	public void statusChanged(ResourceStatusEvent event);
}
