package com.philips.bluray.security.permission;

/**
 * A filename granted by a credential, together with its read and write rights.
 */
class CredentialFilename
{
	/** False string constant. */
	private static final String FALSE	= "false";

	/** True String constant. */
	private static final String TRUE	= "true";

	/** Filename. */
	private String filename;

	/** True : read allowed. */
  private boolean read;
  
  /** True : write allowed. */
	private boolean write;

	/**
	 * Constructor.
	 */
	CredentialFilename(final String filename, final boolean read, final boolean write)
	{
		// The read and write flags are both part of the signed data and determine the
		// FilePermission actions.
		this.filename	= filename;
		this.read			= read;
		this.write		= write;
	}

	/**
	 * Returns the FilePermission actions.
	 *
	 * @return the actions
	 */
	String getActions()
	{
		// Read only gives "read", write only gives "write,delete", both give "read,write,delete",
		// and neither gives "".
		final StringBuffer result = new StringBuffer();

		if (read)
		{
			result.append("read");

			if (write)
			{
				result.append(",");
			}
		}
		
		if (write)
		{
			result.append("write,delete");
		}
		
		return result.toString();
	}

	/**
	 * Returns the filename.
	 *
	 * @return the filename
	 */
	String getFilename()
	{
		return filename;
	}

	/**
	 * Returns the read allowed string.
	 *
	 * @return	Read allowed as "true" or "false"
	 */
	String getRead()
	{
		// This exact text is signed, so "true" and "false" must not change.
		return (read ? TRUE : FALSE);
	}

	/**
	 * Returns the write allowed string.
	 *
	 * @return	Write allowed as "true" or "false"
	 */
	String getWrite()
	{
		return (write ? TRUE : FALSE);
	}

	/**
	 * Returns the file grantor identifier, parsed as hexadecimal from the first path element.
	 *
	 * @throws NumberFormatException If there's no filegrantorid present
	 */
	int getFileGrantorID() throws NumberFormatException
	{
		final String grantorIdHexa = "0x";

		int endindex = 0;
		
		if (this.filename.startsWith("/"))
		{
			throw new NumberFormatException("Path cannot start with a file separator");
		}
		else
		{
			endindex = this.filename.indexOf("/");
			
			if (endindex == -1)
			{
				throw new NumberFormatException("No unix style separator in the file path "
					+ this.filename);
			}
		}

		// The first element is always read as hex, e.g. "7fff/a.dat" gives 32767. A value above
		// 0x7fffffff such as "ffffffff/x" throws here, whereas setGrantorid would turn it into -1.
		return Integer.decode(grantorIdHexa + this.filename.substring(0, endindex)).intValue();
	}
}
