/*
 * Covers the detail screens: an offer opened from a home card, its tab titles, the details tab
 * linking to its club and the club's offer card leading back, a favourite flipped on one screen
 * and seen on a fresh load, and the error layout each detail screen shows for an id the server
 * does not know. A second test checks that phone and email taps start dial and mail intents and
 * are each reported to the server once, that a ticket's price tab links to its venue, and that
 * news and sports screens load. A third builds the tab fragments from minimal JSON and checks they
 * show only what they have. The helpers open, page, titles and cardNamed load a screen, select a
 * pager tab, list tab titles and find a card by its name.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import me.garrevio.apc.ui.activities.ClubActivity;
import me.garrevio.apc.ui.activities.DealActivity;
import me.garrevio.apc.ui.activities.EventActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.NewsActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.ui.activities.SportsActivity;
import me.garrevio.apc.ui.activities.TicketActivity;
import me.garrevio.apc.ui.fragments.main.ClubDetails;
import me.garrevio.apc.ui.fragments.main.ClubOffers;
import me.garrevio.apc.ui.fragments.main.DealDetails;
import me.garrevio.apc.ui.fragments.main.DealOffers;
import me.garrevio.apc.ui.fragments.main.MapFragment;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;

/** Job 12: the detail screens load their item, show its tabs, report taps and link to each other. */
public class DetailsTest extends AppTest {

    @Test
    public void anOfferCardOpensTheOfferWhichLinksToItsClubWhoseOfferCardLeadsBack() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        ViewPager cards = main.findViewById(R.id.card_view);
        // The home list lives in the first fragment of the main card pager's adapter, so its
        // recycler is reached through that fragment's view.
        RecyclerView home = ((FragmentViewPagerAdapter) cards.getAdapter()).getItem(0).getView().findViewById(R.id.recycler);
        waitFor("offer cards", () -> home.getChildCount() > 0);
        // cardNamed fails with an AssertionError if no laid-out row carries the name.
        View card = cardNamed(home, "Trattoria Pasta Night");
        click(card, R.id.main);
        SpecialOfferActivity offer = startNext(main, SpecialOfferActivity.class);
        waitFor("offer", () -> offer.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertEquals("Trattoria Pasta Night", text(offer, R.id.name));
        // titles joins the pager's titles in tab order, so this also fixes the order: offers
        // first, map last.
        assertEquals("[OFFERS, DETAILS, MAP]", titles(offer));

        // Tab 1 is DETAILS, per the titles asserted above.
        View details = page(offer, 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tags_layout).getVisibility());
        assertFalse(text(details, R.id.category).isEmpty());
        click(details, R.id.go_to);
        ClubActivity club = startNext(offer, ClubActivity.class);
        waitFor("club", () -> club.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertEquals("Marina Sports Club", text(club, R.id.name));
        // The club's first tab lists its special offers; tapping the same offer there must start
        // offer 102 again.
        click(cardNamed(page(club, 0).findViewById(R.id.recycler_special), "Trattoria Pasta Night"), R.id.main);
        assertEquals(102, startNext(club, SpecialOfferActivity.class).getIntent().getIntExtra("id", 0));

        // The current favourite state is read from the screen's intent extra, the same place the
        // flip is observed below.
        boolean favourite = offer.getIntent().getBooleanExtra("favorite", false);
        click(offer.findViewById(android.R.id.content), R.id.favorite);
        waitFor("favourite flipped", () -> offer.getIntent().getBooleanExtra("favorite", false) != favourite);
        // A fresh screen for offer 102 must show the flipped state; the default passed is the old
        // value, so a missing extra fails the assertion too.
        assertEquals(!favourite, open(SpecialOfferActivity.class, 102).getIntent().getBooleanExtra("favorite", favourite));

        // An item the server does not know leaves the screen without data, on the error layout.
        for (Class<? extends Activity> type : Arrays.asList(SpecialOfferActivity.class, NewsActivity.class,
                EventActivity.class, ClubActivity.class, DealActivity.class, TicketActivity.class, SportsActivity.class)) {
            // Id 999 is one the server does not know, per the comment above; each type is built
            // with the same "id" extra the other tests use.
            Activity unknown = Robolectric.buildActivity(type, new Intent(app(), type).putExtra("id", 999)).setup().get();
            waitFor("unknown " + type.getSimpleName(), () -> unknown.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
            // The data layout must stay hidden, not just sit under the error layout.
            assertEquals(View.GONE, unknown.findViewById(R.id.data).getVisibility());
        }
    }

    @Test
    public void addressAndContactTapsAreReportedAndTicketPricesLinkToTheVenue() throws Exception {
        signIn(MEMBER, MEMBER_PASSWORD);
        DealActivity venue = open(DealActivity.class, 201);
        assertEquals("Harbour Bean Cafe", text(venue, R.id.name));
        assertEquals("[OFFERS, DETAILS, MAP]", titles(venue));
        View details = page(venue, 1);
        assertEquals("https://harbourbean.example", text(details, R.id.website));
        // The first address row of the details tab holds both the phone and the email buttons.
        View address = ((RecyclerView) details.findViewById(R.id.recycler_address)).getChildAt(0);
        click(address, R.id.phone);
        // getNextStartedActivity consumes the intent, so the next assertion reads the email tap's
        // intent and not the dial intent again.
        assertEquals(Intent.ACTION_DIAL, shadowOf(venue).getNextStartedActivity().getAction());
        click(address, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(venue).getNextStartedActivity().getAction());
        // server.clicks is given a click key and the item id; each must equal exactly 1, so a tap
        // reported twice fails as surely as one never reported.
        waitFor("clicks reported", () -> server.clicks("venue_phone", "201") == 1 && server.clicks("venue_email", "201") == 1);

        TicketActivity ticket = open(TicketActivity.class, 601);
        assertEquals("Summer Concert", text(ticket, R.id.name));
        View prices = page(ticket, 0);
        assertTrue(((RecyclerView) prices.findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        // The go_to button on the ticket's prices tab must start the venue's DealActivity with the
        // venue's id 201.
        click(prices, R.id.go_to);
        Intent parent = shadowOf(ticket).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(201, parent.getIntExtra("id", 0));

        assertEquals("New partner clubs announced", text(open(NewsActivity.class, 301), R.id.name));
        SportsActivity sport = open(SportsActivity.class, 701);
        assertEquals("Padel League", text(sport, R.id.name));
        // A sport's first tab carries the phone button, which must start a dial intent and be
        // reported under the sport's own key and id.
        click(page(sport, 0), R.id.phone);
        assertEquals(Intent.ACTION_DIAL, shadowOf(sport).getNextStartedActivity().getAction());
        waitFor("contact click reported", () -> server.clicks("sport_phone", "701") == 1);
    }

    @Test
    public void tabsOfADetailWithoutItsItemTagsOrListsShowWhatTheyHave() {
        // A bare AppCompatActivity hosts the fragments, so they run without any detail screen
        // around them.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An empty item with one ticket: the club offers tab should show the ticket section and
        // hide the special-offer section.
        Fragment offers = ClubOffers.newInstance("{\"item\":{},\"tickets\":[{\"ticket_id\":601}]}");
        for (Fragment tab : new Fragment[]{offers, ClubOffers.newInstance("{}"), DealOffers.newInstance("{}"),
                DealOffers.newInstance("{\"item\":{}}"), ClubDetails.newInstance("{}", "[]", "[]"),
                DealDetails.newInstance("{}", "[]", "[]"), MapFragment.newInstance(Type.CLUBS, "{\"locations\":[{}]}")})
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Only the first fragment is inspected; the others pass by being added without an
        // exception.
        assertEquals(View.GONE, offers.getView().findViewById(R.id.special_layout).getVisibility());
        assertEquals(View.VISIBLE, offers.getView().findViewById(R.id.ticket_layout).getVisibility());
    }

    /**
     * Only rows the recycler has laid out are searched, so the card must be on screen.
     */
    private static View cardNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.name).equals(name)) return list.getChildAt(i);
        throw new AssertionError("no card " + name);
    }

    /**
     * Builds the screen with the "id" extra, requires its data layout to become visible, then
     * settles so any follow-up work after loading has run before the caller reads views.
     */
    private <T extends Activity> T open(Class<T> type, int id) {
        T activity = Robolectric.buildActivity(type, new Intent(app(), type).putExtra("id", id)).setup().get();
        waitFor(type.getSimpleName() + " " + id, () -> activity.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        settle();
        return activity;
    }

    static View page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Switching without smooth scrolling and then idling the main looper lets the pager create
        // the tab's fragment view before getView is read below.
        pager.setCurrentItem(index, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((FragmentViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static String titles(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        StringBuilder out = new StringBuilder();
        // No separator before the first title, ", " before each later one, e.g. three tabs give
        // "OFFERS, DETAILS, MAP".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.append(i == 0 ? "" : ", ").append(pager.getAdapter().getPageTitle(i));
        return "[" + out + "]";
    }
}
