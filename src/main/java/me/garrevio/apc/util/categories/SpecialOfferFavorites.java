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
import me.garrevio.apc.widgets.adapters.SpecialOffersCardFavoriteAdapter;
import me.garrevio.apc.widgets.adapters.SpecialOffersListFavoriteAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.SpecialOffer;

/**
 * Favorite special offers. The list may hold non-favorites, but only favorites get markers.
 */
public class SpecialOfferFavorites extends Category {

    private MainActivity activity;
    private List<SpecialOffer> specialOffers;
    private HashMap<Marker, SpecialOffer> hashMap;

    public SpecialOfferFavorites(MainActivity activity, int icon, String title) {
        super(activity, icon, title);
        this.activity = activity;
        specialOffers = new ArrayList<>();
        cardAdapter = new SpecialOffersCardFavoriteAdapter(activity, specialOffers);
        listAdapter = new SpecialOffersListFavoriteAdapter(activity, specialOffers);
        hashMap = new HashMap<>();
    }

    public void notifyDataSetChanged() {
        // Only EMPTY and MAIN are recomputed. Without a single favorite, even a non-empty list
        // gives EMPTY.
        if (getAction() == Action.EMPTY || getAction() == Action.MAIN) {
            setAction(Action.EMPTY);
            for (SpecialOffer special:specialOffers) {
                if (special.isFavorite()) {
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
            // Non-favorites get no marker and no entry here, so their later clicks find no offer.
            if (special.isFavorite()) {
                MarkerOptions markerOptions = GoogleMapUtils.getMarker(special.getName(), special.getLocation(), getIcon());
                if (markerOptions == null) {
                    continue;
                }
                special.setMarker(getGoogleMap().addMarker(markerOptions));
                // Keyed by the marker returned from the map, for lookup on click.
                hashMap.put(special.getMarker(), special);
            }
        }
    }

    public void addSpecialOffer(SpecialOffer specialOffer) {
        // Adds without notifying; call notifyDataSetChanged afterwards.
        specialOffers.add(specialOffer);
    }

    public List<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    /**
     * True if any offer has a location, favorite or not.
     */
    public boolean hasLocation() {
        for (SpecialOffer special:specialOffers) {
            if (special.getLocation() != null) {
                return true;
            }
        }
        return false;
    }

    public void sortByDefault() {
        // Ascending by order; stable, so ties keep their current relative order.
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
        // Case-sensitive: "Zoo" sorts before "apple". A null name throws.
        Collections.sort(specialOffers, (SpecialOffer specialOfferA, SpecialOffer specialOfferB) -> specialOfferA.getName().compareTo(specialOfferB.getName()));
        notifyDataSetChanged();
    }

    void sortByEnding() {
        // Natural order of getEnding's value; a null ending throws.
        Collections.sort(specialOffers, (SpecialOffer specialOfferA, SpecialOffer specialOfferB) -> specialOfferA.getEnding().compareTo(specialOfferB.getEnding()));
        notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Replaces any marker click listener set earlier on the same map.
        googleMap.setOnMarkerClickListener(marker -> {
            // Every marker goes back to the normal icon and z-index 0 before the clicked one is
            // raised. A failing marker is printed and skipped.
            for (Marker m:hashMap.keySet()) {
                try {
                    m.setIcon(getIcon());
                    m.setZIndex(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String name = marker.getTitle();
            // Consumed: the map shows no info window and does not move the camera.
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
            // Runs even when no offer matched, so an unknown marker still gets the active icon.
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
