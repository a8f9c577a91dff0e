/*
 * Feeds push messages straight into MyFirebaseMessagingService and checks three results: the
 * notifications posted through the NotificationManager shadow, their pending intents, and the
 * stored unread count. It then checks that the push token reaches the test server at start and
 * again after a token refresh. deliver builds a new service for each message, with the id, title
 * and body as data entries. The first test turns the notification switch off in Settings part way
 * through, so the order of its steps matters.
 */
package me.garrevio.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import me.garrevio.apc.fcm.MyFirebaseMessagingService;
import me.garrevio.apc.fcm.UfitFirebaseInstanceIDService;
import me.garrevio.apc.ui.activities.MainActivity;

/** Job 25: push messages become notifications while the switch is on; the push token reaches the server. */
public class PushTest extends AppTest {

    @Test
    public void messagePostsANotificationOnlyWhileTheSwitchIsOnAndRefreshesTheCount() throws Exception {
        MainActivity main = startSignedIn(MEMBER, MEMBER_PASSWORD);
        // The count is seeded with 9, so that the wait for 2 proves the count was refreshed after
        // the message.
        app().getPreferences().edit().putInt("notifications_new", 9).apply();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(7, "Gala Night", "Tickets are on sale");
        // The notification_id data entry becomes the posted notification's id.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Gala Night", shadowOf(shown).getContentTitle().toString());
        assertEquals("Tickets are on sale", shadowOf(shown).getContentText().toString());
        waitFor("count", () -> app().getPreferences().getInt("notifications_new", 0) == 2);
        // a second notification still opens the app after the first one was tapped
        deliver(9, "Padel League", "New season");
        settle();
        // Firing the first notification's intent must leave the second notification's pending
        // intent still usable.
        shadowOf(manager).getNotification(7).contentIntent.send();
        assertFalse(shadowOf(shadowOf(manager).getNotification(9).contentIntent).isCanceled());

        // the switch off in Settings: no notification, the count is still refreshed
        main.findViewById(R.id.nav_settings).performClick();
        settle();
        // This click turns the notification switch off.
        click(main.findViewById(R.id.container), R.id.notification);
        app().getPreferences().edit().putInt("notifications_new", 9).apply();
        deliver(8, "Padel League", "New season");
        // Only ids 7 and 9 are posted; message 8 adds no notification.
        assertEquals(2, shadowOf(manager).size());
        waitFor("count", () -> app().getPreferences().getInt("notifications_new", 0) == 2);
    }

    @Test
    public void startAndTokenRefreshSendThePushToken() throws Exception {
        startSignedIn(MEMBER, MEMBER_PASSWORD);
        // The token read here is the one the app sent at start.
        String first = FirebaseInstanceId.getInstance().getToken();
        waitFor("token at start", () -> first.equals(server.pushToken(MEMBER)));

        // the install gets a new token
        app().getSharedPreferences("stand_in_firebase_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        // onTokenRefresh is called directly on a newly created service.
        Robolectric.buildService(UfitFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String second = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, second);
        waitFor("refreshed token", () -> second.equals(server.pushToken(MEMBER)));
    }

    private void deliver(int id, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", String.valueOf(id));
        data.put("title", title);
        data.put("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }
}
