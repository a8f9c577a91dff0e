// Stand-in for Play services' FusedLocationProviderApi: reads and follows the device's location
// through Android's LocationManager, over all of its providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Follower> followers = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location over all providers, or null if none has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // This provider cannot be read; the others still count.
            }
        }
        return newest;
    }

    /**
     * Passes every new fix to the listener, on the calling thread's looper (else the main one),
     * until removeLocationUpdates or until the client disconnects.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        // The LocationRequest is ignored in this stub: each provider is asked for every fix, with
        // no minimum time or distance. Play services applies the request's interval, priority and
        // smallest displacement.
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Follower follower = new Follower(client, listener, manager);
        followers.put(listener, follower);
        follower.start(looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Follower follower = followers.remove(listener);
        if (follower != null) {
            follower.stop();
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens to each provider. The passive provider hears every provider's fixes, so it passes on
     * only those from providers not listened to directly, and no fix arrives twice.
     */
    private final class Follower {
        private final GoogleApiClient client;
        private final LocationListener listener;
        private final LocationManager manager;
        private final Set<String> directProviders = new HashSet<>();
        private final List<ProviderListener> registered = new ArrayList<>();

        Follower(GoogleApiClient client, LocationListener listener, LocationManager manager) {
            this.client = client;
            this.listener = listener;
            this.manager = manager;
        }

        void start(Looper looper) {
            for (String provider : manager.getAllProviders()) {
                boolean passive = LocationManager.PASSIVE_PROVIDER.equals(provider);
                ProviderListener providerListener = new ProviderListener(passive);
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, providerListener, looper);
                } catch (SecurityException | IllegalArgumentException e) {
                    continue;
                }
                registered.add(providerListener);
                if (!passive) {
                    directProviders.add(provider);
                }
            }
        }

        void stop() {
            for (ProviderListener providerListener : registered) {
                manager.removeUpdates(providerListener);
            }
            registered.clear();
        }

        void deliver(Location location, boolean viaPassive) {
            if (!client.isConnected()) {
                stop();
                if (followers.get(listener) == this) {
                    followers.remove(listener);
                }
                return;
            }
            if (viaPassive && directProviders.contains(location.getProvider())) {
                return;
            }
            listener.onLocationChanged(location);
        }

        private final class ProviderListener implements android.location.LocationListener {
            private final boolean passive;

            ProviderListener(boolean passive) {
                this.passive = passive;
            }

            @Override
            public void onLocationChanged(Location location) {
                deliver(location, passive);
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
        }
    }
}
