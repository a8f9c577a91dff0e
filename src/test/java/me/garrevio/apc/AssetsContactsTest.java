/*
 * Checks the assets section's two tabs and the contacts page opened from the drawer, against the
 * members server and, in one test, against replies handed straight to each tab's request client.
 * The details tab must show the description; the outstation tab lists groups whose club rows start
 * hidden, expand on a tap, and are rebuilt when a row is rebound. Unsuccessful or malformed
 * replies must leave the error layout visible. The contacts page lists several phone numbers,
 * dials the chosen one, and reloads through its try-again button after a failed connection.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.login.ContactsFragment;
import me.garrevio.apc.ui.fragments.main.AssetFragment;

/** Jobs 20 and 21: the assets' details and outstation tabs, and the contacts from the main drawer. */
public class AssetsContactsTest extends AppTest {

    @Test
    public void assetsShowTheDescriptionAndExpandableOutstationGroups() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        open(main, R.id.nav_assets, AssetFragment.class);
        View details = page(main, 0);
        // The description arrives asynchronously; matching only its start keeps the check
        // independent of the rest of the text.
        waitFor("description", () -> text(details, R.id.assetDescription).startsWith("Your membership includes"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.main_layout).getVisibility());

        View outstation = page(main, 1);
        RecyclerView groups = outstation.findViewById(R.id.recycler);
        waitFor("groups", () -> groups.getAdapter().getItemCount() == 2);
        // idleFor advances the main looper's clock by a second so delayed work posted on the main
        // thread runs before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View europe = groups.getChildAt(0);
        assertEquals("Outstation clubs: Europe", text(europe, R.id.name));
        ViewGroup clubs = europe.findViewById(R.id.body);
        // Europe has two clubs, each added as its own child of the body.
        assertEquals(2, clubs.getChildCount());
        assertEquals("Thames Rowing Club, London", text(clubs.getChildAt(0), R.id.name));
        assertEquals(View.GONE, clubs.getVisibility());
        click(europe, R.id.name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on the group name shows the body; the second idleFor lets any delayed work from
        // the click finish first.
        assertEquals(View.VISIBLE, clubs.getVisibility());

        groups.getAdapter().bindViewHolder(groups.getChildViewHolder(europe), 1);   // the row reused for Asia
        // Asia has one club, so the count must drop from 2 to 1; if the old rows were kept it
        // would be 3.
        assertEquals(1, clubs.getChildCount());
        assertEquals("Harbour Club, Singapore", text(clubs.getChildAt(0), R.id.name));
    }

    @Test
    public void anUnsuccessfulOrMalformedAssetsReplyShowsTheErrorLayout() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        open(main, R.id.nav_assets, AssetFragment.class);
        List<Fragment> tabs = section(main).getChildFragmentManager().getFragments();
        // Waiting for the outstation content means the server's own reply has been handled, so it
        // cannot arrive after and overwrite the injected replies.
        waitFor("outstation", () -> tabs.get(1).getView().findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        // Each tab gets a reply that passes the auth check but has status 0.
        for (Fragment tab : tabs) reply(tab, "{\"auth\":1,\"status\":0}");
        for (Fragment tab : tabs) assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.error_layout).getVisibility());
        reply(tabs.get(1), "{\"auth\":1,\"status\":1,\"data\":[]}");
        // First an empty data array, then a group with only a name; after the last, the outstation
        // tab must still show its error layout.
        reply(tabs.get(1), "{\"auth\":1,\"status\":1,\"data\":[{\"name\":\"Europe\"}]}");
        assertEquals(View.VISIBLE, tabs.get(1).getView().findViewById(R.id.error_layout).getVisibility());
    }

    /** Hands a reply to the tab's request client as if the server had sent it. */
    private static void reply(Fragment tab, String json) throws Exception {
        // The private field is read by its name, httpClient, so renaming it in the fragment breaks
        // this helper; onSuccess then runs on the test thread with code 200, without any network.
        Field field = tab.getClass().getDeclaredField("httpClient");
        field.setAccessible(true);
        ((AsyncHttpClient) field.get(tab)).onSuccess(json, 200);
    }

    @Test
    public void contactsFromTheMainDrawerShowTheirRowsAndDial() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        View contacts = open(main, R.id.nav_contacts, ContactsFragment.class);
        waitFor("contacts", () -> text(contacts, R.id.title).equals("Contact us"));
        assertEquals("1 Example Road, Dubai", text(contacts, R.id.address_text));
        // Both numbers appear on one label, one per line.
        assertEquals("+971 4 000 0000\n+971 4 000 0009", text(contacts, R.id.phone_text));
        assertEquals("info@club.example", text(contacts, R.id.email_text));
        assertEquals("https://club.example", text(contacts, R.id.web_text));
        assertEquals("Sun-Thu 09:00-18:00", text(contacts, R.id.date_text));

        click(contacts, R.id.phone);
        // With more than one number, tapping the phone row opens a chooser dialog; the latest
        // dialog is that chooser.
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getCount());
        numbers.performItemClick(null, 1, 1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number; ending in 0009 shows the second
        // entry, position 1, was used.
        assertTrue(dial.getData().toString().endsWith("0009"));
    }

    /** No connection: the error view; its try-again button loads the page once the server answers. */
    @Test
    public void contactsTryAgainReloadsThePage() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // Nothing is expected to listen on port 1 of the local host, so the contacts request fails
        // to connect.
        System.setProperty("apc.server", "http://127.0.0.1:1");
        View contacts = open(main, R.id.nav_contacts, ContactsFragment.class);
        waitFor("error view", () -> contacts.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The real server address is restored before try-again, so the retry reaches it.
        System.setProperty("apc.server", server.baseUrl());
        click(contacts, R.id.try_again);
        waitFor("contacts", () -> text(contacts, R.id.title).equals("Contact us"));
        // A successful reload hides the error layout again.
        assertEquals(View.GONE, contacts.findViewById(R.id.error_layout).getVisibility());
    }
}
