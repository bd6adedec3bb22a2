/*
 * Exposes a content certificate ID that native code supplies.
 */
package com.jalbevio.bluray.online;

public class ContentAttribute {
	private native byte[] nGetContentCertID();

	public byte[] getContentCertID() {
		// Passes the native result through unchanged, without copying or checking it.
		return nGetContentCertID();
	}
}
