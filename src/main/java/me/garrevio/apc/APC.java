package me.garrevio.apc;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import me.garrevio.apc.ui.activities.MainActivity;

/**
 * The application. It owns the one preferences file holding the session token (see UserUtils)
 * and the cached profile and categories, and restarts the app after login or logout.
 */
public class APC extends Application {
    public static final String PREFERENCES = "apc_preferences";

    private SharedPreferences preferences;

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Drops the stored token together with every cached value, so nothing of the account is left,
     * then opens a fresh MainActivity. With no token it sends the user to LoginActivity.
     */
    public void logout() {
        getPreferences().edit().clear().commit();
        startMain();
    }

    /**
     * Starts MainActivity again as a new task and closes every activity above it, so the app
     * reloads with whatever token is now stored.
     */
    public void reStart() {
        startMain();
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
