/*
 * Callbacks a player receives: on… methods for requested operations such as realize, start and
 * stop, and onNativePlayer… methods for reports from the native player. It also gives access to
 * the data source, locator and current, previous and target state codes.
 */
package com.philips.bluray.media.player;

import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;

public interface PlayerContext {

	/**
	 * The data source and its locator are always set together in one call.
	 */
	void setDataSource(DataSource dataSource, BDLocator locator);
	DataSource getDataSource();
	BDLocator getLocator();
	
	float getClosestSupportedRate(float rate);
	
	int getPrevStateCode();
	int getStateCode();
	int getTargetStateCode();

	void onRealize();
	void onPrefetch();
	void onStart();
	void onSyncStart(Time at);
	void onSyncStarted();
	void onSetMediaTime(Time startTime);
	void onSetRate(float rate);
	void onStop();
	void onStopTimeReached();
	void onDeallocate();
	void onClose();
	void onRelease();

	void onRealizeComplete();
	void onUnrealizeComplete();
	
	void onNativePlayerIdle();
	void onNativePlayerStopped();
	void onNativePlayerPlaying();
	void onNativePlayerPaused();
	void onNativePlayerError();
	void onNativePlayerEndOfMedia();
	void onNativePlayerDataStarved();
	void onNativePlayerPositionChanged(long timestamp);
	void onNativePlayerRateChanged(float rate);
}
