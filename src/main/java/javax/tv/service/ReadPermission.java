package javax.tv.service;

import java.io.Serializable;
import java.security.Permission;

import javax.tv.locator.Locator;

public final class ReadPermission extends java.security.Permission implements Serializable
{
    /**
     * Creates a ReadPermission for the specified locator.
     * 
     * @param locator the locator this permission applies to, or <code>null</code> to grant access to all locators.
     */
    public ReadPermission(Locator locator)
    {
        // A null locator becomes the name "*", which implies every other ReadPermission.
        super(null == locator ? "*" : locator.toExternalForm());
    }

    /**
     * Creates a ReadPermission with the specified name.
     * 
     * @param name is the name of this permission. A null name represents a blanket permission to access service
     *        information on any and all instances of <code>javax.tv.locator.Locator</code>.
     * @param actions are the actions to be granted. This value is typically null.
     * 
     * @throws NullPointerException if both <code>name</code> and <code>actions</code> are <code>null</code>.
     */
    public ReadPermission(String name, String actions)
    {
        // The name is fixed in super() before the null check. A null name with non-null actions is
        // accepted as "*", and only both null throws. The actions are otherwise discarded.
        super(null == name ? "*" : name);
        if (null == name && null == actions) {
            throw new NullPointerException("locator and actions cannot be null");
        }
    }

    /**
     * Checks to see if a <code>ReadPermission</code> implies another permission.
     * 
     * @param permission is the permission to check against.
     * @return true if the specified permission is implied by this permission, <code>false</code> otherwise.
     */
    public boolean implies(Permission permission)
    {
        if (null == permission) {
            throw new NullPointerException("In implies, Permission parameter is null");
        }

        boolean result = false;
        if (permission instanceof ReadPermission) {
            String name = ((ReadPermission) permission).getName();
            // Only an exact name match or this permission holding "*" implies. A "*" held by the
            // argument does not imply a specific name, and non-ReadPermission arguments yield
            // false.
            result = name.equals(getName()) || "*".equals(getName());
        }
        return result;
    }

    /**
     * Checks two <code>ReadPermission</code> classes for equality. Checks that <code>obj</code>'s class is the same as
     * the current class and that it has the same name.
     * 
     * @param obj is the object to test for equality.
     * @return true if <code>obj</code> is equal to this object; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj instanceof ReadPermission) {
            ReadPermission other = (ReadPermission) obj;
            // The class is final, so the class check only repeats the instanceof test.
            result = getName().equals(other.getName()) && getClass().equals(obj.getClass());
        }
        return result;
    }

    /**
     * Returns the hash code value for this Permission.
     * 
     * @return the hash code value for this Permission.
     */
    @Override
    public int hashCode()
    {
        // Hashes the name alone, matching equals.
        return getName().hashCode();
    }

    /**
     * Gets the canonical string representation of the actions. Always returns an empty String.
     * 
     * @return the empty String.
     */
    @Override
    public String getActions()
    {
        return "";
    }
}
