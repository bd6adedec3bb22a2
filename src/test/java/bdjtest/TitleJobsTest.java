/*
 * Exercises title information, title selection, TV timers, registers and preferences. Each test
 * boots a disc whose BD-J titles 1-3 all run TiXlet, unbound from their title, and gives the
 * scenario word as the xlet's first argument. The disc also holds HDMV title 4 and playlists 7 and
 * 8. The tests then await the xlet's and the host's lines. After boot, the mark sits at the
 * title-selection command, so seen and await scan everything from there on unless mark or send
 * moves it.
 */
package bdjtest;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Title information, title selection, TV timers, registers and preferences through the program's
 * start: the xlet bdjtest.xlet.TiXlet, started in title 1 of a disc with BD-J titles 1-3, an HDMV
 * title 4 and playlists 7 and 8, runs one scenario.
 */
public class TitleJobsTest extends JobTestBase {

    /**
     * The ^ makes only lines that begin with the xlet's report prefix count.
     */
    private static final String X = "^XLET ";

    private static final String DISC = "C0FFEE01";

    /** Boots on a new disc whose BDJOs 1-3 hold TiXlet with args (app 1 of every title). */
    private void boot(String[] args, String perm) throws Exception {
        // The test builds its own disc, not the one from JobTestBase.disc, because it needs a
        // different disc id and three BDJOs.
        DiscBuilder d = new DiscBuilder(tmp.newFolder("disc"), DISC);
        d.jar("00001", DiscBuilder.SIGNED, perm, "TiXlet");
        for (int i = 1; i <= 3; i++) {
            DiscBuilder.App a = new DiscBuilder.App(1, args);
            a.initial = "bdjtest.xlet.TiXlet";
            a.binding = 1; // title unbound: it keeps running through title changes
            DiscBuilder.Bdjo b = new DiscBuilder.Bdjo(new DiscBuilder.App[] {a});
            // Only title 2 is limited to playlist 00007. Titles 1 and 3 may access all playlists,
            // which is why the check below rejects any mention of playlist 00008.
            b.playlists = i == 2 ? new String[] {"00007"} : new String[0];
            b.accessAll = i != 2;
            d.bdjo(i, b).title(i, i);
        }
        d.line("title 4 hdmv movie 0");
        // Item 0 covers 0-10 s of the timeline and item 1 (5000-8000) covers 10-13 s. Item 1
        // carries video, audio stream 2 in fra, and subtitle stream 1 in deu.
        d.line("playlist 7 sequential").line("item 0 10000").line("stream 1 0x1b").line("item 5000 8000")
                .line("stream 1 0x1b").line("stream 2 0x81 fra").line("stream 1 0x90 deu");
        // The second mark, at 12000 ms, falls inside item 1.
        d.line("mark entry 0").line("mark entry 12000");
        d.line("playlist 8").line("item 0 1000");
        start(d);
        // This await returns once the xlet has started in the scenario named by args[0].
        p.await(X + args[0] + " start$");
    }

    @Test
    public void titleInformation() throws Exception {
        // Each locator is written in a form that the locator lines below expect back in a longer
        // form. For example, PLAYLIST:7 comes back as PLAYLIST:00007, a1:02 as A1:2, JAR:3 as
        // JAR:00003, and the short disc id 0abcd as 28 zeros followed by abcd.
        boot(new String[] {"si", "bd://1.PLAYLIST:7.ITEM:1.MARK:2.a1:02&P:1", "BD://ab.JAR:3/x/y.class", "bd://0abcd.1f",
                "bd://SOUND:0a"}, null);
        // The full disc id is 24 zeros followed by the eight characters of DISC, 32 characters in
        // all.
        String id = "000000000000000000000000" + DISC;
        p.await(X + "si disc " + DISC + "$");
        // The title list includes HDMV title 4. The BD-J list below holds only 1-3.
        p.await(X + "si titles 1,2,3,4$");
        p.await(X + "si bdj titles 1,2,3$");
        p.await(X + "si title Title 2 bd://" + id + "\\.2 BDJ_INTERACTIVE$");
        p.await(X + "si playlist 00007 bd://" + id + "\\.PLAYLIST:00007$");
        p.await(X + "si item bd://" + id + "\\.PLAYLIST:00007\\.ITEM:0 \\[primary video MPEG4_AVC_VIDEO null "
                + "bd://" + id + "\\.PLAYLIST:00007\\.ITEM:0\\.V1:1\\]$");
        p.await(X + "si item bd://" + id + "\\.PLAYLIST:00007\\.ITEM:1 \\[primary video .*\\] "
                + "\\[primary audio DOLBY_AC3_AUDIO fra bd://" + id + "\\.PLAYLIST:00007\\.ITEM:1\\.A1:2\\] "
                + "\\[subtitles PRESENTATION_GRAPHICS deu .*\\.ITEM:1\\.P:1\\]$");
        assertFalse("title 2 may only see playlist 00007", p.seen("playlist 00008"));
        // Mark 1 at 12 s falls in item 1 (10-13 s); the tag names audio stream 2 of item 1.
        p.await(X + "si retrieved bd://" + id + "\\.2 bd://" + id + "\\.PLAYLIST:00007 bd://" + id
                + "\\.PLAYLIST:00007\\.ITEM:1$");
        p.await(X + "si retrieved bd://" + id + "\\.PLAYLIST:00007\\.ITEM:1 .*\\.PLAYLIST:00007\\.ITEM:1\\.A1:2$");
        p.await(X + "si locator \\S+ -> bd://1\\.PLAYLIST:00007\\.ITEM:1\\.MARK:2\\.A1:2&P:1 equal=true$");
        p.await(X + "si locator \\S+ -> bd://ab\\.JAR:00003/x/y\\.class equal=true$");
        p.await(X + "si locator \\S+ -> bd://SOUND:0a equal=true$");
        // Twenty-eight zeros plus "abcd" make the padded 32-character disc id.
        p.await(X + "si locator \\S+ -> bd://0{28}abcd\\.1f equal=true$");
        assertFalse(p.seen("failed"));
    }

    @Test
    public void titleSelection() throws Exception {
        // The servicesel permission lets app 1 select titles.
        boot(new String[] {"select"}, DiscBuilder.perm(DiscBuilder.ORG, 1, "<servicesel value=\"true\"/>"));
        p.await(X + "select presenting bd://.*\\.1$");
        p.await("host: title change requested: title 2$");
        p.await("lifecycle state 3 title 2$");
        p.await(X + "select event NormalContentEvent bd://.*\\.2$");
        p.await("host: title change requested: title 3");
        p.await("lifecycle state 3 title 3$");
        p.await(X + "select event NormalContentEvent bd://.*\\.3$");
        // The service of title 2 selected: BD-J stops, then the player starts title 2.
        p.await("host: title change requested: title 2");
        p.await(X + "select destroy$");
        p.await("lifecycle state 0 title 3$");
        p.await(X + "select presenting bd://.*\\.2$");
        p.await("lifecycle state 3 title 2$");
        p.await("host: title stop requested$");
        p.await(X + "select destroy$");
        p.await("lifecycle state 0 title 2$");
        assertFalse(p.seen("failed"));
    }

    @Test
    public void tvTimer() throws Exception {
        boot(new String[] {"timer"}, null);
        p.await(X + "timer scheduled$");
        p.await(X + "timer repeat went off 3$");
        p.await(X + "timer once went off$");
        // Moving the mark makes seen look only at output from this point on. One quiet second then
        // means no timer fired again.
        p.mark();
        Thread.sleep(1000);
        assertFalse(p.seen("went off"));
    }

    @Test
    public void registersPreferencesAndBdPlus() throws Exception {
        boot(new String[] {"reg"}, DiscBuilder.perm(DiscBuilder.ORG, 1,
                "<userpreferences read=\"true\" write=\"true\"/>"));
        p.await("host: GPR 100 = 4242$");
        p.await(X + "reg GPR 100 4242 PSR title 1 PSR country 0x7573$");
        p.await(X + "reg PSR 9 refused$");
        p.await(X + "reg User Language eng Default Font Size 26$");
        // 6713953 is 0x667261, the value the xlet reads back as the menu language. The trailing
        // space requires more text after the number.
        p.await("host: PSR 18 = 6713953 ");
        p.await(X + "reg preference changed User Language$");
        p.await("host: preference 0 = Ann\\|Bob$");
        p.await(X + "reg preference changed User Name$");
        p.await(X + "reg User Language fra User Name Ann\\|Bob PSR menu language 0x667261$");
        p.await("host: PSR 103 = 17 ");
        p.await("host: PSR 104 = 34 ");
        p.await(X + "reg BD\\+ status 0$");
        // The console sets PSR 102 to 5. Because send moves the mark, the await that follows
        // matches only the xlet's report of this change.
        p.send("psr 102 5");
        p.await(X + "reg BD\\+ event 102 status 5$");
    }
}
