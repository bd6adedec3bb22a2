package javax.media.protocol;

/**
 * Names a content type. Its package-name form is used to find a content Handler.
 */
public class ContentDescriptor {

    protected String typeName;

    public ContentDescriptor(String contentType) {
        this.typeName = contentType;
    }

    public String getContentType() {
        return typeName;
    }

    /**
     * Lower-cases the mime type, turns '/' into '.' and every other character that is neither
     * alphanumeric nor '.' into '_', e.g. "video/dvb.mpeg.drip" gives "video.dvb.mpeg.drip".
     */
    public static String mimeTypeToPackageName(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lower = mimeType.toLowerCase();
        StringBuffer buffer = new StringBuffer(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c == '/') {
                buffer.append('.');
            } else if (c == '.' || Character.isLetterOrDigit(c)) {
                buffer.append(c);
            } else {
                buffer.append('_');
            }
        }
        return buffer.toString();
    }

    public String toString() {
        return getContentType();
    }
}
