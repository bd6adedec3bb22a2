package bdjtest;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lifecycle state table of ApplicationManager (setLifecycleRunningState), in the test's JVM,
 * for the transitions the lifecycle commands ask for: select 1 then 3; title change 20, 24, then 23
 * and 3; disc change 27, 28, then 23 and 3; eject 12 then 13 or 0; stop 4 then 0. In the states
 * reached here an xlet may start (canStartXlet) only outside 0 and 4. The walks through select,
 * title change, stop and eject from a playing title are HostJobsTest's; these are the refusals and
 * the disc change.
 */
public class LifecycleRulesTest {

    private Object manager;

    private Method set;

    private Method canStart;

    @BeforeClass
    public static void host() {
        Platform.loadHost();
    }

    @Before
    public void newManager() throws Exception {
        Class c = Class.forName("com.philips.bluray.application.lifecycle.ApplicationManager");
        Constructor k = c.getDeclaredConstructor(new Class[0]);
        k.setAccessible(true);
        manager = k.newInstance(new Object[0]);
        set = c.getDeclaredMethod("setLifecycleRunningState", new Class[] {Integer.TYPE});
        set.setAccessible(true);
        canStart = c.getDeclaredMethod("canStartXlet", new Class[0]);
        canStart.setAccessible(true);
    }

    /**
     * Asks for the states of the walk in turn: "27-" must be refused, "1+" entered; a trailing
     * "x" (e.g. "1+x") means an xlet may start afterwards, its absence that it may not.
     */
    private void walk(String steps) throws Exception {
        StringTokenizer st = new StringTokenizer(steps);
        while (st.hasMoreTokens()) {
            String step = st.nextToken();
            int sign = Math.max(step.indexOf('+'), step.indexOf('-'));
            Integer state = Integer.valueOf(step.substring(0, sign));
            assertEquals(steps + ": " + step, Boolean.valueOf(step.charAt(sign) == '+'),
                    set.invoke(manager, new Object[] {state}));
            assertEquals(steps + ": " + step + " xlet start", Boolean.valueOf(step.endsWith("x")),
                    canStart.invoke(manager, new Object[0]));
        }
    }

    /** From idle a disc change, title change or eject is refused and no xlet may start; select and stop run. */
    @Test
    public void idleTakesOnlySelectAndStop() throws Exception {
        walk("27- 23- 20- 12- 1+x 3+x");
        newManager();
        walk("4+ 0+ 1+x");
    }

    /** While a title plays, a second select and a disc change are refused and its xlets keep running. */
    @Test
    public void playingRefusesSelectAndDiscChange() throws Exception {
        walk("1+x 3+x 1-x 27-x 23-x");
    }

    /**
     * A disc change is taken only after an eject that left the player prepared (13, action thread
     * busy); an eject that ended idle refuses it. From prepared, stop is taken too.
     */
    @Test
    public void discChangeOnlyAfterAnEjectThatLeftThePlayerPrepared() throws Exception {
        walk("1+x 3+x 12+x 0+ 27-");
        walk("1+x 3+x 12+x 13+x 27+x 28+x 23+x 3+x");
        walk("12+x 13+x 4+ 0+");
    }
}
