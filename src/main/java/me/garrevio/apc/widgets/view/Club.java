/*
 * Holds one club's list data, its map marker and location, and the tag ids used for filtering.
 * Building a Club turns relative logo and photo names into full upload URLs. setFilter sets the
 * type from a Category's selected tags and isVisible reads it; setFilter never touches the marker,
 * which setMarkerVisible shows or hides separately. Contact details come from the Location and
 * fall back to empty strings while none is set.
 */
package me.garrevio.apc.widgets.view;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.categories.ClubCategory;

/**
 * Club shown in lists and on the map. The type field is MyAPC.VISIBLE when the club passes the
 * current filter and MyAPC.INVISIBLE when it is filtered out.
 */
public class Club {
    /**
     * Position given by the caller; the shorter constructor sets 0.
     */
    private int order;
    private int id;
    private String name;
    private String logo;
    private String photo;
    private String featured;
    private boolean favorite;
    private String probability;
    private int available;
    private ClubCategory category;
    /**
     * The filter result that isVisible checks; both constructors start it as visible.
     */
    private int type;
    /**
     * Null until setMarker is called; the marker methods allow for that.
     */
    private Marker marker;
    /**
     * Neither constructor sets this, so the contact getters check it for null.
     */
    private Location location;
    /**
     * Ids of the tags the club carries, added by addTag and matched against the selected filter
     * tags.
     */
    private List<Integer> tags;

    public Club(int id, int order, String name, String logo, String photo, String featured, boolean favorite, String probability, int available, ClubCategory category) {
        this.id = id;
        this.order = order;
        this.name = name;
        // logo and photo must not be null. A value already starting with http is kept as it is;
        // any other, such as a bare file name, gets the club logo or main photo upload path put in
        // front.
        this.logo = logo.startsWith("http") ? logo : "http://app.example/uploads/clubs/logo/120/" + logo;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/clubs/main/400/" + photo;
        this.featured = featured;
        this.favorite = favorite;
        this.probability = probability;
        this.available = available;
        this.category = category;
        type = MyAPC.VISIBLE;
        marker = null;
        tags = new ArrayList<>();
    }

    /**
     * Same as the constructor above, but with order 0 and no category, so getCategory returns
     * null.
     */
    public Club(int id, String name, String logo, String photo, String featured, boolean favorite, String probability, int available) {
        this.id = id;
        order = 0;
        this.name = name;
        this.logo = logo.startsWith("http") ? logo : "http://app.example/uploads/clubs/logo/120/" + logo;
        this.photo = photo.startsWith("http") ? photo : "http://app.example/uploads/clubs/main/400/" + photo;
        this.featured = featured;
        this.favorite = favorite;
        this.probability = probability;
        this.available = available;
        category = null;
        type = MyAPC.VISIBLE;
        marker = null;
        tags = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFeatured() {
        return featured;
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

    /**
     * Duplicate tags are kept and do not change the filter result.
     */
    public void addTag(int tag) {
        tags.add(tag);
    }

    /**
     * Only MyAPC.VISIBLE counts as visible.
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
        // With nothing selected, every club is visible whatever its tags.
        if (category.hasSelected()) {
            // The club is visible as soon as one filter has a selected tag the club carries. For
            // club tags [3, 7], a filter with tag 7 selected gives VISIBLE; if only tag 5 is
            // selected anywhere, the club ends INVISIBLE.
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
     * Unselected tags are ignored, and an empty tag list or a club with no tags returns false.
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
        // Does nothing until a marker has been attached.
        if (marker == null) return;

        marker.setVisible(isVisible);
    }

    public String getEmail() {
        // Returns an empty string rather than null when no location is set, and so do the phone
        // and address getters.
        return location == null ? "" : location.getEmail();
    }

    public String getPhone() {
        return location == null ? "" : location.getPhone();
    }

    public String getAddress() {
        return location == null ? "" : location.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public ClubCategory getCategory() {
        return category;
    }

    public String getProbability() {
        return probability;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }
}
