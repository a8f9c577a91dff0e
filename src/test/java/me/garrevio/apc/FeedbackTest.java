/*
 * Drives the feedback form inside the signed-in main screen and checks what reaches the test
 * members server. The first test covers several steps in turn: the empty-title check, the storage
 * permission request, the file chooser, a refused and an accepted pick, and a send that carries
 * the picked file's name and size. The second test covers a server refusal, an unreachable server
 * and the retry. Both reach the form through openFeedback, fill it with type, and pick answers the
 * chooser the fragment started. The second test rewrites the apc.server system property and sets
 * it back before its last send, so its steps must stay in that order.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.fragments.sidebar.FeedbackFragment;
import membersserver.MembersServer;

/** Job 22: feedback with a title, a text and a file picked through the chooser. */
public class FeedbackTest extends AppTest {

    @Test
    public void feedbackWithAPickedFileIsSentAsMultipart() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        View form = openFeedback(main);

        // no title: the title field is asked for and nothing is sent
        type(form, "", "The pool was closed");
        // Focus is moved to the text field first, so the check below shows that the form moved
        // focus to the title and did not just leave it there.
        form.findViewById(R.id.feedback).requestFocus();
        click(form, R.id.next_step);
        settle();
        assertEquals(form.findViewById(R.id.title), form.findFocus());
        assertEquals(0, server.feedbacks().size());

        // attach: the storage permission is asked first, then the chooser opens
        click(form, R.id.attachment);
        // The attach click must ask for the permission before any chooser starts, so the test
        // reads that request and answers it itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(FeedbackFragment.REQUEST_READ_EXTERNAL_STORAGE, asked.requestCode);
        // Both steps are used: the grant makes later permission checks pass, and the direct
        // callback with PERMISSION_GRANTED is what leads to the chooser being started.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser intent is kept so that pick can answer this same request.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // a pick that cannot be read is refused; a readable file is attached
        File missing = new File(Files.createTempDirectory("pick").toFile(), "gone.jpg");
        pick(main, chooser, missing);
        assertEquals("No file was chosen", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves the attach button's label unchanged.
        assertEquals("Attach a file", text(form, R.id.attachment));
        File photo = File.createTempFile("pool", ".jpg");
        // The file holds 1234 zero bytes, so the size the server records can be matched exactly
        // below.
        Files.write(photo.toPath(), new byte[1234]);
        pick(main, chooser, photo);
        assertEquals("File attached", text(form, R.id.attachment));

        type(form, "Pool", "The pool was closed");
        click(form, R.id.next_step);
        // Sending runs in the background, so the test polls until the success layout is visible.
        waitFor("sent", () -> form.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        MembersServer.Feedback sent = server.lastFeedback();
        assertEquals(MEMBER, sent.email);
        assertEquals("Pool", sent.title);
        assertEquals("The pool was closed", sent.text);
        assertEquals(photo.getName(), sent.fileName);
        assertEquals(1234, sent.fileSize);
    }

    @Test
    public void serverRefusalAndNoConnectionShowTheirLayouts() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        View form = openFeedback(main);

        // a title of spaces passes the form but not the server
        type(form, "   ", "Hello");
        click(form, R.id.next_step);
        waitFor("error", () -> form.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        click(form, R.id.try_again);
        // Try again brings the form back with the title field cleared.
        assertEquals("", text(form, R.id.title));

        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there, so a connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The app is pointed at the closed port, so the next send must end on the no-internet
        // layout, not on the server error layout.
        System.setProperty("apc.server", "http://127.0.0.1:" + closedPort);
        type(form, "Gym", "More towels please");
        click(form, R.id.next_step);
        waitFor("no internet", () -> form.findViewById(R.id.error_internet).getVisibility() == View.VISIBLE);
        // The refused feedback was not recorded either, so lastFeedback is still null.
        assertNull(server.lastFeedback());

        // The real server address is restored before the retry, which clicks the internet view and
        // resends the values still typed.
        System.setProperty("apc.server", server.baseUrl());
        click(form, R.id.internet);
        waitFor("sent", () -> form.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals("Gym", server.lastFeedback().title);
        // With no attachment the server records a file size of -1.
        assertEquals(-1, server.lastFeedback().fileSize);
    }

    /**
     * Opens the feedback screen from the drawer, waits until the container holds a
     * FeedbackFragment, and returns the container view, so later lookups find the form's views.
     */
    private View openFeedback(MainActivity main) {
        main.findViewById(R.id.nav_feedback).performClick();
        waitFor("feedback", () -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof FeedbackFragment);
        settle();
        return main.findViewById(R.id.container);
    }

    private static void type(View form, String title, String text) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.feedback)).setText(text);
    }

    private void pick(MainActivity main, Intent chooser, File file) {
        // Answers the chooser with RESULT_OK and a file URI, the same way a picker app returns its
        // choice.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }
}
