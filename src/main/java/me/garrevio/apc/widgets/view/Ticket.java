/*
 * Holds one ticket listing with a name, integer starting price, photo and logo URLs, favourite
 * flag and map marker. Unlike the other items it has no location, so it offers no contact getters,
 * and it is always visible. getPriceText builds the display label from the integer price.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

public class Ticket {

    private int id;
    private int order;
    private int price;
    private boolean favorite;
    private String name;
    private String photo;
    private String logo;
    private Marker marker;

    public Ticket(int _id, int _order, String _name, int _price, String _photo, String _logo, boolean _favorite) {
        id = _id;
        order = _order;
        name = _name;
        price = _price;
        // The logo and photo are resolved separately. A value starting with "http" is kept; any
        // other value gets the ticket logo or ticket image base path. A null value for either one
        // throws.
        logo = _logo.startsWith("http") ? _logo : "http://media.example/uploads/tickets/logo/120/" + _logo;
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/tickets/image/400/" + _photo;
        favorite = _favorite;
    }

    public Ticket(int _id, String _name, int _price, String _photo, String _logo, boolean _favorite) {
        id = _id;
        // Entries built without an order all get order 0.
        order = 0;
        name = _name;
        price = _price;
        logo = _logo.startsWith("http") ? _logo : "http://media.example/uploads/tickets/logo/120/" + _logo;
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/tickets/image/400/" + _photo;
        favorite = _favorite;
    }

    public String getPriceText() {
        // For example, a price of 120 gives "From 120 AED"; the currency text is fixed.
        return "From " + price + " AED";
    }

    public int getPrice() {
        return price;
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

    public String getLogo() {
        return logo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean _favorite) {
        favorite = _favorite;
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

}
