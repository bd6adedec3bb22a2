package bdjtest.xlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.bluray.net.BDLocator;
import org.bluray.vfs.VFSManager;
import org.dvb.dsmcc.AsynchronousLoadingEvent;
import org.dvb.dsmcc.AsynchronousLoadingEventListener;
import org.dvb.dsmcc.DSMCCObject;
import org.dvb.dsmcc.DSMCCStreamEvent;
import org.dvb.dsmcc.ServiceDomain;
import org.dvb.dsmcc.StreamEvent;
import org.dvb.dsmcc.StreamEventListener;
import org.dvb.net.rc.RCInterface;
import org.dvb.net.rc.RCInterfaceManager;

import com.jalbevio.bluray.online.ContentAttribute;

/**
 * The xlet of the jar, DSMCC, VFS and network job tests.
 * <p>
 * dsmcc: attaches jar 00002, reads net/a.txt by a synchronous and net/b.txt by an asynchronous
 * load, subscribes to the events of the stream event file net/ev.sef, plays playlist 1 (whose marks
 * the file names), tries to attach jar 00009 (not in the app cache) and asks for a VFS update.
 * <p>
 * net PORT BADPORT: lists the return channel interfaces, reads the content certificate id and
 * talks TLS to the servers on 127.0.0.1:PORT (trusted through the jar's certificate) and BADPORT
 * (not trusted).
 */
public class NetXlet extends BaseXlet implements AsynchronousLoadingEventListener, StreamEventListener {

    private Player player;

    void scenario() throws Exception {
        if (tag.equals("dsmcc")) {
            dsmcc();
        } else {
            net();
        }
        out("done");
    }

    public void destroyXlet(boolean unconditional) {
        if (player != null) {
            player.close();
        }
    }

    private static String read(File f) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
        try {
            return r.readLine();
        } finally {
            r.close();
        }
    }

    // --- dsmcc

    private void dsmcc() throws Exception {
        ServiceDomain sd = new ServiceDomain();
        sd.attach(new BDLocator("bd://JAR:00002"));
        DSMCCObject mp = sd.getMountPoint();
        out("attached " + sd.isAttached() + " " + sd.getLocator());
        DSMCCObject a = new DSMCCObject(mp, "net/a.txt");
        a.synchronousLoad();
        out("sync loaded=" + a.isLoaded() + " " + read(a));
        new DSMCCObject(mp, "net/b.txt").asynchronousLoad(this);

        DSMCCObject ev = new DSMCCObject(mp, "net/ev.sef");
        ev.synchronousLoad();
        DSMCCStreamEvent se = new DSMCCStreamEvent(ev);
        out("stream event " + ev.isStreamEvent() + " id " + se.subscribe("go", this));
        player = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        player.start();

        try {
            new ServiceDomain().attach(new BDLocator("bd://JAR:00009"));
            out("attach 9 accepted");
        } catch (Exception e) {
            out("attach 9 refused " + name(e));
        }
        VFSManager vfs = VFSManager.getInstance();
        vfs.requestUpdating("/BUDA/manifest.xml", "/BUDA/manifest.sig", false);
        out("vfs state " + vfs.getState());
    }

    public void receiveEvent(AsynchronousLoadingEvent e) {
        try {
            out("async " + name(e) + " " + read((File) e.getSource()));
        } catch (Exception x) {
            out("async failed " + x);
        }
    }

    public void receiveStreamEvent(StreamEvent e) {
        out("event " + e.getEventName() + " id " + e.getEventId() + " data " + new String(e.getEventData()));
    }

    // --- net

    private void net() throws Exception {
        RCInterface[] rc = RCInterfaceManager.getInstance().getInterfaces();
        out("interfaces " + rc.length + " type " + rc[0].getType());
        byte[] id = new ContentAttribute().getContentCertID();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < id.length; i++) {
            b.append(Integer.toHexString(0x100 | (id[i] & 0xFF)).substring(1));
        }
        out("content cert id " + b);
        out("tls " + tls(Integer.parseInt(args[1])));
        out("tls " + tls(Integer.parseInt(args[2])));
    }

    /** The server's answer to a line, or the failure. */
    private static String tls(int port) {
        try {
            SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", port);
            try {
                OutputStream o = s.getOutputStream();
                o.write("hello\n".getBytes("UTF-8"));
                o.flush();
                String reply = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                X509Certificate peer = (X509Certificate) s.getSession().getPeerCertificates()[0];
                return "reply " + reply + " from " + peer.getSubjectX500Principal().getName();
            } finally {
                s.close();
            }
        } catch (Exception e) {
            return "refused " + e;
        }
    }
}
