package org.dvb.user;

import com.philips.bluray.logger.Log;
import com.philips.bluray.system.RegisterAccess;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;

import java.io.IOException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The <code>UserPreferenceManager</code> provides APIs for reading and writing user preferences. 
 * <p>
 * A request to read or write a specific user preference entry is encapsulated by a
 * <tt>Preference</tt> object. Some entries are backed by player status registers, the others
 * are stored as strings with multiple values separated by carriage returns.
 * <p>
 * Reading a restricted entry and writing any entry is controlled by a
 * <tt>UserPreferencePermission</tt>. Listeners are notified of every successful write.
 * 
 * @see Preference
 * @see UserPreferenceChangeListener
 */
public class UserPreferenceManager {

    /** The singleton instance of the UserPreferenceManager. */
    private static UserPreferenceManager instance = new UserPreferenceManager();

    /** The listener manager that manages all the listeners for this class. */
    private CleanListenerManager listenerManager;

    /** List containing the restricted preference names. */
    private List restrictedpreferences = new ArrayList();

    /** List containing the unrestricted preference names. */
    private List unrestrictedpreferences = new ArrayList();

    /** Map containing the user preference names and register ids. */
    private Map preferences = new HashMap();

    /**
     * This is the logging tag, set to the class name.
     */
    private final String ENTNAME = getClass().getName();

    /**
     * Constructor for the UserPreferenceManager. Populates the preference lists
     * and initializes the listener manager.
     */
    private UserPreferenceManager() {
        // The instance is created when the class is initialised, so the lists are filled before
        // getInstance() can return it. GeneralPreference depends on this for its support check.
        populatePreferenceLists();
        listenerManager = new CleanListenerManager(
                new UserPreferenceListenerAdapter());
    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return the singleton instance of this class.
     */
    public synchronized static UserPreferenceManager getInstance() {
        return instance;
    }

    /**
     * Reads the stored values of the given preference into the
     * <code>Preference</code> object.
     * 
     * @param pref
     *            The preference entry whose value needs to be read.
     * @throws SecurityException
     *             If an application attempts to read a restricted preference
     *             entry without having permission to do so.
     * @see Preference
     */
    public void read(Preference pref) {

        // Locking on the Preference keeps a read and a write on the same object from interleaving
        // its values.
        synchronized (pref) {
            try {
                if (isRestricted(pref.getName())) {
                    // Permission is checked only for restricted names. Any SecurityException in
                    // this block, including one from readPreference, is logged and replaced by one
                    // that names the preference.
                    AccessController.checkPermission(new UserPreferencePermission(
                            "read"));
                    readPreference(pref);
                } else {
                    readPreference(pref);
                }
            } catch (SecurityException e) {
                Log.error(ENTNAME,
                        "Application does not have read access for preference "
                                + pref.getName());
                throw new SecurityException(
                        "Application does not have read access for preference "
                                + pref.getName());
            }
        }
    }

    /**
     * Reads the stored values of the given preference and keeps only the
     * values also contained in the facility. If the facility's name does not
     * match the preference name, all values are removed.
     * 
     * @param pref
     *            The preference entry whose value is to be read.
     * @param facility
     *            A facility specifying the values to be included in the
     *            results.
     * @throws SecurityException
     *             If an application attempts to read a restricted preference
     *             entry without having permission to do so.
     * @see UserPreferenceManager#read(Preference)
     */
    public void read(Preference pref, Facility facility) {
        synchronized (pref) {
            try {
                if (isRestricted(pref.getName())) {
                    AccessController.checkPermission(new UserPreferencePermission("read"));
                }
                readPreference(pref);
                // Values are read first and then filtered. The filter only removes values and
                // keeps their order.
                filterFacility(pref, facility);
            } catch (SecurityException e) {
                Log.error(ENTNAME,
                        "Application does not have read access for preference "
                                + pref.getName());
                throw new SecurityException(
                        "Application does not have read access for preference "
                                + pref.getName());
            }
            // The facility name is compared ignoring case. A null facility name never matches, so
            // every value is cleared.
            if(pref.getName().equalsIgnoreCase(facility.getName()) == false) {
                pref.removeAll();
            }
        }
    }

    /**
     * Stores the values of the specified preference entry and notifies the
     * listeners. Nothing is stored if the preference has no value.
     * 
     * @param pref
     *            The preference entry to set.
     * 
     * @throws UnsupportedPreferenceException
     *             If the preference name is not supported.
     * @throws SecurityException
     *             If an application attempts to set a preference entry
     *             without having permission to do so.
     * @throws IOException
     *             If the operation cannot persist the changes.
     * 
     * @see Preference
     */
    public void write(Preference pref) throws UnsupportedPreferenceException, IOException {

        // check to see if preference is a supported one
        if (isSupported(pref.getName()) == false) {
            // The support check comes before the permission check. An unsupported name therefore
            // throws UnsupportedPreferenceException even without write permission.
            throw new UnsupportedPreferenceException("The preference " + pref.getName() + " is not supported");
        }

        synchronized (pref) {
            // not matter if user or system preference just check permission on
            // every write Access
            AccessController.checkPermission(new UserPreferencePermission("write"));

            // Nothing is stored and no listener is told when the preference has no most favoured
            // value.
            String prefString = pref.getMostFavourite();
            Object object = preferences.get(pref.getName());
            if (prefString != null) {
                // Only the names in the register map have Integer ids. Every other supported name
                // goes to the string store.
                if (object instanceof Integer) {
                    int preferenceID = ((Integer) object).intValue();
                    int registerValue = 0;

                    // parental rating is stored as a number, other
                    // preferences are packed into an integer one byte at a
                    // time
                    if (preferenceID == org.bluray.system.RegisterAccess.PSR_PARENTAL_LVL) {
                        // A rating that is not numeric throws NumberFormatException to the caller.
                        registerValue = Integer.parseInt(prefString);
                    } else {
                        // Each byte of the default-charset encoding is shifted in, so only the
                        // last four bytes survive. For example, "abc" becomes 0x616263.
                        byte[] ba = prefString.getBytes();
                        for (int i = 0; i < ba.length; i++)
                            registerValue = (registerValue << 8 | ba[i]);
                    }
                    RegisterAccess.setPSR(preferenceID, registerValue);
                } else {
                    // All values are joined with '\r', most favoured first. For example, ["a",
                    // "b"] becomes "a\rb".
                    String[] favouritePrefs = pref.getFavourites();
                    for (int i = 1; i < favouritePrefs.length; i++) {
                        prefString += "\r" + favouritePrefs[i];
                    }
                    RegisterAccess.setPreference(pref.getName(), prefString);
                }
                // The event carries the manager as source and the capitalised name.
                listenerManager.dispatchEvent(new UserPreferenceChangeEvent(this, pref.getName()));
            }
        }
    }

    /**
     * Loads the stored value of the preference, either from its player status
     * register or from the string preference store.
     * 
     * @param pref
     *            The preference whose values are replaced by the stored ones.
     */
    private void readPreference(Preference pref) {
        Object preferenceNumber = preferences.get(pref.getName());
        String prefString = null;
        int registerValue = 0;
        if (preferenceNumber == null) {
            // In this branch any values already in pref are replaced by the stored ones.
            prefString = RegisterAccess.getPreference(pref.getName());
            pref.removeAll();

            int x = 0;// chop the String For multiple values separated by /r
            int y = prefString.indexOf('\r');
            // Each value is passed through add(), so a repeated value ends up only at its last
            // position. A trailing '\r' yields a final empty value, and an empty stored string
            // yields one empty value.
            while (y >= 0) {
                pref.add(prefString.substring(x, y));
                x = y + 1;
                y = prefString.indexOf('\r', x);
            }
            pref.add(prefString.substring(x));
        }

        // In this branch values already in pref are kept. The register value is moved or inserted
        // at the front.
        if (preferences.get(pref.getName()) != null) {
            int preferenceID = Integer.parseInt(preferences.get(pref.getName()).toString());

            registerValue = org.bluray.system.RegisterAccess.getInstance()
                    .getPSR(preferenceID);

            if (preferenceID == org.bluray.system.RegisterAccess.PSR_PARENTAL_LVL) // parental rating is stored as a number
            {
                prefString = Integer.toString(registerValue);
            } else {
                // Bytes are filled from the right. The unsigned shift ends the loop after at most
                // four steps, so index never drops below 0.
                int index = 4;
                byte[] ba = new byte[4];
                while (registerValue != 0) {
                    --index;
                    int temp = registerValue & 0xff;
                    if (temp < 0)
                        temp = temp + 256;
                    if (temp < 256)
                        ba[index] = (byte) temp;
                    registerValue >>>= 8;
                }
                // Leading zero bytes are dropped, so a zero register gives an empty string. For
                // example, 0x616263 gives "abc".
                prefString = new String(ba, index, 4 - index);
            }
            pref.setMostFavourite(prefString);
        }
    }

    /**
     * Add a listener for user preference change events.
     * 
     * @param upcl
     *            The listener to be notified on a change.
     * @see UserPreferenceChangeListener
     */
    public void addUserPreferenceChangeListener(UserPreferenceChangeListener upcl) {
        // A null listener is ignored when adding but is passed through when removing.
        if (null != upcl) {
            listenerManager.addListener(upcl);
        }
    }

    /**
     * Remove a listener for user preference change events.
     * 
     * @param upcl
     *            The listener to be removed.
     * @see UserPreferenceChangeListener
     */
    public void removeUserPreferenceChangeListener(UserPreferenceChangeListener upcl) {
        listenerManager.removeListener(upcl);
    }

    private void filterFacility(Preference pref, Facility filter) {
        synchronized (pref) {
            // The loop walks a copy of the values, so removing from pref does not shift the
            // indexes being read. Matching is exact and case-sensitive.
            Vector values = new Vector(Arrays.asList(pref.getFavourites()));
            List prefFacility = new Vector(Arrays.asList(filter.getValues()));
            int sz = values.size();
            for (int i = 0; i < sz; i++) {
                if (prefFacility.contains(values.elementAt(i)) == false) {
                    pref.remove((String) values.elementAt(i));
                }
            }
        }
    }

    private void populatePreferenceLists() {

        // Populating list of registers
        preferences.put("User Language", new Integer(org.bluray.system.RegisterAccess.PSR_MENU_DESCR_LANG_CODE));
        preferences.put("Parental Rating", new Integer(org.bluray.system.RegisterAccess.PSR_PARENTAL_LVL));
        preferences.put("Country Code", new Integer(org.bluray.system.RegisterAccess.PSR_COUNTRY_CODE));
        preferences.put("User Language Audio", new Integer(org.bluray.system.RegisterAccess.PSR_LANG_CODE_AUDIO));
        preferences.put("User Language Subtitles", new Integer(org.bluray.system.RegisterAccess.PSR_LANG_CODE_PG_TXTST));

        // Populating list of restricted preferences
        restrictedpreferences.add("User Name");
        restrictedpreferences.add("User Address");
        restrictedpreferences.add("User @");
        restrictedpreferences.add("User Language Audio");
        restrictedpreferences.add("User Language Subtitles");

        // Populating list of unrestricted preferences
        unrestrictedpreferences.add("User Language");
        unrestrictedpreferences.add("Parental Rating");
        unrestrictedpreferences.add("Default Font Size");
        unrestrictedpreferences.add("Country Code");
    }

    private boolean isRestricted(String prefName) {
        return restrictedpreferences.contains(prefName);
    }
    
    /*package*/ boolean isSupported(String prefName) {
        return restrictedpreferences.contains(prefName) || unrestrictedpreferences.contains(prefName);
    }

    /**
     * The casts hold because listeners only enter through addUserPreferenceChangeListener and only
     * this manager's events are dispatched.
     */
    static final class UserPreferenceListenerAdapter implements ListenerAdapter {
        /**
         * Implements the <code>ListenerAdapter.transmitEvent</code> method.
         * Casts the parameters and hands the event to the
         * <code>receiveUserPreferenceChangeEvent</code> method.
         * 
         * @param listener
         *            the listener to notify.
         * @param event
         *            the event to be transmitted.
         */
        public void transmitEvent(EventListener listener, EventObject event) {
            ((UserPreferenceChangeListener) listener)
                    .receiveUserPreferenceChangeEvent(((UserPreferenceChangeEvent) event));
        }
    }
}
