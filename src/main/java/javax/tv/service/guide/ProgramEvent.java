package javax.tv.service.guide;

import java.util.Date;

import javax.tv.service.SIElement;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestor;
import javax.tv.service.Service;

/**
 * As an SIElement, a program event carries a locator and the equals/hashCode contract of that
 * interface. Component and description results arrive at the requestor, and the returned SIRequest
 * lets the caller cancel.
 */
public interface ProgramEvent extends SIElement
{
    /**
     * Gets the time when this program ends.
     * 
     * @return the ending time of the program event.
     */
    Date getEndTime();

    /**
     * Gets the rating advisory for the program represented by this instance.
     * 
     * @return a <code>ContentRatingAdvisory</code>, which is the rating advisory for the program represented
     *         by this <code>ProgramEvent</code>.
     */
    ContentRatingAdvisory getRating();

    /**
     * Gets the service this program event belongs to.
     * 
     * @return a <code>Service</code> instance.
     */
    Service getService();

    /**
     * Indicates how much time elapses between this program's start time and end time.
     * 
     * @return the duration of this program.
     */
    long getDuration();

    /**
     * Gets the name of this program.
     * 
     * @return the title of this <code>ProgramEvent</code> as a <code>String</code>.
     */
    String getName();

    /**
     * Gets the time when this program starts.
     * 
     * @return the starting time of the program event.
     */
    Date getStartTime();

    /**
     * Retrieves the components of this program event.
     * 
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return <code>SIRequest</code> object to allow the caller to cancel the retrieve request.
     */
    SIRequest retrieveComponents(SIRequestor requestor);

    /**
     * Retrieves the description of this program event.
     * 
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return an SIRequest object to allow the caller to cancel the retrieve request.
     */
    SIRequest retrieveDescription(SIRequestor requestor);
}
