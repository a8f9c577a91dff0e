/*
 * Drives the signed-in app through its drawer against the members server that AppTest starts, and
 * checks what the account and transactions sections show to a member and to a partner. Each test
 * signs in with startSignedIn, opens a section with open, and reads views either from the
 * section's own view or from its tab pages through page, which indexes the fragments in the
 * section's child fragment manager. RecyclerViews are measured and laid out by hand so that
 * getChildAt returns bound rows. One test swaps the server for a fixed reply to reach the error
 * view.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.sidebar.AccountFragment;
import me.garrevio.apc.ui.fragments.sidebar.TransactionsFragment;

/** Jobs 18 and 19: the account with its tabs, and a member's transactions by day. */
public class AccountTest extends AppTest {

    @Test
    public void accountShowsTheCardPersonalDataAndFamily() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // open taps the drawer row and waits until an AccountFragment with a created view is in
        // the container, then settles pending requests.
        View account = open(main, R.id.nav_my_account, AccountFragment.class);
        assertEquals("Sara Khan", text(account, R.id.toolbar_title));
        assertTrue(TextUtils.isEmpty(((Toolbar) account.findViewById(R.id.toolbar)).getTitle()));   // no app name before it
        assertEquals("142 AED", text(account, R.id.totalSaved));
        assertEquals("Membership expires on 31 Dec 2099", text(account, R.id.expires));

        ViewPager pager = account.findViewById(R.id.viewpager);
        // The member gets two tab pages, personal data and family; the partner test below expects
        // one.
        assertEquals(2, pager.getAdapter().getCount());
        // Index 0 is the personal data page, in the order the child fragment manager holds the tab
        // fragments.
        View mine = page(main, 0);
        assertEquals("APC-000123", text(mine, R.id.apc_number));
        assertEquals("Female", text(mine, R.id.gender));
        ImageView icon = mine.findViewById(R.id.icon_gender);
        // getCreatedFromResId checks which drawable resource the icon was built from, not just
        // that it has one.
        assertEquals(R.drawable.ic_details_female, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("+971 50 000 0001", text(mine, R.id.phoneMobile));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.home).getVisibility());
        // no work phone set: its row is hidden
        assertEquals(View.GONE, mine.findViewById(R.id.work).getVisibility());

        RecyclerView family = (RecyclerView) page(main, 1);
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt
        // would return null.
        family.measure(0, 0);
        family.layout(0, 0, 1000, 2000);
        // Group headers and member names share one list, so child 4 is the "Children" header and
        // child 5 the name under it.
        assertEquals(6, family.getAdapter().getItemCount());
        assertEquals("Omar Khan", text(family.getChildAt(1), R.id.title));
        assertEquals("Children", text(family.getChildAt(4), R.id.title));
        assertEquals("Lina Khan", text(family.getChildAt(5), R.id.title));
    }

    @Test
    public void memberTransactionsAreGroupedByDay() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        View section = open(main, R.id.nav_transactions, TransactionsFragment.class);
        RecyclerView rows = section.findViewById(R.id.recycler);
        // The transactions request finishes off the main thread; waitFor keeps idling the main
        // looper until the adapter holds all three rows.
        waitFor("transactions", () -> rows.getAdapter().getItemCount() == 3);
        rows.measure(0, 0);
        // A taller box than the family list so all three rows are laid out as children.
        rows.layout(0, 0, 1000, 4000);

        View newest = rows.getChildAt(0);
        assertEquals("18 May 2024", text(newest, R.id.title_date));
        assertEquals("Gadget Souk", text(newest, R.id.name));
        assertEquals("900 AED", text(newest, R.id.amount));
        // The shown values agree: 900 minus 800 paid is the 100 saved, and 100 of 900 is about
        // 11.1, shown as 11%.
        assertEquals("11%", text(newest, R.id.discount));
        assertEquals("800 AED", text(newest, R.id.paid));
        assertEquals("100 AED", text(newest, R.id.saved));
        // the second of the same day has no header of its own; the older day has one
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.title_date_layout).getVisibility());
        // The third row is the first of an older day, so its date header shows.
        assertEquals("12 May 2024", text(rows.getChildAt(2), R.id.title_date));

        click(newest, R.id.title);
        // Tapping the title expands the row, which hides its divider line.
        assertEquals(View.GONE, newest.findViewById(R.id.line).getVisibility());   // expanded
        // Rebinding the same holder to another position checks that the divider is reset on bind
        // rather than left as the expanded row had it.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(newest), 1);      // reused for a collapsed row
        assertEquals(View.VISIBLE, newest.findViewById(R.id.line).getVisibility());
    }

    /** A reply that passes the auth check but did not succeed: the error view, not a spinner. */
    @Test
    public void refusedTransactionsShowTheErrorView() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // From here every request, including the transactions one, gets auth 1 with status 0,
        // which passes the auth check but reports failure.
        answerEveryRequest("{\"auth\":1,\"status\":0,\"message\":\"Try later\"}");
        View section = open(main, R.id.nav_transactions, TransactionsFragment.class);
        waitFor("error view", () -> section.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, section.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void partnerHasNoTransactionsEntryAndNoFamilyTab() throws Exception {
        MainActivity main = startSignedIn(PARTNER, PARTNER_PASSWORD);
        // The partner's drawer hides the transactions row entirely.
        assertEquals(View.GONE, main.findViewById(R.id.nav_transactions).getVisibility());
        View account = open(main, R.id.nav_my_account, AccountFragment.class);
        assertEquals(1, ((ViewPager) account.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The partner's single page also hides the home phone row that the member's shows.
        assertEquals(View.GONE, page(main, 0).findViewById(R.id.home).getVisibility());
    }
}
