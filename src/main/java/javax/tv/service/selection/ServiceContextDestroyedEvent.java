package javax.tv.service.selection;

/**
 * Reports that a service context has been destroyed.
 */
public class ServiceContextDestroyedEvent extends ServiceContextEvent {

    public ServiceContextDestroyedEvent(ServiceContext context) {
        super(context);
    }
}
