package org.bluray.ti;

import javax.tv.service.SIElement;

/**
 * A play list of the disc.
 */
public interface PlayList extends SIElement {

    /**
     * @return the five digit file name of the play list, without extension.
     */
    String getFileName();

    int getId();

    PlayItem[] getPlayItems();
}
