/*
 * Keeps a list of sports, shown through favorite card and list adapters, and puts markers on the
 * favorite ones. notifyDataSetChanged chooses content or the empty state from whether any sport is
 * a favorite, and the sorts call it after reordering. The marker-to-sport map filled by
 * initMarkers is read by the click listener from onMapReady to open a window and highlight the
 * clicked marker.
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
import me.garrevio.apc.widgets.adapters.SportsCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.SportsListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Sport;

public class SportFavorites extends Category {

    private MainActivity activity;
    private List<Sport> sports;
    private HashMap<Marker, Sport> hashMap;

    public SportFavorites(MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        sports = new ArrayList<>();
        cardAdapter = new SportsCardFavoriteAdapter(activity, sports);
        listAdapter = new SportsListFavoriteAdapter(activity, sports);
        hashMap = new HashMap<>();
    }

    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed. The first favorite gives MAIN; no favorites, or an
        // empty list, gives EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Sport sport:sports) {
                if (sport.isFavorite()) {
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
        // As in the special offer favorites, only favorites get a marker.
        for (Sport sport:sports) {
            if (!sport.isFavorite()) continue;
            // Favorites for which this returns null get no marker and no click entry.
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(sport.getName(), sport.getLocation(), getIcon());
            if (markerOptions == null) {
                continue;
            }
            // getGoogleMap() must already return a map here.
            sport.setMarker(getGoogleMap().addMarker(markerOptions));
            hashMap.put(sport.getMarker(), sport);
        }
    }

    public void addSport(Sport sport) {
        // Only appends; state is refreshed by the next sort or notifyDataSetChanged.
        sports.add(sport);
    }

    public List<Sport> getSports() {
        return sports;
    }

    public boolean hasLocation() {
        // Counts any sport with a location, favorite or not; an empty list gives false.
        for (Sport sport:sports) {
            if (sport.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    public void sortByDefault() {
        // Ascending by order. The stable sort keeps ties in their current order.
        Collections.sort(sports, (Sport sportA, Sport sportB) -> {
            if (sportA.getOrder() == sportB.getOrder()) {
                return 0;
            } else {
                return sportA.getOrder() < sportB.getOrder() ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // A null name on the left side throws NullPointerException.
        Collections.sort(sports, (Sport sportA, Sport sportB) -> sportA.getName().compareTo(sportB.getName()));
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener(marker -> {
            // Resets first, so only the clicked marker ends up highlighted. Errors are logged per
            // marker.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // True consumes the click, skipping the map's default handling.
            if (name != null && name.equals("member_apc")) {
                return true;
            }
            if (getListener() == null) {
                return true;
            }
            // A marker not made by initMarkers is not found here, so no window opens, though it is
            // still highlighted.
            Sport sport = hashMap.get(marker);
            if (sport != null) {
                getListener().onShowWindow(sport, marker);
            }
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // False lets the map run its default click handling as well.
            return false;
        });
    }

}
