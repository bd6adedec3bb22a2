package org.bluray.ti;

import javax.tv.service.Service;

/**
 * A title of the disc, presented as a service.
 */
public interface Title extends Service {

    /**
     * @return the play lists the title may play.
     */
    PlayList[] getPlayLists();

    /**
     * @return true if the first play list of the title starts automatically.
     */
    boolean hasAutoPlayList();
}
