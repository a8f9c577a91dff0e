/*
 * Exercises each drawer section against the test server. Each test signs in, reaches a section
 * with open(), or with section(main) for the special offers shown first, and for server-loaded
 * sections waits until the category reports Action.MAIN. It then drives the toolbar's sort menu,
 * view menu and filter sheet, and checks both the category models held by MainActivity and the
 * views. Sorting reorders the lists the categories return. Filtering keeps every item and changes
 * only isVisible, which the visible() helper reads. names() turns lists into bracketed strings so
 * that each check is a single equality.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.util.categories.DealCategory;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Ticket;
import me.garrevio.apc.widgets.dialog.SpecialOffersBottomSheet;

/** Jobs 5-11: the seven sections, from the drawer, with their tabs, views, sorts and filters. */
public class SectionsTest extends AppTest {

    @Test
    public void specialOffersFillEveryTabSortByEndingAndFilterByTag() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = section(main);
        List<SpecialOfferCategory> tabs = main.getSpecialOfferCategories();
        assertEquals("[2-for-1 Seafood Brunch, Trattoria Pasta Night]", names(tabs.get(0).getSpecialOffers(), SpecialOffer::getName));
        assertEquals("40 days left", tabs.get(0).getSpecialOffers().get(0).getDuration());   // ends 40 days from today
        assertEquals("[Hot Stone Massage 30% Off, Sunrise Yoga Pass]", names(tabs.get(1).getSpecialOffers(), SpecialOffer::getName));
        // The section's counter shows 2, matching the two offers listed above.
        assertEquals("2", text(section.getView(), R.id.counter));

        sort(section, R.id.sort_by_ending);
        // The list is read again after the sort and now starts with the offer that has already
        // ended, so ending-soonest puts past offers first.
        assertEquals("[Sunrise Yoga Pass, Hot Stone Massage 30% Off]", names(tabs.get(1).getSpecialOffers(), SpecialOffer::getName));
        assertEquals("Ended", tabs.get(1).getSpecialOffers().get(0).getDuration());   // ended two days ago

        Dialog sheet = filterSheet(section);
        // Each filter is rendered as its title followed by its tag texts in layout order, as the
        // filters() helper builds it.
        assertEquals("[Cuisine: Italian Seafood Asian, Meal: Brunch Dinner]", filters(sheet).toString());
        tag(sheet, "Seafood").performClick();
        // Clicking Seafood leaves Trattoria Pasta Night in the tab's list but no longer visible.
        assertEquals("[2-for-1 Seafood Brunch]", names(visible(tabs.get(0).getSpecialOffers(), SpecialOffer::isVisible), SpecialOffer::getName));
    }

    @Test
    public void newsListsTheServersItemsAndSortsByName() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_news);
        waitFor("news", () -> main.getNewsCategory().getAction() == Action.MAIN);
        // The news card adapter must hold all three server items once the category reaches MAIN.
        assertEquals(3, main.getNewsCategory().getCardAdapter().getItemCount());
        sort(section, R.id.sort_by_alphabet);
        assertEquals("[Annual members' regatta results, New partner clubs announced, Summer opening hours]",
                names(main.getNewsCategory().getNewsList(), n -> n.getName()));
    }

    @Test
    public void eventsSortByNameAndBackToTheServersOrder() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_events);
        waitFor("events", () -> main.getEventCategory().getAction() == Action.MAIN);
        sort(section, R.id.sort_by_alphabet);
        assertEquals("[Beach Volleyball Cup, Gala Night]", names(main.getEventCategory().getEvents(), e -> e.getName()));
        // sort_default must bring back the server's order, with Gala Night first, so the category
        // keeps the order it received alongside the sorted one.
        sort(section, R.id.sort_default);
        assertEquals("[Gala Night, Beach Volleyball Cup]", names(main.getEventCategory().getEvents(), e -> e.getName()));
    }

    @Test
    public void clubsFillEveryTabSortByMostAvailableAndFilterByTag() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_clubs);
        List<ClubCategory> tabs = main.getClubCategories();
        // The wait is on tab 1, but tab 0 is read straight after it as well.
        waitFor("clubs", () -> tabs.get(1).getAction() == Action.MAIN);
        assertEquals("[Marina Sports Club, Palm Tennis Centre]", names(tabs.get(0).getClubs(), Club::getName));
        assertEquals("[Coral Bay Beach Club, Windward Sailing Club]", names(tabs.get(1).getClubs(), Club::getName));
        sort(section, R.id.sort_by_available);
        // sort_by_available reorders within tab 1 only; the two clubs swap places.
        assertEquals("[Windward Sailing Club, Coral Bay Beach Club]", names(tabs.get(1).getClubs(), Club::getName));

        Dialog sheet = filterSheet(section);
        assertEquals("[Facilities: Pool Gym Courts]", filters(sheet).toString());
        tag(sheet, "Courts").performClick();
        // Courts belongs only to Palm Tennis Centre in tab 0, so Marina Sports Club becomes
        // invisible.
        assertEquals("[Palm Tennis Centre]", names(visible(tabs.get(0).getClubs(), Club::isVisible), Club::getName));
    }

    @Test
    public void dealsFillEveryTabSortByBestDiscountAndFilterByTag() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_deals);
        List<DealCategory> tabs = main.getDealCategories();
        waitFor("deals", () -> tabs.get(1).getAction() == Action.MAIN);
        assertEquals("[Harbour Bean Cafe, Dune Bakery]", names(tabs.get(0).getDeals(), Deal::getName));
        sort(section, R.id.sort_by_discount);
        // sort_by_discount reorders each tab on its own: tab 0 swaps, and tab 1 is then checked in
        // its post-sort order.
        assertEquals("[Dune Bakery, Harbour Bean Cafe]", names(tabs.get(0).getDeals(), Deal::getName));
        assertEquals("[Paper Lantern Books, Gadget Souk]", names(tabs.get(1).getDeals(), Deal::getName));

        Dialog sheet = filterSheet(section);
        assertEquals("[Style: Coffee Bakery]", filters(sheet).toString());
        tag(sheet, "Coffee").performClick();
        assertEquals("[Harbour Bean Cafe]", names(visible(tabs.get(0).getDeals(), Deal::isVisible), Deal::getName));
    }

    @Test
    public void ticketsShowFromPriceAndSortByPrice() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_tickets);
        waitFor("tickets", () -> main.getTicketCategory().getAction() == Action.MAIN);
        // sort_by_price orders cheapest first, which the prices below confirm: 40 before 90.
        sort(section, R.id.sort_by_price);
        assertEquals("[Open-air Cinema, Summer Concert, Desert Marathon Entry]", names(main.getTicketCategory().getTickets(), Ticket::getName));
        // The card view's first child is the page; its recycler holds the ticket cards in the
        // sorted order.
        RecyclerView cards = ((ViewGroup) section.getView().findViewById(R.id.card_view)).getChildAt(0).findViewById(R.id.recycler);
        // The price text uses the form "From <price> AED".
        assertEquals("From 40 AED", text(cards.getChildAt(0), R.id.price));
        assertEquals("From 90 AED", text(cards.getChildAt(1), R.id.price));
    }

    @Test
    public void sportsListTheServersItemsInCardsAndList() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = open(main, R.id.nav_sports);
        waitFor("sports", () -> main.getSportCategory().getAction() == Action.MAIN);
        assertEquals("[Padel League, Sunday Cycling Group]", names(main.getSportCategory().getSports(), s -> s.getName()));
        views(section, R.id.list_view);
        assertEquals(View.VISIBLE, section.getView().findViewById(R.id.list_view).getVisibility());
        // In list view the sports are served by a separate list adapter, which must hold both
        // items.
        assertEquals(2, main.getSportCategory().getListAdapter().getItemCount());
    }

    /** The card, list and map views: the toolbar menu shows exactly one, and button1 follows it. */
    @Test
    public void viewsMenuShowsOneViewAtATime() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = section(main);
        View root = section.getView();
        // Each call is followed by assertShown, which requires the other two views to be GONE, not
        // merely INVISIBLE.
        views(section, R.id.map_view);
        assertShown(root, R.id.map_view);
        // In map view button1's text1 reads the location label; in list view it shows the current
        // sort's label.
        assertEquals(main.getString(R.string.actionbar_location), text(root, R.id.text1));
        views(section, R.id.list_view);
        assertShown(root, R.id.list_view);
        assertEquals(main.getString(R.string.sort_default), text(root, R.id.text1));
        views(section, R.id.card_view);
        assertShown(root, R.id.card_view);
    }

    /** Unreachable server: the error view; try again once it answers: the items. */
    @Test
    public void errorViewAndTryAgainReload() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // Set after sign-in, so only later requests, starting with the events load, go to port 1
        // on the loopback address, where the test expects nothing to answer.
        System.setProperty("apc.server", "http://127.0.0.1:1");
        Fragment section = open(main, R.id.nav_events);
        View page = section.getView().findViewById(R.id.card_view);
        waitFor("error", () -> main.getEventCategory().getAction() == Action.ERROR);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout).getVisibility());
        // The error view replaces the recycler, which must be GONE rather than left empty behind
        // it.
        assertEquals(View.GONE, page.findViewById(R.id.recycler).getVisibility());

        // Pointing back at the test server before try_again makes the retry succeed; the reload
        // must then bring back both events.
        System.setProperty("apc.server", server.baseUrl());
        click(page, R.id.try_again);
        waitFor("events", () -> main.getEventCategory().getAction() == Action.MAIN);
        assertEquals(View.GONE, page.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recycler).getVisibility());
        assertEquals(2, main.getEventCategory().getCardAdapter().getItemCount());
    }

    /** A list the server refuses (authorised, status 0): the error view, not a spinner for good. */
    @Test
    public void refusedListShowsTheErrorView() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // Every request from here on is answered with this body: authorised but with status 0. The
        // category must still reach ERROR.
        answerEveryRequest("{\"auth\":1,\"status\":0,\"message\":\"Refused\"}");
        open(main, R.id.nav_events);
        waitFor("error", () -> main.getEventCategory().getAction() == Action.ERROR);
    }

    /** A tag no item of the tab has: the empty view; unselecting it brings the items back. */
    @Test
    public void tagWithoutItemsShowsTheEmptyView() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        Fragment section = section(main);
        // Page 0 of the card view, which belongs to the first special offers tab.
        View page = ((ViewGroup) section.getView().findViewById(R.id.card_view)).getChildAt(0);
        Dialog sheet = filterSheet(section);
        tag(sheet, "Asian").performClick();
        // No offer in tab 0 has the Asian tag, so the tab's action becomes EMPTY and its empty
        // layout shows.
        assertEquals(Action.EMPTY, main.getSpecialOfferCategories().get(0).getAction());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_layout).getVisibility());
        // A second click on the same tag unselects it, so tags toggle and both offers come back
        // visible.
        tag(sheet, "Asian").performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.recycler).getVisibility());
        assertEquals(2, visible(main.getSpecialOfferCategories().get(0).getSpecialOffers(), SpecialOffer::isVisible).size());
    }

    /** A filter sheet that the system restores has no tab to filter, so it closes and does not crash. */
    @Test
    public void restoredFilterSheetCloses() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // Built with the no-argument constructor, as the fragment manager does on restore, so the
        // sheet has no tab. The settle lets both the show and the sheet's own dismissal run before
        // the lookup by its tag.
        new SpecialOffersBottomSheet().show(main.getSupportFragmentManager(), "Dining");
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Dining"));
    }

    //==============================================================================================

    private Fragment open(MainActivity main, int navId) {
        main.findViewById(navId).performClick();
        // Lets the section's fragment transaction finish before section(main) looks up the current
        // fragment.
        settle();
        return section(main);
    }

    /** Clicks button1 (the sort menu) and chooses the item through the listener the menu gets. */
    private void sort(Fragment section, int itemId) throws Exception {
        click(section.getView(), R.id.button1);
        choose(section, "sortingPopupListener", itemId);
    }

    private Dialog filterSheet(Fragment section) {
        click(section.getView(), R.id.filter);
        // Settling first lets the sheet be shown. If the click showed nothing, getLatestDialog
        // would return an older dialog or null.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Each filter of the sheet as "title: tag tag". */
    private static List<String> filters(Dialog sheet) {
        // Expects one child of R.id.main per filter, each with a R.id.title and a R.id.layout of
        // tag TextViews. For example, "Cuisine" with tags Italian, Seafood and Asian gives
        // "Cuisine: Italian Seafood Asian". A filter with no tags gives "Title:".
        ViewGroup main = sheet.findViewById(R.id.main);
        List<String> filters = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            View filter = main.getChildAt(i);
            StringBuilder s = new StringBuilder(text(filter, R.id.title)).append(":");
            ViewGroup tags = filter.findViewById(R.id.layout);
            for (int j = 0; j < tags.getChildCount(); j++) s.append(' ').append(((TextView) tags.getChildAt(j)).getText());
            filters.add(s.toString());
        }
        return filters;
    }

    private static View tag(Dialog sheet, String name) {
        ViewGroup main = sheet.findViewById(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            ViewGroup tags = main.getChildAt(i).findViewById(R.id.layout);
            for (int j = 0; j < tags.getChildCount(); j++) {
                // Returns the first tag whose text matches exactly, searching across all filters
                // in order.
                if (((TextView) tags.getChildAt(j)).getText().toString().equals(name)) return tags.getChildAt(j);
            }
        }
        // Failing with the tag's name makes a missing tag fail the test clearly instead of with a
        // null view later.
        throw new AssertionError("no tag " + name);
    }

    private static void assertShown(View root, int shown) {
        for (int id : new int[]{R.id.card_view, R.id.list_view, R.id.map_view}) {
            // Exactly one of the three views is VISIBLE; the other two must be GONE.
            assertEquals(id == shown ? View.VISIBLE : View.GONE, root.findViewById(id).getVisibility());
        }
    }

    private static <T> List<T> visible(List<T> items, Function<T, Boolean> isVisible) {
        List<T> list = new ArrayList<>();
        // Keeps the original order. A null from isVisible would throw when unboxed.
        for (T item : items) if (isVisible.apply(item)) list.add(item);
        return list;
    }

    private static <T> String names(List<T> items, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(name.apply(item));
        // List.toString gives "[a, b]", the form every assertion compares with; an empty list
        // gives "[]".
        return names.toString();
    }
}
