/*
 * Keeps a list of clubs for its card and list adapters and puts the clubs flagged favorite on the
 * map. Clubs are appended with addClub, initMarkers maps only favorites and records each marker in
 * hashMap, and the click listener from onMapReady resolves taps through that map.
 * notifyDataSetChanged chooses EMPTY or MAIN by whether any club is a favorite, and hasLocation
 * tells whether any club has a location.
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
import me.garrevio.apc.widgets.adapters.ClubsCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.ClubsListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Location;

public class ClubFavorites extends Category {

    private MainActivity activity;
    private List<Club> clubs;
    private HashMap<Marker, Club> hashMap;

    public ClubFavorites(final MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        clubs = new ArrayList<>();
        cardAdapter = new ClubsCardFavoriteAdapter(activity, clubs);
        listAdapter = new ClubsListFavoriteAdapter(activity, clubs);
        hashMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // EMPTY and MAIN are the only actions recomputed; MAIN needs at least one favorite, so a
        // list of only non-favorites gives EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Club club: clubs) {
                if (club.isFavorite()) {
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
            // Non-favorite clubs get no marker, and unlike ClubCategory no marker is hidden by
            // type here.
            if (club.isFavorite()) {
                MarkerOptions markerOptions = GoogleMapUtils.getMarker(club.getName(), club.getLocation(), getIcon());
                // No marker options means no marker and no hashMap entry.
                if (markerOptions == null) {
                    continue;
                }
                club.setMarker(getGoogleMap().addMarker(markerOptions));
                hashMap.put(club.getMarker(), club);
            }
        }
    }

    public void addClub(Club club) {
        clubs.add(club);
    }

    public List<Club> getClubs() {
        return clubs;
    }

    /**
     * True at the first club with a location; false for an empty list or when none has one.
     */
    public boolean hasLocation() {
        for (Club club : clubs) {
            if (club.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    public void sortByDefault() {
        // Ascending by order, with ties left in place because Collections.sort is stable.
        Collections.sort(clubs, (club, t1) -> {
            if (club.getOrder() == t1.getOrder()) {
                return 0;
            }
            return club.getOrder() < t1.getOrder() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // Case-sensitive: String.compareTo puts "Zoo" before "apple".
        Collections.sort(clubs, (club, t1) -> club.getName().compareTo(t1.getName()));
        notifyDataSetChanged();
    }

    void sortByAvailable() {
        // Most available first, e.g. 3, 1, 2 becomes 3, 2, 1.
        Collections.sort(clubs, (club, t1) -> {
            if (club.getAvailable() == t1.getAvailable()) {
                return 0;
            }
            return club.getAvailable() > t1.getAvailable() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener((Marker marker) -> {
            // Reset every known marker to the category icon at z-index 0 so only the tapped marker
            // is highlighted afterwards.
            for (final Marker m: hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = marker.getTitle();
            // True consumes the click: no highlight and no default map handling for this title or
            // when no listener is set.
            if (title != null && title.equals("member_apc")) {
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
                // The highlight is applied even to a marker missing from hashMap; returning false
                // keeps the map's default click handling.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
}
