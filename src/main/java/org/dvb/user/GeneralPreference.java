package org.dvb.user;

/**
 * These represent the user preferences that regard a specific aspect of the
 * terminal (e.g. default tuning frequency).
 * 
 */
public final class GeneralPreference extends Preference {

	/**
	 * The constructor taking a general preference name.
	 * @param prefName The name of the general preference.
	 * @throws IllegalArgumentException if the parameter is not a supported general
	 * preference name.
	 */
	public GeneralPreference(String prefName) throws IllegalArgumentException {
		// The support check below uses the name after the superclass has capitalised it, not the
		// raw argument.
		super(prefName, (String)null);
		if(UserPreferenceManager.getInstance().isSupported(getName()) == false) {
			throw new IllegalArgumentException("Unsupported GeneralPreference name: " + prefName);
		}
	}
}
