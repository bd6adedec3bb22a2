package org.bluray.ti;

import javax.tv.service.navigation.ServiceComponent;

/**
 * A stream of a play item.
 */
public interface TitleComponent extends ServiceComponent {

    CodingType getCodingType();

    /**
     * @return the number of the stream in the stream table of the play item.
     */
    int getStreamNumber();

    /**
     * @return the sub path of the stream, or -1 for the main path.
     */
    int getSubPathId();
}
