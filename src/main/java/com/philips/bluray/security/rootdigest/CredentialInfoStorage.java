/*
 * Keeps one CredentialInfo per AppID and forwards lookups, checks, removals and path listings to
 * the instance for that application. An application with no stored entries yields null from
 * getRootDigest, false from the boolean queries and an empty array from getPaths. setRootDigest
 * creates the per-application instance on first use, and flush discards all of them at once.
 */
package com.philips.bluray.security.rootdigest;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.logger.Log;

import java.util.Hashtable;
import java.util.Map;

import org.dvb.application.AppID;

public class CredentialInfoStorage {
    
    private static final String ENTNAME = CredentialInfoStorage.class.getName();
    
    /**
     * Keyed by AppID; values are CredentialInfo instances created on demand by setRootDigest.
     */
    private final Map credentialInfos =  new Hashtable();
    
    public String getRootDigest(String path, String actions, AppID appId, StringFilter filter) {
        Log.debug(ENTNAME, "getRootDigest: path='" + path + "', actions='" + actions +"', appID=''" + appId );
        String digest = null;
        CredentialInfo ci = (CredentialInfo) credentialInfos.get(appId);
        if (ci != null) {
        digest = ci.getRootDigest(path, actions,filter);
        }
        return digest;
    }
    
    public boolean isCredentialPath(String path, String actions, AppID appId) {
    	boolean result = false;
    	CredentialInfo ci = (CredentialInfo) credentialInfos.get(appId);
    	if (ci != null) {
    	Log.debug(ENTNAME, "isCredentialPath: found CredentialInfo for application: " + appId);
    	   result = ci.isCredentialPath(path, actions);
    	}
        else
        Log.debug(ENTNAME, "isCredentialPath: NOT found CredentialInfo for application: " + appId);
    	return result;
    }
    
    boolean removeCredentialPath(String path, String actions, AppID appId) {
            boolean result = false;
            CredentialInfo ci = (CredentialInfo) credentialInfos.get(appId);
            if (ci != null) {
               result = ci.removeCredentialPath(path, actions);
            }
            return result;
    }
    
    /**
     * The lookup and the put share one lock so concurrent first calls for the same AppID cannot
     * each create a CredentialInfo and lose one set of entries. Calling twice with the same path
     * and actions adds a second entry rather than replacing the first, and lookups keep returning
     * the earlier one.
     */
    public void setRootDigest(String path, String actions, String rootDigest, AppID appId) {
        Log.debug(ENTNAME, "setRootDigest: path = '" + path + "', actions = '" + actions + "', rootDigest = '" + rootDigest + "', appID = '" + appId + "'");
        synchronized (credentialInfos) {
            CredentialInfo ci = (CredentialInfo) credentialInfos.get(appId);
            if (ci == null) {
            ci  = new CredentialInfo();
        credentialInfos.put(appId, ci);
            }
            ci.add(path, actions, rootDigest);
        }
    }

    public void flush() {
      synchronized (credentialInfos) {
      credentialInfos.clear();
      }
    }
    
    public String[] getPaths(AppID appId) {
        CredentialInfo ci = (CredentialInfo)credentialInfos.get(appId);
        
        // An empty array rather than null lets callers iterate without a check.
        if (ci == null) {
                return new String[0];
        }
        else {
                return ci.getPaths();
        }
    }
    
}
