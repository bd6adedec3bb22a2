package javax.tv.service.transport;

import javax.tv.service.SIElement;

/**
 * A network carrying transport streams.
 */
public interface Network extends SIElement {

    int getNetworkID();

    String getName();
}
