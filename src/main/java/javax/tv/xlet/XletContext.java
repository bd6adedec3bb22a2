package javax.tv.xlet;

/**
 * The context through which an xlet reaches its environment.
 */
public interface XletContext {
	public static final String ARGS = "javax.tv.xlet.args";

	public void notifyDestroyed();

	public void notifyPaused();

	public Object getXletProperty(String key);

	public void resumeRequest();
}
