package org.bluray.application;

/**
 * The attributes of a BD-J application: the DVB set plus disc binding.
 */
public interface AppAttributes extends org.dvb.application.AppAttributes {
	public boolean isDiscBound();
}
