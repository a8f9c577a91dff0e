/*
 * Keeps a list of special offers, shows it through a card adapter and a list adapter, and places a
 * marker per offer while hiding those typed INVISIBLE. setFilter reapplies visibility by type and
 * refreshes state. The sorts reorder by order, name or ending and refresh too.
 * notifyDataSetChanged picks between content and the empty state from visibility. The click
 * listener from onMapReady uses the marker-to-offer map filled by initMarkers to open a window and
 * highlight the marker.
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
import me.garrevio.apc.widgets.adapters.SpecialOffersCardAdapter;
import me.garrevio.apc.widgets.adapters.SpecialOffersListAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.MyAPC;
import me.garrevio.apc.widgets.view.SpecialOffer;

public class SpecialOfferCategory extends Category {

    private MainActivity activity;
    private List<SpecialOffer> specialOffers;
    private HashMap<Marker, SpecialOffer> hashMap;

    public SpecialOfferCategory(MainActivity activity, int id, String name) {
        super(activity, id, name);
        this.activity = activity;
        specialOffers = new ArrayList<>();
        cardAdapter = new SpecialOffersCardAdapter(activity, specialOffers);
        listAdapter = new SpecialOffersListAdapter(activity, specialOffers);
        hashMap = new HashMap<>();
    }

    /**
     * Searches the offers held by the activity's special offer favorites category, not this list.
     * Returns the first match by id, or null.
     */
    public static SpecialOffer getSpecialOffer(MainActivity activity, int id) {
        for (SpecialOffer special:activity.getSpecialOfferFavorites().getSpecialOffers()) {
            if (special.getId() == id) {
                return special;
            }
        }
        return null;
    }

    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed. The first visible offer gives MAIN, and none gives
        // EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (SpecialOffer special:specialOffers) {
                if (special.isVisible()) {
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
        for (SpecialOffer special:specialOffers) {
            // Offers for which this returns null get no marker and no click entry.
            MarkerOptions markerOptions = GoogleMapUtils.getMarker(special.getName(), special.getLocation(), getIcon());
            if (markerOptions == null) {
                continue;
            }
            // getGoogleMap() must already return a map here.
            special.setMarker(getGoogleMap().addMarker(markerOptions));
            // INVISIBLE markers are created but hidden at once. They are still added to the click
            // map.
            if (special.getType() == MyAPC.INVISIBLE) {
                special.setMarkerVisible(false);
            }
            hashMap.put(special.getMarker(), special);
        }
    }

    public void addSpecialOffer(SpecialOffer specialOffer) {
        // Only appends; state is refreshed by the next sort, setFilter or notifyDataSetChanged.
        specialOffers.add(specialOffer);
    }

    public List<SpecialOffer> getSpecialOffers() {
        // Returns the live list, so changes made by callers alter this category.
        return specialOffers;
    }

    public void sortByDefault() {
        // Ascending by order. Collections.sort is stable, so ties keep their current sequence.
        Collections.sort(specialOffers, (SpecialOffer specialOfferA, SpecialOffer specialOfferB) -> {
            if (specialOfferA.getOrder() == specialOfferB.getOrder()) {
                return 0;
            } else {
                return specialOfferA.getOrder() < specialOfferB.getOrder() ? -1 : 1;
            }
        });
        notifyDataSetChanged();
    }

    void sortByAlphabet() {
        Collections.sort(specialOffers, (SpecialOffer specialOfferA, SpecialOffer specialOfferB) -> specialOfferA.getName().compareTo(specialOfferB.getName()));
        notifyDataSetChanged();
    }

    void sortByEnding() {
        // Ascending by the ending value's compareTo; a null ending on the left side throws
        // NullPointerException.
        Collections.sort(specialOffers, (SpecialOffer specialOfferA, SpecialOffer specialOfferB) -> specialOfferA.getEnding().compareTo(specialOfferB.getEnding()));
        notifyDataSetChanged();
    }

    /**
     * Each offer is given this category first, then marker visibility is set by type. Types other
     * than VISIBLE and INVISIBLE keep their current visibility.
     */
    public void setFilter() {
        for (SpecialOffer specialOffer:specialOffers) {
            specialOffer.setFilter(this);
            switch (specialOffer.getType()) {
                case MyAPC.VISIBLE:
                    specialOffer.setMarkerVisible(true);
                    break;
                case MyAPC.INVISIBLE:
                    specialOffer.setMarkerVisible(false);
                    break;
            }
        }
        // Refreshes once, after every offer has been updated.
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMarkerClickListener(marker -> {
            // Resets all markers of this category to the normal icon and z-index 0 before
            // highlighting. Exceptions are logged per marker, so the loop finishes.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // True consumes the click, so the map skips its default camera move and info window.
            if (name != null && name.equals("member_apc")) {
                return true;
            }
            if (getListener() == null) {
                return true;
            }
            SpecialOffer specialOffer = hashMap.get(marker);
            if (specialOffer != null) {
                getListener().onShowWindow(specialOffer, marker);
            }
            try {
                // The active icon and z-index 1 draw the clicked marker above the ones just reset.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // False lets the default click handling run as well.
            return false;
        });
    }

}
