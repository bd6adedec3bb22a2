package javax.tv.service.navigation;

import com.philips.bluray.ti.TitleImpl;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;

import org.bluray.net.BDLocator;

public final class LocatorFilter extends ServiceFilter
{
    private Locator[] locators = null;

    /**
     * Creates a new <code>LocatorFilter</code>.
     * 
     * @param locators the array of <code>Locator</code> Objects used as the filter value.
     * 
     * @throws InvalidLocatorException if <code>locators</code> contains a <code>Locator</code> that cannot be
     *         accessed.
     * 
     * @throws NullPointerException if <code>locators</code> is <code>null</code>.
     */
    public LocatorFilter(Locator[] locators) throws InvalidLocatorException
    {
        // Each locator is checked up front. getService throws InvalidLocatorException for a bad
        // one, and a SecurityException is rethrown as InvalidLocatorException naming that locator.
        // A null array throws NullPointerException at length.
        SIManager sm = SIManager.createInstance();

        for (int i = 0; i < locators.length; i++) {
            try {
                sm.getService(locators[i]);
            } catch (SecurityException se) {
                throw new InvalidLocatorException(locators[i], "Security fault: " + se.getMessage());
            }
        }

        // The array itself is kept, not copied, and getFilterValue returns that same array.
        this.locators = locators;
    }

    /**
     * Returns an array containing the <code>Locator</code> Objects used as the filter value.
     * 
     * @return The value being used by the filter.
     */
    public Locator[] getFilterValue()
    {
        return locators;
    }

    /**
     * Indicates whether or not the given <code>Service</code> is a title whose number matches the title number of one
     * of the locators of this filter.
     * 
     * @param service the <code>Service</code> used to evaluate the filter.
     * 
     * @return true if service is to be included in the result.
     * 
     * @throws NullPointerException if the <code>Service</code> provided is <code>null</code>.
     */
    @Override
    public boolean accept(Service service)
    {
        if (service == null) {
            throw new NullPointerException("Service cannot be null");
        }

        boolean retval = false;

        // Only titles can match.
        if (!(service instanceof TitleImpl)) {
            return false;
        }

        int number = ((TitleImpl) service).getNumber();

        for (int i = 0; i < locators.length; i++) {
            // Every locator must be a BDLocator, or this cast throws ClassCastException. An empty
            // array accepts nothing.
            if (((BDLocator) locators[i]).getTitleNumber() == number) {
                retval = true;
                break;
            }
        }

        return retval;
    }
}
