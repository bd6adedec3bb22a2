/*
 * Reports the BD-ROM delivery system and rejects null listeners in add and remove. Listeners that
 * pass the check are not stored anywhere in this class.
 */
package com.philips.bluray.ti.transport;

import javax.tv.service.navigation.DeliverySystemType;
import javax.tv.service.transport.ServiceDetailsChangeListener;
import javax.tv.service.transport.Transport;

public class TransportImpl implements Transport {
    public DeliverySystemType getDeliverySystemType() {
        // Returns the Blu-ray BD_ROM constant, typed as a javax.tv DeliverySystemType.
        return org.bluray.ti.DeliverySystemType.BD_ROM;
    }

    public void addServiceDetailsChangeListener(
            ServiceDetailsChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
    }

    public void removeServiceDetailsChangeListener(
            ServiceDetailsChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
    }
}
