/*
 * Shows the app's special offers in one of three modes, switched from a popup menu: a swipeable
 * card pager, a list pager, or a map. Each category from the host activity gets one card page and
 * one list page, and the shared `tab` index picks the same category in either pager and on the
 * map. Map marker taps arrive through the category listener. They show an InfoWindow child
 * fragment in a popup container, and `marker`, `popupFragment` and `lastSpecialOffer` track which
 * marker is selected. The sort order and the visible mode are kept on the activity. Favorite
 * changes arrive over EventBus.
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
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.ui.fragments.main.SpecialOfferInfoWindow;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.SpecialOffersSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.dialog.SpecialOffersBottomSheet;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.SpecialOffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialOffersFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, Category.InfoWindowListener, InfoWindow.OnClickListener {
    private MainActivity activity;
    private DrawerLayout drawer;
    private View mapView, mapPopupView;
    /**
     * Index of the selected category page, shared by both pagers and the map; every use first
     * checks it against the category count.
     */
    private int tab = 0;
    private TextView counterView, textView1, textView2;
    private ImageView iconView1, iconView2;
    private TabLayout tabLayout;
    private ViewPager cardViewPager, listViewPager;
    private FragmentViewPagerAdapter cardAdapter, listAdapter;
    private SupportMapFragment mapFragment;
    private SpecialOffersBottomSheet bottomSheet;
    /**
     * Marker whose popup is open; restored to the normal icon and cleared by hideMarkerInfoWindow.
     */
    private Marker marker;
    private BitmapDescriptor icon;
    private InfoWindow popupFragment;
    /**
     * Offer to show as soon as the popup being dismissed reports onDismiss; null means the
     * dismissal should just close the popup.
     */
    private SpecialOffer lastSpecialOffer;
    private PopupMenu.OnMenuItemClickListener sortingPopupListener, viewsVisibleListener;

    public static SpecialOffersFragment newInstance() {
        SpecialOffersFragment fragment = new SpecialOffersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so favorite events reach this fragment for its
        // whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        activity = (MainActivity) getActivity();
        bottomSheet = new SpecialOffersBottomSheet();
        initMenuListeners();
        mapFragment = new SupportMapFragment();
        // The map fragment is built once per fragment instance; onMapReady runs once the map is
        // ready, whether or not the map mode is visible.
        mapFragment.getMapAsync(this);
        icon = Location.getMarkerIcon(activity);
        cardAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        listAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        // Pages are added in category order to both adapters, so a page position is also an index
        // into getSpecialOfferCategories().
        for (Category category : activity.getSpecialOfferCategories()) {
            cardAdapter.addFragment(CardFragment.newInstance(category.getId(), Type.SPECIAL_OFFERS), category.getName());
            listAdapter.addFragment(ListFragment.newInstance(category.getId(), Type.SPECIAL_OFFERS), category.getName());
        }
        AsyncHttpUtils.setListsHttpClient(activity, Type.SPECIAL_OFFERS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_offers, container, false);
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
        // initViews must run before switchViewsVisible, which writes to iconView1/textView1.
        // setupViewPagers also commits the map fragment into its container.
        setupToolbar(view);
        initViews(view);
        setupViewPagers();
        cardViewPager.setAdapter(cardAdapter);
        tabLayout.setupWithViewPager(cardViewPager);
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
        // With no categories, get(0) throws and is caught, so the empty layout stays visible and
        // nothing is fetched; otherwise only the first category loads here.
        try {
            Category category = activity.getSpecialOfferCategories().get(0);
            if (category != null) {
                view.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                category.executeHttpClient(Type.SPECIAL_OFFERS);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Every category reports marker show/hide events back to this fragment.
        for (Category category : activity.getSpecialOfferCategories()) {
            category.setListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setHomeVisible(true);
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.setHomeVisible(false);
        // Closes any open map popup so it isn't left attached while the fragment is paused.
        hideMarkerInfoWindow(popupFragment);
    }

    @Override
    public void onClick(View view) {
        // Any toolbar button click first closes the map popup and resets the selected marker.
        hideMarkerInfoWindow(popupFragment);
        switch (view.getId()) {
            case R.id.filter:
                if (activity.getSpecialOfferCategories().size() > tab) {
                    bottomSheet.show(getChildFragmentManager(), activity.getSpecialOfferCategories().get(tab));
                }
                break;
            case R.id.button1:
                // The same button means two things. In map mode it recentres the current category
                // on the user's location; otherwise it opens the sort menu.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    if (activity.getSpecialOfferCategories().size() > tab) {
                        activity.getSpecialOfferCategories().get(tab).onMyLocation();
                    }
                }
                else {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, view);
                    forceShowIcon(popup);
                    popup.setOnMenuItemClickListener(sortingPopupListener);
                    popup.getMenuInflater().inflate(R.menu.menu_sort_special_offers, popup.getMenu());
                    popup.show();
                }
                break;
            case R.id.button2:
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);
                forceShowIcon(popup);
                popup.setOnMenuItemClickListener(viewsVisibleListener);
                // The map option is offered only when the favorites object reports a location;
                // otherwise the menu without the map entry is used.
                if (activity.getSpecialOfferFavorites().hasLocation()) {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible, popup.getMenu());
                }
                else {
                    popup.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popup.getMenu());
                }
                popup.show();
                break;
        }
    }

    /**
     * Delivered on the main thread. Only special-offer events are handled, and every favorite
     * offer whose id matches gets the new flag, so duplicates are all updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite event) {
        if (event.getType() != Type.SPECIAL_OFFERS) {
            return;
        }
        for (SpecialOffer offer : activity.getSpecialOfferFavorites().getSpecialOffers()) {
            if (offer.getId() == event.getId()) {
                offer.setFavorite(event.isFavorite());
            }
        }
    }

    /**
     * Stores the mode on the activity, then closes the popup before changing views. Card and list
     * modes reattach their adapter and retarget the tab strip, then restore the saved tab. Map
     * mode leaves the tab strip on the last pager, so tab taps still reach the shared page
     * listener.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        hideMarkerInfoWindow(popupFragment);
        switch (visible) {
            case CARD_VIEW:
                // Re-applying the current sort also re-runs Category.sort, so each switch into
                // card view re-sorts the data.
                setSortViewText(activity.getSpecialOffersSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);
                cardViewPager.setVisibility(View.VISIBLE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                cardViewPager.setAdapter(cardAdapter);
                tabLayout.setupWithViewPager(cardViewPager);
                if (activity.getSpecialOfferCategories().size() > tab) {
                    cardViewPager.setCurrentItem(tab);
                }
                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case LIST_VIEW:
                setSortViewText(activity.getSpecialOffersSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                listViewPager.setAdapter(listAdapter);
                tabLayout.setupWithViewPager(listViewPager);
                if (activity.getSpecialOfferCategories().size() > tab) {
                    listViewPager.setCurrentItem(tab);
                }
                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case MAP_VIEW:
                // In map mode, button1 becomes the location button, so its sort label is replaced
                // here.
                iconView1.setImageResource(R.drawable.ic_action_location);
                textView1.setText(R.string.actionbar_location);
                iconView2.setImageResource(R.drawable.ic_action_map_view);
                textView2.setText(R.string.actionbar_map_view);
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                setUpMap();
                ViewUtils.setTabFondStyle(tabLayout);
                break;
        }
    }

    /**
     * Callers must assign popupFragment first; it is added into the map_popup container, which is
     * made visible.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().add(R.id.map_popup, popupFragment).commit();
    }

    /**
     * Resets all popup state: hides the container, dismisses the popup if shown, and gives the
     * marker back its normal icon at z-index 0. Any marker exception is printed and ignored. Both
     * references are nulled afterwards, so the next marker tap builds a new popup.
     */
    private void hideMarkerInfoWindow(InfoWindow fragment) {
        mapPopupView.setVisibility(View.GONE);
        if (fragment != null) {
            if (fragment.isVisible()) {
                fragment.dismiss();
            }
        }
        if (marker != null) {
            try {
                marker.setIcon(icon);
                marker.setZIndex(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        popupFragment = null;
        marker = null;
    }

    /**
     * Saves the sort on the activity, updates button1's icon and label, then re-sorts special
     * offers through Category.sort.
     */
    private void setSortViewText(SpecialOffersSort sort) {
        activity.setSpecialOffersSort(sort);
        switch (sort) {
            case DEFAULT:
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;
            case ALPHABET:
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
            case ENDING:
                iconView1.setImageResource(R.drawable.ic_action_sort_time);
                textView1.setText(R.string.sort_ending_soon);
                break;
        }
        Category.sort(activity, Type.SPECIAL_OFFERS);
    }

    /**
     * Each menu choice acts and returns true only when it changes the current sort or view;
     * choosing the current option returns false and does nothing.
     */
    private void initMenuListeners() {
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getSpecialOffersSort() != SpecialOffersSort.DEFAULT) {
                        setSortViewText(SpecialOffersSort.DEFAULT);
                        return true;
                    }
                    return false;
                case R.id.sort_by_alphabet:
                    if (activity.getSpecialOffersSort() != SpecialOffersSort.ALPHABET) {
                        setSortViewText(SpecialOffersSort.ALPHABET);
                        return true;
                    }
                    return false;
                case R.id.sort_by_ending:
                    if (activity.getSpecialOffersSort() != SpecialOffersSort.ENDING) {
                        setSortViewText(SpecialOffersSort.ENDING);
                        return true;
                    }
                    return false;
            }
            return false;
        };
        // Switching to the mode already shown is ignored, so views and adapters are not reset
        // needlessly.
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.card_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.CARD_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                        return true;
                    }
                    return false;
                case R.id.list_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.LIST_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                        return true;
                    }
                    return false;
                case R.id.map_view:
                    if (activity.getVisible() != MainActivity.ViewsVisible.MAP_VIEW) {
                        switchViewsVisible(MainActivity.ViewsVisible.MAP_VIEW);
                        return true;
                    }
                    return false;
            }
            return false;
        };
    }

    private void setupToolbar(View view) {
        drawer = activity.getDrawer();
        // One listener is shared by the three toolbar buttons and routes on view id.
        View.OnClickListener listener = view1 -> {
            switch (view1.getId()) {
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
        view.findViewById(R.id.search).setOnClickListener(listener);
        view.findViewById(R.id.notifications).setOnClickListener(listener);
        view.findViewById(R.id.menu).setOnClickListener(listener);
    }

    private void setupViewPagers() {
        // replace puts the same map fragment into the map container, whatever that container held
        // before.
        getChildFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commit();
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing.
            }

            // Both pagers share this listener and it keeps `tab` in sync. In map mode it also
            // hands the map to the newly selected category and closes any popup from the previous
            // one.
            @Override
            public void onPageSelected(int position) {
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
                // Do nothing.
            }
        };
        cardViewPager.addOnPageChangeListener(listener);
        listViewPager.addOnPageChangeListener(listener);
        // Each time switchViewsVisible sets an adapter, the tab strip's font style is applied
        // again.
        ViewPager.OnAdapterChangeListener adapterChangeListener = (viewPager, oldAdapter, newAdapter) -> ViewUtils.setTabFondStyle(tabLayout);
        cardViewPager.addOnAdapterChangeListener(adapterChangeListener);
        listViewPager.addOnAdapterChangeListener(adapterChangeListener);
    }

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
     * Passes the shared map fragment to the category at the current tab; a bad index is both
     * guarded and caught.
     */
    private void setUpMap() {
        try {
            if (activity.getSpecialOfferCategories().size() > tab) {
                activity.getSpecialOfferCategories().get(tab).setMapFragment(mapFragment);
            }
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The style comes from a raw resource and a missing resource is only logged. Default buttons
     * are turned off, and NullInfoWindowAdapter replaces the map's own info window, leaving the
     * popup fragment in its place. The camera starts at fixed coordinates with zoom 10.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10.0f));
    }

    /**
     * Tapping a marker while a popup is visible is a two-step handover. For example, with offer
     * A's popup open, a tap on marker B sets marker to B, dismisses A and stores B in
     * lastSpecialOffer, and onDismiss then opens B's popup. If the tapped object is not a
     * SpecialOffer, the popup is only dismissed.
     */
    @Override
    public void onShowWindow(Object object, Marker marker) {
        this.marker = marker;
        if (popupFragment != null && popupFragment.isVisible()) {
            popupFragment.dismiss();
            if (object instanceof SpecialOffer) {
                lastSpecialOffer = (SpecialOffer) object;
            }
        }
        else {
            if (object instanceof SpecialOffer) {
                popupFragment = SpecialOfferInfoWindow.newInstance((SpecialOffer) object, this);
                showMarkerInfoWindow();
            }
        }
    }

    /**
     * Clearing lastSpecialOffer keeps a dismissal that is still pending from reopening a popup.
     */
    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        lastSpecialOffer = null;
    }

    /**
     * Opens the detail screen for the tapped offer, passing its id under the "id" extra.
     */
    @Override
    public void onInfoWindowClick(int specialOfferId) {
        Intent intent = new Intent(activity, SpecialOfferActivity.class);
        intent.putExtra("id", specialOfferId);
        activity.startActivity(intent);
    }

    /**
     * Called when a popup closes. A pending offer reopens a popup for it and highlights the
     * current marker with the active icon at z-index 1; with no pending offer the popup state is
     * reset completely.
     */
    @Override
    public void onDismiss(InfoWindow fragment) {
        if (lastSpecialOffer == null) {
            hideMarkerInfoWindow(fragment);
        }
        else {
            popupFragment = SpecialOfferInfoWindow.newInstance(lastSpecialOffer, this);
            showMarkerInfoWindow();
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that a later dismissal of this new popup closes it normally instead of
            // reopening it.
            lastSpecialOffer = null;
        }
    }

    // Makes the popup menu show item icons through its internal popup helper.
    private void forceShowIcon(PopupMenu popupMenu) {
        try {
            // Looks for a declared field named mPopup and calls its setForceShowIcon(true) by
            // reflection. If no such field exists the loop ends with nothing changed. Any
            // reflection failure is printed and the menu just shows without icons.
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
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
