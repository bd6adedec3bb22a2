package com.philips.bluray.ti;

import java.util.Date;

import javax.tv.service.SIElement;
import javax.tv.service.ServiceInformationType;

import org.bluray.ti.TitleInformationType;

public abstract class SIElementAbstr implements SIElement {
    public Date getUpdateTime() {
        // Not applicable to blu-ray, return null
        return null;
    }

    /**
     * The equals method should compare the locator only:
     * "
     * Two instances of SIElement are equal if their locator values are equal and the two instances are of the same class. 
     * Any implementation of SIElement must use its Service Information Protocol's definition of an element's
     * attributes to ensure that two elements with the same locator have the same values for all other attributes.
     * If they do not, then the behavior returned from the getLocator method is undefined. 
     * "
    */
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof SIElement)) {
            return false;
        }

        // Object must be same class
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }

        SIElement sie = (SIElement) obj;
        // Equality rests only on the locators, so getLocator must not return null for either
        // object.
        return getLocator().equals(sie.getLocator());
    }

    public ServiceInformationType getServiceInformationType() {
        return TitleInformationType.BD_ROM;
    }

    public int hashCode() {
        // Uses the same basis as equals, so equal elements hash alike.
        return getLocator().hashCode();
    }
}
