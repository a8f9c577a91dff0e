/*
 * Runs when the FCM registration token is created or refreshed and sends the new token to the app
 * server. ParamsUtils builds the request parameters from the stored preferences plus the token.
 * The server's reply is only logged. The preferences come from the application in onCreate, which
 * must precede onTokenRefresh.
 */
package me.garrevio.apc.fcm;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import me.garrevio.apc.APC;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.ParamsUtils;

public class UfitFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIIDService";
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = ((APC) getApplication()).getPreferences();
    }

    /**
     * Called if InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only the event is logged, not the token value.
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the FCM InstanceID token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Only a NullPointerException thrown while building the parameters or starting the request
        // is caught here. Once the request is running, errors arrive through onFailed instead.
        try {
            new AsyncHttpClient(this) {
                @Override
                public void onSuccess(String response, int code) {
                    // Success and failure are both only logged, so a failed upload is not retried
                    // until the next token refresh.
                    Log.w(TAG, response);
                }

                @Override
                public void onFailed(String response) {
                    Log.w(TAG, response);
                }
            }.execute("https://www.club-portal.example/api/user/send_fcm", ParamsUtils.fcmTokenToParams(preferences, token));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
