package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.ApplicationProfile;
import com.philips.bluray.logger.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bluray.application.AppAttributes;
import org.bluray.system.RegisterAccess;
import org.davic.net.Locator;
import org.dvb.application.AppID;
import org.dvb.application.AppIcon;
import org.dvb.application.IllegalProfileParameterException;
import org.dvb.application.LanguageNotAvailableException;
import org.dvb.user.GeneralPreference;
import org.dvb.user.Preference;
import org.dvb.user.UserPreferenceManager;

/**
 * Attributes of a Blu-ray Java application.
 * 
 * <PRE>
 * if discBound is true, then an application has been caused to be present by the disc. if serviceBound is true, then an application has been caused to be
 * present by a service. if visibleForListing is true, then an application may be listed in a User Interface showing available applications. if startable is
 * TRUE, then the application is startable. serviceLocator holds the locator of the service the application belongs to.
 * </PRE>
 * 
 */
public class AppAttributesImpl implements AppAttributes {

	/**
	 * Logger tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String ENTNAME = getClass().getName();

	private static final String MHP_PROFILE_ENHANCED_BROADCAST = "mhp.profile.enhanced_broadcast";

	private static final String MHP_PROFILE_INTERACTIVE_BROADCAST = "mhp.profile.interactive_broadcast";

	private static final int SIGNALLED_BDROM_PROFILE_1 = 1;

	private static final int SIGNALLED_BDROM_PROFILE_2 = 2;

	private static final String[] PROFILES_1 = { MHP_PROFILE_ENHANCED_BROADCAST, MHP_PROFILE_INTERACTIVE_BROADCAST };

	private static final String[] PROFILES_2 = { MHP_PROFILE_INTERACTIVE_BROADCAST };

	private static final String DVBJ_LOCATION_BASE = "dvb.j.location.base";

	private static final String DVBJ_LOCATION_CPATH = "dvb.j.location.cpath.extension";

	private static final String DVB_CALLER_PARAMETERS = "dvb.caller.parameters";

	/**
	 * This property contains the organisation_id (OID) from the application's AppID in hexadecimal format (with no leading 0x)
	 */
	private static final String DVB_ORG_ID = "dvb.org.id";

	/**
	 * This property contains the application_id (AID) from the application's AppID in hexadecimal format (with no leading 0x)
	 */
	private static final String DVB_APP_ID = "dvb.app.id";

	private AppID id;

	private String[] appNames;

	private String[] appLanguages;

	private AppIcon appIcon;

	private final boolean discBound;

	private final boolean serviceBound;

	private final int priority;

	private final List applicationProfiles;

	private Locator serviceLocator;

	private final boolean startable;

	private Map properties;

	private final boolean visibleForListing;

	private static final Preference userLanguagePref = new GeneralPreference("User Language");

	private static UserPreferenceManager userPrefManager = UserPreferenceManager.getInstance();

	/**
	 * 
	 * @param baseLocation
	 *            the value of the dvb.j.location.base property.
	 * @param cpathExtension
	 *            the value of the dvb.j.location.cpath.extension property.
	 */
	public AppAttributesImpl(AppID id, List names, List languages, AppIcon appIcon, boolean discBound, boolean serviceBound, int priority, List applicationProfiles,
			Locator locator, boolean startable, boolean visibleForListing, String args[], String baseLocation, String[] cpathExtension) {
		// The names and languages lists pair by index, so they must be the same length. The loop
		// runs over names.size(), so a shorter languages list throws IndexOutOfBoundsException.
		this.id = id;

		this.appNames = new String[names.size()];
		this.appLanguages = new String[languages.size()];

		int len = names.size();
		for (int i = 0; i < len; i++) {
			appNames[i] = (String) names.get(i);
			appLanguages[i] = (String) languages.get(i);
		}

		this.appIcon = appIcon;
		this.discBound = discBound;
		this.serviceBound = serviceBound;
		this.priority = priority;
		this.applicationProfiles = applicationProfiles;
		this.serviceLocator = locator;
		this.startable = startable;
		this.visibleForListing = visibleForListing;

		this.properties = new HashMap();
		this.properties.put("javax.tv.xlet.args", args);
		// Hex digits come with no 0x and no leading zeros, in lower case. For example, OID 0x01A2
		// is stored as "1a2".
		this.properties.put(DVB_ORG_ID, Integer.toHexString(id.getOID()));
		this.properties.put(DVB_APP_ID, Integer.toHexString(id.getAID()));
		this.properties.put(DVBJ_LOCATION_BASE, baseLocation);
		this.properties.put(DVBJ_LOCATION_CPATH, cpathExtension);

		// no caller parameters until the application is started with arguments
		this.properties.put(DVB_CALLER_PARAMETERS, new String[0]);
	}

	/**
	 * Afterwards getName(String), getNames and getProperty dereference the cleared fields and
	 * throw NullPointerException, so no caller may query the attributes after this.
	 */
	void dispose() {
		this.id = null;
		this.appNames = null;
		this.appLanguages = null;
		this.appIcon = null;
		this.serviceLocator = null;
		this.properties = null;
	}

	public AppIcon getAppIcon() {
		return this.appIcon;
	}

	public boolean isDiscBound() {
		return this.discBound;
	}

	public boolean isVisible() {
		// Always false, whatever visibleForListing holds.
		return false;
	}

	public boolean isVisibleForListing() {
		return this.visibleForListing;
	}

	public AppID getIdentifier() {
		return this.id;
	}

	public boolean getIsServiceBound() {
		return this.serviceBound;
	}

	public String getName() {
		String name;
		// The preference is read again on every call, so a change of user language takes effect on
		// the next lookup.
		userPrefManager.read(userLanguagePref);
		String lang = userLanguagePref.getMostFavourite();
		try {
			name = getName(lang);
		} catch (LanguageNotAvailableException e) {
			// the intent is to return a reasonable default name
			name = (appNames != null && appNames.length > 0) ? appNames[0] : "";
		}
		return name;
	}

	public String getName(String language) throws LanguageNotAvailableException {
		if (language == null) {
			throw new LanguageNotAvailableException("parameter is null");
		}
		String name = null;
		// The match ignores case and the loop does not stop early, so with duplicate languages the
		// last matching entry wins.
		for (int i = 0; i < appLanguages.length; i++) {
			if (language.equalsIgnoreCase(appLanguages[i]))
				name = appNames[i];
		}
		if (name == null) {
			throw new LanguageNotAvailableException("name not available for language: " + language);
		}
		return name;
	}

	public String[][] getNames() {
		// Row i is { language, name }, built from the same index pairing as the constructor.
		final String[][] names = new String[this.appNames.length][2];
		for (int i = 0; i < this.appNames.length; i++) {
			names[i][0] = this.appLanguages[i];
			names[i][1] = this.appNames[i];
		}
		return names;
	}

	public int getPriority() {
		return this.priority;
	}

	public String[] getProfiles() {
		// A set removes duplicates across repeated profile entries. Its order is unspecified, so
		// the returned array has no fixed order.
		final Set ret = new HashSet();

		for (Iterator i = this.applicationProfiles.iterator(); i.hasNext();) {
			final ApplicationProfile profile = (ApplicationProfile) i.next();

			if (profile.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_1) {
				for (int j = 0; j < PROFILES_1.length; j++) {
					ret.add(PROFILES_1[j]);
				}
			}

			// profile 2 replaces everything collected so far
			if (profile.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_2) {
				ret.clear();
				for (int j = 0; j < PROFILES_2.length; j++) {
					ret.add(PROFILES_2[j]);
				}
				
				break;
			}
		}

		return (String[]) ret.toArray(new String[ret.size()]);
	}

	/**
	 * Gets the value of the initialization property (read-only) that corresponds to the specified key.
	 * 
	 * @param key
	 *            java.lang.String. The name of the initialization parameter whose value is to be retrieved.
	 * @return java.lang.Object The value of the named parameter (a copy for array values), or null if the parameter is not defined.
	 */
	public Object getProperty(String key) {
		Log.info(ENTNAME, "Retrieving property for index=" + key);
		long psr = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYER_PROFILE);
		// Shift binds tighter than &, so this is (psr >> 16) & 0x0f: bits 16 to 19. For example,
		// 0x00020000 gives 2. The value is only logged.
		long player_version = psr >> 16 & 0x0f;
		Log.info(ENTNAME, "Player PSR=" + player_version);
		Object value = properties.get(key);
		// Every stored value is a String, a String[] or null. Arrays are cloned so callers cannot
		// alter the stored array.
		if (value instanceof String || value == null) {
			return (value);
		} else {
			return (((String[]) value).clone());
		}

	}

	/**
	 * Returns the service locator of the application.
	 * 
	 * @return org.davic.net.Locator the service locator, or null.
	 */
	public Locator getServiceLocator() {
		return this.serviceLocator;
	}

	/**
	 * This method returns the Application type.
	 * 
	 * @return int the application type, always 1
	 */
	public int getType() {
		return DVB_J_application;
	}

	/**
	 * Gets the environment label version for the given profile.
	 * 
	 * @param profile
	 *            String containing the profile for which environment label is needed e.g. "mhp.profile.enhanced_broadcast"
	 * 
	 * @return int[] array containing the label, always { 1, 0, 3 }.
	 * 
	 * @exception IllegalProfileParameterException
	 *                if the profile is null or the profile requested is not supported
	 */

	public int[] getVersions(String profile) throws IllegalProfileParameterException {
		Log.info(ENTNAME, "Retrieving versions for profile=" + profile);
		boolean profile1 = false;
		boolean profile2 = false;
		if (profile == null) {
			throw new IllegalProfileParameterException("Profile is null");
		}
		// Only the two MHP profile names are accepted; any other string throws.
		if (!(profile.equals(MHP_PROFILE_ENHANCED_BROADCAST)) && !(profile.equals(MHP_PROFILE_INTERACTIVE_BROADCAST))) {
			throw new IllegalProfileParameterException("Not supported profile");
		}
		for (Iterator i = this.applicationProfiles.iterator(); i.hasNext();) {
			final ApplicationProfile appProfile = (ApplicationProfile) i.next();
			if (appProfile.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_1)
				profile1 = true;
			if (appProfile.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_2)
				profile2 = true;

		}
		// A new array on each call, so callers may modify it.
		int[] environment = { 1, 0, 3 };
		// The enhanced profile is refused only when profile 2 is signalled without profile 1.
		// Every other accepted case returns the same label.
		if (profile.equals(MHP_PROFILE_ENHANCED_BROADCAST)) {
			if (profile1 == false) {
				if (profile2 == true) {
					throw new IllegalProfileParameterException("Profile not supported");
				}
			}
		}

		return environment;
	}

	public boolean isStartable() {
		return this.startable;
	}

	void setCallerParameters(String parameters[]) {
		if (parameters == null) {
			throw new NullPointerException("Trying to set dvb.caller.parameters to NULL");
		}
		// The array is stored as given. A null is refused, so dvb.caller.parameters never maps to
		// null.
		this.properties.put(DVB_CALLER_PARAMETERS, parameters);
	}

}
