/*
 * Keeps a category's deals for a card adapter and a list adapter and mirrors them as map markers.
 * addVenue appends deals, initMarkers adds their markers and fills hashMap, and the click listener
 * set in onMapReady uses that map to find the tapped deal. The sort methods and setFilter reorder
 * or re-flag the list, then notifyDataSetChanged sets EMPTY or MAIN by whether any deal is
 * visible.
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
import me.garrevio.apc.widgets.adapters.DealsCardAdapter;
import me.garrevio.apc.widgets.adapters.DealsListAdapter;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.MyAPC;

public class DealCategory extends Category {

    private MainActivity activity;
    private List<Deal> deals;
    /**
     * Marker-to-deal lookup, filled by initMarkers and read by the click listener.
     */
    private HashMap<Marker, Deal> hashMap;

    public DealCategory(final MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        deals = new ArrayList<>();
        cardAdapter = new DealsCardAdapter(activity, deals);
        listAdapter = new DealsListAdapter(activity, deals);
        hashMap = new HashMap<>();
    }

    /**
     * Looks only in the activity's deal favorites and returns the first deal with the id, or null
     * when none matches.
     */
    public static Deal getDeal(MainActivity activity, int dealId) {
        for (Deal deal: activity.getDealFavorites().getDeals()) {
            if (deal.getId() == dealId) {
                return deal;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes just the EMPTY and MAIN actions. Example: visibility false, false gives
        // EMPTY; one visible deal anywhere gives MAIN and ends the scan.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Deal deal: deals) {
                        if (deal.isVisible()) {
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
        for (Deal deal: deals) {
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(deal.getName(), deal.getLocation(), getIcon());
                    // Deals lacking marker options are skipped, with no marker and no hashMap
                    // entry.
                    if (markerOptions == null) {
                        continue;
                    }
            // getGoogleMap() must already hold a map, since addMarker is called on it.
            deal.setMarker(getGoogleMap().addMarker(markerOptions));
                    // INVISIBLE deals are added but start hidden.
                    if (deal.getType() == MyAPC.INVISIBLE) {
                        deal.setMarkerVisible(false);
                    }
            hashMap.put(deal.getMarker(), deal);
        }
    }

    /**
     * Appends only; unlike the sorts and setFilter it does not call notifyDataSetChanged.
     */
    public void addVenue(Deal deal) {
        deals.add(deal);
    }

    public List<Deal> getDeals() {
        return deals;
    }

    public void sortByDefault() {
        // Ascending by order; the sort is stable, so 2, 1, 2 becomes 1, 2, 2 with the two 2s in
        // their old order.
        Collections.sort(deals, (deal, t1) -> {
            if (deal.getOrder() == t1.getOrder()) {
                return 0;
            }
            return deal.getOrder() < t1.getOrder() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // Case-sensitive, so "Zoo" sorts before "apple".
        Collections.sort(deals, (deal, t1) -> deal.getName().compareTo(t1.getName()));
        notifyDataSetChanged();
    }

    void sortByBestDiscount() {
        // Largest discount first, since a deal comes first when t1's discount is smaller: 10, 30,
        // 20 becomes 30, 20, 10.
        Collections.sort(deals, (deal, t1) -> {
            if (deal.getDiscount() == t1.getDiscount()) {
                return 0;
            }
            return t1.getDiscount() < deal.getDiscount() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    public void setFilter() {
        for (Deal deal: deals) {
            deal.setFilter(this);
            // VISIBLE markers are shown, INVISIBLE hidden; other types are left as they are.
            switch (deal.getType()) {
                case MyAPC.VISIBLE:
                    deal.setMarkerVisible(true);
                    break;
                case MyAPC.INVISIBLE:
                    deal.setMarkerVisible(false);
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener((final Marker marker) -> {
            // Unhighlight all mapped markers first, each in its own try so one failing marker does
            // not stop the rest.
            for (final Marker m: hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = marker.getTitle();
            // True consumes the click, skipping the map's default camera move and info window.
            if (title != null && title.equals("member_apc")) {
                return true;
            }
            if (null == getListener()) {
                return true;
            }
            final Deal deal = hashMap.get(marker);
            if (deal != null) {
                getListener().onShowWindow(deal, marker);
            }
            try {
                // The tapped marker gets the active icon and z-index 1 to draw on top; returning
                // false keeps the default click handling.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
}
