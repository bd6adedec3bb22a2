package javax.tv.service;

/**
 * Levels are numbered 0 to getNumberOfLevels() - 1. A dimension with 4 levels accepts 0 to 3, and
 * any other level makes getRatingLevelDescription throw SIException.
 */
public interface RatingDimension
{
    /**
     * Gets the name of the rating dimension.
     * 
     * @return the name of the rating dimension.
     */
    String getDimensionName();

    /**
     * Returns the number of rating levels possible within the given rating dimension. Rating levels are integer
     * numbered from 0 to one less than the returned number.
     * 
     * @return the number of rating levels.
     */
    short getNumberOfLevels();

    /**
     * Returns the description of the specified rating level in the given rating dimension.
     * 
     * @param level the rating level number in the given rating dimension. The level numbers are numbered from 0 to one
     *        less than the number of levels defined in the given rating dimension.
     * 
     * @return the description of the given rating dimension's rating level.
     * 
     * @throws SIException if the level is not in the range of rating levels for the given rating dimension.
     */
    String[] getRatingLevelDescription(short level) throws SIException;
}
