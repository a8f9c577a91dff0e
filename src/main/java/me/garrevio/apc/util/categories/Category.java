package me.garrevio.apc.util.categories;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.GoogleMapUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.RestAPI;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.util.enums.ClubsSort;
import me.garrevio.apc.util.enums.DealsSort;
import me.garrevio.apc.util.enums.EventsSort;
import me.garrevio.apc.util.enums.NewsSort;
import me.garrevio.apc.util.enums.SpecialOffersSort;
import me.garrevio.apc.util.enums.SportsSort;
import me.garrevio.apc.util.enums.TicketsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.view.Filter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Tag;

/**
 * What every category and favorites list shares: id and name, the card and list adapters with
 * the views that show them, the map markers, the filters, and the list request of its type. The
 * action picks which of the progress, error, empty and content views is shown.
 */
public abstract class Category implements OnMapReadyCallback {

    /**
     * Told when one of the category's markers is tapped, and when the map around them is tapped.
     */
    public interface InfoWindowListener {
        void onShowWindow(Object object, Marker marker);

        void onHideWindow();
    }

    private static final int SORT_DEFAULT = 0;
    private static final int SORT_ALPHABET = 1;
    /**
     * The third choice of each sort enum: most available, best discount, ending soon, best price.
     */
    private static final int SORT_SPECIAL = 2;
    private static final float MY_LOCATION_ZOOM = 14;

    /**
     * The category last given a map. One map is on screen at a time, and only its category redraws
     * markers when new data arrives.
     */
    private static WeakReference<Category> mapOwner = new WeakReference<>(null);

    private final MainActivity activity;
    private final int id;
    private final String name;

    protected RecyclerView.Adapter<?> cardAdapter;
    protected RecyclerView.Adapter<?> listAdapter;

    private Action action = Action.LOADING;
    private boolean infoDownloaded;
    private boolean requesting;
    private boolean markersOutdated;
    private AsyncHttpClient httpClient;
    private InfoWindowListener listener;
    private final List<Filter> filters = new ArrayList<>();

    private GoogleMap googleMap;
    private BitmapDescriptor icon;

    private RecyclerView recyclerCardView;
    private View emptyCardView;
    private View progressCardView;
    private View errorCardView;
    private RecyclerView recyclerListView;
    private View emptyListView;
    private View progressListView;
    private View errorListView;

    /**
     * The id matches the server's category id (items arrive keyed by it); the single categories
     * and favorites lists use a fixed one.
     */
    protected Category(MainActivity activity, int id, String name) {
        this.activity = activity;
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    //==============================================================================================
    // State and views
    //==============================================================================================

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
        updateViews();
    }

    /**
     * Called once the list of this category has been parsed; later requests are skipped, so items
     * are not added twice. Markers already on the map are redrawn at the next notify.
     */
    public void setInfoDownloaded() {
        infoDownloaded = true;
        requesting = false;
        markersOutdated = true;
    }

    /**
     * Shown while the list request of the type runs.
     */
    public void setProgressViewVisible(boolean visible) {
        requesting = visible;
        if (visible) {
            setAction(Action.LOADING);
        }
    }

    /**
     * Shown when the request failed; the try-again button then sends it again.
     */
    public void setErrorViewVisible(boolean visible) {
        requesting = false;
        if (visible) {
            setAction(Action.ERROR);
        }
    }

    /**
     * Subclasses settle EMPTY or MAIN first, then call this to redraw the adapters and views.
     */
    public void notifyDataSetChanged() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        updateViews();
        if (markersOutdated && googleMap != null && mapOwner.get() == this) {
            markersOutdated = false;
            initMarkers();
        }
    }

    public RecyclerView.Adapter<?> getCardAdapter() {
        return cardAdapter;
    }

    public RecyclerView.Adapter<?> getListAdapter() {
        return listAdapter;
    }

    /**
     * Each setter replaces the view a previous fragment registered and shows the current state on
     * it at once.
     */
    public void setRecyclerCardView(RecyclerView recyclerView) {
        recyclerCardView = recyclerView;
        updateViews();
    }

    public void setEmptyCardView(View view) {
        emptyCardView = view;
        updateViews();
    }

    public void setProgressCardView(View view) {
        progressCardView = view;
        updateViews();
    }

    public void setErrorCardView(View view) {
        errorCardView = view;
        updateViews();
    }

    public void setRecyclerListView(RecyclerView recyclerView) {
        recyclerListView = recyclerView;
        updateViews();
    }

    public void setEmptyListView(View view) {
        emptyListView = view;
        updateViews();
    }

    public void setProgressListView(View view) {
        progressListView = view;
        updateViews();
    }

    public void setErrorListView(View view) {
        errorListView = view;
        updateViews();
    }

    /**
     * Exactly one view of each set is visible: progress for LOADING, error for ERROR, the empty
     * message for EMPTY and the list for MAIN.
     */
    private void updateViews() {
        setVisible(action == Action.LOADING, progressCardView, progressListView);
        setVisible(action == Action.ERROR, errorCardView, errorListView);
        setVisible(action == Action.EMPTY, emptyCardView, emptyListView);
        setVisible(action == Action.MAIN, recyclerCardView, recyclerListView);
    }

    private static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    //==============================================================================================
    // Request
    //==============================================================================================

    /**
     * The client is shared by every category and favorites list of one type, so one response
     * fills them all (see AsyncHttpUtils).
     */
    public void setHttpClient(AsyncHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Posts the token to the list URL of the type. Nothing is sent once the list was downloaded,
     * nor while a request of the type is running: the parser appends items, so a second response
     * would duplicate them.
     */
    public void executeHttpClient(Type type) {
        if (infoDownloaded || requesting) {
            return;
        }
        httpClient.execute(getListUrl(type), ParamsUtils.tokenToParams(activity.getPreferences()));
    }

    private static String getListUrl(Type type) {
        switch (type) {
            case SPECIAL_OFFERS:
                return RestAPI.SPECIAL_OFFERS;
            case NEWS:
                return RestAPI.NEWS;
            case EVENTS:
                return RestAPI.EVENTS;
            case CLUBS:
                return RestAPI.CLUBS;
            case DEALS:
                return RestAPI.DEALS;
            case TICKETS:
                return RestAPI.TICKETS;
            case SPORTS:
                return RestAPI.SPORTS;
        }
        return null;
    }

    //==============================================================================================
    // Sort
    //==============================================================================================

    /**
     * Sorts every category of the type and its favorites list by the choice stored in the
     * activity, so the sections and the favorites screen show the same order.
     */
    public static void sort(MainActivity activity, Type type) {
        switch (type) {
            case SPECIAL_OFFERS: {
                SpecialOffersSort sort = activity.getSpecialOffersSort();
                sortAll(sort == SpecialOffersSort.ALPHABET ? SORT_ALPHABET
                                : sort == SpecialOffersSort.ENDING ? SORT_SPECIAL : SORT_DEFAULT,
                        activity.getSpecialOfferCategories(), activity.getSpecialOfferFavorites());
                break;
            }
            case NEWS:
                sortAll(activity.getNewsSort() == NewsSort.ALPHABET ? SORT_ALPHABET : SORT_DEFAULT,
                        null, activity.getNewsCategory());
                break;
            case EVENTS:
                sortAll(activity.getEventsSort() == EventsSort.ALPHABET ? SORT_ALPHABET : SORT_DEFAULT,
                        null, activity.getEventCategory(), activity.getEventFavorites());
                break;
            case CLUBS: {
                ClubsSort sort = activity.getClubsSort();
                sortAll(sort == ClubsSort.ALPHABET ? SORT_ALPHABET
                                : sort == ClubsSort.MOST_AVAILABLE ? SORT_SPECIAL : SORT_DEFAULT,
                        activity.getClubCategories(), activity.getClubFavorites());
                break;
            }
            case DEALS: {
                DealsSort sort = activity.getDealsSort();
                sortAll(sort == DealsSort.ALPHABET ? SORT_ALPHABET
                                : sort == DealsSort.BEST_DISCOUNT ? SORT_SPECIAL : SORT_DEFAULT,
                        activity.getDealCategories(), activity.getDealFavorites());
                break;
            }
            case TICKETS: {
                TicketsSort sort = activity.getTicketsSort();
                sortAll(sort == TicketsSort.ALPHABET ? SORT_ALPHABET
                                : sort == TicketsSort.BEST_PRICE ? SORT_SPECIAL : SORT_DEFAULT,
                        null, activity.getTicketCategory(), activity.getTicketFavorites());
                break;
            }
            case SPORTS:
                sortAll(activity.getSportsSort() == SportsSort.ALPHABET ? SORT_ALPHABET : SORT_DEFAULT,
                        null, activity.getSportCategory(), activity.getSportFavorites());
                break;
        }
    }

    /**
     * Null lists and entries are skipped.
     */
    private static void sortAll(int choice, List<? extends Category> categories, Category... others) {
        if (categories != null) {
            for (Category category : categories) {
                if (category != null) {
                    category.sortBy(choice);
                }
            }
        }
        for (Category category : others) {
            if (category != null) {
                category.sortBy(choice);
            }
        }
    }

    /**
     * SORT_SPECIAL runs the third sort of the subclass; a subclass without one keeps the default
     * order.
     */
    private void sortBy(int choice) {
        if (choice == SORT_ALPHABET) {
            sortByAlphabet();
        } else if (choice != SORT_SPECIAL) {
            sortByDefault();
        } else if (this instanceof ClubCategory) {
            ((ClubCategory) this).sortByAvailable();
        } else if (this instanceof ClubFavorites) {
            ((ClubFavorites) this).sortByAvailable();
        } else if (this instanceof DealCategory) {
            ((DealCategory) this).sortByBestDiscount();
        } else if (this instanceof DealFavorites) {
            ((DealFavorites) this).sortByBestDiscount();
        } else if (this instanceof SpecialOfferCategory) {
            ((SpecialOfferCategory) this).sortByEnding();
        } else if (this instanceof SpecialOfferFavorites) {
            ((SpecialOfferFavorites) this).sortByEnding();
        } else if (this instanceof TicketCategory) {
            ((TicketCategory) this).sortByBestPrice();
        } else if (this instanceof TicketFavorites) {
            ((TicketFavorites) this).sortByBestPrice();
        } else {
            sortByDefault();
        }
    }

    /**
     * Ascending by the server's order; also called by the parser after a download.
     */
    public abstract void sortByDefault();

    abstract void sortByAlphabet();

    //==============================================================================================
    // Filters
    //==============================================================================================

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    /**
     * The live list, in the order the filters were added.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * True when any tag of any filter is selected. Items then stay visible only if one of their
     * tags is selected; with nothing selected every item is visible.
     */
    public boolean hasSelected() {
        for (Filter filter : filters) {
            for (Tag tag : filter.getTags()) {
                if (tag.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    //==============================================================================================
    // Map
    //==============================================================================================

    public InfoWindowListener getListener() {
        return listener;
    }

    public void setListener(InfoWindowListener listener) {
        this.listener = listener;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * The blue pin of the markers that are not selected; null if it cannot be decoded.
     */
    public BitmapDescriptor getIcon() {
        if (icon == null) {
            icon = Location.getMarkerIcon(activity);
        }
        return icon;
    }

    /**
     * Makes this category the one shown on the map; its markers are drawn once the map is ready.
     */
    public void setMapFragment(SupportMapFragment mapFragment) {
        mapOwner = new WeakReference<>(this);
        mapFragment.getMapAsync(this);
    }

    /**
     * A tap on the map away from markers closes the pop-up. Subclasses add their marker click
     * listener after this.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMapClickListener(latLng -> {
            if (listener != null) {
                listener.onHideWindow();
            }
        });
        markersOutdated = false;
        initMarkers();
    }

    /**
     * Clears the map and puts back the member's own marker, if the location is known. Subclasses
     * then add one marker per item.
     */
    public void initMarkers() {
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        addMyLocationMarker(activity.getLastLocation());
    }

    /**
     * Moves the camera to the member's location and marks it. Without a location permission it is
     * asked for; MainActivity starts the location updates once it is granted.
     */
    public void onMyLocation() {
        if (googleMap == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MainActivity.REQUEST_MY_LOCATION);
            return;
        }
        android.location.Location lastLocation = activity.getLastLocation();
        if (lastLocation == null) {
            Toast.makeText(activity, "Unknown location", Toast.LENGTH_SHORT).show();
            return;
        }
        Marker oldMarker = activity.getMyLocationMarker();
        if (oldMarker != null) {
            try {
                oldMarker.setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addMyLocationMarker(lastLocation);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), MY_LOCATION_ZOOM));
    }

    /**
     * The marker is titled "member_apc", which the marker click listeners ignore.
     */
    private void addMyLocationMarker(android.location.Location lastLocation) {
        if (lastLocation == null) {
            return;
        }
        MarkerOptions options = GoogleMapUtils.getMyLocationMarker(
                new Location(lastLocation.getLatitude(), lastLocation.getLongitude()),
                Location.getMemberMarkerIcon(activity));
        if (options != null) {
            activity.setMyLocationMarker(googleMap.addMarker(options));
        }
    }
}
