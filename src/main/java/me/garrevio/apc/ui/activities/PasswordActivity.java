/*
 * Changes the user's password. onClick first checks the three fields on the device and only then
 * sends the change request. The callbacks built in onCreate drive the progress view and the
 * messages. A successful change shows a dialog whose OK button closes the activity, while a
 * rejected change shows the server's message and leaves the form open.
 */
package me.garrevio.apc.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private AsyncHttpClient asyncHttpClient;

    private EditText oldPasswordView, passwordView, repeatPasswordView;
    View progressView;

    private SharedPreferences prefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        APC application = (APC) getApplication();

        prefs = application.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());

        findViewById(R.id.change_password).setOnClickListener(this);

        oldPasswordView = (EditText) findViewById(R.id.old_password);
        passwordView = (EditText) findViewById(R.id.new_password);
        repeatPasswordView = (EditText) findViewById(R.id.repeat_password);
        progressView = findViewById(R.id.progress_bar);

        // onStart shows the progress view, and onSuccess and onFailed each hide it before doing
        // anything else.
        asyncHttpClient = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response, int requestCode) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);

                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            // The dialog cannot be cancelled, so OK is the only way to dismiss it,
                            // and OK finishes the activity.
                            new AlertDialog.Builder(PasswordActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(json.optString("message"))
                                    .setPositiveButton("OK", (d, which) -> finish())
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else {
                            // An authorised but unsuccessful reply shows the server's own message
                            // and keeps the fields for another attempt.
                            ViewUtils.showMessage(PasswordActivity.this, json.optString("message"));
                        }
                    } else {
                        ExpiredActivity.start(PasswordActivity.this, json.optString("message"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed gets a fixed password error text instead of
                    // the raw response.
                    ViewUtils.showMessage(PasswordActivity.this, PasswordActivity.this.getString(R.string.error_message_password));
                }
            }

            @Override
            public void onFailed(String error) {
                progressView.setVisibility(View.GONE);
                ViewUtils.showMessage(PasswordActivity.this, error);
            }
        };

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_password) {
            String oldPassword = oldPasswordView.getText().toString();
            String password = passwordView.getText().toString();
            String repeatPassword = repeatPasswordView.getText().toString();

            // All three fields must hold at least 8 characters before the new and repeated
            // passwords are compared. For example, a 7-character old password gets the length
            // warning even when the other two match.
            if (oldPassword.length() >= 8 && password.length() >= 8 && repeatPassword.length() >= 8) {
                if (password.equals(repeatPassword)) {

                    // The new password is passed before the old one, in the order
                    // changePasswordToParams takes them along with prefs.
                    asyncHttpClient.execute(
                            "https://portal.example/api/user/change_password",
                            ParamsUtils.changePasswordToParams(
                                    prefs, password, oldPassword
                            )); // запрос

                } else {
                    ViewUtils.showMessage(this, getString(R.string.warning_message_password));
                }
            } else {
                ViewUtils.showMessage(this, getString(R.string.warning_message_password_length));
            }
        }
    }

}
