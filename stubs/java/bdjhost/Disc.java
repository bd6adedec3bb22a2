/*
 * Player's stand-in (host): not part of the platform. The disc in the player: read from
 * <bluray.disc.root>disc.txt; natives of the title information (TI) classes, DiscManager and the
 * jar cache (BDJManager.nCache).
 */
package bdjhost;

import com.philips.bluray.ti.PlayItemImpl;
import com.philips.bluray.ti.TitleImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The disc description, one item a line ('#' starts a comment; ids and numbers in decimal or 0x hex):
 * <pre>
 * disc ID                      disc id, 1 to 32 hex digits
 * title N bdj|hdmv movie|interactive REF   REF: BDJO number of a BD-J title (its dataRef)
 * playlist N [sequential|random|shuffle] [count=N] [norandomaccess] [res=CODE] [aspect=4:3|16:9]
 * item IN OUT [angles=N]        play item of the last playlist: in and out time in milliseconds
 * mark entry|link TIME          mark of the last playlist at TIME ms of the playlist's timeline
 * stream N CODING [LANG] [secondary]   stream of the last play item (CODING: stream_coding_type)
 * </pre>
 * Play items and marks are numbered from 0 in file order.
 */
public class Disc {

    static String id;
    private static boolean read = false;
    private static List titles = new ArrayList();          // int[] {number, objectType, playbackType, dataRef}
    private static TreeMap playlists = new TreeMap();      // Integer -> PlayList

    static class PlayList {
        int id;
        int type = 1;
        int count = 0;
        boolean randomAccess = true;
        int resolution = 1;
        int aspect = 2;
        List items = new ArrayList();   // Item
        List marks = new ArrayList();   // int[] {type, time ms}

        long duration() {
            long d = 0;
            for (int i = 0; i < items.size(); i++) {
                d += ((Item) items.get(i)).length();
            }
            return d;
        }

        /** Playlist time (ms) at which item i starts. */
        long start(int i) {
            long d = 0;
            for (int j = 0; j < i; j++) {
                d += ((Item) items.get(j)).length();
            }
            return d;
        }

        /** Index of the item playing at playlist time t. */
        int itemAt(long t) {
            for (int i = 0; i < items.size(); i++) {
                if (t < start(i + 1)) {
                    return i;
                }
            }
            return Math.max(items.size() - 1, 0);
        }
    }

    static class Item {
        int in;
        int out;
        int angles = 1;
        List streams = new ArrayList(); // int[] {number, coding, level} and String language

        long length() {
            return out - in;
        }
    }

    /** Reads disc.txt (again, on a disc change). */
    static synchronized void load() {
        String root = System.getProperty("bluray.disc.root");
        File f = new File(root, "disc.txt");
        List t = new ArrayList();
        TreeMap p = new TreeMap();
        String discId = null;
        PlayList pl = null;
        Item item = null;
        try {
            BufferedReader r = new BufferedReader(new FileReader(f));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.indexOf('#') >= 0) {
                    line = line.substring(0, line.indexOf('#'));
                }
                StringTokenizer st = new StringTokenizer(line);
                String[] w = new String[st.countTokens()];
                for (int i = 0; i < w.length; i++) {
                    w[i] = st.nextToken();
                }
                if (w.length == 0) {
                    continue;
                } else if (w[0].equals("disc")) {
                    discId = w[1];
                } else if (w[0].equals("title")) {
                    boolean bdj = w[2].equals("bdj");
                    int playback = (bdj ? 2 : 0) + (w[3].equals("interactive") ? 1 : 0);
                    t.add(new int[] {num(w[1]), bdj ? 2 : 1, playback, num(w[4])});
                } else if (w[0].equals("playlist")) {
                    pl = new PlayList();
                    pl.id = num(w[1]);
                    for (int i = 2; i < w.length; i++) {
                        String v = w[i].substring(w[i].indexOf('=') + 1);
                        if (w[i].equals("random")) {
                            pl.type = 2;
                        } else if (w[i].equals("shuffle")) {
                            pl.type = 3;
                        } else if (w[i].equals("norandomaccess")) {
                            pl.randomAccess = false;
                        } else if (w[i].startsWith("count=")) {
                            pl.count = num(v);
                        } else if (w[i].startsWith("res=")) {
                            pl.resolution = num(v);
                        } else if (w[i].startsWith("aspect=")) {
                            pl.aspect = v.equals("4:3") ? 1 : 2;
                        }
                    }
                    p.put(new Integer(pl.id), pl);
                    item = null;
                } else if (w[0].equals("item")) {
                    item = new Item();
                    item.in = num(w[1]);
                    item.out = num(w[2]);
                    if (w.length > 3) {
                        item.angles = num(w[3].substring(w[3].indexOf('=') + 1));
                    }
                    pl.items.add(item);
                } else if (w[0].equals("mark")) {
                    pl.marks.add(new int[] {w[1].equals("link") ? 2 : 1, num(w[2])});
                } else if (w[0].equals("stream")) {
                    String lang = w.length > 3 && !w[3].equals("secondary") ? w[3] : null;
                    int level = w[w.length - 1].equals("secondary") ? 1 : 0;
                    item.streams.add(new int[] {num(w[1]), num(w[2]), level});
                    item.streams.add(lang);
                } else {
                    Host.out("disc.txt: unknown line '" + line.trim() + "'");
                }
            }
            r.close();
        } catch (IOException e) {
            Host.out("no disc: " + e);
        }
        read = true;
        id = discId;
        titles = t;
        playlists = p;
        Host.out("disc " + id + ": " + t.size() + " titles, playlists " + p.keySet());
    }

    private static int num(String s) {
        return Integer.decode(s).intValue();
    }

    private static synchronized void loaded() {
        if (!read) {
            load();
        }
    }

    static synchronized PlayList playlist(int playListId) {
        loaded();
        return (PlayList) playlists.get(new Integer(playListId));
    }

    /** BDJO number of a BD-J title, or -1. */
    static synchronized int bdjo(int title) {
        loaded();
        for (int i = 0; i < titles.size(); i++) {
            int[] t = (int[]) titles.get(i);
            if (t[0] == title && t[1] == 2) {
                return t[3];
            }
        }
        return -1;
    }

    /** The disc id as the platform names folders with it: 32 characters, zero padded. */
    static synchronized String paddedId() {
        loaded();
        String s = id == null ? "" : id;
        while (s.length() < 32) {
            s = "0" + s;
        }
        return s;
    }

    // BDJManager.nCache: unpacks BDMV/JAR/xxxxx.jar into <bluray.jar.root>/<disc id>/xxxxx/.

    static int cache(String[] files) {
        int result = 0;
        for (int i = 0; i < files.length; i++) {
            File src = new File(System.getProperty("bluray.vfs.root"), files[i]);
            String name = src.getName();
            if (name.endsWith(".jar")) {
                name = name.substring(0, name.length() - 4);
            }
            File dest = new File(new File(System.getProperty("bluray.jar.root"), paddedId()), name);
            try {
                if (src.isDirectory()) {
                    copy(src, dest);
                } else {
                    unzip(src, dest);
                }
                Host.out("cached " + files[i] + " into " + dest);
            } catch (IOException e) {
                Host.out("cannot cache " + files[i] + ": " + e);
                result = -1;
            }
        }
        return result;
    }

    private static void unzip(File jar, File dest) throws IOException {
        ZipFile z = new ZipFile(jar);
        try {
            for (Enumeration en = z.entries(); en.hasMoreElements();) {
                ZipEntry e = (ZipEntry) en.nextElement();
                File f = new File(dest, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    write(z.getInputStream(e), f);
                }
            }
        } finally {
            z.close();
        }
    }

    private static void copy(File src, File dest) throws IOException {
        dest.mkdirs();
        File[] fs = src.listFiles();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].isDirectory()) {
                copy(fs[i], new File(dest, fs[i].getName()));
            } else {
                write(new FileInputStream(fs[i]), new File(dest, fs[i].getName()));
            }
        }
    }

    private static void write(InputStream in, File f) throws IOException {
        OutputStream out = new FileOutputStream(f);
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        out.close();
        in.close();
    }

    // TitleImpl, PlayItemImpl.TitleComponentRecord

    public static void initIDs() {
    }

    // TIDatabase

    public static TitleImpl[] nGetAllTitles(Object db) {
        String disc = paddedId();
        List t;
        synchronized (Disc.class) {
            t = titles;
        }
        TitleImpl[] r = new TitleImpl[t.size()];
        for (int i = 0; i < r.length; i++) {
            int[] a = (int[]) t.get(i);
            r[i] = new TitleImpl(disc, a[0], a[1], a[2], a[3]);
        }
        return r;
    }

    public static Object nGetAllPlayLists(Object db) {
        List ids;
        synchronized (Disc.class) {
            loaded();
            ids = new ArrayList(playlists.keySet());
        }
        Object r = Array.newInstance(type("PlayListRecord"), ids.size());
        for (int i = 0; i < ids.size(); i++) {
            Array.set(r, i, record(playlist(((Integer) ids.get(i)).intValue())));
        }
        return r;
    }

    public static Object nGetPlayListById(Object db, int playListId) {
        PlayList pl = playlist(playListId);
        return pl == null ? null : record(pl);
    }

    private static Object record(PlayList pl) {
        return Host.make("com.philips.bluray.ti.PlayListRecord", new Object[] {paddedId(), new Integer(pl.id),
                new Integer(pl.count), new Integer(pl.type), Boolean.valueOf(pl.randomAccess)});
    }

    /** TIDatabase and PlayListImpl: play item times in 45 kHz ticks. */
    public static Object nGetPlayItems(Object db, int playListId) {
        PlayList pl = playlist(playListId);
        int n = pl == null ? 0 : pl.items.size();
        Object r = Array.newInstance(type("PlayItemRecord"), n);
        for (int i = 0; i < n; i++) {
            Item it = (Item) pl.items.get(i);
            Array.set(r, i, Host.make("com.philips.bluray.ti.PlayItemRecord", new Object[] {new Integer(i),
                    new Integer(it.in * 45), new Integer(it.out * 45), new Integer(it.angles)}));
        }
        return r;
    }

    // PlayListImpl: a mark refers to the play item it falls in.
    public static Object nGetPlayListMarks(int playListId) {
        PlayList pl = playlist(playListId);
        if (pl == null) {
            return null;
        }
        Object r = Array.newInstance(type("PlayListMark"), pl.marks.size());
        for (int i = 0; i < pl.marks.size(); i++) {
            int[] m = (int[]) pl.marks.get(i);
            Array.set(r, i, Host.make("com.philips.bluray.ti.PlayListMark", new Object[] {new Integer(i),
                    new Integer(pl.itemAt(m[1]))}));
        }
        return r;
    }

    // PlayItemImpl

    public static PlayItemImpl.TitleComponentRecord[] nGetTitleComponents(Object item, int playListId, int playItemId) {
        List s = streams(playListId, playItemId);
        PlayItemImpl.TitleComponentRecord[] r = new PlayItemImpl.TitleComponentRecord[s.size() / 2];
        for (int i = 0; i < r.length; i++) {
            int[] a = (int[]) s.get(2 * i);
            r[i] = new PlayItemImpl.TitleComponentRecord(a[0], -1, a[1], (String) s.get(2 * i + 1), a[2]);
        }
        return r;
    }

    /** Streams of a play item: int[] {number, coding, level} and language, by turns. */
    static List streams(int playListId, int playItemId) {
        PlayList pl = playlist(playListId);
        if (pl == null || playItemId < 0 || playItemId >= pl.items.size()) {
            return new ArrayList();
        }
        return ((Item) pl.items.get(playItemId)).streams;
    }

    // DiscManager

    public static String nGetCurrentDisc() {
        synchronized (Disc.class) {
            loaded();
            return id;
        }
    }

    public static void nExpectNextDisc(String[] discIds) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; discIds != null && i < discIds.length; i++) {
            b.append(' ').append(discIds[i]);
        }
        Host.out("next disc expected:" + b);
    }

    private static Class type(String simpleName) {
        try {
            return Class.forName("com.philips.bluray.ti." + simpleName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.toString());
        }
    }
}
