/*
 * A client binds, then registers a Handler and message id, and that call starts the lookup.
 * findLocation either geocodes the newest cached fix at once or subscribes every enabled provider
 * to updates on the main looper. The first update stops all subscriptions and is geocoded.
 * Geocoding runs on a new thread that writes the city to the prefs and sends the message.
 * Unbinding or destroying the service removes the updates and drops the handler.
 */
package pk.meltatec.shbcareers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Bound service that finds the device's city. The last known location is used when there is one,
 * otherwise the service waits for a location update while bound. The city is stored as
 * "CurrentCity" in Navigator.locationPrefs and the registered message is sent to the registered
 * handler.
 */
public class LocationService extends Service implements LocationListener {
	private static String logTag = LocationService.class.getName();

	private final IBinder binder = new LocationBinder();
	private LocationManager locationManager;
	private Handler handler;
	/**
	 * Sent with sendEmptyMessage, so the client only learns that the city changed and reads it
	 * from the prefs.
	 */
	private int messageId;

	public class LocationBinder extends Binder {

		/**
		 * The lookup starts once a handler is registered, so the message has somewhere to go.
		 */
		public void registerHandler(Handler handler, int messageId) {
			// Registering again replaces the previous handler and message id and starts another
			// lookup.
			LocationService.this.handler = handler;
			LocationService.this.messageId = messageId;
			findLocation();
		}

		public void unregisterHandler(Handler handler) {
			// Clears only when the given handler is the registered one, so an old client cannot
			// remove a newer client's handler.
			if (LocationService.this.handler == handler) {
				LocationService.this.handler = null;
			}
		}

		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Updates stop and the handler is dropped, so no message goes to a client that has
		// unbound.
		stopUpdates();
		handler = null;
		return super.onUnbind(intent);
	}

	/**
	 * Uses the newest last known location of the enabled providers; with none, asks each enabled
	 * provider for updates.
	 */
	void findLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location best = null;
			// true returns only enabled providers. With none enabled, nothing is requested and no
			// message is ever sent.
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the fix with the largest time; for example, a network fix newer than a GPS
				// fix wins.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				resolveCity(best);
			} else {
				for (String provider : providers) {
					// Minimum time 0 and distance 0 ask for every update. Callbacks run on the
					// main looper, whatever thread registered.
					locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// Without location permission the lookup ends here and the handler gets no message.
			Log.e(logTag, "No location permission: " + e.getMessage());
		}
	}

	void stopUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * The geocoder call blocks, so it runs on its own thread. The message goes out only when a
	 * city name is found.
	 */
	void resolveCity(final Location location) {
		new Thread() {
			@Override
			public void run() {
				String city = "";
				try {
					// English locale keeps the stored city name the same whatever the app language
					// is.
					Geocoder geocoder = new Geocoder(LocationService.this, Locale.ENGLISH);
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
						city = addresses.get(0).getLocality();
					}
				} catch (Exception e) {
					Log.e(logTag, "Geocoder failed: " + e.getMessage());
				}

				if (!city.equals("")) {
					// Both geocoding threads lock the same prefs object, so two results cannot
					// write at the same time.
					synchronized (Navigator.locationPrefs) {
						Navigator.locationPrefs.edit().putString("CurrentCity", city).commit();
					}
					// The field is read once into a local, so an unregister between the check and
					// the send cannot lead to a call on null.
					Handler target = handler;
					if (target != null) {
						target.sendEmptyMessage(messageId);
					}
				}
			}
		}.start();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Removes every provider's updates after the first fix, so later fixes start no further
		// geocoding.
		stopUpdates();
		resolveCity(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		stopUpdates();
		super.onDestroy();
	}
}
