package com.philips.bluray.filter;

/**
 * Decides whether a string passes.
 */
public interface StringFilter {

    /**
     * @param s the string to test
     * @return true if the string passes the filter
     */
    public boolean pass(String s);
}
