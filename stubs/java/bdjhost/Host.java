/*
 * Player's stand-in (host): not part of the platform. The native player that runs the platform
 * is not available, so this package plays its part: the JNI library built from stubs/ forwards
 * every native method to Host.call, which runs the Java handler of the native's area.
 */
package bdjhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Dispatches natives to handlers, prints the host's lines and reads the console.
 * A native of class a.b.C is handled by a public static method of the area class that the first
 * matching prefix of AREAS names. The method is named C_name (where two natives of an area share a
 * name) or name, and takes the native's parameters; for an instance native it may take the object
 * first.
 */
public class Host {

    private static final String[][] AREAS = {
        {"com.philips.util.nativeevents.", "Events"},
        {"com.philips.bluray.application.", "Lifecycle"},
        {"com.philips.bluray.logger.", "Lifecycle"},
        {"com.philips.bluray.security.", "Lifecycle"},
        {"com.philips.bluray.ti.", "Disc"},
        {"org.bluray.ti.", "Disc"},
        {"com.philips.bluray.system.", "Registers"},
        {"org.bluray.system.", "Registers"},
        {"org.bluray.bdplus.", "Registers"},
        {"com.philips.bluray.media.content.video.dvb.mpeg.drip.", "Drip"},
        {"com.philips.bluray.media.controls.DripFeed", "Drip"},
        {"com.philips.bluray.media.content.audio.", "Sound"},
        {"com.philips.bluray.media.util.NativeCopier", "Sound"},
        {"com.philips.bluray.media.controls.InteractiveAudio", "Sound"},
        {"com.philips.bluray.media.", "Video"},
        {"com.philips.bluray.graphics.", "Screen"},
        {"com.philips.bluray.ui.", "Screen"},
        {"com.philips.bluray.io.", "Storage"},
        {"org.bluray.storage.", "Storage"},
        {"org.bluray.vfs.", "Storage"},
        {"org.dvb.", "Storage"},
        {"com.jalbevio.", "Storage"},
    };

    /** Native key (class.name+signature) to its handler Method, or to the key when there is none. */
    private static final Map handlers = new HashMap();

    /**
     * Called by every JNI trampoline with the native's class, name and signature, the object for an
     * instance native (null for a static one) and the boxed arguments.
     */
    public static Object call(String className, String name, String sig, Object self, Object[] args)
            throws Throwable {
        final Method m = find(className, name, sig, self != null);
        if (m == null) {
            out("no handler for native " + className + "." + name + sig);
            throw new UnsatisfiedLinkError("host has no handler for " + className + "." + name + sig);
        }
        final Object[] a;
        if (m.getParameterTypes().length > args.length) {
            a = new Object[args.length + 1];
            a[0] = self;
            System.arraycopy(args, 0, a, 1, args.length);
        } else {
            a = args;
        }
        // The host acts with its own rights, whoever (e.g. an xlet) called the native.
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    return m.invoke(null, a);
                }
            });
        } catch (PrivilegedActionException e) {
            Throwable t = e.getException();
            if (t instanceof InvocationTargetException) {
                throw ((InvocationTargetException) t).getTargetException();
            }
            throw t;
        }
    }

    private static synchronized Method find(String className, String name, String sig, boolean instance) {
        String key = className + "." + name + sig;
        Object o = handlers.get(key);
        if (o == null) {
            o = key;
            Class area = null;
            for (int i = 0; i < AREAS.length && area == null; i++) {
                if (className.startsWith(AREAS[i][0])) {
                    try {
                        area = Class.forName("bdjhost." + AREAS[i][1]);
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.toString());
                    }
                }
            }
            String simple = className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
            String params = sig.substring(0, sig.indexOf(')') + 1);
            Method[] ms = area == null ? new Method[0] : area.getMethods();
            for (int pass = 0; pass < 2 && o == key; pass++) {
                String want = pass == 0 ? simple + "_" + name : name;
                for (int i = 0; i < ms.length; i++) {
                    Class[] p = ms[i].getParameterTypes();
                    if (ms[i].getName().equals(want) && Modifier.isStatic(ms[i].getModifiers())
                            && (params.equals(descriptor(p, 0))
                                || (instance && p.length > 0 && params.equals(descriptor(p, 1))))) {
                        o = ms[i];
                    }
                }
            }
            handlers.put(key, o);
        }
        return o instanceof Method ? (Method) o : null;
    }

    /** JNI descriptor "(...)" of the parameter types from index first on. */
    static String descriptor(Class[] p, int first) {
        StringBuffer b = new StringBuffer("(");
        for (int i = first; i < p.length; i++) {
            b.append(descriptor(p[i]));
        }
        return b.append(')').toString();
    }

    static String descriptor(Class c) {
        if (c.isArray()) {
            return "[" + descriptor(c.getComponentType());
        }
        if (!c.isPrimitive()) {
            return "L" + c.getName().replace('.', '/') + ";";
        }
        String[] prim = {"int", "I", "long", "J", "boolean", "Z", "float", "F", "double", "D",
                         "byte", "B", "char", "C", "short", "S", "void", "V"};
        for (int i = 0; i < prim.length; i += 2) {
            if (prim[i].equals(c.getName())) {
                return prim[i + 1];
            }
        }
        throw new IllegalArgumentException(c.getName());
    }

    /** Builds an object of a platform class whose constructor may not be public (native does so too). */
    static Object make(String className, Object[] args) {
        try {
            Constructor[] cs = Class.forName(className).getDeclaredConstructors();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i].getParameterTypes().length == args.length) {
                    cs[i].setAccessible(true);
                    try {
                        return cs[i].newInstance(args);
                    } catch (IllegalArgumentException wrongTypes) {
                        // try the next constructor
                    }
                }
            }
            throw new IllegalArgumentException("no constructor for these arguments in " + className);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getTargetException().toString());
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Calls a static method of a platform class that may not be public. */
    static Object callStatic(String className, String name, Class[] types, Object[] args) {
        try {
            Method m = Class.forName(className).getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getTargetException().toString());
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** One line on standard output for what the platform tells the player. */
    static void out(String line) {
        print("host: " + line);
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static String list(int[] a) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; a != null && i < a.length; i++) {
            b.append(i == 0 ? "" : " ").append(a[i]);
        }
        return b.toString();
    }

    /** Called by JNI_OnLoad: starts the console on standard input. */
    public static void start() {
        Thread t = new Thread("host console") {
            public void run() {
                console();
            }
        };
        // A daemon, so the platform's teardown does not wait for input.
        t.setDaemon(true);
        t.start();
    }

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line);
                String[] w = new String[st.countTokens()];
                for (int i = 0; i < w.length; i++) {
                    w[i] = st.nextToken();
                }
                try {
                    command(w);
                } catch (RuntimeException e) {
                    out("bad command '" + line + "': " + e);
                }
            }
        } catch (java.io.IOException e) {
            out("console: " + e);
        }
    }

    private static void command(String[] w) {
        if (w.length == 0) {
            return;
        }
        if (w[0].equals("jpi") && (w.length == 4 || w.length == 5)) {
            Lifecycle.command(Integer.decode(w[1]).intValue(), Integer.decode(w[2]).intValue(),
                    Integer.decode(w[3]).intValue(), w.length == 5 && !w[4].equals("0") && !w[4].equals("false"));
        } else if (w[0].equals("key") && w.length == 2) {
            Events.key(Integer.decode(w[1]).intValue());
        } else if (w[0].equals("psr") && w.length == 3) {
            Registers.change(Integer.decode(w[1]).intValue(), Integer.decode(w[2]).intValue());
        } else if (w[0].equals("post") && w.length >= 2) {
            String[] args = new String[w.length - 2];
            System.arraycopy(w, 2, args, 0, args.length);
            Events.postWords(w[1], args);
        } else {
            out("commands: jpi COMMAND TITLE BDJO [restart] | key KEYCODE | psr N VALUE | post EVENT ARGS...");
            out("enabled events: " + Events.names());
        }
    }
}
