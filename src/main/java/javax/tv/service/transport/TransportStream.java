package javax.tv.service.transport;

import javax.tv.service.SIElement;

/**
 * A transport stream carrying services.
 */
public interface TransportStream extends SIElement {

    int getTransportStreamID();

    String getDescription();
}
