package javax.tv.service.transport;

import javax.tv.service.SIChangeType;

/**
 * Its source is the TransportStreamCollection, which doubles as the Transport that getTransport
 * returns.
 */
public class TransportStreamChangeEvent extends TransportSIChangeEvent
{

    /**
     * Retrieves the TransportStream whose information has changed.
     * 
     * @return the TransportStream that has changed.
     */
    public javax.tv.service.transport.TransportStream getTransportStream() {
        // The cast holds because the constructor only accepts a TransportStream as the element.
        return (TransportStream)getSIElement();
    }
    
    /**
     * Retrieves the TransportStreamCollection associated with this Service Information change
     * and this event.
     * 
     * @return the TransportStreamCollection that is the source of this event.
     */
    public TransportStreamCollection getTransportStreamCollection() {
    	return (TransportStreamCollection)getSource();
    }
    
    public TransportStreamChangeEvent(TransportStreamCollection source,
                                        SIChangeType change,
                                        TransportStream stream){
       
        super(source, change, stream);
    }
 
}
