/*
 * Media-specific NotAuthorizedException whose two constructors pass straight through to the
 * superclass.
 */
package org.davic.media;

public class NotAuthorizedMediaException extends NotAuthorizedException {
	public NotAuthorizedMediaException()
	{
		super();
	}
	
	public NotAuthorizedMediaException(String message)
	{
		super(message);
	}
}
