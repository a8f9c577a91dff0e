/*
 * Keeps a list of sports, shows it through a card adapter and a list adapter, and places a marker
 * for each sport that gets marker options. A static lookup finds a sport by id.
 * notifyDataSetChanged chooses content or the empty state from visibility. The click listener from
 * onMapReady reads the marker-to-sport map filled by initMarkers to open a window and highlight
 * the clicked marker.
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
import me.garrevio.apc.widgets.adapters.SportsCardAdapter;
import me.garrevio.apc.widgets.adapters.SportsListAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Sport;

public class SportCategory extends Category {

    private MainActivity activity;
    private List<Sport> sports;
    private HashMap<Marker, Sport> hashMap;

    public SportCategory(MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        sports = new ArrayList<>();
        cardAdapter = new SportsCardAdapter(activity, sports);
        listAdapter = new SportsListAdapter(activity, sports);
        hashMap = new HashMap<>();
    }

    public static Sport getSport(MainActivity activity, int id) {
        // Searches the sports of the activity's sport favorites category, not this list. Returns
        // the first id match, or null.
        for (Sport sport:activity.getSportFavorites().getSports()) {
            if (sport.getId() == id) {
                return sport;
            }
        }
        return null;
    }

    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed: MAIN once a visible sport is found, EMPTY if none
        // is, including for an empty list.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Sport sport:sports) {
                if (sport.isVisible()) {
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
        for (Sport sport:sports) {
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(sport.getName(), sport.getLocation(), getIcon());
            // Sports without marker options are left off the map and out of the click map.
            if (markerOptions == null) {
                continue;
            }
            // getGoogleMap() must already return a map, or this throws.
            sport.setMarker(getGoogleMap().addMarker(markerOptions));
            hashMap.put(sport.getMarker(), sport);
        }
    }

    public void addSport(Sport sport) {
        sports.add(sport);
    }

    public List<Sport> getSports() {
        return sports;
    }

    public void sortByDefault() {
        // Ascending by order. Collections.sort is stable, so equal orders keep their current
        // sequence.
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
            // Resets every marker of this category before highlighting, so earlier highlights are
            // cleared. A failing marker is logged and skipped.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // True consumes the click, so no default camera move or info window.
            if (name != null && name.equals("member_apc")) {
                return true;
            }
            if (getListener() == null) {
                return true;
            }
            Sport sport = hashMap.get(marker);
            if (sport != null) {
                getListener().onShowWindow(sport, marker);
            }
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                // Z-index 1 draws the clicked marker above the others, which were reset to 0.
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }

}
