package javax.tv.service.navigation;

import com.philips.bluray.ti.PlayItemImpl;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;

import javax.tv.service.SIElement;
import javax.tv.service.Service;

import org.bluray.net.BDLocator;

public final class SIElementFilter extends javax.tv.service.navigation.ServiceFilter
{
    /**
     * Creates a new <code>SIElementFilter</code>.
     * 
     * @param element the <code>ServiceDetails</code>, <code>PlayList</code>, or <code>PlayItem</code> used as the
     *        filter value.
     * 
     * @throws NullPointerException if element is null.
     * @throws FilterNotSupportedException if the element is not an instance of PlayItem, PlayList or
     *         ServiceDetails type.
     */
    public SIElementFilter(javax.tv.service.SIElement element) throws FilterNotSupportedException
    {
        if (element == null) {
            throw new NullPointerException("Element cannot be null");
        }
        // The first matching check decides the type, so an element that is both a PlayListImpl and
        // a ServiceDetails is filtered as a playlist. Anything else throws
        // FilterNotSupportedException before element is stored.
        if (element instanceof PlayListImpl) {
            elementType = PLAYLIST;
        } else if (element instanceof PlayItemImpl) {
            elementType = PLAYITEM;
        } else if (element instanceof ServiceDetails) {
            elementType = SERVICEDETAILS;
        } else {
            throw new FilterNotSupportedException("Element needs to be a PlayList, PlayItem or ServiceDetail.");
        }
        this.element = element;
    }

    /**
     * Returns the <code>SIElement</code> representing the service information element to use as the filter value.
     * 
     * @return the <code>SIElement</code> being used by the filter.
     */
    public SIElement getFilterValue()
    {
        return element;
    }

    /**
     * Indicates whether or not the given <code>Service</code> is chosen by the filter criteria for this filter.
     * 
     * @param service the <code>Service</code> used to evaluate the filter.
     * 
     * @return true if <code>service</code> is to be included in the result.
     * 
     * @throws NullPointerException if service is null.
     */
    @Override
    public boolean accept(Service service)
    {
        if (service == null) {
            throw new NullPointerException("Service cannot be null");
        }

        // Only titles can match, whatever the element type.
        if (!(service instanceof TitleImpl)) {
            return false;
        }

        TitleImpl title = (TitleImpl) service;
        SIUtil sc = SIUtil.getInstance();

        if (elementType == SERVICEDETAILS) {

            // Service details only match the service holding an equal locator.
            if (element.getLocator() == service.getLocator()
                    || (element.getLocator() != null && element.getLocator().equals(service.getLocator()))) {
                return true;
            } else {
                return false;
            }
        } else if (elementType == PLAYLIST) {
            // A playlist matches when SIUtil finds a playlist with the same id in this title.
            return (sc.getPlayList(title, ((PlayListImpl) element).getId()) != null);
        } else if (elementType == PLAYITEM) {
            PlayItemImpl ps = (PlayItemImpl) element;
            int id = ps.getPlayItemId();
            // The play item's locator must be a BDLocator. Its playlist id picks the playlist in
            // this title, and the item must exist there under its play item id.
            PlayListImpl pl = sc.getPlayList(title, ((BDLocator)ps.getLocator()).getPlayListId());
            if (pl == null) {
                return false;
            } else {
                return (sc.getPlayItem(pl, id) != null);
            }
        }

        return false;
    }

    private SIElement element = null;
    /**
     * Zero means unset. A successful constructor always replaces it with one of the three codes
     * below, so the final return in accept is not reached after normal construction.
     */
    private int elementType = 0;

    private static final int PLAYITEM = 1;
    private static final int PLAYLIST = 2;
    private static final int SERVICEDETAILS = 3;
}
