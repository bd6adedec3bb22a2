package bdjtest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The platform run as a user runs it: the start script of stubs/ on a disc folder, under the
 * current DISPLAY (the script takes the build from target/, or from BDJ_TARGET if set). Sends
 * console commands to its standard input and collects its output lines (standard output and
 * error, merged).
 */
public class Platform {

    public static final long TIMEOUT = 30000;

    /** The start script, relative to the project folder; system property bdjtest.start overrides it. */
    private static final String SCRIPT = System.getProperty("bdjtest.start", "stubs/start.sh");

    private final Process process;

    private final Writer in;

    private final List lines = new ArrayList();

    private boolean ended = false;

    /** Index of the first line that await and seen look at. */
    private int mark = 0;

    public Platform(File disc) throws IOException {
        this(disc, new String[0]);
    }

    /**
     * @param disc the disc folder (bluray.disc.root)
     * @param jvmOptions more options for the platform's JVM, e.g. -Dbdjhost.log.level=DEBUG
     */
    public Platform(File disc, String[] jvmOptions) throws IOException {
        this(disc, jvmOptions, null);
    }

    /**
     * @param workDir the working directory of the platform's process (the project folder if null)
     */
    public Platform(File disc, String[] jvmOptions, File workDir) throws IOException {
        File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        File script = new File(SCRIPT).isAbsolute() ? new File(SCRIPT) : new File(dir, SCRIPT);
        List cmd = new ArrayList();
        cmd.add(script.getPath());
        cmd.add(disc.getPath());
        cmd.addAll(Arrays.asList(jvmOptions));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(workDir != null ? workDir : dir);
        pb.redirectErrorStream(true);
        Map env = pb.environment();
        // The platform's class path is the script's: the xlet must come from the disc's jar only.
        env.remove("CLASSPATH");
        if (!env.containsKey("JAVA_HOME")) {
            env.put("JAVA_HOME", new File(System.getProperty("java.home")).getPath());
        }
        process = pb.start();
        in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        Thread reader = new Thread("platform output") {
            public void run() {
                read();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                synchronized (this) {
                    lines.add(line);
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // the process is gone
        }
        synchronized (this) {
            ended = true;
            notifyAll();
        }
    }

    /** Writes one console line; later awaits look only at the output that follows it. */
    public synchronized void send(String command) throws IOException {
        mark = lines.size();
        in.write(command + "\n");
        in.flush();
    }

    /** Lets later awaits look only at output that comes from now on. */
    public synchronized void mark() {
        mark = lines.size();
    }

    /**
     * Waits for a line after the mark in which regex is found.
     * 
     * @return the line
     * @throws AssertionError on timeout or when the platform has ended without such a line
     */
    public synchronized String await(String regex, long timeout) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + timeout;
        int next = mark;
        while (true) {
            for (; next < lines.size(); next++) {
                if (p.matcher((String) lines.get(next)).find()) {
                    return (String) lines.get(next);
                }
            }
            long left = end - System.currentTimeMillis();
            if (ended || left <= 0) {
                throw new AssertionError("no line /" + regex + "/ " + (ended ? "before the platform ended" : "within "
                        + timeout + " ms") + "; output:\n" + tail(80));
            }
            wait(left);
        }
    }

    public String await(String regex) throws InterruptedException {
        return await(regex, TIMEOUT);
    }

    /** Whether a line after the mark holds regex. */
    public synchronized boolean seen(String regex) {
        Pattern p = Pattern.compile(regex);
        for (int i = mark; i < lines.size(); i++) {
            if (p.matcher((String) lines.get(i)).find()) {
                return true;
            }
        }
        return false;
    }

    /** The last n output lines, for failure messages; long stack traces cut short. */
    public synchronized String tail(int n) {
        List kept = new ArrayList();
        int frames = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            frames = line.trim().startsWith("at ") ? frames + 1 : 0;
            if (frames <= 8) {
                kept.add(line);
            } else if (frames == 9) {
                kept.add("\t...");
            }
        }
        StringBuffer b = new StringBuffer();
        for (int i = Math.max(0, kept.size() - n); i < kept.size(); i++) {
            b.append(kept.get(i)).append('\n');
        }
        return b.toString();
    }

    /** Waits for the process to end; its exit code, or -1 if it still runs. */
    public int awaitExit(long timeout) throws InterruptedException {
        return process.waitFor(timeout, TimeUnit.MILLISECONDS) ? process.exitValue() : -1;
    }

    /** Ends the platform: command 5 (destroy), then kills it and its children if it stays. */
    public void stop() throws InterruptedException {
        if (process.isAlive()) {
            try {
                send("jpi 5 0 0");
            } catch (IOException e) {
                // its input is closed: kill it below
            }
            if (awaitExit(20000) < 0) {
                Object[] children = process.toHandle().descendants().toArray();
                process.destroy();
                for (int i = 0; i < children.length; i++) {
                    ((ProcessHandle) children[i]).destroy();
                }
                if (awaitExit(5000) < 0) {
                    process.destroyForcibly();
                    for (int i = 0; i < children.length; i++) {
                        ((ProcessHandle) children[i]).destroyForcibly();
                    }
                }
            }
        }
    }

    /**
     * Loads the host's JNI library into the test's own JVM, for in-process tests of platform classes
     * that call natives (e.g. Log.nPrint): from BDJ_TARGET/native, or target/native, as the start
     * script does. The host's console (started by the library) gets an empty standard input.
     */
    public static synchronized void loadHost() {
        String t = System.getenv("BDJ_TARGET");
        File dir = (t != null) ? new File(t)
                : new File(System.getProperty("basedir", System.getProperty("user.dir")), "target");
        System.setIn(new java.io.ByteArrayInputStream(new byte[0]));
        System.load(new File(dir, "native/libbdjhost.so").getAbsolutePath());
    }
}
