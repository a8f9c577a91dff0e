/*
 * Lists the user's assets in a RecyclerView as groups, each with named children that carry a
 * description. The asset list is created once in onCreate, handed to AssetsAdapter, and afterwards
 * only cleared and refilled in place by the HTTP callback, never replaced. setAction switches
 * among the progress, empty, error and main layouts and starts the request in the LOADING state.
 * That state runs on first view creation and again from the try-again button. onResume passes the
 * counter view to the activity's notification-count method each time the screen comes back.
 */
package me.garrevio.apc.ui.fragments.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.AssetsAdapter;
import me.garrevio.apc.widgets.view.Asset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetOutstation extends Fragment implements View.OnClickListener {

    private TextView counterView;
    private View emptyLayout, errorLayout, progressView, mainLayout;
    private AssetsAdapter adapter;
    private MainActivity activity;
    /**
     * Shared with the adapter from onCreate onward; it is only mutated, never reassigned.
     */
    private List<Asset> assets;
    private AsyncHttpClient httpClient;

    public static Fragment newInstance() {
        Fragment fragment = new AssetOutstation();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        assets = new ArrayList<>();
        adapter = new AssetsAdapter(getActivity(), assets);
        httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String response, int responseCode) {
                // Clearing and notifying before parsing makes rows from an earlier load disappear
                // even when this reply turns out to be an error or a parse failure.
                assets.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (JsonUtils.isAuth(responseJson)) {
                        if (JsonUtils.isSuccess(responseJson)) {
                            JSONObject asset;
                            // In the expected reply, data is an array of groups, each with a name
                            // and a child array of name/description pairs. optJSONArray returns
                            // null for a missing array, so the length call then throws
                            // NullPointerException, which the catch turns into ERROR.
                            JSONArray array = responseJson.optJSONArray("data");
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                asset = array.optJSONObject(i);
                                Asset assetItem = new Asset(asset.optString("name"));
                                JSONArray child = asset.optJSONArray("child");
                                int childLen = child.length();
                                for (int j = 0; j < childLen; j++) {
                                    JSONObject c = child.optJSONObject(j);
                                    assetItem.addChild(c.optString("name"), c.optString("description"));
                                }
                                assets.add(assetItem);
                            }
                            // For example, two parsed groups give a size of 2 and the MAIN state,
                            // while an empty data array gives EMPTY.
                            if (assets.size() > 0) setAction(Action.MAIN);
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_asset_outstation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        counterView = (TextView) view.findViewById(R.id.counter);
        progressView = view.findViewById(R.id.progress_bar);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        // Only try_again is routed to onClick.
        view.findViewById(R.id.try_again).setOnClickListener(this);
        setRecyclerView(view);
        setAction(Action.LOADING);
    }

    private void setRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is off and the size is marked as not fixed, since the group and child
        // counts change with each reply.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides every layout first so that one shows at a time. MAIN also notifies the adapter so the
     * freshly filled list is drawn, and the request carries the token from the activity's
     * preferences.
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
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the counter is refreshed whenever the
        // screen comes back into view.
        activity.getNotificationsCount(counterView);
    }

    @Override
    public void onClick(View v) {
        // Any id other than try_again is ignored.
        switch (v.getId()) {
            case R.id.try_again:
                setAction(Action.LOADING);
                break;
        }
    }
}
