package org.dvb.application;

/**
 * Proxy of a DVB-J application, which can also be loaded and initialised on request.
 */
public interface DVBJProxy extends AppProxy {
	public static final int LOADED = 5;

	public void load();

	public void init();
}
