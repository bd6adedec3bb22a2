/*
 * Exercises four groups of Blu-ray Java APIs, chosen by the scenario tag: title information (si),
 * title selection (select), TV timers (timer), and registers, user preferences and BD+ status
 * (reg). startXlet logs and hands over to the inherited runScenario. scenario() then picks one of
 * four methods by exact match on tag. Every result is reported through out. The select scenario
 * shares context and group between its event callback and the threads that act starts. The timer
 * scenario shares once, repeat and repeats with timerWentOff.
 */
package bdjtest.xlet;

import javax.tv.locator.Locator;
import javax.tv.locator.LocatorFactory;
import javax.tv.service.SIElement;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.navigation.ServiceTypeFilter;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerSpec;
import javax.tv.util.TVTimerWentOffEvent;
import javax.tv.util.TVTimerWentOffListener;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscManager;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleComponent;
import org.bluray.ti.TitleType;
import org.bluray.ti.selection.TitleContext;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceChangeEvent;
import org.dvb.user.UserPreferenceChangeListener;
import org.dvb.user.UserPreferenceManager;

/**
 * Test xlet of the title information jobs; scenarios si, select, timer and reg.
 */
public class TiXlet extends BaseXlet implements SIRequestor, ServiceContextListener, TVTimerWentOffListener,
        UserPreferenceChangeListener, StatusListener {

    /**
     * Title context of the first service context, set by select and used by the act threads and by
     * the listener.
     */
    private TitleContext context;

    /** The xlet's own thread group, that of startXlet. */
    private ThreadGroup group;

    /**
     * Both specs go to the same listener, so timerWentOff tells them apart only by reference
     * equality with once.
     */
    private TVTimerSpec once, repeat;

    /**
     * Counts the went-off events that are not from once; after the third, repeat is descheduled.
     */
    private int repeats = 0;

    public void startXlet() {
        out("start");
        runScenario();
    }

    /**
     * The tag is compared whole, so a tag that carries a label after a dot (as "si.A") matches no
     * branch and nothing runs.
     */
    void scenario() throws Exception {
        if (tag.equals("si")) {
            si();
        } else if (tag.equals("select")) {
            select();
        } else if (tag.equals("timer")) {
            timer();
        } else if (tag.equals("reg")) {
            reg();
        }
    }

    public void destroyXlet(boolean unconditional) {
        out("destroy");
    }

    // --- title information

    private void si() throws Exception {
        SIManager si = SIManager.createInstance();
        out("disc " + DiscManager.getDiscManager().getCurrentDisc().getId());
        out("titles " + titles(si.filterServices(null)));
        // titles() turns each list into comma-separated title numbers, so the first line lists
        // every title and the second only the BD-J interactive ones.
        out("bdj titles " + titles(si.filterServices(new ServiceTypeFilter(TitleType.BDJ_INTERACTIVE))));
        Title t = (Title) si.getService(LocatorFactory.getInstance().createLocator("bd://2"));
        out("title " + t.getName() + " " + t.getLocator() + " " + t.getServiceType());
        PlayList[] pls = t.getPlayLists();
        for (int i = 0; i < pls.length; i++) {
            out("playlist " + pls[i].getFileName() + " " + pls[i].getLocator());
            PlayItem[] items = pls[i].getPlayItems();
            for (int j = 0; j < items.length; j++) {
                StringBuffer b = new StringBuffer();
                ServiceComponent[] c = items[j].getComponents();
                for (int k = 0; k < c.length; k++) {
                    // Each component is cast to TitleComponent; any other kind throws
                    // ClassCastException out of si.
                    TitleComponent tc = (TitleComponent) c[k];
                    b.append(" [").append(tc.getName()).append(' ').append(tc.getCodingType()).append(' ')
                            .append(tc.getAssociatedLanguage()).append(' ').append(tc.getLocator()).append(']');
                }
                // b holds one bracketed group per stream, each already led by a space, so an item
                // with no components prints just its locator.
                out("item " + items[j].getLocator() + b);
            }
        }
        // A mark leads to the play item it falls in; a tag to the stream of the item.
        si.retrieveSIElement(new BDLocator("bd://2.PLAYLIST:00007.MARK:1"), this);
        si.retrieveSIElement(new BDLocator("bd://PLAYLIST:7.ITEM:1.a1:02"), this);
        // Arguments from index 1 on are locator strings. Each is parsed, turned into its external
        // form, and parsed again as a BDLocator. equal= shows whether the round trip gives an
        // equal locator.
        for (int i = 1; i < args.length; i++) {
            Locator l = LocatorFactory.getInstance().createLocator(args[i]);
            BDLocator back = new BDLocator(l.toExternalForm());
            out("locator " + args[i] + " -> " + l.toExternalForm() + " equal=" + back.equals(l));
        }
    }

    /**
     * Each service's locator is cast to BDLocator. A list of titles 1, 2 and 5 gives "1,2,5", and
     * an empty list gives "".
     */
    private static String titles(ServiceList l) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            b.append(i == 0 ? "" : ",").append(((BDLocator) l.getService(i).getLocator()).getTitleNumber());
        }
        return b.toString();
    }

    /**
     * Callback of the two retrieveSIElement requests; each result is cast to SIElement and printed
     * as its locator, space separated.
     */
    public void notifySuccess(SIRetrievable[] result) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            b.append(' ').append(((SIElement) result[i]).getLocator());
        }
        out("retrieved" + b);
    }

    public void notifyFailure(SIRequestFailureType reason) {
        out("retrieve failed " + reason);
    }

    // --- title selection: start title 2, then select title 3, then select the service of
    // title 2, which stops BD-J; started again in title 2, stop

    private void select() throws Exception {
        // Captured here, on the startXlet thread, so the act threads run in the xlet's own thread
        // group.
        group = Thread.currentThread().getThreadGroup();
        // Only the first service context is used, and it must be a TitleContext or the cast
        // throws.
        context = (TitleContext) ServiceContextFactory.getInstance().getServiceContexts()[0];
        out("presenting " + context.getService().getLocator());
        // On the first run (title 1) the listener is added and title 2 is started. When the xlet
        // runs again, in title 2, it goes straight to step 4 and stops.
        if (((BDLocator) context.getService().getLocator()).getTitleNumber() == 1) {
            context.addListener(this);
            act(2);
        } else {
            act(4);
        }
    }

    /**
     * Runs step 2 (start title 2), 3 (select title 3), 4 (stop) or 5 (select the service of title
     * 2 in the xlet's own context) off the event thread, on a thread of the xlet's own group.
     */
    private void act(final int step) {
        // Each step gets a fresh thread, so no step runs on the thread that delivered the event.
        // Failures are only logged.
        new Thread(group, "act " + step) {
            public void run() {
                try {
                    if (step == 2) {
                        context.start((Title) SIManager.createInstance().getService(new BDLocator("bd://2")), false);
                    } else if (step == 3) {
                        context.select(new Locator[] {new BDLocator("bd://3")});
                    } else if (step == 5) {
                        ServiceContextFactory.getInstance().getServiceContext(ctx).select(
                                SIManager.createInstance().getService(new BDLocator("bd://2")));
                    } else {
                        // Any step other than 2, 3 and 5 (in practice 4) stops the context.
                        context.stop();
                    }
                } catch (Exception e) {
                    out("failed " + e);
                }
            }
        }.start();
    }

    /**
     * Drives the select sequence. Title 2 presented gives step 3, selecting title 3. Any other
     * presented title (title 3) gives step 5, selecting title 2 in the xlet's own context. A null
     * service only logs "-".
     */
    public void receiveServiceContextEvent(ServiceContextEvent e) {
        Service s = e.getServiceContext().getService();
        out("event " + name(e) + " " + (s == null ? "-" : s.getLocator().toString()));
        if (s != null) {
            act(((BDLocator) s.getLocator()).getTitleNumber() == 2 ? 3 : 5);
        }
    }

    // --- TV timer

    private void timer() throws Exception {
        TVTimer timer = TVTimer.getTimer();
        once = new TVTimerSpec();
        // Once fires a single time after 300 ms; repeat fires every 200 ms until descheduled.
        once.setDelayTime(300);
        once.addTVTimerWentOffListener(this);
        repeat = new TVTimerSpec();
        repeat.setDelayTime(200);
        repeat.setRepeat(true);
        repeat.addTVTimerWentOffListener(this);
        timer.scheduleTimerSpec(once);
        timer.scheduleTimerSpec(repeat);
        // A spec that was never scheduled is descheduled without an error.
        timer.deschedule(new TVTimerSpec());
        out("scheduled");
    }

    /**
     * For a non-once spec, repeats is incremented first. Events 1 to 3 are logged, and the third
     * deschedules repeat. An event that still arrives then makes repeats 4 and takes the last
     * branch.
     */
    public void timerWentOff(TVTimerWentOffEvent e) {
        if (e.getTimerSpec() == once) {
            out("once went off");
        } else if (++repeats <= 3) {
            out("repeat went off " + repeats);
            if (repeats == 3) {
                TVTimer.getTimer().deschedule(repeat);
            }
        } else {
            out("repeat went off after deschedule");
        }
    }

    // --- registers, preferences, BD+

    private void reg() throws Exception {
        RegisterAccess r = RegisterAccess.getInstance();
        // GPR 100 is written and then read back in the next line to show the value was kept.
        r.setGPR(100, 4242);
        out("GPR 100 " + r.getGPR(100) + " PSR title " + r.getPSR(RegisterAccess.PSR_TITLE_NR) + " PSR country 0x"
                + Integer.toHexString(r.getPSR(RegisterAccess.PSR_COUNTRY_CODE)));
        try {
            // PSR 9 is expected to be refused. If no exception comes, nothing is printed for it.
            r.getPSR(9);
        } catch (IllegalArgumentException e) {
            out("PSR 9 refused");
        }
        UserPreferenceManager m = UserPreferenceManager.getInstance();
        m.addUserPreferenceChangeListener(this);
        out("User Language " + read(m, "User Language") + " Default Font Size " + read(m, "Default Font Size"));
        // The listener added above should report these writes through
        // receiveUserPreferenceChangeEvent. The following line then shows the new values and the
        // menu language PSR.
        write(m, "User Language", new String[] {"fra"});
        write(m, "User Name", new String[] {"Ann", "Bob"});
        out("User Language " + read(m, "User Language") + " User Name " + read(m, "User Name")
                + " PSR menu language 0x" + Integer.toHexString(r.getPSR(RegisterAccess.PSR_MENU_DESCR_LANG_CODE)));
        Status s = Status.getInstance();
        s.addListener(this);
        // send and set each give a value to the BD+ status; the status read back and any receive
        // callbacks show the result.
        s.send(0x11);
        s.set(0x22);
        out("BD+ status " + s.get());
    }

    /**
     * Favourites are joined by '|'. The two names written above read back as "Ann|Bob", and no
     * favourites give "".
     */
    private static String read(UserPreferenceManager m, String name) {
        GeneralPreference p = new GeneralPreference(name);
        m.read(p);
        String[] f = p.getFavourites();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < f.length; i++) {
            b.append(i == 0 ? "" : "|").append(f[i]);
        }
        return b.toString();
    }

    /**
     * Values are added in array order before a single write; a failing write propagates out of
     * reg.
     */
    private static void write(UserPreferenceManager m, String name, String[] values) throws Exception {
        GeneralPreference p = new GeneralPreference(name);
        for (int i = 0; i < values.length; i++) {
            p.add(values[i]);
        }
        m.write(p);
    }

    public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e) {
        out("preference changed " + e.getName());
    }

    /**
     * StatusListener callback; the status is read at delivery time, so it can already differ from
     * the value that triggered the event.
     */
    public void receive(int value) {
        out("BD+ event " + value + " status " + Status.getInstance().get());
    }
}
