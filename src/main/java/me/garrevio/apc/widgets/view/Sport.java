/*
 * Carries one sport entry with a name, photo URL, favourite flag, an optional location and a map
 * marker. The contact getters read through the location and return empty strings until setLocation
 * is called. Sports have no filter state, so isVisible always returns true, and a marker shows or
 * hides only through setMarkerVisible.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

public class Sport {

    private int id;
    private int order;
    private String photo;
    private boolean favorite;
    private Location location;
    private String name;
    private Marker marker;

    public Sport(int _id, int _order, String _name, String _photo, boolean _favorite) {
        id = _id;
        order = _order;
        name = _name;
        // A photo value starting with "http" is kept; any other value is appended to the sports
        // image base path. A null photo throws.
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/sports/main/400/" + _photo;
        favorite = _favorite;
    }

    public Sport(int _id, String _name, String _photo, boolean _favorite) {
        id = _id;
        // Entries built without an order all get order 0.
        order = 0;
        name = _name;
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/sports/main/400/" + _photo;
        favorite = _favorite;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean _favorite) {
        favorite = _favorite;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location _location) {
        location = _location;
    }

    public String getName() {
        return name;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker _marker) {
        marker = _marker;
    }

    public void setMarkerVisible(boolean _isVisible) {
        // Does nothing until setMarker has attached a marker.
        if (marker == null) return;
        marker.setVisible(_isVisible);
    }

    public boolean isVisible() {
        return true;
    }

    public String getEmail() {
        return location == null ? "" : location.getEmail();
    }

    public String getPhone() {
        return location == null ? "" : location.getPhone();
    }

    public String getAddress() {
        return location == null ? "" : location.getAddress();
    }

}
