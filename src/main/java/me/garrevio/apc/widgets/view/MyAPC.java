/*
 * Models one listed item: its photo, ordering, favourite flag, location, phone, map marker and a
 * list of tag ids. It also tracks whether the item passes the current category filter. setFilter
 * rewrites type to VISIBLE or INVISIBLE from the category's selected tags, and isVisible reads
 * that back. setMarkerVisible lets the caller copy the result onto a marker attached earlier with
 * setMarker.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.util.categories.Category;

public class MyAPC {
    /**
     * Visibility states stored in type; SpecialOffer uses the same values. Only VISIBLE makes
     * isVisible return true.
     */
    public static final int FIRST_VISIBLE = 1;
    public static final int FIRST_INVISIBLE = 2;
    public static final int VISIBLE = 3;
    public static final int INVISIBLE = 4;

    private int id;
    private String photo;
    private int type;
    private int order;
    private boolean favorite;
    private Location location;
    private Phone phone;
    private Marker marker;
    private List<Integer> tags;

    public MyAPC(int _id, String _photo, int _order, boolean _favorite, Location _location, String _phone) {
        id = _id;
        photo = _photo;
        type = VISIBLE;
        order = _order;
        favorite = _favorite;
        location = _location;
        phone = new Phone(_phone);
        marker = null;
        // Tag ids are filled in later by addTag, and duplicates are kept.
        tags = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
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

    public String getPhone() {
        return phone.getValue();
    }

    public void addTag(int _id) {
        tags.add(_id);
    }

    public boolean isVisible() {
        switch (type) {
            case VISIBLE: return true;
            case INVISIBLE: return false;
            default: return false;
        }
    }

    public void setFilter(Category _category) {
        // With nothing selected, every item shows. Otherwise the loop stops at the first filter
        // whose selected tags share an id with this item. For example, item tags [3, 7] and a
        // filter with tag 7 selected give VISIBLE.
        if (_category.hasSelected()) {
            boolean filtered = false;
            for (Filter filter : _category.getFilters()) {
                if ((filtered = this.hasTag(filter.getTags())) == true) break;
            }
            type = filtered ? VISIBLE: INVISIBLE;
        } else {
            type = VISIBLE;
        }
    }

    private boolean hasTag(List<Tag> _tags) {
        for (Tag tag: _tags) {
            // An unselected tag never matches, even when its id is in this item's list.
            if (!tag.isSelected()) continue;
            for (int id: tags) {
                if (id == tag.getId()) return true;
            }
        }
        return false;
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

}
