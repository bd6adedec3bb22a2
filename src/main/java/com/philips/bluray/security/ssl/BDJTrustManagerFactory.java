package com.philips.bluray.security.ssl;

import com.philips.bluray.logger.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

/**
 * Factory class for creation of BDJTrustManager instances.
 */
public class BDJTrustManagerFactory extends TrustManagerFactorySpi {

    private static final String ENTNAME = BDJTrustManagerFactory.class.getName();

    private TrustManager trustManager = null;

    /**
     * Constructor.
     */
    public BDJTrustManagerFactory() {
    }

    /**
     * Initializes the BDJTrustManagerFactory. This method can only be called with a 
     * KeyStore parameter of null. This is because the BDJTrustManager checks trusted
     * certificates for server validation through the application's classloader.
     * This component supports client mode operation only, not server mode operation.
     * @param ks KeyStore to be used by this BDJTrustManagerFactory. Has to be set to
     * null for this factory implementation.
     * @throws IllegalArgumentException If ks argument is set to other than null.
     */
     protected void engineInit(KeyStore ks) throws KeyStoreException {
        if (ks != null) {
            Log.warning(getClass().getName(), "key store not support");
            throw new IllegalArgumentException("This TrustManagerFactory (" +
                    getClass() + ") doesn't use a KeyStore, the KeyStore parameter should be null");
        }
        synchronized (this) {
           if (trustManager == null) {
                trustManager = new BDJTrustManager();
            }
        }
    }

    /**
     *  A TrustManager array with a single BDJTrustManager element will be returned if the
     * <code>engineInit</code> method has already been called; otherwise an empty array will be
     * returned.
     * @return an array of trust managers
     */
    protected TrustManager[] engineGetTrustManagers()
    {
        TrustManager[] ret = null;
        synchronized (this) {
            if (trustManager == null) {
                ret = new TrustManager[0];
            } else {
                ret = new TrustManager[] {trustManager};
            }
        }
        return ret;
    }


    /**
     * BDJTrustManagerFactory does not support ManagerFactoryParameters.
     * This method always throws IllegalArgumentException.
     * @param mfp The parameters as a ManagerFactoryParameters object.
     * @throws IllegalArgumentException always.
     */
    protected void engineInit(ManagerFactoryParameters mfp)
        throws InvalidAlgorithmParameterException
    {
        Log.warning(ENTNAME, "params not support");
        throw new IllegalArgumentException("This TrustManagerFactory (" +
                getClass() + ") doesn't support parameters");
    }
}
