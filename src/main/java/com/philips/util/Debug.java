package com.philips.util;

import com.philips.bluray.logger.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Maps a jar file name to the full path that replaces it. It is filled when the class loads, from
 * the system property philips.bluray.xlet.classpath, if that property is set.
 */
public class Debug {
	private static Map jarReplacementMap = new HashMap();
	
	private static final String ENT_NAME = Debug.class.getName();
	
	static {
		// The property is read inside doPrivileged so that this class's own permissions apply,
		// whatever code triggered class loading.
		String replacementList = (String) AccessController.doPrivileged(new PrivilegedAction(){
			public Object run(){
				return System.getProperty("philips.bluray.xlet.classpath");
			}
		});
		if(replacementList != null){
			setJarReplacements(replacementList);
		}
	}

	/**
	 * Return filename part of a path.
	 * 
	 * @param path
	 *            The path.
	 * @return The filename, or path if no / was found.
	 */
	public static String getFileNameFromPath(String path) {
		// Only '/' is treated as a separator. A trailing '/' gives an empty file name.
		int index = path.lastIndexOf('/');
		if (index == -1) {
			return path;
		}
		return path.substring(index + 1);
	}

	/**
	 * Set replacement path mapping.
	 * 
	 * @param replacementList
	 *            A ; separated list of paths to replace jar files.
	 */
	public static void setJarReplacements(String replacementList) {
		Log.debug(ENT_NAME, "using replacement list: " + replacementList);
		jarReplacementMap.clear();
		StringTokenizer tokenizer = new StringTokenizer(replacementList, ";");
		int entryIndex = 0;
		String replacement;
		while (tokenizer.hasMoreTokens()) {
			replacement = tokenizer.nextToken().trim();
			String replacementFile = getFileNameFromPath(replacement);
			// An entry not ending in .jar is logged and then stored anyway.
			if (!replacementFile.endsWith(".jar")) {
				Log.error(ENT_NAME, "error, entry " + entryIndex + " does not end with .jar");
			}
			// Keys are bare file names, so a later entry wins. For example, "a/x.jar;b/x.jar" maps
			// x.jar to b/x.jar.
			jarReplacementMap.put(replacementFile, replacement);
			entryIndex++;
		}
	}

	/**
	 * Replaces jars in a classpath, based on filename equality.
	 * 
	 * @param classPath
	 *            The classpath to process.
	 * @return The processed classpath with path replaced.
	 */
	public static String replaceJars(String classPath) {
		StringBuffer newClassPath = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(classPath, ";");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			// Tokens not ending in .jar are dropped from the result, not copied through.
			if (token.endsWith(".jar")) {
				String tokenFile = getFileNameFromPath(token);
				// The separator is added only between kept entries. StringTokenizer skips empty
				// tokens, so ";;a.jar" yields "a.jar".
				if (newClassPath.length() > 0) {
					newClassPath.append(";");
				}
				if (jarReplacementMap.containsKey(tokenFile)) {
					String replacement = (String) jarReplacementMap
							.get(tokenFile);
					Log.debug(ENT_NAME, "replacing " + token + " with " + replacement);
					newClassPath.append(replacement);
				} else {
					newClassPath.append(token);
				}
			}

		}
		return newClassPath.toString();
	}
}
