package javax.tv.media;

import java.util.EventListener;

/**
 * Told when a media selection has completed, successfully or not.
 */
public interface MediaSelectListener extends EventListener {

    void selectionComplete(MediaSelectEvent event);
}
