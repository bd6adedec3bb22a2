package org.davic.net;

/**
 * A locator in its external (URL) form. Two locators are equal when their external forms are.
 */
public class Locator implements javax.tv.locator.Locator {

    /**
     * The external form; subclasses set it once their fields are known.
     */
    protected String url = null;

    protected Locator() {
    }

    public Locator(String url) {
        this.url = url;
    }

    public String toExternalForm() {
        return url;
    }

    public boolean hasMultipleTransformations() {
        return false;
    }

    public boolean equals(Object obj) {
        return (obj instanceof javax.tv.locator.Locator)
                && url.equals(((javax.tv.locator.Locator) obj).toExternalForm());
    }

    public int hashCode() {
        return url.hashCode();
    }

    public String toString() {
        return url;
    }
}
