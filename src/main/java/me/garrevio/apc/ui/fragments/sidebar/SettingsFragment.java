/*
 * Shows the settings screen: a notification switch saved in the activity's preferences, a link to
 * change the password, and logout behind a confirmation dialog. onCreate builds an HTTP client
 * whose success callback logs the activity out only when the response JSON reports success, and
 * whose failure callback shows the reason in a dialog. The dialog's Yes button sends the
 * token-based logout request through that client. The toolbar only opens the drawer.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.ui.activities.PasswordActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.json.JSONException;
import org.json.JSONObject;


public class SettingsFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private DrawerLayout drawer;
    private SwitchCompat notificationView;
    private AsyncHttpClient asyncHttpClient;
    /**
     * Activity preferences holding the "notification" flag, read in onViewCreated and written in
     * onClick.
     */
    private SharedPreferences prefs;

    public static Fragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = (MainActivity) getActivity();

        drawer = activity.getDrawer();
        prefs = activity.getPreferences();

        // Built once per fragment and reused for every logout attempt.
        asyncHttpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A response that parses but is not marked a success is ignored and the user
                    // stays logged in; unparsable JSON is only printed.
                    if (JsonUtils.isSuccess(json)) {
                        SettingsFragment.this.activity.logout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String reason) {
                // Shows the failure reason with a single OK button that just closes the dialog.
                new AlertDialog.Builder(SettingsFragment.this.activity).setTitle(R.string.app_name).setMessage(reason)
                        .setPositiveButton("OK", null).create().show();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView.findViewById(R.id.notification).setOnClickListener(this);
        rootView.findViewById(R.id.changePassword).setOnClickListener(this);
        rootView.findViewById(R.id.logout).setOnClickListener(this);

        setupToolbar(rootView);

        notificationView = (SwitchCompat) rootView.findViewById(R.id.switch_notification);
        // Defaults to on when the key has never been saved.
        notificationView.setChecked(prefs.getBoolean("notification", true));

        TextView copyrightsView = (TextView) rootView.findViewById(R.id.copyrights);
        copyrightsView.setText(getString(R.string.copyrights, "1.6.2"));
    }

    private void setupToolbar(View rootView) {
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.menu:
                    drawer.openDrawer(Gravity.START);
                    break;
            }
        };
        rootView.findViewById(R.id.menu).setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notification:
                // The whole row toggles the switch, then the new checked state is written back;
                // apply saves without blocking the click.
                notificationView.setChecked(!notificationView.isChecked());
                prefs.edit().putBoolean("notification", notificationView.isChecked()).apply();
                break;
            case R.id.changePassword:
                activity.startActivity(new Intent(activity, PasswordActivity.class));
                break;
            case R.id.logout: 
				new AlertDialog.Builder(activity)
                        .setMessage(R.string.message_logout)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            // The request is sent only after the user confirms, with parameters
                            // built from the token in prefs; No just closes the dialog.
                            asyncHttpClient.execute("https://backend.example/api/auth/logout", ParamsUtils.tokenToParams(prefs));
                        })
                        .setNegativeButton(R.string.no, null)
                        .create().show();
                break;
        }
    }
}
