/*
 * Models a deal with a photo, optional location, category, tags and map marker, and builds the
 * text that says how long it runs. The two constructors feed getDuration in different ways. The
 * full one keeps raw start and end timestamps, which getTime turns into a countdown against the
 * current clock. The short one keeps preformatted start and end text, which is simply joined.
 * Visibility under category filters works as in MyAPC and uses its constants.
 */
package me.garrevio.apc.widgets.view;

import android.annotation.SuppressLint;

import com.google.android.gms.maps.model.Marker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.categories.SpecialOfferCategory;

public class SpecialOffer {

    /**
     * Pattern used by getDate. It has no zone field, so parsing uses the device's default time
     * zone, the same zone getDiffDays uses.
     */
    private static final String DATE_FORMAT_WITHOUT_TIME_ZONE = "yyyy-MM-dd HH:mm:ss";

    private int id;
    private int order;
    private String name;
    private String photo;
    private Location location;
    private String starting;
    private String ending;
    private boolean favorite;
    private SpecialOfferCategory category;
    private int type;
    private String duration;
    private Marker marker;
    private List<Integer> tags;
    private String formatStarting;
    private String formatEnding;

    public SpecialOffer(int _id, int _order, String _name, String _starting, String _ending, String _photo, boolean _favorite, SpecialOfferCategory _category, String _duration) {
        id = _id;
        order = _order;
        name = _name;
        // Raw timestamps in DATE_FORMAT_WITHOUT_TIME_ZONE; formatStarting and formatEnding stay
        // null on this path.
        starting = _starting;
        ending = _ending;
        // A photo value starting with "http" is kept; any other value gets the deals image base
        // path.
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/deals/400/" + _photo;
        favorite = _favorite;
        category = _category;
        marker = null;
        tags = new ArrayList<>();
        type = MyAPC.VISIBLE;
        duration = _duration;
    }

    public SpecialOffer(int _id, String _name, String _starting, String _ending, String _photo, boolean _favorite, String _duration) {
        id = _id;
        order = 0;
        name = _name;
        // This path leaves starting and ending null. When duration is empty, getDuration therefore
        // shows these two texts joined with " - ".
        formatStarting = _starting;
        formatEnding = _ending;
        photo = _photo.startsWith("http") ? _photo : "http://media.example/uploads/deals/400/" + _photo;
        favorite = _favorite;
        category = null;
        marker = null;
        tags = new ArrayList<>();
        type = MyAPC.VISIBLE;
        duration = _duration;
    }

    /**
     * Counts calendar days in the device's time zone from _now to _date, so later the same day
     * gives 0 and any time the next day gives 1; getTime asks for past dates before it calls this.
     */
    private long getDiffDays(Date _now, Date _date) {
        TimeZone zone = TimeZone.getDefault();
        // One day in milliseconds is 86,400,000, which still fits in an int before it is widened
        // to long.
        long day = 1000 * 60 *60 *24;
        // Adding each instant's own zone offset moves both onto local wall-clock time, so the
        // integer division counts local midnights crossed. For example, at UTC+4, 23:00 local and
        // 01:00 local the next day differ by 1 although they are only two hours apart.
        return (_date.getTime() + zone.getOffset(_date.getTime())) / day - (_now.getTime() + zone.getOffset(_now.getTime())) / day;
    }

    @SuppressLint("SimpleDateFormat")
    private Date getDate(String _date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_WITHOUT_TIME_ZONE);
        // A parse failure is logged and returns null, which getTime turns into an empty string.
        try {
            return sdf.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getTime(String _start, String _end) {
        Date now = new Date();
        Date start = getDate(_start);
        if (start == null) return "";

        // A positive diff means the deal has not started yet. Zero or negative means it has
        // started, so the end date decides the text.
        long diff = start.getTime() - now.getTime();
        if (diff <= 0) {
            Date end = getDate(_end);
            if (end == null) return "";

            diff = end.getTime() - now.getTime();
            // An end already past has ended, before the span is turned into days.
            if (diff < 0) return "Ended";
            // For example, now at 10:00 and an end at 09:00 three local days later gives 3, so the
            // text is "3 days left".
            diff = getDiffDays(now, end);
            if (diff == 0) return "Today will finish";
            if (diff == 1) return "Tomorrow will finish";
            return diff + " days left";
        } else {
            // A start later today counts 0 days.
            diff = getDiffDays(now, start);
            if (diff == 0) return "Starts today";
            if (diff == 1) return "Starts tomorrow";
            // For example, a start two local days ahead gives "Starts after 2 days".
            return "Starts after " + diff + " days";
        }
    }

    public String getName() {
        return name;
    }

    public String getStarting() {
        return starting;
    }

    public String getDuration() {
        // A non-empty duration from the source is returned as is; only an empty one leads to
        // computed text. A null duration throws here.
        if (duration.equals("")) {
            // Both raw timestamps exist only on the full-constructor path. The countdown is
            // recomputed on every call, so it changes with the clock.
            if (starting != null && ending != null)
                return getTime(starting, ending);
            return formatStarting + " - " + formatEnding;
        }
        return duration;
    }

    public String getEnding() {
        return ending;
    }

    public SpecialOfferCategory getCategory() {
        return category;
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

    public void setLocation(Location _location) {
        location = _location;
    }

    public void addTag(int _id) {
        tags.add(_id);
    }

    public boolean isVisible() {
        switch (type) {
            case MyAPC.VISIBLE: return true;
            case MyAPC.INVISIBLE: return false;
            default: return false;
        }
    }

    public void setFilter(Category _category) {
        // Same rule as MyAPC.setFilter: when something is selected, the deal is visible only if
        // some filter has a selected tag whose id is among this deal's tags.
        if (_category.hasSelected()) {
            boolean filtered = false;
            for (Filter filter : _category.getFilters()) {
                if ((filtered = this.hasTag(filter.getTags())) == true) break;
            }
            type = filtered ? MyAPC.VISIBLE: MyAPC.INVISIBLE;
        } else {
            type = MyAPC.VISIBLE;
        }
    }

    private boolean hasTag(List<Tag> _tags) {
        for (Tag tag: _tags) {
            // An unselected tag never matches, even when its id is in this deal's list.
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

    public String getEmail() {
        // The contact getters return empty strings until setLocation supplies a location.
        return location == null ? "" : location.getEmail();
    }

    public String getPhone() {
        return location == null ? "" : location.getPhone();
    }

    public String getAddress() {
        return location == null ? "" : location.getAddress();
    }

}
