package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

/**
 * The service context that presents the titles of the disc.
 */
public interface TitleContext extends ServiceContext {

    /**
     * Starts the given title.
     *
     * @param title the title to start.
     * @param restart if true, the title is restarted when it is already presenting.
     * @throws SecurityException if the caller may not select the title.
     */
    void start(Title title, boolean restart) throws SecurityException;
}
