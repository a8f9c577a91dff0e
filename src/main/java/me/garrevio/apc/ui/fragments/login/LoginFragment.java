/*
 * Sign-in form. onClick reads the email and password, checks the email with a full-match pattern
 * and the password by length, and on success asks the host activity to open LoginLoadingFragment
 * with both values. Invalid input produces an alert dialog instead. The forgot-password link is
 * reported through LoginListener, so the host must both implement that interface and be a
 * LoginActivity; onCreate casts it to each.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Pattern;

import me.garrevio.apc.R;
import me.garrevio.apc.ui.activities.LoginActivity;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private Pattern pattern;
    private EditText emailView;
    private EditText passwordView;
    private LoginListener loginListener;
    private DrawerLayout drawer;
    private LoginActivity activity;

    public static Fragment newInstance() {
        Fragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public LoginFragment() {
        // Full-match pattern: allowed characters, an @, then labels of letters, digits or hyphens
        // joined by dots, so "a@b" passes and "a@b." fails.
        pattern = Pattern.compile("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields refer to the same activity object; a host lacking either type makes onCreate
        // throw ClassCastException.
        loginListener = (LoginListener) getActivity();
        activity = (LoginActivity) getActivity();
        drawer = activity.getDrawer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.menu).setOnClickListener(this);
        view.findViewById(R.id.forgotPassword).setOnClickListener(this);
        view.findViewById(R.id.signIn).setOnClickListener(this);
        // The field lookups happen here in onViewCreated, so emailView and passwordView are set
        // before any click can read them.
        initViews(view);
    }

    private void initViews(View view) {
        emailView = view.findViewById(R.id.emailView);
        passwordView = view.findViewById(R.id.passwordView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.forgotPassword:
                loginListener.onForgotPassword();
                break;
            case R.id.signIn:
                String email = emailView.getText().toString();
                String password = passwordView.getText().toString();
                // The email is checked first, so when both fields are bad only "Invalid email" is
                // reported.
                if (validateEmail(email)) {
                    if (validatePassword(password))
                        activity.openFragment(LoginLoadingFragment.newInstance(email, password));
                    else
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.app_name).setMessage("Invalid password")
                                .setPositiveButton("OK", null)
                                .create().show();
                } else
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name).setMessage("Invalid email")
                            .setPositiveButton("OK", null)
                            .create().show();
                break;
        }
    }

    public boolean validateEmail(String email) {
        return pattern.matcher(email).matches();
    }

    public boolean validatePassword(String password) {
        // Accepts 1 to 20 characters of any kind: an empty string fails, 20 characters pass, and
        // 21 fail.
        return !password.equals("") && password.length() <= 20;
    }

    public interface LoginListener {
        void onForgotPassword();
    }
}
