/*
 * Tests favourites from a card and on the Favorites screen, and a section's map view. A heart tap
 * marks a card at once and is confirmed against the server with favoriteOnServer; the Favorites
 * tabs list the member's favourite ids per type; a favourite hidden by a tag becomes rows without
 * a name; a recycled card row still reports the tapped item's id; and a member with none sees the
 * empty layout. The map tests check markers, the info window with its dial and open actions, tags
 * hiding markers, the map mode carrying over to Favorites and the location action centring the
 * camera. card finds a named card on the current page, favorites turns a list into sorted
 * favourite ids, and FavoriteIds records ids posted on the default EventBus.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.garrevio.apc.network.HttpClient;
import me.garrevio.apc.network.Param;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.ui.fragments.main.SpecialOfferInfoWindow;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Ticket;

/** Job 13 (favourites from a card and the Favorites screen) and job 27 (a section's map view). */
public class FavoritesMapTest extends AppTest {

    @Test
    public void heartOnACardAddsAFavouriteAndASecondTapRemovesIt() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        View heart = card(section(main).getView().findViewById(R.id.card_view), "Trattoria Pasta Night").findViewById(R.id.favorite);
        heart.performClick();
        // The heart is selected right after the tap, before the server has replied.
        assertTrue(heart.isSelected());
        // The server's deals list must now mark item 102 as a favourite.
        waitFor("server favourite", () -> favoriteOnServer("deals/get_list", 102));

        main.findViewById(R.id.nav_favorites).performClick();
        settle();
        ViewPager tabs = section(main).getView().findViewById(R.id.card_view);
        // Tabs 1 to 5 are visited one by one so every Favorites tab loads its list; the wait below
        // then requires the sport, ticket and deal tabs to reach MAIN.
        for (int tab = 1; tab < 6; tab++) {
            tabs.setCurrentItem(tab);
            settle();
        }
        waitFor("favourites", () -> main.getSportFavorites().getAction() == Action.MAIN
                && main.getTicketFavorites().getAction() == Action.MAIN && main.getDealFavorites().getAction() == Action.MAIN);
        // Back on the first tab, whose card is tapped again below.
        tabs.setCurrentItem(0);
        // favorites keeps only items flagged favourite and sorts their ids, so the server's list
        // order does not matter.
        assertEquals("[101, 102]", favorites(main.getSpecialOfferFavorites().getSpecialOffers(), SpecialOffer::isFavorite, SpecialOffer::getId));
        assertEquals("[401]", favorites(main.getEventFavorites().getEvents(), Event::isFavorite, Event::getId));
        assertEquals("[501]", favorites(main.getClubFavorites().getClubs(), Club::isFavorite, Club::getId));
        assertEquals("[202]", favorites(main.getDealFavorites().getDeals(), Deal::isFavorite, Deal::getId));
        assertEquals("[601]", favorites(main.getTicketFavorites().getTickets(), Ticket::isFavorite, Ticket::getId));
        assertEquals("[701]", favorites(main.getSportFavorites().getSports(), Sport::isFavorite, Sport::getId));

        // The card is looked up again on the Favorites screen, a different view from the heart
        // tapped above.
        View again = card(section(main).getView().findViewById(R.id.card_view), "Trattoria Pasta Night").findViewById(R.id.favorite);
        again.performClick();
        waitFor("removed on the server", () -> !favoriteOnServer("deals/get_list", 102));
        settle();
        // After removal only 101 stays among the special-offer favourites.
        assertEquals("[101]", favorites(main.getSpecialOfferFavorites().getSpecialOffers(), SpecialOffer::isFavorite, SpecialOffer::getId));
    }

    /** A favourite that a tag of its section hides is a spacer on the Favorites screen, not a blank card. */
    @Test
    public void favouriteHiddenByATagIsNoCard() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // The clubs section must load first, so its tag dialog has tags to offer.
        main.findViewById(R.id.nav_clubs).performClick();
        waitFor("clubs", () -> main.getClubFavorites().getAction() == Action.MAIN);
        click(section(main).getView(), R.id.filter);
        settle();
        // Courts hides Marina Sports Club, the member's only favourite club.
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout)).getChildAt(2).performClick();
        // The tag chosen in the clubs section still applies when the Favorites screen shows clubs.
        main.findViewById(R.id.nav_favorites).performClick();
        settle();
        ViewPager tabs = section(main).getView().findViewById(R.id.card_view);
        tabs.setCurrentItem(2);
        settle();
        // getChildAt(2) relies on the pager's children being in tab order, tab 2 being clubs.
        RecyclerView clubs = tabs.getChildAt(2).findViewById(R.id.recycler);
        assertEquals(4, clubs.getChildCount());
        // Four rows, none with a name view: the hidden favourite is shown only as spacer rows, the
        // case card skips with its null check.
        for (int i = 0; i < 4; i++) assertNull(clubs.getChildAt(i).findViewById(R.id.name));
    }

    @Test
    public void heartOnACardReusedBeforeTheReplyNamesTheTappedItem() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // The spy is registered before the tap so the favourite event posted with the reply is
        // recorded.
        FavoriteIds spy = new FavoriteIds();
        EventBus.getDefault().register(spy);
        ViewPager pager = section(main).getView().findViewById(R.id.card_view);
        View card = card(pager, "Trattoria Pasta Night");
        RecyclerView recycler = (RecyclerView) card.getParent();
        // The brunch card's adapter position, used below to rebind the tapped row to another item.
        int brunch = recycler.getChildAdapterPosition(card(pager, "2-for-1 Seafood Brunch"));
        card.findViewById(R.id.favorite).performClick();
        recycler.setLayoutFrozen(true);   // no layout pass puts the row back before the reply
        recycler.getAdapter().bindViewHolder(recycler.getChildViewHolder(card), brunch);   // reused for the brunch
        assertEquals("2-for-1 Seafood Brunch", text(card, R.id.name));
        // The wait condition is any recorded event; the spy is unregistered right after so later
        // posts do not reach it.
        waitFor("reply", () -> !spy.ids.isEmpty());
        EventBus.getDefault().unregister(spy);
        // Only 102, the tapped item, even though the row now shows the brunch; an id read from the
        // rebound row would give the brunch's id instead.
        assertEquals("[102]", spy.ids.toString());
    }

    @Test
    public void memberWithoutFavouritesSeesTheEmptyView() throws Exception {
        // The partner account is used as one with no favourites.
        MainActivity main = startSignedIn(PARTNER, PARTNER_PASSWORD);
        main.findViewById(R.id.nav_favorites).performClick();
        settle();
        View page = ((ViewPager) section(main).getView().findViewById(R.id.card_view)).getChildAt(0);
        // The first Favorites tab's state must be EMPTY, with the empty layout shown and the list
        // hidden.
        assertEquals(Action.EMPTY, main.getSpecialOfferFavorites().getAction());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void mapViewMarksEachLocatedItemItsInfoWindowOpensTheItemAndTagsHideMarkers() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = section(main);
        views(section, R.id.map_view);
        // The first special-offer category owns the map being checked.
        SpecialOfferCategory dining = main.getSpecialOfferCategories().get(0);
        GoogleMap map = dining.getGoogleMap();
        assertNotNull("no map", map);
        // Two markers, one per located item of the category.
        assertEquals(2, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // Coordinates are compared with a 1e-9 tolerance, as doubles.
        assertEquals(25.08, marker.getPosition().latitude, 1e-9);
        assertEquals(55.14, marker.getPosition().longitude, 1e-9);
        assertEquals("2-for-1 Seafood Brunch", marker.getTitle());

        // A marker click followed by settle puts the info window fragment into the map_popup
        // container.
        map.clickMarker(marker);
        settle();
        Fragment window = section.getChildFragmentManager().findFragmentById(R.id.map_popup);
        assertTrue(String.valueOf(window), window instanceof SpecialOfferInfoWindow);
        assertEquals("2-for-1 Seafood Brunch", text(window.getView(), R.id.name));
        assertEquals("Marina Walk, Dubai Marina", text(window.getView(), R.id.address));
        assertEquals(View.VISIBLE, section.getView().findViewById(R.id.map_popup).getVisibility());

        click(window.getView(), R.id.phone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The dial intent's data keeps the phone number as its scheme-specific part.
        assertEquals("+971 4 111 1111", dial.getData().getSchemeSpecificPart());
        // The marker is clicked again and the popup fragment looked up afresh before tapping its
        // main view.
        map.clickMarker(marker);
        settle();
        window = section.getChildFragmentManager().findFragmentById(R.id.map_popup);
        click(window.getView(), R.id.main);
        settle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialOfferActivity.class.getName(), open.getComponent().getClassName());
        // The marker titled as the brunch opens special offer 101.
        assertEquals(101, open.getIntExtra("id", 0));

        click(section.getView(), R.id.filter);
        settle();
        // The tag is the first child of the layout inside the dialog's second section, expected to
        // read Brunch.
        View brunch = ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.main))
                .getChildAt(1).findViewById(R.id.layout)).getChildAt(0);
        assertEquals("Brunch", ((android.widget.TextView) brunch).getText().toString());
        brunch.performClick();
        // Filtering hides markers rather than removing them: both stay on the map, marker 0
        // visible and marker 1 not.
        assertTrue(map.getMarkers().get(0).isVisible());
        assertFalse(map.getMarkers().get(1).isVisible());
    }

    /** The map mode carries over to Favorites; a tab whose list arrives after its map gets its markers then. */
    @Test
    public void favouritesMapMarksAListThatArrivesAfterTheMap() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // Map mode is turned on in the first section before moving to Favorites, where it must
        // still be on.
        views(section(main), R.id.map_view);
        main.findViewById(R.id.nav_favorites).performClick();
        settle();
        View favorites = section(main).getView();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.map_view).getVisibility());
        // The special-offer favourites map carries exactly one marker.
        assertEquals(1, main.getSpecialOfferFavorites().getGoogleMap().getMarkers().size());

        ((ViewPager) favorites.findViewById(R.id.card_view)).setCurrentItem(2);
        // The club list can arrive after its map is ready, so the markers only appear once the
        // list lands.
        waitFor("club markers", () -> main.getClubFavorites().getGoogleMap().getMarkers().size() == 1);
        assertEquals(25.076, main.getClubFavorites().getGoogleMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        // Only the favourite event is marked, not every event of the list.
        ((ViewPager) favorites.findViewById(R.id.card_view)).setCurrentItem(1);
        waitFor("event markers", () -> main.getEventFavorites().getGoogleMap().getMarkers().size() > 0);
        // Exactly one marker, the favourite event, even though the event tab's list holds more.
        assertEquals(1, main.getEventFavorites().getGoogleMap().getMarkers().size());
    }

    @Test
    public void locationActionCentresTheMapOnTheDevice() throws Exception {
        // Granted before the main screen starts, so location can be read from the first start.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2);
        here.setLongitude(55.27);
        here.setTime(System.currentTimeMillis());
        // Feeds the fix through the shadow location manager; settle lets the app receive it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        settle();

        Fragment section = section(main);
        views(section, R.id.map_view);
        // button1 is the location action in the map view.
        click(section.getView(), R.id.button1);
        GoogleMap map = main.getSpecialOfferCategories().get(0).getGoogleMap();
        assertEquals(25.2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(55.27, map.getCameraPosition().target.longitude, 1e-9);
        Marker me = main.getMyLocationMarker();
        // The device marker carries the title "member_apc" and must be one of the map's own
        // markers.
        assertEquals("member_apc", me.getTitle());
        assertTrue(map.getMarkers().contains(me));
    }

    //==============================================================================================

    /** The card with the given name on the pager's current page. */
    private View card(ViewPager pager, String name) {
        // Settled first so the current page's rows are laid out before they are searched.
        settle();
        // Only the page at the pager's current item is searched, so callers must select the tab
        // first.
        RecyclerView recycler = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View card = recycler.getChildAt(i);
            View nameView = card.findViewById(R.id.name);
            // Spacer rows have no name view, so they are skipped rather than read.
            if (nameView != null && text(card, R.id.name).equals(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * E.g. items 102 and 101 both flagged favourite give "[101, 102]" whatever their order in the
     * list; an empty list gives "[]".
     */
    private static <T> String favorites(List<T> items, Function<T, Boolean> isFavorite, Function<T, Integer> id) {
        List<Integer> ids = new ArrayList<>();
        for (T item : items) if (isFavorite.apply(item)) ids.add(id.apply(item));
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    /** Records the ids of the favourite events posted while it is registered. */
    public static class FavoriteIds {
        /**
         * Appended on each post while registered; the test reads it after unregistering.
         */
        final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void on(EventFavorite event) {
            // Records only the id, which the test compares with the tapped card's item.
            ids.add(event.getId());
        }
    }

    /** Whether the server's list for the signed-in member marks the item as a favourite. */
    private boolean favoriteOnServer(String list, int id) {
        try {
            List<Param> params = new ArrayList<>();
            // Uses the member's token from the test server, so the list returned is the member's
            // own.
            params.add(new Param("token", server.tokenFor(MEMBER)));
            // The anonymous HttpClient ignores progress and length callbacks; post returns the
            // whole response, which is parsed at once.
            HttpClient.Response response = new HttpClient() {
                @Override public void onProgress(int progress) {}
                @Override public void onLength(int length) {}
            }.post("https://members.example/api/" + list, params);
            // data.items maps each group to an array of items, so every array is scanned for the
            // id.
            JSONObject items = new JSONObject(response.getResponse()).getJSONObject("data").getJSONObject("items");
            for (java.util.Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                JSONArray array = items.getJSONArray(keys.next());
                for (int i = 0; i < array.length(); i++) {
                    // The first item with the id decides; favourite is stored as 1 for marked
                    // items, and any other value counts as not marked.
                    if (array.getJSONObject(i).getInt("id") == id) return array.getJSONObject(i).getInt("favorite") == 1;
                }
            }
            // An id in none of the arrays fails the test rather than counting as not a favourite.
            throw new AssertionError("no item " + id);
        } catch (Exception e) {
            // Network and JSON failures are wrapped into an AssertionError; the AssertionError
            // thrown above is an Error, not an Exception, so it passes this catch unwrapped.
            throw new AssertionError(e);
        }
    }
}
