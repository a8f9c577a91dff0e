/*
 * Shows an about page for a LoginActivity host: a title, an HTML body and a picture, loaded from
 * the backend page endpoint with id 2. onCreate takes the drawer from the host and builds the HTTP
 * client. onViewCreated then binds the views and starts the request, and the client's callbacks
 * switch between the progress, content and error views. The try-again button repeats the same
 * request.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.LoginActivity;
import me.garrevio.apc.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawer;
    private View progressView;
    private ImageView photoView;
    private View errorView;
    private TextView aboutView, titleView;

    private AsyncHttpClient httpClient;

    /**
     * The arguments Bundle is empty; the fragment needs no input.
     */
    public static Fragment newInstance() {
        Fragment fragment = new AboutFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs a LoginActivity host; any other host throws ClassCastException here.
        LoginActivity activity = (LoginActivity) getActivity();
        drawer = activity.getDrawer();

        // Its callbacks write to views bound in onViewCreated, so the request must not start
        // before that method runs.
        httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject json = new JSONObject(response);

                    // Only the success flag is checked here, with no auth check. A missing data or
                    // item object throws NullPointerException, which the catch below turns into
                    // the error view.
                    if (JsonUtils.isSuccess(json)) {
                        JSONObject item = json.optJSONObject("data").optJSONObject("item");

                        aboutView.setVisibility(View.VISIBLE);
                        titleView.setText(item.optString("title"));
                        setAboutText(item.optString("text"));

                        // The picture name is appended to the upload path as given.
                        Glide.with(getActivity()).load("http://backend.example/uploads/pages/original/" + item.optString("picture")).into(photoView);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                } finally {
                    // The finally block hides the spinner on every outcome of a reply that
                    // arrived.
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String response) {
                progressView.setVisibility(View.GONE);
                aboutView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionBar(view);

        view.findViewById(R.id.try_again).setOnClickListener(this);

        photoView = (ImageView) view.findViewById(R.id.photo);
        titleView = (TextView) view.findViewById(R.id.title);
        aboutView = (TextView) view.findViewById(R.id.about);
        progressView = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_layout);

        progressView.setVisibility(View.VISIBLE);
        aboutView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Page 2 is requested with an empty parameter list, so no token is sent.
        httpClient.execute("https://backend.example/api/pages/get/2", new ArrayList<>());
    }

    /**
     * On Android N and later, HTML is parsed in compact mode; older versions fall back to the
     * single-argument fromHtml.
     */
    @SuppressWarnings("deprecation")
    private void setAboutText(String about) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutView.setText(Html.fromHtml(about, Html.FROM_HTML_MODE_COMPACT));
        } else {
            aboutView.setText(Html.fromHtml(about));
        }
    }

    private void setActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        // The navigation icon opens the drawer taken from the host in onCreate.
        toolbar.setNavigationOnClickListener(view1 -> drawer.openDrawer(Gravity.START));
    }

    /**
     * try_again is the only view registered, so any click here means retry: it resets the three
     * views and resends the page 2 request.
     */
    @Override
    public void onClick(View view) {
        progressView.setVisibility(View.VISIBLE);
        aboutView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        httpClient.execute("https://backend.example/api/pages/get/2", new ArrayList<>());
    }

}
