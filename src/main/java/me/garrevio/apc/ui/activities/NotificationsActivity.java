/*
 * Lists the user's notifications and lets each entry open its related item. setAction(LOADING)
 * starts the list request. A successful, authorised reply triggers a second request that marks all
 * notifications read on the server, and the parsed items fill the shared notifications list that
 * the adapter displays. Those items keep their own new flags from the reply. setAction switches
 * between the progress, empty, error and list views, and setCounter shows how many entries are
 * unread. Tapping an entry marks it read locally and opens the screen for its type.
 */
package me.garrevio.apc.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.NotificationsAdapter;
import me.garrevio.apc.widgets.view.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.geekpro.date.DateUtils;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener, NotificationsAdapter.ItemClickListener {

    private View progressView, emptyLayout, errorLayout;
    private RecyclerView recyclerView;
    /**
     * httpClient fetches the list, and readAll is the follow-up request that clears the unread
     * state on the server.
     */
    private AsyncHttpClient httpClient, readAll;
    private NotificationsAdapter adapter;

    private TextView counterView;

    /**
     * The adapter is built around this same list, so items added here appear once
     * notifyDataSetChanged runs.
     */
    private List<Notification> notifications;
    private SharedPreferences prefs;
    private DateUtils dateUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        APC application = (APC) getApplication();

        prefs = application.getPreferences();
        notifications = new ArrayList<>();
        dateUtils = new DateUtils(this);
        adapter = new NotificationsAdapter(notifications);
        adapter.setItemClickListener(this);

        findViewById(R.id.menu).setOnClickListener((v) -> {
            if (v.getId() == R.id.menu) onBackPressed();
        });
        findViewById(R.id.try_again).setOnClickListener(this);

        counterView = (TextView) findViewById(R.id.counter);
        progressView = findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.empty_layout);
        errorLayout = findViewById(R.id.error_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        initHttpClient();
        setAction(Action.LOADING);
    }

    private void initHttpClient() {
        // Only a successful, authorised reply resets the stored notifications_new count to 0.
        // Failures and JSON errors are ignored, so the stored count stays as it was.
        readAll = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.isAuth(jsonObject)) {
                        if (JsonUtils.isSuccess(jsonObject)) {
                            prefs.edit().putInt("notifications_new", 0).apply();
                        }
                    } else {
                        ExpiredActivity.start(NotificationsActivity.this,
                                jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {}
        };

        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.isAuth(jsonObject)) {
                        if (JsonUtils.isSuccess(jsonObject)) {
                            // The read-all request goes out before the items are parsed, so it is
                            // sent even if parsing fails afterwards. The list still shows each
                            // item's new flag from this reply.
                            readAll.execute(
                                    "https://portal.example/api/user_notifications/read_all",
                                    ParamsUtils.tokenToParams(prefs));

                            // A reply without data throws NullPointerException here, and so does
                            // one without items on the next line. The catch below turns either
                            // case into the error view.
                            JSONArray array = jsonObject.optJSONObject("data").optJSONArray("items");
                            for (int i = 0, length = array.length(); i < length; i++) {
                                JSONObject o = array.optJSONObject(i);

                                if (o != null) {
                                    String date = o.optString("created_at");
                                    // Only a 19-character created_at value is reformatted through
                                    // DateUtils. Any other value is shown exactly as received.
                                    if (date.length() == 19) {
                                        dateUtils.setTime(date);
                                        date = dateUtils.getFormattedDate(DateUtils.FORMAT_ABSOLUTE_TIME);
                                    }

                                    // Missing fields fall back to org.json defaults: 0 for the
                                    // ints and an empty string for the strings.
                                    notifications.add(new Notification(
                                            o.optInt("notification_id"),
                                            o.optString("type"),
                                            o.optString("text"),
                                            date,
                                            o.optString("picture_path"),
                                            o.optInt("new"),
                                            o.optInt("type_id")
                                    ));
                                }
                            }

                            setCounter();

                            // The list view is chosen only when at least one item was parsed;
                            // otherwise the empty layout is shown.
                            if (notifications.size() > 0)
                                setAction(Action.MAIN);
                            else
                                setAction(Action.EMPTY);
                        } else {
                            setAction(Action.ERROR);
                        }
                    } else {
                        ExpiredActivity.start(NotificationsActivity.this,
                                jsonObject.optString("message"));
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    setAction(Action.ERROR);
                }
            }

            @Override
            public void onFailed(String error) {
                setAction(Action.ERROR);
            }
        };
    }

    /**
     * Counts the entries still unread. For example, three unread out of five shows "3", while zero
     * hides the counter instead of showing "0".
     */
    private void setCounter() {
        int count = 0;
        for (Notification notification : notifications) if (notification.isNotRead()) count++;

        if (count > 0) {
            counterView.setText(count + "");
            counterView.setVisibility(View.VISIBLE);
        } else {
            counterView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all four state views first, so only the chosen one is visible afterwards. LOADING also
     * starts the list request, which makes it the entry point for both the first load and the
     * retry button. MAIN refreshes the adapter because items are added to the list without
     * notifying it.
     */
    private void setAction(Action action) {
        progressView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        switch (action) {
            case LOADING:
                httpClient.execute(
                        "https://portal.example/api/user_notifications/get_list",
                        ParamsUtils.tokenToParams(prefs)
                );
                progressView.setVisibility(View.VISIBLE);
                break;

            case EMPTY:
                emptyLayout.setVisibility(View.VISIBLE);
                break;

            case ERROR:
                errorLayout.setVisibility(View.VISIBLE);
                break;

            case MAIN:
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            setAction(Action.LOADING);
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            Notification notification = notifications.get(position);
            notification.setReadStatus();
            adapter.notifyItemChanged(position);

            setCounter();

            // A type with no case below leaves intent null, so no screen is started.
            Intent intent = null;
            if (notification.getType() == null) return;

            switch (notification.getType()) {
                case SPECIAL_OFFERS:
                    intent = new Intent(this, SpecialOfferActivity.class);
                    break;

                case NEWS:
                    intent = new Intent(this, NewsActivity.class);
                    break;

                case EVENTS:
                    intent = new Intent(this, EventActivity.class);
                    break;

                case CLUBS:
                    intent = new Intent(this, ClubActivity.class);
                    break;

                case DEALS:
                    intent = new Intent(this, DealActivity.class);
                    break;

                case TICKETS:
                    intent = new Intent(this, TicketActivity.class);
                    break;

                case SPORTS:
                    intent = new Intent(this, SportsActivity.class);
                    break;
            }

            if (intent != null) {
                // The opened screen receives the entry's type id under "id", the key NewsActivity
                // reads to request its item.
                intent.putExtra("id", notification.getTypeId());
                startActivity(intent);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
