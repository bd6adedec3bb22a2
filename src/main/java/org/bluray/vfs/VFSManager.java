/*
 * Provides one shared instance that forwards virtual-file-system state queries, update requests
 * and clip enable/disable calls to native methods. While requestUpdating runs the native update
 * under stateLock, the volatile preparing flag makes getState report PREPARING instead of asking
 * the native layer. Concurrent requestUpdating calls wait on that lock, so only one native update
 * runs at a time.
 */
package org.bluray.vfs;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import org.dvb.application.AppID;

public class VFSManager {
    private static VFSManager vfsmanager = new VFSManager();

    public static final int STABLE = 1;
    public static final int PREPARING = 2;
    public static final int PREPARED = 3;
    public static final int UPDATING = 4;

    private static volatile boolean preparing = false; // ignore getState() during nRequestUpdating()
    private static final Object stateLock = new Object();   // serializes requestUpdating()

    protected VFSManager() {
    }

    /**
     * Each call checks VFSPermission "*" when a security manager is installed, so a caller lacking
     * it gets a SecurityException instead of the instance.
     */
    public static VFSManager getInstance() throws SecurityException, UnsupportedOperationException {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(new VFSPermission("*"));
        }
        return vfsmanager;
    }

    /**
     * Reads the flag without taking stateLock, so a call racing with requestUpdating may see
     * either the native state or PREPARING.
     */
    public int getState() {
        if (preparing == false) {
            return nGetState();
        } else {
            return PREPARING;
        }
    }

    /**
     * The credential paths are looked up from the OID and AID of the application that AppInfo
     * reports. A false native result is turned into PreparingFailedException after the flag has
     * been cleared.
     */
    public void requestUpdating(String vfsStoreRoot, String dataStoreRoot, boolean firstTime) throws PreparingFailedException {
        synchronized (stateLock) {
            preparing = true;

            AppID appID = AppInfo.getAppId();
            boolean result = nRequestUpdating(vfsStoreRoot, dataStoreRoot,
                  RootDigestMapper.getCredentialPaths(appID.getOID(), appID.getAID()));

            preparing = false;

            if (!result) {
                throw new PreparingFailedException("requestUpdating failed");
            }
        }
    }

    public boolean enableClip(String clpID) {
        return nEnableClip(clpID);
    }

    public boolean disableClip(String clpID) {
        return nDisableClip(clpID);
    }

    public boolean isEnabledClip(String clpID) {
        return nIsEnabledClip(clpID);
    }

    public String[] getDisabledClipIDs() {
        return nGetDisabledClipIDs();
    }

    private static native int nGetState();
    private static native boolean nRequestUpdating(String vfsStoreRoot, String dataStoreRoot, String[] credentialPaths);
    private static native boolean nEnableClip(String clpID);
    private static native boolean nDisableClip(String clpID);
    private static native boolean nIsEnabledClip(String clpID);
    private static native String[] nGetDisabledClipIDs();
}
