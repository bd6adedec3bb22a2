package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * Boot, start a disc, change title, stop/eject/destroy, driven through the host
 * stand-in's console. The disc: title 1 plays app A (title bound, jar 00001), title 2 app B (disc
 * bound, jar 00002), title 3 both; each xlet reports its steps as "XLET basic.A ..." lines.
 */
public class HostJobsTest extends JobTestBase {

    private static final String A = "XLET basic\\.A ", B = "XLET basic\\.B ";

    private DiscBuilder disc;

    @Before
    public void makeDisc() throws Exception {
        DiscBuilder.App a = new DiscBuilder.App(0x4001, new String[] {"basic.A"});
        DiscBuilder.App b = new DiscBuilder.App(0x4002, new String[] {"basic.B"});
        b.base = "00002";
        b.binding = 1;
        disc = disc();
        disc.jar("00001", DiscBuilder.SIGNED, DiscBuilder.perm(DiscBuilder.ORG, a.id, ""));
        disc.jar("00002", DiscBuilder.SIGNED, DiscBuilder.perm(DiscBuilder.ORG, b.id, ""));
        disc.bdjo(1, new DiscBuilder.Bdjo(new DiscBuilder.App[] {a}));
        disc.bdjo(2, new DiscBuilder.Bdjo(new DiscBuilder.App[] {b}));
        disc.bdjo(3, new DiscBuilder.Bdjo(new DiscBuilder.App[] {a, b}));
        DiscBuilder.App c = new DiscBuilder.App(0x4003, new String[] {"basic.C"});
        DiscBuilder.App d = new DiscBuilder.App(0x4004, new String[] {"basic.D"});
        disc.bdjo(4, new DiscBuilder.Bdjo(new DiscBuilder.App[] {a, c, d}));
        disc.title(1, 1).title(2, 2).title(3, 3).title(4, 4);
    }

    private void boot() throws Exception {
        p = new Platform(disc.root());
        p.await("INIT DONE");
    }

    /** Selects title 1: app A is loaded from jar 00001 (unpacked first if unpacks) and started. */
    private void startTitle1(boolean unpacks) throws Exception {
        p.send("jpi 2 1 1");
        if (unpacks) {
            p.await("cached .*00001\\.jar");
        }
        p.await(A + "init loader=com\\.philips\\.bluray\\.security\\.BDJClassLoader$");
        p.await(A + "start$");
        p.await("lifecycle state 3 title 1$");
    }

    @Test
    public void bootEnablesTheHostEvents() throws Exception {
        boot();
        p.send("help");
        p.await("enabled events: .*misc_jpiCommand");
        p.await("enabled events: .*misc_userEvent");
        p.send("jpi 5 0 0");
        p.await("platform destroyed$");
        assertEquals(0, p.awaitExit(Platform.TIMEOUT));
    }

    /** Title selection on a fresh platform: the xlet shows its button, which gets the keys. */
    @Test
    public void titleSelectionStartsTheXletWithAFocusedButton() throws Exception {
        boot();
        startTitle1(true);
        p.await(A + "shown visible=true$");
        p.await(A + "focus gained$");
        p.send("key 40");
        p.await(A + "key 40 pressed$");
        p.await(A + "key 40 released$");
    }

    /** A disc change while a title plays tells the running xlet of the inserted disc. */
    @Test
    public void discChangeWhilePlayingSendsDiscInsertedEvent() throws Exception {
        boot();
        startTitle1(true);
        p.send("jpi 7 1 1");
        p.await(A + "disc DiscInsertedEvent$");
    }

    @Test
    public void titleChangeKeepsOnlyTheAppsOfTheNewTitle() throws Exception {
        boot();
        startTitle1(true);
        p.send("jpi 3 2 2");
        p.await(A + "destroy");
        p.await("cached .*00002\\.jar");
        p.await(B + "init loader=com\\.philips\\.bluray\\.security\\.BDJClassLoader$");
        p.await(B + "start$");
        p.await("lifecycle state 3 title 2$");
        p.send("jpi 3 3 3");
        p.await(A + "start$");
        p.await("lifecycle state 3 title 3$");
        assertFalse("B is in title 3 too and must keep running", p.seen(B + "destroy"));
        // Away from a title of three apps: each is waited for until it is removed.
        p.send("jpi 3 4 4");
        p.await("XLET basic\\.D start$");
        p.await("lifecycle state 3 title 4$");
        p.send("jpi 3 2 2");
        p.await("XLET basic\\.D destroy");
        p.await("lifecycle state 3 title 2$");
        p.send("jpi 5 0 0");
        p.await("platform destroyed$");
    }

    @Test
    public void stopEjectAndDestroy() throws Exception {
        boot();
        startTitle1(true);
        p.send("jpi 1 1 1");
        p.await(A + "destroy");
        p.await("lifecycle state 0 title 1$");
        startTitle1(false);
        p.send("jpi 6 1 1");
        p.await(A + "destroy");
        p.await("lifecycle state (0|13) title 1$");
        p.send("jpi 5 0 0");
        p.await("platform destroyed$");
        assertEquals(0, p.awaitExit(Platform.TIMEOUT));
    }

    /** Destroy while an xlet of the title is still in initXlet (B stays there until it is gone). */
    @Test
    public void destroyWhileAnXletStarts() throws Exception {
        DiscBuilder.App a = new DiscBuilder.App(0x4001, new String[] {"basic.A"});
        DiscBuilder.App b = new DiscBuilder.App(0x4002, new String[] {"basic.B", "wait"});
        b.binding = 0;
        disc.bdjo(5, new DiscBuilder.Bdjo(new DiscBuilder.App[] {a, b})).title(5, 5);
        boot();
        p.send("jpi 2 5 5");
        p.await(A + "start$");
        p.send("jpi 5 0 0");
        p.await("platform destroyed$");
        assertEquals(0, p.awaitExit(Platform.TIMEOUT));
    }
}
