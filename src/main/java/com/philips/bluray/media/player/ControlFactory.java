/*
 * Caches the Control objects for a controller under two keys: the requested control name and the
 * name of the implementation class. Several names that resolve to the same class therefore share
 * one instance. getControl checks the name cache, then the map from SupportedControls, then the
 * class cache, and creates a new instance by reflection only when none of these has one.
 * getControls creates an instance for every supported class. All cache access is serialized on
 * CONTROLLOCK, and destroy tears down every created control and empties both maps. The typed
 * getters unwrap the dynamic proxy to reach the underlying GenericControl.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.GenericControl;
import com.philips.bluray.media.controls.SupportedControls;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.media.Control;
import javax.media.Controller;
import javax.tv.media.AWTVideoSizeControl;

import org.bluray.media.PlaybackControl;
import org.dvb.media.DVBMediaSelectControl;

public final class ControlFactory
{
	private final String ENTNAME = getClass().getName();

	/**
	 * Requested control name to its Control proxy; only getControl fills it, and it is not keyed
	 * by controller.
	 */
	private final Map controls = new HashMap();

	/**
	 * Implementation class name to the one proxy created for that class, shared by every name that
	 * maps to it and by getControls.
	 */
	private final Map controlObjects = new HashMap();

	private final Object CONTROLLOCK = new Object();

	/**
	 * Total milliseconds spent in createControl by all factory instances, used only in the debug
	 * log.
	 */
	private static long cumulativeTime;
	
	static {
		cumulativeTime = 0L;
	}
	
	/**
	 * Returns null when the controller has no supported-controls map, when the name is not in that
	 * map, or when creation fails. A failed creation is not cached, so the next call tries again.
	 */
	public Control getControl(Controller controller, String control)
	{
		synchronized(CONTROLLOCK) {
			Control c;
			String impClassName;
			
			// The name cache is consulted before the controller, so a hit returns the cached
			// control whatever controller is passed.
			c = (Control)this.controls.get(control);
			if (c != null)
				return c;
	
			Map supportedControls = getSupportedControls(controller);
			if (supportedControls == null) {
				return null;
			}
			impClassName = (String)supportedControls.get(control);
	
			if (impClassName == null) {
				return null;
			}
	
			// Another name may already have created this class; reuse it and record it under this
			// name so the next lookup hits the first map.
			c = (Control)this.controlObjects.get(impClassName);
			if (c != null) {
				this.controls.put(control, c);
			}
			else {
				c = createControl(controller, impClassName);
				if (c != null) {
					this.controlObjects.put(impClassName, c);
					this.controls.put(control, c);
				}
			}
	
			return c;
		}
	}

	/**
	 * Creates a proxy for each distinct supported class not yet created, then returns the whole
	 * class cache. It does not update the name cache.
	 */
	public Control[] getControls(Controller controller)
	{
		Control[] cs;
	
		synchronized(CONTROLLOCK) {
			Map supportedControls = getSupportedControls(controller);
			Collection sc = supportedControls.values();

			// The set removes duplicate class names, so a class mapped from several names is
			// created only once.
			Set controlList = new HashSet();
			controlList.addAll(sc);
			for (Iterator it = controlList.iterator(); it.hasNext();) {
				String className = (String)it.next();
				if (this.controlObjects.get(className) == null) {
					Control comp = createControl(controller, className);
					if (comp != null)
						this.controlObjects.put(className, comp);
				}
			}
	
			// Built from controlObjects rather than from the supported map, so the array also
			// holds proxies that getControl created earlier.
			cs = (Control[])this.controlObjects.values().toArray(new Control[this.controlObjects.values().size()]);
		}
		return cs;
	}

	public DVBMediaSelectControl getDVBMediaSelectControl(Controller controller)
	{
		// getControl returns a java.lang.reflect.Proxy whose handler is a ControlProxy; the
		// handler holds the real control, which is what gets cast.
		return (DVBMediaSelectControl) ((ControlProxy) Proxy.getInvocationHandler(getControl(controller, org.dvb.media.DVBMediaSelectControl.class.getName()))).getControl();
	}

	public PlaybackControl getPlaybackControl(Controller controller)
	{
		return (PlaybackControl) ((ControlProxy) Proxy.getInvocationHandler(getControl(controller, org.bluray.media.PlaybackControl.class.getName()))).getControl();
	}

	public AWTVideoSizeControl getAWTVideoSizeControl(Controller controller) {
		Control c = getControl(controller, javax.tv.media.AWTVideoSizeControl.class.getName());
		
		ControlProxy cp = (ControlProxy)Proxy.getInvocationHandler(c);
		GenericControl hc = cp.getControl();
		return (javax.tv.media.AWTVideoSizeControl) hc;
	}

	// release all controls and clean up
	public void destroy()
	{
		synchronized(CONTROLLOCK) {
			Log.debug(ENTNAME, "destroying "+this.controlObjects.size()+" controls");
			// destroy is called on each underlying GenericControl, not on its proxy wrapper.
			for (Iterator it = this.controlObjects.values().iterator(); it.hasNext();)
			{
				Control c = (Control)it.next();
				ControlProxy cp = (ControlProxy)Proxy.getInvocationHandler(c);
				Log.debug(ENTNAME, "destroying control "+cp.getControl().getClass().getName());
				cp.getControl().destroy();
			}
			// After both maps are cleared, a later getControl builds fresh instances.
			this.controls.clear();
			this.controlObjects.clear();
			Log.debug(ENTNAME, "finished destroying controls");
		}
	}

	/**
	 * Any of the five caught reflection exceptions is logged and yields null; other runtime
	 * exceptions propagate to the caller. The finally block times every attempt, success or
	 * failure.
	 */
	private Control createControl(Controller controller, String className)
	{
		Exception failure = null;
		long time = System.currentTimeMillis();
		try {
			GenericControl c = createControlInstance(controller, getClass(className));
			return ControlProxy.newInstance(c);
		}
		catch(InstantiationException e) {
			failure = e;
		}
		catch(IllegalAccessException e) {
			failure = e;
		}
		catch(ClassNotFoundException e) {
			failure = e;
		}
		catch(IllegalArgumentException e) {
			failure = e;
		}
		catch(InvocationTargetException e) {
			failure = e;
		}
		finally {
			time = System.currentTimeMillis()-time;
			cumulativeTime += time;
			Log.debug(ENTNAME,"createControl() took "+time+" msec ("+cumulativeTime+" msec cumulative)");
		}
		Log.error(ENTNAME, failure, "Can't instantiate Control implementation "+className);
		return null;
	}

	/**
	 * Prefers a public constructor taking the Handler class and passes the controller to it. Falls
	 * back to the no-argument constructor when no such constructor exists.
	 */
	private GenericControl createControlInstance(Controller controller, Class controlClass)
		throws InstantiationException, IllegalAccessException, InvocationTargetException
	{
		try {
			Constructor handlerCon = controlClass.getConstructor(new Class[] {
				com.philips.bluray.media.support.player.Handler.class
			});
			// The controller is passed to a constructor declared with a Handler parameter; if it
			// is not a Handler, newInstance throws IllegalArgumentException, which createControl
			// catches.
			return (GenericControl)handlerCon.newInstance(new Object[] { controller });
		}
		catch(NoSuchMethodException e) {
			// Class.newInstance needs an accessible no-argument constructor, otherwise it throws
			// InstantiationException or IllegalAccessException.
			return (GenericControl)controlClass.newInstance();
		}
	}

	protected Map getSupportedControls(Controller controller)
	{
		// A null result means the controller has no controls, and getControl returns null.
		return SupportedControls.getSupportedControls(controller);
	}

	protected Class getClass(String className)
		throws ClassNotFoundException
	{
		return Class.forName(className);
	}
}
