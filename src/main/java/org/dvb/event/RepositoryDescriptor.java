package org.dvb.event;

import com.philips.bluray.test.Assert;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class RepositoryDescriptor implements ResourceProxy {

    private ResourceClient client;
	private String name;

    /**
     * The client may be null here; UserEventRepository passes null, and a client is set later
     * through setClient.
     */
    RepositoryDescriptor(ResourceClient client, String name)
    {
        this.client = client;
		this.name = name;
    }

  /**
     * Returns the Repository name.
     * @return the Repository name
	 */
    public String getName()
    {
		return name;
    }

    /**
     * Returns the ResourceClient.
     * @return the ResourceClient of this request
     */
    public ResourceClient getClient()
    {
       return client;
    }

	/**
	 * Sets the Client.
	 * @param client the client
	 */
	final void setClient(ResourceClient client)
	{
		// Unlike the constructor, setClient requires a non-null client.
		Assert.check(client != null,"Client should not be null");
		this.client = client;
	}
}
