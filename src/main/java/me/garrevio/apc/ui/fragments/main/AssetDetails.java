/*
 * Loads the asset description for the signed-in user and renders it as HTML, with inline images
 * fetched by Picasso. A single setAction method drives the screen: it hides the progress, empty,
 * error and main layouts and shows the one for the given state, and the LOADING state also fires
 * the request. The client built in onCreate reports back through onSuccess or onFailed, which map
 * the reply to MAIN, EMPTY or ERROR, or hand an expired session to ExpiredActivity. The text read
 * in onSuccess is kept in details and only applied to the view when MAIN is shown.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.PicassoImageGetter;
import me.garrevio.apc.util.enums.Action;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetDetails extends Fragment {

    private View emptyLayout, errorLayout, progressView, mainLayout;
    private MainActivity activity;
    /**
     * Holds the description HTML from the last successful reply. initDetailsText reads it, so it
     * must be set before MAIN is chosen.
     */
    private String details;
    private AsyncHttpClient httpClient;
    private TextView detailsView;

    public static Fragment newInstance() {
        Fragment fragment = new AssetDetails();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int responseCode) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // isAuth is checked first. A failed check skips the success flag entirely and
                    // opens ExpiredActivity with the server's message.
                    if (JsonUtils.isAuth(responseJson)) {
                        if (JsonUtils.isSuccess(responseJson)) {
                            // optString yields an empty string when description is absent, so a
                            // missing key ends in the EMPTY state rather than an error.
                            details = responseJson.optString("description");
                            Log.e("des", details + "");
                            if (!details.isEmpty()) setAction(Action.MAIN);
                            else setAction(Action.EMPTY);
                        } else setAction(Action.ERROR);
                    } else ExpiredActivity.start(activity, responseJson.optString("message"));
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String e) {
                setAction(Action.ERROR);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress_bar);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        detailsView = (TextView) view.findViewById(R.id.assetDescription);
        // This call must come after the views are bound, because setAction touches all four
        // layouts. httpClient already exists, since onCreate runs first.
        setAction(Action.LOADING);
    }

    /**
     * Every call first hides all four layouts, so exactly one is visible afterwards. The token
     * from the activity's preferences is sent as the request parameters.
     */
    private void setAction(Action action) {
        progressView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        switch (action) {
            case LOADING:
                httpClient.execute("https://backend.example/api/assets/get_list", ParamsUtils.tokenToParams(activity.getPreferences()));
                progressView.setVisibility(View.VISIBLE);
                break;
            case EMPTY:
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case MAIN:
                mainLayout.setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.VISIBLE);
                initDetailsText();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void initDetailsText() {
        // Both branches pass a PicassoImageGetter so that img tags in the HTML are loaded into the
        // TextView. Android N and later need the flags argument, while older releases use the
        // deprecated form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            detailsView.setText(Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY, new PicassoImageGetter(detailsView
                    , getResources(), Picasso.get()), null));
        } else {
            detailsView.setText(Html.fromHtml(details, new PicassoImageGetter(detailsView
                    , getResources(), Picasso.get()), null));
        }
    }
}
