package javax.tv.service.transport;

import javax.tv.service.SIElement;

/**
 * A Bouquet represents a collection of services.
 */
public interface Bouquet extends SIElement{

    /**
    * Gets the name of this Bouquet.
    * @return the name of this Bouquet, as a string
    */
    public java.lang.String getName();
    
    /**
    * The bouquet_id is a number identifying the bouquet.
    * @return the bouquetID.
    */    
    public int getBouquetID();
    
}
