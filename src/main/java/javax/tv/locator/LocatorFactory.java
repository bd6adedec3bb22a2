/*
 * Abstract factory for creating and transforming locators, reached through a static instance that
 * is set on first use.
 */
package javax.tv.locator;

import com.philips.bluray.net.BDLocatorFactory;

public abstract class LocatorFactory {

    private static LocatorFactory instance = null;

    protected LocatorFactory() {
    }

    public static LocatorFactory getInstance() {
        // Locking on the class makes sure that concurrent first callers fetch the instance from
        // BDLocatorFactory only once; once set, the field is never reassigned.
        synchronized (LocatorFactory.class) {
            if (instance == null) {
                instance = BDLocatorFactory.getInstance();
            }
        }
        return instance;
    }

    public abstract Locator createLocator(String s) throws MalformedLocatorException;

    public abstract Locator[] transformLocator(Locator locator) throws InvalidLocatorException;

}
