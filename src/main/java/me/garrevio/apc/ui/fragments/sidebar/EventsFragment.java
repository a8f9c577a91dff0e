/*
 * Runs the events screen: a toolbar, two action buttons and three containers holding a card list,
 * a plain list and a map, only one of them shown at a time. The view mode and sort order live on
 * MainActivity, so switchViewsVisible and setSortViewText write there and the menu listeners read
 * from there before changing anything. The shared Category loads the events, draws the markers and
 * calls back through onShowWindow and onHideWindow. Those callbacks, with onDismiss, drive one
 * popup fragment over the map and restyle the tapped marker. Favorite changes arrive on the
 * EventBus and are applied to the activity's event list.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.EventActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.EventInfoWindow;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.EventsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventsFragment extends Fragment
        implements View.OnClickListener,
        OnMapReadyCallback,
        Category.InfoWindowListener,
        InfoWindow.OnClickListener {

    private Category category;

    private TextView
            textView1, textView2,
            counterView;

    private ImageView
            iconView1, iconView2;

    private View
            cardView, listView, mapView,
            mapPopupView;

    /**
     * Event waiting to be shown once the current popup finishes dismissing; onDismiss reads it and
     * then clears it.
     */
    private Event lastEvent;
    /**
     * The popup currently attached over the map, or null; hideMarkerInfoWindow always resets it to
     * null.
     */
    private InfoWindow popupFragment;
    private SupportMapFragment mapFragment;

    /**
     * Marker whose popup is open, kept so its icon and z-index can be put back to the defaults
     * when the popup closes.
     */
    private Marker marker;
    /**
     * Default marker icon, loaded once in onCreate and reapplied to the marker when its popup is
     * hidden.
     */
    private BitmapDescriptor icon;

    private Fragment cardFragment,
            listFragment;

    private DrawerLayout drawer;

    private MainActivity activity;

    private PopupMenu.OnMenuItemClickListener
            sortingPopupListener,
            viewsVisibleListener;

    /**
     * The arguments bundle is set but left empty; the fragment reads everything it needs from
     * MainActivity instead.
     */
    public static EventsFragment newInstance() {

        EventsFragment fragment = new EventsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so favorite updates are received for the
        // fragment's whole life, including while its view is gone.
        EventBus.getDefault().register(this);

        activity = (MainActivity) getActivity();

        // Builds the listeners before any view exists, because onClick hands them to popup menus
        // and they must never be null by then.
        initMenuListeners();

        mapFragment = new SupportMapFragment();
        // The map loads asynchronously; onMapReady styles it later, once the fragment is attached
        // to its container in setupViews.
        mapFragment.getMapAsync(this);

        icon = Location.getMarkerIcon(activity);
        category = activity.getEventCategory();

        // Both child fragments are created once per fragment instance and reused each time the
        // view is rebuilt.
        listFragment = ListFragment.newInstance(-1, Type.EVENTS);
        cardFragment = CardFragment.newInstance(-1, Type.EVENTS);

        AsyncHttpUtils.setListsHttpClient(activity, Type.EVENTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        counterView = view.findViewById(R.id.counter);

        listView = view.findViewById(R.id.list_view);
        cardView = view.findViewById(R.id.card_view);

        mapView = view.findViewById(R.id.map_view);
        mapPopupView = view.findViewById(R.id.map_popup);

        // Order matters here: initViews must run before switchViewsVisible, because switching
        // writes to iconView1, iconView2, textView1 and textView2.
        setupToolbar(view);
        initViews(view);
        setupViews();

        // Every new view starts in card mode, whatever mode was active before.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);

        category.executeHttpClient(Type.EVENTS);
        // Registers this fragment as the Category's listener so map marker taps reach onShowWindow
        // and onHideWindow.
        category.setListener(EventsFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open map popup so it is not left attached when the screen comes back.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(View view) {
        // Any button press first closes the map popup and restores its marker.
        hideMarkerInfoWindow(popupFragment);

        switch (view.getId()) {
            case R.id.button1:
                // In map mode button1 is relabelled as the location action by switchViewsVisible,
                // so here it moves to the user's location instead of opening the sort menu.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    category.onMyLocation();
                } else {
                    ContextThemeWrapper wrapper =
                            new ContextThemeWrapper(getContext(), R.style.PopupMenu);

                    PopupMenu popupMenu = new PopupMenu(wrapper, view);
                    forceShowIcon(popupMenu);
                    popupMenu.setOnMenuItemClickListener(sortingPopupListener);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_sort_events, popupMenu.getMenu());
                    popupMenu.show();
                }
                break;
            case R.id.button2:
                ContextThemeWrapper wrapper =
                        new ContextThemeWrapper(getContext(), R.style.PopupMenu);

                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                forceShowIcon(popupMenu);
                popupMenu.setOnMenuItemClickListener(viewsVisibleListener);

                // The map option is offered only when the favorites report a location, so map mode
                // cannot be chosen from here otherwise.
                if (activity.getEventFavorites().hasLocation()) {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_views_visible, popupMenu.getMenu());
                } else {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popupMenu.getMenu());
                }

                popupMenu.show();
                break;
        }
    }

    /**
     * Delivered on the main thread; favorites of other content types are ignored. There is no
     * break, so every event with a matching id in the list is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite eventFavorite) {
        if (eventFavorite.getType() != Type.EVENTS) return;

        for (Event event : activity.getEventFavorites().getEvents())
            if (event.getId() == eventFavorite.getId())
                event.setFavorite(eventFavorite.isFavorite());
    }

    /**
     * Stores the mode on the activity first, so later reads of activity.getVisible() see the new
     * value, and closes any map popup before hiding the map.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        hideMarkerInfoWindow(popupFragment);

        switch (visible) {
            case CARD_VIEW:
                // Card and list modes call setSortViewText to restore button1's sort label, which
                // map mode overwrites with the location label. This also re-sorts the list.
                setSortViewText(activity.getEventsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);

                cardView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                break;
            case LIST_VIEW:
                setSortViewText(activity.getEventsSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);

                cardView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                break;

            case MAP_VIEW:
                iconView1.setImageResource(R.drawable.ic_action_location);
                textView1.setText(R.string.actionbar_location);

                iconView2.setImageResource(R.drawable.ic_action_map_view);
                textView2.setText(R.string.actionbar_map_view);

                cardView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);

                // The map fragment is handed to Category only when map mode is entered.
                category.setMapFragment(mapFragment);
                break;
        }
    }

    /**
     * Requires popupFragment to be set; each call adds it as a new child fragment inside the popup
     * container.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .add(R.id.map_popup, popupFragment)
                .commit();
    }

    /**
     * The argument may differ from the popupFragment field, but the field and the marker are
     * cleared in every case. The marker is reset to the default icon at z-index 0. Any exception
     * from those marker calls is printed and ignored, so hiding still completes.
     */
    private void hideMarkerInfoWindow(InfoWindow eventInfoWindow) {
        mapPopupView.setVisibility(View.GONE);

        if (eventInfoWindow != null)
            if (eventInfoWindow.isVisible())
                eventInfoWindow.dismiss();

        if (marker != null) {
            try {
                marker.setIcon(icon);
                marker.setZIndex(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        popupFragment = null;
        marker = null;
    }

    /**
     * Saves the sort on the activity and re-sorts the events even when the value did not change. A
     * value other than DEFAULT or ALPHABET is saved and sorted but leaves the button label as it
     * is.
     */
    private void setSortViewText(EventsSort sort) {
        activity.setEventsSort(sort);

        switch (sort) {
            case DEFAULT:
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;

            case ALPHABET:
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
        }

        Category.sort(activity, Type.EVENTS);
    }

    private void initMenuListeners() {
        // Returns true only when the order actually changed. Choosing the sort already in use
        // returns false and does nothing.
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_by_alphabet:
                    if (activity.getEventsSort() != EventsSort.ALPHABET) {
                        setSortViewText(EventsSort.ALPHABET);
                        return true;
                    }
                    break;

                case R.id.sort_default:
                    if (activity.getEventsSort() != EventsSort.DEFAULT) {
                        setSortViewText(EventsSort.DEFAULT);
                        return true;
                    }
                    break;
            }
            return false;
        };

        // Same pattern as the sort listener: picking the mode that is already visible returns
        // false without switching.
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.card_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.CARD_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                        return true;
                    }
                    break;

                case R.id.list_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.LIST_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                        return true;
                    }
                    break;

                case R.id.map_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.MAP_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.MAP_VIEW);
                        return true;
                    }
                    break;
            }
            return false;
        };
    }

    private void setupToolbar(View v) {
        drawer = activity.getDrawer();

        // One shared listener routes search, notifications and the drawer button by view id.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.search:
                    activity.search();
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
                case R.id.menu:
                    drawer.openDrawer(GravityCompat.START);
                    break;
            }
        };

        v.findViewById(R.id.search).setOnClickListener(listener);
        v.findViewById(R.id.notifications).setOnClickListener(listener);
        v.findViewById(R.id.menu).setOnClickListener(listener);
    }

    /**
     * Each child fragment is placed with replace, so rebuilding the view swaps the existing child
     * in the container instead of stacking another one.
     */
    private void setupViews() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.list_view, listFragment)
                .commit();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.card_view, cardFragment)
                .commit();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_view, mapFragment)
                .commit();
    }

    private void initViews(View v) {
        v.findViewById(R.id.button1).setOnClickListener(this);
        v.findViewById(R.id.button2).setOnClickListener(this);

        iconView1 = v.findViewById(R.id.image1);
        iconView2 = v.findViewById(R.id.image2);

        textView1 = v.findViewById(R.id.text1);
        textView2 = v.findViewById(R.id.text2);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            // If the style resource is missing, the exception is printed and the map keeps its
            // default style.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Turns off the map's built-in info window so that only this fragment's popup shows when a
        // marker is tapped.
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());

        // Starts the camera at a fixed coordinate at zoom level 10.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10f));
    }

    @Override
    public void onShowWindow(Object object, Marker marker) {
        // Stored before any dismiss, so onDismiss restyles this newly tapped marker rather than
        // the previous one.
        this.marker = marker;

        // With a popup already open, it is dismissed and the tapped event is parked in lastEvent
        // for onDismiss to show. With no popup open, a popup is built straight away. Objects that
        // are not an Event open nothing.
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();

            if (object instanceof Event)
                lastEvent = (Event) object;
        } else {
            if (object instanceof Event) {

                popupFragment = EventInfoWindow.newInstance((Event) object, EventsFragment.this);
                showMarkerInfoWindow();
            }
        }
    }

    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        // Clears any parked event so that a dismiss that is still pending ends in a plain hide
        // instead of reopening the popup.
        lastEvent = null;
    }

    @Override
    public void onInfoWindowClick(int id) {
        Intent intent = new Intent(activity, EventActivity.class);
        // EventActivity receives the event id under the key "id".
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    public void onDismiss(InfoWindow infoWindow) {
        // With nothing parked this is an ordinary close. Otherwise the parked event replaces the
        // popup, and its marker gets the active icon and z-index 1 so it draws above the other
        // markers.
        if (lastEvent == null) {
            hideMarkerInfoWindow(infoWindow);
        } else {
            popupFragment = EventInfoWindow.newInstance(lastEvent, EventsFragment.this);

            showMarkerInfoWindow();

            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastEvent = null;
        }
    }

    // Forces the popup menu to show item icons through its private "mPopup" helper
    private void forceShowIcon(@NonNull PopupMenu popupMenu) {

        try {
            // Looks up the field by name and then calls setForceShowIcon(true) on the helper's
            // runtime class by reflection. Any exception is printed and ignored, so the menu still
            // shows, just without icons.
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);

                    Object mPopup = field.get(popupMenu);

                    Class.forName(
                            mPopup.getClass().getName())
                            .getMethod("setForceShowIcon", boolean.class)
                            .invoke(mPopup, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
