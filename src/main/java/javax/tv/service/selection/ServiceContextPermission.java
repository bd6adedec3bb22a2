package javax.tv.service.selection;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Names a ServiceContext domain and the actions allowed on it; "*" in either field acts as a
 * wildcard for this permission only.
 */
public final class ServiceContextPermission extends BasicPermission {
    
	/**
	 * Create field for actions set.
	 */
	private String theActions = null;

	/**
	 * Create a  new instance of <CODE>ServiceContextPermission</CODE> for
	 * the selection of services based on the ability of an application to
	 * create, destroy or control ServiceContexts.
	 * @param name Describes the Permission domain named by this permission.
	 * @param actions Describes which actions are controlled by this instance.
	 */
    public ServiceContextPermission(String name, String actions) {
    	// The name goes to BasicPermission, which rejects a null or empty name.
    	super(name);
    	// Actions are stored without any check, so a null value is kept as null.
    	theActions = actions;
    }

    /**
     * Evaluates whether this permission implies the parameter permission. Note the
     * ServiceContextPermission of name other than <CODE>"*"</CODE> does not imply name
     * <CODE>"*"</CODE> but ServiceContextPermission of name <CODE>"*"</CODE> does imply
     * name other than <CODE>"*"</CODE>.
     * @param permission Permission being tested. The current permission is compared
     * against this permission.
     * @return A boolean indicating whether this permission implies the 
     * parameter permission
     * @throws NullPointerException if permission parameter is null.
     */
    public boolean implies(Permission permission) {
        boolean result = false;
        
    	// A null argument throws instead of returning false.
    	if (null != permission) {
    		
    		//Instance of the same class
    		if (permission instanceof ServiceContextPermission) {
    			ServiceContextPermission serviceCtxPerm = (ServiceContextPermission)permission;
    			// The passed permission's actions must be non-null, or this comparison throws
    			// NullPointerException.
    			if (serviceCtxPerm.theActions.equals(this.theActions) || "*".equals(this.theActions)) {
    				// Example: ("*", "*") implies ("tune", "select"), but ("tune", "*") does not
    				// imply ("*", "*"). The wildcard only works on the implying side.
    				if (serviceCtxPerm.getName().equals(this.getName()) || "*".equals(this.getName())) {
    					result = true;
    				}
    			}
    		}
    		
    	}
    	else {
    		throw new NullPointerException("In implies, permission parameter is null");
    	}
    	
    	return result;
    }

    /**
     * Determines whether the passed Object is semantically equal to this object. If
     * passed object is a reference to this object then returns true, extra field
     * check is unnecessary.
     * 
     * @param obj  The object for equality comparison.
     * 
     * @return boolean indicating whether passed object is semantically
     *         equivalent to this object
     */
    public boolean equals(Object obj) {
        boolean result = false;

        // obj is a reference to this
        if (this == obj) {
            result = true;
        }
        // obj instanceof instance of same class
        else if (obj instanceof ServiceContextPermission) {
            ServiceContextPermission serviceCtxPerm = (ServiceContextPermission)obj;
            if (serviceCtxPerm.getName().equals(this.getName())) {
                // If the other permission has null actions, this call throws NullPointerException.
                if (serviceCtxPerm.theActions.equals(this.theActions)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Computes a hashCode for this object. This method is overridden because
     * equals() is overridden, so that equal objects return the same hashCode.
     * 
     * @return the hash code of this permission's name.
     */
    public int hashCode() {
        // The hash uses the name alone; equal permissions share a name, so they hash alike.
        return getName().hashCode();
    }

	/**
	 * Returns the permitted actions for this permission object.
	 * @return the actions for this object
	 */
	public java.lang.String getActions() {
		return theActions;
	}
}
