/*
 * Carries the attribute object, class path, class name, base directory and autostart flag of one
 * application, all set once in the constructor. getJarId derives a number from the base directory.
 */
package com.philips.bluray.application.bdjo;

import org.bluray.application.AppAttributes;

/**
 * BDJAppData.java:
 * 
 * This class gets application information.
 */

public class BDJAppData {
	
	private AppAttributes appAttribute;
	private final String classPath;
	private final String className;
	private final String baseDirectory;
	private final boolean autostart;

	public BDJAppData(AppAttributes appAttribute, String classPath,
			String className, String baseDirectory, boolean autostart) {
		this.appAttribute = appAttribute;
		this.classPath = classPath;
		this.className = className;
		this.autostart = autostart;
		this.baseDirectory = baseDirectory;
	}

	public boolean isAutostart() {
		return autostart;
	}

	public String getClassName() {
		return className;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}
	
	public int getJarId(){
	    int jarId = 0;
	    
		// formats
		// /00001/00001
		// 00001/
	    
	    String tempStr;
	    
	    // The five digits either follow a leading slash or start the string. "/00001/00001" gives
	    // substring(1,6) = "00001" and "00001/" gives substring(0,5) = "00001", so both yield 1.
	    // If Check rejects the text, the result is 0. An empty directory, or one shorter than the
	    // substring needs, throws StringIndexOutOfBoundsException.
	    if(baseDirectory.charAt(0) == '/')
	        // /00001/00001
	        tempStr = baseDirectory.substring(1,6);
	    else
	        // 00001/
	        tempStr = baseDirectory.substring(0,5);
	    
	    if(Check.isValidNumber(tempStr, 5))
	        jarId = Integer.parseInt(tempStr);
	    
	    return jarId;
	}

	public AppAttributes getAppAttribute() {
		return appAttribute;
	}

}
