/*
 * Adds the BD_ROM delivery system constant; the protected constructor lets only subclasses define
 * further named types.
 */
package org.bluray.ti;

/**
 * Delivery system of disc content.
 */
public class DeliverySystemType extends javax.tv.service.navigation.DeliverySystemType {

    public static final DeliverySystemType BD_ROM = new DeliverySystemType("BD_ROM");

    protected DeliverySystemType(String name) {
        super(name);
    }
}
