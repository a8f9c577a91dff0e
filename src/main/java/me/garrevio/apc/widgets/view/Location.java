/*
 * Holds a map point with optional contact details and provides static helpers around it: marker
 * icons scaled from drawable resources, opening an external map view, and sorting or looking up
 * points by id. The constructors that take strings parse the coordinates and fall back to 0,0 when
 * either string is not a number. The shorter constructors start the contact fields as empty
 * strings, so the getters do not return null for them. All three icon helpers scale to the same
 * marker_width by marker_height pixel dimensions, so pins of each colour match in size.
 */
package me.garrevio.apc.widgets.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Collections;
import java.util.List;

import me.garrevio.apc.R;

public class Location {

    private double latitude;
    private double longitude;
    private int id;
    private String email;
    private String phone;
    private String address;

    public Location(double _latitude, double _longitude) {
        latitude = _latitude;
        longitude = _longitude;
        email = "";
        phone = "";
        address = "";
    }

    public Location(String _latitude, String _longitude) {
        try {
            latitude = Double.parseDouble(_latitude);
            longitude = Double.parseDouble(_longitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            latitude = 0;
            longitude = 0;
        } finally {
            email = "";
            phone = "";
            address = "";
        }
    }

    public Location(String _latitude, String _longitude, String _address) {
        this(_latitude, _longitude);
        address = _address;
    }

    public Location(int _id, String _latitude, String _longitude, String _email, String _phone, String _address) {
        // The coordinates go through the parsing constructor first. Only this constructor sets id;
        // the others leave it at 0, which is the value sortLocations and findLocation then see.
        this(_latitude, _longitude);
        id = _id;
        email = _email;
        phone = _phone;
        address = _address;
    }

    public static BitmapDescriptor getMarkerIcon(Context _context) {
        final Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_map_pin_blue);
        try {
            // Scales without filtering to the marker dimensions. Any exception here, such as a
            // null bitmap reaching createScaledBitmap, makes the method return null instead of
            // failing.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, _context.getResources().getDimensionPixelSize(R.dimen.marker_width), _context.getResources().getDimensionPixelSize(R.dimen.marker_height), false);
            return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapDescriptor getActiveMarkerIcon(Context _context) {
        final Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_map_pin_red);
        // A resource that fails to decode gives null, so callers must cope with a missing icon.
        if (bitmap == null) return null;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, _context.getResources().getDimensionPixelSize(R.dimen.marker_width), _context.getResources().getDimensionPixelSize(R.dimen.marker_height), false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }

    public static BitmapDescriptor getMemberMarkerIcon(Context _context) {
        final Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_map_pin_green);
        if (bitmap == null) return null;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, _context.getResources().getDimensionPixelSize(R.dimen.marker_width), _context.getResources().getDimensionPixelSize(R.dimen.marker_height), false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }

    public static void showOnMap(Context _context, String _name, Location _location) {
        if (_location == null) {
            Toast.makeText(_context, "Unknown location", Toast.LENGTH_SHORT).show();
            return;
        }

        // Coordinates are joined as "lat,lng" using Java's default double text, so 25.2 and 55.3
        // give "25.2,55.3".
        String position = _location.getLatitude() + "," + _location.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(_name) + ")&z=" + 16));
        // Pinning the package makes resolveActivity return null when that maps app is absent,
        // which sends control to the browser branch.
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            Intent throughBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?q=" + position + "(" + Uri.encode(_name) + ")&z=" + 16));
            _context.startActivity(throughBrowser);
        } else {
            _context.startActivity(intent);
        }
    }

    public static void sortLocations(List<Location> _list) {
        // Sorts the list in place by ascending id. Comparing the ids instead of subtracting them
        // keeps extreme values from overflowing. Equal ids compare as 0, and Collections.sort is
        // stable, so items with the same id keep their order.
        Collections.sort(_list, (_first, _second) -> {
            if (_first.getId() == _second.getId()) return 0;
            return _first.getId() < _second.getId() ? -1 : 1;
        });
    }

    public static Location findLocation(List<Location> _list, int _id) {
        // A linear scan that returns the first match, so with duplicate ids the earliest one in
        // list order wins. Gives null when nothing matches or the list is empty.
        for (Location location : _list) {
            if (location.getId() == _id) return location;
        }
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

}
