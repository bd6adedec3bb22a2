/*
 * Holds a profile number and version taken from an application descriptor, and decides whether the
 * player supports it. The player's versions come from system properties, which are read lazily on
 * the first isSupported call and cached in the player fields. Only profiles 1 and 2 can be
 * supported; any other profile number yields false.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.util.AppProfile;

public final class ApplicationProfile implements AppProfile {

	private int applicationProfile;
	private short versionMajor;
	private short versionMinor;
	private short versionMicro;
	
	private boolean playerProfile1 = false;
	private int playerVersionMajor1 = 0;
	private int playerVersionMinor1 = 0;
	private int playerVersionMicro1 = 0;
	
	private boolean playerProfile2 = false;
	private int playerVersionMajor2 = 0;
	private int playerVersionMinor2 = 0;
	private int playerVersionMicro2 = 0;
	
	/**
	 * Becomes true once the properties have been read, so later calls reuse the cached player
	 * versions.
	 */
	private boolean profileChecked = false;
	
	public final boolean isValid() {
		return true;
	}

	public final int getApplicationProfile() {
		return applicationProfile;
	}

	public final short getVersionMajor() {
		return versionMajor;
	}

	public final short getVersionMicro() {
		return versionMicro;
	}

	public final short getVersionMinor() {
		return versionMinor;
	}

	public ApplicationProfile(int applicationProfile, short versionMajor,
			short versionMinor, short versionMicro) {
		this.applicationProfile = applicationProfile;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionMicro = versionMicro;
	}

	public boolean isSupported() {
		
		boolean result = false;
		
		if(!profileChecked)
			getProfileVersion();
		
		// The comparison goes major, then minor, then micro, and the application version must not
		// exceed the player's. App 1.2.0 against player 1.1.5 fails at minor because 2 > 1, while
		// 1.1.5 against 1.1.5 passes on micro.
		if(applicationProfile == 2 && playerProfile2)
		{
			if(versionMajor < playerVersionMajor2)
				result = true;
			else if(versionMajor == playerVersionMajor2)
				if(versionMinor < playerVersionMinor2)
					result = true;
				else if(versionMinor == playerVersionMinor2)
					if(versionMicro <= playerVersionMicro2)
						result = true;
		}
		
		// The same comparison for profile 1. At most one of the two branches can match, because
		// applicationProfile holds a single value.
		if(applicationProfile == 1 && playerProfile1)
		{
			if(versionMajor < playerVersionMajor1)
				result = true;
			else if(versionMajor == playerVersionMajor1)
				if(versionMinor < playerVersionMinor1)
					result = true;
				else if(versionMinor == playerVersionMinor1)
					if(versionMicro <= playerVersionMicro1)
						result = true;
		}
		
		return result;
	}
	
	
	/*
	 * This method gets the profile version
	 */
	private void getProfileVersion()
	{
		// Do all required action in case profile1 is supported
		if(System.getProperty("bluray.profile.1") != null){
			// Profile 1 counts as present if its property has any value, whereas profile 2 needs
			// exactly "YES". A missing or non-numeric version property makes Integer.parseInt
			// throw NumberFormatException, and profileChecked then stays false.
			playerProfile1 = true;
			playerVersionMajor1 = Integer.parseInt(System.getProperty("bluray.p1.version.major"));
			playerVersionMinor1 = Integer.parseInt(System.getProperty("bluray.p1.version.minor"));
			playerVersionMicro1 = Integer.parseInt(System.getProperty("bluray.p1.version.micro"));
		}
		
		//Do all required action in case profile2 is supported
		if(("YES").equals(System.getProperty("bluray.profile.2"))){
			playerProfile2 = true;
			playerVersionMajor2 = Integer.parseInt(System.getProperty("bluray.p2.version.major"));
			playerVersionMinor2 = Integer.parseInt(System.getProperty("bluray.p2.version.minor"));
			playerVersionMicro2 = Integer.parseInt(System.getProperty("bluray.p2.version.micro"));
		}
		
		profileChecked = true;
	}
}
