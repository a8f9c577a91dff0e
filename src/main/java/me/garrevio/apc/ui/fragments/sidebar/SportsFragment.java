/*
 * Shows the sports category as one of three interchangeable panes (list, cards, map) under a
 * toolbar whose two action buttons change meaning with the current pane. onCreate builds the child
 * fragments and starts map loading, onViewCreated attaches them and opens the card pane, and the
 * shared Category object loads the data and reports marker taps back through onShowWindow and
 * onHideWindow. The current pane and sort order are kept on the hosting MainActivity and read back
 * from there. A marker popup is tracked by the popupFragment and marker pair; pane switches,
 * pauses and button clicks clear it, and onDismiss either clears it or opens the sport queued in
 * lastSport.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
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
import java.lang.reflect.Method;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.SportsActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.ui.fragments.main.SportInfoWindow;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.SportsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.Sport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportsFragment extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, Category.InfoWindowListener, InfoWindow.OnClickListener {
    /**
     * Set in onCreate by a cast, so the host must be a MainActivity or a ClassCastException is
     * thrown.
     */
    private MainActivity activity;

    private Category category;
    /**
     * Sport tapped while another popup was still open; onDismiss opens its popup once the old one
     * is gone, then clears it.
     */
    private Sport lastSport;

    /**
     * Built once in initMenuListeners and reused by every PopupMenu that onClick creates.
     */
    private PopupMenu.OnMenuItemClickListener sortingPopupListener;
    private PopupMenu.OnMenuItemClickListener viewsVisibleListener;

    /**
     * Containers for the three panes; switchViewsVisible makes exactly one of them VISIBLE.
     */
    private View listView;
    private View mapView;
    private View mapPopupView;
    private View cardView;
    /**
     * textView1 and iconView1 label button1, textView2 and iconView2 label button2.
     */
    private TextView textView1;
    private TextView textView2;
    private ImageView iconView1;
    private ImageView iconView2;
    private TextView counterView;

    private DrawerLayout drawer;

    private Fragment listFragment;
    private Fragment cardFragment;
    private SupportMapFragment mapFragment;

    /**
     * Normal marker icon, put back on the selected marker when its popup closes.
     */
    private BitmapDescriptor icon;
    /**
     * Open info-window fragment and its marker; hideMarkerInfoWindow nulls both together.
     */
    private InfoWindow popupFragment;
    private Marker marker;

    public static SportsFragment newInstance() {
        SportsFragment fragment = new SportsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so favorite events are handled for the
        // whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
        activity = (MainActivity) getActivity();
        initMenuListeners();

        // The map fragment exists before any view does; onMapReady runs later, after setupViews
        // attaches it.
        mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        icon = Location.getMarkerIcon(activity);

        category = activity.getSportCategory();

        listFragment = ListFragment.newInstance(-1, Type.SPORTS);
        cardFragment = CardFragment.newInstance(-1, Type.SPORTS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.SPORTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sports, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        counterView = view.findViewById(R.id.counter);
        listView = view.findViewById(R.id.list_view);
        cardView = view.findViewById(R.id.card_view);
        mapView = view.findViewById(R.id.map_view);
        mapPopupView = view.findViewById(R.id.map_popup);

        setupToolbar(view);
        initViews(view);
        // initViews must come before switchViewsVisible, which writes to the icon and text views
        // that initViews looks up.
        setupViews();

        // Always opens on the card pane, overwriting whatever pane the activity had stored.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
        category.executeHttpClient(Type.SPORTS);
        // From here on, marker taps reported by the category arrive in onShowWindow and
        // onHideWindow.
        category.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the notification badge each time the fragment comes back to the foreground.
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any marker popup so none remains open after the fragment is paused.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(View view) {
        // Every toolbar button click closes an open marker popup first.
        hideMarkerInfoWindow(popupFragment);
        switch (view.getId()) {
            case R.id.button1:
                // button1 acts as "my location" in the map pane and as the sort menu otherwise,
                // matching the label switchViewsVisible gave it.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    category.onMyLocation();
                } else {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, view);
                    forceShowIcon(popup);

                    popup.setOnMenuItemClickListener(sortingPopupListener);
                    popup.getMenuInflater().inflate(R.menu.menu_sort_sports, popup.getMenu());
                    popup.show();
                }
                break;
            case R.id.button2:
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);
                forceShowIcon(popup);

                popup.setOnMenuItemClickListener(viewsVisibleListener);
                // The map entry is only offered when the sport favorites report a location.
                if (activity.getSportFavorites().hasLocation()) {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popup.getMenu());
                }
                popup.show();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite event) {
        // Events for other types are ignored; there is no break, so every sport with the matching
        // id gets the new favorite flag.
        if (event.getType() != Type.SPORTS) return;
        for (Sport sport : activity.getSportFavorites().getSports()) {
            if (sport.getId() == event.getId()) sport.setFavorite(event.isFavorite());
        }
    }

    /**
     * Stores the choice on the activity before updating labels and visibility. List and card panes
     * reapply the current sort through setSortViewText, which also re-sorts the data; the map pane
     * relabels button1 as location instead.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        hideMarkerInfoWindow(popupFragment);
        switch (visible) {
            case LIST_VIEW:
                setSortViewText(activity.getSportsSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);

                cardView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                break;
            case CARD_VIEW:
                setSortViewText(activity.getSportsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);

                cardView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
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

                // The map fragment is handed to the category only when the map pane is chosen.
                category.setMapFragment(mapFragment);
                break;
        }
    }

    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        // Uses add, so the previous popup must already be dismissed; onShowWindow and onDismiss
        // ensure that.
        getChildFragmentManager().beginTransaction().add(R.id.map_popup, popupFragment).commit();
    }

    /**
     * Takes the window explicitly so onDismiss can pass the one that just closed. The marker gets
     * the normal icon and z-index 0 back; any exception from the marker calls is only printed.
     */
    private void hideMarkerInfoWindow(InfoWindow prevWindow) {
        mapPopupView.setVisibility(View.GONE);
        if (prevWindow != null && prevWindow.isVisible()) prevWindow.dismiss();
        if (marker != null) {
            try {
                marker.setIcon(icon);
                marker.setZIndex(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when prevWindow was not the current popupFragment.
        popupFragment = null;
        marker = null;
    }

    /**
     * Records the sort on the activity, updates button1's label, then re-sorts the sports data
     * through Category.sort.
     */
    private void setSortViewText(SportsSort sort) {
        activity.setSportsSort(sort);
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
        Category.sort(activity, Type.SPORTS);
    }

    private void initMenuListeners() {
        // Returning true marks the item handled; picking the sort already active changes nothing
        // and returns false.
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getSportsSort() != SportsSort.DEFAULT) {
                        setSortViewText(SportsSort.DEFAULT);
                        return true;
                    }
                    break;
                case R.id.sort_by_alphabet:
                    if (activity.getSportsSort() != SportsSort.ALPHABET) {
                        setSortViewText(SportsSort.ALPHABET);
                    }
                    break;
            }
            return false;
        };

        // Same pattern for panes: switch only when the picked pane differs from the activity's
        // current one.
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.list_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.LIST_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                        return true;
                    }
                    break;
                case R.id.card_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.CARD_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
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

    private void setupToolbar(View view) {
        drawer = activity.getDrawer();

        // One listener serves the three toolbar buttons and dispatches on the clicked view's id.
        View.OnClickListener click = view1 -> {
            switch (view1.getId()) {
                case R.id.menu:
                    drawer.openDrawer(Gravity.START);
                    break;
                case R.id.search:
                    activity.search();
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
            }
        };

        view.findViewById(R.id.search).setOnClickListener(click);
        view.findViewById(R.id.notifications).setOnClickListener(click);
        view.findViewById(R.id.menu).setOnClickListener(click);
    }

    private void setupViews() {
        // Separate transactions per pane; replace puts one fragment in each container, not a
        // stack.
        getChildFragmentManager().beginTransaction().replace(R.id.list_view, listFragment).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.card_view, cardFragment).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commit();
    }

    private void initViews(View view) {
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);

        iconView1 = view.findViewById(R.id.image1);
        iconView2 = view.findViewById(R.id.image2);
        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            // A missing style resource is only printed, and the map keeps its default look.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setInfoWindowAdapter(new NullInfoWindowAdapter());
        // Initial camera is a fixed point at zoom level 10.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10));
    }

    @Override
    public void onShowWindow(Object object, Marker marker) {
        this.marker = marker;
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            if (object instanceof Sport) this.lastSport = (Sport) object;
        } else if (object instanceof Sport) {
            popupFragment = SportInfoWindow.newInstance((Sport) object, this);
            showMarkerInfoWindow();
        }
    }

    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        // Cleared so a dismiss that is still pending closes the popup instead of reopening it.
        lastSport = null;
    }

    @Override
    public void onInfoWindowClick(int id) {
        Intent intent = new Intent(activity, SportsActivity.class);
        // SportsActivity receives the sport id under the "id" key.
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    public void onDismiss(InfoWindow prevWindow) {
        // With nothing queued the popup simply closes; otherwise the queued sport's popup opens on
        // the marker stored by onShowWindow.
        if (lastSport == null) {
            hideMarkerInfoWindow(prevWindow);
        } else {
            popupFragment = SportInfoWindow.newInstance(lastSport, this);
            showMarkerInfoWindow();
            try {
                // Active icon and z-index 1 draw the selected marker above others;
                // hideMarkerInfoWindow resets them to the normal icon and 0.
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastSport = null;
        }
    }

    // Uses reflection on the popup's internal helper so menu item icons are shown.
    private void forceShowIcon(PopupMenu popupMenu) {
        try {
            // Scans the runtime class's own fields for "mPopup"; if the field or method is absent,
            // the exception is printed and the menu shows without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Resolves the helper's runtime class, then looks up its public
                    // setForceShowIcon(boolean) and calls it with true.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
