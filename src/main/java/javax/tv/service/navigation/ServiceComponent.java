package javax.tv.service.navigation;

import javax.tv.service.SIElement;
import javax.tv.service.Service;

/**
 * One elementary stream (audio, video, subtitles, data) of a service.
 */
public interface ServiceComponent extends SIElement {

    String getName();

    String getAssociatedLanguage();

    StreamType getStreamType();

    Service getService();
}
