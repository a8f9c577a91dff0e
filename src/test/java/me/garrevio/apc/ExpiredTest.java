/*
 * Checks the two ways out of the app when access ends: a lapsed membership and a token the server
 * has already ended. In the first test the main screen shows the server's expiry message and its
 * button clears the stored token and starts the main screen again. In the second an API call with
 * an ended token starts the expired screen with the message "Token is invalid", and creating that
 * screen clears the token at once, while an expired screen with any other message keeps the token
 * until its button is tapped.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.garrevio.apc.network.Param;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.PasswordActivity;
import me.garrevio.apc.util.UserUtils;

/** Job 24: an expired membership or an ended token leads out of the app. */
public class ExpiredTest extends AppTest {

    @Test
    public void expiredMemberSeesTheServersMessageAndIsLoggedOut() {
        // Stores the lapsed account's token straight into preferences, so the main screen starts
        // already signed in without a sign-in call.
        UserUtils.saveToken(app().getPreferences(), server.tokenFor(LAPSED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message view may not exist until the server's reply arrives, hence the null check
        // before reading its text.
        waitFor("expiry message", () -> main.findViewById(R.id.message) != null
                && text(main, R.id.message).contains("expired"));

        click(main.getWindow().getDecorView(), R.id.try_again);
        // The stored token reads back empty once the button has logged the member out.
        assertTrue(UserUtils.getToken(app().getPreferences()).isEmpty());
        // The restart is recorded on the application's shadow, not on the activity's.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEndedTokenLogsOutAtOnceAndOtherMessagesWaitForTheButton() throws Exception {
        String token = signIn(MEMBER, MEMBER_PASSWORD);
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Logging out on the server ends the token while the app still holds it, so the next API
        // call is made with a token the server no longer accepts.
        post("https://backend.example/api/auth/logout", new Param("token", token));
        ((EditText) activity.findViewById(R.id.old_password)).setText(MEMBER_PASSWORD);
        ((EditText) activity.findViewById(R.id.new_password)).setText("new-password-1");
        ((EditText) activity.findViewById(R.id.repeat_password)).setText("new-password-1");
        click(activity.getWindow().getDecorView(), R.id.change_password);
        // peek leaves the intent in place, so the next line can still take it.
        waitFor("expired screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent expired = shadowOf(activity).getNextStartedActivity();
        assertEquals("Token is invalid", expired.getStringExtra("message"));
        // The expired screen is only created here, never tapped; the assertion below shows that
        // this message alone clears the token.
        Robolectric.buildActivity(ExpiredActivity.class, expired).setup();
        assertTrue(UserUtils.getToken(app().getPreferences()).isEmpty());

        // A fresh sign-in stores a token again, so the check below can show that another message
        // leaves it in place.
        signIn(MEMBER, MEMBER_PASSWORD);
        ExpiredActivity screen = Robolectric.buildActivity(ExpiredActivity.class,
                new Intent(app(), ExpiredActivity.class).putExtra("message", "Your membership expired"))
                .setup().get();
        assertEquals("Your membership expired", text(screen, R.id.message));
        // The token is still there after creation; only the button tap on the next line clears it.
        assertTrue(!UserUtils.getToken(app().getPreferences()).isEmpty());
        click(screen.getWindow().getDecorView(), R.id.try_again);
        assertTrue(UserUtils.getToken(app().getPreferences()).isEmpty());
    }
}
