package org.dvb.application;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Every instance has the name "*", equals and implies every other, and ignores the name and
 * actions passed in.
 */
public final class AppsControlPermission extends BasicPermission {
	/**
	 * Never assigned, so getActions always returns null.
	 */
	private final String actions = null;
	/**
	 * Creates a new permission.
	 */
	public AppsControlPermission()
	{
		super("*");
	}

	/**
	 * Creates a new permission. This permission is independent of the name and
	 * actions that have been passed to it.
	 * 
	 * @param name The name of the permission. This parameter is ignored in
	 *             this implementation.
	 * @param actions The actions of the permission. This parameter is ignored in
	 *             this implementation.
	 */
	public AppsControlPermission(String name, String actions)
	{
		super("*");
	}

	public String getActions()
	{
		return actions;
	}

	/**
	 * The result will be true if and only if the argument is an
	 * <tt>AppsControlPermission</tt> object.
	 * 
	 * @param p The permission to be compared with this AppsControlPermission
	 * @return <tt>true</tt> if the permissions are the same,
	 * i.e., both are instances of AppsControlPermission, otherwise <tt>false</tt> 
	 * 
	 */
	public boolean implies(Permission p)
	{
		// Any AppsControlPermission is implied, whatever name it was built with.
		return p instanceof AppsControlPermission;
	}

	/**
	 * Tells whether or not this AppsControlPermission is "equal to" another object.
	 * The result will be true if and only if the argument is an
	 * <tt>AppsControlPermission</tt> object.
	 * 
	 * @param obj The object to be compared with this AppsControlPermission
	 * @return <tt>true</tt> if the argument is an AppsControlPermission,
	 * otherwise <tt>false</tt>
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof AppsControlPermission; 
	}

	/**
	 * Returns a hash code value for this AppsControlPermission. All instances
	 * are equal, so the value is constant.
	 * 
	 * @return A hash code value for this AppsControlPermission
	 */
	public int hashCode()
	{
		// Constant, because equals treats all instances as equal.
		return 0;
	}
}
