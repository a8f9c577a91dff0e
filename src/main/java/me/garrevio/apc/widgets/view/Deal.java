/*
 * Holds one deal's list data, discount, map marker, location and tag ids. It follows the same
 * pattern as Club: relative image names become full upload URLs, setFilter sets the type from a
 * Category's selected tags, and contact details fall back to empty strings when there is no
 * Location. Unlike Club, it carries a discount and has no probability or availability.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.categories.DealCategory;

/**
 * Deal shown in lists and on the map. It has the same filter rule as Club: type MyAPC.VISIBLE is
 * visible, MyAPC.INVISIBLE is filtered out.
 */
public class Deal {
    private int order;
    private int id;
    private String name;
    private String logo;
    private String photo;
    /**
     * Stored as given; nothing here checks its range.
     */
    private int discount;
    private boolean favorite;
    private String featured;
    private DealCategory category;
    private int type;
    private Marker marker;
    private Location location;
    /**
     * Tag ids matched against the selected filter tags; filled by addTag.
     */
    private List<Integer> tags;

    /**
     * The parameter order differs from Club: discount comes before photo, and photo before logo,
     * so callers must take care not to swap the two image names.
     */
    public Deal(int id, int order, String name, int discount, String photo, boolean favorite, String logo, String featured, DealCategory category) {
        this.id = id;
        this.order = order;
        this.discount = discount;
        this.name = name;
        // logo and photo must not be null; a name that does not start with http gets the venue
        // logo or main photo upload path put in front.
        this.logo = logo.startsWith("http") ? logo : "http://app.example/uploads/venues/logo/120/" + logo;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/venues/main/400/" + photo;
        this.favorite = favorite;
        this.featured = featured;
        this.category = category;
        type = MyAPC.VISIBLE;
        marker = null;
        tags = new ArrayList<>();
    }

    /**
     * Shorter form with order 0 and category null.
     */
    public Deal(int id, String name, int discount, String photo, boolean favorite, String logo, String featured) {
        this.id = id;
        order = 0;
        this.discount = discount;
        this.name = name;
        this.logo = logo.startsWith("http") ? logo : "http://app.example/uploads/venues/logo/120/" + logo;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/venues/main/400/" + photo;
        this.favorite = favorite;
        this.featured = featured;
        category = null;
        type = MyAPC.VISIBLE;
        marker = null;
        tags = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public int getDiscount() {
        return discount;
    }

    public String getLogo() {
        return logo;
    }

    public DealCategory getCategory() {
        return category;
    }

    public String getFeatured() {
        return featured;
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

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void addTag(int tag) {
        tags.add(tag);
    }

    /**
     * Values other than the two constants also count as hidden.
     */
    public boolean isVisible() {
        switch (type) {
            case MyAPC.VISIBLE:
                return true;
            case MyAPC.INVISIBLE:
                return false;
            default:
                return false;
        }
    }

    public void setFilter(Category category) {
        // With no selection, every deal is shown; otherwise a selected tag in at least one filter
        // must match one of the deal's tags, or the deal becomes INVISIBLE.
        if (category.hasSelected()) {
            for (Filter filter : category.getFilters()) {
                if (hasTag(filter.getTags())) {
                    type = MyAPC.VISIBLE;
                    return;
                }
            }
            type = MyAPC.INVISIBLE;
        } else {
            type = MyAPC.VISIBLE;
        }
    }

    /**
     * Checks only the selected tags against the deal's own ids and returns at the first match.
     */
    private boolean hasTag(List<Tag> tagList) {
        for (Tag tag : tagList) {
            if (tag.isSelected()) {
                for (Integer id : tags) {
                    if (id == tag.getId()) return true;
                }
            }
        }
        return false;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setMarkerVisible(boolean isVisible) {
        // A deal without a marker ignores the call.
        if (marker == null) return;

        marker.setVisible(isVisible);
    }

    public String getEmail() {
        // Each contact getter returns an empty string while location is null.
        return location == null ? "" : location.getEmail();
    }

    public String getPhone() {
        return location == null ? "" : location.getPhone();
    }

    public String getAddress() {
        return location == null ? "" : location.getAddress();
    }
}
