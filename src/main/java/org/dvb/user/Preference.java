package org.dvb.user;

import java.util.Vector;

/**
 * This abstract class represents the preferences that an 
 * application can address. Each <code>Preference</code> entry has a
 * name and an ordered list of values, the first being the most favoured.
 */
public abstract class Preference {

    private String name;
    private Vector preferenceValues = null;

    /**
     * Creates a preference without a name or values.
     */
    protected Preference() {

    }

    /**
     * Create a <code>Preference</code> object with the specified
     * <code>prefName</code> and <code>prefValue</code>. The first letter of
     * the name and every letter following a space are converted to upper case.
     * 
     * @param prefName
     *            The user-readable name of the preference entry.
     * @param prefValue
     *            The value for the entry, or null for no value.
     */
    public Preference(String prefName, String prefValue) {
        // A null name throws from the buffer, and an empty name throws at charAt(0). For example,
        // "user language audio" becomes "User Language Audio".
        StringBuffer name = new StringBuffer(prefName);

        // uppercase first character
        name.setCharAt(0, Character.toUpperCase(prefName.charAt(0)));

        int len = prefName.length();
        // The loop only raises a letter that follows a space and never lowers one. Index 1 is
        // never examined.
        for (int i = 2; i < len; i++) {
            if (prefName.charAt(i - 1) == ' ')
                name.setCharAt(i, Character.toUpperCase(prefName.charAt(i)));
        }

        this.name = name.toString();

        // With a null value the list stays null rather than empty, so hasValue() is false.
        if (null != prefValue) {
            preferenceValues = new Vector();
            preferenceValues.addElement(prefValue);
        }
    }

    /**
     * Create a <code>Preference</code> object with the specified
     * <code>name</code> and an array of string values, kept in array order.
     * The name is converted as in {@link #Preference(String, String)}.
     * 
     * @param prefName
     *            The name of the preference entry.
     * @param prefValues
     *            A String array as the initial values of the entry.
     */
    public Preference(String prefName, String prefValues[]) {
        // Unlike add(String[]), this constructor keeps array order as is. Duplicates and null
        // elements are stored without removing equal values.
        this(prefName, (String) null);
        if (prefValues == null || prefValues.length <= 0)
            return;
        preferenceValues = new Vector(prefValues.length);
        for (int i = 0; i < prefValues.length; i++)
            preferenceValues.addElement(prefValues[i]);
    }

    /**
     * Appends the value to the end of the entry values. An existing equal
     * value is removed first.
     * 
     * @param value The value to be added.
     */
    public void add(String value) {
        // Removing an equal value first means that adding a value already present moves it to the
        // end. The list never holds it twice through add.
        if (preferenceValues != null) {
            this.remove(value);
        } else {
            preferenceValues = new Vector();
        }
        preferenceValues.addElement(value);
    }

    /**
     * Appends each of the given values in order, as with {@link #add(String)}.
     * 
     * @param values
     *            The values to be added, or null for none.
     */
    public void add(String[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++)
                add(values[i]);
        }
    }

    /**
     * Inserts the specified value at the given position. An existing equal
     * value is removed first. A negative index inserts at the start, an index
     * beyond the current size appends at the end.
     * 
     * @param i Index at which the specified value is inserted to the
     *            preference values.
     * @param value The value to be added.
     */
    public void add(int i, String value) {
        // The index counts positions after the existing equal value has been removed. For example,
        // [A, B, C] with add(0, C) gives [C, A, B], and add(5, X) appends X.
        if(preferenceValues != null) {
            this.remove(value);
        } else {
            preferenceValues = new Vector();
        }
        if (i >= preferenceValues.size())
            preferenceValues.addElement(value);
        else if (i < 0)
            preferenceValues.add(0, value);
        else
            preferenceValues.add(i, value);
    }

    /**
     * Returns the first element in the vector of preference values.
     * 
     * @return The first element if the vector is not null or empty, otherwise
     *         null.
     */
    public String getMostFavourite() {
        if (preferenceValues != null) {
            if (!preferenceValues.isEmpty()) {
                // The first element is the most favoured value.
                return (String) preferenceValues.firstElement();
            }
        }
        return null;
    }

    /**
     * Returns a copy of the preference values.
     * 
     * @return The copy of preference values, or an empty array if there are
     *         none.
     */
    public String[] getFavourites() {
        if (preferenceValues == null) {
            return new String[0];
        }

        // This is a fresh array, so changing it does not change the entry.
        String[] strArr = new String[preferenceValues.size()];
        preferenceValues.copyInto(strArr);
        return strArr;
    }

    /**
     * Returns the name of the preference entry.
     * 
     * @return The user-readable name of the entry.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the index of the first occurrence of the specified element if it
     * is contained in the vector, or -1 otherwise.
     * 
     * @param value The value to be tested.
     * @return Index of the location of the value or -1.
     * @see java.util.Vector#indexOf(Object)
     */
    public int getPosition(String value) {
        if (preferenceValues == null) {
            return -1;
        }
        // Matching uses equals(), so the comparison is case-sensitive.
        return preferenceValues.indexOf(value);
    }

    /**
     * Indicates whether this entry has a value.
     * 
     * @return True if the entry has a value, or false otherwise.
     */
    public boolean hasValue() {
        if (preferenceValues == null) {
            return false;
        }
        if (preferenceValues.size() <= 0)
            return false;
        return true;
    }

    /**
     * Removes the first occurrence of the given value from the preference
     * values.
     * 
     * @param value The value to be removed.
     */
    public void remove(String value) {
        if (preferenceValues != null) {
            preferenceValues.remove(value);
        }
    }

    /**
     * Removes all the values of the <code>Preference</code> entry.
     */
    public void removeAll() {
        // The list is dropped rather than emptied, so the entry returns to the state of having no
        // values. The next add creates a new list.
        preferenceValues = null;
    }

    /**
     * Sets the most favorite value of the entry to the specified value, the
     * same as {@link #add(int, String) add(0, prefValue)}.
     * 
     * @param prefValue The most favorite value of the entry.
     */
    public void setMostFavourite(String prefValue) {
        // If the value is already present, it is moved to the front rather than duplicated.
        add(0, prefValue);
    }

    /**
     * Returns a String representation of the entry with its preference values
     * in order:
     * 
     * <pre>
     * name + &quot;: &quot; + favorites[0] + &quot;, &quot; + ... + favorites[last value]
     * </pre>
     * 
     * or only the name when there are no values.
     * 
     * @return A String representation of the entry with its preference values
     *         ordered.
     */
    public String toString() {
        // Without values the result is just the name. With values it looks like "Country Code: a,
        // b".
        StringBuffer sb = new StringBuffer(getName());

        if (preferenceValues != null) {
            int count = preferenceValues.size();
            if (count > 0) {
                sb.append(": " + (String) preferenceValues.elementAt(0));
                for (int i = 1; i < count; i++) {
                    sb.append(", "
                            + ((String) preferenceValues.elementAt(i)));
                }
            }
        }

        return sb.toString();
    }

}
