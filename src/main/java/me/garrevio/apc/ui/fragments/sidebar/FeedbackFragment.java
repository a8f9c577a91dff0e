/*
 * Runs a feedback form that collects a title, a body and an optional file, then posts them to the
 * backend through AsyncHttpClient. The client's callbacks swap between four overlay layouts:
 * loading, success, server error and connection error. hideLayouts clears all four before any one
 * is shown. A chosen file and a request to reopen the file chooser both arrive as EventBus
 * messages. While the fragment is resumed, the navigation drawer is locked closed.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.Attachment;
import me.garrevio.apc.util.Feedback;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment
        implements View.OnClickListener {

    private static final String TAG =
            "FeedbackFragment";

    /**
     * Request code passed with the storage permission request, so the permission result can be
     * matched to it.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 1001;

    /**
     * Holds the title, body and attachment being collected; try_again replaces it with a fresh
     * object.
     */
    private Feedback feedback;
    private AsyncHttpClient httpClient;

    private EditText
            feedbackView,
            titleView;

    private Button attachFileBtn;

    private View
            successLayout, errorLayout,
            loadingLayout, errorInternetLayout;

    private MainActivity activity;
    private SharedPreferences prefs;

    public static Fragment newInstance() {

        Fragment fragment = new FeedbackFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        prefs = activity.getPreferences();
        feedback = new Feedback();

        EventBus.getDefault().register(this);

        // A single client created per fragment; onStart switches to the loading overlay before
        // each request.
        httpClient = new AsyncHttpClient(activity) {

            @Override
            public void onStart() {
                super.onStart();
                setLoading();
            }

            @Override
            public void onSuccess(String data, int code) {
                Log.w(TAG, data);
                try {
                    JSONObject object = new JSONObject(data);

                    // A response that fails the auth check opens ExpiredActivity with the server's
                    // message, and no overlay changes. Otherwise the success flag picks the
                    // success or error overlay. Unparseable JSON also shows the error overlay.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {
                            setSuccess();
                        } else {
                            setError();
                        }
                    } else {
                        ExpiredActivity.start(FeedbackFragment.this.activity,
                                object.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    setError();
                }
            }

            @Override
            public void onFailed(String message) {
                // A failed connection shows the connection-error overlay, whose internet button
                // resends the same feedback.
                setInternetError();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locked while resumed and unlocked in onPause, so the drawer cannot be swiped open over
        // the form.
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.fragment_feedback,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull View v,
                              Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        attachFileBtn = v.findViewById(R.id.attachment);
        attachFileBtn.setOnClickListener(this);

        titleView = v.findViewById(R.id.title);
        feedbackView = v.findViewById(R.id.feedback);

        v.findViewById(R.id.back).setOnClickListener(this);
        v.findViewById(R.id.next_step).setOnClickListener(this);
        v.findViewById(R.id.close).setOnClickListener(this);
        v.findViewById(R.id.try_again).setOnClickListener(this);

        v.findViewById(R.id.internet).setOnClickListener(this);

        loadingLayout = v.findViewById(R.id.loading_layout);
        successLayout = v.findViewById(R.id.success);
        errorLayout = v.findViewById(R.id.error_layout);
        errorInternetLayout = v.findViewById(R.id.error_internet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideKeyboard();
                activity.onBackPressed();
                break;
            // The title is checked first and stored before the body is checked. An empty field
            // takes the focus and nothing is sent, so a request goes out only when both are
            // non-empty.
            case R.id.next_step:
                String title = titleView.getText().toString();

                if (title.isEmpty()) {
                    titleView.requestFocus();
                } else {
                    feedback.setTitle(title);

                    String body = feedbackView.getText().toString();

                    if (body.isEmpty()) {
                        feedbackView.requestFocus();
                    } else {
                        feedback.setBody(body);

                        sendFeedback();
                    }
                }
                break;
            case R.id.close:
                hideKeyboard();
                activity.onBackPressed();
                break;
            case R.id.attachment:

                // From API 23 on, reading storage needs a runtime grant. Without it, the
                // permission is requested and this click does not open the chooser. Older versions
                // go straight to the chooser.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_READ_EXTERNAL_STORAGE);
                        return;
                    }
                }

                Attachment.showChooser(activity);
                break;
            case R.id.internet:
                sendFeedback();
                break;
            case R.id.try_again:
                // Resets the form to a blank feedback with no attachment and hides every overlay,
                // which reveals the form again.
                feedback = new Feedback();

                titleView.setText("");
                feedbackView.setText("");
                attachFileBtn.setText(R.string.text_btn_attachment);

                hideLayouts();
                break;
        }
    }

    private void sendFeedback() {
        // Both branches post to the same endpoint with the same title and body parameters. The
        // attachment is added as an extra argument only when one is set.
        if (feedback.getAttachment() == null) {
            httpClient.execute(
                    "https://new.backend.example/api/feedbacks/send",
                    ParamsUtils.feedbackToParams(
                            prefs,
                            feedback.getTitle(),
                            feedback.getBody())
            );
        } else {
            httpClient.execute(
                    "https://new.backend.example/api/feedbacks/send",
                    ParamsUtils.feedbackToParams(
                            prefs,
                            feedback.getTitle(),
                            feedback.getBody()),
                    feedback.getAttachment()
            );
        }
    }

    public void hideKeyboard() {
        activity.hideKeyboard();

        InputMethodManager imm = (InputMethodManager) titleView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);

        activity.hideKeyboard();

        imm = (InputMethodManager) feedbackView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedbackView.getWindowToken(), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Attachment attachment) {
        Log.d(TAG, attachment.toString());

        // An attachment without a path is rejected with a toast, and any file chosen before stays
        // in place.
        if (attachment.getPath() == null) {
            Toast.makeText(activity, R.string.warning_null_file, Toast.LENGTH_SHORT).show();
            return;
        }

        this.feedback.setAttachment(attachment);
        attachFileBtn.setText(R.string.text_btn_attached);
    }

    /**
     * Only a true value opens the chooser; false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean action) {
        if (action) Attachment.showChooser(activity);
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
     * Hides all four overlays; each state setter calls this first so that only one overlay is
     * visible at a time.
     */
    private void hideLayouts() {
        loadingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        errorInternetLayout.setVisibility(View.GONE);
    }
}
