package com.philips.bluray.security;

import com.philips.bluray.logger.Log;

/**
 * AACS class for BDJ Extensions.
 */
public class AACS {
    static final int REQUIRED_ROOTDIGEST_ARRAYSIZE = 20;
    private static final String ENTNAME = AACS.class.getName();

    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    static AACS aacs = null;
    
    AACS() {
    }

    /**
     * Get AACS object instance.
     * @return the AACS object
     */
    public static synchronized AACS getInstance() {
        if (aacs == null) {
            aacs = new AACS();
        }
        return aacs;
    }
    
    /**
     * Check if AACS root key digest is valid.
     * @param rootDigest root key digest
     * @return whether the root digest is valid
     */
    public boolean isRootDigestValid(byte[] rootDigest) {
        if (rootDigest == null) {
            Log.debug(ENTNAME, "isRootDigestValid() parameter cannot be null");
            throw new NullPointerException("isRootDigestValid() parameter cannot be null");
        }
        // Only the minimum length is checked. A longer array is passed to the native check whole.
        if (rootDigest.length < REQUIRED_ROOTDIGEST_ARRAYSIZE) {
            Log.debug(ENTNAME, "isRootDigestValid() parameter must be at least "
                    + REQUIRED_ROOTDIGEST_ARRAYSIZE + " bytes");
            throw new IllegalArgumentException("isRootDigestValid() parameter must be at least "
                    + REQUIRED_ROOTDIGEST_ARRAYSIZE + " bytes");
        }

        return nIsRootDigestValid(rootDigest);
    }

    protected static native boolean nIsRootDigestValid(byte[] rootDigest);
}
