package org.dvb.dsmcc;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.BDManifest;
import com.philips.bluray.io.dsmcc.DSMCCObjectRegistry;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.SignatureController;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppID;

/**
 * This class allows applications to access DSMCC objects. Objects are
 * addressed by a path below the mount point of a jar file; access is provided
 * through the file system.
 */
public class DSMCCObject extends File
{
	/**
	 * Tag passed to every Log call in this class.
	 */
	private static final String ENTNAME = DSMCCObject.class.getName();

	/**
	 * Object reported as the event source and registered on load; a parent directory object built
	 * by initParentDirDSMCCObject gets its child's source, so its events name the child.
	 */
	private DSMCCObject source = this;

	private boolean isStream = false;

	private boolean isStreamEvent = false;

	/**
	 * False until processManifest has read a loaded manifest. This lets callers tell "not a
	 * stream" apart from "not known yet", since isStream and isStreamEvent return false in both
	 * cases.
	 */
	private boolean objectKindKnown = false;

	protected byte[] dataPointer = null;

	final StateObject stateObject = new StateObject();

	private JarInfo jarInfo = null;

	/**
	 * -1 means the jar file id has not yet been parsed from the path; once parsed it is kept.
	 */
	private int jarFileId = -1;

	private final Object syncLoadLock = new Object();

	/**
	 * Outcome of the last load: either a SuccessEvent or the exception that ended it. Written
	 * under stateObject and read by synchronousLoad.
	 */
	private Object syncLoadResult = null;

	private final Object loadDirEntryLock = new Object();

	private CleanListenerManager loadListenerManager = null;

	LoadThread loadThread = null;

	DSMCCObject parentDirDSMCCObject = null;

	/**
	 * Captured at construction and used both to register and to unregister, so both calls use the
	 * same id.
	 */
	AppID appID = AppInfo.getAppId();

    private String discID = null;

    /**
     * Retrieval modes accepted by setRetrievalMode; they only pass validation.
     */
    public static final int FROM_CACHE = 1;
    public static final int FROM_CACHE_OR_STREAM = 2;
    public static final int FROM_STREAM_ONLY = 3;
    public static final int FORCED_STATIC_CACHING = 4;

	/**
	 * Filled by getAbsolutePath on first use. LoadThread passes it to nLoad, so it must be set
	 * before the thread starts.
	 */
	private String absPath = null;
    
    // Initializes the native side
    static
    {
        // Must run before any native method of this class is called.
        initIDs();
    }
    
	/**
	 * Creates a DSMCCObject for the given path.
	 * 
	 * @param pathname
	 *            path to target DSMCCObject
	 */
	public DSMCCObject(String pathname)
	{
		super(pathname);
	}

	/**
	 * Creates a DSMCCObject from a parent path and a child path.
	 * 
	 * @param parent
	 *            a pathname string
	 * @param child
	 *            A path
	 */
	public DSMCCObject(String parent, String child)
	{
		super(parent, child);
	}

	/**
	 * Creates a DSMCCObject from a parent directory and a child path.
	 * 
	 * @param parent
	 *            directory
	 * @param child
	 *            A path
	 */
	public DSMCCObject(DSMCCObject parent, String child)
	{
		super(parent, child);
	}

	/**
	 * Returns whether the contents of the object referred to by this
	 * DSMCCObject is currently loaded.
	 * 
	 * @return The loaded status of this DSMCCObject.
	 */
	public boolean isLoaded()
	{
		synchronized (stateObject)
		{
			return stateObject.state == StateObject.STATE_LOADED;
		}
	}

	/**
	 * Indicates if the object referred to by this DSMCCObject is associated
	 * with a stream, as declared in the jar manifest. Stream events count as
	 * streams too.
	 * 
	 * @return whether the contents represented by the specified path name are
	 *         associated with a stream.
	 */
	public boolean isStream()
	{
		// Before the manifest is loaded this returns false; check isObjectKindKnown to tell that
		// apart from a real "no".
		processManifest();
		return isStream || isStreamEvent;
	}

	/**
	 * Indicates whether the jar manifest declares the object as a stream
	 * event.
	 * 
	 * @return true, if the object is a stream event. Otherwise, false.
	 */
	public boolean isStreamEvent()
	{
		processManifest();
		return isStreamEvent;
	}

	/**
	 * (non-API method) Indicates whether the kind of the object (stream or
	 * stream event) has been determined from the jar manifest.
	 * 
	 * @return true if the object kind is known
	 */
	public boolean isObjectKindKnown()
	{
		processManifest();
		return objectKindKnown;
	}

	/**
	 * Resolves the jar of this object only while the path's disc id matches the last disc;
	 * otherwise jarInfo stays as it was, possibly null.
	 */
	private void getJarInfo()
	{
		getAbsolutePath();

        // Check whether we already have the disc properties
        if (discID == null)
        {
            discID = PathFactory.getDiscIDFromPath(absPath);
        }

        Log.debug(ENTNAME, "getJarInfo; absPath = " + absPath + " discId = " + discID);
            
        //  Check if discId equals lastDisc ID
        if (AppInfo.getInstance().getLastDisc().equals(discID))
        {
			// The path must be MOUNT_POINT_PREFIX, a 32-character id, one separator and a 5-digit
			// jar file id. With a 10-character prefix the id is at indices 43 to 47. A shorter
			// path throws from substring, and non-digits throw from parseInt.
			if (jarFileId == -1)
			{
                final int jarPrefixLength = JarInfo.MOUNT_POINT_PREFIX.length();
                final int idLength = 32;
				final int separatorLength = 1;
				final int substringbeginIndex = jarPrefixLength + idLength + separatorLength;
				final int substringEndIndex = substringbeginIndex + 5;
				final String jarFileIdStr = absPath.substring(substringbeginIndex, substringEndIndex);
				jarFileId = Integer.parseInt(jarFileIdStr);
			}
			final JarInfo actualJarInfo = JarInfoManager.getJarInfo(jarFileId);

			// A different JarInfo replaces the held one only once it has a manifest. Resetting
			// objectKindKnown makes processManifest read the stream flags again from that
			// manifest.
			if (this.jarInfo == null
					|| ((this.jarInfo != actualJarInfo) && (actualJarInfo.getManifest() != null)))
			{
				this.jarInfo = actualJarInfo;
				objectKindKnown = false;
			}

			Log.debug(ENTNAME, "JarInfo = " + this.jarInfo + "actualJarInfo = " + actualJarInfo);
			Log.debug(ENTNAME, "objectKindKnown = " + objectKindKnown + "; isStreamEvent = " + isStreamEvent);
		}
		else
		{
			Log.info(ENTNAME, "Disc ID = " + discID + " does not match last discId = " + AppInfo.getInstance().getLastDisc());
		}
	}

	/**
	 * Synchronized on this so that concurrent callers do not both ask the jar to load its
	 * manifest.
	 */
	final synchronized void loadManifest()
	{
		if (!isManifestLoaded() && null != jarInfo)
		{
			jarInfo.loadManifest();
		}
	}

	private void processManifest()
	{
		// Runs once per manifest. The relative path begins after the prefix, 32-character id,
		// separator, 5-digit jar id and another separator. With a 10-character prefix that is
		// index 49.
		if (isManifestLoaded() && !objectKindKnown)
		{
			final BDManifest manifest = jarInfo.getManifest();
			objectKindKnown = true;
			final int jarPrefixLength = JarInfo.MOUNT_POINT_PREFIX.length();
			final int idLength = 32;
			final int separatorLength = 1;
			final int prefixAndSeparatorLength = jarPrefixLength + idLength + separatorLength;
			final int jarFileIdLength = 5;
			final int separatorAfterJarIdLength = 1;
			final int indexOfRelativePath =
						prefixAndSeparatorLength + jarFileIdLength + separatorAfterJarIdLength;
			String relPath = getAbsolutePath().substring(indexOfRelativePath);
			isStream = manifest.isStream(relPath);
			isStreamEvent = manifest.isStreamEvent(relPath);
		}
	}

	/**
	 * Refreshes jarInfo first, so every manifest check also follows a jar change.
	 */
	private boolean isManifestLoaded()
	{
		getJarInfo();
		return (jarInfo != null && jarInfo.getManifest() != null);
	}

	/**
	 * This method is used by an application to fetch the contents of the object
	 * referred to by this DSMCCObject and wait for it to be loaded.
	 * 
	 * @throws InvalidFormatException
	 *             if the current contents of the object do not have a valid
	 *             format.
	 * @throws InterruptedIOException
	 *             invocation of abort results in this exception.
	 * @throws MPEGDeliveryException
	 *             indicates that the contents could not be loaded from the
	 *             specified service.
	 * @throws ServerDeliveryException
	 *             indicates an error delivering content from a different
	 *             service domain on the server.
	 * @throws InvalidPathNameException
	 *             if a path for the object could not be resolved or the format
	 *             of the path is not supported by the platform.
	 * @throws NotEntitledException
	 *             if the application does not have permission to access the
	 *             specified path.
	 * @throws ServiceXFRException
	 *             indicates an error in delivering content from a different
	 *             service domain on the server.
	 * @throws InsufficientResourcesException
	 *             indicates insufficient resources to load the object
	 */
	public void synchronousLoad() throws InvalidFormatException,
			InterruptedIOException, MPEGDeliveryException, ServerDeliveryException,
			InvalidPathNameException, NotEntitledException, ServiceXFRException,
			InsufficientResourcesException
	{
		// syncLoadLock lets only one synchronous load per object wait at a time. The wait releases
		// stateObject so that LoadThread can record the result and notify.
		synchronized (syncLoadLock)
		{
			synchronized (stateObject)
			{
				syncLoadResult = null;
				asynchronousLoad(new AsynchronousLoadingEventListener()
				{
					public void receiveEvent(AsynchronousLoadingEvent event)
					{
						// LoadThread writes its result here before dispatching, so this listener
						// only fills the field when asynchronousLoad answers at once because the
						// object is already loaded.
						if (syncLoadResult == null)
						{
							syncLoadResult = event;
						}
					}
				});

				// Interrupts are ignored: the loop keeps waiting until a result is recorded. It
				// also survives spurious wakeups.
				while (syncLoadResult == null)
				{
					try
					{
						stateObject.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			// Any result that is not one of these exceptions, such as a SuccessEvent, ends the
			// method normally.
			if (syncLoadResult instanceof InvalidFormatException)
			{
				throw (InvalidFormatException) syncLoadResult;
			}
			else if (syncLoadResult instanceof InterruptedIOException)
			{
				throw (InterruptedIOException) syncLoadResult;
			}
			else if (syncLoadResult instanceof MPEGDeliveryException)
			{
				throw (MPEGDeliveryException) syncLoadResult;
			}
			else if (syncLoadResult instanceof ServerDeliveryException)
			{
				throw (ServerDeliveryException) syncLoadResult;
			}
			else if (syncLoadResult instanceof InvalidPathNameException)
			{
				throw (InvalidPathNameException) syncLoadResult;
			}
			else if (syncLoadResult instanceof NotEntitledException)
			{
				throw (NotEntitledException) syncLoadResult;
			}
			else if (syncLoadResult instanceof ServiceXFRException)
			{
				throw (ServiceXFRException) syncLoadResult;
			}
			else if (syncLoadResult instanceof InsufficientResourcesException)
			{
				throw (InsufficientResourcesException) syncLoadResult;
			}
		}
	}

	/**
	 * This method is used to asynchronously fetch the contents of the object
	 * referred to by this DSMCCObject.
	 * 
	 * @param l
	 *            the listener that will receive the result events
	 * @throws InvalidPathNameException
	 *             if the object does not exist or its jar is not mounted
	 */
	public void asynchronousLoad(AsynchronousLoadingEventListener l) throws InvalidPathNameException
	{
		synchronized (stateObject)
		{
			// Already loaded: the listener is called on the caller's thread before return, and no
			// thread is started.
			if (stateObject.state == StateObject.STATE_LOADED)
			{
				l.receiveEvent(new SuccessEvent(source));
			}
			else
			{
				// A new load must not join one that is being aborted. LoadThread's final notifyAll
				// ends this wait.
				while (stateObject.state == StateObject.STATE_ABORTING)
				{
					try
					{
						stateObject.wait();
					}
					catch (InterruptedException e)
					{
					}
				}

				// If a load is already running, the listener is only added and receives that
				// load's result.
				boolean start = (stateObject.state != StateObject.STATE_LOADING && stateObject.state != StateObject.STATE_NATIVE_LOADING);

                String absolutePath = getAbsolutePath();
				// Only paths below the jar mount point that exist can be loaded. This call also
				// caches absPath for LoadThread.
				if (!absolutePath.startsWith(JarInfo.MOUNT_POINT_PREFIX) || !exists())
				{
					throw new InvalidPathNameException("File '" + absolutePath
							+ "' not found");
				}

				// Load the jar manifest if it is not loaded yet
				loadManifest();

				if (jarInfo == null || !jarInfo.isMounted())
				{
					throw new InvalidPathNameException(
							"ServiceDomain is not in an attached state");
				}

				if (loadListenerManager == null)
				{
					loadListenerManager = new CleanListenerManager(new ListenerAdapter()
					{
						public void transmitEvent(EventListener l, EventObject e)
						{
							((AsynchronousLoadingEventListener) l)
									.receiveEvent((AsynchronousLoadingEvent) e);
						}
					});
				}
				// The listener manager is cleared after each dispatch, so each listener gets
				// exactly one event per load.
				loadListenerManager.addListener(l);
				if (start)
				{
					stateObject.state = StateObject.STATE_LOADING;
					loadThread = new LoadThread(getClass().getName());
					loadThread.start();
				}
			}
		}
	}

	/**
	 * Aborts a load that is in progress.
	 */
	public void abort() throws NothingToAbortException
	{
		synchronized (stateObject)
		{
			// Abort is only valid between load start and completion. Before the native load
			// starts, setting ABORTING is enough, because LoadThread checks for it before calling
			// nLoad.
			if (stateObject.state != StateObject.STATE_LOADING
					&& stateObject.state != StateObject.STATE_NATIVE_LOADING)
			{
				throw new NothingToAbortException("No loading in progress");
			}
			boolean nativeLoading = (stateObject.state == StateObject.STATE_NATIVE_LOADING);
			stateObject.state = StateObject.STATE_ABORTING;
			if (nativeLoading)
			{
				nAbort();
			}
		}
	}

	/**
	 * Prefetching is not performed; always returns true.
	 */
	public static boolean prefetch(String pathname, byte bytePriority)
	{
        // Accepts any input and does nothing.
        return true;
	}

	/**
	 * Prefetching is not performed; always returns true.
	 */
	public static boolean prefetch(DSMCCObject dsmccObject, String pathname, byte bytePriority)
	{
        return true;
	}

	/**
	 * Moves the object referred to by this DSMCCObject from the loaded state
	 * to the unloaded state and releases its data.
	 * 
	 * @throws NotLoadedException
	 *             if the object is not loaded.
	 */
	public void unload() throws NotLoadedException
	{
		synchronized (stateObject)
		{
			if (stateObject.state != StateObject.STATE_LOADED)
			{
				throw new NotLoadedException("DSMCCObject is not loaded");
			}
			else
			{
				// Drops registration and data; a later asynchronousLoad starts a fresh load.
				stateObject.state = StateObject.STATE_UNLOADED;
				DSMCCObjectRegistry.getInstance().unregister(this, appID);
				dataPointer = null;
			}
		}
	}

	/**
	 * Returns the path of the object referred to by this DSMCCObject as a URL,
	 * if it is loaded.
	 * 
	 * @return the URL indicating the complete path of this object or null if
	 *         DSMCCObject is currently unloaded.
	 */
	public URL getURL()
	{
		URL retVal = null;
		// Returns null when the object is not loaded or the path cannot form a URL.
		if (stateObject.state == StateObject.STATE_LOADED)
		{
			try
			{
				retVal = super.toURL();
			}
			catch (MalformedURLException e)
			{
			}
		}
		return retVal;
	}

	/**
	 * Returns the absolute path, computing it only once.
	 */
	public String getAbsolutePath()
	{
		// The first result is kept, so later changes to the process working directory do not move
		// this object.
		if (absPath == null)
		{
			absPath = super.getAbsolutePath();
		}
		return absPath;
	}

	/**
	 * Object change events are not supported; does nothing.
	 */
	public void addObjectChangeEventListener(ObjectChangeEventListener l) throws InsufficientResourcesException
	{
		//no action
	}

	/**
	 * Object change events are not supported; does nothing.
	 */
	public void removeObjectChangeEventListener(ObjectChangeEventListener l)
	{
		//no action
	}

	/**
	 * Loads the parent directory of this object asynchronously.
	 */
	public void loadDirectoryEntry(AsynchronousLoadingEventListener l) throws InvalidPathNameException
	{
		synchronized (loadDirEntryLock)
		{
			initParentDirDSMCCObject();
			// Event sources name this object, not the parent, because the parent's source is set
			// to this object's source.
			if (!parentDirDSMCCObject.isLoaded())
			{
				parentDirDSMCCObject.asynchronousLoad(l);
			}
			else
			{
				l.receiveEvent(new SuccessEvent(source));
			}

		}
	}

	void initParentDirDSMCCObject() throws InvalidPathNameException
	{
		synchronized (loadDirEntryLock)
		{
			if (parentDirDSMCCObject == null)
			{
				String localPath = getPath();
				// Examples: "/a/b" gives parent "/a" and "/a" gives "/". Both "a" and "/" have no
				// parent and throw.
				int separatorIndex = localPath.lastIndexOf(File.separatorChar);

				/*
				 * If separatorIndex <= 0 the object has no parent. The only
				 * zero index case allowed is a path directly below the root,
				 * whose parent is File.separator.
				 */

				if (separatorIndex <= 0 && !(separatorIndex == 0 && localPath.length() > 1))
				{
					throw new InvalidPathNameException("Object has no parent directory");
				}

				final String entryName;
				if (separatorIndex > 0)
				{
					entryName = localPath.substring(0, separatorIndex);
				}
				else
				{
					entryName = File.separator;
				}
				parentDirDSMCCObject = new DSMCCObject(entryName);
				parentDirDSMCCObject.source = source;
			}
		}
	}

	/**
	 * Validates the retrieval mode. Only FROM_CACHE, FROM_CACHE_OR_STREAM,
	 * FROM_STREAM_ONLY and FORCED_STATIC_CACHING are accepted; the mode has no
	 * further effect.
	 * 
	 * @param mode
	 *            the retrieval mode
	 * @throws IllegalArgumentException
	 *             if the mode is not one of the values above
	 */
	public void setRetrievalMode(int mode)
	{
		switch (mode)
		{
			case FROM_STREAM_ONLY:
			case FROM_CACHE_OR_STREAM:
			case FROM_CACHE:
			case FORCED_STATIC_CACHING:
				break;
			default:
				throw new IllegalArgumentException(" invalid retrieval_mode:" + mode);
		}
	}

	/**
	 * Retrieves the certificate chains that were used to sign the object.
	 * Returns null if the object is not loaded, and an empty array if an
	 * exception happens in getSigners(boolean).
	 * 
	 * @return The certificate chains that were used to sign the object, null
	 *         if the object has not been loaded, or an empty array if an
	 *         exception happened.
	 */
	public X509Certificate[][] getSigners()
	{
		X509Certificate[][] retVal = null;

		// Results are null when not loaded, an empty array when getSigners(true/false) fails, and
		// otherwise its result.
		if (this.isLoaded())
		{
			retVal = new X509Certificate[0][];
			try
			{
				retVal = getSigners(false);
			}
			catch (org.dvb.dsmcc.DSMCCException e)
			{
			}
			catch (IOException e)
			{
			}
		}
		return retVal;
	}

	/**
	 * (non-API method) Retrieves the certificate chains that were used to sign
	 * the object. If the object has not been loaded it is loaded first, using
	 * the synchronous load method.
	 * 
	 * @param checkAll
	 *            true to verify all files in the signed archive containing
	 *            the object.
	 * 
	 * @throws org.dvb.dsmcc.InvalidFormatException
	 *             if the contents of the object have an invalid format.
	 * @throws java.io.InterruptedIOException
	 *             invocation of abort results in this exception.
	 * @throws org.dvb.dsmcc.MPEGDeliveryException
	 *             indicates that the contents could not be loaded from the
	 *             specified service.
	 * @throws org.dvb.dsmcc.ServerDeliveryException
	 *             indicates an error delivering content from a different
	 *             service domain on the server.
	 * @throws org.dvb.dsmcc.InvalidPathNameException if a path for the object
	 *             could not be resolved or the format of the path is not
	 *             supported by the platform.
	 * @throws org.dvb.dsmcc.NotEntitledException if the application does not
	 *             have permission to access the specified path.
	 * @throws org.dvb.dsmcc.ServiceXFRException
	 *             indicates an error in delivering content from a different
	 *             service domain on the server.
	 * @throws org.dvb.dsmcc.InsufficientResourcesException indicates
	 *             insufficient resources to load the object
	 * 
	 * @return X509Certificate[][] raw array of the signer chain.
	 */
	public X509Certificate[][] getSigners(boolean checkAll) throws InvalidFormatException,
	InterruptedIOException, MPEGDeliveryException,
	ServerDeliveryException, InvalidPathNameException,
	NotEntitledException, ServiceXFRException,
	InsufficientResourcesException
	{
		// A successful load leaves jarInfo set, which the next line relies on.
		if (!this.isLoaded())
			this.synchronousLoad();
	
		String rootURL = System.getProperty ("bluray.vfs.root");
		String jarFileIdStr = jarInfo.getJarFileIdString ();
		String jarFileRelPath = PathFactory.getPath(rootURL, "BDMV/JAR/" + jarFileIdStr + ".jar");
	
		final String absPath = getAbsolutePath();
		// The relative path starts after the 5-digit jar id and one separator. The id is searched
		// for after the prefix and the 32-character disc id, so the same digits inside the disc id
		// are not taken. If the id is found at index 40, it starts at 46. The jar root itself
		// yields "".
		final int indexOfJarFileIdInPath = absPath.indexOf(jarFileIdStr,
				JarInfo.MOUNT_POINT_PREFIX.length() + AppInfo.DISC_ID_LENGTH);
		final int length = indexOfJarFileIdInPath + 5 + 1;
		final String relPath = absPath.length() > length ? absPath.substring(length) : "";
			
		SignatureController sc = SignatureController.getInstance ();
			
		return sc.getSigners (jarFileRelPath, relPath, checkAll);
	}

    native void nLoad(String filename) throws InvalidFormatException,
            InterruptedIOException, MPEGDeliveryException, ServerDeliveryException,
            InvalidPathNameException, NotEntitledException, ServiceXFRException,
            InsufficientResourcesException;


    native void nAbort() throws NothingToAbortException;

    protected void finalize() throws Throwable
	{
		super.finalize();
		// Drops the registration that loading the parent directory made through
		// loadDirectoryEntry.
		if (parentDirDSMCCObject != null && parentDirDSMCCObject.isLoaded())
		{
			DSMCCObjectRegistry.getInstance().unregister(parentDirDSMCCObject, appID);
		}
	}

	private final native static void initIDs();

	/**
	 * Also the monitor for every state change and wait. Transitions: UNLOADED to LOADING in
	 * asynchronousLoad, then NATIVE_LOADING in LoadThread, then LOADED or UNLOADED; either loading
	 * state can go to ABORTING.
	 */
	final static class StateObject
	{
		static final int STATE_UNLOADED = 0;

		static final int STATE_LOADING = 1;

		static final int STATE_NATIVE_LOADING = 2;

		static final int STATE_LOADED = 3;

		static final int STATE_ABORTING = 4;

		int state = STATE_UNLOADED;

		public StateObject()
		{
		}
	}

	private final class LoadThread extends Thread
	{
		private LoadThread(String name)
		{
			super(name);
		}

		public void run()
		{
			boolean abortLoading = false;
			Object loadResult = null;
			AsynchronousLoadingEvent event = null;
	
			synchronized (stateObject)
			{
				// An abort that arrives before this point skips nLoad and reports
				// LoadingAbortedEvent.
				if (stateObject.state != StateObject.STATE_ABORTING)
				{
					stateObject.state = StateObject.STATE_NATIVE_LOADING;
				}
				else
				{
					abortLoading = true;
				}
			}
			try
			{
				if (!abortLoading)
				{
					nLoad(absPath);
					// Registered only after nLoad returns without an exception, so failures leave
					// no registration.
					DSMCCObjectRegistry.getInstance().register(source, source.appID);
					event = new SuccessEvent(source);
					loadResult = event;
				}
				else
				{
					loadResult = new InterruptedIOException("Loading aborted");
					event = new LoadingAbortedEvent(source);
				}
			}
	
			catch (InvalidFormatException e)
			{
				loadResult = e;
				event = new InvalidFormatEvent(source);
			}
			catch (InterruptedIOException e)
			{
				loadResult = e;
				event = new LoadingAbortedEvent(source);
			}
			catch (MPEGDeliveryException e)
			{
				loadResult = e;
				event = new MPEGDeliveryErrorEvent(source);
			}
			catch (ServerDeliveryException e)
			{
				loadResult = e;
				event = new ServerDeliveryErrorEvent(source);
			}
			catch (InvalidPathNameException e)
			{
				loadResult = e;
				event = new InvalidPathnameEvent(source);
			}
			catch (NotEntitledException e)
			{
				loadResult = e;
	
				event = new NotEntitledEvent(source);
			}
			catch (ServiceXFRException e)
			{
				loadResult = e;
				event = new ServiceXFRErrorEvent(source, e.getServiceXFR());
			}
			catch (InsufficientResourcesException e)
			{
				loadResult = e;
				event = new InsufficientResourcesEvent(source);
			}
			finally
			{
				synchronized (stateObject)
				{
					// Result is stored before dispatch, so the synchronousLoad listener keeps the
					// exception rather than the event. The thread then notifies the waiters in
					// synchronousLoad and asynchronousLoad.
					stateObject.state = (event instanceof SuccessEvent) ? StateObject.STATE_LOADED
							:StateObject.STATE_UNLOADED;
					syncLoadResult = loadResult;
					loadListenerManager.dispatchEvent(event);
					loadListenerManager.removeListeners();
					stateObject.notifyAll();
				}
			}
		}
	}
}
