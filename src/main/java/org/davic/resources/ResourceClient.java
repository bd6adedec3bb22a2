package org.davic.resources;

/**
 * A holder of a scarce resource, asked by the resource server to give it up.
 */
public interface ResourceClient {
	/**
	 * Asks the client to release the resource. Returns true if it will.
	 */
	public boolean requestRelease(ResourceProxy proxy, Object requestData);

	/**
	 * Tells the client that it must release the resource now.
	 */
	public void release(ResourceProxy proxy);

	/**
	 * Tells the client that the resource has been taken from it.
	 */
	public void notifyRelease(ResourceProxy proxy);
}
