/*
 * Drives a club's check flow from the club screen through the check screen's steps (intro, member
 * card, code entry, wrong-code error, success) and back, both to check in and to check out. After
 * each round the club screen's button label must follow the new state, both on the screen that
 * receives the result and on a freshly built club screen loaded from the server. openClub builds
 * and loads a club screen, openCheck starts the check screen from it, enterCode types and submits
 * a code, and close replays the check screen's result into the club screen. A club without
 * check-in must hide the button.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import me.garrevio.apc.ui.activities.CheckActivity;
import me.garrevio.apc.ui.activities.ClubActivity;

/** Job 17: a club's check button, the code checked by the server, the state flipping both ways. */
public class CheckTest extends AppTest {

    @Test
    public void checkInThenOutAtAClubFlipsItsStateOnTheServer() throws Exception {
        startSignedIn(MEMBER, MEMBER_PASSWORD);   // the member card comes from the stored profile
        ClubActivity club = openClub(501);
        // Starting label for a member who is not checked in at this club.
        assertEquals("Check in", text(club, R.id.check));

        CheckActivity check = openCheck(club);
        click(check.findViewById(R.id.intro_layout), R.id.next_intro);
        waitFor("member card", () -> check.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        assertEquals("Sara Khan", text(check, R.id.user_name));
        click(check.findViewById(R.id.info_layout), R.id.next_info);
        enterCode(check, "PTC502");   // another club's code
        waitFor("wrong code", () -> check.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The error step's button returns to code entry, so the right code can be tried without
        // restarting the flow.
        click(check.findViewById(R.id.error_layout), R.id.try_again);
        enterCode(check, "MSC501");
        waitFor("checked in", () -> check.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals("You have checked in", text(check, R.id.check_status));
        close(club, check);
        assertEquals("Check out", text(club, R.id.check));
        assertEquals("Check out", text(openClub(501), R.id.check));   // the server keeps it

        // The check-out round enters the code right after the intro, with no member-card step in
        // between, unlike the check-in round above.
        CheckActivity out = openCheck(club);
        click(out.findViewById(R.id.intro_layout), R.id.next_intro);
        enterCode(out, "MSC501");
        waitFor("checked out", () -> out.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals("You have checked out", text(out, R.id.check_status));
        close(club, out);
        assertEquals("Check in", text(club, R.id.check));
        assertEquals("Check in", text(openClub(501), R.id.check));

        // A club without check-in offers no button.
        assertEquals(View.GONE, openClub(503).findViewById(R.id.check).getVisibility());
    }

    /**
     * Each call builds a new ClubActivity, so a label read from it reflects the server's state and
     * not anything the earlier screen received.
     */
    private ClubActivity openClub(int id) {
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class,
                new Intent(app(), ClubActivity.class).putExtra("id", id)).setup().get();
        // The data layout becomes visible only after the club has loaded, so the helper returns a
        // screen whose button label is final.
        waitFor("club " + id, () -> club.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return club;
    }

    private CheckActivity openCheck(ClubActivity club) {
        // The check button sits inside the club's content view, so the tap is looked up from
        // android.R.id.content.
        click(club.findViewById(android.R.id.content), R.id.check);
        return startNext(club, CheckActivity.class);
    }

    /**
     * Sets the code field, then taps the submit button inside the code layout; the reply leads
     * either to the error layout or to the success view.
     */
    private void enterCode(CheckActivity check, String code) {
        ((EditText) check.findViewById(R.id.code)).setText(code);
        click(check.findViewById(R.id.code_layout), R.id.check_code);
    }

    /** The close button hands the new state back to the club screen, as Android would. */
    private void close(ClubActivity club, CheckActivity check) {
        // The club's start-for-result request is taken before the close tap, and its intent is
        // then handed back to receiveResult with the check screen's result code and data, because
        // Robolectric does not route results between activities the test built separately.
        ShadowActivity.IntentForResult request = shadowOf(club).getNextStartedActivityForResult();
        click(check.findViewById(R.id.success), R.id.close);
        shadowOf(club).receiveResult(request.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
    }
}
