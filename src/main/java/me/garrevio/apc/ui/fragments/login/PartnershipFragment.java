/*
 * Shows a content page on the login side: it requests a page from the backend, then fills a title,
 * an HTML body and a picture from the JSON reply. The HTTP client is built once in onCreate, and
 * its callbacks write to views that onViewCreated binds, so a request is only fired after those
 * views exist. Three visibility states are used: progress while loading, the text once data
 * arrives, and an error layout whose try-again button re-runs the same request through onClick.
 * The toolbar's navigation icon opens the host activity's drawer.
 */
package me.garrevio.apc.ui.fragments.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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

public class PartnershipFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the host LoginActivity in onCreate and used by the toolbar navigation click to
     * open the menu.
     */
    private DrawerLayout drawer;
    private AsyncHttpClient httpClient;
    private ImageView photoView;
    private TextView titleView, partnershipView;
    private View progressView, errorView;

    /**
     * The argument bundle stays empty because the fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new PartnershipFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is LoginActivity; any other host throws ClassCastException
        // here.
        LoginActivity activity = (LoginActivity) getActivity();
        drawer = activity.getDrawer();
        httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onSuccess(String response, int responseCode) {
                // The expected reply has a success flag checked by JsonUtils, then data.item
                // holding title, text (HTML) and picture (a file name appended to the uploads
                // path). If data or item is absent, optJSONObject returns null and the next access
                // throws NullPointerException, which lands in the catch and shows the error
                // layout.
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (JsonUtils.isSuccess(responseJson)) {
                        responseJson = responseJson.optJSONObject("data").optJSONObject("item");
                        partnershipView.setVisibility(View.VISIBLE);
                        titleView.setText(responseJson.optString("title"));
                        setPartnershipText(responseJson.optString("text"));
                        Glide.with(PartnershipFragment.this.getActivity())
                                .load("http://backend.example/uploads/pages/original/" + responseJson.optString("picture"))
                                .into(photoView);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                } finally {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String response) {
                // On a network failure, both the spinner and the text are hidden so only the error
                // layout remains.
                progressView.setVisibility(View.GONE);
                partnershipView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partnership, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBar(view);

        view.findViewById(R.id.try_again).setOnClickListener(this);
        photoView = (ImageView) view.findViewById(R.id.photo);
        titleView = (TextView) view.findViewById(R.id.title);
        partnershipView = (TextView) view.findViewById(R.id.partnership);
        progressView = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_layout);
        // Before the first request only the spinner is visible.
        progressView.setVisibility(View.VISIBLE);
        partnershipView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        httpClient.execute("https://backend.example/api/pages/get/4", new ArrayList<>());
    }

    /**
     * Android N and later take a flags argument. Older releases only have the one-argument form,
     * which newer SDKs mark as deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void setPartnershipText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            partnershipView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        else partnershipView.setText(Html.fromHtml(text));
    }

    /**
     * Makes the layout's toolbar the activity's support action bar, so the host must extend
     * AppCompatActivity. The navigation click opens the drawer from its start edge, which is the
     * left side in left-to-right layouts.
     */
    private void setActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        toolbar.setNavigationOnClickListener(v ->
                drawer.openDrawer(GravityCompat.START));
    }

    /**
     * Only the try-again button is registered with this listener, so any click resets to the
     * loading state and repeats the request made in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        progressView.setVisibility(View.VISIBLE);
        partnershipView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        httpClient.execute("https://backend.example/api/pages/get/4", new ArrayList<>());
    }
}
