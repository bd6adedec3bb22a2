package org.bluray.ti;

import javax.tv.service.SIElement;
import javax.tv.service.navigation.ServiceComponent;

/**
 * A play item of a play list.
 */
public interface PlayItem extends SIElement {

    /**
     * @return the streams of the play item; the elements are TitleComponents.
     */
    ServiceComponent[] getComponents();
}
