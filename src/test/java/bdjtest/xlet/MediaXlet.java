/*
 * Runs one of five media scenarios chosen by tag and prints "done" after any of them. The
 * scenarios drive a Player step by step and pace themselves with await(), which blocks on the
 * shared events list. controllerUpdate fills that list, and gainChange adds gain events to it too,
 * so a step can wait for the event its action should cause. The other control listeners report
 * through ev() with an "ev " prefix, while playback marks and play items go straight to out.
 */
package bdjtest.xlet;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.media.Clock;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.AudioControl;
import org.bluray.media.AudioMetadataControl;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;
import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.DripFeedDataSource;
import org.dvb.media.SubtitleListener;
import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HSound;

/**
 * The media jobs' xlet. Each controller event is printed as "XLET ... event &lt;Name&gt;".
 * <p>
 * play: a player for playlist 1 is realized, prefetched, started, stopped, started up to a stop
 * time, run to the end at rate 2, switched to playlist 2 and closed.
 */
public class MediaXlet extends BaseXlet implements ControllerListener, PlaybackListener, AngleChangeListener, SubtitleListener,
        MediaSelectListener, PiPStatusListener, PanningChangeListener, GainChangeListener, UOMaskTableListener,
        MediaTimeEventListener, VideoFormatListener {

    /**
     * A raw list of event name strings, guarded by its own monitor. Producers add and notifyAll,
     * and await removes. After a successful wait it is cleared, so only events arriving after that
     * wait can satisfy the next one.
     */
    private final List events = new ArrayList();

    void scenario() throws Exception {
        if (tag.equals("play")) {
            play();
        } else if (tag.equals("controls")) {
            controls();
        } else if (tag.equals("sound")) {
            sound();
        } else if (tag.equals("drip")) {
            drip();
        } else if (tag.equals("states")) {
            states();
        }
        out("done");
    }

    /**
     * Each event is printed and then queued, and all waiters are woken to check for their name.
     */
    public void controllerUpdate(ControllerEvent e) {
        out("event " + name(e));
        synchronized (events) {
            events.add(name(e));
            events.notifyAll();
        }
    }

    /** Waits up to 10 s for an event of that class name since the last wait; false on timeout. */
    private boolean await(String name) throws InterruptedException {
        // The deadline is fixed once, so other events and spurious wakeups cannot stretch the
        // total wait beyond 10 s.
        long end = System.currentTimeMillis() + 10000;
        synchronized (events) {
            // remove takes out one matching entry and returns true only if one was present;
            // otherwise the loop waits and checks again.
            while (!events.remove(name)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    out("no " + name);
                    return false;
                }
                // left is always positive here, because the check above returns first; wait(0)
                // would block with no timeout.
                events.wait(left);
            }
            // Dropping the other queued names keeps stale events from satisfying a later wait. On
            // timeout the list is kept as it is.
            events.clear();
            return true;
        }
    }

    // --- play

    private void play() throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        p.addControllerListener(this);
        p.realize();
        // Each transition is confirmed by its event before the next call, since realize and
        // prefetch return before they finish.
        await("RealizeCompleteEvent");
        p.prefetch();
        await("PrefetchCompleteEvent");
        // Controls act only on a prefetched or started player.
        PlaybackControl pc = (PlaybackControl) p.getControl("org.bluray.media.PlaybackControl");
        pc.addPlaybackControlListener(this);
        // Nanoseconds divided by 1000000 give milliseconds.
        out("duration " + p.getDuration().getNanoseconds() / 1000000);
        p.start();
        await("StartEvent");
        // After 700 ms of playing, a media time above 0.3 s (300000000 ns) counts as advancing.
        Thread.sleep(700);
        out("advancing " + (p.getMediaTime().getNanoseconds() > 300000000L));
        p.stop();
        await("StopByRequestEvent");
        // With a stop time of 1.2 s, the next start runs until the player stops itself there.
        p.setStopTime(new Time(1.2));
        p.start();
        await("StopAtTimeEvent");
        // Passes when the media time lies between 1.0 s and 1.4 s.
        out("stopped near 1.2 s " + (Math.abs(p.getMediaTime().getSeconds() - 1.2) < 0.2));
        // Clearing the stop time lets the later start run to the end of the media.
        p.setStopTime(Clock.RESET);
        p.setMediaTime(new Time(0.2));
        await("MediaTimeSetEvent");
        // Prints the rate that setRate returns, which is the rate actually in effect.
        out("rate " + p.setRate(2.0f));
        p.start();
        await("EndOfMediaEvent");
        PlayListChangeControl plc = (PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl");
        // The playlist is switched after the end of the media, and the new playlist id is read
        // back.
        plc.selectPlayList(new BDLocator("bd://PLAYLIST:00002"));
        out("playlist " + plc.getCurrentPlayList().getPlayListId());
        p.close();
        await("ControllerClosedEvent");
    }

    // --- controls

    private void controls() throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        p.addControllerListener(this);
        // start() is called on an unrealized player, which moves through the earlier states
        // itself, so only StartEvent is awaited.
        p.start();
        await("StartEvent");
        AngleControl ac = (AngleControl) p.getControl("org.bluray.media.AngleControl");
        ac.addAngleChangeListener(this);
        out("angles " + ac.getAvailableAngles());
        ac.selectAngle(2);
        AudioControl pa = (AudioControl) p.getControl("org.bluray.media.PrimaryAudioControl");
        out("audio streams " + list(pa.listAvailableStreamNumbers()));
        pa.selectStreamNumber(2);
        out("audio " + pa.getCurrentStreamNumber() + " " + pa.getCurrentLanguage());
        AudioControl sa = (AudioControl) p.getControl("org.bluray.media.SecondaryAudioControl");
        sa.selectStreamNumber(1);
        out("secondary audio " + sa.getCurrentStreamNumber());
        SubtitlingControl sc = (SubtitlingControl) p.getControl("org.bluray.media.SubtitlingControl");
        sc.addSubtitleListener(this);
        sc.selectStreamNumber(2);
        sc.setSubtitling(true);
        out("subtitle " + sc.getCurrentStreamNumber() + " " + sc.getCurrentLanguage());
        // If reading the style throws, the subtitle type and the exception name are printed
        // instead.
        try {
            out("style " + sc.getSubtitleStyle());
        } catch (Exception e) {
            out("style " + sc.getCurrentSubtitleType() + " " + name(e));
        }
        // Stream 3 is selected before style 3 is set, and both are then read back.
        sc.selectStreamNumber(3);
        sc.setSubtitleStyle(3);
        out("style " + sc.getCurrentSubtitleType() + " " + sc.getSubtitleStyle());
        org.dvb.media.DVBMediaSelectControl ms = (org.dvb.media.DVBMediaSelectControl) p
                .getControl("org.dvb.media.DVBMediaSelectControl");
        ms.addMediaSelectListener(this);
        ms.select(new BDLocator("bd://1.PLAYLIST:00001.A1:1"));
        // Scaling is refused while secondary video is shown: before PiP.
        AWTVideoSizeControl vs = (AWTVideoSizeControl) p.getControl("javax.tv.media.AWTVideoSizeControl");
        // The destination is the top-left 960x540 area, half the width and height of the 1920x1080
        // source.
        Rectangle half = new Rectangle(0, 0, 960, 540);
        out("video size " + vs.setSize(new AWTVideoSize(new Rectangle(0, 0, 1920, 1080), half)));
        BackgroundVideoPresentationControl bv = (BackgroundVideoPresentationControl) p
                .getControl("org.dvb.media.BackgroundVideoPresentationControl");
        // Clips to the same rectangle with scale factors 1 and 1, placed at screen point (0.5,
        // 0.5).
        out("transformation " + bv.setVideoTransformation(new VideoTransformation(half, 1, 1, new HScreenPoint(0.5f,
                0.5f))));
        out("full size " + vs.setSize(vs.getDefaultSize()));
        PiPControl pip = (PiPControl) p.getControl("org.bluray.media.PiPControl");
        pip.addPiPStatusListener(this);
        // Secondary stream 1 is selected before display is turned on.
        pip.selectStreamNumber(1);
        pip.setDisplay(true);
        PanningControl pan = (PanningControl) p.getControl("org.bluray.media.PanningControl");
        pan.addPanningChangeListener(this);
        // Left-right 0.5 and front-rear -0.5; panningChange echoes both values.
        pan.setPosition(0.5f, -0.5f);
        GainControl g = (GainControl) p.getControl("org.bluray.media.PrimaryGainControl");
        g.addGainChangeListener(this);
        g.setDB(-6);
        // The event is a snapshot taken when it is sent: mute only after it came.
        await("GainChangeEvent");
        g.setMute(true);
        AudioMetadataControl am = (AudioMetadataControl) p.getControl("org.bluray.media.AudioMetadataControl");
        am.setMetaDataProcessingOn(true);
        out("metadata " + am.isMetaDataProcessingOn());
        UOMaskTableControl uo = (UOMaskTableControl) p.getControl("org.bluray.media.UOMaskTableControl");
        uo.addUOMaskTableEventListener(this);
        out("uo table " + uo.getMaskedUOTable().length);
        MediaTimeEventControl mt = (MediaTimeEventControl) p.getControl("org.davic.media.MediaTimeEventControl");
        // Asks for a media time event 0.5 s (500000000 ns) ahead with id 7, which
        // receiveMediaTimeEvent prints as "media time 7".
        mt.notifyWhen(this, p.getMediaNanoseconds() + 500000000L, 7);
        VideoFormatControl vf = (VideoFormatControl) p.getControl("org.dvb.media.VideoFormatControl");
        vf.addVideoFormatListener(this);
        out("aspect " + vf.getAspectRatio());
        // The 1 s sleep gives the 0.5 s media time event time to arrive before the stop.
        Thread.sleep(1000);
        p.stop();
        await("StopByRequestEvent");
        ((PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl"))
                .selectPlayList(new BDLocator("bd://PLAYLIST:00002"));
        // The player is restarted after the playlist change made while stopped; the aspect ratio
        // is read again to show any change.
        p.start();
        await("StartEvent");
        out("aspect " + vf.getAspectRatio());
    }

    // --- sound

    private void sound() throws Exception {
        Player none = Manager.createPlayer(new MediaLocator("bd://SOUND:09"));
        none.addControllerListener(this);
        // No event is awaited after prefetch; the next line only shows that the call returned.
        none.prefetch();
        out("sound 9 prefetch returned");
        none.close();
        await("ControllerClosedEvent");
        Player p = Manager.createPlayer(new MediaLocator("bd://SOUND:01"));
        p.addControllerListener(this);
        p.start();
        await("StartEvent");
        // This waits for the sound to play to its end before closing.
        await("EndOfMediaEvent");
        p.close();
        await("ControllerClosedEvent");
        HSound h = new HSound();
        // The sound is loaded from a class resource next to this class, played for about 1 s and
        // then disposed.
        h.load(getClass().getResource("click.bdmv"));
        h.play();
        Thread.sleep(1000);
        h.dispose();
    }

    // --- drip

    private void drip() throws Exception {
        DripFeedDataSource ds = new DripFeedDataSource();
        Player p = Manager.createPlayer(ds);
        p.addControllerListener(this);
        p.start();
        await("StartEvent");
        // sequence header 00 00 01 B3: width 720, height 576 (12 bits each), aspect 16:9, 25 Hz
        ds.feed(new byte[] {0, 0, 1, (byte) 0xb3, 0x2d, 0x02, 0x40, 0x33, 0, 0, 1, 0, 0, 0x0f});
        // The size is read only after both chunks have been fed while the player is started.
        ds.feed(new byte[] {0, 0, 1, 0, 0, 0x17});
        AWTVideoSizeControl vs = (AWTVideoSizeControl) p.getControl("javax.tv.media.AWTVideoSizeControl");
        out("source " + vs.getSourceVideoSize().width + "x" + vs.getSourceVideoSize().height);
        p.stop();
        await("StopByRequestEvent");
        p.close();
        await("ControllerClosedEvent");
    }

    // --- states (rules of the player state machine)

    private void states() throws Exception {
        Player p = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
        p.addControllerListener(this);
        try {
            // JMF specifies NotRealizedError for setMediaTime on an unrealized player; it is
            // caught as Error and its name printed.
            p.setMediaTime(new Time(1.0));
        } catch (Error e) {
            out("unrealized setMediaTime " + name(e));
        }
        p.realize();
        await("RealizeCompleteEvent");
        // Realizing an already realized player is repeated to check whether another
        // RealizeCompleteEvent comes; the result and the state number are printed.
        p.realize();
        out("realize again " + await("RealizeCompleteEvent") + " " + p.getState());
        try {
            // JMF specifies NotPrefetchedError for syncStart on a player that is only realized.
            p.syncStart(new Time(0));
        } catch (Error e) {
            out("realized syncStart " + name(e));
        }
        p.prefetch();
        await("PrefetchCompleteEvent");
        // deallocate from Prefetched returns the player to Realized, which the printed state
        // shows.
        p.deallocate();
        out("deallocated " + await("DeallocateEvent") + " " + p.getState());
        // Starting from Realized makes the player prefetch again by itself.
        p.start();
        out("restarted " + await("StartEvent") + " " + p.getState());
        try {
            // JMF specifies ClockStartedError for deallocate on a started player.
            p.deallocate();
        } catch (Error e) {
            out("started deallocate " + name(e));
        }
        p.setStopTime(new Time(8.0));
        try {
            // JMF specifies StopTimeSetError for setting a stop time on a started clock that
            // already has one, as the 8 s set above.
            p.setStopTime(new Time(9.0));
        } catch (Error e) {
            out("second stop time " + name(e));
        }
        // Rate 0 pauses. After a 200 ms settle the media time is sampled, and 300 ms later it must
        // be unchanged.
        p.setRate(0);
        Thread.sleep(200);
        long t = p.getMediaNanoseconds();
        Thread.sleep(300);
        out("paused " + p.getState() + " rate " + p.getRate() + " held " + (p.getMediaNanoseconds() == t));
        p.setRate(1);
        Thread.sleep(300);
        // Measured from the sample taken during the pause.
        long resumed = p.getMediaNanoseconds() - t;
        // The 300 ms after the resume, not the time spent paused as well.
        out("resumed rate " + p.getRate() + " advancing " + (resumed > 0) + " from the pause " + (resumed < 600000000L));
        // Prefetch on a started player; prints whether a PrefetchCompleteEvent came within the
        // timeout and the state after it.
        p.prefetch();
        out("prefetch when started " + await("PrefetchCompleteEvent") + " " + p.getState());
        p.close();
        await("ControllerClosedEvent");
        // start on a closed player; only the state is printed afterwards.
        p.start();
        out("closed " + p.getState());
    }

    /**
     * Joins with commas and no trailing separator, e.g. {1,2,3} gives "1,2,3" and an empty array
     * gives "".
     */
    private static String list(int[] a) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < a.length; i++) {
            b.append(i == 0 ? "" : ",").append(a[i]);
        }
        return b.toString();
    }

    private void ev(String text) {
        out("ev " + text);
    }

    public void angleChange(AngleChangeEvent e) {
        ev("angle " + e.getAngle());
    }

    public void subtitleStatusChanged(EventObject e) {
        ev(name(e));
    }

    public void selectionComplete(MediaSelectEvent e) {
        // Only the first selected locator is printed.
        ev(name(e) + " " + e.getSelection()[0]);
    }

    public void piPStatusChange(PiPStatusEvent e) {
        ev("pip " + e.isPiPAvailable());
    }

    public void panningChange(PanningChangeEvent e) {
        ev("panning " + e.getLeftRight() + " " + e.getFrontRear());
    }

    public void gainChange(GainChangeEvent e) {
        // Gain events also go into the events list, so await("GainChangeEvent") in controls can
        // return; the same name(e) string as in controllerUpdate is used.
        ev("gain " + e.getDB() + " mute " + e.getMute());
        synchronized (events) {
            events.add(name(e));
            events.notifyAll();
        }
    }

    public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent e) {
        ev(name(e));
    }

    public void receiveUOMaskedEvent(UOMaskedEvent e) {
        ev(name(e));
    }

    public void receiveMediaTimeEvent(MediaTimeEvent e) {
        ev("media time " + e.getEventId());
    }

    public void receiveVideoFormatEvent(VideoFormatEvent e) {
        // Aspect ratio change events also print the new ratio; other format events print only
        // their name.
        ev(name(e) + (e instanceof org.dvb.media.AspectRatioChangedEvent
                ? " " + ((org.dvb.media.AspectRatioChangedEvent) e).getNewRatio() : ""));
    }

    public void markReached(PlaybackMarkEvent e) {
        out("mark " + e.getMark());
    }

    public void playItemReached(PlaybackPlayItemEvent e) {
        out("item " + e.getPlayItem());
    }
}
