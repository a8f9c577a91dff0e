/*
 * Carries one news entry for lists and the map: id, order, name, date text, photo URL, an optional
 * location and a map marker. The contact getters read through the location and return empty
 * strings until one is set with setLocation.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

public class News {

    private int id;
    private int order;
    private String date;
    private String photo;
    private Location location;
    private String name;
    private Marker marker;

    public News(int _id, int _order, String _name, String _date, String _photo) {
        id = _id;
        order = _order;
        name = _name;
        date = _date;
        // A photo value starting with "http" is kept as is. Any other value is treated as a file
        // name and appended to the news image base path. A null photo throws here.
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/news/main/400/" + _photo;
    }

    public News(int _id, String _name, String _date, String _photo) {
        id = _id;
        // Entries built without an order all get order 0.
        order = 0;
        name = _name;
        date = _date;
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/news/main/400/" + _photo;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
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
        // News entries have no filter state, so they always count as visible.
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
