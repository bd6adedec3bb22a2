package javax.tv.service.navigation;

/**
 * Type-safe enumeration of stream kinds: the six constants are shared instances, and subclasses
 * may add more.
 */
public class StreamType
{
    private String name = null;

    /** The stream type is audio. */
    public static final StreamType AUDIO = new StreamType("AUDIO");

    /** The stream type is data. */
    public static final StreamType DATA = new StreamType("DATA");

    /** The stream type is sections. */
    public static final StreamType SECTIONS = new StreamType("SECTIONS");

    /** The stream type is subtitles. */
    public static final StreamType SUBTITLES = new StreamType("SUBTITLES");

    /** The stream type is unknown. */
    public static final StreamType UNKNOWN = new StreamType("UNKNOWN");

    /** The stream type is video. */
    public static final StreamType VIDEO = new StreamType("VIDEO");

    /**
     * Constructs an StreamType with the specified name.
     * 
     * @param name is the name of the resulting StreamType type.
     */
    protected StreamType(String name)
    {
        // The exception aborts construction, so no instance with a null name ever escapes.
        this.name = name;
        if (null == name) {
            throw new NullPointerException("Invalid name");
        }
    }

    /**
     * Gets the name of this StreamType.
     * 
     * @return the name of this StreamType.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
