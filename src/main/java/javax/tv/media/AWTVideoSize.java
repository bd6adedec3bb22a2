/*
 * Pair of source and destination rectangles that describe how video is scaled onto the screen,
 * with scale factors taken as destination size over source size. Rectangles are copied both on the
 * way in and on the way out, and equality, hashing and toString all rest on both rectangles.
 */
package javax.tv.media;

import java.awt.Rectangle;

public class AWTVideoSize {

    private Rectangle source;
    private Rectangle dest;

    public AWTVideoSize(Rectangle sourceRect, Rectangle destinationRect) {
        if (sourceRect == null)
            throw new NullPointerException("sourceRect cannot be null");
        source = new Rectangle(sourceRect);
        if (destinationRect == null)
            throw new NullPointerException("destinationRect cannot be null");
        dest = new Rectangle(destinationRect);
    }

    public String toString() {
        if ((dest == null) || (source == null))
            return "";
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source.toString()).append(
                ",destination=").append(dest.toString()).append("]").toString();
    }

    public boolean equals(Object o) {
        if (o instanceof AWTVideoSize) {
            AWTVideoSize avs = (AWTVideoSize) o;
            return (avs.getSource().equals(source)) && (avs.getDestination().equals(dest));
        }
        return false;
    }

    public float getXScale() {
        if ((dest == null) || (source == null))
            return 0F;
        // Float division of the widths: a 320-wide source shown 640 wide gives 2.0, and a
        // zero-width source gives infinity or NaN instead of an exception.
        return (float) dest.width / source.width;
    }

    public float getYScale() {
        if ((dest == null) || (source == null))
            return 0F;
        return (float) dest.height / source.height;
    }

    public int hashCode() {
        // Built from toString, which prints both rectangles, so equal sizes produce equal strings
        // and therefore equal hashes.
        return toString().hashCode();
    }

    public Rectangle getDestination() {
        if (dest != null)
            return new Rectangle(dest);
        return null;
    }

    public Rectangle getSource() {
        if (source != null)
            return new Rectangle(source);
        return null;
    }

}
