// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (not available here).
// It serves the device's own android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
                          OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public Location getLastLocation() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        return location != null ? location : lastKnown(LocationManager.NETWORK_PROVIDER);
    }

    private Location lastKnown(String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        try {
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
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
            };
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    forwarder, Looper.getMainLooper());
            registered.put(listener, forwarder);
        } catch (SecurityException e) {
            // No location permission: no updates.
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forwarder = registered.remove(listener);
        if (forwarder != null) {
            try {
                manager.removeUpdates(forwarder);
            } catch (SecurityException e) {
                // Nothing registered that we may remove.
            }
        }
    }
}
