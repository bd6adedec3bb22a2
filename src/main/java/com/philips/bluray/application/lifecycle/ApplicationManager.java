/*
 * Runs the BD-J title lifecycle as a state machine held in lifecycleState, and
 * setLifecycleRunningState checks every move in it. startTitle sets file access, moves through
 * STARTING or CHANGING_TITLE to PLAYING and passes the signalled applications to the first service
 * context, a TitleContextImpl. stopTitle picks a stopping and stopped state for each cause. stop
 * then chooses which applications end, asks the title context to stop them, waits up to a time
 * limit and force-destroys those still marked for deletion. createDatabase registers application
 * proxies in the shared database, and the jar methods pass mount and unmount lists to
 * JarInfoManager.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.BDJAppData;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.io.dsmcc.JarMountInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJOPermissions;
import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;
import com.philips.bluray.ti.selection.TitleContextImpl;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.application.RunningApplicationsFilter;

/**
 * The Application Manager is responsible for the lifecycle of all BD-J applications.
 *
 */
public final class ApplicationManager {
    /** reason for stopping applications */
    public static final int TITLE_CHANGE=1;
    /**
     * Causes accepted by stopTitle and stop; each one selects which applications are stopped and
     * which lifecycle states are passed through, and getCauseDescr turns it into log text.
     */
    public static final int DISC_CHANGE_CONT=2;
    public static final int DISC_CHANGE_STOP=3;
    public static final int DISC_EJECT=4;
    public static final int BDJ_STOP=5;

    /**
     * Shared application database, set in initialize and set to null by dispose; after that, stop
     * and stopApplications return at once.
     */
    private AppsDatabaseImpl appDB;
    /**
     * Set from the autoFinish argument of startTitle; when true, ActionExecutionThread is told to
     * inform on stop once the title is PLAYING. Every stopTitle clears it.
     */
    private boolean autoFinishTitle=false;
    private RunningApplicationsFilter runningApplicationsFilter;
    private CurrentServiceFilter currentServiceFilter;
    /**
     * Static, so getCurrentTitle and setCurrentTitle work without an instance; -1 until a title is
     * set. It is passed with each state reported to BDJManager.
     */
    private static int currentTitle=-1;
    /**
     * The first startTitle creates the service context, and later starts reuse
     * getServiceContexts()[0]. dispose destroys the context and factory and clears the flag, so a
     * later start creates them again.
     */
    private boolean hasStartedOnce=false;
    
    
    private static final String ENTNAME = ApplicationManager.class.getName();

    

    
    /** state of manager; the values are the codes named by LifecycleState.getName */
    int lifecycleState=LifecycleState.IDLE;
    
    /* for synchronization */

    static final Object queueLock = new Object();

    /** Threads running a title stop, which would not finish if they were stopped. */
    static final List stopping = new Vector();

    /** Threads of stopping that were left running with their xlet; each ends once its stop has finished. */
    static final List spared = new Vector();

    /**
     * Taken when the class loads, so profile reports milliseconds since class load, not since the
     * last call.
     */
    private static long startTime = System.currentTimeMillis(); // for profiling

	static void profile(String msg) {
		long duration = System.currentTimeMillis() - startTime;
		Log.debug(ENTNAME, msg + ", Duration =" + duration);
	}

    /**
     * Package-private: only classes of this package create the manager, and the constructor
     * fetches the database and filters straight away.
     */
    ApplicationManager() {
        initialize();
    }


 /**
	 * Gets access to the <code>ServiceContentHandler</code> of the application
	 * with the specified identifier.
	 *
	 * @param appID
	 *            the identifier for the <code>ServiceContentHandler</code>.
	 * @return the <code>ServiceContentHandler</code> objects or
	 *         <code>null</code> if the appID does not identify a
	 *         <code>ServiceContentHandler</code> object.
	 *
	 * @see AppID
	 */
	public static ServiceContentHandler getServiceContentHandler(AppID appID) {
		// The proxy must be an Application, which is also the returned ServiceContentHandler; a
		// proxy of any other class throws ClassCastException here.
		AppProxy proxy = org.dvb.application.AppsDatabase.getAppsDatabase().getAppProxy(appID);
		if (proxy == null) {
			return null;
		}
		return (Application)proxy;
	}
	
    

/**
 * Request the start of a title, called by BDJManager
 * @param persistentTitle true when the title is started from a persistent state
 * @param title number of the title to start
 * @param autostartApplications passed to the title context on start
 * @param autostartPlaylist true when a playlist has to be started
 * @param signalledApps list of applications passed to the title context on start
 * @param autoFinish autofinishtitle.
 * @param autostartApps list of autostart applications passed to the title context
 */
    void startTitle(boolean persistentTitle, int title, boolean autostartApplications,
            boolean autostartPlaylist, List signalledApps, 
            boolean autoFinish,List newMountableJars, List newUnmountableJars, List autostartApps) {
    	Log.info(ENTNAME,"Starting title with titlenr="+title+", autostart_playlist="+autostartPlaylist);
    	
    	
        // Resource and security errors from creating the context are only logged, and the start
        // goes on.
        if (!hasStartedOnce) {
			try {
				ServiceContextFactory factory = ServiceContextFactory
						.getInstance();
				factory.createServiceContext();
			} catch (InsufficientResourcesException e) {
				Log.error(ENTNAME, e,
						"insufficient resources while starting the title");
			} catch (SecurityException e) {
				Log
						.error(ENTNAME, e,
								"Security exception while starting the title");
			}
        }
		// Set even when creation failed, so creation is never tried again before dispose.
		hasStartedOnce=true;

		// Informing on stop stays off while the title starts; it is turned back on at the end only
		// for auto-finish titles.
		ActionExecutionThread.setInformStop(false);
		BDJOPermissions perms=BDJOPermissions.getInstance();
		// Null jar lists become empty lists, so the permissions object always gets two lists.
		if (newMountableJars==null)
			newMountableJars=new ArrayList();
		if (newUnmountableJars==null)
			newUnmountableJars=new ArrayList();
		perms.setAccessibleFilesAndDirs(newUnmountableJars,newMountableJars);
			
        boolean success=false;
		// A persistent title is only accepted after a bound stop (STOPPED_TITLE_BOUND or
		// STOPPED_DISC_BOUND), and a fresh start only from IDLE. If the state refuses, the method
		// returns with the file permissions already changed and informing on stop left off.
		if (persistentTitle) {
		    success=setLifecycleRunningState(LifecycleState.CHANGING_TITLE);
		}
		else {
		    success=setLifecycleRunningState(LifecycleState.STARTING);
		}
		
		if (!success) {
		    return;
		}
		
		// The title number is stored before the database event goes out and before the title
		// context starts, so state reports and listeners see the new title.
		autoFinishTitle=autoFinish;
		currentTitle=title;
		appDB.dispatchNewDatabaseEvent();

        try {
            // autostartApps must not be null here, because its size is read before the title
            // context is reached.
            Log.info(ENTNAME,"Starting title through titleContext with "+autostartApps.size()+" autostart applications.");
            // The first service context is the one created on the first start; the same index is
            // used in stop and dispose.
            TitleContextImpl context = (TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0];
            context.startTitle(currentTitle, signalledApps,autostartPlaylist,autostartApplications,autostartApps);
            
        } catch (SecurityException e) {
            Log.error(ENTNAME,e,"Security exception while starting the title");                
        } 

		// PLAYING is requested even when the title context threw a SecurityException. It succeeds
		// from STARTING or CHANGING_TITLE and reports PLAYING to BDJManager.
		setLifecycleRunningState(LifecycleState.PLAYING);
		Log.info(ENTNAME,"Title with titlenr ="+title+" started");
        if (autoFinishTitle) {
        	ActionExecutionThread.setInformStop(true);
        }
		
    }

    

    


    /**
     * check if an xlet could be started
     * @return true if it is allowed to start an xlet
     */
    boolean canStartXlet() {
        // Xlets may start in every other state, for example STARTING, PLAYING, CHANGING_TITLE,
        // PREPARING and PREPARED.
        if (lifecycleState==LifecycleState.IDLE || lifecycleState==LifecycleState.STOPPING ||
            lifecycleState==LifecycleState.STOPPED_DISPOSED || lifecycleState==LifecycleState.DESTROYED ||
            lifecycleState==LifecycleState.FINISHED_CLEANUP) {
            return false;
        }
        return true;
    }


    /**
     * @param appList list of BDJAppData
     * @return list of new applications that have to be auto started
     */
    List createDatabase(List appList) {
        // An AppID not yet in the database gets a new Application proxy. Only such new ids are
        // checked for autostart. A known id keeps its proxy, and that proxy is updated with the
        // new context and class path. Example: A is new and autostart, B is already known and
        // autostart; both go into the database, but only [A] is returned.
        DBEntry entry;
        AppID id;
        Application proxy;
        List newSetOfAppAttr=new ArrayList();
        List list=new ArrayList();
        
        for(Iterator it=appList.iterator();it.hasNext();) {
            BDJAppData appData=(BDJAppData)it.next();
            AppAttributesImpl appAttr=(AppAttributesImpl) appData.getAppAttribute();
            id=appAttr.getIdentifier();
            AppContext context=new AppContext(id,appData.getBaseDirectory());
            
            proxy=null;
            if (!appDB.contains(id)) {
                proxy = new Application(this,id,appData.getClassPath(),appData.getClassName(),context);
                if (appData.isAutostart()) {
                    list.add(id);
                }
            }
            else {
                proxy=(Application)appDB.getAppProxy(id);
                proxy.update(context,appData.getClassPath());
            }
            entry = new DBEntry(proxy,appAttr);
            newSetOfAppAttr.add(entry);
        }
        // Every entry, new or reused, is handed to the database in one call after the loop.
        appDB.addApplications(newSetOfAppAttr);
        return list;
    }


    /**
     * change the lifecycle state if the transition from the current state is allowed
     * @param new_state requested state code (see LifecycleState.getName)
     * @return true if the transition is allowed
     */
    synchronized  boolean setLifecycleRunningState(int new_state) {
        // Synchronized so that checking and changing the state are atomic. IDLE and
        // STOPPED_DISPOSED are accepted from any state; every other target needs one of the listed
        // current states. Example: PLAYING to PREPARING is allowed, but IDLE to PLAYING logs a
        // warning and returns false.
        boolean transition_ok=false;

        switch (new_state) {
        
        case LifecycleState.IDLE:
        	transition_ok = true;
        	break;
        
        case LifecycleState.STARTING:
            transition_ok=(lifecycleState==LifecycleState.IDLE);
            break;
            
        case LifecycleState.PLAYING:
            transition_ok=(lifecycleState==LifecycleState.STARTING ||
                           lifecycleState==LifecycleState.CHANGING_TITLE);
            break;
            
        case LifecycleState.STOPPING:
            transition_ok=(lifecycleState==LifecycleState.PLAYING ||
                           lifecycleState==LifecycleState.IDLE ||
                           lifecycleState==LifecycleState.PREPARED);
            break;

        case LifecycleState.PREPARING:
            transition_ok=(lifecycleState==LifecycleState.PLAYING);
            break;
            
        case LifecycleState.PREPARED:
            transition_ok=(lifecycleState==LifecycleState.PREPARING);
            break;

        case LifecycleState.STOPPING_TITLE_BOUND:
            transition_ok=(lifecycleState==LifecycleState.PLAYING);
            break;

        case LifecycleState.CHANGING_TITLE:
            transition_ok=(lifecycleState==LifecycleState.STOPPED_TITLE_BOUND ||
                           lifecycleState==LifecycleState.STOPPED_DISC_BOUND);
            break;

        case LifecycleState.STOPPED_TITLE_BOUND:
            transition_ok=(lifecycleState==LifecycleState.STOPPING_TITLE_BOUND);
            break;

        case LifecycleState.FINISHED_CLEANUP:
            transition_ok=(lifecycleState==LifecycleState.PLAYING);
            break;

        case LifecycleState.STOPPED_DISPOSED:
            transition_ok=true;
            break;
            
        case LifecycleState.STOPPING_DISC_BOUND:
            transition_ok=(lifecycleState==LifecycleState.PREPARED);
            break;

        case LifecycleState.STOPPED_DISC_BOUND:
            transition_ok=(lifecycleState==LifecycleState.STOPPING_DISC_BOUND);
            break;
            
        default:
            transition_ok=false;
            break;
        }
        if (transition_ok) {
            // Once the state is STOPPED_DISPOSED, an allowed transition still returns true but
            // leaves the state and BDJManager untouched, so the manager stays disposed.
            if (lifecycleState!=LifecycleState.STOPPED_DISPOSED) {
            	lifecycleState=new_state;
                Log.info(ENTNAME,"State of application manager changed to : "+LifecycleState.getName(new_state));
                lifecycleState=new_state;
                
                // Only the settled states IDLE, PLAYING and PREPARED are reported to BDJManager,
                // together with the current title.
                if (new_state==LifecycleState.IDLE ||
                		new_state==LifecycleState.PLAYING ||
                		new_state==LifecycleState.PREPARED )
                	BDJManager.stateChange(new_state,currentTitle);
            }
            return true;
        }
        Log.warning(ENTNAME,"try to change applicationmanager to invalid state. Old="+
                    LifecycleState.getName(lifecycleState)+", new="+LifecycleState.getName(new_state));
        return false;
    }



    /** check if id is in persistent list (title change )
     * @param id id of application under test
     * @param list list of applications to test against
     */
    private boolean isPersistent(AppID id,List list) {
        // A linear search comparing AppIDs with equals against each BDJAppData's identifier; a
        // null list means not persistent.
        boolean persistent=false;
        AppID listID=null;
        if (list==null)
            return persistent;
        Iterator it=list.iterator();
        while(it.hasNext() && !persistent) {
            BDJAppData appData=(BDJAppData) it.next();
            if (appData.getAppAttribute().getIdentifier().equals(id))
                persistent=true;
        }
        if (!persistent)
            return false;
        return true;
    }


    /** check if id is in the newApps list (disc change )
     * @param id id of application under test
     * @param newApps list of applications  on new disc
     */
    private boolean isDiscChangePersistent(AppID id,List newApps) {
		// Like isPersistent, but it logs each step, and a null list logs a warning and counts as
		// not found.
		Log.info(
				ENTNAME,
				"Checking if appID=" + id
						+ " is disc change persistent against a list of "
						+ (newApps == null ? 0 : newApps.size()) + " 'new' applications on new disc");

        boolean found=false;
        AppID listID=null;
        if (newApps==null) {
            Log.warning(ENTNAME,"List of application on new disc is NULL");
            return false;
        }

        Iterator it=newApps.iterator();
        while(it.hasNext() && !found) {
            BDJAppData appData=(BDJAppData) it.next();
            if (appData.getAppAttribute().getIdentifier().equals(id)) {
            	Log.info(ENTNAME,"Application found on new disc");
                found=true;
            }
        }
        if (!found) {
        	Log.info(ENTNAME,"Application not found on new disc");
            return false;
        }
        return true;
    }
    
    
    /**
     * Any value other than the five causes gives "Unknown (n)", for example "Unknown (7)".
     */
    private String getCauseDescr(int cause) {
    	String ret="Unknown ("+cause+")";
    	switch (cause) {
    	case TITLE_CHANGE:
    		ret="Title change";
    		break;
    	case DISC_CHANGE_CONT:
    		ret="Disc inserted (stop application(s) if not signalled in AMT)";
    		break;
    	case DISC_CHANGE_STOP:
    		ret="Disc inserted(stop application(s) since disc doesn't match)";
    		break;
    	case DISC_EJECT:
    		ret="Disc eject (stop disc bound applications)";
    		break;
       	case BDJ_STOP:
    		ret="Stop BDJ title";
    		break;
    	}
    	return ret;
    }


    /**
     * @param newApps list of applications that may be kept running; other running applications are stopped
     *
     * hier beslissen voor welke applicaties we dood gaan
     */
    void stopTitle(boolean restart, int cause, List newApps) {
    	
		// For each cause: enter a stopping state, run stop, then enter the settled state. If the
		// first transition is refused, the method returns at once, and no jars are published and
		// no class loaders are closed.
		Log.info(ENTNAME,"Stopping playing BDJ title due to "+getCauseDescr(cause));

    	
        // Cleared first, so no auto-finish handling fires while applications are being stopped.
        autoFinishTitle=false;
		ActionExecutionThread.setInformStop(false);
        
        switch(cause) {
        case TITLE_CHANGE:
        	if(setLifecycleRunningState(LifecycleState.STOPPING_TITLE_BOUND)) {
        		// The playlist list and access-to-all flag come from the BDJO of the title about
        		// to start, and they go to the title context with the stop.
        		BDJPlayListData data = BDJManager.getInstance().getNewTitleBDJOControl().getBDJPlayListData();
        		stop(cause,newApps,data.getListOfPlayListFileName(),data.getAccessToAllFlag());
        		setLifecycleRunningState(LifecycleState.STOPPED_TITLE_BOUND);
        	}
        	else
        		return;
        	break;
        case DISC_CHANGE_CONT:
        	if(setLifecycleRunningState(LifecycleState.STOPPING_DISC_BOUND)) {
        		stop(cause, newApps,new Vector(),false);
        		setLifecycleRunningState(LifecycleState.STOPPED_DISC_BOUND);
        	}
        	else
        		return;
        	break;
        case DISC_CHANGE_STOP:
        	if(setLifecycleRunningState(LifecycleState.STOPPING_DISC_BOUND)) {
        		stop(cause,newApps,new Vector(),false);
        		setLifecycleRunningState(LifecycleState.STOPPED_DISC_BOUND);
	        }
        	else
        		return;
        	break;
        case DISC_EJECT:
        	// PREPARING is only allowed from PLAYING. After the stop, the state becomes PREPARED
        	// while the action execution thread is still running, or IDLE when it is not.
        	if (setLifecycleRunningState(LifecycleState.PREPARING)) {
        		stop(cause,new Vector(),new Vector(),false);
        		if (ActionExecutionThread.isRunning()) {
        			setLifecycleRunningState(LifecycleState.PREPARED);
        		}
        		else {
        			setLifecycleRunningState(LifecycleState.IDLE);
        		}
        	}
        	else 
        		return;
        	break;
        case BDJ_STOP:
        	// STOPPING is allowed from PLAYING, IDLE or PREPARED. The list of applications to keep
        	// is null, since a BDJ stop stops them all.
        	if(setLifecycleRunningState(LifecycleState.STOPPING)) {
	        	stop(cause,null,new Vector(),false);
				Log.debug(ENTNAME,"Title stopped, changing lifecycle state");
	        	setLifecycleRunningState(LifecycleState.IDLE);
        	}
        	else
        		return;
        	break;
        }
        
        
        // After a title change, jars not used by the running applications are unmounted. Other
        // causes pass an empty enumeration, so JarInfoManager gets an empty array of running
        // applications.
        if (cause == TITLE_CHANGE) {
        	// publish the jars not used by the running applications
            publishUnusedJars(appDB.getAppIDs(runningApplicationsFilter));
            // close the class loaders of the applications that are not persistent
			for (Enumeration e = appDB.getAppIDs(currentServiceFilter); e
					.hasMoreElements();) {
				// For each application of the current service that has a BDJClassLoader, the
				// loader is closed unless the id is in newApps. Applications kept across the title
				// change keep their classes.
				AppID id = (AppID) e.nextElement();
				Application proxy = (Application) appDB.getAppProxy(id);
				if (proxy != null) {
					ClassLoader loader = proxy.getClassLoader();
					if (loader instanceof BDJClassLoader) {
						if(cause==TITLE_CHANGE && isPersistent(id,newApps)){
							Log.debug(ENTNAME,"Not destroying persistent appid:"+id);
							continue;
						}
						((BDJClassLoader)loader).close();
					} else {
						Log
								.warning(ENTNAME,
										"Classloader not BDJClassLoader");
					}
				} else {
					Log.warning(ENTNAME,
							"Application not found in database");
				}
			}
        } else {
            publishUnusedJars(new Vector().elements());
        }

		if (cause == ApplicationManager.BDJ_STOP)
			Log.info(ENTNAME, "BDJ Title stopped");
		else
			Log.info(ENTNAME, "Stopped applications due to "
					+ getCauseDescr(cause));
        autoFinishTitle=false;
        
    }
    
    /**
     * Builds two lists: artefactIds, the ids handed to the title context, and defered, the proxies
     * whose deletion is awaited. Each application in the database is checked once for the given
     * cause.
     */
    private void stop(int cause, List newApps,List tobeParsed, boolean accessToAll) {
        if (appDB == null)
          return;
        
        int total=0;
        List defered=new ArrayList();
        List artefactIds=new ArrayList();
        boolean discChangePersistent;
        
        for(Iterator it=appDB.getAppAttributes().iterator();it.hasNext();) {
            total++;
            AppAttributes appAttr=(AppAttributes)it.next();
            AppID identifier=appAttr.getIdentifier();
            // A missing proxy counts as not active, so it is never kept on the grounds of being
            // active.
            AppProxy pr=appDB.getAppProxy(identifier);
            Application proxy=(Application)pr;
            boolean donot_destroy=false;
    		Log.debug(ENTNAME,"Evaluating for stop:"+identifier+", isServiceBound="+appAttr.getIsServiceBound()+", identifier ="+appAttr.getIdentifier());
            
            switch (cause) {
            // Kept only when it is active, its getIsServiceBound is false and its id is in
            // newApps. Example: an active app with getIsServiceBound true is stopped even if
            // newApps lists it.
            case TITLE_CHANGE:
            	boolean appActive = isApplicationActive(pr);
            	boolean isAllowedToRun = appAttr.getIsServiceBound();
            	if (appActive && !isAllowedToRun) {
            		Log.info(ENTNAME, "Application " + identifier
							+ " is active and serviceUnbound");
					if (isPersistent(identifier,newApps)) {
						Log.info(ENTNAME, "Application " + identifier
								+ " is persistent");
						donot_destroy = true;
					}
			    }
            	
            	// apps that are persistent are not destroyed
            	if (isNotPersistent(donot_destroy)) {
            		artefactIds.add(identifier);
            		defered.add(proxy);
            	}
            	break;
           // Kept when it is active and its id is also signalled on the new disc; inactive
           // applications are always stopped.
           case DISC_CHANGE_CONT:
        	 boolean currentApp = isApplicationActive(pr);
             if (currentApp) {
					Log.info(ENTNAME, "Evaluating app=" + identifier
							+ " for stop");
					discChangePersistent = isDiscChangePersistent(identifier,newApps);
					if (discChangePersistent)
						donot_destroy = true;
             }
			if (isNotPersistent(donot_destroy)) {
				artefactIds.add(identifier);
				defered.add(proxy);
			}
			break;
           // Every application in the database is stopped, whatever its state.
           case DISC_CHANGE_STOP:
        	   artefactIds.add(identifier);
        	   defered.add(proxy);
			break;
           // Active applications that are not disc bound survive the eject; everything else is
           // stopped.
           case DISC_EJECT:{
				// active applications that are not disc bound are kept
        	   		boolean isActive=isApplicationActive(pr);
					if (isActive&&!appAttr.isDiscBound())
						donot_destroy=true;

					// apps that are persistent are not evaluated for
					// removal:
					if (isNotPersistent(donot_destroy)) {
						artefactIds.add(identifier);
						defered.add(proxy);
					}
					if(isActive){
						Log.info(ENTNAME,"Evaluate "+identifier+" as persistent="+donot_destroy+", isDiscBound="+appAttr.isDiscBound());
					}
				}
				break;
           case BDJ_STOP:
        	   artefactIds.add(identifier);
        	   defered.add(proxy);
        	   break;
			}
		}

		// Only logs the chosen ids before the stop request.
		for (Iterator it = artefactIds.iterator(); it.hasNext();) {
			AppID id = (AppID)it.next();
			Log.debug(ENTNAME,"Going to stop "+id);
		}
        
        //fire destroy only to object that does *not* has to remain (being
        // persistent)
        try {
        	Log.info(ENTNAME,"Stopping "+artefactIds.size()+" applications"+" out of "+total+" total");
			profile("request to stop : "+ artefactIds.size()+ " applications");
			
			Log.debug(ENTNAME,"Title context: Stopping title invoked");
            // tobeParsed is copied into a new Vector before it is handed over. titleStop is true
            // only for a title change.
            TitleContextImpl context = (TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0];
            
            boolean titleStop = false;
			if (cause == TITLE_CHANGE)
				titleStop = true;
			context.stopTitleConditional(artefactIds, new Vector(tobeParsed), accessToAll,titleStop);
        	
			Log.debug(ENTNAME,"Title context: Stopping title invoked returned");
            
        } catch (SecurityException e) {
            Log.error(ENTNAME,e,"Security exception while starting the title");                
        } 

		boolean ret = true;
        // A BDJ stop waits for the action execution thread to go idle and, on timeout,
        // force-destroys candidates from the whole database. Other causes poll the deferred
        // proxies and, on timeout, force-destroy only the chosen ids.
        if (cause == ApplicationManager.BDJ_STOP) {
            Log.info(ENTNAME,"Waiting till xlets are stopped");
            boolean removed=waitTillStopped();
			if (!removed) {
				forceStopXlets(true, null);
			}
        } else {
            Log.info(ENTNAME,"Waiting till xlets are stopped");
            boolean removed=waitTillRemoved(defered);
			if (!removed) {
				forceStopXlets(false, artefactIds);
			}
        }

        // Only a full BDJ stop disposes the action execution thread; every other cause leaves it
        // running for the next title.
        if (cause == ApplicationManager.BDJ_STOP) {
        	// BDJ is stopped: dispose the action execution thread
        	ActionExecutionThread.dispose();
        }
        
        
    }

    /**
     * Stop applications. If all==true, stop all applications; otherwise stop
     * the title bound applications and, if disc==true, also the disc bound ones.
     */
	void stopApplications(boolean all, boolean disc) {

		// An application is stopped when all is true, when getIsServiceBound is true (logged as
		// title bound), or when disc is true and it is disc bound. Example: all=false and
		// disc=true stops an app that is disc bound but not service bound, and keeps one that is
		// neither.
		String options = all ? "ALL" : (disc ? "DISC BOUND" : "TITLE BOUND");
		Log.info(ENTNAME, "Stop applications: " + options);
        int total = 0;
        if (appDB == null) {
			Log
					.error(ENTNAME,
							"Failed to get application database while stopping applications");
			return;
        }

		List removeList = new ArrayList();
		for (Iterator it = appDB.getAppAttributes().iterator(); it.hasNext();) {
			total++;
			AppAttributes appAttr = (AppAttributes) it.next();
			AppID identifier = appAttr.getIdentifier();
			Application proxy = (Application) appDB.getAppProxy(identifier);
			
			boolean stop=false;
			if (all || appAttr.getIsServiceBound() || (disc && appAttr.isDiscBound())) {
				stop=true;
			}
			Log.debug(ENTNAME, "Evaluate to stop application " + identifier + ": titleBound="+appAttr.getIsServiceBound()+", discBound="+appAttr.isDiscBound()+": "
							+ (stop ? "STOP" : "SKIP"));
			if (stop)
				removeList.add(proxy);
		}

		Log.info(ENTNAME, "Stopping " + removeList.size() + " of " + total
				+ " applications:");

		// Every chosen proxy is asked to remove itself before any waiting starts, so their stops
		// can run in parallel. The wait and the forced stop only cover these proxies.
		if (removeList.size() > 0) {
			Iterator it = removeList.iterator();
			while (it.hasNext()) {
				Application proxy = (Application) it.next();
		
				Log.debug(ENTNAME, "Stop application: "+proxy.getAppID());
				proxy.remove();
	        }
	        
			// wait on removal of applications
            boolean success=waitTillRemoved(removeList);
            // force xlets at this stage

			if (!success) {
				Log
						.info(ENTNAME,
								"Not all requested aplications were stopped. Forcing stop.");
				it = removeList.iterator();
				List list = new ArrayList();
				while (it.hasNext()) {
					list.add(((Application) it.next()).getAppID());
				}
				forceStopXlets(false, list);
			}
		}
	}

	/**
	 * Active means any state other than NOT_LOADED or DESTROYED, so PAUSED and LOADED applications
	 * count as active. A null proxy logs a warning and gives false.
	 */
	private boolean isApplicationActive(AppProxy pr) {
    	boolean result = false;
    	if (pr != null) {
			int state=pr.getState();
    		result = state!=AppProxy.NOT_LOADED && state!=AppProxy.DESTROYED;
    	} else {
    		Log.warning(ENTNAME, "Unable to retrieve proxy");
    	}
    	return result;
    	
    }

	private boolean isNotPersistent(boolean donot_destroy) {
		return !donot_destroy;
	}

    

    /**
     * Blocks for up to getStopTime on the action execution thread. On timeout, the application and
     * xlet states are logged before returning false.
     */
    private boolean waitTillStopped() {
        Log.warning(ENTNAME,"Stopping title ");
        boolean removed=ActionExecutionThread.waitForIdle(getStopTime());
        if (!removed) {
            //App stopping failed within the stop time. Dump currently running applications and xlet states and continue. 
            dumpApps();
            Log.warning(ENTNAME,"Stopping title failed");
        }
        else {
            Log.warning(ENTNAME, "Stopping title succeeded");
        }
        return removed;
    }

	/**
	 * Polls every 200 ms until every listed application reports deleted or the deadline passes;
	 * with the 30000 ms default that is at most about 150 checks. Interrupts are swallowed and
	 * polling goes on. If the stop time is zero or negative, the loop never runs and false is
	 * returned.
	 */
	private boolean waitTillRemoved(List list) {
		boolean stop = false;
		long time = System.currentTimeMillis() + getStopTime();
		while (!stop && time > System.currentTimeMillis()) {
			stop = allRemoved(list);
			if (!stop) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}

		return stop;
	}

    private boolean allRemoved(List list) {
        boolean ret=true;
        for(Iterator it=list.iterator();it.hasNext();) {
            // Every application is taken from the iterator; once one is found not deleted the
            // result stays false. An empty list counts as all removed.
            ret=((Application)it.next()).isDeleted()&&ret;
        }
        return ret;
    }
    
    /**
     * Logs each application of the current service with its state name, then the counts per state
     * from the action execution thread, indexed by its STATE_ constants.
     */
    private void dumpApps() {
        AppID id;
        AppsDatabase appsDB=AppsDatabase.getAppsDatabase();
        Enumeration enume=appsDB.getAppIDs(new CurrentServiceFilter());
        while(enume.hasMoreElements()) {
            id=(AppID)enume.nextElement();
            if (appsDB!=null) {
                AppProxy proxy=appsDB.getAppProxy(id);
                AppAttributes attr=(AppAttributes)appsDB.getAppAttributes(id);
                if (proxy!=null && attr!=null) {
                    Log.debug(ENTNAME,"Application = "+attr.getIdentifier()+", class="+attr.getClass()+" current state= "+dumpState(proxy.getState()));
                }
            }
        }
        int states[]=ActionExecutionThread.getStates();
        Log.debug(ENTNAME,"Started : "+states[ActionExecutionThread.STATE_STARTED]+", Paused :"+states[ActionExecutionThread.STATE_PAUSED]+
        " , destroyed : "+states[ActionExecutionThread.STATE_DESTROYED]+", loaded "+states[ActionExecutionThread.STATE_LOADED]);
        
        
        
    }
    
    /**
     * Maps AppProxy states, plus DVBJProxy.LOADED, to names for logging; any other value gives
     * "?????".
     */
    private String dumpState(int state) {
        switch(state) {
        case AppProxy.STARTED:
            return "STARTED";
        case AppProxy.DESTROYED:
            return "DESTROYED";
        case AppProxy.NOT_LOADED:
            return "NOT_LOADED";
        case AppProxy.PAUSED:
            return "PAUSED";
        case DVBJProxy.LOADED:
            return "LOADED";
        default:
            break;
        }
        return "?????";
    }

    /**
     * publish unused jars to jarinformationmanager
     * @param runningAppIds enumeration of the AppIDs of the running applications
     */
    private void publishUnusedJars(Enumeration runningAppIds) {
        // Drains the enumeration into an AppID array. An empty enumeration gives an empty array,
        // which still goes to JarInfoManager.
        List list=new Vector();
        if (runningAppIds.hasMoreElements()) {
            for(;runningAppIds.hasMoreElements();) {
                list.add((AppID)runningAppIds.nextElement());
            }
        }
        AppID[] runningAppIdArray=new AppID[list.size()];
        runningAppIdArray=(AppID[]) list.toArray(runningAppIdArray);
        JarInfoManager.unmountUnusedJars(runningAppIdArray);
    }

    /** request to start a title
     */
    public static void requestStartTitle(int title, boolean autoMute) {
        // Only passes the request on to native code through BDJManager; the start itself arrives
        // later through startTitle.
        BDJManager.nativeRequestTitleChange(title,autoMute);
    }

    public static void requestStopTitle() {
        // Passes false to BDJManager.requestStopTitle.
        BDJManager.requestStopTitle(false);
    };
    
    public static int getCurrentTitle() {
        return currentTitle;
    }

    /**
     * set current running title
     */
    public static void setCurrentTitle(int title) {
    	currentTitle=title;
    }

    /**
     * Publish new mountable jars to jarinformationmanager.
     * @param mountableIds list of Id of mountable jars (strings)
     * @param appData list of BDJ application data; applications whose jar is not
     * in the mountable list are ignored
     */ 
    public void publishNewMountableJars(List mountableIds,List appData) {
        // Each id string is parsed as an integer, and a non-numeric one throws
        // NumberFormatException. A repeated id logs a warning and keeps one empty list. Example:
        // ids ["1","2"] and apps A on jar 1 and B on jar 3 give jar 1 with [A] and jar 2 with [],
        // and B is dropped with a warning.
        Map mountables=new HashMap(); /** Integer, ArrayList of AppIDs */
        List appList;
        JarMountInfo[] mountList;
        
        // step 1: create hashtable with jarIDs out of mountable jar stream numbers (from AppCacheInfo).
        for (Iterator it=mountableIds.iterator();it.hasNext();) {
            String streamNr=(String) it.next();
            Integer jarId=new Integer(Integer.parseInt(streamNr));
            if (mountables.get(jarId)==null) {
                mountables.put(jarId,new ArrayList());
            }
            else {
                Log.warning(ENTNAME,"Jar exists multiple times in mountable jar list (appcacheinfo)");
            }
        }
        
        // step 2: add the application ids to the jars described in AppCacheInfo
        for(Iterator it=appData.iterator();it.hasNext();) {
            BDJAppData data = (BDJAppData)it.next();
            Integer jarId=new Integer(data.getJarId());
            AppID id = data.getAppAttribute().getIdentifier();
            
            appList=(List)mountables.get(jarId);
            if (appList==null) {
                Log.warning(ENTNAME,"Base jar defined which is not in mountable jar list :"+jarId);
            }
            else {
                appList.add(id);
            }
        }

        // step 3: create mountable raw array
        mountList =new JarMountInfo[mountables.size()];
        // The array follows the HashMap's key order, not the order of mountableIds.
        int ix=0;
        for(Iterator it=mountables.keySet().iterator();it.hasNext();) {
            Integer jarId=(Integer)it.next();
            List list=(ArrayList) mountables.get(jarId);
            JarMountInfo infoData=new JarMountInfo(jarId,list);
            mountList[ix++]=infoData;
        }
        
        JarInfoManager.setMountableJars(mountList);
    }



    /**
     * Called from the constructor; the database is the platform singleton cast to
     * AppsDatabaseImpl.
     */
    private synchronized void initialize() {
        autoFinishTitle=false;
        appDB=(AppsDatabaseImpl)org.dvb.application.AppsDatabase.getAppsDatabase();
        runningApplicationsFilter=new RunningApplicationsFilter();
        currentServiceFilter=new CurrentServiceFilter();
        
    }
    /**
     * Disposes the database and the action execution thread. The title context and factory are
     * destroyed only if a title was ever started, since only then was a context created.
     */
    void dispose() {
        if (appDB!=null) {
            appDB.dispose();
            appDB=null;
        }
        ActionExecutionThread.dispose();
        if (hasStartedOnce) {
        	TitleContextImpl titleContext = (TitleContextImpl) ServiceContextFactory
			.getInstance().getServiceContexts()[0];
        	if (titleContext!=null)
        		titleContext.destroy();
    		ServiceContextFactoryImpl.destroy();
    		hasStartedOnce=false;
        }
    }

	/**
	 * With all=true, the list argument is replaced by every id in the database. Only applications
	 * marked willBeDeleted are forced: xletDestroyed is called with a REMOVE_XLET action. A
	 * failure is logged for that id and the loop goes on to the rest.
	 */
	private void forceStopXlets(boolean all, List list) {

		if (all) {
			list = appDB.getAppIDs();
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			AppID id = (AppID) it.next();
			Application appl = appDB.getApplication(id);
			if (appl != null && appl.willBeDeleted()) {
				Log.warning(ENTNAME, "force destroy xlet " + id + "("
						+ appl.getClassName() + ")");
				XletAction action = new XletAction(appl,
						XletAction.REMOVE_XLET);
				try {
					appl.xletDestroyed(action);
				} catch (Exception e) {
					Log.error(ENTNAME,"force xletDestroyed for appID= " + id
							+ ", failed due to " +e.getMessage());
				}
			}
		}
	}
    
    private int getStopTime() {
    	// The stop time is in milliseconds, read from the system property
    	// philips.bluray.title.stoptime. It falls back to 30000 (30 s) when the property is
    	// missing or not an integer.
    	// Read with the platform's rights: an xlet's thread may get here through stopApplication.
    	return ((Integer)AccessController.doPrivileged(new PrivilegedAction() {
    		public Object run() {
    			return Integer.getInteger("philips.bluray.title.stoptime", 30000);
    		}
    	})).intValue();
    }
}
