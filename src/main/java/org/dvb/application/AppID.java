package org.dvb.application;

public class AppID {
	private final int OID;
	private final int AID;
	
	/**
	 * Constructs an AppID object (which identifies a DVB-J application). The caller
	 * should ensure that the OID and the AID identify a DVB-J application, however,
	 * it is not mandatory. The AppID is constructed, possibly for an unrealistic
	 * value of OID or AID.
	 * 
	 * @param newOID  The OID of the application being identified
	 * @param newAID  The AID of the application being identified
	 */
	public AppID(final int newOID, final int newAID)
	{
		OID = newOID;
		AID = newAID;
	}

	/**
	 * Obtains the OID field of this AppID.
	 * 
	 * @return The integer value of the organization ID (OID).
	 */
	public int getOID()
	{
		return OID;
	}

	/**
	 * Obtains the AID field of this AppID.
	 * 
	 * @return The integer value of the identifier of the application within an
	 * organization
	 */
	public int getAID()
	{
		return AID;
	}

	/**
	 * The OID field starts at bit 16.
	 */
	private static final int OID_POSITION = 16;
	
	/**
	 * The bitmask for the OID field.
	 */
	private static final long OID_MASK = 0xFFFFFFFF0000L;

	/**
	 * The bitmask for the AID field.
	 */
	private static final long AID_MASK = (0x0FFFF & Integer.MAX_VALUE);
	
	/**
	 * This method returns a String representing the AppID. The custom is to
	 * represent the AppID in hex format.
	 * 
	 * @return A string representing the AppID in hex format, as a concatenation
	 * of the hex representation of the OID and AID fields.
	 */
	public String toString()
	{
	    // For example, OID 0x1 and AID 0x2 give 0x10002, printed as "10002". Leading zeros are
	    // dropped, and AID bits above 16 are lost.
	    return (Long.toHexString( ((long) getOID() << OID_POSITION) & OID_MASK |
	    		   (getAID()  & AID_MASK)));
	}

	/**
	 * Tells whether or not this AppID is "equal to" another object.  The result
	 * will be true if and only if the argument is not <tt>null</tt> and is an
	 * <tt>AppID</tt> object whose AID and OID field have the same values as
	 * this it. 
	 * 
	 * @param obj  The object to be compared with this AppID
	 * @return <tt>true</tt> if the objects are the same, i.e., they refer to the same
	 * DVB-J application otherwise <tt>false</tt>
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof AppID)
		{
			AppID that = (AppID)obj; 
			return (that.AID == this.AID) && (that.OID == this.OID);
		}
		else
			return false;
	}

	/**
	 * Returns a hash code value for this AppID. 
	 * 
	 * @return A hash code value for this AppID
	 */
	public int hashCode()
	{
		// Uses only OID and AID, the same fields equals compares, so equal AppIDs hash alike.
		return Integer.toString(OID).hashCode() + Integer.toString(AID).hashCode();
	}


}
