/*
 * Runs the platform end to end with AppsXlet scenarios. Each test builds a disc with DiscBuilder
 * and writes BDJO 1, whose apps' arguments pick a scenario. It then starts title 1 and waits with
 * p.await for regex lines of the xlets ("XLET <scenario> ...") and of the host. Some tests then
 * check files left on disk or count lines in the output. Jars can carry signed permission request
 * files, a signed file credential, or an entry changed after signing.
 */
package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

/**
 * Application management, storage, inter-xlet communication and security, and the rules of the
 * permission request file, through the program's start: each test makes a disc whose title 1 runs
 * AppsXlet scenarios, selects the title and checks the "XLET ..." lines of the xlets and the lines
 * of the host.
 */
public class AppsJobsTest extends JobTestBase {

    /**
     * Every app built by app() runs this class instead of DiscBuilder's default TestXlet.
     */
    private static final String XLET = "bdjtest.xlet.AppsXlet";

    /**
     * The remaining fields keep App's defaults: organisation ORG, control 1 and binding 3, an
     * autostart, title bound app.
     */
    private static DiscBuilder.App app(int id, String jar, String[] args) {
        DiscBuilder.App a = new DiscBuilder.App(id, args);
        a.initial = XLET;
        a.base = jar;
        return a;
    }

    /**
     * The permission request file of app (ORG, id), which disc.jar stores under AppsXlet's name
     * when given "AppsXlet" as the class.
     */
    private static String prf(int id, String body) {
        return DiscBuilder.perm(DiscBuilder.ORG, id, body);
    }

    /** Writes the BDJO of title 1 and starts the platform on the disc with that title. */
    private void start(DiscBuilder disc, DiscBuilder.Bdjo bdjo) throws Exception {
        // bdjo() writes BDMV/BDJO/00001.bdjo and title() adds "title 1 bdj interactive 1" to
        // disc.txt, both before the platform starts.
        start(disc.bdjo(1, bdjo).title(1, 1));
    }

    /**
     * The ctl xlet drives app 0x4002 through start, pause, resume, destroy and a second start,
     * logging each state change of 4002 as "event 4002 old->new".
     */
    @Test
    public void applicationManagement() throws Exception {
        DiscBuilder disc = disc();
        disc.jar("00001", DiscBuilder.SIGNED, null, "AppsXlet");
        DiscBuilder.App target = app(0x4002, "00001", new String[] {"target"});
        // Control 2 instead of 1 keeps 4002 from starting with the title: the first listing shows
        // it among the apps but only 4001 running.
        target.control = 2;
        target.name = "target";
        start(disc, new DiscBuilder.Bdjo(new DiscBuilder.App[] {app(0x4001, "00001", new String[] {"ctl", "x"}), target}));
        p.await("XLET ctl props org=1 app=4001 args=\\[ctl, x\\]$");
        p.await("XLET ctl apps \\[4001, 4002\\] running \\[4001\\]$");
        p.await("XLET ctl target name=target$");
        p.await("XLET ctl target state 2$");
        p.await("XLET target start caller=\\[hello\\]$");
        p.await("XLET ctl event 4002 2->0$");
        p.await("XLET ctl running \\[4001, 4002\\]$");
        p.await("XLET target pause$");
        p.await("XLET ctl event 4002 0->3$");
        p.await("XLET ctl event 4002 3->0$");
        p.await("XLET target destroy true$");
        p.await("XLET ctl event 4002 0->1$");
        p.await("XLET target start caller=\\[quit\\]$");
        p.await("XLET target quit$");
        p.await("XLET ctl done$");
        // The ctl scenario must not have logged "no event" or "failed" anywhere.
        assertFalse(p.seen("XLET ctl (no event|failed)"));
        // p.await proves at least one such line; the count proves exactly two in the tail, so a
        // change is neither missed nor reported twice.
        assertEquals(2, count("XLET ctl event 4002 0->1$"));
    }

    /**
     * The ".*" prefix turns String.matches, which must match the whole line, into a suffix match
     * like the "$"-anchored await patterns. Only the lines p.tail(10000) returns are counted.
     */
    private int count(String regex) {
        int n = 0;
        for (String line : p.tail(10000).split("\n")) {
            n += line.matches(".*" + regex) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void storage() throws Exception {
        DiscBuilder disc = disc();
        // Files placed before the start under PRS/2/7fff: shared.txt is named by the credential
        // and other.txt is not, so the xlet reads the first and gets an AccessControlException on
        // the second.
        File shared = new File(disc.root(), "PRS/2/7fff/shared.txt");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "from org 2".getBytes("UTF-8"));
        Files.write(new File(shared.getParentFile(), "other.txt").toPath(), "not granted".getBytes("UTF-8"));
        DiscBuilder.Keys k = DiscBuilder.keys();
        // The grantor's chain goes into the jar's signature block, where the credential's
        // certchainfileid points at k.grantor by issuer and serial.
        disc.signerCerts(new java.security.cert.X509Certificate[] {k.grantor, k.grantorRoot});
        // Requests file and binding unit area access and carries the credential for
        // 2/7fff/shared.txt inside the same permission request file.
        disc.jar("00001", DiscBuilder.SIGNED, prf(0x4003, "<file value=\"true\"/><bd-bindingunitarea value=\"true\"/>"
                + credential(0x4003, "2/7fff/shared.txt")), "AppsXlet");
        start(disc, new DiscBuilder.Bdjo(new DiscBuilder.App[] {app(0x4003, "00001", new String[] {"store"})}));
        p.await("XLET store prs read stored by store$");
        // The host's line and the xlet's line must agree on priority 3 and this expiry value.
        p.await("file attributes of /.*/1/4003/data.txt: expiry 4102444800000, permissions .*, priority 3$");
        p.await("XLET store attributes priority=3 expiry=4102444800000 world=false org=true/false app=true$");
        p.await("XLET store prs space ok ");
        p.await("XLET store bnd space ok ");
        p.await("XLET store bnd read bound to ");
        p.await("XLET store credential read from org 2$");
        p.await("XLET store other java.security.AccessControlException$");
        // After the run, the xlet's file lies under PRS/1/4003, the folder of organisation 1 and
        // app 0x4003.
        assertEquals("stored by store", read(new File(disc.root(), "PRS/1/4003/data.txt")));
        // Exactly one binding unit folder exists under BND/1, and the xlet's file in it holds that
        // folder's own name, as the "bnd read bound to" line showed.
        File[] bnd = new File(disc.root(), "BND/1").listFiles();
        assertEquals(1, bnd.length);
        assertEquals("bound to " + bnd[0].getName(), read(new File(bnd[0], "bu.txt")));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * A persistent file credential of grantor organisation 2 for app (ORG, id) of this disc: read
     * access to one file, signed by the grantor's key over the fields in their signed order.
     */
    private static String credential(int id, String file) throws Exception {
        DiscBuilder.Keys k = DiscBuilder.keys();
        // The date goes as text into both the signed bytes and the XML, so the two must stay
        // equal.
        String date = "31/12/2099";
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Signed fields: a zero byte, grantee org and app id, SHA-1 of the disc root certificate,
        // grantor org 2, SHA-1 of the grantor's root, date, read and write flags as "truefalse",
        // and the length-prefixed file name. The XML below must state the same values, or the
        // signature covers something else.
        o.writeByte(0);
        o.writeInt(DiscBuilder.ORG);
        o.writeShort(id);
        o.write(sha1.digest(k.root.getEncoded()));
        o.writeInt(2);
        o.write(sha1.digest(k.grantorRoot.getEncoded()));
        o.write(date.getBytes("US-ASCII"));
        o.write("truefalse".getBytes("US-ASCII"));
        // length() counts chars; with US-ASCII names it equals the byte count written next.
        o.writeShort(file.length());
        o.write(file.getBytes("US-ASCII"));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(k.grantorKey.getPrivate());
        s.update(b.toByteArray());
        // DER IssuerAndSerialNumber of the grantor certificate, which names it among the
        // certificates added through signerCerts.
        byte[] certId = new IssuerAndSerialNumber(X500Name.getInstance(k.grantor.getIssuerX500Principal().getEncoded()),
                k.grantor.getSerialNumber()).getEncoded();
        Base64.Encoder e = Base64.getEncoder();
        // Grantor id 0x00000002 and read true, write false mirror the writeInt(2) and "truefalse"
        // in the signed bytes.
        return "<persistentfilecredential><grantoridentifier id=\"0x00000002\"/><expirationdate date=\"" + date
                + "\"/><filename read=\"true\" write=\"false\">" + file + "</filename><signature>"
                + e.encodeToString(s.sign()) + "</signature><certchainfileid>" + e.encodeToString(certId)
                + "</certchainfileid></persistentfilecredential>";
    }

    @Test
    public void interXletCommunication() throws Exception {
        DiscBuilder disc = disc();
        disc.jar("00001", DiscBuilder.SIGNED, null, "AppsXlet").jar("00002", DiscBuilder.SIGNED, null, "AppsXlet");
        // Server and client sit in separate jars and apps, 4001 in 00001 and 4002 in 00002.
        start(disc, new DiscBuilder.Bdjo(new DiscBuilder.App[] {app(0x4001, "00001", new String[] {"server"}),
            app(0x4002, "00002", new String[] {"client"})}));
        p.await("XLET server bound$");
        p.await("XLET server called with client$");
        // The returned text shows the bound object came from 4001's class loader while the client
        // runs in 4002's, so the call crosses loaders.
        p.await("XLET client got hello client from BDJClassLoader\\[.*4001.*\\] in BDJClassLoader\\[.*4002.*\\]$");
        p.await("XLET server called with unbind$");
        p.await("XLET client got unbound$");
        // After unbind, a lookup of the same name fails with NotBoundException.
        p.await("XLET client lookup after unbind NotBoundException$");
    }

    @Test
    public void securityGrantsRequestedPermissionsAndRefusesForeignJars() throws Exception {
        DiscBuilder disc = disc();
        // Only read of user preferences is requested, so the sec xlet's write must be denied.
        disc.jar("00001", DiscBuilder.SIGNED, prf(0x4001, "<userpreferences read=\"true\"/>"), "AppsXlet");
        disc.jar("00002", DiscBuilder.SIGNED, null).jar("00003", DiscBuilder.UNSIGNED, null);
        disc.jar("00004", DiscBuilder.OTHER_ROOT, null).jar("00005", DiscBuilder.SIGNED, null);
        disc.jar("00006", DiscBuilder.SIGNED, null);
        // An app of organisation 2 in a jar whose leaf certificate names organisation 1.
        DiscBuilder.App otherOrg = app(0x4004, "00006", new String[] {"otherorg"});
        otherOrg.org = 2;
        // One appended byte to AppsXlet$Plain.class after signing breaks its manifest digest, and
        // the refusal line names that entry.
        tamper(new File(disc.root(), DiscBuilder.VFS + "/BDMV/JAR/00005.jar"), "bdjtest/xlet/AppsXlet$Plain.class");
        DiscBuilder.Bdjo bdjo = new DiscBuilder.Bdjo(new DiscBuilder.App[] {
            app(0x4001, "00001", new String[] {"sec", "00002", "00003", "00004", "00005"}),
            app(0x4002, "00003", new String[] {"unsigned"}), app(0x4003, "00004", new String[] {"foreign"}), otherOrg});
        // All six jars are listed in the cache, not only the apps' base jars, which is the default
        // when cache is null.
        bdjo.cache = new String[] {"00001", "00002", "00003", "00004", "00005", "00006"};
        start(disc, bdjo);
        p.await("XLET sec read granted$");
        p.await("XLET sec write denied$");
        // Jar 00002 is signed and under the disc root, so its class loads through app 4001's
        // loader.
        p.await("XLET sec jar 00002 loaded true by BDJClassLoader\\[.*4001.*, DVBClassLoader\\]$");
        p.await("XLET sec jar 00003 refused java.lang.ClassNotFoundException$");
        p.await("XLET sec jar 00004 refused java.lang.ClassNotFoundException$");
        p.await("XLET sec jar 00005 refused java.lang.ClassNotFoundException$");
        p.await("Refused .*00003.jar .*: jar not signed");
        p.await("Refused .*00004.jar .*: certificate chain not valid or not under the disc root certificate");
        p.await("Refused bdjtest/xlet/AppsXlet\\$Plain.class of .*00005.jar .*: not signed or changed");
        // Jar 00006's leaf names organisation 1 while app 0x4004 claims organisation 2.
        p.await("Refused .*00006.jar .*Leaf certificate organization id");
        // None of the three apps whose jars were refused may print any line.
        assertFalse(p.seen("XLET (unsigned|foreign|otherorg) "));
    }

    /** Rewrites a jar with one entry changed (a byte appended), keeping its manifest and signature. */
    private static void tamper(File jar, String entry) throws Exception {
        // The new jar is built in memory and written over the file only after the ZipFile is
        // closed, since both use the same path. Entry order is kept; only names and bytes are
        // copied.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(b);
        ZipFile in = new ZipFile(jar);
        for (Enumeration e = in.entries(); e.hasMoreElements();) {
            ZipEntry z = (ZipEntry) e.nextElement();
            out.putNextEntry(new ZipEntry(z.getName()));
            out.write(in.getInputStream(z).readAllBytes());
            if (z.getName().equals(entry)) {
                // The extra zero byte changes the entry's SHA-1, so it no longer matches the
                // SHA1-Digest in the signed manifest.
                out.write(0);
            }
        }
        in.close();
        out.close();
        FileOutputStream f = new FileOutputStream(jar);
        f.write(b.toByteArray());
        f.close();
    }

    /** A permission request file counts only if it names the xlet and parses; else only the defaults hold. */
    @Test
    public void permissionRequestFileRules() throws Exception {
        DiscBuilder disc = disc();
        // This file names app 0x4009 while the jar's xlet runs as 0x4001, so it does not count.
        disc.jar("00001", DiscBuilder.SIGNED, prf(0x4009, "<userpreferences read=\"true\"/>"), "AppsXlet");
        disc.jar("00002", DiscBuilder.SIGNED, prf(0x4002, "<userpreferences read=\"true\"/><file"), "AppsXlet");
        // A host connection is granted only after a return channel permission.
        disc.jar("00003", DiscBuilder.SIGNED, prf(0x4003, "<userpreferences read=\"true\" write=\"true\"/>"
                + "<network><host action=\"connect\">127.0.0.1</host></network>"), "AppsXlet");
        start(disc, new DiscBuilder.Bdjo(new DiscBuilder.App[] {app(0x4001, "00001", new String[] {"sec.otherid"}),
            app(0x4002, "00002", new String[] {"sec.broken"}), app(0x4003, "00003", new String[] {"sec.ok"})}));
        p.await("XLET sec.ok read granted$");
        p.await("XLET sec.ok write granted$");
        p.await("XLET sec.ok connect denied$");
        // Both rejected files leave only the defaults, under which read and write of user
        // preferences are denied.
        p.await("XLET sec.otherid read denied$");
        p.await("XLET sec.otherid write denied$");
        p.await("XLET sec.broken read denied$");
        p.await("XLET sec.broken write denied$");
    }
}
