package com.philips.bluray.net;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * Locator of the content an application presents. It has the fields of a BDLocator; its class
 * tells a title context that the content comes from an application, not from a player.
 */
public class BDApplicationLocator extends BDLocator {

    /**
     * @param discId the disc id, or null.
     * @param titleNumber the title number, or -1.
     * @param playListId the play list id, or -1.
     * @throws InvalidLocatorException if a value is out of range.
     */
    public BDApplicationLocator(String discId, int titleNumber, int playListId) throws InvalidLocatorException {
        super(discId, titleNumber, playListId);
    }
}
