package bdjtest;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The frame of the job tests: a temporary folder for the disc, the platform run on it (stopped
 * after each test) and the disc whose title 1 runs one test xlet.
 */
public abstract class JobTestBase {

    static final String DISC_ID = "1234abcd";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Platform p;

    @After
    public void stopPlatform() throws Exception {
        if (p != null) {
            p.stop();
        }
    }

    /** A new disc of id DISC_ID. */
    DiscBuilder disc() throws Exception {
        return new DiscBuilder(tmp.newFolder("disc"), DISC_ID);
    }

    /** A new disc whose title 1 plays BDJO 1, bdjo. */
    DiscBuilder disc(DiscBuilder.Bdjo bdjo) throws Exception {
        return disc().bdjo(1, bdjo).title(1, 1);
    }

    /** A BDJO of one app, 0x4001, of xlet class bdjtest.xlet.xlet with these arguments. */
    static DiscBuilder.Bdjo bdjo(String xlet, String[] args) {
        DiscBuilder.App a = new DiscBuilder.App(0x4001, args);
        a.initial = "bdjtest.xlet." + xlet;
        return new DiscBuilder.Bdjo(new DiscBuilder.App[] {a});
    }

    /** Boots the platform on the disc and selects title 1. */
    void start(DiscBuilder d) throws Exception {
        start(d, null);
    }

    /** As above, the platform running in dir (the project folder if null). */
    void start(DiscBuilder d, File dir) throws Exception {
        p = new Platform(d.root(), new String[0], dir);
        p.await("INIT DONE");
        p.send("jpi 2 1 1");
    }
}
