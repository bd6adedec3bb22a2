package org.bluray.net;

import java.util.ArrayList;
import java.util.List;

import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * Locator of disc content. The external forms are
 * <pre>
 * bd://[disc_id.][title.]PLAYLIST:ppppp[.ITEM:i][.MARK:m][.tag[&amp;tag...]]
 * bd://[disc_id.][title.]JAR:jjjjj[/path]
 * bd://[disc_id.][title.]SOUND:ss
 * bd://[disc_id.][title]
 * </pre>
 * The disc id is kept left-padded with '0' to 32 characters; the title number and the sound id
 * are hexadecimal, the other ids decimal. A component tag is a stream key and a stream number,
 * kept in upper case without leading zeros: "A1:2", "V2:1", "P:3". Absent ids are -1, an absent
 * disc id, path or tag list is null. Every constructor builds the external form from the
 * normalized values, so new BDLocator(l.toExternalForm()) equals l.
 */
public class BDLocator extends Locator {

    private static final String SCHEME = "bd://";

    private String discId = null;
    private int titleNumber = -1;
    private int playListId = -1;
    private int playItemId = -1;
    private int markId = -1;
    private int jarFileId = -1;
    private int soundId = -1;
    private String[] componentTags = null;
    private String pathSegments = null;

    /**
     * Parses a locator in one of the external forms above.
     *
     * @param url the external form.
     * @throws InvalidLocatorException if url is not a valid bd locator.
     */
    public BDLocator(String url) throws InvalidLocatorException {
        if (!url.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new InvalidLocatorException("Not a bd locator: " + url);
        }
        String rest = url.substring(SCHEME.length());

        // The disc id and the title number are the parts before the first part with a ':'.
        String head = rest;
        String body = null;
        int colon = rest.indexOf(':');
        if (colon >= 0) {
            int dot = rest.lastIndexOf('.', colon);
            head = (dot < 0) ? "" : rest.substring(0, dot);
            body = rest.substring(dot + 1);
        }

        String disc = null;
        int dot = head.indexOf('.');
        if (dot >= 0) {
            disc = head.substring(0, dot);
            titleNumber = parseNumber(head.substring(dot + 1), 16, url);
        } else if (head.length() <= 4 && isNumber(head, 16)) {
            // A lone short hexadecimal part is the title number, anything longer the disc id.
            titleNumber = parseNumber(head, 16, url);
        } else if (head.length() > 0) {
            disc = head;
        }

        List tags = new ArrayList();
        if (body != null) {
            colon = body.indexOf(':');
            String key = body.substring(0, colon).toUpperCase();
            String value = body.substring(colon + 1);
            if ("JAR".equals(key)) {
                int slash = value.indexOf('/');
                if (slash >= 0) {
                    pathSegments = value.substring(slash + 1);
                    value = value.substring(0, slash);
                }
                jarFileId = parseNumber(value, 10, url);
            } else if ("SOUND".equals(key)) {
                soundId = parseNumber(value, 16, url);
            } else if ("PLAYLIST".equals(key)) {
                String[] parts = value.split("\\.", -1);
                playListId = parseNumber(parts[0], 10, url);
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i].toUpperCase();
                    if (part.startsWith("ITEM:")) {
                        playItemId = parseNumber(part.substring(5), 10, url);
                    } else if (part.startsWith("MARK:")) {
                        markId = parseNumber(part.substring(5), 10, url);
                    } else {
                        String[] list = parts[i].split("&", -1);
                        for (int j = 0; j < list.length; j++) {
                            tags.add(list[j]);
                        }
                    }
                }
            } else {
                throw new InvalidLocatorException("Unknown part " + key + " in " + url);
            }
        }
        init(disc, (String[]) tags.toArray(new String[tags.size()]));
    }

    /**
     * @param discId the disc id, or null.
     * @param titleNumber the title number, or -1.
     * @param playListId the play list id, or -1.
     * @throws InvalidLocatorException if a value is out of range.
     */
    public BDLocator(String discId, int titleNumber, int playListId) throws InvalidLocatorException {
        this(discId, titleNumber, playListId, -1, -1, null);
    }

    /**
     * Locator of a JAR file or a sound; at most one of the two ids may be given.
     *
     * @param discId the disc id, or null.
     * @param titleNumber the title number, or -1.
     * @param jarFileId the JAR file id, or -1.
     * @param soundId the sound id, or -1.
     * @throws InvalidLocatorException if a value is out of range or both ids are given.
     */
    public BDLocator(String discId, int titleNumber, int jarFileId, int soundId) throws InvalidLocatorException {
        this.titleNumber = titleNumber;
        this.jarFileId = jarFileId;
        this.soundId = soundId;
        init(discId, null);
    }

    /**
     * Locator of a play list, or of a play item, mark or streams within it.
     *
     * @param discId the disc id, or null.
     * @param titleNumber the title number, or -1.
     * @param playListId the play list id, or -1.
     * @param playItemId the play item id, or -1.
     * @param markId the play list mark id, or -1.
     * @param componentTags the component tags, or null; null elements are left out.
     * @throws InvalidLocatorException if a value is out of range, a tag is malformed, or an item,
     *             mark or tag is given without a play list.
     */
    public BDLocator(String discId, int titleNumber, int playListId, int playItemId, int markId,
            String[] componentTags) throws InvalidLocatorException {
        this.titleNumber = titleNumber;
        this.playListId = playListId;
        this.playItemId = playItemId;
        this.markId = markId;
        init(discId, componentTags);
    }

    /**
     * Checks and normalizes the values, then builds the external form.
     */
    private void init(String disc, String[] tags) throws InvalidLocatorException {
        if (disc != null) {
            if (disc.length() == 0 || disc.indexOf('.') >= 0 || disc.indexOf(':') >= 0 || disc.indexOf('/') >= 0) {
                throw new InvalidLocatorException("Invalid disc id: " + disc);
            }
            StringBuffer padded = new StringBuffer(disc);
            while (padded.length() < 32) {
                padded.insert(0, '0');
            }
            discId = padded.toString();
        }
        if (tags != null) {
            List list = new ArrayList();
            for (int i = 0; i < tags.length; i++) {
                if (tags[i] != null) {
                    list.add(normalizeTag(tags[i]));
                }
            }
            if (list.size() > 0) {
                componentTags = (String[]) list.toArray(new String[list.size()]);
            }
        }
        if ("".equals(pathSegments)) {
            pathSegments = null;
        }
        checkRange(titleNumber, 0xFFFF, "title number");
        checkRange(playListId, 99999, "play list id");
        checkRange(playItemId, 0xFFFF, "play item id");
        checkRange(markId, 0xFFFF, "mark id");
        checkRange(jarFileId, 99999, "JAR file id");
        checkRange(soundId, 0xFF, "sound id");
        if ((playListId >= 0 ? 1 : 0) + (jarFileId >= 0 ? 1 : 0) + (soundId >= 0 ? 1 : 0) > 1) {
            throw new InvalidLocatorException("A locator names one play list, JAR file or sound");
        }
        if (playListId < 0 && (playItemId >= 0 || markId >= 0 || componentTags != null)) {
            throw new InvalidLocatorException("Play item, mark or component tag without a play list");
        }
        url = buildExternalForm();
    }

    private String buildExternalForm() {
        StringBuffer sb = new StringBuffer(SCHEME);
        String sep = "";
        if (discId != null) {
            sb.append(discId);
            sep = ".";
        }
        if (titleNumber >= 0) {
            sb.append(sep).append(Integer.toHexString(titleNumber));
            sep = ".";
        }
        if (playListId >= 0) {
            sb.append(sep).append("PLAYLIST:").append(pad(playListId, 5, 10));
            if (playItemId >= 0) {
                sb.append(".ITEM:").append(playItemId);
            }
            if (markId >= 0) {
                sb.append(".MARK:").append(markId);
            }
            for (int i = 0; componentTags != null && i < componentTags.length; i++) {
                sb.append(i == 0 ? '.' : '&').append(componentTags[i]);
            }
        } else if (jarFileId >= 0) {
            sb.append(sep).append("JAR:").append(pad(jarFileId, 5, 10));
            if (pathSegments != null) {
                sb.append('/').append(pathSegments);
            }
        } else if (soundId >= 0) {
            sb.append(sep).append("SOUND:").append(pad(soundId, 2, 16));
        }
        return sb.toString();
    }

    /**
     * Brings a tag "key:number" to upper case without leading zeros, e.g. "a1:02" to "A1:2".
     */
    private static String normalizeTag(String tag) throws InvalidLocatorException {
        String t = tag.trim();
        int colon = t.indexOf(':');
        if (colon <= 0) {
            throw new InvalidLocatorException("Invalid component tag: " + tag);
        }
        String key = t.substring(0, colon).toUpperCase();
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isLetterOrDigit(key.charAt(i))) {
                throw new InvalidLocatorException("Invalid component tag: " + tag);
            }
        }
        // These keys would read back as a play item or a mark.
        if ("ITEM".equals(key) || "MARK".equals(key)) {
            throw new InvalidLocatorException("Invalid component tag: " + tag);
        }
        return key + ':' + parseNumber(t.substring(colon + 1), 10, tag);
    }

    private static void checkRange(int value, int max, String what) throws InvalidLocatorException {
        if (value < -1 || value > max) {
            throw new InvalidLocatorException("Invalid " + what + ": " + value);
        }
    }

    private static boolean isNumber(String s, int radix) {
        if (s.length() == 0 || s.length() > 7) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.digit(s.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    private static int parseNumber(String s, int radix, String context) throws InvalidLocatorException {
        if (!isNumber(s, radix)) {
            throw new InvalidLocatorException("Invalid number \"" + s + "\" in " + context);
        }
        return Integer.parseInt(s, radix);
    }

    private static String pad(int value, int width, int radix) {
        StringBuffer sb = new StringBuffer(Integer.toString(value, radix));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * @return the disc id padded to 32 characters, or null.
     */
    public String getDiscId() {
        return discId;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public int getPlayListId() {
        return playListId;
    }

    public int getPlayItemId() {
        return playItemId;
    }

    public int getMarkId() {
        return markId;
    }

    /**
     * @return a copy of the component tags, or null if there are none.
     */
    public String[] getComponentTags() {
        return (componentTags == null) ? null : (String[]) componentTags.clone();
    }

    public int getJarFileId() {
        return jarFileId;
    }

    public int getSoundId() {
        return soundId;
    }

    /**
     * @return the path within the JAR file, without a leading '/', or null.
     */
    public String getPathSegments() {
        return pathSegments;
    }

    public boolean isPlayListItem() {
        return playListId >= 0;
    }

    public boolean isJarFileItem() {
        return jarFileId >= 0;
    }

    public boolean isSoundItem() {
        return soundId >= 0;
    }
}
