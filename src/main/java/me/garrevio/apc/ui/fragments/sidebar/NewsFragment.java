/*
 * Shows the news section as a card list, a plain list or a map, switching between three child
 * fragments by showing one container and hiding the others, while the chosen view and sort are
 * stored on the host MainActivity. onCreate builds the child fragments and requests the map
 * asynchronously. onViewCreated binds the toolbar and the two action buttons, attaches the
 * children and starts the news request through the category. When the category reports a marker
 * tap, a NewsInfoWindow child is added over the map; popupFragment, marker and lastNews carry that
 * state between onShowWindow, onDismiss and hideMarkerInfoWindow, and hideMarkerInfoWindow resets
 * it. Tapping the info window opens NewsActivity for that news id.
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
import me.garrevio.apc.ui.activities.NewsActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.ui.fragments.main.NewsInfoWindow;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.NewsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;

public class NewsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
                                                      Category.InfoWindowListener, InfoWindow.OnClickListener {

    /**
     * Host activity, cast in onCreate; the fragment must be attached to a MainActivity or the cast
     * throws, and every later step reads it.
     */
    private MainActivity activity;
    private DrawerLayout drawer;
    /**
     * Normal marker icon, put back on a marker when its info window is hidden.
     */
    private BitmapDescriptor icon;
    /**
     * News waiting to be shown once the open info window finishes dismissing; set in onShowWindow
     * when another marker is tapped while a window is open, then consumed and cleared in
     * onDismiss.
     */
    private News lastNews;
    /**
     * Marker whose info window is open, or null; its icon and z-index are reset when the window is
     * hidden.
     */
    private Marker marker;
    /**
     * Info window child currently added to map_popup, or null once hidden.
     */
    private InfoWindow popupFragment;
    private ImageView iconView1;
    private ImageView iconView2;
    private TextView textView1;
    private TextView textView2;
    private TextView counterView;
    private Category category;
    private Fragment listFragment;
    private Fragment cardFragment;
    private SupportMapFragment mapFragment;
    private View mapView;
    private View cardView;
    private View listView;
    private View mapPopupView;
    /**
     * Both listeners are built once in initMenuListeners and reused by every popup; each returns
     * true only when the chosen item differs from the current state.
     */
    private PopupMenu.OnMenuItemClickListener sortingPopupListener;
    private PopupMenu.OnMenuItemClickListener viewsVisibleListener;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = (MainActivity) getActivity();

        initMenuListeners();

        // The map fragment is created here but attached in setupViews; getMapAsync calls
        // onMapReady once the map is loaded.
        mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);

        icon = Location.getMarkerIcon(activity);
        category = activity.getNewsCategory();
        listFragment = ListFragment.newInstance(-1, Type.NEWS);
        cardFragment = CardFragment.newInstance(-1, Type.NEWS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.NEWS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        counterView = (TextView) rootView.findViewById(R.id.counter);
        listView = rootView.findViewById(R.id.list_view);
        cardView = rootView.findViewById(R.id.card_view);
        mapView = rootView.findViewById(R.id.map_view);
        mapPopupView = rootView.findViewById(R.id.map_popup);

        // Order matters: initViews must assign the icon and text views before switchViewsVisible
        // writes to them, and mapPopupView must already be found because switchViewsVisible calls
        // hideMarkerInfoWindow.
        setupToolbar(rootView);
        initViews(rootView);
        setupViews();

        // Every new view starts in card mode, overwriting whatever mode the activity had stored.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);

        category.executeHttpClient(Type.NEWS);
        // Registers this fragment for the category's marker callbacks, onShowWindow and
        // onHideWindow.
        category.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the notification badge each time the fragment returns to the foreground.
        activity.getNotificationsCount(counterView);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Closes any open marker window so it is not left attached while paused.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(View view) {
        // Any button tap first closes an open map info window.
        hideMarkerInfoWindow(popupFragment);
        PopupMenu popup;
        switch (view.getId()) {
            case R.id.button1:
                // In map mode button1 is the location button (its label is set in
                // switchViewsVisible) instead of opening the sort menu.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    category.onMyLocation();
                    return;
                }
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                popup = new PopupMenu(wrapper, view);
                forceShowIcon(popup);
                popup.setOnMenuItemClickListener(sortingPopupListener);
                popup.getMenuInflater().inflate(R.menu.menu_sort_news, popup.getMenu());
                popup.show();
                break;
            case R.id.button2:
                wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                popup = new PopupMenu(wrapper, view);
                forceShowIcon(popup);
                popup.setOnMenuItemClickListener(viewsVisibleListener);
                // The map entry is offered only when the news category has location data;
                // otherwise a menu without it is inflated.
                if (activity.getNewsCategory().hasLocation()) {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible, popup.getMenu());
                } else {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popup.getMenu());
                }
                popup.show();
                break;
        }
    }

    /**
     * Stores the mode on the activity, closes any info window, then shows only the matching
     * container and updates the button labels. Card and list reapply the stored sort, which also
     * re-sorts. Map turns button1 into a location button and hands the map fragment to the
     * category.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible viewsVisible) {
        activity.setVisible(viewsVisible);
        hideMarkerInfoWindow(popupFragment);
        switch (viewsVisible) {
            case CARD_VIEW:
                setSortViewText(activity.getNewsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);
                cardView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                break;
            case LIST_VIEW:
                setSortViewText(activity.getNewsSort());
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
                category.setMapFragment(mapFragment);
                break;
        }
    }

    /**
     * Requires popupFragment to be set first, as onShowWindow and onDismiss do before calling
     * this.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.map_popup, popupFragment).commit();
    }

    /**
     * Resets all marker-window state: hides the container, dismisses the given window if visible,
     * restores the normal icon and z-index 0 on the current marker, then clears popupFragment and
     * marker. With nothing open it only hides the container, since the other steps check for null.
     */
    private void hideMarkerInfoWindow(InfoWindow infoWindow) {
        mapPopupView.setVisibility(View.GONE);
        if (infoWindow != null && infoWindow.isVisible()) {
            infoWindow.dismiss();
        }
        if (marker != null) {
            // Exceptions from the marker update are only printed, so the fields below are still
            // cleared.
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
     * Saves the sort on the activity, shows it on button1 and re-sorts the news through
     * Category.sort. A value with no case here leaves button1 as it was but still sorts.
     */
    private void setSortViewText(NewsSort sort) {
        activity.setNewsSort(sort);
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
        Category.sort(activity, Type.NEWS);
    }

    private void initMenuListeners() {
        // Picking the sort already in use returns false and does nothing; for example choosing
        // Default while DEFAULT is stored skips the re-sort.
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getNewsSort() != NewsSort.DEFAULT) {
                        setSortViewText(NewsSort.DEFAULT);
                        return true;
                    }
                    break;
                case R.id.sort_by_alphabet:
                    if (activity.getNewsSort() != NewsSort.ALPHABET) {
                        setSortViewText(NewsSort.ALPHABET);
                        return true;
                    }
                    break;
            }
            return false;
        };

        // Same pattern as the sort listener: choosing the mode already shown returns false without
        // switching.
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

    private void setupToolbar(View rootView) {
        // Reads the drawer from the activity, so this must run after onCreate has set activity.
        drawer = activity.getDrawer();

        View.OnClickListener listener = clicked -> {
            switch (clicked.getId()) {
                case R.id.menu:
                    drawer.openDrawer(Gravity.START);
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
                case R.id.search:
                    activity.search();
                    break;
            }
        };
        rootView.findViewById(R.id.search).setOnClickListener(listener);
        rootView.findViewById(R.id.notifications).setOnClickListener(listener);
        rootView.findViewById(R.id.menu).setOnClickListener(listener);
    }

    private void setupViews() {
        // All three children are attached, each to its own container, even though only one
        // container is visible at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.list_view, listFragment).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.card_view, cardFragment).commit();
        getChildFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commit();
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.button1).setOnClickListener(this);
        rootView.findViewById(R.id.button2).setOnClickListener(this);

        iconView1 = (ImageView) rootView.findViewById(R.id.image1);
        iconView2 = (ImageView) rootView.findViewById(R.id.image2);
        textView1 = (TextView) rootView.findViewById(R.id.text1);
        textView2 = (TextView) rootView.findViewById(R.id.text2);
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A missing style resource is only logged, and the map keeps its default look.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The built-in location button and map toolbar are turned off; in map mode button1
        // triggers category.onMyLocation instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The map's own info windows go through NullInfoWindowAdapter; marker details appear in
        // the NewsInfoWindow child instead.
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());
        
        // Starts the camera at a fixed point at zoom level 10.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10));
    }
    
    /**
     * If a window is already open, it is dismissed and the new news is parked in lastNews so
     * onDismiss can open it. With nothing open, a window for the news is created and shown at
     * once. An object that is not News only updates the marker field.
     */
    @Override
    public void onShowWindow(Object object, Marker marker) {
        this.marker = marker;

        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            if (object instanceof News) {
                lastNews = (News) object;
            }
        } else if (object instanceof News) {
            popupFragment = NewsInfoWindow.newInstance((News) object, this);
            showMarkerInfoWindow();
        }
    }

    /**
     * Clearing lastNews keeps onDismiss from reopening a window after this hide.
     */
    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        lastNews = null;
    }

    /**
     * Opens NewsActivity with the tapped news id under the "id" extra.
     */
    @Override
    public void onInfoWindowClick(int id) {
        Intent intent = new Intent(activity, NewsActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Runs when an info window finishes dismissing. With no pending news it resets the state.
     * Otherwise it opens the window for lastNews and gives the marker set in onShowWindow the
     * active icon and z-index 1, drawing it above markers reset to 0.
     */
    @Override
    public void onDismiss(InfoWindow infoWindow) {
        if (lastNews == null) {
            hideMarkerInfoWindow(infoWindow);
        } else {
            popupFragment = NewsInfoWindow.newInstance(lastNews, this);
            showMarkerInfoWindow();
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so a later dismiss resets the state instead of reopening.
            lastNews = null;
        }
    }

    /**
     * Finds PopupMenu's private field named mPopup by reflection and calls setForceShowIcon(true)
     * on its value so menu item icons are drawn; any exception is printed and the menu opens
     * without forcing icons.
     */
    private void forceShowIcon(PopupMenu popup) {
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
