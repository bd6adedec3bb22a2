package org.dvb.net.rc;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RCPermission extends BasicPermission {
    // Constants for permission.
    private static final String WILDCARD = "*";
    /**
     * '+' is accepted only as the first character after "target:".
     */
    private static final char INTL_COUNTRY_PREFIX = '+';
    private static final String TARGET = "target:";
    private static final String DEFAULT = "default";

    // Whether this permission has a wildcard at the end, allowing for
    // subpermissions or not.
    private boolean hasWildcard = false;

    // This permission is valid or not.
    boolean isValid = false;

    /**
     * Create a new RCPermission with the specified name.
     * 
     * @param name
     *            Permission name. See "org.dvb.net.rc.RCPermission" in the
     *            BD-J API specification for acceptable format.
     */
    public RCPermission(String name) {
        this(name, null);
    }

    /**
     * Create a new RCPermission with the specified name.
     * 
     * @param name
     *            Permission name. See "org.dvb.net.rc.RCPermission" in the
     *            BD-J API specification for acceptable format.
     * 
     * @param actions
     *            Permission actions. Ignored.
     */
    public RCPermission(String name, String actions) {
        // Actions are ignored. BasicPermission rejects a null or empty name before the checks
        // below run.
        super(name, actions);
        // This must be set before checkValidity, which uses it to leave the trailing '*' out of
        // the digit check.
        hasWildcard = name.endsWith(WILDCARD);
        // Validity is fixed at construction and derived only from the name.
        isValid = checkValidity(name);
    }

    /**
     * Implies method as inherited from Permission class.
     * 
     * @param permission
     *            A permission object that needs to be compared for the
     *            implication.
     * @return True if the permission represented by this object implies the
     *         permission represented by the provided permission object. False
     *         otherwise.
     */
    public boolean implies(Permission permission) {
        boolean result = false;
        // Both sides must be valid RCPermissions. An invalid one implies nothing and is implied by
        // nothing.
        if (isValid && permission instanceof RCPermission) {
            RCPermission perm = (RCPermission) permission;
            if (perm.isValid == true) {
                String permName = permission.getName();
                String myName = getName();
                if (permName != null && myName != null) {
                    if (hasWildcard) {
                        // This is a prefix test on the name without its '*'. "target:+44*" implies
                        // "target:+441234", "target:+44" and "target:+441*". "target:*" implies
                        // every valid name, including "target:default".
                        result =
                                permName.startsWith(myName.substring(0,
                                        myName.length() - 1));
                    } else {
                        result = permName.equals(myName);
                    }
                }
            }
        }
        return result;
    }

    /**
     * This accepts exactly "target:default", or "target:" followed by an optional leading '+' and
     * digits, optionally ending in '*'. No digits are required, so "target:", "target:+" and
     * "target:*" pass, while "target:12a" fails.
     */
    private boolean checkValidity(String name) {
        if (name.startsWith(TARGET)) {
            if (name.endsWith(DEFAULT)) {
                // The length check rejects longer names that merely end in "default", such as
                // "target:1default".
                return name.length() == TARGET.length() + DEFAULT.length();
            } else {
                int endPoint = name.length();

                if (hasWildcard) {
                    // Only a trailing '*' is skipped; a '*' anywhere else fails the digit check.
                    endPoint--;
                }

                int startPoint = TARGET.length();
                for (int i = startPoint; i < endPoint; i++) {
                    char c = name.charAt(i);
                    // The '+' is excused only at the first position after the prefix; "target:1+2"
                    // fails.
                    if (i != startPoint || c != INTL_COUNTRY_PREFIX) {
                        if (!Character.isDigit(c)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof RCPermission))
            return false;

        RCPermission rcp = (RCPermission) obj;
        // Validity and the wildcard flag both follow from the name, so this stays consistent with
        // hashCode, which uses the name alone.
        return (getName().equals(rcp.getName()))
               && (isValid == rcp.isValid);
    }

    /**
     * The hash is the hash of the name.
     * 
     * @return integer representing the hashcode for this permission.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Return a newly constructed PermissionCollection suitable for holding
     * RCPermissions of the same type.
     * 
     * @return A new PermissionCollection object customized for this type of
     *         Permission.
     */
    public PermissionCollection newPermissionCollection() {
        return new RCPermissionCollection();
    }

    /**
     * This is an inner, non-static class, so each collection holds a reference to the RCPermission
     * that created it.
     */
    final class RCPermissionCollection extends PermissionCollection {

        /**
         * A collection of Permissions
         */
        private transient Map perms;

        private boolean all_allowed;
        private Class permClass = null;

        /**
         * Construct an empty RCPermissionCollection.
         */
        public RCPermissionCollection() {
            // Entries are keyed by name, so a later add with the same name replaces the earlier
            // one.
            perms = new HashMap(11);
            all_allowed = false;
        }

        /**
         * Add a Permission to this PermissionCollection. A Permission with
         * the same name as one already in this collection replaces it.
         * 
         * @param perm
         *            the Permission object to add.
         * @exception IllegalArgumentException
         *                - if perm is not an instance of RCPermission
         *                - or perm has a different class type than previous
         *                  elements of this collection
         * @exception SecurityException
         *                - if this PermissionCollection object has been marked
         *                  read-only
         */
        public void add(Permission perm) {
            // The type is checked before the read-only state, so a wrong type gives
            // IllegalArgumentException even on a read-only collection.
            if (!(perm instanceof RCPermission))
                throw new IllegalArgumentException("invalid permission: "
                        + perm);

            if (isReadOnly())
                throw new SecurityException("attempt to add a "
                        + "Permission to a readonly PermissionCollection");

            RCPermission p = (RCPermission) perm;

            // All permissions in the collection must share one class type
            if (perms.size() == 0) {
                // The first added permission fixes the class. Later ones must have exactly that
                // class, so subclasses cannot be mixed in.
                permClass = p.getClass();
            } else if (p.getClass() != permClass) {
                throw new IllegalArgumentException("invalid permission: "
                        + perm);
            }

            perms.put(p.getName(), perm);

            if (!all_allowed) {
                // Adding "target:*" sets this flag permanently. From then on, any request of the
                // collection's class is implied.
                if (p.getName().equals(TARGET + WILDCARD))
                    all_allowed = true;
            }
        }

        /**
         * Check and see if this permission collection implies the given
         * permission.
         * 
         * @param perm
         *            permission to be implied.
         */
        public boolean implies(Permission perm) {
            if (!(perm instanceof RCPermission))
                return false;

            RCPermission p = (RCPermission) perm;

            // Take advantage of common permission class type
            if (p.getClass() != permClass) {
                return false;
            }

            if (all_allowed) {
                return true;
            }

            // Try a direct lookup of this permission first.
            String pname = p.getName();

            // An entry with the same name decides the result on its own, without scanning the
            // remaining entries.
            Permission x = (Permission) perms.get(pname);
            if (x != null) {
                return x.implies(perm);
            }

            // Now iterate through the perms, letting each one decide
            // whether it implies the requested permission.
            Iterator i = perms.values().iterator();
            // Linear scan, so wildcard entries can match names they are a prefix of.
            while (i.hasNext()) {
                Permission pp = (Permission) i.next();
                if (pp instanceof RCPermission) {
                    RCPermission perm2 = (RCPermission) pp;
                    if (perm2.implies(p))
                        return true;
                }
            }

            return false;
        }

        /**
         * Returns an enumeration of all the Permission objects in the
         * container.
         * 
         * @return an enumeration of all the Permissions.
         */
        public Enumeration elements() {
            // The enumeration walks the live values of the map rather than a copy.
            return Collections.enumeration(perms.values());
        }

    }
}
