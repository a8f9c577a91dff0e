/*
 * Handles incoming push messages that carry a data payload: it shows a system notification when
 * the user's "notification" preference allows it, then asks the server for the number of new
 * notifications and saves that number under "notifications_new". The preferences object is loaded
 * once in onCreate and shared by message handling and the asynchronous HTTP callback, so onCreate
 * has to run before any message is handled. Tapping a notification opens MainActivity.
 */
package me.garrevio.apc.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // The cast requires the app's Application class to be APC; these preferences are the ones
        // the rest of the app reads "notifications_new" from.
        preferences = ((APC) getApplication()).getPreferences();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // One try covers both steps, so if "notification_id" is missing or not numeric,
            // parseInt throws NumberFormatException and the count refresh is skipped as well as
            // the notification.
            try {
                    // The default of true means notifications are shown unless the user has turned
                    // them off; the count refresh below runs either way.
                    if (preferences.getBoolean("notification", true)) {
                        // The same numeric id is used as the PendingIntent request code and the
                        // notification id, so a second message with id 5 replaces the visible
                        // notification 5 rather than adding another.
                        sendNotification(Integer.parseInt(remoteMessage.getData().get("notification_id")),
                                remoteMessage.getData().get("title"),
                                remoteMessage.getData().get("body"));
                    }

                    // Refresh the stored count of new notifications
                    new AsyncHttpClient(this) {
                        @Override
                        public void onSuccess(String response, int code) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // The count is stored only when the response is both authorised
                                // and successful; otherwise the previously saved value stays.
                                if (JsonUtils.isAuth(jsonObject) && JsonUtils.isSuccess(jsonObject)) {
                                    // optInt yields 0 when "data" is absent or not a number, so
                                    // such a response resets the stored count to 0.
                                    int count = jsonObject.optInt("data");
                                    preferences.edit().putInt("notifications_new", count).apply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Network or server failures are ignored, leaving the stored count
                        // unchanged.
                        @Override
                        public void onFailed(String response) {

                        }
                    }.execute("https://www.club-portal.example/api/user_notifications/count_new",
                            ParamsUtils.tokenToParams(preferences));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(int id, String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire only once, and the per-id request code keeps pending
        // intents for different notification ids distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with an id that is already showing updates that notification in place.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
