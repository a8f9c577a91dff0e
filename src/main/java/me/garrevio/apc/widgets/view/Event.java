/*
 * Holds one event's list data, favorite flag, map marker and location. Unlike Club and Deal, it
 * has no tags or filter state, so isVisible always returns true. A relative photo name gets the
 * event upload path put in front at construction.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

public class Event {
    private int order;
    private int id;
    private String name;
    private String date;
    private String start;
    private String end;
    private String photo;
    private boolean favorite;
    /**
     * Neither constructor sets marker or location; both stay null until their setters run.
     */
    private Marker marker;
    private Location location;

    /**
     * Takes the date text as given; photo must not be null.
     */
    public Event(int id, int order, String name, String date, String start, String end, String photo, boolean favorite) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.date = date;
        this.start = start;
        this.end = end;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/events/main/400/" + photo;
        this.favorite = favorite;
    }

    /**
     * Builds the date text from start and end: a start of A and an end of B give "A / B". The
     * order is 0.
     */
    public Event(int id, String name, String start, String end, String photo, boolean favorite) {
        this.id = id;
        order = 0;
        this.name = name;
        date = start + " / " + end;
        this.start = start;
        this.end = end;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/events/main/400/" + photo;
        this.favorite = favorite;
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

    public String getDate() {
        return date;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setMarkerVisible(boolean isVisible) {
        if (marker == null) return;

        marker.setVisible(isVisible);
    }

    public String getEmail() {
        // Returns an empty string while no location is set, and so do the phone and address
        // getters.
        return location == null ? "" : location.getEmail();
    }

    public String getPhone() {
        return location == null ? "" : location.getPhone();
    }

    public String getAddress() {
        return location == null ? "" : location.getAddress();
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * No filtering applies to events, so every event counts as visible.
     */
    public boolean isVisible() {
        return true;
    }
}
