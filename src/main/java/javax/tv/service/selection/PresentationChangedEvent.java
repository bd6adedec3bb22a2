package javax.tv.service.selection;

/**
 * Reports that the content presented by a service context has changed.
 */
public class PresentationChangedEvent extends ServiceContextEvent {

    public PresentationChangedEvent(ServiceContext context) {
        super(context);
    }
}
