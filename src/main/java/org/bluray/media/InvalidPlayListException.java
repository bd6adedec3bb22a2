package org.bluray.media;

import java.io.IOException;

/**
 * The playlist is invalid or not accessible. An IOException, because Manager reports it from
 * createDataSource and createPlayer.
 */
public class InvalidPlayListException extends IOException {

    public InvalidPlayListException() {
        super();
    }

    public InvalidPlayListException(String reason) {
        super(reason);
    }
}
