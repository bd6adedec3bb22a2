package javax.tv.service;

/**
 * Format of the service information. Each constant is its own instance, so types compare by
 * identity.
 */
public class ServiceInformationType {

    private String name = null;

    public static final ServiceInformationType ATSC_PSIP = new ServiceInformationType("ATSC_PSIP");

    public static final ServiceInformationType DVB_SI = new ServiceInformationType("DVB_SI");

    public static final ServiceInformationType SCTE_SI = new ServiceInformationType("SCTE_SI");

    public static final ServiceInformationType UNKNOWN = new ServiceInformationType("UNKNOWN");

    protected ServiceInformationType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
