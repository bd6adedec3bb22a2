/*
 * Checks how UserEventRepository matches events and which listeners EventManager hands posted keys
 * to, by posting keys through the native handler and reading back what listeners recorded. Every
 * Listener and Client writes strings into the static seen list under its monitor. delivered()
 * posts the sentinel key, waits for it, then takes and clears a sorted snapshot, so each assertion
 * sees only records since the previous call. Listeners enter the per-test list when built, so
 * removeListeners unregisters them all after each test, including the sentinel and exclusive ones.
 */
package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.event.EventManager;
import org.dvb.event.OverallRepository;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.event.NativeUserEventHandler;
import com.philips.bluray.event.UserEventFactory;

/**
 * User-event repository matching and what EventManager delivers, in the test's JVM: keys are posted
 * to the NativeUserEventHandler that BDJManager enables for the host's misc_userEvent.
 */
public class UserEventRulesTest {

    /** Key of the sentinel listener: once it has its key, every key posted before is delivered. */
    private static final int SENTINEL = 0x1FE;

    private static NativeUserEventHandler handler;

    /**
     * Written by the platform's event thread and read by the test thread, so every access holds
     * its monitor; it is static and outlives each test instance, but delivered() empties it.
     */
    private static final List seen = new ArrayList();

    private final List listeners = new ArrayList();

    /**
     * Made lazily by the first delivered() of a test; JUnit builds a new instance per test, so
     * each test registers a fresh one, and removeListeners drops it.
     */
    private Listener sentinel;

    @BeforeClass
    public static void events() {
        Platform.loadHost();
        // The returned manager is unused; the call only runs ahead of getEventHandler.
        UserEventFactory.getInstance().getEventManager();
        handler = UserEventFactory.getInstance().getEventHandler();
    }

    @After
    public void removeListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            EventManager.getInstance().removeUserEventListener((UserEventListener) listeners.get(i));
        }
    }

    private static String name(UserEvent e) {
        // Gives "p", "r" or "t" plus the code, with " family N" only outside the key family:
        // press(403) is "p403", a family-0 press of 404 is "p404 family 0".
        String type = (e.getType() == KeyEvent.KEY_PRESSED) ? "p" : (e.getType() == KeyEvent.KEY_RELEASED) ? "r" : "t";
        return type + e.getCode() + (e.getFamily() == UserEvent.UEF_KEY_EVENT ? "" : " family " + e.getFamily());
    }

    private static UserEvent press(int code) {
        return new UserEvent(UserEventRulesTest.class, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, code, 0, 0);
    }

    /**
     * Zero and null mean "add nothing", so this helper can build a key-only, event-only or empty
     * repository but cannot add key code 0.
     */
    private static UserEventRepository repository(int key, UserEvent event) {
        UserEventRepository r = new UserEventRepository("test");
        if (key != 0) {
            r.addKey(key);
        }
        if (event != null) {
            r.addUserEvent(event);
        }
        return r;
    }

    /** The names of a repository's events, sorted. */
    private static String events(UserEventRepository r) {
        UserEvent[] e = r.getUserEvent();
        List l = new ArrayList();
        for (int i = 0; i < e.length; i++) {
            l.add(name(e[i]));
        }
        // Sorting makes the comparison independent of the order the repository keeps its events
        // in.
        Collections.sort(l);
        return l.toString();
    }

    private static void record(String what) {
        synchronized (seen) {
            seen.add(what);
            // Wakes delivered(), which otherwise rechecks only every 100 ms.
            seen.notifyAll();
        }
    }

    class Listener implements UserEventListener {
        final String name;

        Listener(String name) {
            this.name = name;
            // Registering here means the listener is removed after the test even when an assertion
            // fails before it is added to EventManager.
            listeners.add(this);
        }

        public void userEventReceived(UserEvent e) {
            record(e.getCode() == SENTINEL ? "sentinel" : name + " " + name(e));
        }
    }

    class Client implements ResourceClient {
        final String name;

        boolean grant;

        Client(String name) {
            this.name = name;
        }

        public boolean requestRelease(ResourceProxy proxy, Object data) {
            record(name + " asked");
            // The grant flag decides whether the exclusive keys move to the requesting client; the
            // "asked" record lets tests check the request was made either way.
            return grant;
        }

        public void release(ResourceProxy proxy) {
            record(name + " release");
        }

        public void notifyRelease(ResourceProxy proxy) {
            record(name + " notifyRelease");
        }
    }

    private static void post(int type, int code) {
        handler.postEvent(type, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    /** What was recorded since the last call (sorted), once the keys posted so far are delivered. */
    private String delivered() throws InterruptedException {
        if (sentinel == null) {
            sentinel = new Listener("sentinel");
            EventManager.getInstance().addUserEventListener(sentinel, repository(SENTINEL, null));
        }
        post(KeyEvent.KEY_PRESSED, SENTINEL);
        long end = System.currentTimeMillis() + 10000;
        synchronized (seen) {
            // Polls with 100 ms waits until the sentinel is recorded or 10 s pass; the timed wait
            // lets the deadline be rechecked without a notify.
            while (!seen.contains("sentinel") && System.currentTimeMillis() < end) {
                seen.wait(100);
            }
            // remove returns false on timeout, failing with everything recorded so far.
            assertTrue("keys not delivered: " + seen, seen.remove("sentinel"));
            List l = new ArrayList(seen);
            seen.clear();
            Collections.sort(l);
            return l.toString();
        }
    }

    /** addKey/removeKey and addUserEvent/removeUserEvent meet by code, type and the key family. */
    @Test
    public void repositoryMatchesByCodeTypeAndFamily() {
        // addKey puts in both the press and the release of 403; removing the press event leaves
        // only "r403".
        UserEventRepository r = repository(403, null);
        r.removeUserEvent(press(403));
        assertEquals("[r403]", events(r));
        r.addUserEvent(press(404));
        r.addUserEvent(new UserEvent(this, 0, KeyEvent.KEY_PRESSED, 404, 0, 0));
        // addKey(404) adds r404 and does not duplicate the key-family p404 already added, while
        // the family-0 press stays a separate entry.
        r.addKey(404);
        assertEquals("[p404, p404 family 0, r403, r404]", events(r));
        // removeKey drops both key-family events of its code but leaves the family-0 event of the
        // same code.
        r.removeKey(404);
        r.removeKey(403);
        assertEquals("[p404 family 0]", events(r));
    }

    /** Shared listeners get the events of their repository and no others, until they are removed. */
    @Test
    public void sharedListenersGetTheirRepositoryOnly() throws Exception {
        EventManager em = EventManager.getInstance();
        Listener both = new Listener("both"), pressOnly = new Listener("pressOnly"), all = new Listener("all");
        em.addUserEventListener(both, repository(403, null));
        em.addUserEventListener(pressOnly, repository(0, press(404)));
        em.addUserEventListener(all, new OverallRepository());
        post(KeyEvent.KEY_PRESSED, 403);
        post(KeyEvent.KEY_RELEASED, 403);
        post(KeyEvent.KEY_PRESSED, 404);
        post(KeyEvent.KEY_RELEASED, 404);
        // No expected record has this code, so it lies outside all three repositories, the overall
        // one included.
        post(KeyEvent.KEY_PRESSED, 0x1FF);
        assertEquals("[all p403, all p404, all r403, all r404, both p403, both r403, pressOnly p404]", delivered());
        em.removeUserEventListener(both);
        em.removeUserEventListener(all);
        post(KeyEvent.KEY_PRESSED, 403);
        // pressOnly is still registered, but a press of 403 is outside its repository, so nothing
        // is recorded.
        assertEquals("[]", delivered());
    }

    /**
     * An exclusive listener shadows the shared ones; another client takes its keys over only when
     * the holder grants the release, and its removal gives the keys back to the shared listeners.
     */
    @Test
    public void exclusiveListenerShadowsSharedAndYieldsOnlyOnRelease() throws Exception {
        EventManager em = EventManager.getInstance();
        Client holder = new Client("holder"), taker = new Client("taker");
        Listener shared = new Listener("shared"), first = new Listener("first"), second = new Listener("second");
        // An exclusive request for an empty repository returns false.
        assertFalse(em.addUserEventListener(first, holder, new UserEventRepository("empty")));
        em.addUserEventListener(shared, repository(403, null));
        assertTrue(em.addUserEventListener(first, holder, repository(403, null)));
        post(KeyEvent.KEY_PRESSED, 403);
        // Once first holds 403 exclusively, the shared listener gets no press of 403.
        assertEquals("[first p403]", delivered());

        // The holder is asked to release but refuses, so the request fails and first keeps the
        // key.
        assertFalse(em.addUserEventListener(second, taker, repository(0, press(403))));
        post(KeyEvent.KEY_PRESSED, 403);
        assertEquals("[first p403, holder asked]", delivered());

        holder.grant = true;
        assertTrue(em.addUserEventListener(second, taker, repository(0, press(403))));
        post(KeyEvent.KEY_PRESSED, 403);
        post(KeyEvent.KEY_RELEASED, 403);
        // The taker's repository holds only the press, so second takes p403 while r403 goes back
        // to the shared listener; the holder records the request, release and notifyRelease.
        assertEquals("[holder asked, holder notifyRelease, holder release, second p403, shared r403]", delivered());

        em.removeUserEventListener(second);
        post(KeyEvent.KEY_PRESSED, 403);
        assertEquals("[shared p403]", delivered());
    }
}
