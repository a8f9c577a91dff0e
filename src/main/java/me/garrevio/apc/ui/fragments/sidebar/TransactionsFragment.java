/*
 * Shows the signed-in user's transactions in a RecyclerView, switching between loading, empty,
 * error and content layouts. setAction is the single state switch; entering LOADING is also what
 * sends the request. That happens on first view creation and on "try again". The anonymous
 * AsyncHttpClient parses the response into the shared transactions list that the adapter reads. A
 * response flagged as not authenticated hands off to ExpiredActivity instead of showing a state.
 */
package me.garrevio.apc.ui.fragments.sidebar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.TransactionsAdapter;
import me.garrevio.apc.widgets.view.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private DrawerLayout drawer;

    private TransactionsAdapter adapter;
    private AsyncHttpClient httpClient;
    private List<Transaction> transactions;

    private View progressView, emptyLayout, errorLayout, mainLayout;

    public static Fragment newInstance() {
        TransactionsFragment transactionsFragment = new TransactionsFragment();
        transactionsFragment.setArguments(new Bundle());
        return transactionsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        drawer = activity.getDrawer();
        // The adapter holds this same list instance, so the list is filled in place and refreshed
        // with notifyDataSetChanged, never reassigned.
        transactions = new ArrayList<>();
        adapter = new TransactionsAdapter(getActivity(), transactions);
        httpClient = new AsyncHttpClient(getActivity()) {
            @Override
            public void onSuccess(String result, int code) {
                // The old rows are dropped before parsing, so a failed parse leaves an empty list
                // behind the error layout rather than stale data.
                transactions.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject json = new JSONObject(result);
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            // This local array shadows the field, which is why the field is
                            // reached through TransactionsFragment.this below. If "data" is
                            // absent, optJSONArray gives null and length() throws, which the catch
                            // turns into the error state.
                            JSONArray transactions = json.optJSONArray("data");
                            for (int i = 0, l = transactions.length(); i < l; i++) {
                                Transaction transaction = JsonUtils.getTransaction(transactions.optJSONObject(i));
                                if (transaction != null) {
                                    // Entries that JsonUtils cannot convert come back null and are
                                    // skipped; each valid one adds itself to the list.
                                    transaction.add(TransactionsFragment.this.transactions);
                                }
                            }
                            if (TransactionsFragment.this.transactions.size() > 0) {
                                setAction(Action.MAIN);
                            } else {
                                setAction(Action.EMPTY);
                            }
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        // No layout state is set on this path, so the progress view stays as it
                        // was while the expired screen starts.
                        ExpiredActivity.start(activity, json.optString("message"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String result) {
                setAction(Action.ERROR);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress_bar);
        emptyLayout = view.findViewById(R.id.empty_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        view.findViewById(R.id.try_again).setOnClickListener(this);
        setupToolbar(view);
        setRecyclerView(view);
        // Starting in LOADING both shows the spinner and fires the first request.
        setAction(Action.LOADING);
    }

    private void setupToolbar(View view) {
        drawer = activity.getDrawer();
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.menu : {
                    drawer.openDrawer(Gravity.START);
                    break;
                }
                case R.id.notifications : {
                    activity.notification();
                    break;
                }
                case R.id.search : {
                    activity.search();
                }
            }
        };
        view.findViewById(R.id.search).setOnClickListener(clickListener);
        view.findViewById(R.id.notifications).setOnClickListener(clickListener);
        view.findViewById(R.id.menu).setOnClickListener(clickListener);
    }

    private void setRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * All four layouts are hidden first, so exactly one of them is visible after any call. LOADING
     * is the only case that starts a request. MAIN re-notifies the adapter so rows parsed during
     * the response are drawn.
     */
    private void setAction(Action action) {
        progressView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        switch (action) {
            case ERROR : {
                errorLayout.setVisibility(View.VISIBLE);
                break;
            }
            case EMPTY : {
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            }
            case LOADING : {
                // The request carries only the stored token, built by ParamsUtils from the
                // activity's preferences.
                httpClient.execute("https://backend.example/api/user/get_transactions", ParamsUtils.tokenToParams(activity.getPreferences()));
                progressView.setVisibility(View.VISIBLE);
                break;
            }
            case MAIN : {
                mainLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The only clickable view registered here is "try again", which re-enters LOADING and so
     * repeats the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again : {
                setAction(Action.LOADING);
            }
        }
    }
}
