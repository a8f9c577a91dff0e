/*
 * Collects an email address, checks it against a pattern, and posts it to the password-reset
 * endpoint through an AsyncHttpClient built in onCreate. When the response reports success, the
 * email form is hidden and the send button is relabelled. From then on, onClick treats that same
 * button as a way back. While the fragment is resumed, the drawer is locked closed, and it is
 * unlocked again on pause.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragment extends Fragment implements View.OnClickListener {
    private Pattern pattern;
    private DrawerLayout drawer;
    private EditText emailView;
    private View emailForm;
    private Button sendPasswordView;
    private AsyncHttpClient httpClient;

    /**
     * Attaching an empty Bundle means getArguments() is never null for instances made here.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ForgotFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public ForgotFragment() {
        // The whole input must be one or more allowed characters, an @, then one or more labels of
        // letters, digits or hyphens joined by dots. A dot is not required, so "a@b" passes while
        // "a@b." and "@b" fail.
        pattern = Pattern.compile("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LoginActivity, or this cast throws ClassCastException.
        drawer = ((LoginActivity) getActivity()).getDrawer();
        // One client per fragment instance, reused for every send from onClick.
        httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Hiding the form is also the state flag that onClick later reads through its
                    // GONE visibility.
                    if (JsonUtils.isSuccess(jsonObject)) {
                        emailForm.setVisibility(View.GONE);
                        sendPasswordView.setText(R.string.sign_in);
                    } else {
                        // The server's message field is shown as-is and the form stays visible, so
                        // the user can edit and resend.
                        ViewUtils.showMessage(ForgotFragment.this.getActivity(), jsonObject.optString("message"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause restores the unlocked mode, so whichever screen is shown after this one starts
        // with a usable drawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onPause() {
        super.onPause();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(this);
        emailView = view.findViewById(R.id.emailView);
        sendPasswordView = view.findViewById(R.id.sendPasswordView);
        sendPasswordView.setOnClickListener(this);
        emailForm = view.findViewById(R.id.email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.sendPasswordView:
                // Once the reset mail has been sent the button acts as "sign in" and only goes back
                if (emailForm.getVisibility() == View.GONE) {
                    getActivity().onBackPressed();
                    break;
                }
                String email = emailView.getText().toString();
                // An address that fails the pattern never reaches the network; a message is shown
                // instead.
                if (validateEmail(email))
                    httpClient.execute("https://portal.example/api/auth/forgot_password", ParamsUtils.emailToParams(email));
                else
                    ViewUtils.showMessage(getActivity(), "Invalid email");
                break;
        }
    }

    public boolean validateEmail(String email) {
        // matches() requires the entire string to fit the pattern, so leading or trailing spaces
        // make it fail.
        return pattern.matcher(email).matches();
    }
}
