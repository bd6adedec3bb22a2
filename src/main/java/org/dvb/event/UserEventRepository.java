package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.havi.ui.event.HRcEvent;

/**
 *  This class represents a repository of user events.
 *
 */
public class UserEventRepository extends RepositoryDescriptor
{

    /** Instance of EventManager. */
    private final EventManager eventManager;

    /** User events.*/
    private final Map userEvents;

    /**
     * These are bits 16, 17 and 18 (0x10000, 0x20000, 0x40000), above the range a key code below
     * 0x10000 uses, so the flags never collide with such a code.
     */
    private static final int MASK_FAMILY        = 0x1  << 16;
    private static final int MASK_RELEASED      = 0x2  << 16;
    private static final int MASK_TYPED         = 0x4  << 16;

    /**
     * Constructor with name.
     * @param      name
     *             The name of the user event repository.
     */
    public UserEventRepository(String name) {
        // The repository is always created with a null first argument to RepositoryDescriptor.
        super(null, name);

        // Every event built by addKey uses the EventManager instance as its source.
        this.eventManager = EventManager.getInstance();
        this.userEvents = new HashMap();
    }

    /**
     * Add a UserEvent to the repository.
     * 
     * @param      event
     *             UserEvent describing a user input event.
     *             
     * @throws     NullPointerException
     *             if event is null.
     */
    public void addUserEvent(UserEvent event) {
        if (event == null) {
            throw new NullPointerException();

        }
        // An event with the same computed key replaces the earlier one.
        userEvents.put(newKey(event), event);
    }

    /**
     * Get all UserEvents defined in the repository.
     * @return     An array of the UserEvents in the repository.
     */
    public UserEvent[] getUserEvent()
    {
        Collection values = userEvents.values();
        // The array's order is the HashMap's iteration order, not insertion order.
        return (UserEvent[]) values.toArray(new UserEvent[values.size()]);
    }

    /**
     * Remove a UserEvent from the repository.
     * 
     * @param      event
     *             UserEvent to remove.
     */
    public void removeUserEvent(UserEvent event)
    {
        // There is no explicit null check here, so a null event throws NullPointerException from
        // newKey.
        userEvents.remove(newKey(event));
    }

    /**
     * Add a key to the repository.
     * 
     * @param      keyCode
     *             Key to add to the repository.
     */
    public void addKey(int keyCode) {
        // The press and release events share one timestamp.
        long when = System.currentTimeMillis();

        UserEvent pressEvent = new UserEvent(eventManager, UserEvent.UEF_KEY_EVENT,
                KeyEvent.KEY_PRESSED, keyCode,
                0, when);

        UserEvent releaseEvent = new UserEvent(eventManager, UserEvent.UEF_KEY_EVENT,
                KeyEvent.KEY_RELEASED, keyCode,
                0, when);

        // Keyed by newKey like addUserEvent, so removeUserEvent and removeKey find these entries.
        // For example, code 0x30 gives keys 0x10030 and 0x30030.
        userEvents.put(newKey(pressEvent), pressEvent);
        userEvents.put(newKey(releaseEvent), releaseEvent);

    }

    /**
     * Remove a key from the repository.
     * 
     * @param      keyCode
     *             Key to remove from the repository.
     */
    public void removeKey(int keyCode) {
        // Removing a code that was never added leaves the map unchanged.
        userEvents.remove(newKey(new UserEvent(eventManager, UserEvent.UEF_KEY_EVENT,
                KeyEvent.KEY_PRESSED, keyCode, 0, 0)));
        userEvents.remove(newKey(new UserEvent(eventManager, UserEvent.UEF_KEY_EVENT,
                KeyEvent.KEY_RELEASED, keyCode, 0, 0)));
    }

    /**
     * Add all numeric keys.
     */
    public void addAllNumericKeys() {
        // Ten codes add twenty entries, one press and one release each.
        addKey(KeyEvent.VK_0);
        addKey(KeyEvent.VK_1);
        addKey(KeyEvent.VK_2);
        addKey(KeyEvent.VK_3);
        addKey(KeyEvent.VK_4);
        addKey(KeyEvent.VK_5);
        addKey(KeyEvent.VK_6);
        addKey(KeyEvent.VK_7);
        addKey(KeyEvent.VK_8);
        addKey(KeyEvent.VK_9);
    }

    /**
     * Add all colour keys (key codes 403 to 408).
     */
    public void addAllColourKeys() {
        // Six codes add twelve entries.
        addKey(HRcEvent.VK_COLORED_KEY_0);
        addKey(HRcEvent.VK_COLORED_KEY_1);
        addKey(HRcEvent.VK_COLORED_KEY_2);
        addKey(HRcEvent.VK_COLORED_KEY_3);
        addKey(HRcEvent.VK_COLORED_KEY_4);
        addKey(HRcEvent.VK_COLORED_KEY_5);
    }

    /**
     * Add all directional arrow keys.
     */
    public void addAllArrowKeys() {
        // Four codes add eight entries.
        addKey(KeyEvent.VK_LEFT);
        addKey(KeyEvent.VK_RIGHT);
        addKey(KeyEvent.VK_UP);
        addKey(KeyEvent.VK_DOWN);
    }

    /**
     * Remove all numeric keys.
     */
    public void removeAllNumericKeys() {
        removeKey(KeyEvent.VK_0);
        removeKey(KeyEvent.VK_1);
        removeKey(KeyEvent.VK_2);
        removeKey(KeyEvent.VK_3);
        removeKey(KeyEvent.VK_4);
        removeKey(KeyEvent.VK_5);
        removeKey(KeyEvent.VK_6);
        removeKey(KeyEvent.VK_7);
        removeKey(KeyEvent.VK_8);
        removeKey(KeyEvent.VK_9);
    }

    /**
     * Remove all colour keys (key codes 403 to 408).
     */
    public void removeAllColourKeys() {
        removeKey(HRcEvent.VK_COLORED_KEY_0);
        removeKey(HRcEvent.VK_COLORED_KEY_1);
        removeKey(HRcEvent.VK_COLORED_KEY_2);
        removeKey(HRcEvent.VK_COLORED_KEY_3);
        removeKey(HRcEvent.VK_COLORED_KEY_4);
        removeKey(HRcEvent.VK_COLORED_KEY_5);
    }

    /**
     * Remove all directional arrow keys.
     */
    public void removeAllArrowKeys() {
        removeKey(KeyEvent.VK_LEFT);
        removeKey(KeyEvent.VK_RIGHT);
        removeKey(KeyEvent.VK_UP);
        removeKey(KeyEvent.VK_DOWN);
    }

    /**
     * Return the name of the UserEventRepository.
     * @return     The name of the repository.
     */
    public String getName() {
        return super.getName();
    }

    /*
     * Get size of repository.
     * @return     Size of the repository.
     */
    int size() {
        // This counts press and release entries separately. EventManager treats 0 as empty and
        // rejects the repository.
        return userEvents.size();
    }
    /**
     * Compute the key, given the UserEvent.
     * @param      ue
     *             UserEvent for this user input event.
     * @return     The key.
     */
    private Integer newKey(UserEvent ue) {
        // Example: a KEY_RELEASED event of family UEF_KEY_EVENT with code 0x25 gives 0x20000 |
        // 0x25 | 0x10000 = 0x30025.
        int key = 0;
        // Event type and family are encoded in bits 16 to 18 above the key code
        if (ue.getType() == KeyEvent.KEY_TYPED)
        {
            // Typed events are keyed by their key character, not by their code.
            key = MASK_TYPED | ue.getKeyChar();

        } else if (ue.getType() == KeyEvent.KEY_RELEASED)
        {
            key = MASK_RELEASED | ue.getCode();

        } else
        {
            // Pressed events and any other type use the bare code.
            key = ue.getCode();
        }

        if (ue.getFamily() == UserEvent.UEF_KEY_EVENT)
        {
            key |= MASK_FAMILY;
        }

        return new Integer(key);
    }
}
