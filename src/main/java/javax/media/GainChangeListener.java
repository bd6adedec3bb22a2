package javax.media;

import java.util.EventListener;

/**
 * Receives the events a GainControl posts.
 */
public interface GainChangeListener extends EventListener {

    void gainChange(GainChangeEvent event);
}
