package javax.media.protocol;

/**
 * Gives access to the controls of an object.
 */
public interface Controls {

    Object getControl(String controlType);

    Object[] getControls();
}
