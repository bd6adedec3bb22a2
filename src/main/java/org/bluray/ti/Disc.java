package org.bluray.ti;

/**
 * A disc known to the player.
 */
public interface Disc {

    /**
     * @return the disc id as a hexadecimal string.
     */
    String getId();
}
