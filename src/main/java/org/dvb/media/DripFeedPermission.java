/*
 * Permission for drip-feed data sources. Every instance is named "*" and implies any other
 * DripFeedPermission, whatever its name or actions.
 */
package org.dvb.media;

import java.security.BasicPermission;
import java.security.Permission;

public class DripFeedPermission extends BasicPermission {

    public DripFeedPermission(String name) {
        super("*");
    }

    public DripFeedPermission(String name, String actions) {
        super("*", actions);
    }

    public boolean implies(Permission permission) {
        return permission instanceof DripFeedPermission;
    }
}
