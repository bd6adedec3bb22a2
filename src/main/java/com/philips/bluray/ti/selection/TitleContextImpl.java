package com.philips.bluray.ti.selection;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.lifecycle.ApplicationManager;
import com.philips.bluray.application.lifecycle.BDJManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.net.BDApplicationLocator;
import com.philips.bluray.test.Assert;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.TransitionEvent;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationChangedEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextDestroyedEvent;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;

import org.bluray.application.AppAttributes;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.media.DVBMediaSelectControl;

/*
 * The TitleContext implementation. Start and stop requests are delegated to
 * the ApplicationManager, which calls back startTitle() and
 * stopTitleConditional(). State changes are reported to the registered
 * listeners.
 *
 * States: NOT_PRESENTING, PRESENTATION_PENDING, PRESENTING, CHANGING and
 * DESTROYED.
 */

public class TitleContextImpl implements TitleContext,
		ListenerAdapter, TitleLifecycleController {

	private static final String ENTNAME = "com.philips.bluray.ti.selection.TitleContextImpl";
        
     public static final int LOGGER_MINIMUM_LEVEL = 60;

	// allowed/implemented states
	/** The state that indicates there is no title playing at this moment. */
      protected static final int NOT_PRESENTING = 0;
	/**
	 * The state that indicates this titlecontext is transitioning to the next
         * state.
	 */
      protected static final int PRESENTATION_PENDING = 1;
	/** The state that indicates this context is currently presenting a title. */
      protected static final int PRESENTING = 2;
	/** The state that indicates this titlecontext is destroyed. */
	protected static final int DESTROYED = 3;
	/**
	 * The state that indicates this titlecontext is changing from one title
	 * to another.
	 */
      protected static final int CHANGING = 4;


	/**
	 * Contains the current state the titlecontext is in.
	 */
	private int contextState = NOT_PRESENTING;

	/**
	 * Contains, if in a specific state, the titleNumber that is currently
	 * playing.
	 */
	private int currentTitleNumber = -1;

	/**
	 * Contains the current service that is being presented.
	 */
	private Service currentService = null;

	/** Contains the listeners of this class. */
	private ListenerManager listenerManager = null;

	/** Synchronisation object for the main state machine */
	private final Object transition_Lock = new Object();
	
	/** Synchronisation object for the transition thread */
	private final Object transitionThread_Lock = new Object();
	
	static final Object destroyed_Lock = new Object();
	
	private static final Object titleStartedLock = new Object();
	
	/** Counts the title starts signalled on titleStartedLock; guarded by that lock */
	private int titleStartCount = 0;
	
	/** Value of titleStartCount when select() made its start request */
	private int titleStartCountAtRequest = 0;
	
	/** Holds the current thread that performs the transition */
	private Thread transitionThread = null;
	
        /* Holds the current thread that simulates the BDJManager when unittesting */
	private Thread testThread = null;
	/**
	 * Holds the current state transition the context is in. (Or null if not
	 * operating)
	 */
	private Runnable stateTransition = null;

	/** Signals if final state is reached */
	private boolean finalState = false;

	/**
	 * Contains all the locators that are accessible at this time.
	 */
	private List accessiblePlaylists = new Vector();

	/**
	 * Indicates if all playlists are are accessible at this moment. (if the
	 * all keyword was used)
	 */
	private boolean allPlaylistsAvailable = false;

	/** Used for information on the most recent start request */
	private StartRequestInfo startRequestInfo = null;
    
    /** Event listeners for internal events */
    private ListenerManager internalListenerManager = null;

	/**
	 * The constructor. Creates the listener managers.
	 */
	public TitleContextImpl() {
		listenerManager = new CleanListenerManager(this);
        internalListenerManager = new PlainListenerManager(this);
        
        // The flag is static. Creating any instance sets it, and destroy() on any instance clears
        // it.
        isTitleContextActive = true;
        //setup the player manager
        PlayerManagerFactory.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.tv.service.selection.ServiceContext#getService()
	 */
	public Service getService() throws IllegalStateException {
		switch (getState()) {
		case NOT_PRESENTING:
			return null;
		case PRESENTATION_PENDING:
			return null;
		case PRESENTING:
			// While PRESENTING, the service is looked up on first use. doStartTitle() also
			// refreshes it, and a failed lookup leaves it null.
			if (currentService == null) {
				// the service has not been looked up yet
				updateCurrentService();
			}
			return currentService;
		case DESTROYED:
			throw new IllegalStateException(
					"TitleContext is in Destroyed state");
		default:
			throw new IllegalStateException(
                   "TitleContext is in unknown state");
		}
	}

	/**
	 * Gets the current serviceinformation from the SImanager. Updates the
	 * currentService object var.
	 */
	private void updateCurrentService() {
		SIManager siManager = getSIManager();
		try {
			// A playlist of -1 binds the locator to the title alone, without a playlist.
			currentService = siManager.getService(new BDLocator(null,
                      currentTitleNumber, -1));
			return;
		} catch (SecurityException e) {
			// Lookup failures are only asserted. The method then falls through and clears
			// currentService.
			Assert
			.check(false,
                              "getService: currently playing "
                             + "service triggers securityException : "
                             + e.getMessage());
		} catch (InvalidLocatorException e) {
			Assert
			.check(false,
                              "getService: currently playing "
                              + "service triggers javax.tv.locator.InvalidLocatorException : "
                              + e.getMessage());
		} catch (org.davic.net.InvalidLocatorException e) {
			Assert
			.check(false,
                              "getService: currently playing "
                              + "service triggers org.davic.net.InvalidLocatorException :"
                              + e.getMessage());
		}
		currentService = null;
	}

	protected SIManager getSIManager() {
		return SIManager.createInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.tv.service.selection.ServiceContext#getServiceContentHandlers()
	 */
	public ServiceContentHandler[] getServiceContentHandlers()
			throws SecurityException {

		// Only PRESENTATION_PENDING and PRESENTING have handlers. Other states, including
		// DESTROYED, give an empty array rather than an exception.
		if ((getState() != PRESENTATION_PENDING)
                && (getState() != PRESENTING)) {
			// nothing is presented in this state
			return new ServiceContentHandler[0];
		}

		ServiceContentHandler[] resultArray = null;
		ServiceContentHandler newEntry = null;

		List result = new Vector();

		// Add the active background video players to the list of
		// serviceContentHandlers
		Player[] players = (PlayerManagerFactory.getInstance())
				.getVideoPlayerManager().getActivePlayers();

		// Active background video players come first, then applications of the current service
		// whose handler is not null.
		for (int i = 0; i < players.length; i++) {
			result.add(players[i]);
		}

		// get all applications from the appsdatabase
		// add each application that is a serviceContentHandler
		// to the result array
		Iterator iterator = getApplications().keySet().iterator();
		while (iterator.hasNext()) {
			try {
				newEntry = getServiceContentHandler((AppID) iterator.next());
				if (newEntry != null) {
					result.add(newEntry);
				}

			} catch (ClassCastException e) {
				Assert.check(false,
                                     "getServiceContentHandlers: "
                                     + "invalid type for one of the "
                                     + "applications");
                  Log.debug(ENTNAME, e, "An error has occurred, see stackTrace.");
			}

		}

		try {
			resultArray = new ServiceContentHandler[result.size()];
			resultArray = (ServiceContentHandler[]) result.toArray(resultArray);
		} catch (ArrayStoreException e) {
			Assert.check(false,
                                     "getServiceContentHandlers: error "
                                     + "putting handlers into array");
		} catch (ClassCastException e) {
            Log.debug(ENTNAME, e, "An error has occurred, see stackTrace.");
			Assert.check(false,
                                     "getServiceContentHandlers: classcast"
                                     + "error");
		}
		return resultArray;
	}

	protected ServiceContentHandler getServiceContentHandler(AppID appId) {
		return ApplicationManager.getServiceContentHandler(appId);
	}

	/**
	 * Start the requested title
	 * 
	 * @param title
	 *            the title that must be started
	 * @param restart
	 *            indicates if the title must be started or restarted
	 * @throw {@link IllegalStateException} if the titleContext is destroyed,
	 *        {@link IllegalArgumentException} if the passed title is
	 *        <code>null</code>.
	 */
	public void start(Title title, boolean restart) throws SecurityException {

		if (getState() == DESTROYED) {
			throw new IllegalStateException(
                                                        "Title Context was already in destroyed state");
		}

        if(title == null){
        	throw new IllegalArgumentException("the provided service cannot be null");
        }
        
		// the title is already presenting and no restart is requested
		if (getState() == PRESENTING && title.equals(this.getService())
                        && restart == false) {
			return;
		}
        
        

		// Because of the fact we have a temporary state for every
                // lifecycle operation, we still perform this check
		if (getState() == DESTROYED) {
			throw new IllegalStateException(
                                                        "Trying to call select on a TitleContext in destroyed state");
		}

		// Checks the rights
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			// check if we can own the selection to this service
			sm
			.checkPermission(new SelectPermission(title.getLocator(),
                                "own"));
		}

		//perform the actual request to the application manager
        int titleNumber = getTitleNumber(title);
        // The start info is stored before the request, so its previous service is the one
        // presenting now. The application manager reports back through startTitle().
        setStartRequestInfo(title, restart);
        ApplicationManager.requestStartTitle(titleNumber, restart);
		
	}

    /*
	 * (non-Javadoc)
	 * 
	 * @see javax.tv.service.selection.ServiceContext#select(javax.tv.locator.Locator[])
	 */
    public void select(Locator[] locators) throws InvalidLocatorException,
    InvalidServiceComponentException, SecurityException {

        // a background locator with this title number only requests
        // a start of that title; the other locators are not selected.
        final int EXCLUDED = 65534;
                
        List notBackgroundLocators = new Vector();
        List backgroundLocators = new Vector();
        boolean excludedTitleFound = false;
        
        if (getState() == DESTROYED) {
        	throw new IllegalStateException(
        	"Title Context was already in destroyed state");
        }
        if (locators == null || locators.length == 0) {
        	throw new InvalidLocatorException((Locator) null,
                    "Illegal locator array supplied in select call");
        }

        SIManager siManager = getSIManager();
        Service lastService = null;
        Service service = null;

        // Sort the locators into two lists

        // Make sure all background locators in the array
        // refer to the same service

        for (int i = 0; i < locators.length; i++) {
        	// Checks the rights
        	SecurityManager sm = System.getSecurityManager();
        	if (sm != null) {
        		// check if we can own the selection to this service
        		sm
        		.checkPermission(new SelectPermission(locators[i],
                        "own"));
        	}

        	if (isBackgroundPlayerContent(locators[i])) {
                // do test if this locator contains
                // the EXCLUDED titlenumber.
        		if (((BDLocator) locators[i]).getTitleNumber() == EXCLUDED) {
        			excludedTitleFound = true;
        			break;
        		}
        		
        		service = siManager.getService(locators[i]);

        		// All background locators must resolve to one service. The first sets it, and any
        		// other service raises InvalidServiceComponentException before a title is
        		// requested.
        		if (lastService == null) {
        			lastService = service;
        		} else if (lastService.equals(service) == false) {
                            throw new InvalidServiceComponentException(
                                locators[i],
                                "The service in this locator "
                                + "does not match other services "
                                + "given to this select call");
                }

        		backgroundLocators.add(locators[i]);
        	} else {
        		notBackgroundLocators.add(locators[i]);
        	}

        }

        // if the excluded titlenumber was found,
        // we will make a autostart of the title
        // specified, and not proceed with
        // the select for the other locators.
        if (!excludedTitleFound) {
                // The title to start comes from the first locator, whether or not it is background
                // content.
                service = siManager.getService(locators[0]);

                // Non-background locators are stored as the applications of the start request.
                if (notBackgroundLocators.size() > 0) {
                	setStartRequestInfo(service, notBackgroundLocators, false);
                } else {
                	setStartRequestInfo(service, false);
                }

                int title = getTitleNumber(service);

        	//requestStartTitle returns immediately, so wait until the title
        	//has actually started before passing the locators to the players.
        	synchronized (titleStartedLock) {
        		titleStartCountAtRequest = titleStartCount;
        	}
        	ApplicationManager.requestStartTitle(title, true);
        	waitUntilTitleStarted(title);
            Player[] activePlayers = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers();
        	for(int i=0; i<activePlayers.length; i++) {
        		// Only players already in the Started state get the background locators. The
        		// control is unwrapped from its proxy's invocation handler, which must be a
        		// ControlProxy holding a DVBMediaSelectControlImpl.
        		if(activePlayers[i].getState()==Controller.Started){
        			//send the new array to be presented to the started media player.
		             Object proxy = activePlayers[i].getControl(DVBMediaSelectControl.class.getName()); 
		             DVBMediaSelectControlImpl cntrlImpl = (DVBMediaSelectControlImpl) ((ControlProxy)Proxy.getInvocationHandler(proxy)).getControl();
		             try{
		             	cntrlImpl.select((Locator[])backgroundLocators.toArray(new Locator[backgroundLocators.size()]));
		             }catch(InsufficientResourcesException ire){
		            	 // A lack of resources is reported as InvalidLocatorException naming the
		            	 // first locator. Players after this one are not served.
		            	 throw new InvalidLocatorException(locators[0], "Operation cannot be completed due to a lack of system resources");
		             }
        		}
        	}    
        }else {
        	ApplicationManager.requestStartTitle(EXCLUDED, true);
        }
    }
    

    private void waitUntilTitleStarted(int titleNumber){
    	//blocks until the given title is started or TITLE_TIMEOUT has passed.
        long now = System.currentTimeMillis();
        long waitUntil = now + TITLE_TIMEOUT;
        long remaining = waitUntil - now;
        // The title is rechecked after each wakeup, and the total wait is bounded by
        // TITLE_TIMEOUT. On timeout the method returns without error, and select() goes on with
        // whatever players have started.
        synchronized (titleStartedLock) {
            while ((currentTitleNumber!=titleNumber || titleStartCount==titleStartCountAtRequest) && remaining > 0) {
                try{
                        titleStartedLock.wait(remaining);           //blocks the thread 
                }catch(InterruptedException e){
                        Log.debug(this.getClass().getName(), "Title selection interrupted");
                }
                remaining = waitUntil - System.currentTimeMillis();
            }
        }
    }

	/**
	 * Checks if this is BD background player content.
	 *
	 * @param locator
     *            the locator of this content.
	 * @return true if this is BD background player content, false if this is
                   BD
     *         interactive application content.
	 */
	private boolean isBackgroundPlayerContent(Locator locator) {
        // Application locators are checked first, before the URI prefix test.
        if (locator instanceof BDApplicationLocator) {
            return false;
        }

		String uri = locator.toExternalForm();

		return (uri.startsWith("bd://"))
                || (uri.startsWith("dripfeed://"));
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see javax.tv.service.selection.ServiceContext#select(javax.tv.service.Service)
	 */
	public void select(Service service) throws SecurityException,
    IllegalStateException {
        
        if (getState() == TitleContextImpl.DESTROYED) {
        	throw new IllegalStateException(
                             "Title Context was already in destroyed state");
    }

     if (service == null) {
    	 throw new IllegalArgumentException(
    	"the provided service cannot be null");
    }

     if (getState() == PRESENTING && service.equals(this.getService())) {
    	 return;
    }

      // Because of the fact we have a temporary state for every
      // lifecycle operation, we still perform this check

      if (getState() == TitleContextImpl.DESTROYED) {
    	  throw new IllegalStateException(
    	  "Trying to call select on a TitleContext in destroyed state");
    }

      // Checks the rights
      SecurityManager sm = System.getSecurityManager();

      if (sm != null) {
          // check if we can own the selection to this service
    	  sm.checkPermission(new SelectPermission(service.getLocator(), "own"));
    }

     int title = getTitleNumber(service);
        setStartRequestInfo(service, false);
     
     // Unlike start(), this always requests a restart. The running BD-J application is stopped
     // after the request is made.
     ApplicationManager.requestStartTitle(title, true);
      //stop the running BD-J application.
      BDJManager.getInstance().stopApplication();      
   }

    /**
    * Do not use --> replaced by ApplicationManager.requestStartTitle
    * used by Unit tests
    *
    * @param title the title to select.
    */

   protected void requestStartTitle(int title, boolean restart) {
      // The request runs on its own thread, so the caller returns before the application manager
      // acts.
      testThread = new UnitTestingStartTitleThread(title, restart);
      testThread.start();
   }

   /**
    * Returns the title number from the locator of the service.
    * @param service the service to extract the title number from
    */
   private int getTitleNumber(Service service) {
      // The service locator must be a BDLocator; any other type throws ClassCastException.
      return ((BDLocator) service.getLocator()).getTitleNumber();
   }

   /*
	 * (non-Javadoc)
	 * 
	 * @see javax.tv.service.selection.ServiceContext#stop()
	 */
   public void stop() throws SecurityException, IllegalStateException {
      if (getState() == DESTROYED)
      throw new IllegalStateException(
        "TitleContext was in destroyed state, unable to start new title");

         // if we are in NotPresenting state, no operation is required
         if(getState() == NOT_PRESENTING)
            	return;

     // The stop runs on the transition worker thread; stop() returns without waiting for it.
     makeTransition(
         new Runnable() {
            public void run() {
               doStopTitle();
										}
      }
     , false);

	}

   private void doStopTitle() {
      ApplicationManager.requestStopTitle();
    }

   /*
	 * (non-Javadoc)
	 *
	 * @see javax.tv.service.selection.ServiceContext#destroy()
	 */
   public void destroy() throws SecurityException, IllegalStateException {
      if(getState() == DESTROYED)
    	  throw new IllegalStateException(
          "TitleContext was in destroyed state, unable to start new title");
    
       
       // Passing true makes this the last transition accepted. It runs on the worker thread, so
       // destroy() may return before the context is destroyed. waitUntilContextDestroyed() waits
       // for it.
       makeTransition(
           new Runnable() {
             public void run() {
               // The order matters. The stop is requested, players are closed and DESTROYED is
               // set, which sends ServiceContextDestroyedEvent. Listeners are removed only after
               // that, so they still receive it. The static flag is cleared and waiters are woken
               // last.
               doStopTitle();
               doDestroyTitle();
               ((CleanListenerManager)listenerManager).removeListeners();
               
               internalListenerManager.removeListeners();
               // isTitleContextActive is static, so clearing it here ends
               // waitUntilContextDestroyed() whichever instance it was called for.
               isTitleContextActive = false;
               synchronized(destroyed_Lock){
               	destroyed_Lock.notifyAll();
               }
               
             }
           }
           , true);
    }

    
    /**
	 * Indicates if a titlecontext is active; cleared when the titlecontext
	 * is destroyed.
	 */
	private static boolean isTitleContextActive = false;
    
    /**
	 * Method that waits/blocks under a certain time until
	 * the active titlecontext is destroyed.
	 * @see TitleContextImpl
	 */
    public static boolean waitUntilContextDestroyed(long timeoutMilis){
    
    	//if the titlecontext is already inactive, do nothing
    	if(!isTitleContextActive){
    		return true;
    	}
    	
    	// Returns true once destroy() has cleared isTitleContextActive, or false when timeoutMilis
    	// passes first. If the timeout is zero or negative, the loop never runs and an active
    	// context gives false.
    	boolean contextDestroyed = false;
    	
    	//when active, wait for the destroyed state aka inactive or timeout
    	long start = System.currentTimeMillis();
    	long end =  start + timeoutMilis;
    	
    	while(!contextDestroyed && end > System.currentTimeMillis()){
    		synchronized(destroyed_Lock){
    			// The flag is rechecked under destroyed_Lock before each wait, so a notifyAll from
    			// destroy() sent before this point is not missed.
    			if(!isTitleContextActive){
    				contextDestroyed = true;
    				continue;	
    			}
    			
    			// The wait is limited to the time left until end, recomputed after every wakeup.
    			long waittime = end - System.currentTimeMillis();
    			if (waittime <= 0) {
    				break;
    			}
    			try{
    				destroyed_Lock.wait(waittime);
    			}catch(InterruptedException e){
    				Log.error(ENTNAME, e, "Exception");
    			}
    		}
    	}
    	
    	
    	return contextDestroyed;
    }

    
    
    
   /**
    * do the actual destroy atomic at the titlecontext
    */
   private void doDestroyTitle() {
         //destroy all active players
         Player[] players = 
           PlayerManagerFactory.getInstance().getVideoPlayerManager()
           .getActivePlayers();

         for (int i = 0; i < players.length; i++)
				players[i].close();

		//reinit the members
		accessiblePlaylists.clear();
		allPlaylistsAvailable = false;
		currentService = null;
            // Change the state to destroyed
		changeState(DESTROYED);
	}

   /**
	 * The actual start of the requested title.
	 *
	 * @param titleNumber
     *            the title number that must be started
	 * @param autoStartPlayList
     *            the autostartplaylistname (can be null)
	 * @param applications
     *            the applications that must also be started
	 */

	private void doStartTitle(int titleNumber, String autoStartPlayList,
     List applications) {
    	// A start is expected only after a stop (CHANGING or NOT_PRESENTING) or for a different
    	// title. Starting the same title again while presenting trips the assert.
    	boolean startAfterStopped = 
          (getState() == CHANGING) || (getState() == NOT_PRESENTING);

    	if ((titleNumber == currentTitleNumber) && (startAfterStopped == false)) {
    		Assert.check(false,
                             "doStartTitle: trying to start the same title again");
    }
     // While players and applications start, the state is PRESENTATION_PENDING. getService()
     // returns null meanwhile, while getServiceContentHandlers() already lists handlers.
     changeState(PRESENTATION_PENDING);

		// first startup the player

		try {
			if (autoStartPlayList != null) {
				// Integer.parseInt throws NumberFormatException, a subclass of
				// IllegalArgumentException. A non-numeric playlist name is therefore handled by
				// the first catch below.
				String locatorstring = (new BDLocator(null, titleNumber,
                     Integer.parseInt(autoStartPlayList)))
				.toExternalForm();
				startPlayer(locatorstring);
			} else {
                            //send a "resourceReturned" event to all started players
				Player [] players = 
                          PlayerManagerFactory.getInstance()
                          .getVideoPlayerManager().getActivePlayers();
				for(int i=0; i<players.length; i++) {
					if(players[i].getState()==Controller.Started) {
						try {
							((Handler)players[i])
                             .postEvent(new ResourceReturnedEvent(players[i]));
						} catch(ClassCastException cce) {
							Log.error(ENTNAME, "failed to send resourcereturnedevent "
                                                           + "to player, wrong class: " 
                                                           + cce.getMessage());
						}
					}
				}
	  }
	} catch (IllegalArgumentException e) {
		Log.debug(ENTNAME, "failed to start the autostart playlist, "
                +"reverting to previous title");
            // reset to the titleNumber that was playing before this starttitle
		doTitleReset();
		return;
	} catch (org.davic.net.InvalidLocatorException e) {
		Log.debug(ENTNAME, "Provided locator was invalid");
		Log.debug(ENTNAME, "failed to start the autostart playlist, "
                + "reverting to previous title");
		doTitleReset();
		return;
	}


        // start the indicated applications
	if (applications != null) {
		// get all applicationids from the startable applications list
		Iterator iterator = applications.iterator();
		while (iterator.hasNext())
			try {
				startApplication((AppID) iterator.next());
			} catch (SecurityException e) {
				Log.debug(ENTNAME, "SecurityException");
				Log.debug(ENTNAME, "failed to start the autostart xlet, "
                                        +"reverting to previous title");
                            // reset to the titleNumber that was playing
                            // before this starttitle
				doTitleReset();
				return;
			}
	}
 	
	// update the current titleNumber: this is performed here, as doTitleReset
 	// uses the previously playing title number.
 	currentTitleNumber = titleNumber;
	//update the current service information
	updateCurrentService();
        // Change the status to PRESENTING
        changeState(PRESENTING);
}

/**
 * Reverts the titleplayback to what it was before the last starttitle call.
 */
private void doTitleReset() {
	// stop the current title
    doStopTitle();

	// only restart the previous title if one was playing
    if (currentTitleNumber >= 0) {
    	int title = currentTitleNumber;
    	//set to -1 to cause a "restart" of the desired title.
    	currentTitleNumber = -1;
    	ApplicationManager.requestStartTitle(title, true);
    }   
}

    private static final int TIMEOUT = 6000;
    /**
     * TITLE_TIMEOUT (7000 ms) leaves 1000 ms beyond the 6000 ms prefetch wait in startPlayer().
     * That wait runs inside startTitle() before titleStartedLock is signalled.
     */
    private static final int TITLE_TIMEOUT = 7000;
     
/**
 * Creates the player from the locator and starts it and waits here until
 * the player is in 'prefetched' state.
 *
 * @param autoStartLocator
 *            the locator that must be started.
 * @throw {@link IllegalArgumentException} if no suitable player could be created for the locator
 */
private void startPlayer(String autoStartLocator)
   throws IllegalArgumentException {
	
    MediaLocator mediaLocator = new MediaLocator(autoStartLocator);
    ControllerListener prefetchListener = null;


    // Setup the listener for the prefetch event
    prefetchListener = new ControllerListener() {
	public void controllerUpdate(ControllerEvent ce) {
		if (ce instanceof TransitionEvent) {
                    // Signal the player is prefetched
			if (((TransitionEvent) ce).getCurrentState() == Controller.Prefetched) {
				// Signal availability of the player
				synchronized(playerLock){
					playerLock.notifyAll();
				}
			}
		}
	}
    };
    // Create player
    Player player = null;
    try {
		// Any failure to create the player becomes an IllegalArgumentException. doStartTitle()
		// catches it and reverts to the previous title.
		player = createPlayer(mediaLocator);
    } catch (NoPlayerException e) {
		throw new IllegalArgumentException(
                   "no suitable player could be made for the given " +
                   "autostartplaylist");
    } catch (IOException e) {
		throw new IllegalArgumentException(
                   "no suitable player could be made for the given " +
                   "autostartplaylist");
    }

	
    // Wait up to TIMEOUT milliseconds for the prefetch event
    if (player != null) {
		player.addControllerListener(prefetchListener);

		player.start();
		long start = System.currentTimeMillis();
		long end = start + TIMEOUT;
		long leftToWait = (end - start);
		// Wait for the prefetch
		while (player.getState() < Controller.Prefetched && leftToWait > 0 ) {
			synchronized (playerLock) {
				try {
					playerLock.wait(leftToWait);           //blocks the thread 
				} catch (InterruptedException e) {
					Log.debug(this.getClass().getName(), "SetPlayList call interrupted");
				}
        	}   
   			leftToWait = end - System.currentTimeMillis();
                        player.removeControllerListener(prefetchListener);
		}
    }
}

/**
 * Creates the player for the locator; can be overridden by unit tests.
 */
protected Player createPlayer(MediaLocator locator)
     throws NoPlayerException, IOException {
	return Manager.createPlayer(locator);
}

private static final Object playerLock = new Object();

/**
 * Starts the application if its attributes mark it as startable.
 */
private void startApplication(AppID appId) {
	AppsDatabase adb = getAppsDatabase();
	AppProxy app = adb.getAppProxy(appId);
	// check if the app is startable
	AppAttributes attributes = 
        (AppAttributes)adb.getAppAttributes(appId);
        // Applications without attributes, or not marked startable, are skipped silently.
        if ((attributes != null) && (attributes.isStartable())){
			app.start();
        }
}

protected AppsDatabase getAppsDatabase() {
	return AppsDatabase.getAppsDatabase();
}

/**
 * Returns all registered applications from the appsdatabase that have the current service (bd video service) as parent service
 *
 * @return A list of all currently registered apps that have the current
              service as parent service. Keys contain appIDs, values
              contain AppProxies.
 */
protected Map getApplications() {
	// create empty map
	Map returnValue = Collections.synchronizedMap(new HashMap());

	// Only applications whose parent is the current service are listed. Keys are AppIDs and values
	// are their AppProxy.
	Enumeration enumIds = getAppsDatabase().getAppIDs(new CurrentServiceFilter());

	// get all the currently registered AppIDs
	while (enumIds.hasMoreElements()) {
		AppID id = (AppID) enumIds.nextElement();

		// get all the relevant information from the AppsDatabase
		// for this ID and add it to the map
		returnValue.put(id, getAppsDatabase().getAppProxy(id));
	}

	return returnValue;
}

/**
 * Returns the current state of the titlecontext. (NOT_PRESENTING,
	 * PRESENTATION_PENDING, PRESENTING, DESTROYED, CHANGING)
	 * 
	 * @return the current state.
	 */
protected int getState() {
	return contextState;
}

/**
 * Change the state to the provided state and executes state-transition specific actions that are defined.
 * @param newState the new state that must be set. (NOT_PRESENTING, PRESENTATION_PENDING, PRESENTING, DESTROYED or CHANGING).
 */
private void changeState(int newState) {
	switch (newState) {
                case NOT_PRESENTING:
                    contextState = newState;
                    notifyListeners(new PresentationTerminatedEvent(this, PresentationTerminatedEvent.USER_STOP));
                    Log.info(ENTNAME, "TitleContext state changed to NOT_PRESENTING");
                    break;
		case PRESENTATION_PENDING:
                    contextState = newState;
                    Log.info(ENTNAME, "TitleContext state changed to PRESENTATION_PENDING");
                    break;
                case PRESENTING:
                    // PresentationChangedEvent is sent only when PRESENTING follows CHANGING
                    // directly. From any other state, including PRESENTATION_PENDING, listeners
                    // get NormalContentEvent.
                    int oldState = contextState;
                    contextState = newState;
                    if (oldState == CHANGING) {
                        notifyListeners(new PresentationChangedEvent(this));
                    } else {
                        notifyListeners(new NormalContentEvent(this));
                    }
                    Log.info(ENTNAME, "TitleContext state changed to PRESENTING");
                    break;
                case DESTROYED:
                    contextState = newState;
                    notifyListeners(new ServiceContextDestroyedEvent(this));
                    Log.info(ENTNAME, "TitleContext state changed to DESTROYED");
                    break;
                case CHANGING:
                    contextState = newState;
                    Log.info(ENTNAME, "TitleContext state changed to CHANGING");
                    break;
		default:
                    Assert.check(false, "changeState: Trying to set illegal state");
                    break;
		}
}

/*
 * (non-Javadoc)
 * 
 * @see javax.tv.service.selection.ServiceContext#addListener(javax.tv.service.selection.ServiceContextListener)
 */
public void addListener(ServiceContextListener listener) {
	if (listenerManager != null) {
		listenerManager.addListener(listener);
	}
}

/**
 * Adds an internal listener for notfications when certain events occur.
 * These internal events will not be visible for any applications added through addListener()
 * @param listener The ServiceContextListener to be added (may be null)
 */
public void addInternalListener(ServiceContextListener listener) {
    if (internalListenerManager != null) {
        internalListenerManager.addListener(listener);
    }
}

/**
 * Removes receiving internal notifications for an ServiceContextListener
 * @param listener The ServiceContextListener to be removed
 */
public void removeInternalListener(ServiceContextListener listener) {
    if (internalListenerManager != null) {
        internalListenerManager.removeListener(listener);
    }
}

/*
 * (non-Javadoc)
 * 
 * @see javax.tv.service.selection.ServiceContext#removeListener(javax.tv.service.selection.ServiceContextListener)
 */
public void removeListener(ServiceContextListener listener) {
	if (listenerManager != null) {
		listenerManager.removeListener(listener);
	}
}

/**
 * Dispatches the event to all listeners.
 * 
 * @param event
 *            the event that must be dispatched.
 */
private void notifyListeners(ServiceContextEvent event) {
    // Internal listeners are notified before application listeners.
    internalListenerManager.dispatchEvent(event);
	listenerManager.dispatchEvent(event);
}

/*
 * (non-Javadoc)
 * 
 * @see com.philips.util.listener.ListenerAdapter#transmitEvent(java.util.EventListener,
 *      java.util.EventObject)
 */
public void transmitEvent(EventListener listener, EventObject event) {
	((ServiceContextListener) listener)
	.receiveServiceContextEvent((ServiceContextEvent) event);
}

/**
 * Initializes the statetransition and starts the transitionThread.
 * 
 * @param newTransition
 *            the runnable that contains the transitionActions that must be
 *            executed on the serviceState.
 * @param preventNextStateTransitions
 *            if <code>true</code> it prevents further transitions/calls to
 *            the StateTransition machine.
 */
private void makeTransition(Runnable newTransition,
                boolean preventNextStateTransitions) {
	// if the finalState is reached, new transitions are not allowed.
	// Only the first destroy is executed.
    
    synchronized (transition_Lock) {
    	// Once destroy() has set finalState, every later stop() or destroy() transition is dropped
    	// without notice.
    	if (finalState)
            return;

		// set the final state, if required
    	if (preventNextStateTransitions) {
    		finalState = true;
    	}

        // Only one transition waits at a time. A runnable stored here replaces one the worker has
        // not taken yet, so a stop quickly followed by a destroy may run only the destroy.
        stateTransition = newTransition;
    }
    
    // The runnable is stored under transition_Lock before this lock is taken, and the worker
    // clears transitionThread while it still holds transition_Lock. So either the running worker
    // picks up the new runnable, or it has already cleared itself and a new worker is started
    // here. No request is left without a worker.
    synchronized (transitionThread_Lock) {
        if (transitionThread == null) { 
            transitionThread = new TransitionThread(); 
            transitionThread.start();

        }
    }
}

/**
 * Transition thread. Verifies if a runnable is available and then
 * executes the transition action.
 */

private class TransitionThread extends Thread {
    Runnable runnable = null;
	public void run() {
		while (true) {
            synchronized (transition_Lock) { 
                if (stateTransition == null) {
                    // Clearing transitionThread inside transition_Lock lets makeTransition()
                    // decide whether a new worker is needed. The order here is transition_Lock,
                    // then transitionThread_Lock. makeTransition() takes them one after the other
                    // and never holds both, so the two cannot deadlock.
                    synchronized (transitionThread_Lock) {
                            transitionThread = null;
                    }   
                    break;
                }
                // The runnable is taken and the slot cleared under transition_Lock, but it runs
                // outside the lock. A slow transition therefore does not block startTitle() or
                // stopTitleConditional().
                runnable = stateTransition;
                stateTransition = null;
            }

            runnable.run();
	  }
	}
}

/**
 * A thread to simulate the BDJManager for unittests.
* @see TitleContextImpl#requestStartTitle
*
*/
private class UnitTestingStartTitleThread extends Thread {
	private int titleNumber;
	private boolean restart;

	public UnitTestingStartTitleThread(int titleNumber, boolean restart) {
		this.titleNumber = titleNumber;
		this.restart = restart;
	}

	public void run() {
		ApplicationManager.requestStartTitle(titleNumber, restart);
	}
      }

      //methods called by the applicationmanager

      /**
       * Called when the applicationmanager starts a title.
       *
       * Sets the accessible playlists, starts the autostart playlist and
       * the applications and sets the state to PRESENTING.
       *
       * @param titleNumber the title that gets started
       * @param playListIDs the playlists that must be set
       * @param autoStart if true, the first playlist in the list is started
       * @param allPlaylists indicates if a 'all' keyword was present
       * @param applications the list of applications that are auto startable
       * @throws IllegalStateException if this is already in destroyed state.
       */
public void startTitle(int titleNumber, List playListIDs,
                                    boolean autoStart, boolean allPlaylists, List applications)
    throws IllegalStateException{
            String autoStartPlayList = null;

            if(getState() == DESTROYED){
                throw new IllegalStateException("TitleContext was in destroyed state, unable to start new title");
            }
			//check the provided titleNumber
			if(titleNumber<0){
					Assert.check(false, "startTitle: titleNumber is negative");
			}

			//check the list of startable applications
			if(applications.size() == 0){
			}

			//check the list of startable playlists
			if(playListIDs==null){
					Assert.check(false, "startTitle: playlist was null");
			}

        // execute the atomic statetransition to startTitle
        synchronized (transition_Lock) {
            allPlaylistsAvailable = allPlaylists;
            accessiblePlaylists.clear();
            // A start from the application manager discards any transition the worker has not
            // taken yet.
            stateTransition = null;

            int playListId = -1;
            Iterator iterator= playListIDs.iterator();

            // Entries must be Strings. Entries that do not parse as numbers are logged and left
            // out of accessiblePlaylists.
            while (iterator.hasNext()) {
                try {
                    playListId = Integer.parseInt(((String) iterator.next()));

                    // set all currently allowed playlists
                    BDLocator locator = (new BDLocator(null, titleNumber, playListId));
                    accessiblePlaylists.add(locator);

                } catch (NumberFormatException e) {
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                } catch (org.davic.net.InvalidLocatorException e) {
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                }
            }


            // The first entry is taken as the autostart playlist even if it failed to parse above.
            // In that case parseInt in doStartTitle() throws, and the title is reverted through
            // doTitleReset().
            if(autoStart && (playListIDs.size()>0)){
                //NOTE: the assumption is that the first element in the list
								//was the autostart playlist.
                autoStartPlayList = (String)playListIDs.get(0);
            }

            // doStartTitle() runs on the caller's thread while transition_Lock is held. This
            // includes the wait of up to TIMEOUT ms for the autostart player to prefetch.
            doStartTitle(titleNumber, autoStartPlayList, applications);
        }
        
        // This wakes select() in waitUntilTitleStarted(). It is signalled after transition_Lock is
        // released and after currentTitleNumber holds the new title.
        synchronized(titleStartedLock){
        	titleStartCount++;
        	titleStartedLock.notifyAll();
        }

		}

		 /**
		  * Called when the applicationmanager stops a title.
      * Some players are stopped and some BDJ applications are removed.
      *
      * @param applications the applications that must be stopped
      * @param playListIDs the playlists that stay accessible; players presenting
      *                    other playlists are stopped (unless allPlaylists is true)
      * @param allPlaylists indicates if a 'all' keyword was present
      * @param isChanging if true the state becomes CHANGING, else NOT_PRESENTING
      * @throws IllegalStateException if this is already in destroyed state.
      */
		public void stopTitleConditional(List applications, Vector playListIDs, boolean allPlaylists, boolean isChanging) throws IllegalStateException{

            synchronized (transition_Lock) {
                if(getState()== DESTROYED){
                    throw new IllegalStateException("This titlecontext is in Destroyed state, not operations are permitted");
                }

                // As in startTitle(), a queued transition that has not started yet is discarded.
                stateTransition = null;
                allPlaylistsAvailable = allPlaylists;
                accessiblePlaylists.clear();
                //the playlist IDs in the list ar given as Strings
                int playListId = -1;

                // Entries must be Strings, or a ClassCastException is thrown. Entries that do not
                // parse as numbers are logged and skipped.
                Iterator iterator = playListIDs.iterator();

                // set all currently allowed playlists
                // from the given list of playlistIDs
                while (iterator.hasNext()) {
                    try {
                        playListId = Integer.parseInt(((String) iterator.next()));
                        // the playlist is not bound to a title: title number -1
                        BDLocator locator = 
                           (new BDLocator(null, -1, playListId));
                        accessiblePlaylists.add(locator);
                    } catch (NumberFormatException e) {
                        Log.debug(ENTNAME, "An invalid playlist was provided");
                    } catch (org.davic.net.InvalidLocatorException e) {
                        Log.debug(ENTNAME, "An invalid playlist was provided");
                    }
                }

			// Applications are removed first, then players, and only then does the state change
			// fire its event. Listeners therefore see NOT_PRESENTING or CHANGING after the
			// teardown. currentTitleNumber is reset last, after the listeners have run.
			stopApplicationsConditional(applications);
			stopPlayersConditional(playListIDs, allPlaylists);

                if (isChanging){
                	this.changeState(CHANGING);
                } else{
                	this.changeState(NOT_PRESENTING);
                }
                
                currentTitleNumber = -1;
            }
		}

		/**
		 * Removes the given applications.
		 */
		private void stopApplicationsConditional(List applications){
			Iterator iterator = applications.iterator();
            AppsDatabase db = getAppsDatabase();
            DVBJProxy proxy = null;

            if (db == null) {
                Assert.check(false, "Failed to retrieve the appsdatabase in stopApplicationsConditional");
            }

			while(iterator.hasNext()){
                // Entries must be AppIDs. A found proxy is removed, not just stopped; a missing
                // proxy is logged and skipped.
                proxy = (DVBJProxy)db.getAppProxy((AppID)iterator.next());

                if (proxy == null) {
                    Log.debug(ENTNAME, "No proxy found.");
                    continue;
                } else {
                    //remove the application
                    Assert.check(proxy instanceof Application, "Proxy instanceof Application");

                    ((Application)proxy).remove();
                }
				
				
			}


		}

		/**
		 * Stops all players, except the ones presenting a playlist in the list.
		 * @param actives the actives playlists, to not be stopped
                * @param allPlaylists if true, then we return immediately
		 */
		private void stopPlayersConditional(Vector actives, boolean allPlaylists){
        // With the 'all' keyword no player is closed and no ResourceWithdrawnEvent is sent.
        if (allPlaylists) {
            // nothing happens if all playlists are available
            return;
        }

        PlayListChangeControl playlistChangeControl = null;
        int currentPlayList = -1;
        int activeArray[] = null;
        boolean stopplayer = true;
        BDLocator currentLocator = null;

        Iterator iterator = actives.iterator();

        int index = 0;

        // There is one slot per entry plus one spare, all preset to -1. An entry that does not
        // parse leaves its slot at -1.
        activeArray = new int[actives.size() + 1];
        Arrays.fill(activeArray, -1);

        while (iterator.hasNext()) {
            String playListId = (String) iterator.next();
            try {
                activeArray[index] = Integer.parseInt(playListId);
                index++;
            } catch (NumberFormatException e) {
                Log.debug(ENTNAME, "An invalid playlist was provided");
            }
        }

		// stop all currently running players
		Player [] players = (PlayerManagerFactory.getInstance()).getVideoPlayerManager().getActivePlayers();
		for(int i=0; i<players.length; i++) {
				playlistChangeControl = (PlayListChangeControl)players[i].getControl("org.bluray.media.PlayListChangeControl");

				// A player without a PlayListChangeControl cannot report its playlist, so it is
				// closed.
				if (playlistChangeControl == null) {
					// no control could be found -> stop the player
					stopplayer = true;
				} else {
					currentPlayList = -1;
					currentLocator = playlistChangeControl.getCurrentPlayList();
					if (currentLocator != null) {
						currentPlayList = currentLocator.getPlayListId();
					}

					if (currentPlayList < 0) {
						//no current playlist could be retrieved
						//assume the player should be stopped
						stopplayer = true;
					} else {
						//calculate if the current active playlist can be kept alive or not
						Arrays.sort(activeArray);
						// binarySearch needs an ascending array, hence the sort. Example: actives
						// "3", "1", "x" give [3, 1, -1, -1], sorted [-1, -1, 1, 3]. A player on
						// playlist 1 is kept and one on playlist 2 is closed. The -1 fillers never
						// match, because a negative current playlist is handled above.
						stopplayer = (Arrays.binarySearch(activeArray, currentPlayList) < 0);
					}
				}

				// Every player, closed or kept, then gets a ResourceWithdrawnEvent. When no
				// autostart playlist is given, doStartTitle() sends a ResourceReturnedEvent to the
				// started players.
				if (stopplayer) {
					players[i].close();
				}
				//send resourcewithdrawnevent to the player
				try{
						((Handler)players[i]).postEvent(new ResourceWithdrawnEvent(players[i]));
				}catch (ClassCastException cce){
					Log.error(ENTNAME, "failed to send resourcewithdrawnevent "
                                                   +"to player, wrong class: " 
                                                   +cce.getMessage());
				}
		}
	}

	/**
	 * Indicates if all playlists can be selected at this moment
	 *
	 * @return true if all playlists can be selected
	 */
	public boolean isAllPlaylistsAvailable() {
		return allPlaylistsAvailable;
	}

	/**
	 * Returns the list containing the playlists that can
	 * be selected in this service.
	 *
	 * @return list of locators from all the playlists that can be accessed.
	 */
	public List getAvailablePlaylists() {
		// This returns the live list, which every startTitle() and stopTitleConditional() clears
		// and refills.
		return accessiblePlaylists;
	}

        protected StartRequestInfo getStartRequestInfo(){
            return this.startRequestInfo;
        }

        /** 
         * Used as container for all information regarding 
         * the startRequest. Is set by this titlecontext when select or start
         * is called.
         */
        protected class StartRequestInfo {
                /**
                 * Set by start() and both select() methods. previousService holds what
                 * getService() returned when the request was made.
                 */
                private Service previousService = null;
                private Service service = null;
                private List apps = null;
                private boolean restart = false;


                /**
                 * Empty constructor
                 */
                StartRequestInfo(){

                }

                /** constructor */
                StartRequestInfo(Service previousService, Service service, List apps, boolean restart) {
                        this.previousService = previousService;
                        this.service = service;
                        this.apps = apps;
                        this.restart = restart;
                }

                /** Getters and Setters */
                public Service getService() {
                        return service;
                }

                public void setService(Service service) {
                        this.service = service;
                }

                public Service getPreviousService() {
                        return previousService;
                }

                public void setPreviousService(Service service) {
                        this.previousService = service;
                }

                public List getApplications() {
                        return apps;
                }

                public void setApplications(List apps) {
                        this.apps = apps;
                }

                public boolean isRestart() {
                        return restart;
                }

                public void setRestart(boolean restart) {
                        this.restart = restart;
                }

        }
        
        /**
         * Used to contain the status that is required to identify the correct service.
         */
        protected void setStartRequestInfo(StartRequestInfo startRequestInfo) {          
                this.startRequestInfo = startRequestInfo;
        }
        
        /**
         * Used to create the status that is required to identify the correct service.
         */
        protected void setStartRequestInfo(Service service, boolean restart) {
                // getService() is evaluated here, so the previous service is null unless the
                // context is PRESENTING.
                setStartRequestInfo(new StartRequestInfo(getService(), service, null, restart));
        }
        
        /**
         * Used to create the status that is required to identify the correct service.
         */
        private void setStartRequestInfo(Service service, List apps, boolean restart) {
                setStartRequestInfo(new StartRequestInfo(getService(), service, apps, restart));
        }

}
