/*
 * Drives the search screen end to end. A signed-in member opens search from the main screen, and
 * each query goes in through the search field's editor action. The test then reads the results
 * three ways: the counter in each tab's custom view, the page fragments behind the pager, and the
 * activity a result starts. The private helpers find tabs and pages by index, in the order the
 * comment in the test lists them.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.SearchActivity;
import me.garrevio.apc.ui.activities.SpecialOfferActivity;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;

/** Job 14: the toolbar's search finds the server's matches per tab, and shows the empty views. */
public class SearchTest extends AppTest {

    @Test
    public void typedWordsFillTheTabsAndOpenAResult() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        click(main.findViewById(R.id.container), R.id.search);
        SearchActivity search = startNext(main, SearchActivity.class);

        // The counts come back from the server, so the test waits on one tab's counter before
        // asserting the rest.
        search("club", search);
        waitFor("results", () -> counter(search, 3).equals("3"));
        // special offers 2, news 1, events none, clubs 3, deals none, tickets none, sports none
        assertEquals("2", counter(search, 0));
        assertEquals("1", counter(search, 1));
        // A tab with no matches hides its counter as INVISIBLE rather than showing 0, so the tab
        // keeps the counter's space.
        assertEquals(View.INVISIBLE, counterView(search, 2).getVisibility());
        assertEquals(View.INVISIBLE, counterView(search, 6).getVisibility());

        RecyclerView offers = page(search, 0).findViewById(R.id.recycler);
        // The recycler is measured and laid out by hand at 1000x2000 so that it has bound item
        // views and getChildAt(0) is the first offer.
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 2000);
        click(offers.getChildAt(0), R.id.main);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SpecialOfferActivity.class.getName(), opened.getComponent().getClassName());
        // The result must carry its id as the int extra "id"; the default 0 would mean the extra
        // is missing.
        assertEquals(102, opened.getIntExtra("id", 0));

        // A query with no matches empties the same adapter the earlier offers reference reads
        // from, so its count drops to 0.
        search("zzzz", search);
        waitFor("no results", () -> page(search, 0).findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, counterView(search, 3).getVisibility());
        assertEquals(0, offers.getAdapter().getItemCount());

        // the first tab with results is shown
        search("sailing", search);
        waitFor("clubs only", () -> counter(search, 3).equals("1"));
        assertEquals(3, ((ViewPager) search.findViewById(R.id.list_view)).getCurrentItem());
    }

    /**
     * Sets the text and then fires IME_ACTION_SEARCH, as the keyboard's search key does.
     */
    private static void search(String words, SearchActivity search) {
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static TabLayout.Tab tab(SearchActivity search, int index) {
        return ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(index);
    }

    private static android.widget.TextView counterView(SearchActivity search, int index) {
        // Each tab must have a custom view holding R.id.tab_counter, or this throws a
        // NullPointerException.
        return tab(search, index).getCustomView().findViewById(R.id.tab_counter);
    }

    private static String counter(SearchActivity search, int index) {
        return counterView(search, index).getText().toString();
    }

    private static View page(SearchActivity search, int index) {
        ViewPager pager = search.findViewById(R.id.list_view);
        // Gets the page fragment from the adapter and returns its root view, which is null until
        // that fragment's view exists.
        return ((FragmentViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }
}
