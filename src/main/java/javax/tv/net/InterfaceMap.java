package javax.tv.net;

import java.io.IOException;
import java.net.InetAddress;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;

//
// Locators cannot be mapped to underlying network interfaces on this
// platform, so every non-null locator is rejected.
//
public class InterfaceMap {

    /**
     * Never returns an address: null gives NullPointerException, and any other locator gives
     * InvalidLocatorException.
     */
    public static InetAddress getLocalAddress (Locator locator)
        throws InvalidLocatorException, IOException
    {
        if (locator == null)
            throw new NullPointerException ("Locator cannot be null");

        throw new InvalidLocatorException (locator, "Blu-ray has no valid locators for getLocalAddress");
    }

    /**
     * Package-private, so no instances exist outside javax.tv.net.
     */
    InterfaceMap ()
    {
    }
}
