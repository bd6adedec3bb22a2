/*
 * Tracks a connection target but reports no connection: reserve and disconnect throw
 * PermissionDeniedException, and connect throws IOException. setTarget stores parameters only when
 * ConnectionParameters.isComplete accepts them, meaning a non-empty username, password and target,
 * and a host address for every non-null DNS entry. getCurrentTarget returns that stored target, or
 * the null default before any setTarget or after setTargetToDefault.
 */
package org.dvb.net.rc;

import java.io.IOException;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * ￼ConnectionRCInterface represents the Remote Connection Interface calls to
 * platform for Bluray appliactions.
 */

public class ConnectionRCInterface extends RCInterface implements ResourceProxy {
    private ResourceClient resourceClient = null;
    /**
     * Constant null, so getCurrentTarget returns null whenever no target is stored.
     */
    private static final ConnectionParameters defaultConnectionTarget = null;
    private ConnectionParameters currentConnectionTarget = null;


    protected ConnectionRCInterface() {
    }

    public void reserve(ResourceClient client, Object requestData) throws PermissionDeniedException {
        throw new PermissionDeniedException("ConnectionRCInterface functionality not available");
    }

    public void release() {
        if (resourceClient != null) {
            // The held client is notified first, then cleared, so a second release does nothing.
            resourceClient.notifyRelease(this);
        }
        resourceClient = null;
    }

    public boolean isConnected() {
        return false;
    }

    public void connect() throws IOException, PermissionDeniedException {
        throw new IOException("ConnectionRCInterface functionality not available");
    }

    public float getSetupTimeEstimate() {
        return 0;
    }

    public void disconnect() throws PermissionDeniedException {
        throw new PermissionDeniedException("ConnectionRCInterface functionality not available");
    }

    public ConnectionParameters getCurrentTarget() throws IncompleteTargetException {
        if (currentConnectionTarget == null)
            return defaultConnectionTarget;
        else
            return currentConnectionTarget;
    }

    public void setTarget(ConnectionParameters params) throws IncompleteTargetException, PermissionDeniedException {

        if (ConnectionParameters.isComplete(params) == false) {
            // A null params gives "Cannot set null target"; a password of "" gives "Target not
            // completely specified", and the previous target stays.
            throw new IncompleteTargetException(params == null ? "Cannot set null target" : "Target not completely specified");
        } else {
            currentConnectionTarget = params;
        }

    }

    public void setTargetToDefault() throws PermissionDeniedException {
        currentConnectionTarget = null;
    }

    public int getConnectedTime() {
        // -1 matches isConnected always reporting false.
        return -1;
    }

    public void addConnectionListener(ConnectionListener listener) {
    }

    public void removeConnectionListener(ConnectionListener listener) {
    }

    public ResourceClient getClient() {
        return resourceClient;
    }

}
