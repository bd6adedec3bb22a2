/*
 * Maps file paths of an application to the root digest that names its storage area, using two
 * independent CredentialInfoStorage tables, one for ADA and one for BUDA requests. Lookups take
 * the digest of the first matching grant for the given or current AppID; when none matches or no
 * AppID is known, they fall back to the digest of the last inserted disc, and then to a fixed
 * default area name. Digest bytes become text through a native method, and the static block runs
 * initIDs ahead of the storage field initializers, since static initializers run in textual order.
 */
package com.philips.bluray.security.rootdigest;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.certificate.RootCertificateList;

import org.dvb.application.AppID;

public class RootDigestMapper {

    /**
     * Returned as the digest when the last disc carries no root digest.
     */
    private static final String DEFAULT_ROOT_DIGEST = "_DEFAULT_DIGEST_AREA";
    private static final String ENTNAME = RootDigestMapper.class.getName();

    static {
    	initIDs();
    }

    /**
     * Separate tables, so a grant set for ADA never affects BUDA lookups and the reverse; flush
     * clears both.
     */
    static final CredentialInfoStorage adaStorage = new CredentialInfoStorage();
    static final CredentialInfoStorage budaStorage = new CredentialInfoStorage();

	/**
	 * Reads only the BUDA table and yields an empty array when the application has no entries.
	 */
	public static final String[] getCredentialPaths(int oid, int aid) {
		return budaStorage.getPaths(new AppID(oid, aid));
	}

    /**
     * Looks up the root digest of the last inserted disc
     */
	public static String getRootDigestCurrentApps() {
		String currentDisc = AppInfo.getInstance().getLastDisc();
		Log.debug(ENTNAME,"Obtaining root digest for disc ="+currentDisc);
		RootCertificateList.RootDigest[] rootDigest = RootCertificateList.getInstance()
			.getDiscRootDigests(currentDisc);
		//Only one root digest per disc is expected; more than one is only reported
		if(rootDigest.length>1){
			Log.warning(ENTNAME,"RootDigestMapper multiple digests found; possible error");
		}
		//Disc does not contain a digest if list size is 0
		String digest;
		//The default area is used if the disc does not contain a digest
		if(rootDigest.length>0){
			// Only the first digest is used when a disc lists several.
			byte[] rootDigestBytes = rootDigest[0].getDigest();
			digest = encodeRootDigestAsString(rootDigestBytes);
			Log.debug(ENTNAME,"Found rootDigestBytes = "+rootDigestBytes+"; In Base 64 = "+digest);
		}else{
			Log.info(ENTNAME,"Could not find digest of disc = "+currentDisc);
			digest = DEFAULT_ROOT_DIGEST;
		}		
		return digest;
	}

	




	public static String getRootDigestADA(String path, boolean isWrite, boolean returnAll) {
		return getRootDigestADA(path, AppInfo.getAppId(), isWrite, returnAll);
	}

	/**
	 * A negative aid means no explicit application, so the current one from AppInfo is used
	 * instead.
	 */
	public static String getRootDigestADA(String path, int oid, int aid, boolean isWrite, boolean returnAll) {
		Log.debug(ENTNAME, "called: getRootDigestADA (Ljava/lang/String;IIZZ)Ljava/lang/String; appId = " + aid);
		AppID appId = aid >= 0 ? new AppID(oid, aid) : AppInfo.getAppId();
		Log.debug(ENTNAME, "appId = " + appId);
		return getRootDigestADA(path, appId, isWrite, returnAll);
	}
	
	/**
	 * isWrite selects the FilePermission action "write" or "read", so a stored grant for
	 * "read,write" matches either. A null appId or a miss in the table falls through to
	 * getRootDigestCurrentApps.
	 */
	private static String getRootDigestADA(String path, AppID appId, boolean isWrite, boolean returnAll) {
		String rootDigest = null;
		if (appId != null) {
			rootDigest = adaStorage.getRootDigest(path, (isWrite ? "write" : "read"), appId,null);
		}
		if (rootDigest == null) {
			rootDigest = getRootDigestCurrentApps();
		}
		return rootDigest;
	}
	
    public static boolean isCredentialPathADA(String path, String actions) {
    	return isCredentialPathADA(path, actions, AppInfo.getAppId());
    }
    
	/**
	 * A null appId, as when no current application is known, counts as no grant and returns false.
	 */
	public static boolean isCredentialPathADA(String path, String actions,
			AppID appId) {
		boolean result = false;
		Log.debug(ENTNAME, "isCredentialPathADA: (path = '" + path
				+ "', actions = '" + actions + "', appID = '" + appId + "'");
		if (appId != null) {
			result = adaStorage.isCredentialPath(path, actions, appId);
		}
		return result;
	}
    
    public static String encodeRootDigestAsString(byte[] rootDigest) {
    	return nEncodeRootDigestAsString(rootDigest);
    }
    
    public static void setRootDigestADA(String path, String actions, String digest, AppID appId) {
        Log.debug(ENTNAME, "setRootDigestADA(path = '" + path + "', actions = '" + actions + "', rootDigest = '" + digest + "', appID = '" + appId + "')");
        adaStorage.setRootDigest(path, actions, digest, appId);
    }
    
    public static String getRootDigestBUDA(String path, boolean isWrite, boolean returnAll) {
		return getRootDigestBUDA(path, AppInfo.getAppId(), isWrite, returnAll);
	}

	/**
	 * Same order of lookups as the ADA variant, run against the BUDA table.
	 */
	private static String getRootDigestBUDA(String path, AppID appId, boolean isWrite, boolean returnAll) {
		String rootDigest = null;
		if (appId != null) {
			rootDigest = budaStorage.getRootDigest(path, (isWrite ? "write" : "read"), appId,null);
		}
		if (rootDigest == null) {
			rootDigest = getRootDigestCurrentApps();
		}
		return rootDigest;
	}
	
    public static boolean isCredentialPathBUDA(String path, String actions) {
    	return isCredentialPathBUDA(path, actions, AppInfo.getAppId());
    }
    
	public static boolean isCredentialPathBUDA(String path, String actions,
			AppID appId) {
		boolean result = false;
		if (appId != null) {
			result = budaStorage.isCredentialPath(path, actions, appId);
		}
		return result;
	}
	
    public static void setRootDigestBUDA(String path, String actions, String digest, AppID appId) {
        budaStorage.setRootDigest(path, actions, digest, appId);
    }
    
    /**
     * Clears every application's grants in both tables; later lookups fall back to the disc digest
     * until new grants are set.
     */
    public static void flush() {
      adaStorage.flush();
      budaStorage.flush();
    }

    private static final native String nEncodeRootDigestAsString(byte[] rootDigest);

	private static final native void initIDs();
    
}
