/*
 * Turns a Location into Google Maps marker options, returning null when the location is null, so
 * callers must check the result before adding a marker.
 */
package me.garrevio.apc.util;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import me.garrevio.apc.widgets.view.Location;

public class GoogleMapUtils {
    public static MarkerOptions getMyLocationMarker(Location location, BitmapDescriptor iconBitmapDescriptor) {
        if(location == null) {
            return null;
        }
        // zIndex 2 draws the user's own marker above the zIndex 0 markers from getMarker wherever
        // they overlap.
        return new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title("member_apc")
                .zIndex(2)
                .icon(iconBitmapDescriptor);
    }

    public static MarkerOptions getMarker(String title, Location location, BitmapDescriptor iconBitmapDescriptor) {
        // The null check returns null here too; callers that skip it will pass null on to the map.
        if(location == null) {
            return null;
        }
        return new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title(title)
                .zIndex(0)
                .icon(iconBitmapDescriptor);
    }
}
