package bdjtest;

import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.After;
import org.junit.Test;

/**
 * Jars, DSMCC, VFS and the network: title 1 runs bdjtest.xlet.NetXlet (app 1.4001,
 * jar 00001) with the scenario as its first argument; the xlet reports as "XLET &lt;scenario&gt; ..."
 * lines, the host stand-in as "host: ..." lines.
 */
public class NetJobsTest extends JobTestBase {

    private final SSLServerSocket[] servers = new SSLServerSocket[2];

    @After
    public void stopPlatform() throws Exception {
        super.stopPlatform();
        for (int i = 0; i < servers.length; i++) {
            if (servers[i] != null) {
                servers[i].close();
            }
        }
    }

    /** A disc whose title 1 starts NetXlet with args, the jars in the app cache. */
    private DiscBuilder disc(String[] args, String[] cache) throws Exception {
        DiscBuilder.Bdjo b = bdjo("NetXlet", args);
        b.playlists = new String[] {"00001"};
        b.cache = cache;
        DiscBuilder d = disc(b);
        d.jarFile("net/a.txt", "alpha\n".getBytes("UTF-8")).jarFile("net/b.txt", "beta\n".getBytes("UTF-8"));
        d.jarFile("net/ev.sef", sef()).jarAttribute("DSMCC-TriggerSignalling", "net/ev.sef");
        return d;
    }

    /**
     * A stream event file: title 1, triggers "go" (event 5, mark 1 of playlist 1, payload "m1") and
     * "other" (event 6, mark 0 of playlist 1).
     */
    private static byte[] sef() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("0001");
        o.writeShort(0);
        o.writeShort(2);
        trigger(o, "go", 5, 1, "m1");
        trigger(o, "other", 6, 0, "m0");
        return b.toByteArray();
    }

    private static void trigger(DataOutputStream o, String name, int event, int mark, String payload) throws Exception {
        o.writeByte(name.length());
        o.writeBytes(name);
        if (name.length() % 2 == 0) {
            o.writeByte(0);
        }
        o.writeShort(event << 2);
        o.writeShort(1);
        o.writeBytes("00001");
        o.writeByte(0);
        o.writeShort(mark);
        o.writeByte(payload.length());
        o.writeByte(0);
        o.writeBytes(payload);
        if (payload.length() % 2 != 0) {
            o.writeByte(0);
        }
    }

    /**
     * A disc jar attached through ServiceDomain, its files loaded synchronously and
     * asynchronously, a stream event delivered at its playlist mark, a jar outside the app cache
     * refused, a VFS update handed to the host.
     */
    @Test
    public void jarsDsmccAndVfs() throws Exception {
        DiscBuilder d = disc(new String[] {"dsmcc"}, new String[] {"00001", "00002"});
        d.jar("00001", DiscBuilder.SIGNED, DiscBuilder.perm(DiscBuilder.ORG, 0x4001, "<bd-vfs value=\"true\"></bd-vfs>"),
                "NetXlet");
        d.jar("00002", DiscBuilder.SIGNED, null);
        d.line("playlist 1").line("item 0 2000").line("mark entry 500").line("mark entry 1000");
        start(d);
        String x = "XLET dsmcc ";
        p.await(x + "attached true bd://.*JAR:00002");
        p.await(x + "sync loaded=true alpha$");
        p.await(x + "async SuccessEvent beta$");
        p.await(x + "stream event true id 5$");
        p.await(x + "attach 9 refused DSMCCException$");
        p.await("VFS update requested: manifest /BUDA/manifest.xml, signature /BUDA/manifest.sig");
        p.await(x + "vfs state 3$");
        p.await(x + "event go id 5 data m1$");
        p.await("video: end of playlist 1");
        assertFalse("no listener for event 6", p.seen(x + "event other"));
    }

    /**
     * The return channel interface listed, the disc's content certificate id read, TLS to a
     * loopback server whose certificate chain ends at the root the app's jar carries as
     * dvb.tls.1.4001.0; a server under another root is refused, also when dvb.tls.1.4001.1 holds
     * that root in place of the content its manifest digest was made of.
     */
    @Test
    public void network() throws Exception {
        DiscBuilder.Keys k = DiscBuilder.keys();
        servers[0] = server(k.appKey, new X509Certificate[] {k.app, k.root});
        servers[1] = server(k.otherAppKey, new X509Certificate[] {k.otherApp, k.otherRoot});
        DiscBuilder d = disc(new String[] {"net", "" + servers[0].getLocalPort(), "" + servers[1].getLocalPort()}, null);
        d.jarFile("dvb.tls.1.4001.0", tlsFile(k.root));
        d.jarFile("dvb.tls.1.4001.1", tlsFile(k.root));
        d.jar("00001", DiscBuilder.SIGNED, DiscBuilder.perm(DiscBuilder.ORG, 0x4001,
                "<returnchannel><defaultisp></defaultisp></returnchannel>"
                + "<network><host action=\"connect\">127.0.0.1</host></network>"), "NetXlet");
        try (FileSystem jar = FileSystems.newFileSystem(
                new File(d.root(), DiscBuilder.VFS + "/BDMV/JAR/00001.jar").toPath(), (ClassLoader) null)) {
            Files.write(jar.getPath("dvb.tls.1.4001.1"), tlsFile(k.otherRoot));
        }
        byte[] cer = new byte[64];
        for (int i = 0; i < 6; i++) {
            cer[14 + i] = (byte) (0xA0 + i);
        }
        File aacs = new File(d.root(), DiscBuilder.VFS + "/AACS");
        aacs.mkdirs();
        Files.write(new File(aacs, "Content000.cer").toPath(), cer);
        // The player's JVM resolves an xlet's relative paths in its unpacked jar, where the trust
        // code looks for dvb.tls.*: the platform runs there.
        File dir = new File(d.root(), "JAR/000000000000000000000000" + DISC_ID + "/00001");
        dir.mkdirs();
        start(d, dir);
        String x = "XLET net ";
        p.await(x + "interfaces 1 type 9$");
        p.await(x + "content cert id a0a1a2a3a4a5$");
        p.await("TLS cert path found: dvb\\.tls\\.1\\.4001\\.0$");
        p.await(x + "tls reply hello back from .*CN=bdjtest app$");
        p.await(x + "tls refused javax.net.ssl.SSLHandshakeException");
        p.await(x + "done");
    }

    /** A certificate file as the trust code reads it: 5 bytes before the DER data. */
    private static byte[] tlsFile(X509Certificate cert) throws Exception {
        byte[] der = cert.getEncoded();
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write(new byte[] {0, 1, (byte) (der.length >> 16), (byte) (der.length >> 8), (byte) der.length});
        c.write(der);
        return c.toByteArray();
    }

    /** A TLS server on 127.0.0.1 answering one line per connection with the line and " back". */
    private static SSLServerSocket server(KeyPair key, X509Certificate[] chain) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("k", key.getPrivate(), "pw".toCharArray(), (Certificate[]) chain);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "pw".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket s = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5,
                InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("tls server") {
            public void run() {
                try {
                    while (true) {
                        Socket c = s.accept();
                        try {
                            String line = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8")).readLine();
                            OutputStream o = c.getOutputStream();
                            o.write((line + " back\n").getBytes("UTF-8"));
                            o.flush();
                        } catch (Exception e) {
                            // a refused handshake
                        } finally {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return s;
    }
}
