/*
 * Builds an AppIcon by storing the given locator and icon-flag BitSet into its inherited fields.
 */
package com.philips.bluray.application.lifecycle;

import java.util.BitSet;

import org.davic.net.Locator;
import org.dvb.application.AppIcon;

public final class AppIconImpl extends AppIcon {
	public AppIconImpl(final Locator locator, final BitSet iconFlags) {
		this.locator = locator;
		this.iconFlags = iconFlags;
	}
}
