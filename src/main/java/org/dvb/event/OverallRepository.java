package org.dvb.event;

import com.philips.bluray.application.util.SupportedKeys;

/**
 * A user event repository that is filled with all key codes
 * returned by SupportedKeys.getSupportedKeys().
 *
 */
public class OverallRepository extends UserEventRepository {

    /**
     * Constructor.
     */
    public OverallRepository()
    {
        // A null name is passed through to UserEventRepository.
        super(null);
        // Keys are added only after the superclass constructor has created the event map and
        // fetched the EventManager.
        addInitialKeys();
    }

    /**
     * Constructor with a specific name. 
     * This constructor allow user can set any string name for the repository.
     * @param      name
     *             The name of the user event repository.
     */
    public OverallRepository(String name)
    {
        super(name);
        addInitialKeys();
    }

    /**
     * Populate the repository with all supported key codes.
     */
    private void addInitialKeys()
    {
        // Each code becomes a press entry and a release entry, so 5 distinct codes give size() 10.
        // Repeated codes overwrite their earlier entries.
        int[] keys = SupportedKeys.getSupportedKeys();
        for(int i = 0; i < keys.length; i++)
        {
            addKey(keys[i]);
        }
    }
}
