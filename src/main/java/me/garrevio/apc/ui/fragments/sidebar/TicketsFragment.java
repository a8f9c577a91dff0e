/*
 * Hosts the tickets screen: a toolbar, two action buttons and three child containers holding a
 * list fragment, a card fragment and a map fragment for Type.TICKETS. onCreate builds the child
 * fragments and menu listeners and reads the shared Category from MainActivity. onViewCreated then
 * binds views, attaches the children and starts the category's HTTP load. The current view mode
 * and sort order live on MainActivity, not here. Each mode or sort change writes back to the
 * activity before this fragment updates its button icons and labels. Favorite toggles arriving
 * over EventBus are copied onto the activity's ticket favorites list.
 */
package me.garrevio.apc.ui.fragments.sidebar;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.main.CardFragment;
import me.garrevio.apc.ui.fragments.main.ListFragment;
import me.garrevio.apc.util.AsyncHttpUtils;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.TicketsSort;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.NullInfoWindowAdapter;
import me.garrevio.apc.widgets.view.Ticket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private PopupMenu.OnMenuItemClickListener sortingPopupListener, viewsVisibleListener;
    private ImageView iconView1, iconView2;
    private TextView textView1, textView2, counterView;
    private View mapView, cardView, listView;
    private Fragment listFragment, cardFragment;

    private Category category;
    private MainActivity activity;
    private DrawerLayout drawer;

    /**
     * Attaches an empty arguments Bundle so callers always get a fragment with non-null arguments.
     */
    public static TicketsFragment newInstance() {
        TicketsFragment fragment = new TicketsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The order matters: activity must be assigned before getTicketCategory, and mapFragment,
     * listFragment and cardFragment must exist before onViewCreated attaches them in setupViews.
     * getMapAsync is requested here, so onMapReady fires once the map fragment is attached and its
     * map is ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, not onDestroyView, so favorite events are handled
        // even while no view exists; onMessageEvent touches only activity data, not views.
        EventBus.getDefault().register(this);
        activity = (MainActivity) getActivity();
        initMenuListeners();
        mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        category = activity.getTicketCategory();
        // Both children get -1 as their first argument together with Type.TICKETS.
        listFragment = ListFragment.newInstance(-1, Type.TICKETS);
        cardFragment = CardFragment.newInstance(-1, Type.TICKETS);
        AsyncHttpUtils.setListsHttpClient(activity, Type.TICKETS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tickets, container, false);
    }

    /**
     * View fields must be bound (lines below and initViews) before switchViewsVisible, which
     * writes to iconView1/2 and textView1/2 and to the three containers.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        counterView = view.findViewById(R.id.counter);
        listView = view.findViewById(R.id.list_view);
        cardView = view.findViewById(R.id.card_view);
        mapView = view.findViewById(R.id.map_view);
        setupToolbar(view);
        initViews(view);
        setupViews();
        // Every new view starts in card mode, whatever mode the activity held before.
        switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
        category.executeHttpClient(Type.TICKETS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the badge reflects notifications read on other screens.
        activity.getNotificationsCount(counterView);
    }

    /**
     * button1 does one of two things: in map mode it asks the category to move to the user's
     * location; otherwise it opens the sort menu. button2 always opens the view-mode menu, whose
     * resource offers no map entry.
     */
    @Override
    public void onClick(View view) {
        PopupMenu popup;
        ContextThemeWrapper wrapper;
        switch (view.getId()) {
            case R.id.button1 : {
                if (activity.getVisible() == MainActivity.ViewsVisible.MAP_VIEW) {
                    category.onMyLocation();
                } else {
                    wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                    popup = new PopupMenu(wrapper, view);
                    // Only the sort menu forces icons to show; the view-mode popup below does not.
                    forceShowIcon(popup);
                    popup.setOnMenuItemClickListener(sortingPopupListener);
                    popup.getMenuInflater().inflate(R.menu.menu_sort_tickets, popup.getMenu());
                    popup.show();
                }
                break;
            }
            case R.id.button2 : {
                wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                popup = new PopupMenu(wrapper, view);
                popup.setOnMenuItemClickListener(viewsVisibleListener);
                popup.getMenuInflater().inflate(R.menu.menu_views_visible_without_map, popup.getMenu());
                popup.show();
                break;
            }
        }
    }

    /**
     * Delivered on the main thread. Every ticket whose id matches is updated, since the loop does
     * not stop at the first match; events for other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite event) {
        if (event.getType() != Type.TICKETS) {
            return;
        }
        for (Ticket ticket : activity.getTicketFavorites().getTickets()) {
            if (ticket.getId() == event.getId()) {
                ticket.setFavorite(event.isFavorite());
            }
        }
    }

    /**
     * Stores the mode on the activity first so later reads of getVisible agree with what is shown.
     * Any value other than LIST_VIEW, including MAP_VIEW, falls to the default branch and shows
     * the card container, so the map container stays hidden on both paths.
     */
    private void switchViewsVisible(MainActivity.ViewsVisible visible) {
        activity.setVisible(visible);
        switch (visible) {
            case LIST_VIEW : {
                // Re-applying the current sort here also re-runs Category.sort on each mode
                // switch.
                setSortViewText(activity.getTicketsSort());
                iconView2.setImageResource(R.drawable.ic_action_list_view);
                textView2.setText(R.string.actionbar_list_view);
                cardView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                break;
            }
            default : {
                setSortViewText(activity.getTicketsSort());
                iconView2.setImageResource(R.drawable.ic_action_card_view);
                textView2.setText(R.string.actionbar_card_view);
                cardView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the sort on the activity, updates the button1 icon and label, then re-sorts the ticket
     * data through Category.sort. For example, picking price sets BEST_PRICE, shows the price icon
     * and text, and sorts.
     */
    private void setSortViewText(TicketsSort sort) {
        activity.setTicketsSort(sort);
        switch (sort) {
            case ALPHABET : {
                iconView1.setImageResource(R.drawable.ic_action_sort_alphabet);
                textView1.setText(R.string.sort_alphabet);
                break;
            }
            case BEST_PRICE : {
                iconView1.setImageResource(R.drawable.ic_action_sort_price);
                textView1.setText(R.string.sort_price);
                break;
            }
            case DEFAULT : {
                iconView1.setImageResource(R.drawable.ic_action_sort_default);
                textView1.setText(R.string.sort_default);
                break;
            }
        }
        // Runs for every sort value, after the activity already holds the new sort.
        Category.sort(activity, Type.TICKETS);
    }

    /**
     * Each listener returns false without acting when the chosen item matches the current state.
     * This avoids a redundant re-sort or view swap; ids not listed also return false.
     */
    private void initMenuListeners() {
        sortingPopupListener = item -> {
            switch (item.getItemId()) {
                case R.id.sort_default : {
                    if (activity.getTicketsSort() == TicketsSort.DEFAULT) {
                        return false;
                    }
                    TicketsFragment.this.setSortViewText(TicketsSort.DEFAULT);
                    return true;
                }
                case R.id.sort_by_alphabet : {
                    if (activity.getTicketsSort() == TicketsSort.ALPHABET) {
                        return false;
                    }
                    TicketsFragment.this.setSortViewText(TicketsSort.ALPHABET);
                    return true;
                }
                case R.id.sort_by_price : {
                    if (activity.getTicketsSort() == TicketsSort.BEST_PRICE) {
                        return false;
                    }
                    TicketsFragment.this.setSortViewText(TicketsSort.BEST_PRICE);
                    return true;
                }
            }
            return false;
        };
        viewsVisibleListener = item -> {
            switch (item.getItemId()) {
                case R.id.card_view : {
                    if (activity.getVisible() == MainActivity.ViewsVisible.CARD_VIEW) {
                        return false;
                    }
                    TicketsFragment.this.switchViewsVisible(MainActivity.ViewsVisible.CARD_VIEW);
                    return true;
                }
                case R.id.list_view : {
                    if (activity.getVisible() == MainActivity.ViewsVisible.LIST_VIEW) {
                        return false;
                    }
                    TicketsFragment.this.switchViewsVisible(MainActivity.ViewsVisible.LIST_VIEW);
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * The same click listener serves all three toolbar buttons and tells them apart by view id.
     * The search case is last, so it needs no break.
     */
    private void setupToolbar(View view) {
        drawer = activity.getDrawer();
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.menu : {
                    drawer.openDrawer(Gravity.START);
                    break;
                }
                case R.id.notifications : {
                    activity.notification();
                    break;
                }
                case R.id.search : {
                    activity.search();
                }
            }
        };
        view.findViewById(R.id.search).setOnClickListener(clickListener);
        view.findViewById(R.id.notifications).setOnClickListener(clickListener);
        view.findViewById(R.id.menu).setOnClickListener(clickListener);
    }

    /**
     * Each child goes into its own container through a separate transaction; replace swaps out any
     * fragment already there.
     */
    private void setupViews() {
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

    /**
     * A missing style resource is only logged, and the map is still configured below. The built-in
     * location button, map toolbar and default info windows are turned off, and the camera starts
     * at a fixed point at zoom level 10.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_map));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setInfoWindowAdapter(new NullInfoWindowAdapter());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.198561, 55.279603), 10));
    }

    /**
     * Looks through the runtime PopupMenu class's declared fields for one named "mPopup". It reads
     * that object and calls its public setForceShowIcon(true) by reflection so menu icons appear.
     * Any failure, such as the field or method being absent, is logged, and the popup then shows
     * without icons.
     */
    private void forceShowIcon(PopupMenu popupMenu) {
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
