/*
 * Keeps a category's events for a card adapter and a list adapter and shows them as map markers.
 * addEvent appends, initMarkers adds markers and records them in hashMap, and the click listener
 * from onMapReady maps a tapped marker back to its event. Sorting reorders the list in place, then
 * notifyDataSetChanged sets EMPTY or MAIN by whether any event is visible.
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
import me.garrevio.apc.widgets.adapters.EventsCardAdapter;
import me.garrevio.apc.widgets.adapters.EventsListAdapter;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;

public class EventCategory extends Category {

    private MainActivity activity;
    private List<Event> events;
    private HashMap<Marker, Event> hashMap;

    public EventCategory(final MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        events = new ArrayList<>();
        cardAdapter = new EventsCardAdapter(activity, events);
        listAdapter = new EventsListAdapter(activity, events);
        hashMap = new HashMap<>();
    }

    /**
     * Searches the activity's event favorites rather than this category and returns the first id
     * match, or null.
     */
    public static Event getEvent(MainActivity activity, int eventId) {
        for (Event event: activity.getEventFavorites().getEvents()) {
            if (event.getId() == eventId) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Other actions stay untouched. Example: visibility false, true gives MAIN; an empty list
        // gives EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Event event: events) {
                if (event.isVisible()) {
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
        for (Event event: events) {
            MarkerOptions marker = GoogleMapUtils.getMarker(event.getName(), event.getLocation(), getIcon());
            // Unlike clubs and deals, no event marker is hidden here by type; each event with
            // marker options gets a marker and a hashMap entry.
            if (marker == null) {
                continue;
            }
            event.setMarker(getGoogleMap().addMarker(marker));
            hashMap.put(event.getMarker(), event);
        }
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public List<Event> getEvents() {
        return events;
    }

    public void sortByDefault() {
        // Ascending by order; ties keep their positions because Collections.sort is stable.
        Collections.sort(events, (event, t1) -> {
            if (event.getOrder() == t1.getOrder()) {
                return 0;
            }
            return event.getOrder() < t1.getOrder() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // Case-sensitive: "Zoo" sorts before "apple".
        Collections.sort(events, (event, t1) -> event.getName().compareTo(t1.getName()));
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener((Marker marker) -> {
            // Unhighlight every mapped marker first, each inside its own try so one failure does
            // not stop the loop.
            for (final Marker m: hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = marker.getTitle();
            // True consumes the click, suppressing the map's default camera move and info window.
            if (title != null && title.equals("member_apc")) {
                return true;
            }
            if (null == getListener()) {
                return true;
            }
            final Event event = hashMap.get(marker);
            if (event != null) {
                getListener().onShowWindow(event, marker);
            }
            try {
                // The active icon and z-index 1 lift the tapped marker above the others; returning
                // false keeps the default handling.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
}
