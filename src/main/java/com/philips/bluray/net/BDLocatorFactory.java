package com.philips.bluray.net;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.locator.LocatorFactory;
import javax.tv.locator.MalformedLocatorException;

import org.bluray.net.BDLocator;

/**
 * The locator factory of the platform: every locator it creates is a BDLocator.
 */
public class BDLocatorFactory extends LocatorFactory {

    private static final BDLocatorFactory INSTANCE = new BDLocatorFactory();

    protected BDLocatorFactory() {
    }

    public static LocatorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param s the external form of a bd locator.
     * @return the BDLocator for s.
     * @throws MalformedLocatorException if s is not a valid bd locator.
     */
    public Locator createLocator(String s) throws MalformedLocatorException {
        try {
            return new BDLocator(s);
        } catch (org.davic.net.InvalidLocatorException e) {
            throw new MalformedLocatorException(e.getMessage());
        }
    }

    /**
     * A BDLocator is its own transformation; any other locator is transformed through its
     * external form.
     *
     * @throws InvalidLocatorException if the locator has no bd form.
     */
    public Locator[] transformLocator(Locator locator) throws InvalidLocatorException {
        if (locator instanceof BDLocator) {
            return new Locator[] { locator };
        }
        try {
            return new Locator[] { new BDLocator(locator.toExternalForm()) };
        } catch (org.davic.net.InvalidLocatorException e) {
            throw new InvalidLocatorException(locator, e.getMessage());
        }
    }
}
