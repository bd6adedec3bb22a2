package org.dvb.event;

import com.philips.bluray.event.EventManagerImpl;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusListener;

/**
 * Provide means for the subscription of application(s) for receiving 
 * user events, and the ability to register/unregister for receive 
 * resource events ResourceStatusEvent.
 *
 */
public class EventManager implements ResourceServer
{

    /**
     * Created lazily by getInstance() and never reset, so every caller shares the same object.
     */
    private static EventManager instance = null;

    /**
     * Constructor.
     */
    protected EventManager()
    {
    }

    /**
     * Get the singular instance of the EventManager class.
     * @return The singular instance.
     */
    public static synchronized EventManager getInstance()
    {
        // getInstance() is synchronized, so concurrent first calls still create only one
        // EventManager.
        if (instance == null)
        {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Add a UserEventListener to receive the user input events that are part of
     * a user event repository, requesting exclusive access to these events for
     * the given client. The client is set on the repository before the request
     * is passed on.
     * 
     * @param      listener
     *             The UserEventListener to which the events will be
     *             delivered.
     * @param client
     *            the client the events are delivered to
     * @param userEventRepository
     *            A user event repository which identifies the user events to
     *            report.
     * @return false if the listener or the repository is null or the repository
     *         is empty, otherwise the result of the request.
     * @throws IllegalArgumentException
     *            if client is null.
     */
    public boolean addUserEventListener(UserEventListener listener,
            ResourceClient client, UserEventRepository userEventRepository)
    {
        // The client is checked before anything else, so a null client throws even when a null
        // listener or an empty repository would otherwise give false.
        if (null == client)
        {
            throw new IllegalArgumentException("Client can not be null");
        }
        // A null or empty repository is rejected here and never reaches the implementation.
        if((null == listener) || (null == userEventRepository) || (userEventRepository.size() == 0))
        	return false;
        
        // This changes the caller's repository, and the client stays set on it even if the request
        // below returns false.
        userEventRepository.setClient(client);
        return this.getImpl().addUserEventListener(listener, client, userEventRepository);
    }

    /**
     * Add a UserEventListener to receive the user input events that are part of
     * a user event repository.
     *
     * @param      listener
     *             UserEventListener to which the events will be delivered.
     *             Nothing is done if it is null.
     * @param      repository
     *             The user event repository holding the user input events.
     */
    public void addUserEventListener(UserEventListener listener, UserEventRepository repository)
    {
        // Unlike the overload that takes a client, invalid input is ignored silently and nothing
        // tells the caller.
        if((null == listener) || (null == repository) || (repository.size() == 0))
        	return;
        this.getImpl().addUserEventListener(listener, repository);
    }

    /**
     * Register for events in a user event repository without the listener receiving
     * them. This gives exclusive access to user events.
     * 
     * @param      resClient
     *             Access to these events is granted to this ResourceClient.
     * @param      userEventRepository
     *             The user input events repository.
     * @return     true if the specified application could get access to the events,
     *             and false otherwise.
     */
    public boolean addExclusiveAccessToAWTEvent(ResourceClient resClient,
            UserEventRepository userEventRepository)
    {

        // This throws rather than returning false, matching addUserEventListener with a client.
        if (null == resClient)
        {
            throw new IllegalArgumentException("Client cannot be null");
        }
        // An empty repository returns false before the client is set on it.
        if((null == userEventRepository) || (userEventRepository.size() == 0))
        	return false;
        userEventRepository.setClient(resClient);
        return this.getImpl().addExclusiveAccessToAWTEvent(resClient, userEventRepository);
    }

    /**
     * Register with the ResourceServer to receive ResourceStatusEvents.
     * 
     * @param      listener
     *             ResourceStatusListener that will be notified when events occurs.
     */
    public void addResourceStatusEventListener(ResourceStatusListener listener) {

        // Null listeners are ignored rather than rejected.
        if (null == listener) {
            return;
        }

        this.getImpl().addResourceStatusEventListener(listener);

    }

    /**
     * Remove a UserEventListener.
     * 
     * @param      listener
     *             UserEventListener to be removed.
     */
    public void removeUserEventListener(UserEventListener listener)
    {
        // A null listener is a no-op, not an error.
        if (null == listener)
        {
            return;
        }
        this.getImpl().removeUserEventListener(listener);
    }

    /**
     * Unregister a client from the ResourceServer.
     * 
     * @param      client
     *             ResourceClient to be removed.
     */
    public void removeExclusiveAccessToAWTEvent(ResourceClient client)
    {
        // A null client is a no-op, not an error.
        if (null == client)
        {
            return;
        }
        this.getImpl().removeExclusiveAccessToAWTEvent(client);
    }

    /**
     * Remove the ResourceStatusListener.
     * 
     * @param      listener
     *             ResourceStatusListener to be removed.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener listener)
    {
        // A null listener is a no-op, not an error.
        if (null == listener)
        {
            return;
        }
        this.getImpl().removeResourceStatusEventListener(listener);
    }

    /**
     * Get the EventManagerImpl instance.
     * @return The EventManagerImpl instance.
     */
    private final EventManagerImpl getImpl()
    {
        // Looked up on every call instead of being kept in a field.
        return EventManagerImpl.getInstance();
    }
}
