package bdjtest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Makes a disc folder for a run of the platform: the folder named by bluray.disc.root, holding the
 * host's disc.txt and, under VFS/ (where the platform looks), BDMV/BDJO/*.bdjo, BDMV/JAR/*.jar and
 * CERTIFICATE/app.discroot.crt. BDJO files are written byte by byte as BDJObject reads them; jars
 * hold the classes of package bdjtest.xlet and are signed as BDJClassLoader and CertificateHandler
 * check them (SHA-1 digests, a PKCS#7 block with SHA1withRSA, chain [app, root]).
 */
public class DiscBuilder {

    /** Sub folder of bluray.disc.root that BDJManager takes as bluray.vfs.root. */
    public static final String VFS = "VFS";

    public static final int ORG = 0x00000001;

    public static final String XLET = "bdjtest.xlet.TestXlet";

    /** Jar signing: under the disc's root certificate, not at all, or under another root. */
    public static final int SIGNED = 0, UNSIGNED = 1, OTHER_ROOT = 2;

    private static final String ROOT_DN = "CN=bdjtest root,O=bdjtest";

    private static Keys keys;

    private final File root;

    private final File vfs;

    private final StringBuffer discTxt = new StringBuffer();

    /** More entries (jar path to bytes) and manifest main attributes of the jars written next. */
    private final Map extraFiles = new TreeMap(), attributes = new TreeMap();

    /** More certificates in the signature blocks of the jars written next (e.g. a credential grantor's chain). */
    private X509Certificate[] extraCerts = new X509Certificate[0];

    /**
     * @param root the folder to fill (bluray.disc.root)
     * @param discId the disc id, hex
     */
    public DiscBuilder(File root, String discId) throws Exception {
        this.root = root;
        this.vfs = new File(root, VFS);
        new File(vfs, "BDMV/BDJO").mkdirs();
        new File(vfs, "BDMV/JAR").mkdirs();
        write(new File(vfs, "CERTIFICATE/app.discroot.crt"), keys().root.getEncoded());
        line("disc " + discId);
    }

    public File root() {
        return root;
    }

    /** Adds a line to the host's disc description (see stubs/java/bdjhost/Disc.java). */
    public DiscBuilder line(String text) throws IOException {
        discTxt.append(text).append('\n');
        write(new File(root, "disc.txt"), discTxt.toString().getBytes("UTF-8"));
        return this;
    }

    /** A BD-J title of the disc, played through BDJO number bdjo. */
    public DiscBuilder title(int title, int bdjo) throws IOException {
        return line("title " + title + " bdj interactive " + bdjo);
    }

    public DiscBuilder bdjo(int number, Bdjo bdjo) throws IOException {
        write(new File(vfs, "BDMV/BDJO/" + five(number) + ".bdjo"), bdjo.bytes());
        return this;
    }

    /**
     * Writes BDMV/JAR/number.jar with the classes of package bdjtest.xlet and, if perm is not null,
     * the permission request file of TestXlet (bdjtest/xlet/bd.TestXlet.perm).
     */
    public DiscBuilder jar(String number, int signing, String perm) throws Exception {
        return jar(number, signing, perm, "TestXlet");
    }

    /** As above, with the permission request file of xlet class bdjtest.xlet.permClass. */
    public DiscBuilder jar(String number, int signing, String perm, String permClass) throws Exception {
        List names = new ArrayList();
        List data = new ArrayList();
        File dir = new File(DiscBuilder.class.getResource("xlet/").toURI());
        String[] files = dir.list();
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            names.add("bdjtest/xlet/" + files[i]);
            data.add(Files.readAllBytes(new File(dir, files[i]).toPath()));
        }
        if (perm != null) {
            names.add("bdjtest/xlet/bd." + permClass + ".perm");
            data.add(perm.getBytes("UTF-8"));
        }
        names.addAll(extraFiles.keySet());
        data.addAll(extraFiles.values());
        write(new File(vfs, "BDMV/JAR/" + number + ".jar"), jarBytes(names, data, signing, attributes, extraCerts));
        return this;
    }

    /** Puts a file into the jars written next. */
    public DiscBuilder jarFile(String name, byte[] data) {
        extraFiles.put(name, data);
        return this;
    }

    /** Adds certificates to the signature blocks of the jars written next. */
    public DiscBuilder signerCerts(X509Certificate[] certs) {
        extraCerts = certs;
        return this;
    }

    /** Puts a main attribute into the manifests of the jars written next. */
    public DiscBuilder jarAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /** A permission request file for an app, with the given elements inside. */
    public static String perm(int org, int app, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<permissionrequestfile orgid=\"0x"
                + hex(org, 8) + "\" appid=\"0x" + hex(app, 4) + "\">\n" + body + "\n</permissionrequestfile>\n";
    }

    // --- jar and signature

    private static byte[] jarBytes(List names, List data, int signing, Map attributes, X509Certificate[] extra)
            throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            mf.getMainAttributes().putValue(name, (String) attributes.get(name));
        }
        for (int i = 0; i < names.size(); i++) {
            Attributes a = new Attributes();
            a.putValue("SHA1-Digest", sha1((byte[]) data.get(i)));
            mf.getEntries().put((String) names.get(i), a);
        }
        ByteArrayOutputStream mfb = new ByteArrayOutputStream();
        mf.write(mfb);
        byte[] manifest = mfb.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(out);
        put(jar, "META-INF/MANIFEST.MF", manifest);
        if (signing != UNSIGNED) {
            Keys k = keys();
            byte[] sf = ("Signature-Version: 1.0\r\nBDJ-Signature-Version: 1.0\r\nSHA1-Digest-Manifest: "
                    + sha1(manifest) + "\r\nCreated-By: bdjtest\r\n\r\n").getBytes("UTF-8");
            boolean other = signing == OTHER_ROOT;
            put(jar, "META-INF/APP.SF", sf);
            put(jar, "META-INF/APP.RSA", block(sf, (other ? k.otherAppKey : k.appKey).getPrivate(),
                    other ? k.otherApp : k.app, other ? k.otherRoot : k.root, extra));
        }
        for (int i = 0; i < names.size(); i++) {
            put(jar, (String) names.get(i), (byte[]) data.get(i));
        }
        jar.close();
        return out.toByteArray();
    }

    /** PKCS#7 SignedData over the signature file, detached, SHA1withRSA, certificates [app, root, extra...]. */
    private static byte[] block(byte[] sf, PrivateKey key, X509Certificate app, X509Certificate root,
            X509Certificate[] extra) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        ContentSigner signer = new JcaContentSignerBuilder("SHA1withRSA").build(key);
        g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(true).build(signer, app));
        List certs = new ArrayList(Arrays.asList(new X509Certificate[] {app, root}));
        certs.addAll(Arrays.asList(extra));
        g.addCertificates(new JcaCertStore(certs));
        return g.generate(new CMSProcessableByteArray(sf), false).getEncoded();
    }

    private static void put(JarOutputStream jar, String name, byte[] b) throws IOException {
        jar.putNextEntry(new JarEntry(name));
        jar.write(b);
        jar.closeEntry();
    }

    private static String sha1(byte[] b) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(b));
    }

    /** The test's keys and certificates, made once per test JVM. */
    static synchronized Keys keys() throws Exception {
        if (keys == null) {
            keys = new Keys();
        }
        return keys;
    }

    static class Keys {
        final KeyPair rootKey = pair(), appKey = pair(), otherKey = pair(), otherAppKey = pair(), grantorKey = pair();

        final X509Certificate root, app, otherRoot, otherApp, grantorRoot, grantor;

        Keys() throws Exception {
            // The leaf names the organisation as "O=<name>.<8 hex digits of the org id>".
            String leaf = "CN=bdjtest app,O=bdjtest." + hex(ORG, 8);
            root = cert(ROOT_DN, rootKey, ROOT_DN, rootKey, 1, true);
            app = cert(ROOT_DN, rootKey, leaf, appKey, 2, false);
            // Another root under the same name, with another key.
            otherRoot = cert(ROOT_DN, otherKey, ROOT_DN, otherKey, 3, true);
            otherApp = cert(ROOT_DN, otherKey, leaf, otherAppKey, 4, false);
            // A credential grantor of organisation 2, under its own root (whose key is otherKey).
            grantorRoot = cert("CN=grantor root", otherKey, "CN=grantor root", otherKey, 5, true);
            grantor = cert("CN=grantor root", otherKey, "CN=grantor,O=grantor." + hex(2, 8), grantorKey, 6, false);
        }

        private static KeyPair pair() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                return g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static X509Certificate cert(String issuer, KeyPair issuerKey, String subject, KeyPair key,
                long serial, boolean ca) throws Exception {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                    BigInteger.valueOf(serial), new Date(now - 86400000L), new Date(now + 3650L * 86400000L),
                    new X500Name(subject), key.getPublic());
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            return new JcaX509CertificateConverter().getCertificate(
                    b.build(new JcaContentSignerBuilder("SHA1withRSA").build(issuerKey.getPrivate())));
        }
    }

    // --- BDJO

    /** One application of a BDJO's application management table. */
    public static class App {
        public int org = ORG, id, control = 1, type = 1, binding = 3, visibility = 1, priority = 1;

        public int profile = 1, major = 1, minor = 0, micro = 0, iconFlags = 0;

        public String lang = "eng", name = "bdjtest", icon = null, base = "00001", classpath = null;

        public String initial = XLET;

        public String[] args;

        /** An autostart, title bound app of class TestXlet in jar 00001. */
        public App(int id, String[] args) {
            this.id = id;
            this.args = args;
        }
    }

    /** The content of one BDJO file. */
    public static class Bdjo {
        public App[] apps;

        public int havi = 1;

        public boolean menuCallMask = false, titleSearchMask = false;

        public String font = "*****", version = "0200", fileAccess = "";

        public String[] playlists = new String[0];

        public boolean accessAll = false, autostartFirst = false;

        public long keys = 0;

        /** Jars of the app cache list; null for those of the apps' base directories. */
        public String[] cache = null;

        /** Language code of each cache entry; null (or a null entry) for the wildcard. */
        public String[] cacheLanguages = null;

        public Bdjo(App[] apps) {
            this.apps = apps;
        }

        public byte[] bytes() throws IOException {
            // Terminal info.
            ByteArrayOutputStream ti = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(ti);
            o.writeInt(10);
            o.write(font.getBytes("US-ASCII"));
            o.writeByte((havi << 4) | (menuCallMask ? 8 : 0) | (titleSearchMask ? 4 : 0));
            o.writeInt(0);

            // App cache info: type 1 (jar) entries under the wildcard language code, whose bytes
            // a, b, c give (a << 2 | b << 1 | c) == 0xFE, or under their cacheLanguages code.
            String[] jars = cache;
            if (jars == null) {
                List l = new ArrayList();
                for (int i = 0; i < apps.length; i++) {
                    String j = apps[i].base.substring(0, 5);
                    if (!l.contains(j)) {
                        l.add(j);
                    }
                }
                jars = (String[]) l.toArray(new String[l.size()]);
            }
            ByteArrayOutputStream ac = new ByteArrayOutputStream();
            o = new DataOutputStream(ac);
            o.writeInt(2 + 12 * jars.length);
            o.writeByte(jars.length);
            o.writeByte(0);
            for (int i = 0; i < jars.length; i++) {
                o.writeByte(1);
                o.write(jars[i].getBytes("US-ASCII"));
                if (cacheLanguages == null || cacheLanguages[i] == null) {
                    o.write(new byte[] {0, 0x7F, 0, 0, 0, 0});
                } else {
                    o.write(cacheLanguages[i].getBytes("US-ASCII"));
                    o.write(new byte[3]);
                }
            }

            // Table of accessible playlists.
            ByteArrayOutputStream pl = new ByteArrayOutputStream();
            o = new DataOutputStream(pl);
            o.writeInt(4 + 6 * playlists.length);
            o.writeInt((playlists.length << 21) | (accessAll ? 1 << 20 : 0) | (autostartFirst ? 1 << 19 : 0));
            for (int i = 0; i < playlists.length; i++) {
                o.write(playlists[i].getBytes("US-ASCII"));
                o.writeByte(0);
            }

            // Application management table.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            o = new DataOutputStream(body);
            for (int i = 0; i < apps.length; i++) {
                App a = apps[i];
                o.writeByte(a.control);
                o.writeByte(a.type << 4);
                o.writeInt(a.org);
                o.writeShort(a.id);
                o.write(descriptor(a));
            }
            ByteArrayOutputStream amt = new ByteArrayOutputStream();
            o = new DataOutputStream(amt);
            o.writeInt(2 + body.size());
            o.writeByte(apps.length);
            o.writeByte(0);
            body.writeTo(o);

            // File access info.
            ByteArrayOutputStream fa = new ByteArrayOutputStream();
            o = new DataOutputStream(fa);
            byte[] f = fileAccess.getBytes("UTF-8");
            o.writeShort(f.length);
            o.write(f);
            if (f.length % 2 != 0) {
                o.writeByte(0);
            }

            ByteArrayOutputStream all = new ByteArrayOutputStream();
            o = new DataOutputStream(all);
            int appCache = 48 + ti.size();
            int acc = appCache + ac.size();
            int amtStart = acc + pl.size();
            int keyStart = amtStart + amt.size();
            int faStart = keyStart + 4;
            o.write(("BDJO" + version).getBytes("US-ASCII"));
            o.writeInt(faStart + fa.size());
            o.writeInt(appCache);
            o.writeInt(acc);
            o.writeInt(amtStart);
            o.writeInt(keyStart);
            o.writeInt(faStart);
            o.write(new byte[16]);
            ti.writeTo(o);
            ac.writeTo(o);
            pl.writeTo(o);
            amt.writeTo(o);
            o.writeInt((int) keys);
            fa.writeTo(o);
            return all.toByteArray();
        }

        private static byte[] descriptor(App a) throws IOException {
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(rest);
            o.writeInt(0);
            o.writeShort(1 << 12);
            o.writeShort(a.profile);
            o.writeByte(a.major);
            o.writeByte(a.minor);
            o.writeByte(a.micro);
            o.writeByte(0);
            o.writeByte(a.priority);
            o.writeByte((a.binding << 6) | (a.visibility << 4));
            byte[] n = a.name.getBytes("UTF-8");
            o.writeShort(4 + n.length);
            o.write(a.lang.getBytes("US-ASCII"));
            o.writeByte(n.length);
            o.write(n);
            if (n.length % 2 != 0) {
                o.writeByte(0);
            }
            string(o, a.icon);
            o.writeShort(a.iconFlags);
            string(o, a.base);
            string(o, a.classpath);
            string(o, a.initial);
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            for (int i = 0; i < a.args.length; i++) {
                byte[] b = a.args[i].getBytes("UTF-8");
                p.write(b.length);
                p.write(b);
            }
            o.writeByte(p.size());
            p.writeTo(o);
            if (p.size() % 2 == 0) {
                o.writeByte(0);
            }
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            o = new DataOutputStream(d);
            o.writeByte(0);
            o.writeByte(4);
            o.writeInt(rest.size());
            rest.writeTo(o);
            return d.toByteArray();
        }

        /** A length byte and the string, padded to an even count. */
        private static void string(DataOutputStream o, String s) throws IOException {
            byte[] b = (s == null) ? new byte[0] : s.getBytes("UTF-8");
            o.writeByte(b.length);
            o.write(b);
            if (b.length % 2 == 0) {
                o.writeByte(0);
            }
        }
    }

    // --- helpers

    static String five(int n) {
        String s = "0000" + n;
        return s.substring(s.length() - 5);
    }

    static String hex(int v, int digits) {
        String s = "0000000" + Integer.toHexString(v);
        return s.substring(s.length() - digits);
    }

    private static void write(File f, byte[] b) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(b);
        } finally {
            out.close();
        }
    }
}
