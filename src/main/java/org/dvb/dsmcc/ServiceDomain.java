package org.dvb.dsmcc;

import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.ti.SIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * The ServiceDomain is a computation domain, potentially hosted on several
 * inter-connected network resources. This class allows for DSM-CC object
 * carousels to be identified and accessed. It also provides a means to map
 * object file names onto URLs to be passed to a Java application. The directly
 * reachable ServiceDomain by an STB includes an object carousel from which
 * the application has been loaded, and the object carousels indicated in a
 * DSM-CC Service Gateway (SGW)
 */
public class ServiceDomain {

	/** <code>JarInfo</code> of the <code>ServiceDomain</code>. */
	private JarInfo attachedJarInfo = null;

	/** <code>Locator</code> of the <code>ServiceDomain</code>. */
	private Locator locator = null;

	/** The internal lock used while un/mounting a jar. */
	private final Object lock = new Object();

	/**
	 * Accepts only a BDLocator whose title number is at least 0 and equal to the running title.
	 * The module ID is used as the JAR file ID. Any failure unmounts the attached JAR and is
	 * rethrown as MPEGDeliveryException with the same message.
	 */
	public void attach(Locator locator, int  moduleId) throws ServiceXFRException,
			InterruptedIOException, MPEGDeliveryException {
		synchronized (lock) {
			try {
				if (locator instanceof BDLocator) {
	
					// Validate the title of the locator.
					int titleNumber = ((BDLocator) locator).getTitleNumber();
					// A title number of -1 is rejected even if the current title number is also
					// -1.
					if (titleNumber > -1 && titleNumber == SIUtil.getInstance().getCurrentTitleNumber()) {
	
						// Build a new BDLocator referring to the JAR file given by moduleId
						try {
							// Only the JAR file ID is taken from moduleId; every other locator
							// field is null or -1.
							mountJar(new BDLocator(null, -1, moduleId, -1));
						} catch (InvalidLocatorException e) {
							detachAndThrowDSMCCException(e.getMessage());
						}
						
					} else {
						detachAndThrowDSMCCException("Locator does not refer to the currently running title");
					}
				} else {
					detachAndThrowDSMCCException("Locator is not of type BDLocator");
				}
			} catch (DSMCCException e) {
				// Keeps only the message and drops the original exception type.
				throw new MPEGDeliveryException(e.getMessage());
			}
	
		}
	} // attach()

	
	/**
	 * The locator must be a BDLocator naming a JAR file item. Failures unmount the attached JAR
	 * and throw DSMCCException directly.
	 */
	public void attach(Locator locator) throws DSMCCException, InterruptedIOException, MPEGDeliveryException {
		synchronized (lock) {
			if (locator instanceof BDLocator) {
				if (((BDLocator) locator).isJarFileItem()) {
					mountJar((BDLocator) locator);
				} else {
					detachAndThrowDSMCCException("Locator does not refer to a JAR file");
				}
			} else {
				detachAndThrowDSMCCException("Locator is not of type BDLocator");
			}
		}
		
	} // attach()
	

	/**
	 * Callers hold lock. Mounting the JAR that is already mounted does nothing; a different JAR is
	 * detached first.
	 */
	private void mountJar(BDLocator locator) throws DSMCCException {
		// Get the JarInfo from jar file id
		JarInfo jarInfo = JarInfoManager.getJarInfo(locator.getJarFileId());

		// Check whether a different JAR is currently mounted
		boolean executeMount = true;
		if (attachedJarInfo != null && attachedJarInfo.isMounted()) {

			// A null jarInfo also counts as different, so the current JAR is detached before the
			// "not listed" error below.
			executeMount = jarInfo == null
					|| attachedJarInfo.getJarFileId() != jarInfo.getJarFileId();

			// Check if detach is needed
			if (executeMount) {
				detach();
			}
		}

		if (executeMount) {
			if (jarInfo != null) {
				// Stored before mount() is called; locator is updated only if mount() returns
				// normally.
				this.attachedJarInfo = jarInfo;

				attachedJarInfo.mount();
				this.locator = locator;
			} else {
				detachAndThrowDSMCCException("JAR file not listed in AppCacheInfo");
			}
		}
	}

	
	/**
	 * Leaves the domain detached before throwing, so a failed attach never keeps the previous JAR
	 * mounted. The locator field is not cleared.
	 */
	private void detachAndThrowDSMCCException(String error) throws DSMCCException {
		if (attachedJarInfo != null) {
			if (attachedJarInfo.isMounted()) {
				attachedJarInfo.unmount();
			}
			attachedJarInfo = null;
		}
		throw new DSMCCException(error);
	} // detachAndThrowDSMCCException()


	public void attach(byte[] serviceDomainNSAPAddress) throws DSMCCException,
			InterruptedIOException, InvalidAddressException, MPEGDeliveryException {
	}

	/**
	 * If success, mount point becomes invalid and is not used for attaching references.
	 * However, already returned objects may be used further until they are unused 
	 * or unmounted.
	 */
	public void detach() throws NotLoadedException {
		// Calls unmount() without checking isMounted(). Throws when nothing is attached. The
		// locator is kept, so getLocator still returns the last mounted one.
		synchronized (lock) {
			if (attachedJarInfo != null) {
				attachedJarInfo.unmount();
				attachedJarInfo = null;
			} else {
				throw new NotLoadedException("No detach possible for unattached ServiceDomain");
			}

		}

	}

	/**
	 * NSAP addresses are not supported.
	 * @return Always null.
	 */
	public byte[] getNSAPAddress() throws NotLoadedException {
		return null;
	}


	/**
	 * Static, so it works for any mounted JAR, not only this domain's. Path segments are appended
	 * to the mount point string with no separator added. A MalformedURLException gives a null
	 * result.
	 */
	public static URL getURL(Locator locator) throws NotLoadedException, InvalidLocatorException, FileNotFoundException {
		URL url = null;

		// Check locator
		if (locator instanceof BDLocator) {

			// Get jar file file from locator and check if jarInfo is mounted
			int jarFileId = ((BDLocator) locator).getJarFileId();

			JarInfo jarInfo = JarInfoManager.getJarInfo(jarFileId);
			// An unlisted JAR and an unmounted JAR give the same NotLoadedException.
			if (jarInfo != null && jarInfo.isMounted()) {

				// Create file from locator
				String pathSegments = ((BDLocator) locator).getPathSegments();
				File file = new File(pathSegments != null ? jarInfo.getMountPoint() + pathSegments : jarInfo.getMountPoint());

				// Get URL from file
				if (!file.exists()) {
					throw new FileNotFoundException("File " + 
							(pathSegments != null ? jarInfo.getMountPoint() + pathSegments : jarInfo.getMountPoint())
							+ " does not exist");
				}

				try {
					url = file.toURL();
				} catch (MalformedURLException e) {
					// On error a null value is returned
				}

			} else {
				throw new NotLoadedException("JAR " + jarFileId + " is not mounted");
			}
		} else {
			throw new InvalidLocatorException("Locator is not of type BDLocator");
		}
		return url;
	} // getURL()


	/**
	 * If the ServiceDomain is still valid and attached to it, and if the returned 
	 * DSMCCObject is not null, the directory image as referenced by the locator 
	 * argument can be accessed. If the ServiceDomain has been detached, null is 
	 * returned.
	 */
	public DSMCCObject getMountPoint() {
		DSMCCObject dsmccObject = null;
		JarInfo jarInfo = attachedJarInfo;
		if (jarInfo != null && jarInfo.isMounted()) {
			// A new DSMCCObject is built on every call; null is returned once detached.
			dsmccObject = new DSMCCObject(jarInfo.getMountPoint());
		}
		return dsmccObject;
	}

	
	public boolean isNetworkConnectionAvailable() {
		// Returns true unconditionally; nothing is checked.
		return true;
	}


	public boolean isAttached() {
		// Holding a JarInfo is not enough; it must also report itself mounted.
		JarInfo jarInfo = attachedJarInfo;
		return jarInfo != null && jarInfo.isMounted();
	}


	public Locator getLocator() {
		// Last locator mounted through mountJar; may be null if nothing was ever mounted.
		return locator;
	}

} // ServiceDomain
