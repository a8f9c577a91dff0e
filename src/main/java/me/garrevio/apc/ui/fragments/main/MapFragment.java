/*
 * Shows one item's locations as markers on a Google map, with a pop-up for the tapped marker.
 * newInstance packs the Type as an int code and a raw JSON string; onCreate turns them back into
 * type, a Location list and the "item" object. onMapReady styles the map, builds the item model
 * for the type, adds one marker per location and centres on the first. Marker taps go through
 * onShowWindow. When a pop-up is already open it is dismissed first, and onDismiss opens the new
 * one. Map taps and onPause close the pop-up, and onInfoWindowClick opens the detail activity for
 * the type.
 */
package me.garrevio.apc.ui.fragments.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.EventActivity;
import me.garrevio.apc.ui.activities.NewsActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.ui.activities.SportsActivity;
import me.garrevio.apc.util.GoogleMapUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment
        implements OnMapReadyCallback, InfoWindow.OnClickListener, GoogleMap.OnMapClickListener {

    private static final String TYPE = "type";

    private MapView mapView;
    private View mapPopupView;

    /**
     * Set only for the codes 0 to 5 read in onCreate.
     */
    private Type type;
    private List<Location> locations;
    private BitmapDescriptor icon;
    /**
     * Non-null only between a dismiss started by onShowWindow and the onDismiss call that opens
     * the pop-up for the new marker.
     */
    private Location lastLocation;
    /**
     * Location and marker of the latest tap; onDismiss reuses them to open the replacement pop-up.
     */
    private Location location;
    private Marker marker;
    private InfoWindow popupFragment;
    /**
     * Maps each added marker back to its location so the click listener can find what was tapped.
     */
    private HashMap<Marker, Location> markerLocations;
    /**
     * Model built in onMapReady; its runtime class decides which InfoWindow subclass is shown.
     */
    private Object item;
    private JSONObject jsonItem;

    public static Fragment newInstance(Type type, String data) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();

        // These codes must match the switch in onCreate, e.g. CLUBS is stored as 2 and read back
        // as Type.CLUBS.
        switch (type) {
            case SPECIAL_OFFERS:
                args.putInt(TYPE, 0);
                break;
            case EVENTS:
                args.putInt(TYPE, 1);
                break;
            case CLUBS:
                args.putInt(TYPE, 2);
                break;
            case DEALS:
                args.putInt(TYPE, 3);
                break;
            case NEWS:
                args.putInt(TYPE, 4);
                break;
            case SPORTS:
                args.putInt(TYPE, 5);
                break;
        }
        // Expected to be a JSON object with a "locations" array and an "item" object.
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapsInitializer.initialize(getActivity().getApplicationContext());

        markerLocations = new HashMap<>();
        icon = Location.getMarkerIcon(getActivity());

        // The default of 0 means a missing code is read as SPECIAL_OFFERS.
        switch (getArguments().getInt(TYPE, 0)) {
            case 0:
                type = Type.SPECIAL_OFFERS;
                break;
            case 1:
                type = Type.EVENTS;
                break;
            case 2:
                type = Type.CLUBS;
                break;
            case 3:
                type = Type.DEALS;
                break;
            case 4:
                type = Type.NEWS;
                break;
            case 5:
                type = Type.SPORTS;
                break;
        }

        locations = new ArrayList<>();
        try {
            // A missing "data" gives an empty string, which JSONObject rejects. That leaves
            // locations empty and jsonItem null. NullPointerException covers a missing
            // "locations" array or an entry that is not an object. Locations parsed before the
            // failure are kept.
            JSONObject json = new JSONObject(getArguments().getString("data", ""));

            JSONArray jsonArray = json.optJSONArray("locations");
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonLocation = jsonArray.optJSONObject(i);
                // Missing keys give 0 from optInt and "" from optString rather than throwing.
                Location location = new Location(
                        jsonLocation.optInt("id"),
                        jsonLocation.optString("latitude"),
                        jsonLocation.optString("longitude"),
                        jsonLocation.optString("email"),
                        jsonLocation.optString("phone"),
                        jsonLocation.optString("full_address")
                );
                locations.add(location);
            }
            // Null when "item" is absent, in which case onMapReady adds no markers.
            jsonItem = json.optJSONObject("item");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_map, container, false);

        mapView = view.findViewById(R.id.map_view);
        // MapView needs its host's lifecycle forwarded: onCreate here, and onResume, onPause,
        // onDestroy and onLowMemory below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        mapPopupView = view.findViewById(R.id.map_popup);

        return view;
    }

    @Override
    public void onResume() {
        // mapView is only set in onCreateView, so the lifecycle callbacks check it for null.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
        // Closing the pop-up on pause also restores the highlighted marker's normal icon and
        // clears the pop-up state.
        hideMarkerInfoWindow(popupFragment);
    }

    /**
     * popupFragment must already be set; it is added as a child fragment into the map_popup
     * container.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.map_popup, popupFragment).commit();
    }

    /**
     * The pop-up passed in may differ from the field when called from onDismiss.
     * IllegalStateException is caught because a dismiss can fail once the fragment state is saved.
     * The field and marker are cleared in every case.
     */
    private void hideMarkerInfoWindow(InfoWindow popupFragment) {
        mapPopupView.setVisibility(View.GONE);

        if (popupFragment != null && popupFragment.isVisible()) {
            try {
                popupFragment.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Puts the highlighted marker back to the normal icon and lower z-index.
        if (marker != null) {
            try {
                marker.setIcon(icon);
                marker.setZIndex(0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.popupFragment = null;
        marker = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            // A missing style resource is only logged, and the map keeps its default look.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // With gestures off, the zoom controls are the only map controls left to the user.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());
        googleMap.setOnMapClickListener(this);

        // Fixed start point at zoom 10, kept when no markers are added and reused as the fallback
        // below.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10));
        try {
            googleMap.clear();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        googleMap.setOnMarkerClickListener(marker -> {
            Location location;

            // Reset every marker to the inactive look before highlighting the clicked one
            for (Marker m : markerLocations.keySet()) {
                try {
                    m.setIcon(icon);
                    m.setZIndex(0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A marker with this title consumes the click: it stays in the normal look set above
            // and opens no pop-up.
            if (marker.getTitle() != null && marker.getTitle().equals("member_apc")) {
                return true;
            }

            // Only markers added by this fragment open a pop-up; returning false leaves the map's
            // default marker-click handling in place.
            if ((location = markerLocations.get(marker)) != null) {
                onShowWindow(location, marker);
            }

            try {
                marker.setIcon(Location.getActiveMarkerIcon(getActivity()));
                marker.setZIndex(1f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        });

        // Without an icon or an item no markers are added, and the camera stays at the fixed start
        // point.
        if (icon == null || jsonItem == null) {
            return;
        }

        // Each type reads its own id key. Event and Sport treat favorite as true unless it is the
        // string "0", so a missing key (which gives "") counts as true; the others need optInt to
        // equal 1.
        switch (type) {
            case SPECIAL_OFFERS:
                item = new SpecialOffer(
                        jsonItem.optInt("deal_id"),
                        jsonItem.optString("name"),
                        jsonItem.optString("format_start"),
                        jsonItem.optString("format_end"),
                        jsonItem.optString("image"),
                        jsonItem.optInt("favorite") == 1,
                        jsonItem.optString("format_date")
                );
                break;
            case EVENTS:
                item = new Event(
                        jsonItem.optInt("event_id"),
                        jsonItem.optString("name"),
                        jsonItem.optString("start"),
                        jsonItem.optString("end"),
                        jsonItem.optString("image"),
                        !jsonItem.optString("favorite").equals("0"));
                break;
            case CLUBS:
                item = new Club(
                        jsonItem.optInt("club_id"),
                        jsonItem.optString("name"),
                        jsonItem.optString("logo"),
                        jsonItem.optString("image"),
                        jsonItem.optString("featured"),
                        jsonItem.optInt("favorite") == 1,
                        jsonItem.optString("probability_str"),
                        jsonItem.optInt("probability_percent")
                );
                break;
            case DEALS:
                item = new Deal(
                        jsonItem.optInt("venue_id"),
                        jsonItem.optString("name"),
                        jsonItem.optInt("discount"),
                        jsonItem.optString("image"),
                        jsonItem.optInt("favorite") == 1,
                        jsonItem.optString("logo"),
                        jsonItem.optString("featured"));
                break;
            case NEWS:
                item = new News(
                        jsonItem.optInt("news_id"),
                        jsonItem.optString("name"),
                        jsonItem.optString("start"),
                        jsonItem.optString("image")
                );
                break;
            case SPORTS:
                item = new Sport(
                        jsonItem.optInt("sport_id"),
                        jsonItem.optString("name"),
                        jsonItem.optString("image"),
                        !jsonItem.optString("favorite").equals("0"));
                break;
        }

        // One marker per location, each titled with the item's name. markerLocations maps each
        // marker back to its location for the click listener.
        if (item != null) {
            for (Location location : locations) {
                MarkerOptions markerOptions = null;
                if (item instanceof SpecialOffer) {
                    markerOptions = GoogleMapUtils.getMarker(((SpecialOffer) item).getName(), location, icon);
                } else if (item instanceof News) {
                    markerOptions = GoogleMapUtils.getMarker(((News) item).getName(), location, icon);
                } else if (item instanceof Event) {
                    markerOptions = GoogleMapUtils.getMarker(((Event) item).getName(), location, icon);
                } else if (item instanceof Club) {
                    markerOptions = GoogleMapUtils.getMarker(((Club) item).getName(), location, icon);
                } else if (item instanceof Deal) {
                    markerOptions = GoogleMapUtils.getMarker(((Deal) item).getName(), location, icon);
                } else if (item instanceof Sport) {
                    markerOptions = GoogleMapUtils.getMarker(((Sport) item).getName(), location, icon);
                }

                if (markerOptions != null) {
                    Marker apcMarker = googleMap.addMarker(markerOptions);
                    markerLocations.put(apcMarker, location);
                }
            }
        }
        // Centres on the first location at zoom 10, e.g. an empty list falls back to the start
        // point. The camera moves even when item is null.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locations.size() > 0
                ? new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude())
                : new LatLng(25.198561, 55.279603), 10));
    }

    @Override
    public void onInfoWindowClick(int id) {
        // The id comes from the pop-up and is passed to the detail activity as the "id" extra.
        Intent intent = null;
        try {
            switch (type) {
                case SPECIAL_OFFERS:
                    intent = new Intent(getActivity(), SpecialOfferActivity.class);
                    break;
                case EVENTS:
                    intent = new Intent(getActivity(), EventActivity.class);
                    break;
                case CLUBS:
                    intent = new Intent(getActivity(), ClubActivity.class);
                    break;
                case DEALS:
                    intent = new Intent(getActivity(), DealActivity.class);
                    break;
                case NEWS:
                    intent = new Intent(getActivity(), NewsActivity.class);
                    break;
                case SPORTS:
                    intent = new Intent(getActivity(), SportsActivity.class);
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (intent != null) {
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(InfoWindow infoWindow) {
        if (lastLocation == null) {
            hideMarkerInfoWindow(infoWindow);
        } else {
            if (item != null && location != null) {
                if (item instanceof SpecialOffer) {
                    popupFragment = SpecialOfferInfoWindow.newInstance((SpecialOffer) item, location, this);
                    showMarkerInfoWindow();
                } else if (item instanceof News) {
                    popupFragment = NewsInfoWindow.newInstance((News) item, location, this);
                    showMarkerInfoWindow();
                } else if (item instanceof Event) {
                    popupFragment = EventInfoWindow.newInstance((Event) item, location, this);
                    showMarkerInfoWindow();
                } else if (item instanceof Club) {
                    popupFragment = ClubInfoWindow.newInstance((Club) item, location, this);
                    showMarkerInfoWindow();
                } else if (item instanceof Deal) {
                    popupFragment = DealInfoWindow.newInstance((Deal) item, location, this);
                    showMarkerInfoWindow();
                } else if (item instanceof Sport) {
                    popupFragment = SportInfoWindow.newInstance((Sport) item, location, this);
                    showMarkerInfoWindow();
                }
            }
            try {
                // Highlights the marker that onShowWindow stored for the new pop-up.
                marker.setIcon(Location.getActiveMarkerIcon(getActivity()));
                marker.setZIndex(1f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so a later plain dismiss takes the cleanup branch.
            lastLocation = null;
        }
    }

    /**
     * Stores the tapped location and marker. If a pop-up is open it is only dismissed here, and
     * lastLocation defers the new pop-up to onDismiss. Otherwise the pop-up is created at once. A
     * null item shows nothing.
     */
    public void onShowWindow(Location location, Marker marker) {
        this.location = location;
        this.marker = marker;

        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            lastLocation = location;
        } else {
            if (item instanceof SpecialOffer) {
                popupFragment = SpecialOfferInfoWindow.newInstance((SpecialOffer) item, location, this);
                showMarkerInfoWindow();
            } else if (item instanceof News) {
                popupFragment = NewsInfoWindow.newInstance((News) item, location, this);
                showMarkerInfoWindow();
            } else if (item instanceof Event) {
                popupFragment = EventInfoWindow.newInstance((Event) item, location, this);
                showMarkerInfoWindow();
            } else if (item instanceof Club) {
                popupFragment = ClubInfoWindow.newInstance((Club) item, location, this);
                showMarkerInfoWindow();
            } else if (item instanceof Deal) {
                popupFragment = DealInfoWindow.newInstance((Deal) item, location, this);
                showMarkerInfoWindow();
            } else if (item instanceof Sport) {
                popupFragment = SportInfoWindow.newInstance((Sport) item, location, this);
                showMarkerInfoWindow();
            }
        }
    }

    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        // Clearing lastLocation stops a pending dismiss from reopening a pop-up.
        lastLocation = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes any open pop-up.
        onHideWindow();
    }
}
