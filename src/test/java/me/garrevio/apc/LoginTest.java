/*
 * Exercises the login activity opened from a signed-out main screen. It covers the drawer's
 * information pages loaded from the test server, local sign-in checks, and the server's refusal
 * message. It also covers a successful sign-in that stores the token and restarts the main screen,
 * and the forgot-password form. openLogin builds MainActivity, follows it into LoginActivity, and
 * keeps main in a field, because the sign-in test later hands the login result back to that same
 * activity.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.login.ContactsFragment;
import me.garrevio.apc.util.UserUtils;

/** Jobs 2-4: the login area's pages, sign in and forgot password. */
public class LoginTest extends AppTest {

    /**
     * Set by openLogin, which each test calls first.
     */
    private MainActivity main;

    private LoginActivity openLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = startNext(main, LoginActivity.class);
        settle();
        return login;
    }

    /**
     * Local validation errors appear as a dialog, so this reads the message text of the latest
     * one.
     */
    private static String dialogMessage() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    @Test
    public void drawerPagesShowTheServersPages() {
        LoginActivity login = openLogin();
        // Clicks go through the decor view so that ids inside the drawer are found.
        click(login.getWindow().getDecorView(), R.id.nav_about);
        waitFor("about page", () -> text(login, R.id.title).equals("About the club"));
        assertTrue(text(login, R.id.about).contains("One membership card"));

        click(login.getWindow().getDecorView(), R.id.nav_membership);
        waitFor("membership page", () -> text(login, R.id.title).equals("Membership"));
        click(login.getWindow().getDecorView(), R.id.apply);
        // The apply button leaves the app with a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

        click(login.getWindow().getDecorView(), R.id.nav_partnership);
        waitFor("partnership page", () -> text(login, R.id.title).equals("Become a partner"));

        click(login.getWindow().getDecorView(), R.id.nav_contacts);
        // The test waits for both the contacts fragment and its title before it reads the address
        // and email that the page filled in.
        waitFor("contacts page", () -> login.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ContactsFragment
                && text(login, R.id.title).equals("Contact us"));
        assertEquals("1 Example Road, Dubai", text(login, R.id.address_text));
        assertEquals("info@club.example", text(login, R.id.email_text));

        click(login.getWindow().getDecorView(), R.id.nav_linked_in);
        // Only the presence of a data URI on the started intent is checked.
        assertNotNull(shadowOf(login).getNextStartedActivity().getData());
    }

    @Test
    public void signInWarnsThenShowsTheServersMessageThenStoresTheToken() {
        LoginActivity login = openLogin();
        View root = login.getWindow().getDecorView();
        // The first sign-in click opens the form, which is why the email and password fields are
        // looked up only afterwards.
        click(root, R.id.signIn);
        settle();
        EditText email = login.findViewById(R.id.emailView);
        EditText password = login.findViewById(R.id.passwordView);

        email.setText("not-an-email");
        click(root, R.id.signIn);
        // A malformed email and then an empty password are each stopped locally with a dialog.
        assertEquals("Invalid email", dialogMessage());
        email.setText(MEMBER);
        password.setText("");
        click(root, R.id.signIn);
        assertEquals("Invalid password", dialogMessage());

        password.setText("wrong-password");
        click(root, R.id.signIn);
        // The wrong password reaches the server, and its message view may not exist yet, hence the
        // null check in the wait.
        waitFor("server message", () -> login.findViewById(R.id.message) != null
                && text(login, R.id.message).equals("Invalid email or password"));

        // Back returns from the message to the form, where the password field is looked up again
        // and retyped.
        login.onBackPressed();
        settle();
        ((EditText) login.findViewById(R.id.passwordView)).setText(MEMBER_PASSWORD);
        click(login.getWindow().getDecorView(), R.id.signIn);
        waitFor("login result", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The login's result intent is passed by hand to main, which stores the token it carries
        // and starts the main screen again through the application.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK,
                shadowOf(login).getResultIntent());
        String token = UserUtils.getToken(app().getPreferences());
        assertEquals(shadowOf(login).getResultIntent().getStringExtra("token"), token);
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new MainActivity, whose drawer header shows the
        // member's name once it has loaded.
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        View header = signedIn.findViewById(R.id.profile_header);
        waitFor("member in the drawer", () -> text(header, R.id.name).equals("Sara Khan"));
    }

    @Test
    public void forgotPasswordKnowsTheMembersEmails() {
        LoginActivity login = openLogin();
        click(login.getWindow().getDecorView(), R.id.forgot);
        settle();
        EditText email = login.findViewById(R.id.emailView);
        email.setText("nobody@example.com");
        click(login.getWindow().getDecorView(), R.id.sendPasswordView);
        // An unknown email is refused by the server, with its message shown in a snackbar.
        waitFor("server message", () -> "Email not found".equals(snackbar(login)));

        email.setText(MEMBER);
        click(login.getWindow().getDecorView(), R.id.sendPasswordView);
        // On success the email field is hidden and the button's text turns back to sign in.
        waitFor("success", () -> login.findViewById(R.id.email).getVisibility() == View.GONE);
        assertEquals(login.getString(R.string.sign_in), text(login, R.id.sendPasswordView));
    }
}
