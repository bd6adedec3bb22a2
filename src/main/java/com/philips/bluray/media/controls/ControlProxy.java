package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.media.Control;

/**
 * The ControlProxy class is the DynamicProxy for the ControlSupport classes
 * to prevent the use of native libraries when the player is not active.
 * Only {@link DVBMediaSelectControlImpl} is allowed to use native
 * functionalities when the player is not active.
 */
public class ControlProxy implements InvocationHandler
{
  /**
   * The name of this entity which will appear in the logging.
   */
  private static final String ENT_NAME =
        ControlProxy.class.getName();
 
  /**
   * The control to which this proxy should act.
   */
  private GenericControl control = null;
  
  /**
   * Creates a new proxy instance which will act on the given control.
   * @param control The control on which this proxy should act.
   * @return A new instance of this dynamic proxy.
   */
  public static Control newInstance( GenericControl control )
  {
    // Only interfaces declared directly on the control's own class are proxied, not those
    // inherited from superclasses. One of them must extend Control, or the cast fails.
    return ((Control) Proxy.newProxyInstance(
    		control.getClass().getClassLoader(),
    		control.getClass().getInterfaces(),
    		new ControlProxy( control )));
  }

  /**
   * Creates a new proxy instance which will act on the given control.
   * @param control The control on which this proxy should act.
   * @param iface the interface the proxy should implement.
   * @return A new instance of this dynamic proxy.
   */
  public static Control newInstance( GenericControl control, Class iface )
  {
    return ( ( Control ) Proxy.newProxyInstance(
    		control.getClass().getClassLoader(),
    		new Class[] { iface },
    		new ControlProxy( control )));
  }

    /**
     * Creates a new proxy instance which will act on the given control and implement the given interfaces.
	   * @param control The control on which this proxy should act.
     * @param interfaces array of interfaces the proxy should implement.
     * @return A new instance of this dynamic proxy.
     */
	public static Control newInstance( GenericControl control, Class[] interfaces )
	{
		return ( ( Control ) Proxy.newProxyInstance(
		        control.getClass().getClassLoader(),
		        interfaces,
		        new ControlProxy( control )));
	}

    /**
     * Constructor.
     * @param control the control on which this proxy should act.
     */
    private ControlProxy( GenericControl control )
    {
      this.control = control;
    }
    
    /**
     * Returns the control behind the proxy
     * @return the GenericControl implementation behind the proxy
     */
    public GenericControl getControl()
    {
        return control;
    }

    /**
     * Invoke is the Implementation of the InvocationHandler which checks
     * if the player is active before calling the method. If the player 
     * is not active then it does not call the method.
     * @param proxy The object on which the method should be called.
     * @param method The method which should be called.
     * @param args The array with arguments which should be used for the method
     * @return The return value for the called method
     * @throws Throwable Can be any exception thrown by the method itself
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        Object result = null;
        boolean callGotException = false;
        try
        {
            Log.debug(ENT_NAME, "ControlProxy: " + "before method "
				      + method.getName() + " arguments " + args);
            // Object methods always reach the control, so a proxy can still be logged, compared
            // and hashed while the player is inactive.
            if (    "toString".equals(method.getName()) ||
                    "equals".equals(method.getName()) ||
                    "hashCode".equals(method.getName()) ||
                    "getClass".equals(method.getName()))
            {
                result = method.invoke(control, args);
            }
            else if (control instanceof DVBMediaSelectControlImpl)
            {
                // Media select controls are forwarded even when the player is inactive.
                result = method.invoke(control, args);
            }
            else if (control.isPlayerActive())
            {
                result = method.invoke( control, args );
            }
        }
        catch ( InvocationTargetException e )
        {
            callGotException = true;
            // The control's own exception is rethrown unwrapped, so callers see exactly what the
            // control threw.
            throw e.getTargetException();
        }
        catch ( Exception e )
        {
            callGotException = true;
            // Reflection failures such as illegal access or bad arguments become a
            // RuntimeException carrying only the message.
            throw new RuntimeException(
                    "unexpected invocation exception: " + e.getMessage() );
        }
        finally
        {
            if (callGotException)
            {
                Log.debug(ENT_NAME, "ControlProxy: " + "after method "
        				+ method.getName() + " arguments " + args
        				+ ", returning exception");
            }
            else if ((result == null) && method.getReturnType().isPrimitive())
            {
                Log.debug(ENT_NAME, "ControlProxy: " + "after method "
        				+ method.getName() + " arguments " + args
        				+ ", returning result: " + (0));
            }
            else
            {
                Log.debug(ENT_NAME, "ControlProxy: " + "after method "
        				+ method.getName() + " arguments " + args
        				+ ", returning result: " + result );
            }
        }
        // A proxy returning null for a primitive return type throws NullPointerException, so
        // skipped calls get a zero value instead. void also counts as primitive here; it matches
        // no branch and null is returned, which is allowed for void.
        if ((result == null) && method.getReturnType().isPrimitive())
        {
            return convertPrimitiveToWrapper(method.getReturnType());
        }
        else
        {
            return result;
        }
    }

    private Object convertPrimitiveToWrapper(Class primitiveType)
    {
    Object result = null;
    String type = primitiveType.getName();
        if ("boolean".equals(type))
        {
            result = Boolean.FALSE;
        }
        else if ("char".equals(type))
        {
            // The default char is the digit '0', not the zero character.
            result = new Character('0');
        }
        else if ("byte".equals(type))
        {
            result = new Byte("0");
        }
        else if ("short".equals(type))
        {
            result = new Short("0");
        }
        else if ("int".equals(type))
        {
            result = new Integer(0);
        }
        else if ("long".equals(type))
        {
            result = new Long(0);
        }
        else if ("float".equals(type))
        {
            result = new Float(0);
        }
        else if ("double".equals(type))
        {
            result = new Double(0);
        }
        return result;
    }
}
