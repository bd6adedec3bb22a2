/*
 * Checks BDLocator against fixed strings. Written forms must parse to a given normalized external
 * form that parses back to an equal locator. The value constructors must equal their string forms,
 * and malformed strings or contradictory values must throw InvalidLocatorException.
 */
package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.junit.Test;

/** The rules of BDLocator: parsing, the normalized external form and its round trip. */
public class BDLocatorTest {

    /**
     * Disc id c0ffee left-padded with zeros to 32 hex digits, as toExternalForm writes a short
     * disc id.
     */
    private static final String DISC = "00000000000000000000000000c0ffee";

    /** Each pair: a written form and the normalized external form it must parse to and re-parse from. */
    @Test
    public void writtenFormsNormalizeAndRoundTrip() throws Exception {
        // The pairs show the normalizing: lower-case scheme, lower-case hex title, five-digit
        // playlist and jar numbers, two-digit hex sound, ITEM before MARK, and upper-case tags
        // without leading zeros.
        String[] cases = {
            "bd://c0ffee.1A.PLAYLIST:7.MARK:3.ITEM:02.p:01&a2:003", "bd://" + DISC + ".1a.PLAYLIST:00007.ITEM:2.MARK:3.P:1&A2:3",
            "BD://PLAYLIST:00099", "bd://PLAYLIST:00099",
            "bd://ffff", "bd://ffff",
            "bd://c0ffee", "bd://" + DISC,
            "bd://2.JAR:1/dir.v2/a.class", "bd://2.JAR:00001/dir.v2/a.class",
            "bd://SOUND:a", "bd://SOUND:0a",
        };
        for (int i = 0; i < cases.length; i += 2) {
            BDLocator l = new BDLocator(cases[i]);
            assertEquals(cases[i], cases[i + 1], l.toExternalForm());
            // The round trip: re-parsing the external form gives an equal locator.
            assertEquals(cases[i], l, new BDLocator(l.toExternalForm()));
        }
        BDLocator l = new BDLocator(cases[0]);
        assertEquals(0x1a, l.getTitleNumber());
        assertEquals("P:1,A2:3", l.getComponentTags()[0] + "," + l.getComponentTags()[1]);
        assertEquals("dir.v2/a.class", new BDLocator(cases[8]).getPathSegments());
    }

    /** The value constructors give the same locator as the string of the same content. */
    @Test
    public void valueConstructorsMatchTheStringForm() throws Exception {
        assertEquals(new BDLocator("bd://c0ffee.1a.PLAYLIST:7.ITEM:2.MARK:3.P:1&A2:3"),
                new BDLocator("c0ffee", 0x1a, 7, 2, 3, new String[] {"p:01", null, "a2:3"}));
        assertEquals(new BDLocator("bd://3.PLAYLIST:00012"), new BDLocator(null, 3, 12));
        assertEquals(new BDLocator("bd://JAR:00004"), new BDLocator(null, -1, 4, -1));
        assertEquals(new BDLocator("bd://1.SOUND:ff"), new BDLocator(null, 1, -1, 0xff));
    }

    @Test
    public void malformedLocatorsAreRefused() throws Exception {
        // Refused: foreign scheme, unknown keyword, non-numeric or six-digit playlist, five-digit
        // title, three-digit sound, tag without value, non-numeric ITEM, trailing "&", extra
        // numbers before PLAYLIST and a jar number with a letter.
        String[] bad = {
            "dvb://1.2.3", "bd://1.FOO:3", "bd://PLAYLIST:x", "bd://PLAYLIST:100000", "bd://c0ffee.10000.PLAYLIST:1",
            "bd://SOUND:100", "bd://PLAYLIST:1.A1", "bd://PLAYLIST:1.item:1.ITEM:x", "bd://PLAYLIST:1.A1:2&",
            "bd://1.2.3.PLAYLIST:1", "bd://JAR:1x/a",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                new BDLocator(bad[i]);
                fail("accepted " + bad[i]);
            } catch (InvalidLocatorException e) {
                // refused
            }
        }
        try {
            // A JAR file and a sound at once are contradictory.
            new BDLocator(null, 1, 4, 5);
            fail("a JAR file and a sound at once");
        } catch (InvalidLocatorException e) {
            // refused
        }
        try {
            new BDLocator(null, 1, -1, 2, -1, null);
            fail("a play item without a play list");
        } catch (InvalidLocatorException e) {
            // refused
        }
    }
}
