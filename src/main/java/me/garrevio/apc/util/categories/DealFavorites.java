/*
 * Keeps a list of deals for its card and list adapters and puts the deals flagged favorite on the
 * map. addVenue appends, initMarkers adds a marker per favorite deal and records it in hashMap,
 * and the click listener from onMapReady resolves taps through that map. notifyDataSetChanged sets
 * EMPTY or MAIN by whether any deal is a favorite, and hasLocation reports whether any deal has a
 * location.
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
import me.garrevio.apc.widgets.adapters.DealsCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.DealsListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Location;

public class DealFavorites extends Category {

    private MainActivity activity;
    private List<Deal> deals;
    private HashMap<Marker, Deal> hashMap;

    public DealFavorites(final MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        deals = new ArrayList<>();
        cardAdapter = new DealsCardFavoriteAdapter(activity, deals);
        listAdapter = new DealsListFavoriteAdapter(activity, deals);
        hashMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed. Example: favorites false, true, false give MAIN; no
        // deals or no favorites give EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (Deal deal: deals) {
                if (deal.isFavorite()) {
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
            // Only favorites get markers, and none is hidden by type.
            if (deal.isFavorite()) {
                MarkerOptions markerOptions = GoogleMapUtils.getMarker(deal.getName(), deal.getLocation(), getIcon());
                // Without marker options the deal gets neither a marker nor a hashMap entry.
                if (markerOptions == null) {
                    continue;
                }
                deal.setMarker(getGoogleMap().addMarker(markerOptions));
                hashMap.put(deal.getMarker(), deal);
            }
        }
    }

    public void addVenue(Deal deal) {
        deals.add(deal);
    }

    public List<Deal> getDeals() {
        return deals;
    }

    /**
     * Stops at the first deal with a location; an empty list gives false.
     */
    public boolean hasLocation() {
        for (Deal deal : deals) {
            if (deal.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    public void sortByDefault() {
        // Ascending by order; Collections.sort is stable, so equal orders keep their positions.
        Collections.sort(deals, (deal, t1) -> {
            if (deal.getOrder() == t1.getOrder()) {
                return 0;
            }
            return deal.getOrder() < t1.getOrder() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        // String.compareTo is case-sensitive: "Zoo" precedes "apple".
        Collections.sort(deals, (deal, t1) -> deal.getName().compareTo(t1.getName()));
        notifyDataSetChanged();
    }

    void sortByBestDiscount() {
        // Largest discount first: 5, 25, 15 becomes 25, 15, 5, and equal discounts keep their
        // positions.
        Collections.sort(deals, (deal, t1) -> {
            if (deal.getDiscount() == t1.getDiscount()) {
                return 0;
            }
            return deal.getDiscount() > t1.getDiscount() ? -1 : 1;
        });
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener((Marker marker) -> {
            // Reset all mapped markers to the category icon at z-index 0 before the tapped one is
            // highlighted.
            for (final Marker m: hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = marker.getTitle();
            // True consumes the click, so there is no highlight and no default camera move or info
            // window.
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
                // Highlighted even without a hashMap entry; returning false lets the map's default
                // click handling run.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
}
