/*
 * Shows the deal categories as tabs that can switch between a card pager, a list pager and a map,
 * and drives the map's single marker popup. onCreate builds one card page and one list page per
 * category, asks for the map asynchronously and registers for favorite events. onViewCreated binds
 * the views, wires the toolbar and pager listeners, shows the card view and starts the first
 * category's request. The selected tab index is kept in one field shared by both pagers and the
 * map, while the current view mode and sort order are stored on the host activity. Marker taps
 * arrive through onShowWindow and onHideWindow, and onDismiss, hideMarkerInfoWindow and lastDeal
 * together let one popup replace another.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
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
import java.lang.reflect.Method;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.DealInfoWindow;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.DealsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.dialog.DealsBottomSheet;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Location;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DealsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, Category.InfoWindowListener, InfoWindow.OnClickListener {

    /**
     * Index of the selected category tab, written by the pager listener and used to index
     * activity.getDealCategories(); every use checks it against the list size first, because the
     * list can be shorter, for example empty.
     */
    private int tab = 0;

    private TabLayout tabLayout;

    private View mapView;
    /**
     * Marker whose popup is open; hideMarkerInfoWindow restores its normal icon and z-index 0 and
     * then clears it.
     */
    private Marker marker;
    /**
     * The one popup fragment currently shown in map_popup, or null when no popup is open.
     */
    private InfoWindow popupFragment;
    private BitmapDescriptor icon;
    private FragmentViewPagerAdapter cardAdapter;
    private FragmentViewPagerAdapter listAdapter;
    private PopupMenu.OnMenuItemClickListener sortingPopupListener;
    private PopupMenu.OnMenuItemClickListener viewsVisibleListener;
    private TextView counterView;
    private ViewPager cardViewPager;
    private ViewPager listViewPager;
    private SupportMapFragment mapFragment;
    private View mapPopupView;
    private DrawerLayout drawer;
    private MainActivity activity;

    private ImageView iconView1;
    private ImageView iconView2;

    private TextView textView1;
    private TextView textView2;

    private DealsBottomSheet bottomSheet;
    /**
     * Deal waiting to be shown once the visible popup reports its dismissal; set in onShowWindow,
     * consumed and cleared in onDismiss, and cleared in onHideWindow.
     */
    private Deal lastDeal;

    /**
     * The argument bundle is empty; the fragment reads all of its data from the host activity.
     */
    public static DealsFragment newInstance() {
        DealsFragment fragment = new DealsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregister in onDestroy, so favorite events reach this
        // fragment for its whole life, across view rebuilds; removing either half breaks that
        // pairing.
        EventBus.getDefault().register(this);

        // The host must be a MainActivity or this cast throws; nearly every method below reads
        // categories, favorites, sort and view mode from it.
        activity = (MainActivity) getActivity();

        bottomSheet = new DealsBottomSheet();

        initMenuListeners();

        // The map fragment is created once here and placed into the layout later by
        // setupViewPagers; getMapAsync later calls back into onMapReady.
        mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        icon = Location.getMarkerIcon(activity);

        // Both adapters get one page per category in the same order, so a tab position selects the
        // same category in the card pager, the list pager and getDealCategories().
        cardAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        listAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());

        for (Category category : activity.getDealCategories()) {
            cardAdapter.addFragment(CardFragment.newInstance(category.getId(), Type.DEALS), category.getName());
            listAdapter.addFragment(ListFragment.newInstance(category.getId(), Type.DEALS), category.getName());
        }

        // Called once for deals before any category request is started in onViewCreated.
        AsyncHttpUtils.setListsHttpClient(activity, Type.DEALS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        counterView = view.findViewById(R.id.counter);

        tabLayout = view.findViewById(R.id.tabs);
        cardViewPager = view.findViewById(R.id.card_view);
        listViewPager = view.findViewById(R.id.list_view);

        mapView = view.findViewById(R.id.map_view);
        mapPopupView = view.findViewById(R.id.map_popup);

        setupToolbar(view);
        initViews(view);
        setupViewPagers();

        cardViewPager.setAdapter(cardAdapter);
        tabLayout.setupWithViewPager(cardViewPager);

        // Always opens in card view and stores that mode on the activity, whatever mode was stored
        // there before.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);

        // With an empty category list get(0) throws IndexOutOfBoundsException, which is caught, so
        // empty_layout stays visible and no request is started.
        try {
            Category category = activity.getDealCategories().get(0);

            if (category != null) {
                view.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                category.executeHttpClient(Type.DEALS);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Registers this fragment as each category's listener, so marker events from any category
        // come back to onShowWindow and onHideWindow.
        for (Category category : activity.getDealCategories()) {
            category.setListener(this);
        }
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
        // Closes any open marker popup and restores its marker before the fragment leaves the
        // foreground.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(View view) {
        // Every click on these buttons first closes an open marker popup.
        hideMarkerInfoWindow(popupFragment);

        PopupMenu popupMenu;
        ContextThemeWrapper contextThemeWrapper;

        switch (view.getId()) {
            case R.id.button1:
                // button1 has two roles: in map view it is the location action (switchViewsVisible
                // sets its icon and label for this), otherwise it opens the sort menu.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    if (activity.getDealCategories().size() > tab)
                        activity.getDealCategories().get(tab).onMyLocation();
                } else {
                    contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    popupMenu = new PopupMenu(contextThemeWrapper, view);
                    forceShowIcon(popupMenu);
                    popupMenu.setOnMenuItemClickListener(sortingPopupListener);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_sort_deals, popupMenu.getMenu());
                    popupMenu.show();
                }

                break;
            case R.id.button2:
                contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                popupMenu = new PopupMenu(contextThemeWrapper, view);
                forceShowIcon(popupMenu);
                popupMenu.setOnMenuItemClickListener(viewsVisibleListener);

                // The map option is offered only when the favorites report a location; otherwise
                // the menu without the map entry is used.
                if (activity.getDealFavorites().hasLocation()) {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_views_visible, popupMenu.getMenu());
                } else {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popupMenu.getMenu());
                }

                popupMenu.show();

                break;
            case R.id.filter:
                // The filter sheet opens for the selected tab's category and is skipped when the
                // tab index is past the end of the list.
                if (activity.getDealCategories().size() > tab)
                    bottomSheet.show(getChildFragmentManager(), activity.getDealCategories().get(tab));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite eventFavorite) {
        // Only deal events are handled here; events for other types are ignored.
        if (eventFavorite.getType() != Type.DEALS)
            return;

        // The loop does not stop at the first match, so every deal with the event's id gets the
        // new favorite flag.
        for (Deal deal : activity.getDealFavorites().getDeals()) {
            if (deal.getId() == eventFavorite.getId()) {
                deal.setFavorite(eventFavorite.isFavorite());
            }
        }
    }

    /**
     * Stores the new mode on the activity and closes any popup before changing visibility. The
     * card and list cases attach their adapter and bind the tab bar to that pager, then restore
     * the saved tab. The map case leaves the tab bar bound to the last pager, whose listener then
     * handles tab changes by moving the map to the new category.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        hideMarkerInfoWindow(popupFragment);

        switch (visible) {
            case CARD_VIEW:
                // Rewrites button1's icon and label for the current sort, because map view had
                // replaced them with the location action; this also sorts the categories again.
                setSortViewText(activity.getDealsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);
                cardViewPager.setVisibility(View.VISIBLE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                cardViewPager.setAdapter(cardAdapter);
                tabLayout.setupWithViewPager(cardViewPager);

                if (activity.getDealCategories().size() > tab)
                    cardViewPager.setCurrentItem(tab);

                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case LIST_VIEW:
                setSortViewText(activity.getDealsSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                listViewPager.setAdapter(listAdapter);
                tabLayout.setupWithViewPager(listViewPager);

                if (activity.getDealCategories().size() > tab)
                    listViewPager.setCurrentItem(tab);

                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case MAP_VIEW:
                iconView1.setImageResource(R.drawable.ic_action_location);
                textView1.setText(R.string.actionbar_location);
                iconView2.setImageResource(R.drawable.ic_action_map_view);
                textView2.setText(R.string.actionbar_map_view);
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                // Gives the shared map fragment to the selected category.
                setUpMap();
                ViewUtils.setTabFondStyle(tabLayout);
                break;
        }
    }

    /**
     * Requires popupFragment to be set already; the fragment is added into the map_popup
     * container, which is made visible first.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .add(R.id.map_popup, popupFragment)
                .commit();
    }

    /**
     * Takes the fragment as a parameter because onDismiss passes in the popup that has just been
     * dismissed. Any exception while restoring the marker is printed and ignored, so both fields
     * are still cleared at the end.
     */
    private void hideMarkerInfoWindow(InfoWindow fragment) {
        mapPopupView.setVisibility(View.GONE);

        if (fragment != null && fragment.isVisible())
            fragment.dismiss();

        if (marker != null) {
            try {
                marker.setIcon(icon);
                marker.setZIndex(0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        popupFragment = null;
        marker = null;
    }

    /**
     * Saves the sort on the activity, updates button1's icon and label, and then sorts all deal
     * categories with the new order.
     */
    private void setSortViewText(DealsSort sort) {
        activity.setDealsSort(sort);

        switch (sort) {
            case DEFAULT:
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;
            case ALPHABET:
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
            case BEST_DISCOUNT:
                iconView1.setImageResource(R.drawable.ic_action_sort_discount);
                textView1.setText(R.string.sort_discount);
                break;
        }

        Category.sort(activity, Type.DEALS);
    }

    private void initMenuListeners() {
        // Picking the sort that is already active returns false and does nothing, so the lists are
        // not sorted again.
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getDealsSort() == DealsSort.DEFAULT)
                        return false;

                    setSortViewText(DealsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getDealsSort() == DealsSort.ALPHABET)
                        return false;

                    setSortViewText(DealsSort.ALPHABET);
                    return true;
                case R.id.sort_by_discount:
                    if (activity.getDealsSort() == DealsSort.BEST_DISCOUNT)
                        return false;

                    setSortViewText(DealsSort.BEST_DISCOUNT);
                    return true;
                default:
                    return false;
            }
        };

        // As with sorting, choosing the view that is already shown returns false and skips the
        // rebuild.
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.card_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.CARD_VIEW)
                        return false;

                    switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                    return true;
                case R.id.list_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.LIST_VIEW)
                        return false;

                    switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                    return true;
                case R.id.map_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW)
                        return false;

                    switchViewsVisible(MainActivity.ViewsVisible.MAP_VIEW);

                    return true;
                default:
                    return false;
            }
        };
    }

    /**
     * A single listener serves the search, notifications and menu buttons; the menu button opens
     * the activity's drawer from the start edge.
     */
    private void setupToolbar(View view) {
        drawer = activity.getDrawer();

        View.OnClickListener listener = view1 -> {
            switch (view1.getId()) {
                case R.id.menu:
                    drawer.openDrawer(GravityCompat.START);
                    break;
                case R.id.notifications:
                    activity.notification();
                    break;
                case R.id.search:
                    activity.search();
                    break;
            }
        };

        view.findViewById(R.id.search).setOnClickListener(listener);
        view.findViewById(R.id.notifications).setOnClickListener(listener);
        view.findViewById(R.id.menu).setOnClickListener(listener);
    }

    /**
     * Puts the map fragment into map_view. One page listener is shared by both pagers, so tab
     * stays correct whichever pager drives the tab bar.
     */
    private void setupViewPagers() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_view, mapFragment)
                .commit();

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In map view, changing tabs also hands the map to the newly selected category and
                // closes any popup from the previous one.
                tab = position;

                switch (activity.getVisible()) {
                    case MAP_VIEW:
                        setUpMap();
                        hideMarkerInfoWindow(popupFragment);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        cardViewPager.addOnPageChangeListener(listener);
        listViewPager.addOnPageChangeListener(listener);

        // Each time either pager's adapter is replaced, the tab font style is applied again.
        ViewPager.OnAdapterChangeListener changeListener = (viewPager, oldAdapter, newAdapter) -> ViewUtils.setTabFondStyle(tabLayout);

        cardViewPager.addOnAdapterChangeListener(changeListener);
        listViewPager.addOnAdapterChangeListener(changeListener);
    }

    /**
     * button1, button2 and filter are handled by this fragment's onClick.
     */
    private void initViews(View view) {
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        view.findViewById(R.id.filter).setOnClickListener(this);

        iconView1 = view.findViewById(R.id.image1);
        iconView2 = view.findViewById(R.id.image2);

        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
    }

    /**
     * The size check keeps get(tab) in range; the catch handles an IndexOutOfBoundsException that
     * still gets through.
     */
    private void setUpMap() {
        try {
            if (activity.getDealCategories().size() > tab)
                activity.getDealCategories().get(tab).setMapFragment(mapFragment);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing style resource is printed and skipped, and the rest of the map setup still runs.
     * The empty info window adapter stops the map from drawing its own window, because popups are
     * shown in map_popup instead; the camera then starts at a fixed point at zoom 10.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setInfoWindowAdapter(new NullInfoWindowAdapter());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10f));
    }

    /**
     * Example: a popup for deal A is open and marker B is tapped. marker becomes B, A's popup is
     * dismissed and lastDeal is set to B; then onDismiss opens B's popup and highlights B. When no
     * popup is visible, a new one is created at once. Objects that are not a Deal are ignored, but
     * marker is still replaced.
     */
    @Override
    public void onShowWindow(Object object, Marker mark) {
        marker = mark;

        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();

            if (object instanceof Deal)
                lastDeal = (Deal) object;
        } else {
            if (object instanceof Deal) {
                popupFragment = DealInfoWindow.newInstance((Deal) object, this);
                showMarkerInfoWindow();
            }
        }
    }

    /**
     * Clearing lastDeal stops a pending swap from reopening a popup after this hide.
     */
    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        lastDeal = null;
    }

    /**
     * Opens the deal screen, passing the deal id under the "id" extra.
     */
    @Override
    public void onInfoWindowClick(int id) {
        Intent intent = new Intent(activity, DealActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * With no pending deal, the dismissed popup is simply hidden. Otherwise a popup for the
     * pending deal is shown and the current marker gets the active icon and z-index 1, which puts
     * it above the others. Any exception while doing that is printed and ignored, and lastDeal is
     * then cleared.
     */
    @Override
    public void onDismiss(InfoWindow fragment) {
        if (lastDeal == null) {
            hideMarkerInfoWindow(fragment);
        } else {
            popupFragment = DealInfoWindow.newInstance(lastDeal, this);
            showMarkerInfoWindow();

            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastDeal = null;
        }
    }

    // Uses reflection on the menu's internal popup helper so item icons are shown.
    private void forceShowIcon(PopupMenu popupMenu) {
        // Looks for the declared field named "mPopup" and calls setForceShowIcon(true) on the
        // object it holds. Any failure, such as the field or method not being found, is printed
        // and ignored, and the menu still opens without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();

            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
