/*
 * Each constant carries only the name given at construction, which toString returns. Subclasses
 * can add further constants through the protected constructor. Since equals is inherited from
 * Object, two instances with the same name stay unequal.
 */
package javax.tv.service;

/**
 * Type of a service. Each constant is its own instance, so types compare by identity.
 */
public class ServiceType {

    /**
     * Set once by the constructor and returned unchanged by toString, so a null name passed by a
     * subclass makes toString return null.
     */
    private String name = null;

    public static final ServiceType ANALOG_TV = new ServiceType("ANALOG_TV");

    public static final ServiceType DIGITAL_TV = new ServiceType("DIGITAL_TV");

    public static final ServiceType ANALOG_RADIO = new ServiceType("ANALOG_RADIO");

    public static final ServiceType DIGITAL_RADIO = new ServiceType("DIGITAL_RADIO");

    public static final ServiceType NVOD_REFERENCE = new ServiceType("NVOD_REFERENCE");

    public static final ServiceType NVOD_TIME_SHIFTED = new ServiceType("NVOD_TIME_SHIFTED");

    public static final ServiceType DATA_BROADCAST = new ServiceType("DATA_BROADCAST");

    public static final ServiceType DATA_APPLICATION = new ServiceType("DATA_APPLICATION");

    public static final ServiceType UNKNOWN = new ServiceType("UNKNOWN");

    protected ServiceType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
