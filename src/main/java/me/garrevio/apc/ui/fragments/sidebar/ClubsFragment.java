/*
 * Shows the clubs catalogue in one of three modes (card pages, list pages or a map), with one tab
 * per club category taken from the host MainActivity. onCreate registers on the EventBus, starts
 * the async map load and builds two pager adapters holding a card and a list fragment per
 * category. onViewCreated wires the toolbar and action buttons, starts the first category's HTTP
 * load and makes this fragment every category's marker listener. The selected tab lives in a
 * field, while view mode and sort order are stored on the activity so menus, pager listeners and
 * map code read the same values. Marker taps open an InfoWindow child fragment, and the marker,
 * popupFragment and lastClub fields track the shown or queued popup.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.ClubInfoWindow;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.ClubsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.dialog.ClubsBottomSheet;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Location;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubsFragment extends Fragment implements
        View.OnClickListener,
        OnMapReadyCallback,
        Category.InfoWindowListener,
        InfoWindow.OnClickListener {

    /**
     * Host activity, cast once in onCreate; it holds the categories, favourites, view mode and
     * sort order this fragment reads and writes.
     */
    private MainActivity activity;

    private DrawerLayout drawer;
    /**
     * Both popup listeners are built once in initMenuListeners and attached to each new PopupMenu
     * in onClick; this one changes the sort, the next one the view mode.
     */
    private PopupMenu.OnMenuItemClickListener sortingPopupListener;
    private PopupMenu.OnMenuItemClickListener viewsVisibleListener;

    /**
     * Index of the selected category tab, written by the pager listener; every use that indexes
     * categories with it first checks it against the category count.
     */
    private int tab = 0;
    private TabLayout tabLayout;
    private ViewPager cardViewPager;
    private ViewPager listViewPager;

    /**
     * Label and icon pairs of the two action buttons: button1 shows the sort in card and list
     * modes and the location action in map mode, and button2 shows the current view mode.
     */
    private TextView textView1;
    private ImageView iconView1;
    private TextView textView2;
    private ImageView iconView2;

    /**
     * Container that receives mapFragment in setupViewPagers; mapPopupView below is the container
     * for the popup fragment.
     */
    private View mapView;
    private View mapPopupView;
    private SupportMapFragment mapFragment;
    /**
     * Marker whose popup is open; hideMarkerInfoWindow puts back the normal icon and z-index 0,
     * then clears it.
     */
    private Marker marker;
    /**
     * Normal marker icon, loaded once in onCreate and reused whenever a marker is reset.
     */
    private BitmapDescriptor icon;

    /**
     * Club whose popup should open once the currently shown popup finishes dismissing; onDismiss
     * consumes it and onHideWindow discards it.
     */
    private Club lastClub;
    private ClubsBottomSheet bottomSheet;

    private TextView counterView;

    public static ClubsFragment newInstance() {
        final ClubsFragment fragment = new ClubsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Both adapters hold one page per category in the order of activity.getClubCategories(), so a
     * page index equals a category index in either pager.
     */
    private FragmentViewPagerAdapter cardAdapter;
    private FragmentViewPagerAdapter listAdapter;

    /**
     * Currently shown info-window fragment, or null when no popup is open.
     */
    private InfoWindow popupFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so favourite events are received for the
        // whole fragment lifetime, even while the view is destroyed.
        EventBus.getDefault().register(this);

        activity = (MainActivity) getActivity();

        bottomSheet = new ClubsBottomSheet();

        initMenuListeners();
        mapFragment = new SupportMapFragment();
        // onMapReady fires later; the map fragment is only placed in the layout by
        // setupViewPagers.
        mapFragment.getMapAsync(ClubsFragment.this);
        icon = Location.getMarkerIcon(activity);

        cardAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        listAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());

        // Each category adds one page to each adapter with the category name as tab title, keeping
        // the two pagers' indexes aligned.
        for (Category category : activity.getClubCategories()) {
            cardAdapter.addFragment(CardFragment.newInstance(category.getId(), Type.CLUBS), category.getName());
            listAdapter.addFragment(ListFragment.newInstance(category.getId(), Type.CLUBS), category.getName());
        }

        // Prepares the shared HTTP client for club lists before onViewCreated starts any category
        // load.
        AsyncHttpUtils.setListsHttpClient(activity, Type.CLUBS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clubs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        counterView = view.findViewById(R.id.counter);

        tabLayout = view.findViewById(R.id.tabs);
        cardViewPager = view.findViewById(R.id.card_view);
        listViewPager = view.findViewById(R.id.list_view);
        mapView = view.findViewById(R.id.map_view);
        mapPopupView = view.findViewById(R.id.map_popup);

        setupToolbar(view);
        // initViews must run before switchViewsVisible, which writes to the icon and text fields
        // it assigns.
        initViews(view);

        // Places the map fragment and adds the page and adapter listeners before any adapter is
        // set, so the first adapter change already restyles the tabs.
        setupViewPagers();
        cardViewPager.setAdapter(cardAdapter);
        tabLayout.setupWithViewPager(cardViewPager);

        // Always opens in card mode whatever mode the activity last held, which also refreshes the
        // sort label and re-sorts.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);

        // With no categories, get(0) throws IndexOutOfBoundsException, which is caught, so the
        // empty layout stays visible and nothing is loaded.
        try {
            final Category category = activity.getClubCategories().get(0);
            if (category != null) {
                view.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                category.executeHttpClient(Type.CLUBS);
            }
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Every category reports marker taps back through onShowWindow and onHideWindow.
        for (Category category : activity.getClubCategories()) category.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the notifications badge each time the fragment becomes visible again.
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open popup and resets its marker so nothing stays highlighted after the
        // fragment leaves the screen.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(final View v) {
        // Any of the three buttons first closes an open map popup and resets its marker.
        hideMarkerInfoWindow(popupFragment);

        switch (v.getId()) {
            case R.id.button1:
                // In map mode button1 recentres on the user's location for the selected category;
                // in card and list modes it opens the sort menu.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    if (activity.getClubCategories().size() > tab)
                        activity.getClubCategories().get(tab).onMyLocation();
                } else {
                    final ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    final PopupMenu menu = new PopupMenu(wrapper, v);
                    forceShowIcon(menu);
                    menu.setOnMenuItemClickListener(sortingPopupListener);
                    menu.getMenuInflater().inflate(R.menu.menu_sort_clubs, menu.getMenu());
                    menu.show();
                }
                break;
            case R.id.button2:
                final ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                final PopupMenu menu = new PopupMenu(wrapper, v);
                forceShowIcon(menu);
                menu.setOnMenuItemClickListener(viewsVisibleListener);
                // The map option is offered only when the favourites report a location; otherwise
                // the menu without a map entry is inflated.
                if (activity.getClubFavorites().hasLocation())
                    menu.getMenuInflater().inflate(R.menu.menu_views_visible, menu.getMenu());
                else
                    menu.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, menu.getMenu());
                menu.show();
                break;
            case R.id.filter:
                // Opens the filter sheet for the selected category; with no category at that index
                // nothing happens.
                if (activity.getClubCategories().size() > tab)
                    bottomSheet.show(getChildFragmentManager(), activity.getClubCategories().get(tab));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventFavorite event) {
        // Delivered on the main thread; non-club events are ignored, and every club in the
        // favourites list with the event's id takes the new favourite flag.
        if (event.getType() != Type.CLUBS) return;

        for (Club club : activity.getClubFavorites().getClubs()) {
            if (club.getId() == event.getId()) club.setFavorite(event.isFavorite());
        }
    }

    //==============================================================================================
    //
    // Views visible and Sort views
    //
    //==============================================================================================

    private void switchViewsVisible(final MainActivity.ViewsVisible opened) {
        // The mode is stored on the activity first, so code reading getVisible(), such as the page
        // listener, sees the new mode.
        activity.setVisible(opened);
        hideMarkerInfoWindow(popupFragment);

        switch (opened) {
            case CARD_VIEW:
                // Passing the current sort restores button1's sort label after map mode replaced
                // it; setSortViewText also re-runs the sort.
                setSortViewText(activity.getClubsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);

                // Visible
                cardViewPager.setVisibility(View.VISIBLE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);

                // Re-attaching the adapter and re-linking the tabs moves the tab strip onto the
                // pager now shown; setCurrentItem keeps the same category, e.g. tab 2 in list mode
                // stays tab 2 in card mode.
                cardViewPager.setAdapter(cardAdapter);
                tabLayout.setupWithViewPager(cardViewPager);
                if (activity.getClubCategories().size() > tab) cardViewPager.setCurrentItem(tab);

                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case LIST_VIEW:
                setSortViewText(activity.getClubsSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);

                // Visible
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);

                listViewPager.setAdapter(listAdapter);
                tabLayout.setupWithViewPager(listViewPager);
                if (activity.getClubCategories().size() > tab) listViewPager.setCurrentItem(tab);

                ViewUtils.setTabFondStyle(tabLayout);
                break;
            // The tabs stay linked to the last set-up pager, so tab changes still reach
            // onPageSelected, which hands the map to the newly selected category.
            case MAP_VIEW:
                iconView1.setImageResource(R.drawable.ic_action_location);
                textView1.setText(R.string.actionbar_location);
                iconView2.setImageResource(R.drawable.ic_action_map_view);
                textView2.setText(R.string.actionbar_map_view);

                // Visible
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);

                setUpMap();

                ViewUtils.setTabFondStyle(tabLayout);
                break;
        }
    }

    private void setSortViewText(final ClubsSort sort) {
        // Stores the sort on the activity before Category.sort runs, since that call receives the
        // activity rather than the sort value.
        activity.setClubsSort(sort);

        switch (sort) {
            case DEFAULT:
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;
            case ALPHABET:
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
            case MOST_AVAILABLE:
                iconView1.setImageResource(R.drawable.ic_action_sort_probability);
                textView1.setText(R.string.sort_available);
                break;
        }

        Category.sort(activity, Type.CLUBS);
    }

    //==============================================================================================
    //
    // Views init
    //
    //==============================================================================================

    private void initMenuListeners() {

        // An item returns true only when it changes the sort; choosing the sort already active
        // returns false and skips the re-sort.
        sortingPopupListener = menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.sort_by_alphabet:
                    if (activity.getClubsSort() != ClubsSort.ALPHABET) {
                        setSortViewText(ClubsSort.ALPHABET);
                        return true;
                    }
                    return false;
                case R.id.sort_default:
                    if (activity.getClubsSort() != ClubsSort.DEFAULT) {
                        setSortViewText(ClubsSort.DEFAULT);
                        return true;
                    }
                    return false;
                case R.id.sort_by_available:
                    if (activity.getClubsSort() != ClubsSort.MOST_AVAILABLE) {
                        setSortViewText(ClubsSort.MOST_AVAILABLE);
                        return true;
                    }
                    return false;
            }

            return false;
        };

        // As with sorting, picking the mode already shown returns false and leaves the views
        // untouched.
        viewsVisibleListener = menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.map_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.MAP_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.MAP_VIEW);
                        return true;
                    }
                    return false;
                case R.id.list_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.LIST_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                        return true;
                    }
                    return false;
                case R.id.card_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.CARD_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                        return true;
                    }
                    return false;
            }

            return false;
        };
    }

    private void setupToolbar(final View view) {
        // Drawer from the host activity; the menu button below opens it from the start edge.
        drawer = activity.getDrawer();

        final View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.search:
                    activity.search();
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
                case R.id.menu:
                    drawer.openDrawer(Gravity.START);
                    break;
            }
        };

        view.findViewById(R.id.search).setOnClickListener(onClickListener);
        view.findViewById(R.id.notifications).setOnClickListener(onClickListener);
        view.findViewById(R.id.menu).setOnClickListener(onClickListener);
    }

    //==============================================================================================
    //
    // Info view
    //
    //==============================================================================================

    private void showMarkerInfoWindow() {
        // popupFragment must be assigned before this call; the container is made visible and the
        // fragment added into it.
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.map_popup, popupFragment)
                .commit();
    }

    private void hideMarkerInfoWindow(InfoWindow popup) {
        // Can run with nothing open: a null or hidden popup and a null marker are skipped, and
        // both fields still end null.
        mapPopupView.setVisibility(View.GONE);

        if (popup != null) if (popup.isVisible()) popup.dismiss();

        if (marker != null) {
            // Any exception while resetting the marker is caught and printed, so the fields below
            // are still cleared.
            try {
                marker.setIcon(icon);
                marker.setZIndex(0);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        popupFragment = null;
        marker = null;
    }

    //==============================================================================================
    //
    // Tabs
    //
    //==============================================================================================

    private void setupViewPagers() {
        // replace leaves exactly one map fragment in the container, even if this runs again for a
        // new view.
        getChildFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commit();

        final ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the tab; in map mode the new category receives the map and any popup
                // from the previous category closes.
                tab = position;

                switch (activity.getVisible()) {
                    case MAP_VIEW:
                        setUpMap();
                        hideMarkerInfoWindow(popupFragment);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        cardViewPager.addOnPageChangeListener(changeListener);
        listViewPager.addOnPageChangeListener(changeListener);

        // Whenever either pager gets a new adapter, the tabs are rebuilt, so their font style is
        // applied again.
        final ViewPager.OnAdapterChangeListener listener =
                (viewPager, oldAdapter, newAdapter) -> ViewUtils.setTabFondStyle(tabLayout);

        cardViewPager.addOnAdapterChangeListener(listener);
        listViewPager.addOnAdapterChangeListener(listener);
    }

    private void initViews(final View view) {
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        view.findViewById(R.id.filter).setOnClickListener(this);

        iconView1 = view.findViewById(R.id.image1);
        iconView2 = view.findViewById(R.id.image2);

        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
    }

    //==============================================================================================
    //
    // Map
    //
    //==============================================================================================

    private void setUpMap() {
        try {
            // Only a tab that indexes an existing category hands it the map fragment; otherwise
            // the map is left as it is.
            if (activity.getClubCategories().size() > tab) {
                activity.getClubCategories().get(tab).setMapFragment(mapFragment);
            }
        } catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            // If the raw style resource is missing the exception is printed and the default map
            // style remains.
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Built-in location and toolbar buttons are turned off; in map mode button1 provides the
        // location action.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Marker popups in this screen come from the InfoWindow fragment shown in mapPopupView,
        // not from the map's own window.
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());
        // Initial camera at fixed coordinates with zoom level 10.
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(25.198561, 55.279603),
                        10));
    }

    @Override
    public void onShowWindow(Object tag, Marker popupMarker) {
        // The tapped marker is recorded even when its tag is not a Club, in which case no popup
        // opens.
        marker = popupMarker;

        // Switching markers is two-step: the visible popup is dismissed and the new club queued in
        // lastClub, then onDismiss opens the queued popup; with no visible popup it opens at once.
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            if (tag instanceof Club) lastClub = (Club) tag;
        } else if (tag instanceof Club) {
            popupFragment = ClubInfoWindow.newInstance((Club) tag, this);
            showMarkerInfoWindow();
        }
    }

    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        // Clearing the queue stops a pending dismissal from reopening a popup after the user
        // closed it.
        lastClub = null;
    }

    //==============================================================================================
    //
    // Info window
    //
    //==============================================================================================

    @Override
    public void onInfoWindowClick(final int id) {
        // Opens the club's detail screen, passing the club id under the "id" extra.
        final Intent intent = new Intent(activity, ClubActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    public void onDismiss(final InfoWindow fragment) {
        // With no queued club the dismissal is a plain close; otherwise the queued club's popup
        // opens and the marker recorded in onShowWindow gets the active icon.
        if (lastClub == null) hideMarkerInfoWindow(fragment);
        else {
            popupFragment = ClubInfoWindow.newInstance(lastClub, ClubsFragment.this);
            showMarkerInfoWindow();

            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                // z-index 1 draws the highlighted marker above the others, which are reset to 0 on
                // hide.
                marker.setZIndex(1);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            lastClub = null;
        }
    }

    //==============================================================================================
    //
    // Popup menu
    //
    //==============================================================================================

    private void forceShowIcon(final PopupMenu popupMenu) {
        // Finds PopupMenu's private mPopup field by reflection and calls setForceShowIcon(true) on
        // the helper object, so menu items show their icons; any reflection failure is printed and
        // the menu opens as it otherwise would.
        try {
            final Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (final Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    final Object menuPopupHelper = field.get(popupMenu);
                    final Class<?> popup = Class.forName(menuPopupHelper.getClass().getName());
                    final Method method = popup.getMethod("setForceShowIcon", boolean.class);
                    method.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
