package javax.tv.service.selection;

import java.io.Serializable;
import java.security.Permission;

import javax.tv.locator.Locator;

/**
 * The permission name is the service or locator text, with "*" matching any service, and the
 * actions are "own" or "*".
 */
public final class SelectPermission extends Permission
        implements Serializable {

    private String actions;

    /**
     * Creates a new instance of <code>SelectPermission</code> for
     * the selection of services.
     * @param name The service to be selected.  This parameter may be null,
     * in which case the name "*" is used.
     * @param actions Describes which actions are controlled by this instance.
     * Valid values are "own" and "*".  Must not be null.
     * @throws NullPointerException if parameter actions is null.
     */
    public SelectPermission(String name, String actions) {
        // A null name becomes "*", so omitting the service grants selection of every service.
        super((null != name) ? name.toString() : "*");

        // The name is already set by the time a null actions argument is rejected, but the object
        // is never returned.
        if (null != actions) {
           this.actions = actions;
        }
        else {
           throw new NullPointerException("Actions cannot be null");
        }
    }

    /**
     * Creates a new instance of <code>SelectPermission</code> for
     * the selection of services.
     * @param l The service to be selected.  This parameter may be null,
     * in which case the name "*" is used.
     * @param actions Describes which actions are controlled by this instance.
     * Valid values are "own" and "*".  Must not be null.
     * @throws NullPointerException if parameter actions is null.
     */
    public SelectPermission(Locator l, String actions) {
        super((null != l) ? l.toString() : "*");

        if (null != actions) {
           this.actions = actions;
        }
        else {
           throw new NullPointerException("Actions cannot be null");
        }
    }

    /**
     * Any actions value other than "*" or "own" reads as "", so "OWN" and "foo" count as the same
     * action in equals and implies.
     */
    public String getActions() {
        if ("*".equals(actions)) {
            return actions;
        }
        else {
            if ("own".equals(actions)) {
                return actions;
            }
        }
        return "";
    }

    /**
     * Determines whether the passed Object is semantically equal to
     * this object.
     * @param obj The object to compare for equality.
     * @return Returns true if the passed object is semantically
     * equal to the current object.
     */
    public boolean equals(Object obj) {
        boolean retValue = false;

        if (obj instanceof SelectPermission) {
           SelectPermission otherObj = (SelectPermission)obj;

           // Both sides use the filtered actions from getActions, not the raw field.
           if (otherObj.getActions().equals(this.getActions())
             && otherObj.getName().equals(this.getName())) {
              retValue = true;
           }
        }
        return retValue;
    }

    /**
     * Evaluates whether this permission implies the parameter permission.
     * <p>The passed permission is implied if it is a
     * <CODE>SelectPermission</CODE> whose actions equal this permission's
     * actions (or this permission's actions are "*") and whose name equals
     * this permission's name (or this permission's name is "*").
     * @param permission Permission being tested.
     * @return Returns true if the specified permission is implied by
     * this permission; false otherwise.
     * @throws NullPointerException if permission parameter is null.
     */
    public boolean implies(Permission permission) {

        boolean retValue = false;

        if (null == permission) {
           throw new NullPointerException("Permission cannot be null");
        }

        // Instance of the same class
        if (permission instanceof SelectPermission) {

            // If both actions are equal
            if (permission.getActions().equals(this.getActions())
                    || "*".equals(this.getActions())) {

                // Example: ("*", "own") implies ("tv1", "own"), and ("tv1", "*") implies ("tv1",
                // "own") but not ("tv2", "own").
                if (permission.getName().equals(this.getName())
                        || "*".equals(this.getName())) {
                    retValue = true;
                }
            }
        }
        return retValue;
    }

    public int hashCode() {
        // The hash uses only the name, which equal permissions always share, so it stays
        // consistent with equals.
        return getName().hashCode();
    }
}
