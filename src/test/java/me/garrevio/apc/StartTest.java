/*
 * Covers what the launcher activity does depending on the stored token, and what happens when it
 * is recreated. Without a token it starts LoginActivity, whose pager fills with sponsor logos from
 * the server. With one, the drawer header shows the member, and the categories load and are cached
 * in preferences.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.sidebar.SpecialOffersFragment;
import me.garrevio.apc.util.enums.Config;

/** Job 1: the launcher opens login without a token, and the main screen with one. */
public class StartTest extends AppTest {

    @Test
    public void withoutTokenLoginShowsTheSponsorsFromTheServer() {
        // Built without signIn, unlike the other tests here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = startNext(main, LoginActivity.class);
        ViewPager pager = login.findViewById(R.id.pager);
        // The adapter is null until the sponsors arrive, hence the null check inside the wait.
        waitFor("sponsor logos", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, login.getSponsors().size());
    }

    /** An empty sponsor list is asked for once, not again and again. */
    @Test
    public void emptySponsorListIsRequestedOnce() throws Exception {
        AtomicInteger requests = answerEveryRequest("{\"status\":1,\"data\":[]}");
        startNext(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        settle();
        // Every request got an empty data list, yet only one request may be made; an empty answer
        // must not trigger another request.
        assertEquals(1, requests.get());
    }

    @Test
    public void withTokenTheMemberAndCategoriesLoad() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        android.view.View header = main.findViewById(R.id.profile_header);
        assertEquals("Sara Khan", text(header, R.id.name));
        assertEquals(MEMBER, text(header, R.id.email));
        // The club categories are cached as the server's raw JSON, recognised by its "status":1
        // field; the default "" fails the check.
        assertTrue(app().getPreferences().getString(Config.CLUB_CATEGORIES.getValue(), "").contains("\"status\":1"));
        assertEquals(2, main.getSpecialOfferCategories().size());
    }

    /** Turning the device recreates the main screen, which starts again instead of crashing. */
    @Test
    public void theMainScreenStartsAgainWhenRecreated() throws Exception {
        signIn(MEMBER, MEMBER_PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("special offers", () -> section(controller.get()) instanceof SpecialOffersFragment);
        // recreate replaces the activity, and controller.get() then returns the new one, so the
        // second wait and the final count read from it.
        controller.recreate();
        waitFor("special offers again", () -> section(controller.get()) instanceof SpecialOffersFragment);
        assertEquals(2, controller.get().getSpecialOfferCategories().size());
    }
}
