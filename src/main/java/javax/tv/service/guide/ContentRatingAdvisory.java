package javax.tv.service.guide;

import javax.tv.service.SIException;

/**
 * Dimension names passed to getRatingLevel and getRatingLevelText should be values from
 * getDimensionNames(). Otherwise an SIException is thrown when the level or text cannot be
 * determined. exceeds() is true as soon as any single level exceeds the parental settings, not
 * only when all do.
 */
public interface ContentRatingAdvisory
{
    /**
     * Indicates whether any of the levels in this <code>ContentRatingAdvisory</code> exceed the parental settings.
     * 
     * @return true if at least one of the levels in this <code>ContentRatingAdvisory</code> exceeds the parental
     *         settings; false otherwise.
     */
    boolean exceeds();

    /**
     * Returns the names of the rating dimensions in this advisory.
     * 
     * @return String array containing the dimension names supported in this <code>ContentRatingAdvisory</code>.
     */
    String[] getDimensionNames();

    /**
     * Returns the level of the specified rating dimension.
     * 
     * @param dimensionName is the name of the dimension whose rating level is being requested. The parameter needs to
     *        match one of the names returned by <code>getDimensionNames</code>.
     * 
     * @return the level of the specified rating dimension.
     * 
     * @throws SIException if the level cannot be determined.
     */
    short getRatingLevel(String dimensionName) throws SIException;

    /**
     * Returns the description of the level under the specified rating dimension.
     * 
     * @param dimensionName is the name of the dimension of the given rating level being described. The parameter is one
     *        of the values returned by <code>getDimensionNames()</code>.
     * 
     * @return the description for the level under the specified rating dimension.
     * 
     * @throws SIException if the description cannot be determined.
     */
    String getRatingLevelText(String dimensionName) throws SIException;

    /**
     * Returns a formatted representation of this rating.
     * 
     * @return a string representation of this <code>ContentRatingAdvisory</code> intended for human consumption.
     */
    String getDisplayText();
}
