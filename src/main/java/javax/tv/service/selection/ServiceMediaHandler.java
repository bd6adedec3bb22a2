package javax.tv.service.selection;

import javax.media.Player;

/**
 * A player that presents service components of a service context.
 */
public interface ServiceMediaHandler extends Player, ServiceContentHandler {
}
