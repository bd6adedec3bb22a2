/*
 * Gives running BD-J code its application context, AppID and base directory, and reports the
 * current disc ID. The static helpers all go through the singleton's getAppContext. That method
 * walks the security manager's class stack and takes the context of the first class loaded by a
 * BDJClassLoader. Disc IDs are left-padded with '0' to DISC_ID_LENGTH characters. The last
 * non-null padded ID is kept in a static field, so getLastDisc and getLastDiscExLeadZeros still
 * return the previous ID when no disc is current. A native initIDs runs once, when the class is
 * initialized.
 */
package com.philips.bluray.application.util;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJSecurityManager;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.dvb.application.AppID;

public class AppInfo {

    static {
        // Runs during class initialization, before any member can be used, so a failure here fails
        // loading of the whole class.
        initIDs();
    }

    private final static String ENTNAME = "com.philips.bluray.application.util.AppInfo";

    /**
     * Minimum width getCurrentDisc pads to; an ID already this long or longer is returned
     * unchanged.
     */
    public final static int DISC_ID_LENGTH = 32;

    private static AppInfo  _instance = null;

    /**
     * Static, so the remembered ID is shared by every instance, including one installed through
     * setInstance.
     */
    private static String   lastDiscID = null;

    AppInfo() {}

    public static synchronized AppInfo getInstance() {
        if (_instance == null) {
            _instance = new AppInfo();
        }
        return _instance;
    }

    /**
     * Replaces the object the static helpers call getAppContext on; passing null makes the next
     * getInstance build a fresh one.
     */
    static synchronized void setInstance(AppInfo instance) {
        _instance = instance;
    }

    /**
     * Returns null when no class on the call stack was loaded by a BDJClassLoader.
     */
    public static String getBaseDir() {

        String baseDir = null;
        AppInfo appInfo = getInstance();
        AppContext ctx = appInfo.getAppContext();

        if (ctx != null) {
            baseDir = ctx.getBaseDir();
        }

        return baseDir;
    }

    public static AppID getAppId() {
        AppID appid = null;

        AppInfo appInfo = getInstance();
        AppContext ctx = appInfo.getAppContext();
        if (ctx != null) {
            appid = ctx.getAppId();
        }

        return appid;
    }

    /**
     * Returns the AppID of the current Application.
     * 
     * @return a single long value, AppId and OId concatenated
     */
    public static long getAppIdLong() {
        // Stays 0 when no AppID is found, so callers cannot tell that case from an AppID whose
        // parts are both zero.
        long appidLong = 0;
    	AppID appID = getAppId();

    	if (appID != null) {
    		// OID goes into bits 16..47 and AID into bits 0..15; the mask also cuts off sign
    		// extension of a negative OID. Example: OID 0x2 and AID 0x10 give 0x20000 | 0x10 =
    		// 0x20010.
    		appidLong = (((long)appID.getOID() << 16) & 0x0FFFFFFFF0000L) | (appID.getAID() & 0x0FFFFL);
    	}
    	
    	return appidLong;
    }
    
    public String getCurrentDisc() {
        String discStr = null;
        Disc disc = DiscManager.getDiscManager().getCurrentDisc();

        if (disc != null) {
            String discId = disc.getId();
            if (discId != null) {
                int idLength = discId.length();
                StringBuffer discStrBuf = new StringBuffer();

                // Pads on the left: an ID "ABC" of length 3 gets 29 zeros for a total of 32, while
                // a 40-character ID gets none and stays 40 long.
                while (discStrBuf.length() + idLength < DISC_ID_LENGTH) {
                    discStrBuf.append('0');
                }
                discStrBuf.append(discId);
                discStr = discStrBuf.toString();
            }
        }
        return discStr;
    }

    /**
     * Refreshes the remembered ID from the current disc when there is one; otherwise returns the
     * older value, which is null if no disc was ever seen.
     */
    public String getLastDisc() {
        String curDisc = getCurrentDisc();
        if (curDisc != null) {
            lastDiscID = curDisc;
        }
        return lastDiscID;
    }

    public String getLastDiscExLeadZeros() {
        String curDisc = getCurrentDisc();
        if (curDisc != null) {
            lastDiscID = curDisc;
        }
        String id = lastDiscID;
        int len = (id != null) ? id.length() : 0;
        // Strips leading zeros but always keeps the last character. indexOf('0', i) equals i only
        // when the character at i is '0'. Trace "000A": i runs 0, 1, 2 and stops at 3, so the
        // result is "A". "0000" becomes "0", and a one-character ID is returned as is.
        if (len > 1) {
            int i;
            for (i = 0; i < len - 1; i++) {
                if (i != id.indexOf('0', i)) {
                    break;
                }
            }
            if (i > 0) {
                id = id.substring(i);
            }
        }
        return id;
    }

    /**
     * Returns null when no security manager is installed; a manager that is not a
     * BDJSecurityManager makes the cast throw ClassCastException. The first loop only logs each
     * stack entry's loader. The second loop picks the first BDJClassLoader, in the order getStack
     * returns.
     */
    public AppContext getAppContext() {
        AppContext ctx = null;
        BDJSecurityManager sm = (BDJSecurityManager) System.getSecurityManager();

        if (sm != null) {
            ClassLoader cl;
            Class stack[] = sm.getStack();

            for (int look = 0; look < stack.length; look++) {
                cl = stack[look].getClassLoader();

                StringBuffer trace = new StringBuffer("ClassLoader [");
                trace.append(look + 1).append("/").append(stack.length).append("] ");
                trace.append((cl != null) ? cl.toString() : "null");

                if (cl instanceof BDJClassLoader) {
                    trace.append("   AppID ").append(((BDJClassLoader)cl).getCtx().getAppId());
                }

                Log.debug(ENTNAME, trace.toString());

            }

            for (int index = 0; index < stack.length; index++) {
                ClassLoader classloader = stack[index].getClassLoader();
                if (null != classloader) {
                    if (classloader instanceof BDJClassLoader) {
                        ctx = ((BDJClassLoader)classloader).getCtx();
                        break;
                    }
                }
            }
        }

        return ctx;
    }

    private static final native void initIDs();
}
