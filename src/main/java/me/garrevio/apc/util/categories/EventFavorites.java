/*
 * Keeps a list of events, shows it through a card adapter and a list adapter, and puts map markers
 * on the favorite ones. Items are appended with addEvent, and notifyDataSetChanged or a sort then
 * decides between content and the empty state. initMarkers records each marker against its event.
 * The click listener set in onMapReady reads that map to open a window and highlight the clicked
 * marker.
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
import me.garrevio.apc.widgets.adapters.EventsCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.EventsListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;

public class EventFavorites extends Category {

    private MainActivity activity;
    private List<Event> events;
    private HashMap<Marker, Event> hashMap;

    public EventFavorites(MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        events = new ArrayList<>();
        cardAdapter = new EventsCardFavoriteAdapter(activity, events);
        listAdapter = new EventsListFavoriteAdapter(activity, events);
        hashMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed; other actions stay as they are. The first favorite
        // found gives MAIN, so three events with none favorite leave EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Event event:events) {
                if (event.isFavorite()) {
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
        for (Event event:events) {
            // Only favorites get a marker, as in the other favorites.
            if (!event.isFavorite()) continue;
            // Events for which this returns null get no marker and cannot be clicked.
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(event.getName(), event.getLocation(), getIcon());
            if (markerOptions == null) {
                continue;
            }
            // getGoogleMap() must already return a map, or this call throws.
            event.setMarker(getGoogleMap().addMarker(markerOptions));
            hashMap.put(event.getMarker(), event);
        }
    }

    public void addEvent(Event event) {
        // Only appends; state is refreshed by the next notifyDataSetChanged or sort.
        events.add(event);
    }

    public List<Event> getEvents() {
        return events;
    }

    public boolean hasLocation() {
        for (Event event:events) {
            if (event.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    public void sortByDefault() {
        // Ascending by order. Collections.sort is stable, so events with equal order keep their
        // current sequence.
        Collections.sort(events, (Event eventA, Event eventB) -> {
            if (eventA.getOrder() == eventB.getOrder()) {
                return 0;
            } else {
                return eventA.getOrder() < eventB.getOrder() ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        Collections.sort(events, (Event eventA, Event eventB) -> eventA.getName().compareTo(eventB.getName()));
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener(marker -> {
            // Resets every marker of this category first, so the one chosen below ends up the only
            // highlighted one. A failing marker is logged and the loop goes on.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // Returning true consumes the click, so the map's default camera move and info window
            // are skipped.
            if (name != null && name.equals("member_apc")) {
                return true;
            }
            if (getListener() == null) {
                return true;
            }
            // A marker missing from the map gets no window but is still highlighted below.
            Event event = hashMap.get(marker);
            if (event != null) {
                getListener().onShowWindow(event, marker);
            }
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }

}
