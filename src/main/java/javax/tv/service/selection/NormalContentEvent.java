package javax.tv.service.selection;

/**
 * Reports that a service context presents the normal content of its service.
 */
public class NormalContentEvent extends PresentationChangedEvent {

    public NormalContentEvent(ServiceContext context) {
        super(context);
    }
}
