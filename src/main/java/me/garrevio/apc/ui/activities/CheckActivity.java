/*
 * Walks the user through checking in to or out of a club with a typed code, showing one panel at a
 * time and handing the resulting check state back to the caller. onCreate reads the club id, name
 * and current state from the launching intent, then sets up two network clients whose callbacks
 * switch the panels. A check-in first refreshes the user's data from the server and shows a member
 * card built from stored preferences, while a check-out goes straight to code entry. The close
 * button returns RESULT_OK with the possibly flipped state, and the back buttons return
 * RESULT_CANCELED.
 */
package me.garrevio.apc.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One client reloads the user profile before a check-in; the other submits the typed code to
     * the check-in or check-out endpoint, chosen by status.
     */
    private AsyncHttpClient getUserHttpClient, checkSecretCode;
    private SharedPreferences prefs;
    /**
     * id is the club id as text and becomes "0" when the extra is absent; secret keeps the last
     * submitted code so the internet-retry button can resend it without reading the field again.
     */
    private String id, secret;
    /**
     * True means the user is currently checked in, so the next action is a check-out; it flips
     * once for each code the server accepts.
     */
    private boolean status = false;

    private EditText codeView;

    private View infoLayout, introLayout, codeLayout, loadingLayout, successLayout, errorLayout, errorInternetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        id = String.valueOf(getIntent().getIntExtra("id", 0));
        status = getIntent().getBooleanExtra("status", false);
        prefs = ((APC) getApplication()).getPreferences();
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.club_name)).setText(getIntent().getStringExtra("name"));
        codeView = (EditText) findViewById(R.id.code);
        // Forces upper case while typing and caps the code at six characters.
        codeView.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});
        TextView statusView = (TextView) findViewById(R.id.check_status);
        TextView warningView = (TextView) findViewById(R.id.warning_message);

        infoLayout = findViewById(R.id.info_layout);
        introLayout = findViewById(R.id.intro_layout);
        codeLayout = findViewById(R.id.code_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        successLayout = findViewById(R.id.success);
        errorLayout = findViewById(R.id.error_layout);
        errorInternetLayout = findViewById(R.id.error_internet);

        findViewById(R.id.back_code).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.back_info).setOnClickListener(this);
        findViewById(R.id.next_intro).setOnClickListener(this);
        findViewById(R.id.next_info).setOnClickListener(this);
        findViewById(R.id.check_code).setOnClickListener(this);
        findViewById(R.id.try_again).setOnClickListener(this);
        findViewById(R.id.internet).setOnClickListener(this);

        // On success the server may send a new token, which JsonUtils.getToken stores in prefs; a
        // parse error or network failure still moves on to the info panel, so a failed refresh
        // does not keep the user from the code step.
        getUserHttpClient = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
            }

            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A response that fails the auth check opens ExpiredActivity with the server's
                    // message instead of continuing.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object))
                            JsonUtils.getToken(prefs, object);

                        setInfoView();
                    } else
                        ExpiredActivity.start(CheckActivity.this, object.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    setInfoView();
                }
            }

            @Override
            public void onFailed(String response) {
                setInfoView();
            }
        };

        checkSecretCode = new AsyncHttpClient(this) {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            // Flipping here makes a later close return the new state, e.g. false
                            // before an accepted check-in becomes true.
                            status = !status;
                            setSuccess();
                        } else
                            setError();
                    } else
                        ExpiredActivity.start(CheckActivity.this, object.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    setError();
                }
            }

            @Override
            public void onFailed(String response) {
                // A network failure shows the internet-error panel, whose button resends the
                // stored secret; an unreadable body shows the generic error panel, whose try-again
                // button goes back to code entry.
                setInternetError();
            }
        };

        // The member card is filled only for a check-in; for a check-out the intro leads straight
        // to code entry and the info panel is never shown.
        if (status) {
            statusView.setText(R.string.success_message_check_out);
            warningView.setText(R.string.intro_message_check_out);
        } else {
            statusView.setText(R.string.success_message_check_in);
            warningView.setText(R.string.intro_message_check_in);

            CircleImageView userPhotoView = (CircleImageView) findViewById(R.id.user_photo);
            TextView userNameView = (TextView) findViewById(R.id.user_name);
            TextView apcNumberView = (TextView) findViewById(R.id.apc_number);
            TextView memberTypeView = (TextView) findViewById(R.id.member_type);
            TextView childrenView = (TextView) findViewById(R.id.children);

            String photo = prefs.getString("picture", "");
            // A bare file name stored as picture gets the uploads base path in front; values
            // starting with http, including https, are used as they are.
            if (!photo.startsWith("http")) photo = "http://backend.example/uploads/users/original/" + photo;
            Glide.with(this)
                    .load(photo)
                    .error(R.drawable.ic_photo_logo_placeholder)
                    .centerCrop()
                    .into(userPhotoView);
            userNameView.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
            apcNumberView.setText(prefs.getString("epc_number", ""));
            memberTypeView.setText(prefs.getString("membership_type", ""));
            childrenView.setText(prefs.getString("member_children_count", ""));
        }
        setIntroView();

        // Keeps the soft keyboard closed on entry even though the layout contains the code field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Packs the state into a result intent and closes; ClubActivity reads the status extra only
     * when resultCode is RESULT_OK.
     */
    private void setStatusResult(int resultCode, boolean status) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                setStatusResult(RESULT_OK, status);
                break;
            case R.id.back_info:
            case R.id.back_code:
                setStatusResult(RESULT_CANCELED, status);
                break;
            case R.id.next_intro:
                if (status)
                    setCodeView();
                else
                    getUserHttpClient.execute("https://backend.example/api/user/get", ParamsUtils.tokenToParams(prefs));
                break;
            case R.id.next_info:
                setCodeView();
                break;
            case R.id.try_again:
                setCodeView();
                break;
            // The retry after a network failure reuses the secret captured by the last check_code
            // click.
            case R.id.internet:
                if (status)
                    checkSecretCode.execute("https://backend.example/api/v2/redeem/checkOutClub",
                            ParamsUtils.checkCodeToParams(prefs, secret, id));
                else
                    checkSecretCode.execute("https://backend.example/api/v2/redeem/checkInClub",
                            ParamsUtils.checkCodeToParams(prefs, secret, id));
                break;
            case R.id.check_code:
                secret = codeView.getText().toString().toUpperCase();
                // An empty code keeps the user on the code panel and focuses the field instead of
                // sending a request.
                if (secret.equals("")) {
                    codeView.requestFocus();
                    return;
                }

                if (status)
                    checkSecretCode.execute("https://backend.example/api/v2/redeem/checkOutClub",
                            ParamsUtils.checkCodeToParams(prefs, secret, id));
                else
                    checkSecretCode.execute("https://backend.example/api/v2/redeem/checkInClub",
                            ParamsUtils.checkCodeToParams(prefs, secret, id));
                break;
        }
    }

    private void setInfoView() {
        hideLayouts();
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void setIntroView() {
        hideLayouts();
        introLayout.setVisibility(View.VISIBLE);
    }

    private void setCodeView() {
        hideLayouts();
        codeLayout.setVisibility(View.VISIBLE);
    }

    private void setLoading() {
        hideLayouts();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setInternetError() {
        hideLayouts();
        errorInternetLayout.setVisibility(View.VISIBLE);
    }

    private void setError() {
        hideLayouts();
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void setSuccess() {
        hideLayouts();
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Info and intro collapse with GONE, while the other panels use INVISIBLE and so keep their
     * layout space; every set*View method calls this first, so only the panel it then shows is
     * visible.
     */
    private void hideLayouts() {
        infoLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        errorInternetLayout.setVisibility(View.INVISIBLE);
    }
}
