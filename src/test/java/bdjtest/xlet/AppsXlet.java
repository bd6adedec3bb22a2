/*
 * Test xlet whose first argument picks the behaviour: ctl, client and a start with caller
 * parameter "quit" run scenario() on BaseXlet's thread, while server, store and sec do their work
 * directly in startXlet. As ctl it drives app 0x4002 through an AppProxy and paces each step on
 * state change events, which stateChange queues in a shared list and next() consumes. The quit
 * start makes the target wait until it is STARTED and then destroy itself, which ends ctl's run.
 * As client it looks up the server's "svc" binding and calls it through AppsRemote. Every result
 * is one line printed by out.
 */
package bdjtest.xlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketPermission;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bluray.storage.DataAreaInfo;
import org.bluray.storage.StorageManager;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseFilter;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.application.RunningApplicationsFilter;
import org.dvb.io.ixc.IxcRegistry;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.dvb.lang.DVBClassLoader;
import org.dvb.user.UserPreferencePermission;

/**
 * The xlet of AppsJobsTest (application management, storage, inter-xlet communication, security).
 * Its scenarios:
 * <ul>
 * <li>ctl: lists the apps and drives app 0x4002 (scenario target) through start, pause, resume, stop
 * and a start after which it calls notifyDestroyed, printing the state change events.</li>
 * <li>server / client: the server binds itself as "svc" in the IXC registry; the client looks it up,
 * calls it, has it unbind and looks it up again.</li>
 * <li>store: files in its persistent and binding unit data areas, file attributes, space, a file of
 * organisation 2 read through a credential.</li>
 * <li>sec: which of the permissions it may have are granted; then classes loaded through a
 * DVBClassLoader from the jars named by the further arguments.</li>
 * </ul>
 */
public class AppsXlet extends BaseXlet implements AppStateChangeEventListener, AppsRemote {

    /**
     * Filled by stateChange on a platform thread and drained by next() under its monitor; events
     * arriving between two next() calls stay queued.
     */
    private final List events = new ArrayList();

    /** A class with no dependencies, for loaders without a parent. */
    public static class Plain {
    }

    public void startXlet() {
        // These are the parameters of the AppProxy.start call that launched this xlet: {"hello"}
        // or {"quit"} when ctl starts the target.
        String[] caller = (String[]) ctx.getXletProperty("dvb.caller.parameters");
        out("start caller=" + Arrays.asList(caller));
        // && binds tighter than ||, so the "quit" check applies on its own, whatever the tag.
        if (tag.equals("ctl") || tag.equals("client") || caller.length > 0 && caller[0].equals("quit")) {
            super.startXlet();
        } else if (tag.equals("server")) {
            try {
                IxcRegistry.bind(ctx, "svc", this);
                out("bound");
            } catch (Exception e) {
                out("bind failed " + e);
            }
        } else if (tag.equals("store")) {
            store();
        } else if (tag.startsWith("sec")) {
            // Three permission checks, then one class-loading attempt per further argument; index
            // 0 is the tag.
            check("read", new UserPreferencePermission("read"));
            check("write", new UserPreferencePermission("write"));
            check("connect", new SocketPermission("127.0.0.1", "connect"));
            for (int i = 1; i < args.length; i++) {
                load(args[i]);
            }
        }
    }

    public void pauseXlet() {
        out("pause");
    }

    public void destroyXlet(boolean unconditional) {
        out("destroy " + unconditional);
    }

    void scenario() throws Exception {
        if (tag.equals("ctl")) {
            control();
        } else if (tag.equals("client")) {
            client();
        } else {
            // Reached only in the "quit" start, where this xlet is app 0x4002; the pause before
            // notifyDestroyed lets ctl see STARTED before DESTROYED.
            awaitStarted(0x4002);
            Thread.sleep(300);
            out("quit");
            ctx.notifyDestroyed();
        }
    }

    // --- ctl, target

    private void control() throws InterruptedException {
        out("props org=" + ctx.getXletProperty("dvb.org.id") + " app=" + ctx.getXletProperty("dvb.app.id") + " args="
                + Arrays.asList(args));
        // This thread may start before the platform reports 0x4001, the controller, as STARTED.
        awaitStarted(0x4001);
        AppsDatabase db = AppsDatabase.getAppsDatabase();
        out("apps " + ids(db, new CurrentServiceFilter()) + " running " + ids(db, new RunningApplicationsFilter()));
        AppID id = new AppID(1, 0x4002);
        out("target name=" + db.getAppAttributes(id).getName());
        DVBJProxy p = (DVBJProxy) db.getAppProxy(id);
        // The listener is registered before the first start, so no transition of the target is
        // missed.
        p.addAppStateChangeEventListener(this);
        out("target state " + p.getState());
        p.start(new String[] {"hello"});
        next(AppProxy.STARTED);
        out("running " + ids(db, new RunningApplicationsFilter()));
        p.pause();
        next(AppProxy.PAUSED);
        p.resume();
        next(AppProxy.STARTED);
        // true makes the stop unconditional.
        p.stop(true);
        next(AppProxy.DESTROYED);
        // The platform moves a destroyed xlet on to NOT_LOADED after the event; start waits for that.
        while (p.getState() == AppProxy.DESTROYED) {
            Thread.sleep(10);
        }
        // "quit" makes the target destroy itself shortly after starting, hence the STARTED then
        // DESTROYED waits.
        p.start(new String[] {"quit"});
        next(AppProxy.STARTED);
        next(AppProxy.DESTROYED);
        out("done");
    }

    /** Waits until app 1/aid is started: this thread may run before startXlet has returned. */
    private static void awaitStarted(int aid) throws InterruptedException {
        AppProxy self = AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, aid));
        while (self.getState() != AppProxy.STARTED) {
            Thread.sleep(10);
        }
    }

    private static String ids(AppsDatabase db, AppsDatabaseFilter f) {
        List l = new ArrayList();
        for (Enumeration e = db.getAppIDs(f); e.hasMoreElements();) {
            // AIDs are listed as hex strings and sorted as text, for example "[4001, 4002]".
            l.add(Integer.toHexString(((AppID) e.nextElement()).getAID()));
        }
        java.util.Collections.sort(l);
        return l.toString();
    }

    public void stateChange(AppStateChangeEvent e) {
        out("event " + Integer.toHexString(e.getAppID().getAID()) + " " + e.getFromState() + "->" + e.getToState()
                + (e.hasFailed() ? " failed" : ""));
        synchronized (events) {
            events.add(e);
            events.notifyAll();
        }
    }

    /** Waits up to 10 s for the next event to the given state. */
    private void next(int state) throws InterruptedException {
        // Skips queued events to other states and returns on the first match; on timeout it only
        // prints, so control() carries on with its next step.
        long end = System.currentTimeMillis() + 10000;
        synchronized (events) {
            while (System.currentTimeMillis() < end) {
                while (!events.isEmpty()) {
                    if (((AppStateChangeEvent) events.remove(0)).getToState() == state) {
                        return;
                    }
                }
                events.wait(100);
            }
        }
        out("no event to state " + state);
    }

    // --- server, client

    public String call(String text) throws RemoteException {
        out("called with " + text);
        // The "unbind" text makes the server drop its own binding; a second unbind returns the
        // NotBoundException text instead of "unbound".
        if (text.equals("unbind")) {
            try {
                IxcRegistry.unbind(ctx, "svc");
            } catch (NotBoundException e) {
                return e.toString();
            }
            return "unbound";
        }
        // The class loader shows in which loader the server's copy of the class runs.
        return "hello " + text + " from " + getClass().getClassLoader();
    }

    private void client() throws Exception {
        Object o = null;
        // Retries for up to about 10 s in 100 ms steps while the server has not bound yet; if it
        // never does, o stays null and the call below throws, which runScenario prints as a
        // failure.
        for (int i = 0; o == null && i < 100; i++) {
            try {
                o = IxcRegistry.lookup(ctx, "/1/4001/svc");
            } catch (NotBoundException e) {
                Thread.sleep(100);
            }
        }
        // The object is used through this jar's own copy of AppsRemote.
        AppsRemote r = (AppsRemote) o;
        out("got " + r.call("client") + " in " + getClass().getClassLoader());
        out("got " + r.call("unbind"));
        try {
            // After the server's unbind, this lookup is expected to throw NotBoundException.
            IxcRegistry.lookup(ctx, "/1/4001/svc");
            out("still bound");
        } catch (NotBoundException e) {
            out("lookup after unbind NotBoundException");
        }
    }

    // --- store

    private void store() {
        String prs = System.getProperty("dvb.persistent.root");
        try {
            // The file lies under the persistent root at <org id>/<app id>/data.txt.
            File f = new File(prs, ctx.getXletProperty("dvb.org.id") + "/" + ctx.getXletProperty("dvb.app.id") + "/data.txt");
            write(f, "stored by " + tag);
            out("prs read " + read(f));
            // The attributes are read back and printed below, so the output shows what the
            // platform kept of the priority, expiry and permissions set here.
            FileAttributes.setFileAttributes(new FileAttributes(new Date(4102444800000L),
                    new FileAccessPermissions(false, false, true, false, true, true), FileAttributes.PRIORITY_HIGH), f);
            FileAttributes a = FileAttributes.getFileAttributes(f);
            FileAccessPermissions p = a.getPermissions();
            out("attributes priority=" + a.getPriority() + " expiry=" + a.getExpirationDate().getTime() + " world="
                    + p.hasReadWorldAccessRight() + " org=" + p.hasReadOrganisationAccessRight() + "/"
                    + p.hasWriteOrganisationAccessRight() + " app=" + p.hasWriteApplicationAccessRight());
            space("prs", StorageManager.getInstance().getPersistentDataAreaInfo());
            space("bnd", StorageManager.getInstance().getBindingunitDataAreaInfo());
            File bnd = new File(System.getProperty("bluray.bindingunit.root"), "1");
            // Uses the first entry of the binding unit directory for organisation 1; an empty or
            // missing directory throws here and ends in the "failed" line.
            File b = new File(bnd, bnd.list()[0] + "/bu.txt");
            write(b, "bound to " + bnd.list()[0]);
            out("bnd read " + read(b));
            out("credential read " + read(new File(prs, "2/7fff/shared.txt")));
        } catch (Exception e) {
            out("failed " + e);
        }
        // Kept in its own try so this read's failure prints just the exception class and cannot
        // hide the results above.
        try {
            out("other read " + read(new File(prs, "2/7fff/other.txt")));
        } catch (Exception e) {
            out("other " + e.getClass().getName());
        }
    }

    private void space(String area, DataAreaInfo i) {
        long total = i.getTotalSpace(), free = i.getFreeSpace();
        // "ok" needs both values positive and free no larger than total: 50/100 is ok, 0/100 or
        // 200/100 is wrong.
        out(area + " space " + (total > 0 && free > 0 && free <= total ? "ok" : "wrong") + " " + free + "/" + total);
    }

    private static void write(File f, String text) throws IOException {
        FileOutputStream o = new FileOutputStream(f);
        o.write(text.getBytes("UTF-8"));
        o.close();
    }

    private static String read(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        // The buffer is sized from the file length and filled by one read; on an empty file read
        // returns -1, which the max turns into an empty string.
        byte[] b = new byte[(int) f.length()];
        int n = in.read(b);
        in.close();
        return new String(b, 0, Math.max(n, 0), "UTF-8");
    }

    // --- sec

    private void check(String name, Permission p) {
        try {
            // Checks the calling thread's access context; a denial throws AccessControlException,
            // a SecurityException.
            AccessController.checkPermission(p);
            out(name + " granted");
        } catch (SecurityException e) {
            out(name + " denied");
        }
    }

    private void load(String jar) {
        try {
            URL u = new File(System.getProperty("bluray.vfs.root"), "BDMV/JAR/" + jar + ".jar").toURI().toURL();
            // With a null parent, Plain can come only from the jar itself; "loaded true" means the
            // loader returned a Class other than this one.
            DVBClassLoader l = DVBClassLoader.newInstance(new URL[] {u}, null);
            out("jar " + jar + " loaded " + (l.loadClass(Plain.class.getName()) != Plain.class) + " by " + l);
        } catch (Exception e) {
            out("jar " + jar + " refused " + e.getClass().getName());
        }
    }
}
