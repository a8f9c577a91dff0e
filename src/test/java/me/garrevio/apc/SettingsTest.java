/*
 * Checks the settings screen reached from the drawer: the notification switch's stored preference,
 * the password form's local checks followed by the server's answer, and the logout confirmation.
 * Each click targets the window's decor view, so the id is searched across the whole screen rather
 * than inside one fragment.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.PasswordActivity;
import me.garrevio.apc.util.UserUtils;

/** Job 23: the notification switch, changing the password and logging out. */
public class SettingsTest extends AppTest {

    private MainActivity openSettings() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        click(main.getWindow().getDecorView(), R.id.nav_settings);
        // Lets the settings fragment attach before the tests click its views.
        settle();
        return main;
    }

    @Test
    public void notificationSwitchIsStoredWhereThePushServiceReadsIt() throws Exception {
        MainActivity main = openSettings();
        click(main.getWindow().getDecorView(), R.id.notification);
        // Each read gives the opposite of the expected value as its default, so a missing
        // "notification" key fails the assertion instead of passing by chance.
        assertFalse(app().getPreferences().getBoolean("notification", true));
        click(main.getWindow().getDecorView(), R.id.notification);
        assertTrue(app().getPreferences().getBoolean("notification", false));
    }

    @Test
    public void changePasswordAppliesItsRulesThenTheServersAnswer() throws Exception {
        MainActivity main = openSettings();
        click(main.getWindow().getDecorView(), R.id.changePassword);
        PasswordActivity activity = startNext(main, PasswordActivity.class);
        EditText old = activity.findViewById(R.id.old_password);
        EditText password = activity.findViewById(R.id.new_password);
        EditText repeat = activity.findViewById(R.id.repeat_password);

        old.setText(MEMBER_PASSWORD);
        password.setText("short");
        repeat.setText("short");
        click(activity.getWindow().getDecorView(), R.id.change_password);
        // A too-short new password is rejected locally with the length warning, before the repeat
        // is compared.
        assertEquals(activity.getString(R.string.warning_message_password_length), snackbar(activity));

        password.setText("new-password-1");
        repeat.setText("new-password-2");
        click(activity.getWindow().getDecorView(), R.id.change_password);
        // With a long enough password, differing repeats give the mismatch warning.
        assertEquals(activity.getString(R.string.warning_message_password), snackbar(activity));

        old.setText("not-my-password");
        repeat.setText("new-password-1");
        click(activity.getWindow().getDecorView(), R.id.change_password);
        // With both local checks passing, the request goes to the server, and its refusal message
        // is shown as the snackbar text.
        waitFor("server refusal", () -> "Current password is incorrect".equals(snackbar(activity)));

        old.setText(MEMBER_PASSWORD);
        click(activity.getWindow().getDecorView(), R.id.change_password);
        waitFor("confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // Signing in with the new password only works if the server stored the change.
        signIn(MEMBER, "new-password-1");
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = openSettings();
        click(main.getWindow().getDecorView(), R.id.logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave the stored token in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(UserUtils.getToken(app().getPreferences()).isEmpty());

        click(main.getWindow().getDecorView(), R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out clears the token and then starts MainActivity, which StartTest shows sending
        // a member without a token to login.
        waitFor("logout", () -> UserUtils.getToken(app().getPreferences()).isEmpty());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
