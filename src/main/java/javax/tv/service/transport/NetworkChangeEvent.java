package javax.tv.service.transport;

import javax.tv.service.SIChangeType;

/**
 * Its source is the NetworkCollection, which is also a Transport, so getTransport returns the same
 * object.
 */
public class NetworkChangeEvent extends TransportSIChangeEvent {


    /** The NetworkCollection having the changed element,
     * from which this change event was generated.
     * 
     * @return the NetworkCollection having the changed element 
     */
    public NetworkCollection getNetworkCollection() {
        return (NetworkCollection)getSource();
    }
    
    /**
     * Retrieves the network whose information has changed.
     * 
     * @return the Network that has changed.
     */
    public Network getNetwork() {
        // The cast is safe because the constructor only accepts a Network as the element.
        return (Network)getSIElement();
    }    
    
    public NetworkChangeEvent(NetworkCollection source, SIChangeType change, Network network) {
        super(source, change, network);
    }    
}
