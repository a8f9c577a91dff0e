/*
 * Keeps a category's clubs for a card adapter and a list adapter and shows them as map markers.
 * addClub fills the list, initMarkers adds markers and records each in hashMap, and the click
 * listener set in onMapReady uses that map to find the tapped club. The sorts and setFilter change
 * the list in place, then notifyDataSetChanged picks EMPTY or MAIN by whether any club is visible.
 */
package me.garrevio.apc.util.categories;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.GoogleMapUtils;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.ClubsCardAdapter;
import me.garrevio.apc.widgets.adapters.ClubsListAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.MyAPC;

public class ClubCategory extends Category {

    private MainActivity activity;
    private List<Club> clubs;
    private HashMap<Marker, Club> hashMap;

    public ClubCategory(final MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        clubs = new ArrayList<>();
        cardAdapter = new ClubsCardAdapter(activity, clubs);
        listAdapter = new ClubsListAdapter(activity, clubs);
        hashMap = new HashMap<>();
    }

    /**
     * Looks in the activity's club favorites, not in this category, and returns the first club
     * with the id, or null if none matches.
     */
    public static Club getClub(MainActivity activity, int clubId) {
        for (Club club: activity.getClubFavorites().getClubs()) {
            if (club.getId() == clubId) {
                return club;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed; other actions stay as they are. Example: visibility
        // false, true gives MAIN at the second club; an empty list gives EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Club club: clubs) {
                if (club.isVisible()) {
                    setAction(Action.MAIN);
                    break;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void initMarkers() {
        super.initMarkers();
        for (Club club: clubs) {
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(club.getName(), club.getLocation(), getIcon());
            // A club without marker options gets no marker and no hashMap entry.
            if (markerOptions == null) {
                continue;
            }
            club.setMarker(getGoogleMap().addMarker(markerOptions));
            // INVISIBLE clubs are put on the map but start hidden.
            if (club.getType() == MyAPC.INVISIBLE) {
                club.setMarkerVisible(false);
            }
            hashMap.put(club.getMarker(), club);
        }
    }

    public void addClub(Club club) {
        clubs.add(club);
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public void sortByDefault() {
        // Ascending by order; Collections.sort is stable, so equal orders keep their positions.
        // Example: 3, 1, 2 becomes 1, 2, 3.
        Collections.sort(clubs, (club, t1) -> {
            if (club.getOrder() == t1.getOrder()) {
                return 0;
            }
            return club.getOrder() < t1.getOrder() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // String.compareTo compares character codes, so case matters: "Zoo" comes before "apple".
        Collections.sort(clubs, (club, t1) -> club.getName().compareTo(t1.getName()));
        notifyDataSetChanged();
    }

    void sortByAvailable() {
        // Most available first, e.g. available 5, 0, 2 becomes 5, 2, 0.
        Collections.sort(clubs, (club, t1) -> {
            if (club.getAvailable() == t1.getAvailable()) {
                return 0;
            }
            return club.getAvailable() > t1.getAvailable() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    public void setFilter() {
        for (Club club: clubs) {
            club.setFilter(this);
            // Types other than VISIBLE and INVISIBLE keep their current marker state.
            switch (club.getType()) {
                case MyAPC.VISIBLE:
                    club.setMarkerVisible(true);
                    break;
                case MyAPC.INVISIBLE:
                    club.setMarkerVisible(false);
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener((Marker marker) -> {
            // Every known marker is reset first so only the tapped one stays highlighted; each
            // reset has its own try so one failure does not stop the rest.
            for (final Marker m: hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = marker.getTitle();
            if (title != null && title.equals("member_apc")) {
                // Returning true consumes the click, so the map skips its default camera move and
                // info window.
                return true;
            }
            if (null == getListener()) {
                return true;
            }
            final Club club = hashMap.get(marker);
            if (club != null) {
                getListener().onShowWindow(club, marker);
            }
            try {
                // The active icon and z-index 1 draw the tapped marker above the reset ones, even
                // if it has no hashMap entry; returning false then lets the map's default click
                // handling run.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
}
