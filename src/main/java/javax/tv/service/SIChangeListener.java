package javax.tv.service;

import java.util.EventListener;

/**
 * Base of the listeners for changes of service information.
 */
public interface SIChangeListener extends EventListener {
}
