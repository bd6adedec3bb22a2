package org.dvb.dsmcc;

import org.davic.net.Locator;

/**
 * A ServiceXFRException is thrown by the Java method ServiceXFR in case of
 * synchronous service transfer. Such an exception is thrown if and only if
 * an exception in a service transfer occurs and hence, no reference to a service
 * transfer object is produced.
 */
public class ServiceXFRException extends DSMCCException {

	/** The service transfer which generated this exception. */
	private final ServiceXFRReference reference;

	public ServiceXFRException(Locator mountPoint, int carouselId, String path) {
		// Locator form: the NSAP address in the reference stays null. No message is passed to the
		// superclass.
		this.reference = new ServiceXFRReference(mountPoint, carouselId, path);
	}

	public ServiceXFRException(byte[] serviceDomainNSAPAddress, String path) {
		// NSAP form: the locator stays null and the carousel ID stays -1.
		this.reference = new ServiceXFRReference(serviceDomainNSAPAddress, path);
	}

	public ServiceXFRReference getServiceXFR() {
		return reference;
	}
	

	public String toString() {
		return getClass().getName() + "[reference=" + reference + "]";
	}

}
