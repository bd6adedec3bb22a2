/*
 * Player's stand-in (host): not part of the platform. Native event queue of the player: natives
 * of com.philips.util.nativeevents, and posting of events to the enabled postEvent methods.
 */
package bdjhost;

import com.philips.util.nativeevents.DefaultNativeEventQueue;

import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

/**
 * Keeps each enabled event's object and postEvent method and one queue of posted events, which
 * nativeProcess delivers on the platform's queue thread until nativeStop.
 */
public class Events {

    /** Event name to Object[] {object, postEvent Method}. */
    private static final Map enabled = new HashMap();

    /** Posted events not yet delivered, each Object[] {object, Method, arguments}. */
    private static final LinkedList queue = new LinkedList();

    private static boolean running = false;

    // NativeEventManager

    public static void nativeInit() {
        // The queue registers itself with NativeEventManager in its constructor.
        new DefaultNativeEventQueue(0);
    }

    public static void nativeDestroy() {
        synchronized (queue) {
            queue.clear();
        }
        Host.out("native events destroyed");
    }

    // DefaultNativeEventQueue

    public static void initIDs() {
    }

    public static void nativeStart(int index) {
        synchronized (queue) {
            running = true;
        }
    }

    public static void nativeStop(int index) {
        synchronized (queue) {
            running = false;
            queue.notifyAll();
        }
    }

    public static void nativeFlush(int index) {
        synchronized (queue) {
            queue.clear();
        }
    }

    public static void nativeProcess(int index) {
        while (true) {
            Object[] e;
            synchronized (queue) {
                while (running && queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                e = (Object[]) queue.removeFirst();
            }
            try {
                ((Method) e[1]).invoke(e[0], (Object[]) e[2]);
            } catch (InvocationTargetException ite) {
                ite.getTargetException().printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
        }
    }

    // NativeEventHandler

    public static void nativeEnableEvent(String name, Object target, Method postEvent) {
        postEvent.setAccessible(true);
        synchronized (enabled) {
            enabled.put(name, new Object[] {target, postEvent});
        }
    }

    public static void nativeDisableEvent(String name) {
        synchronized (enabled) {
            enabled.remove(name);
        }
    }

    /** Queues an event for delivery; false when no one has enabled it. */
    static boolean post(String name, Object[] args) {
        Object[] h;
        synchronized (enabled) {
            h = (Object[]) enabled.get(name);
        }
        if (h == null) {
            return false;
        }
        synchronized (queue) {
            queue.addLast(new Object[] {h[0], h[1], args});
            queue.notifyAll();
        }
        return true;
    }

    /** Console "post": arguments converted to the postEvent parameter types. */
    static void postWords(String name, String[] words) {
        Method m;
        synchronized (enabled) {
            Object[] h = (Object[]) enabled.get(name);
            m = h == null ? null : (Method) h[1];
        }
        if (m == null) {
            Host.out("event " + name + " is not enabled; enabled: " + names());
            return;
        }
        Class[] p = m.getParameterTypes();
        if (p.length != words.length) {
            Host.out("event " + name + " takes " + Host.descriptor(p, 0));
            return;
        }
        Object[] args = new Object[p.length];
        for (int i = 0; i < p.length; i++) {
            args[i] = convert(p[i], words[i]);
        }
        post(name, args);
    }

    private static Object convert(Class c, String s) {
        if (c == Integer.TYPE) {
            return Integer.decode(s);
        } else if (c == Long.TYPE) {
            return Long.decode(s);
        } else if (c == Float.TYPE) {
            return Float.valueOf(s);
        } else if (c == Double.TYPE) {
            return Double.valueOf(s);
        } else if (c == Boolean.TYPE) {
            return Boolean.valueOf(s);
        } else if (c == Byte.TYPE) {
            return Byte.decode(s);
        } else if (c == Short.TYPE) {
            return Short.decode(s);
        } else if (c == Character.TYPE) {
            return new Character(s.length() == 1 ? s.charAt(0) : (char) Integer.decode(s).intValue());
        }
        return s;
    }

    /** A remote key pressed and released, as the player's remote control sends it. */
    static void key(int code) {
        Integer k = new Integer(code);
        Character none = new Character(KeyEvent.CHAR_UNDEFINED);
        boolean ok = post("misc_userEvent", new Object[] {new Integer(KeyEvent.KEY_PRESSED), new Integer(0), k, none});
        post("misc_userEvent", new Object[] {new Integer(KeyEvent.KEY_RELEASED), new Integer(0), k, none});
        if (!ok) {
            Host.out("event misc_userEvent is not enabled");
        }
    }

    static String names() {
        synchronized (enabled) {
            return new ArrayList(new TreeSet(enabled.keySet())).toString();
        }
    }
}
