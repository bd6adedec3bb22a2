/*
 * Stand-in for javax.microedition.xlet.ixc.IxcRegistry of the player JVM's Personal Basis Profile
 * runtime, which a stock JDK does not have. All xlets share one name table. A looked-up object is
 * handed out as a java.lang.reflect.Proxy in the caller's class loader, implementing the caller's
 * copies of the object's Remote interfaces and forwarding each call to the bound object by method
 * name and parameter type names. Arguments and results are passed as they are, not copied.
 */
package javax.microedition.xlet.ixc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.xlet.XletContext;

/**
 * The registry as seen by one xlet context. Names are shared; each binding remembers the context
 * that made it.
 */
public class IxcRegistry {

	/** Name to Binding, shared by all xlets. Every access holds the table's lock. */
	private static final Map table = new HashMap();

	private final XletContext ctx;

	private IxcRegistry(XletContext ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * Returns the registry view of the given context; a null context gives a view that can look
	 * up and list, but owns no binding.
	 */
	public static IxcRegistry getRegistry(XletContext ctx)
	{
		return new IxcRegistry(ctx);
	}

	public Remote lookup(String name) throws NotBoundException, RemoteException
	{
		Binding b;
		synchronized (table) {
			b = (Binding) table.get(name);
		}
		if (b == null) {
			throw new NotBoundException(name);
		}
		ClassLoader loader = (ctx == null) ? null : ctx.getClassLoader();
		return (loader == null) ? b.obj : export(b.obj, loader);
	}

	public void bind(String name, Remote obj) throws StubException, AlreadyBoundException
	{
		checkRemote(obj);
		synchronized (table) {
			if (table.containsKey(name)) {
				throw new AlreadyBoundException(name);
			}
			table.put(name, new Binding(obj, ctx));
		}
	}

	public void unbind(String name) throws NotBoundException, AccessException
	{
		synchronized (table) {
			Binding b = (Binding) table.get(name);
			if (b == null) {
				throw new NotBoundException(name);
			}
			checkOwner(b, name);
			table.remove(name);
		}
	}

	public void rebind(String name, Remote obj) throws StubException, AccessException
	{
		checkRemote(obj);
		synchronized (table) {
			Binding b = (Binding) table.get(name);
			if (b != null) {
				checkOwner(b, name);
			}
			table.put(name, new Binding(obj, ctx));
		}
	}

	public String[] list()
	{
		synchronized (table) {
			return (String[]) table.keySet().toArray(new String[table.size()]);
		}
	}

	/**
	 * Removes every binding this context made.
	 */
	public void unbindAll()
	{
		synchronized (table) {
			for (Iterator it = table.values().iterator(); it.hasNext();) {
				Binding b = (Binding) it.next();
				if (b.owner != null && b.owner.equals(ctx)) {
					it.remove();
				}
			}
		}
	}

	private void checkOwner(Binding b, String name) throws AccessException
	{
		if (b.owner == null ? ctx != null : !b.owner.equals(ctx)) {
			throw new AccessException("Name was bound by another xlet: " + name);
		}
	}

	private static void checkRemote(Remote obj) throws StubException
	{
		if (remoteInterfaces(obj.getClass()).length == 0) {
			throw new StubException("No interface extending java.rmi.Remote: " + obj.getClass().getName());
		}
	}

	/**
	 * The interfaces extending Remote that the class or its superclasses declare.
	 */
	private static Class[] remoteInterfaces(Class c)
	{
		List result = new ArrayList();
		for (; c != null; c = c.getSuperclass()) {
			Class[] ifs = c.getInterfaces();
			for (int i = 0; i < ifs.length; i++) {
				if (ifs[i] != Remote.class && Remote.class.isAssignableFrom(ifs[i]) && !result.contains(ifs[i])) {
					result.add(ifs[i]);
				}
			}
		}
		return (Class[]) result.toArray(new Class[result.size()]);
	}

	/**
	 * Gives the object as the caller's loader sees it: the object itself when the loader resolves
	 * its Remote interfaces to the same classes, else a forwarding proxy over the caller's copies.
	 */
	private static Remote export(final Remote obj, final ClassLoader loader) throws RemoteException
	{
		final Class[] remotes = remoteInterfaces(obj.getClass());
		Object result = AccessController.doPrivileged(new PrivilegedAction() {
			public Object run()
			{
				List own = new ArrayList();
				boolean same = true;
				for (int i = 0; i < remotes.length; i++) {
					try {
						Class c = Class.forName(remotes[i].getName(), false, loader);
						own.add(c);
						same = same && (c == remotes[i]);
					} catch (ClassNotFoundException e) {
						same = false;
					}
				}
				if (same) {
					return obj;
				}
				if (own.isEmpty()) {
					return null;
				}
				return Proxy.newProxyInstance(loader, (Class[]) own.toArray(new Class[own.size()]),
						new Forwarder(obj, remotes));
			}
		});
		if (result == null) {
			throw new StubException("The caller's class loader has none of the remote interfaces of "
					+ obj.getClass().getName());
		}
		return (Remote) result;
	}

	private static class Binding {
		final Remote obj;
		final XletContext owner;

		Binding(Remote obj, XletContext owner)
		{
			this.obj = obj;
			this.owner = owner;
		}
	}

	/**
	 * Forwards calls on the caller's interface to the method of the bound object with the same
	 * name and parameter type names.
	 */
	private static class Forwarder implements InvocationHandler {
		private final Remote target;
		private final Class[] remotes;

		Forwarder(Remote target, Class[] remotes)
		{
			this.target = target;
			this.remotes = remotes;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			Method t = m;
			if (m.getDeclaringClass() == Object.class) {
				if ("equals".equals(m.getName())) {
					return Boolean.valueOf(proxy == args[0]);
				}
			} else {
				t = find(m);
			}
			try {
				return t.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}

		private Method find(Method m) throws RemoteException
		{
			Class[] p = m.getParameterTypes();
			for (int i = 0; i < remotes.length; i++) {
				Method[] ms = remotes[i].getMethods();
				for (int j = 0; j < ms.length; j++) {
					if (ms[j].getName().equals(m.getName()) && sameNames(ms[j].getParameterTypes(), p)) {
						return ms[j];
					}
				}
			}
			throw new RemoteException("No remote method " + m.getName() + " in " + target.getClass().getName());
		}

		private static boolean sameNames(Class[] a, Class[] b)
		{
			if (a.length != b.length) {
				return false;
			}
			for (int i = 0; i < a.length; i++) {
				if (!a[i].getName().equals(b[i].getName())) {
					return false;
				}
			}
			return true;
		}
	}
}
