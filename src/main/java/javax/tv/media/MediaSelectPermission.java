/*
 * Permission to select media named by a locator's external form, where a null locator becomes the
 * wildcard name "*"; the actions are always empty and play no part.
 */
package javax.tv.media;

import java.io.Serializable;
import java.security.Permission;

import javax.tv.locator.Locator;

public final class MediaSelectPermission extends Permission implements Serializable {

    public MediaSelectPermission(Locator loc) {
        super(loc == null ? "*" : loc.toExternalForm());
    }

    public MediaSelectPermission(String loc, String act) {
        super(loc == null ? "*" : loc);
        // This check runs only after the superclass has already received "*", so a null locator
        // with a non-null action string yields the wildcard permission.
        if (loc == null && act == null)
            throw new NullPointerException("locator and actions cannot be null.");
    }

    public String getActions() {
        return "";
    }

    public boolean equals(Object obj) {
        boolean answer = false;
        if (this == obj)
            answer = true;
        else if (obj instanceof MediaSelectPermission) {
            MediaSelectPermission other = (MediaSelectPermission) obj;
            answer = (getName().equals(other.getName())) && (getClass().equals(obj.getClass()));
        }
        return answer;
    }

    public boolean implies(Permission permission) {
        if (permission == null)
            throw new NullPointerException("In implies, Permission parameter is null");
        // A wildcard permission implies every MediaSelectPermission, and any other implies only
        // one with the same name, so "*" implies a specific locator but not the reverse.
        return (permission instanceof MediaSelectPermission) &&
                ((((MediaSelectPermission) permission).getName().equals(getName())) || ("*"
                        .equals(getName())));
    }

    public int hashCode() {
        return getName().hashCode();
    }

}
