/*
 * Contract for locators that redeclares toString, equals and hashCode alongside the external form
 * and a query for multiple transformations.
 */
package javax.tv.locator;

public interface Locator {

    String toExternalForm();

    String toString();

    boolean equals(Object obj);

    boolean hasMultipleTransformations();

    int hashCode();
}
