/*
 * Shows progress while the credentials from its arguments are posted to the login endpoint, then
 * passes the returned token to the host, or switches to an error state. setAction is the one place
 * that maps LOADING, EXPIRED and ERROR to the background colour, the progress bar and the
 * icon/message panel, and it stores the state that the try-again button reads. A rejected login
 * becomes EXPIRED with the server's message, and try-again then goes back. A transport or parse
 * failure becomes ERROR, and try-again resends the same credentials. If the arguments carry no
 * password, no request is sent and the screen stays in LOADING.
 */
package me.garrevio.apc.ui.fragments.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoadingFragment extends Fragment implements View.OnClickListener {
    private LoginActivity activity;
    private LoginListener loginListener;
    private SharedPreferences prefs;
    private String email;
    private String password;
    /**
     * Only the initial value; setAction touches views, so it must not run before onViewCreated has
     * looked them up.
     */
    private Action action = Action.LOADING;
    private View backgroundView;
    private View progressBar;
    private View secondaryView;
    private ImageView iconView;
    private TextView messageView;
    private AsyncHttpClient asyncHttpClient;

    public static Fragment newInstance(String email, String password) {
        Fragment fragment = new LoginLoadingFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement LoginListener and be a LoginActivity; each cast throws
        // otherwise.
        loginListener = (LoginListener) getActivity();
        activity = (LoginActivity) getActivity();
        prefs = activity.getPreferences();
        asyncHttpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isSuccess(object)) {
                        // The preferences are passed to JsonUtils.getToken together with the
                        // response, and the resulting token is handed to the host.
                        if (password != null)
                            loginListener.onTokenReady(JsonUtils.getToken(prefs, object));
                        else
                            LoginLoadingFragment.this.activity.onBackPressed();
                    } else {
                        // The state is set first and the message afterwards, because the EXPIRED
                        // branch of setAction does not set any text, unlike ERROR.
                        setAction(Action.EXPIRED);
                        messageView.setText(object.optString("message"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String response) {
                setAction(Action.ERROR);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.try_again).setOnClickListener(this);
        backgroundView = view.findViewById(R.id.background);
        progressBar = view.findViewById(R.id.progress_bar);
        secondaryView = view.findViewById(R.id.secondary_view);
        iconView = view.findViewById(R.id.icon_view);
        messageView = view.findViewById(R.id.message);
        // Read in onViewCreated, so email and password are set before the first request and before
        // any try-again click.
        email = getArguments().getString("email");
        password = getArguments().getString("password");
        if (password != null)
            asyncHttpClient.execute("https://portal.example/api/auth/login", ParamsUtils.loginToParams(email, password));
        // Sets the loading appearance on every view creation, whether or not a request was sent.
        setAction(Action.LOADING);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                // In EXPIRED the button only navigates back to the previous screen; it never
                // resends.
                if (action == Action.EXPIRED)
                    activity.onBackPressed();
                else {
                    if (password != null)
                        asyncHttpClient.execute("https://portal.example/api/auth/login", ParamsUtils.loginToParams(email, password));
                    // The screen returns to LOADING even when no password exists and nothing was
                    // sent.
                    setAction(Action.LOADING);
                }
                break;
        }
    }

    private void setAction(Action action) {
        this.action = action;
        switch (action) {
            case LOADING:
                backgroundView.setBackgroundResource(R.color.colorAccent);
                progressBar.setVisibility(View.VISIBLE);
                secondaryView.setVisibility(View.GONE);
                break;
            case EXPIRED:
                backgroundView.setBackgroundResource(R.color.colorErrors);
                progressBar.setVisibility(View.GONE);
                secondaryView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_status_account_expired);
                break;
            case ERROR:
                backgroundView.setBackgroundResource(R.color.colorErrors);
                progressBar.setVisibility(View.GONE);
                secondaryView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_status_no_internet);
                messageView.setText(R.string.error_message_no_internet);
                break;
        }
    }

    /**
     * Screen states; the current one is kept in the action field for onClick.
     */
    private enum Action {
        LOADING, EXPIRED, ERROR
    }

    /**
     * Must be implemented by the host activity to receive the token after a successful login.
     */
    public interface LoginListener {
        void onTokenReady(String token);
    }
}
