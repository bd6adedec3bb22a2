/*
 * Synchronous getters give the names and types of a service, and two retrieve methods answer
 * through an SIRequestor while returning an SIRequest the caller can cancel. Component change
 * listeners are added and removed in pairs.
 */
package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;
import javax.tv.service.ServiceType;
import javax.tv.service.guide.ProgramSchedule;

/**
 * Detailed information about a service.
 */
public interface ServiceDetails extends SIElement, CAIdentification {

    String getLongName();

    SIRequest retrieveComponents(SIRequestor requestor);

    SIRequest retrieveServiceDescription(SIRequestor requestor);

    Service getService();

    ServiceType getServiceType();

    ProgramSchedule getProgramSchedule();

    DeliverySystemType getDeliverySystemType();

    void addServiceComponentChangeListener(ServiceComponentChangeListener listener);

    void removeServiceComponentChangeListener(ServiceComponentChangeListener listener);
}
