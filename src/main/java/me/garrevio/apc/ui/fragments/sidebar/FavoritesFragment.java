/*
 * Runs the favorites screen inside MainActivity: six categories shown as tabs over a card pager, a
 * list pager or one shared map, and the user switches between these from a popup menu. The tab
 * field holds the selected page index. Every sort menu, location action, map load and info-window
 * click acts on the category it selects, so the adapter page order and the 0 to 5 case numbers
 * must stay aligned. The sort choices and the visible mode are stored on the activity. The
 * per-category favorites objects own the data and call back here to show or hide a marker popup.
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
import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.EventActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.ui.activities.SportsActivity;
import me.garrevio.apc.ui.fragments.main.ClubInfoWindow;
import me.garrevio.apc.ui.fragments.main.DealInfoWindow;
import me.garrevio.apc.ui.fragments.main.EventInfoWindow;
import me.garrevio.apc.ui.fragments.main.FavoritesCardFragment;
import me.garrevio.apc.ui.fragments.main.FavoritesListFragment;
import me.garrevio.apc.ui.fragments.main.InfoWindow;
import me.garrevio.apc.ui.fragments.main.SpecialOfferInfoWindow;
import me.garrevio.apc.ui.fragments.main.SportInfoWindow;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.ClubsSort;
import me.garrevio.apc.util.enums.DealsSort;
import me.garrevio.apc.util.enums.EventsSort;
import me.garrevio.apc.util.enums.SpecialOffersSort;
import me.garrevio.apc.util.enums.SportsSort;
import me.garrevio.apc.util.enums.TicketsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Ticket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks from both toolbar buttons and the ready callback of the shared
 * SupportMapFragment. It also listens to info windows, both the category favorites and the popup
 * fragments it creates, so one instance coordinates the pagers, the map and the popups.
 */
public class FavoritesFragment
    extends Fragment
    implements View.OnClickListener, OnMapReadyCallback, Category.InfoWindowListener,
               InfoWindow.OnClickListener {

    /**
     * Both adapters hold the same six categories in the same order, so a tab index names the same
     * category in either pager and carries over when the mode changes.
     */
    private FragmentViewPagerAdapter cardAdapter, listAdapter;
    private TabLayout tabLayout;
    private ViewPager cardViewPager, listViewPager;
    private SupportMapFragment mapFragment;
    /**
     * mapView holds the map fragment. mapPopupView is the container that marker info-window
     * fragments are added into and hidden with.
     */
    private View mapView, mapPopupView;

    private TextView counterView;
    /**
     * iconView1 and textView1 show the current sort, or the location action in map mode. iconView2
     * and textView2 show the current view mode.
     */
    private ImageView iconView1, iconView2;
    private TextView textView1, textView2;

    /**
     * The six sort listeners and the view-mode listener are built once in onCreate and reused for
     * every PopupMenu created on click.
     */
    private PopupMenu.OnMenuItemClickListener specialOffersPopupListener;
    private PopupMenu.OnMenuItemClickListener eventsPopupListener;
    private PopupMenu.OnMenuItemClickListener clubsPopupListener;
    private PopupMenu.OnMenuItemClickListener dealsPopupListener;
    private PopupMenu.OnMenuItemClickListener ticketsPopupListener;
    private PopupMenu.OnMenuItemClickListener sportsPopupListener;
    private PopupMenu.OnMenuItemClickListener viewsVisibleListener;

    private DrawerLayout drawer;
    /**
     * The activity is cast and cached in onCreate and is read by most methods here for data, sort
     * state and the visible mode. The drawer is fetched from it in setupToolbar.
     */
    private MainActivity activity;

    /**
     * marker is the map marker whose popup is open, switched to the active icon. icon is the
     * normal marker icon that hideMarkerInfoWindow puts back.
     */
    private Marker marker;
    private BitmapDescriptor icon;
    /**
     * popupFragment is the popup currently added to mapPopupView, or null.
     */
    private InfoWindow popupFragment;
    /**
     * Holds an item waiting to be shown once the visible popup finishes dismissing. onShowWindow
     * sets it and onDismiss consumes it, so a tap on a second marker replaces the first popup in
     * two steps.
     */
    private Object lastObject;

    /**
     * Selected category page, 0 to 5 in adapter order. It starts at the first page and is changed
     * only by the page-change listener in setupViewPagers.
     */
    private int tab = 0;

    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads the arguments
     * back.
     */
    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so favorite changes arrive for the
        // fragment's whole lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this);
        // The cast requires the host to be MainActivity; every category's favorites, sort state
        // and view mode are reached through it.
        activity = (MainActivity) getActivity();
        // The listeners must exist before any toolbar click builds a popup menu.
        initMenuListeners();
        // One map fragment per fragment instance is shared by all six categories. getMapAsync
        // later calls onMapReady, where the style and the camera are set once.
        mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        icon = Location.getMarkerIcon(activity);
        // The child fragment manager makes this fragment the owner of the pager pages.
        cardAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        listAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        // The order of these calls defines the tab indices used throughout: 0 special offers, 1
        // events, 2 clubs, 3 deals, 4 tickets, 5 sports.
        cardAdapter.addFragment(FavoritesCardFragment.newInstance(Type.SPECIAL_OFFERS),
                                getString(R.string.menu_special_offers));
        cardAdapter
                .addFragment(FavoritesCardFragment.newInstance(Type.EVENTS), getString(R.string.menu_events));
        cardAdapter.addFragment(FavoritesCardFragment.newInstance(Type.CLUBS), getString(R.string.menu_clubs));
        cardAdapter.addFragment(FavoritesCardFragment.newInstance(Type.DEALS), getString(R.string.menu_deals));
        cardAdapter
                .addFragment(FavoritesCardFragment.newInstance(Type.TICKETS), getString(R.string.menu_tickets));
        cardAdapter.addFragment(FavoritesCardFragment.newInstance(Type.SPORTS), getString(R.string.menu_sports));
        // The list adapter repeats the card order exactly, so switching between card and list view
        // keeps the same meaning for tab.
        listAdapter.addFragment(FavoritesListFragment.newInstance(Type.SPECIAL_OFFERS),
                                getString(R.string.menu_special_offers));
        listAdapter.addFragment(FavoritesListFragment.newInstance(Type.EVENTS), getString(R.string.menu_events));
        listAdapter.addFragment(FavoritesListFragment.newInstance(Type.CLUBS), getString(R.string.menu_clubs));
        listAdapter.addFragment(FavoritesListFragment.newInstance(Type.DEALS), getString(R.string.menu_deals));
        listAdapter
                .addFragment(FavoritesListFragment.newInstance(Type.TICKETS), getString(R.string.menu_tickets));
        listAdapter.addFragment(FavoritesListFragment.newInstance(Type.SPORTS), getString(R.string.menu_sports));
        // Prepares a list HTTP client for each category up front. setUpMap later executes only the
        // client of the selected category.
        AsyncHttpUtils.setListsHttpClient(activity, Type.SPECIAL_OFFERS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.EVENTS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.CLUBS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.DEALS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.TICKETS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.SPORTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the default bus would keep delivering events to a destroyed fragment and
        // hold a reference to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must supply every id looked up in onViewCreated, initViews and setupToolbar.
        return inflater.inflate(R.layout.fragment_favorites, container, false);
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
        // setupViewPagers needs the pagers found above, and switchViewsVisible needs the icon and
        // text views from initViews, so these calls must run in this order.
        setupToolbar(view);
        initViews(view);
        setupViewPagers();
        // Attaching the card adapter first gives the tab strip content at once. switchViewsVisible
        // may then move the strip to the list pager or show the map instead.
        cardViewPager.setAdapter(cardAdapter);
        tabLayout.setupWithViewPager(cardViewPager);
        // Restores the mode stored on the activity. This reapplies the selected tab's sort, or in
        // map mode loads the map, so the screen matches the last choice.
        switchViewsVisible(activity.getVisible());
        // These listeners let five category favorites report marker taps and hides back to this
        // fragment through onShowWindow and onHideWindow.
        activity.getSpecialOfferFavorites().setListener(this);
        activity.getEventFavorites().setListener(this);
        activity.getClubFavorites().setListener(this);
        activity.getDealFavorites().setListener(this);
        activity.getSportFavorites().setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the notification badge each time the fragment resumes; the activity fills
        // counterView.
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open marker popup and resets the highlighted marker, so no popup stays
        // attached while the fragment is paused.
        hideMarkerInfoWindow(popupFragment);
    }

    /**
     * Every toolbar click first closes the map popup. button1, or the filter id, opens a sort menu
     * in card or list mode and runs my-location in map mode. button2 opens the view-mode menu.
     */
    @Override
    public void onClick(View view) {
        hideMarkerInfoWindow(popupFragment);
        switch (view.getId()) {
            case R.id.filter:
            case R.id.button1:
                // In map mode button1 carries the location label that switchViewsVisible set, so
                // it recenters the selected category's map instead of sorting.
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    switch (tab) {
                        case 0:
                            activity.getSpecialOfferFavorites().onMyLocation();
                            break;
                        case 1:
                            activity.getEventFavorites().onMyLocation();
                            break;
                        case 2:
                            activity.getClubFavorites().onMyLocation();
                            break;
                        case 3:
                            activity.getDealFavorites().onMyLocation();
                            break;
                        case 4:
                            activity.getTicketFavorites().onMyLocation();
                            break;
                        case 5:
                            activity.getSportFavorites().onMyLocation();
                            break;
                    }
                } else {
                    // The wrapper applies the PopupMenu style. A new menu anchored to the clicked
                    // view is built on every click.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    PopupMenu popupMenu = new PopupMenu(wrapper, view);
                    // Each tab gets its own menu resource and listener. If tab matched no case,
                    // the menu would be shown empty and without a listener.
                    switch (tab) {
                        case 0:
                            popupMenu.setOnMenuItemClickListener(specialOffersPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_special_offers,
                                                                popupMenu.getMenu());
                            break;
                        case 1:
                            popupMenu.setOnMenuItemClickListener(eventsPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_events, popupMenu.getMenu());
                            break;
                        case 2:
                            popupMenu.setOnMenuItemClickListener(clubsPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_clubs, popupMenu.getMenu());
                            break;
                        case 3:
                            popupMenu.setOnMenuItemClickListener(dealsPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_deals, popupMenu.getMenu());
                            break;
                        case 4:
                            popupMenu.setOnMenuItemClickListener(ticketsPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_tickets,
                                                                popupMenu.getMenu());
                            break;
                        case 5:
                            popupMenu.setOnMenuItemClickListener(sportsPopupListener);
                            popupMenu.getMenuInflater().inflate(R.menu.menu_sort_sports, popupMenu.getMenu());
                            break;
                    }
                    popupMenu.show();
                }
                break;
            case R.id.button2:
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                // Forcing icons lets the view-mode menu show each mode's icon beside its title.
                forceShowIcon(popupMenu);
                popupMenu.setOnMenuItemClickListener(viewsVisibleListener);
                popupMenu.getMenuInflater().inflate(R.menu.menu_views_visible, popupMenu.getMenu());
                popupMenu.show();
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread. It finds the item with the event's id in the
     * matching category's favorites and copies the new favorite flag. The loop stops at the first
     * match, so only one item per id changes, and an id that is not found changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite event) {
        switch (event.getType()) {
            case SPECIAL_OFFERS:
                for (SpecialOffer specialOffer : activity.getSpecialOfferFavorites().getSpecialOffers()) {
                    if (specialOffer.getId() == event.getId()) {
                        specialOffer.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
            case EVENTS:
                for (Event gameEvent : activity.getEventFavorites().getEvents()) {
                    if (gameEvent.getId() == event.getId()) {
                        gameEvent.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
            case CLUBS:
                for (Club club : activity.getClubFavorites().getClubs()) {
                    if (club.getId() == event.getId()) {
                        club.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
            case DEALS:
                for (Deal deal : activity.getDealFavorites().getDeals()) {
                    if (deal.getId() == event.getId()) {
                        deal.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
            case TICKETS:
                for (Ticket ticket : activity.getTicketFavorites().getTickets()) {
                    if (ticket.getId() == event.getId()) {
                        ticket.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
            case SPORTS:
                for (Sport sport : activity.getSportFavorites().getSports()) {
                    if (sport.getId() == event.getId()) {
                        sport.setFavorite(event.isFavorite());
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Stores the new mode on the activity, closes the popup, then relabels the toolbar and shows
     * exactly one of the three containers. In card and list modes it reapplies the selected tab's
     * stored sort, which re-sorts that category through Category.sort.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        hideMarkerInfoWindow(popupFragment);
        switch (visible) {
            case CARD_VIEW:
                switch (tab) {
                    case 0:
                        setSortViewText(activity.getSpecialOffersSort());
                        break;
                    case 1:
                        setSortViewText(activity.getEventsSort());
                        break;
                    case 2:
                        setSortViewText(activity.getClubsSort());
                        break;
                    case 3:
                        setSortViewText(activity.getDealsSort());
                        break;
                    case 4:
                        setSortViewText(activity.getTicketsSort());
                        break;
                    case 5:
                        setSortViewText(activity.getSportsSort());
                        break;
                }
                // The card icon and label on button2 show which mode is active.
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);
                cardViewPager.setVisibility(View.VISIBLE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                // The tab strip follows only one pager, so the adapter and the strip are
                // reattached here. This moves the strip back from the list pager when leaving list
                // mode.
                cardViewPager.setAdapter(cardAdapter);
                tabLayout.setupWithViewPager(cardViewPager);
                // Restores the page chosen in the previous mode. For example, tab 3 in list view
                // opens the deals page when switching to cards.
                if (7 > tab) {
                    cardViewPager.setCurrentItem(tab);
                }
                // setupWithViewPager rebuilds the tabs, so their font style is applied again.
                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case LIST_VIEW:
                switch (tab) {
                    case 0:
                        setSortViewText(activity.getSpecialOffersSort());
                        break;
                    case 1:
                        setSortViewText(activity.getEventsSort());
                        break;
                    case 2:
                        setSortViewText(activity.getClubsSort());
                        break;
                    case 3:
                        setSortViewText(activity.getDealsSort());
                        break;
                    case 4:
                        setSortViewText(activity.getTicketsSort());
                        break;
                    case 5:
                        setSortViewText(activity.getSportsSort());
                        break;
                }
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);
                // Every branch sets the visibility of all three containers, so the previous mode
                // never stays on screen.
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                listViewPager.setAdapter(listAdapter);
                tabLayout.setupWithViewPager(listViewPager);
                if (7 > tab) {
                    listViewPager.setCurrentItem(tab);
                }
                ViewUtils.setTabFondStyle(tabLayout);
                break;
            case MAP_VIEW:
                // Map mode swaps the sort label on button1 for the location action, which matches
                // the map branch in onClick.
                iconView1.setImageResource(R.drawable.ic_action_location);
                textView1.setText(R.string.actionbar_location);
                iconView2.setImageResource(R.drawable.ic_action_map_view);
                textView2.setText(R.string.actionbar_map_view);
                cardViewPager.setVisibility(View.GONE);
                listViewPager.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                // The pagers stay attached but hidden, and the tab strip still drives them.
                // setUpMap loads the current tab's category onto the shared map.
                setUpMap();
                ViewUtils.setTabFondStyle(tabLayout);
                break;
        }
    }

    /**
     * The caller must set popupFragment first. commit is asynchronous, so the popup is added on a
     * later pass of the main thread, not within this call.
     */
    private void showMarkerInfoWindow() {
        mapPopupView.setVisibility(View.VISIBLE);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.map_popup, popupFragment)
                .commit();
    }

    /**
     * Takes the popup to dismiss as a parameter so onDismiss can pass the window that just closed,
     * yet it always clears the field and the marker. When nothing is open, both null checks skip
     * and only the container is hidden.
     */
    private void hideMarkerInfoWindow(InfoWindow popupFragment) {
        mapPopupView.setVisibility(View.GONE);
        if (popupFragment != null) {
            // dismiss is called only on a visible popup; a popup that is not showing is just
            // dropped by clearing the field below.
            if (popupFragment.isVisible()) {
                popupFragment.dismiss();
            }
        }
        if (marker != null) {
            // Restores the normal icon and a z-index of 0 on the highlighted marker. Any exception
            // from the marker is logged, so the fields below are still cleared.
            try {
                marker.setIcon(icon);
                marker.setZIndex(0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing both fields lets the next onShowWindow start fresh and keeps a later hide from
        // resetting the same marker again.
        this.popupFragment = null;
        marker = null;
    }

    /**
     * Saves the sort on the activity, shows its icon and label on button1, then re-sorts the
     * category by calling Category.sort with the activity. The sort is stored before that call in
     * each overload below. An enum value without a case keeps the previous label but is still
     * stored and sorted.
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
     * Only the default and alphabetical choices have labels for events.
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

    /**
     * Clubs add an availability ordering, shown with the probability icon.
     */
    private void setSortViewText(ClubsSort sort) {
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

    /**
     * Deals add a discount ordering beside default and alphabetical.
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

    /**
     * Tickets add a price ordering and are re-sorted under Type.TICKETS.
     */
    private void setSortViewText(TicketsSort sort) {
        activity.setTicketsSort(sort);
        switch (sort) {
            case DEFAULT:
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;
            case ALPHABET:
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
            case BEST_PRICE:
                iconView1.setImageResource(R.drawable.ic_action_sort_price);
                textView1.setText(R.string.sort_price);
                break;
        }
        Category.sort(activity, Type.TICKETS);
    }

    /**
     * Sports, like events, label only the default and alphabetical choices.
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

    /**
     * Builds the seven popup listeners. Each one compares the chosen item with the value stored on
     * the activity. On a match it returns false without doing anything. Otherwise it applies the
     * new sort or mode.
     */
    private void initMenuListeners() {
        specialOffersPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    // Example: with DEFAULT stored, picking Default returns false at once. Picking
                    // Alphabet stores ALPHABET, relabels button1 and re-sorts the special offers.
                    if (activity.getSpecialOffersSort() == SpecialOffersSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(SpecialOffersSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getSpecialOffersSort() == SpecialOffersSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(SpecialOffersSort.ALPHABET);
                    return true;
                case R.id.sort_by_ending:
                    if (activity.getSpecialOffersSort() == SpecialOffersSort.ENDING) {
                        return false;
                    }
                    setSortViewText(SpecialOffersSort.ENDING);
                    return true;
            }
            return false;
        };
        eventsPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getEventsSort() == EventsSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(EventsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getEventsSort() == EventsSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(EventsSort.ALPHABET);
                    break;
            }
            return false;
        };
        clubsPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getClubsSort() == ClubsSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(ClubsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getClubsSort() == ClubsSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(ClubsSort.ALPHABET);
                    return true;
                case R.id.sort_by_available:
                    if (activity.getClubsSort() == ClubsSort.MOST_AVAILABLE) {
                        return false;
                    }
                    setSortViewText(ClubsSort.MOST_AVAILABLE);
                    return true;
            }
            return false;
        };
        dealsPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getDealsSort() == DealsSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(DealsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getDealsSort() == DealsSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(DealsSort.ALPHABET);
                    return true;
                case R.id.sort_by_discount:
                    if (activity.getDealsSort() == DealsSort.BEST_DISCOUNT) {
                        return false;
                    }
                    setSortViewText(DealsSort.BEST_DISCOUNT);
                    return true;
            }
            return false;
        };
        ticketsPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getTicketsSort() == TicketsSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(TicketsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getTicketsSort() == TicketsSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(TicketsSort.ALPHABET);
                    return true;
                case R.id.sort_by_price:
                    if (activity.getTicketsSort() == TicketsSort.BEST_PRICE) {
                        return false;
                    }
                    setSortViewText(TicketsSort.BEST_PRICE);
                    return true;
            }
            return false;
        };
        sportsPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default:
                    if (activity.getSportsSort() == SportsSort.DEFAULT) {
                        return false;
                    }
                    setSortViewText(SportsSort.DEFAULT);
                    return true;
                case R.id.sort_by_alphabet:
                    if (activity.getSportsSort() == SportsSort.ALPHABET) {
                        return false;
                    }
                    setSortViewText(SportsSort.ALPHABET);
                    break;
            }
            return false;
        };
        // Choosing the mode already shown returns early. Otherwise the adapter and tabs would be
        // reattached or the map reloaded for no change.
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.card_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.CARD_VIEW) {
                        return false;
                    }
                    switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                    return true;
                case R.id.list_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.LIST_VIEW) {
                        return false;
                    }
                    switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                    return true;
                case R.id.map_view:
                    if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                        return false;
                    }
                    switchViewsVisible(MainActivity.ViewsVisible.MAP_VIEW);
                    return true;
            }
            return false;
        };
    }

    /**
     * Sends the menu, notifications and search buttons to one listener that dispatches on view id.
     * The drawer is read from the activity once and kept in a field.
     */
    private void setupToolbar(View view) {
        drawer = activity.getDrawer();
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.menu:
                    // Gravity.START opens the drawer from the layout's leading edge.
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
        view.findViewById(R.id.search).setOnClickListener(clickListener);
        view.findViewById(R.id.notifications).setOnClickListener(clickListener);
        view.findViewById(R.id.menu).setOnClickListener(clickListener);
    }

    /**
     * Places the shared map fragment in its container. It then installs one page listener and one
     * adapter listener on both pagers, so whichever pager is active drives the same tab state.
     */
    private void setupViewPagers() {
        // replace removes any fragment already in the map container before adding the map
        // fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_view, mapFragment)
                .commit();
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab is updated first, because setSortViewText is chosen by position and
                // setUpMap reads tab.
                tab = position;
                // Any open popup belongs to the previous category's marker, so every page change
                // closes it.
                hideMarkerInfoWindow(popupFragment);
                switch (activity.getVisible()) {
                    case CARD_VIEW:
                    case LIST_VIEW:
                        // Example: moving to position 2 in card view reapplies the stored clubs
                        // sort, which relabels button1 and re-sorts the clubs.
                        switch (position) {
                            case 0:
                                setSortViewText(activity.getSpecialOffersSort());
                                break;
                            case 1:
                                setSortViewText(activity.getEventsSort());
                                break;
                            case 2:
                                setSortViewText(activity.getClubsSort());
                                break;
                            case 3:
                                setSortViewText(activity.getDealsSort());
                                break;
                            case 4:
                                setSortViewText(activity.getTicketsSort());
                                break;
                            case 5:
                                setSortViewText(activity.getSportsSort());
                                break;
                        }
                        break;
                    // In map mode the hidden pager still changes page when a tab is tapped, so
                    // this loads the newly selected category onto the map.
                    case MAP_VIEW:
                        setUpMap();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        cardViewPager.addOnPageChangeListener(pageChangeListener);
        listViewPager.addOnPageChangeListener(pageChangeListener);
        // Reapplies the tab font whenever either pager gets a new adapter.
        ViewPager.OnAdapterChangeListener adapterChangeListener =
                (viewPager, oldAdapter, newAdapter) -> ViewUtils.setTabFondStyle(tabLayout);
        cardViewPager.addOnAdapterChangeListener(adapterChangeListener);
        listViewPager.addOnAdapterChangeListener(adapterChangeListener);
    }

    /**
     * Both toolbar buttons go to onClick. Their icon and text views are kept so switchViewsVisible
     * and the setSortViewText overloads can relabel them.
     */
    private void initViews(View view) {
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        iconView1 = view.findViewById(R.id.image1);
        iconView2 = view.findViewById(R.id.image2);
        textView1 = view.findViewById(R.id.text1);
        textView2 = view.findViewById(R.id.text2);
    }

    /**
     * Hands the shared map fragment to the category selected by tab, and loads its list: in map
     * mode the hidden pagers build no pages, so no page sends the request. An
     * IndexOutOfBoundsException from that call is logged, and the map keeps what it showed before.
     */
    private void setUpMap() {
        try {
            // A tab outside 0 to 5 matches no case, and the map keeps its current content.
            switch (tab) {
                case 0:
                    activity.getSpecialOfferFavorites().setMapFragment(mapFragment);
                    activity.getSpecialOfferFavorites().executeHttpClient(Type.SPECIAL_OFFERS);
                    break;
                case 1:
                    activity.getEventFavorites().setMapFragment(mapFragment);
                    activity.getEventFavorites().executeHttpClient(Type.EVENTS);
                    break;
                case 2:
                    activity.getClubFavorites().setMapFragment(mapFragment);
                    activity.getClubFavorites().executeHttpClient(Type.CLUBS);
                    break;
                case 3:
                    activity.getDealFavorites().setMapFragment(mapFragment);
                    activity.getDealFavorites().executeHttpClient(Type.DEALS);
                    break;
                case 4:
                    activity.getTicketFavorites().setMapFragment(mapFragment);
                    activity.getTicketFavorites().executeHttpClient(Type.TICKETS);
                    break;
                case 5:
                    activity.getSportFavorites().setMapFragment(mapFragment);
                    activity.getSportFavorites().executeHttpClient(Type.SPORTS);
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the shared map is available. A missing style resource is logged and the default
     * style is kept. The built-in location button and the map toolbar are turned off, and
     * NullInfoWindowAdapter is set, because marker details appear as fragments in mapPopupView.
     * The camera starts at a fixed point at zoom 10.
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
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10));
    }

    /**
     * Opens the detail activity for the current tab's category with the clicked item's id. If no
     * case matches, intent stays null and no activity starts.
     */
    @Override
    public void onInfoWindowClick(int id) {
        Intent intent = null;
        try {
            switch (tab) {
                case 0:
                    intent = new Intent(activity, SpecialOfferActivity.class);
                    activity.getSpecialOfferFavorites().setMapFragment(mapFragment);
                    break;
                case 1:
                    intent = new Intent(activity, EventActivity.class);
                    activity.getEventFavorites().setMapFragment(mapFragment);
                    break;
                case 2:
                    intent = new Intent(activity, ClubActivity.class);
                    activity.getClubFavorites().setMapFragment(mapFragment);
                    break;
                case 3:
                    intent = new Intent(activity, DealActivity.class);
                    activity.getDealFavorites().setMapFragment(mapFragment);
                    break;
                case 5:
                    intent = new Intent(activity, SportsActivity.class);
                    break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (intent != null) {
            // The detail activity receives the item id as an int extra under the key "id".
            intent.putExtra("id", id);
            activity.startActivity(intent);
        }
    }

    /**
     * Called when a popup finishes dismissing. With no pending item, the dismissed window is
     * cleaned up and the marker reset. Otherwise the item saved by onShowWindow is shown in a new
     * popup of its type. The marker stored there then gets the active icon and z-index 1, which
     * draws it above the markers left at 0.
     */
    @Override
    public void onDismiss(InfoWindow infoWindow) {
        // Example: tapping marker B while A's popup is open makes onShowWindow store B and dismiss
        // A. This method then builds B's popup. A plain dismissal leaves lastObject null and takes
        // the first branch.
        if (lastObject == null) {
            hideMarkerInfoWindow(infoWindow);
        } else {
            if (lastObject instanceof SpecialOffer) {
                popupFragment = SpecialOfferInfoWindow.newInstance((SpecialOffer) lastObject, this);
                showMarkerInfoWindow();
            } else if (lastObject instanceof Event) {
                popupFragment = EventInfoWindow.newInstance((Event) lastObject, this);
                showMarkerInfoWindow();
            } else if (lastObject instanceof Club) {
                popupFragment = ClubInfoWindow.newInstance((Club) lastObject, this);
                showMarkerInfoWindow();
            } else if (lastObject instanceof Deal) {
                popupFragment = DealInfoWindow.newInstance((Deal) lastObject, this);
                showMarkerInfoWindow();
            } else if (lastObject instanceof Sport) {
                popupFragment = SportInfoWindow.newInstance((Sport) lastObject, this);
                showMarkerInfoWindow();
            }
            // marker was set by the onShowWindow call that stored lastObject. An exception from it
            // is logged, so lastObject is still cleared.
            try {
                marker.setIcon(Location.getActiveMarkerIcon(activity));
                marker.setZIndex(1f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the pending item makes the next dismissal close normally instead of
            // reopening the same item.
            lastObject = null;
        }
    }

    /**
     * Called by a category when a marker is tapped. The marker is recorded first, so a later
     * onDismiss highlights it and a later hide resets it. If a popup is visible, it is only
     * dismissed here, and the object waits in lastObject for onDismiss. Otherwise a popup of the
     * object's type is created and added.
     */
    @Override
    public void onShowWindow(Object object, Marker marker) {
        this.marker = marker;
        if ((popupFragment != null) && popupFragment.isVisible()) {
            popupFragment.dismiss();
            lastObject = object;
        } else if (object instanceof SpecialOffer) {
            popupFragment = SpecialOfferInfoWindow.newInstance((SpecialOffer) object, this);
            showMarkerInfoWindow();
        } else if (object instanceof Event) {
            popupFragment = EventInfoWindow.newInstance((Event) object, this);
            showMarkerInfoWindow();
        } else if (object instanceof Club) {
            popupFragment = ClubInfoWindow.newInstance((Club) object, this);
            showMarkerInfoWindow();
        } else if (object instanceof Deal) {
            popupFragment = DealInfoWindow.newInstance((Deal) object, this);
            showMarkerInfoWindow();
        } else if (object instanceof Sport) {
            popupFragment = SportInfoWindow.newInstance((Sport) object, this);
            showMarkerInfoWindow();
        }
    }

    /**
     * Called by a category to close the popup. It also drops any pending item, so the coming
     * onDismiss takes the plain close branch and does not reopen it.
     */
    @Override
    public void onHideWindow() {
        hideMarkerInfoWindow(popupFragment);
        lastObject = null;
    }

    // Makes the popup's internal helper show item icons, via reflection
    private void forceShowIcon(PopupMenu popupMenu) {
        // Searches PopupMenu's declared fields for the one named mPopup. If none has that name,
        // the loop ends with no change and the menu keeps its default look.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // The helper's runtime class is resolved by name so that getMethod can find
                    // its public setForceShowIcon(boolean).
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                                                      .getClass()
                                                                      .getName());
                    Method setForceIcons = classPopupHelper
                            .getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged, and the menu is still shown by the caller.
            e.printStackTrace();
        }
    }
}
