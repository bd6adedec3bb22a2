package javax.tv.service.transport;

import javax.tv.service.SIChangeType;

/**
 * Its source is the BouquetCollection, which is also a Transport, so getTransport returns the same
 * object.
 */
public class BouquetChangeEvent extends TransportSIChangeEvent {


    /** The BouquetCollection having the changed element,
     * from which this change event was generated.
     * 
     * @return the BouquetCollection having the changed element 
     */
    public BouquetCollection getBouquetCollection() {
        return (BouquetCollection)getSource();
    }
    
    /**
     * Retrieves the bouquet whose information has changed.
     * 
     * @return the Bouquet that has changed.
     */
    public Bouquet getBouquet() {
        // The cast is safe because the constructor only accepts a Bouquet as the element.
        return (Bouquet)getSIElement();
    }    
    
    public BouquetChangeEvent(BouquetCollection source, SIChangeType change, Bouquet bouquet) {
        super(source, change, bouquet);
    }    
}
