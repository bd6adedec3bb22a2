package bdjtest.xlet;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * The frame of the test xlets. The first argument names the scenario, the rest are its
 * parameters; each result goes to System.out as one line "XLET &lt;first argument&gt; &lt;step&gt; ...".
 * By default startXlet runs the scenario in a thread of its own.
 */
public abstract class BaseXlet implements Xlet {

    XletContext ctx;

    String tag = "none";

    String[] args = new String[0];

    public void initXlet(XletContext context) {
        ctx = context;
        Object a = ctx.getXletProperty(XletContext.ARGS);
        if (a instanceof String[] && ((String[]) a).length > 0) {
            args = (String[]) a;
            tag = args[0];
        }
    }

    public void startXlet() {
        new Thread(getClass().getName()) {
            public void run() {
                runScenario();
            }
        }.start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }

    /** The scenario named by tag. */
    void scenario() throws Exception {
    }

    /** Runs the scenario; a failure is printed as "failed ..." and its stack trace. */
    void runScenario() {
        try {
            scenario();
        } catch (Throwable t) {
            out("failed " + t);
            t.printStackTrace();
        }
    }

    /** Prints one result line. */
    void out(String text) {
        synchronized (System.out) {
            System.out.println("XLET " + tag + " " + text);
            System.out.flush();
        }
    }

    /** The class name of o without its package. */
    static String name(Object o) {
        String n = o.getClass().getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }
}
