/*
 * Stand-in for Baidu's location SDK, which no registry serves. It hands on to
 * Android's LocationManager: start() asks for GPS fixes every scan span ms (a
 * single fix when the span is under 1000) and gives each to the listeners as a
 * TypeGpsLocation; with GPS off they get a location of type 0, no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {

	private final LocationManager locationManager;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			onProviderDisabled(LocationManager.GPS_PROVIDER);
		} else if (option.scanSpan < 1000) {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
		} else {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, this, Looper.getMainLooper());
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		notifyListeners(new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude()));
	}

	@Override
	public void onProviderDisabled(String provider) {
		notifyListeners(new BDLocation(0, 0, 0));
	}

	private void notifyListeners(BDLocation location) {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
