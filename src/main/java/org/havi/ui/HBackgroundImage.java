/*
 * Holds the bytes of a background image, which must be JPEG, taken from a file name, a URL or a
 * byte array. The file and URL constructors only open a stream and leave statusInfo at
 * BACKGROUNDIMAGE_INVALID, which here means not yet read. load starts a reader thread that reads
 * the stream and validates it, and a further thread then reports the final status to the listener.
 * synchronousLoad gives package code the same result on the calling thread, and flush reopens the
 * source so the next load reads it again. Width and height stay -1 until the data passes the JPEG
 * check.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJBackgroundImageTypeChecker;
import com.philips.bluray.logger.Log;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.havi.ui.event.HBackgroundImageEvent;
import org.havi.ui.event.HBackgroundImageListener;

public class HBackgroundImage {
    private Thread readThread = null;
    private URL contents = null;
    private URLConnection imageURL = null;
    /**
     * Content length reported by the connection. A value of -1, which invalidateLength also
     * forces, selects the read-to-end path.
     */
    private int length;
    private BufferedInputStream in;
    /**
     * Doubles as the not-yet-read marker: proxySynchronousLoad reads the stream only while the
     * status is BACKGROUNDIMAGE_INVALID.
     */
    private int statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;
    private byte[] buffer = null;
    private int width = -1;
    private int height = -1;
    private static final String ENTNAME = HBackgroundImage.class.getName();

    public HBackgroundImage(String filename) {
        statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;

        if (filename != null) {
            try {
                URL u = null;
                try {
                    // The string is tried as a URL first and otherwise as a local file path.
                    u = new URL(filename);
                } catch (MalformedURLException e) {
                    u = (new File(filename)).toURL();
                }

                contents = u;
                imageURL = contents.openConnection();

                length = imageURL.getContentLength();
                in = new BufferedInputStream(imageURL.getInputStream());
            } catch (IOException ioe) {
                in = null;
                // Any I/O failure is reported as IOERROR unless no local file of that name exists,
                // in which case it becomes FILE_NOT_FOUND. This also applies to a string that
                // parsed as a URL.
                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_IOERROR;
                if (!(new File(filename)).exists()) {
                    statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND;
                }
            }
        } else {
            statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND;
        }
    }

    public HBackgroundImage(byte[] imageData) {
        statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;
        length = 0;
        in = null;

        // Validated at once, so null or non-JPEG data throws IllegalArgumentException. The
        // caller's array becomes the buffer without copying, and in stays null, so load only
        // reports LOADED.
        if (null != imageData) {
            buffer = imageData;
            if (!isValidJpeg()) {
                buffer = null;
            } else {
                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED;
            }
        }

        if (statusInfo == HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID) {
            throw new IllegalArgumentException("HBackgroundImage(byte[]) found invalid image data");
        }
    }

    public HBackgroundImage(URL u) {
        contents = u;
        statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;

        if (null != contents) {
            try {
                imageURL = contents.openConnection();

                length = imageURL.getContentLength();
                in = new BufferedInputStream(imageURL.getInputStream());
            } catch (IOException ioe) {
                in = null;
                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_IOERROR;
            }
        } else {
            statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND;
        }
    }

    public void load(final HBackgroundImageListener listener) {
        // With no open stream (a byte-array image, a failed open, or data already read), no thread
        // starts and the listener receives the current status. A null listener then gets nothing.
        if (in != null) {
            readThread = new Thread("j-BGImageReader") {
                public synchronized void run() {
                    proxySynchronousLoad(listener);
                }
            };
            readThread.start();
        } else if (listener != null) {
            notifyListeners(this, statusInfo, listener);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void flush() {
        // Only file and URL images are reopened; for a byte-array image flush does nothing.
        // Resetting the status to INVALID makes the next load read the data again.
        if (null != contents) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.error(ENTNAME, "flush() cannot close previous stream");
                }
                in = null;
            }
            try {
                imageURL = contents.openConnection();

                length = imageURL.getContentLength();
                in = new BufferedInputStream(imageURL.getInputStream());

                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;
            } catch (IOException ioe) {
                in = null;
                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_IOERROR;
                Log.error(ENTNAME, "flush() : BACKGROUNDIMAGE_IOERROR");
            }
            buffer = null;
            width = -1;
            height = -1;
        }
    }

    private synchronized void proxySynchronousLoad(final HBackgroundImageListener listener) {
        // An image already read skips the read and only reports its status. Data that reads fully
        // but fails the JPEG check ends as INVALID with no buffer.
        if (statusInfo == HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID) {
            readImageFile();
            if ((buffer != null)
                    && (statusInfo == HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED)
                    && (!isValidJpeg())) {
                buffer = null;
                statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;
            }
        }
        if (listener != null) {
            notifyListeners(this, statusInfo, listener);
        }
    }

    private void readImageFile() {
        if ((imageURL != null) && (in != null)) {
            // Preset so that a short read or an empty stream reports FILE_NOT_FOUND; the stream is
            // closed on every path.
            statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND;
            byte[] imgBytes = null;
            try {
                // Example: a length of 1000 read as 600 and then 400 gives off 1000 and LOADED. If
                // the stream ends after 600 bytes, the status stays FILE_NOT_FOUND. A length of 0
                // reads nothing and counts as LOADED, passing an empty array to the JPEG check.
                if (length != -1) {
                    imgBytes = new byte[length];
                    // Reads until length bytes arrive; if the stream ends before that, the load
                    // counts as failed.
                    int off = 0;
                    int n = 0;
                    while ((off < length) && ((n = in.read(imgBytes, off, length - off)) != -1)) {
                        off += n;
                    }
                    if (off == length) {
                        statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED;
                        in.close();
                        in = null;
                    }
                } else {
                    // unknown content length: read the whole stream
                    ByteVector originalData = new ByteVector();
                    int size = -1;
                    byte[] temp = null;
                    originalData.addElements(in);
                    if (!originalData.isEmpty()) {
                        // The bytes are copied into a new array of exactly size() bytes instead of
                        // keeping the element array.
                        temp = originalData.elementArray();
                        if (null != temp) {
                            size = originalData.size();
                            imgBytes = new byte[size];
                            System.arraycopy(temp, 0, imgBytes, 0, size);
                            originalData.removeAllElements();

                            statusInfo = HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED;
                            in.close();
                            in = null;
                        }
                    }
                }
            } catch (IOException ioe) {
                imgBytes = null;
                Log.error(ENTNAME, "readImageFile() cannot load image data");
            } finally {
                // buffer takes whatever imgBytes holds on every path, and is null after an
                // IOException.
                buffer = imgBytes;
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.error(ENTNAME, "readImageFile() cannot close stream");
                    }
                    in = null;
                }
            }
        }
    }

    private boolean isValidJpeg() {
        boolean result = false;
        Dimension size = new Dimension(-1, -1);

        // only JPEG data is accepted; its dimensions are recorded
        if (BDJBackgroundImageTypeChecker.isValidJpeg(buffer, size)) {
            height = size.height;
            width = size.width;
            result = true;
        }
        return result;
    }

    private synchronized void notifyListeners(HBackgroundImage image, int status, HBackgroundImageListener listener) {
        // Each notification runs on a new thread of its own, so listener callbacks never run on
        // the reader thread or on the thread that called load.
        Thread t = new NotifyListenerThread(image, status, listener);
        t.start();
    }

    final int synchronousLoad() {
        // With no reader thread running, the load runs on the caller's thread with no listener.
        // Otherwise the caller waits for the reader and returns the status it left. An interrupted
        // wait is logged and the current status is returned.
        if ((readThread == null) || !(readThread.isAlive())) {
            proxySynchronousLoad(null);
        } else {
            try {
                readThread.join();
            } catch (InterruptedException ie) {
                Log.error(ENTNAME, "synchronousLoad() cannot join read thread");
            }
        }
        return statusInfo;
    }

    byte[] getBuffer() {
        return buffer;
    }

    void invalidateLength() {
        // Forces the next read onto the unknown-length, read-to-end path.
        length = -1;
    }

    private class NotifyListenerThread extends Thread {
        private HBackgroundImage imageToLoad = null;
        private int status = -1;
        private HBackgroundImageListener imageListener = null;

        NotifyListenerThread(HBackgroundImage image, int status, HBackgroundImageListener listener) {
            super("j-BGImageNotify");
            setPriority(Thread.NORM_PRIORITY);
            imageToLoad = image;
            this.status = status;
            imageListener = listener;
        }

        public synchronized void run() {
            if (imageListener != null) {
                // LOADED goes to imageLoaded. Every other status, including INVALID, IOERROR and
                // FILE_NOT_FOUND, goes to imageLoadFailed.
                if (status == HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED) {
                    imageListener.imageLoaded(new HBackgroundImageEvent(imageToLoad, status));
                } else {
                    imageListener.imageLoadFailed(new HBackgroundImageEvent(imageToLoad, status));
                }
            }
        }
    }
}
