/*
 * Shows one event, loaded by the "id" extra from the server, with a header and a tab pager of
 * details and, when the event has locations, a map. The activity's own launch Intent serves as
 * shared state: initIntent copies the server's fields into its extras, and initUI, setFavorite,
 * the favorite toggle and the calendar export all read from those extras. initUI runs once right
 * away, using whatever extras the caller supplied, and again after a successful load. Tapping the
 * heart sends a toggle request and redraws only once the server confirms. Calendar export checks
 * the write permission, lets the user pick a device calendar and inserts the event.
 */
package me.garrevio.apc.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.EventDetails;
import me.garrevio.apc.ui.fragments.main.MapFragment;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.ViewUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView dateView;
    private RoundedImageView logoView;
    private ImageView photoView;
    private ImageView favoriteView;
    private View progressView;
    private View dataView;
    private View errorView;
    private View logoLayout;
    private View layout;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter adapter;
    /**
     * Holds this activity so the anonymous HTTP callbacks can pass it to ExpiredActivity.start.
     */
    private Context context;
    private AsyncHttpClient httpClient;
    private SharedPreferences prefs;

    /**
     * Finds the views, builds the one client used for event loading, then starts the request and
     * draws the header from the launch extras so something shows while loading.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        APC app = (APC) getApplication();
        context = this;
        prefs = app.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.discount);
        logoView = (RoundedImageView) findViewById(R.id.logo);
        photoView = (ImageView) findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        layout = findViewById(R.id.layout);
        logoLayout = findViewById(R.id.logo_layout);
        favoriteView = (ImageView) findViewById(R.id.favorite);

        findViewById(R.id.try_again).setOnClickListener(this);
        findViewById(R.id.push_to_calendar).setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        // Each response is checked for auth first and then for success. A failed auth opens
        // ExpiredActivity with the server's message. An unsuccessful response, a JSON parse error
        // or a network failure shows the error layout instead of the data.
        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String result, int responseCode) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            // Rebuilt on every success so that a second load, after "try again",
                            // starts from an empty tab list and does not add to the old adapter.
                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            JSONObject data = json.optJSONObject("data");
                            // Missing sections are replaced with empty ones, so the fragments
                            // always get "{}" or "[]" strings rather than null.
                            if (data == null) data = new JSONObject();
                            JSONObject item = data.optJSONObject("item");
                            JSONArray photos = data.optJSONArray("photos");
                            JSONArray locations = data.optJSONArray("locations");
                            if (item == null) item = new JSONObject();
                            if (photos == null) photos = new JSONArray();
                            if (locations == null) locations = new JSONArray();
                            adapter.addFragment(EventDetails.newInstance(item.toString(), locations.toString(), photos.toString()), "Details".toUpperCase());

                            // Zero locations gives a single Details tab, while one or more adds a
                            // second MAP tab.
                            if (locations.length() > 0)
                                adapter.addFragment(MapFragment.newInstance(Type.EVENTS, data.toString()), "MAP");

                            // Must come before initUI, because initUI reads the extras that
                            // initIntent writes.
                            initIntent(item);
                            initUI();
                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);
                            viewPager.setAdapter(adapter);
                        } else {
                            setErrorView();
                        }
                    } else {
                        ExpiredActivity.start(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String error) {
                setErrorView();
            }
        };

        // getData runs before initUI because it makes the progress view visible. initUI then draws
        // only the extras the caller passed in, and the favorite icon stays invisible unless the
        // caller supplied "favorite".
        getData();
        initUI();
    }

    /**
     * Copies the server's item fields into the activity's launch Intent. For example, start "S"
     * and end "E" give date "S / E".
     */
    private void initIntent(JSONObject item) {
        getIntent().putExtra("name", item.optString("name"));
        String image = item.optString("image");
        // An empty image adds no "photo" extra, so the photo areas are left as they were. A name
        // that does not start with "http" is taken as relative and gets the uploads path in front
        // of it.
        if (!image.equals("")) {
            if (!image.startsWith("http")) image = "http://new.server.example/uploads/events/main/400/" + image;
            getIntent().putExtra("photo", image);
        }
        getIntent().putExtra("date", item.optString("start") + " / " + item.optString("end"));
        getIntent().putExtra("start", item.optString("start"));
        getIntent().putExtra("end", item.optString("end"));
        // Any value other than "0" counts as a favorite, and that includes a missing key, because
        // optString then returns "".
        getIntent().putExtra("favorite", !item.optString("favorite").equals("0"));
    }

    /**
     * Header fields already marked VISIBLE are skipped, so values the caller supplied in the
     * extras stay in place after the server load. The large photo and the favorite icon are set
     * again on every call.
     */
    private void initUI() {
        Intent intent = getIntent();

        if (intent.hasExtra("name") && nameView.getVisibility() != View.VISIBLE) {
            nameView.setText(intent.getStringExtra("name"));
            nameView.setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("date") && dateView.getVisibility() != View.VISIBLE) {
            dateView.setText(intent.getStringExtra("date"));
            dateView.setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("photo")) {
            String photoUrl = intent.getStringExtra("photo");
            if (!photoUrl.equals("")) {
                if (logoLayout.getVisibility() != View.VISIBLE) {
                    Glide.with(this).load(photoUrl).placeholder(R.drawable.ic_photo_logo_placeholder).into(logoView);
                    logoLayout.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(photoUrl).into(photoView);
            }
        }

        setFavorite(intent);
    }

    /**
     * Also used by the "try again" button. An absent "id" extra requests id 0.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        httpClient.execute("https://new.server.example/api/events/get_by_id/" + getIntent().getIntExtra("id", 0), ParamsUtils.tokenToParams(prefs));
    }

    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the icon to match the "favorite" extra and posts an EventFavorite for this id on
     * EventBus. It posts on each call while the extra is present, including both initUI passes.
     * INVISIBLE keeps the icon's space in the layout.
     */
    private void setFavorite(Intent intent) {
        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false)) favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            else favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            EventBus.getDefault().post(new EventFavorite(intent.getIntExtra("id", 0), intent.getBooleanExtra("favorite", false), Type.EVENTS));
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:
                // The last argument to favoriteToParams is the current state, true here. The extra
                // is flipped only on confirmed success, and a failure shows the error without
                // changing the icon.
                if (getIntent().getBooleanExtra("favorite", false)) {
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String result, int responseCode) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json)) {
                                        getIntent().putExtra("favorite", false);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(context, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ViewUtils.showMessage(EventActivity.this, error);
                        }
                    }.execute("https://new.server.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.EVENTS, true));
                } else {
                    // Mirror of the branch above: this sends the current state false and sets the
                    // extra to true on success.
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String result, int responseCode) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json)) {
                                        getIntent().putExtra("favorite", true);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(context, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ViewUtils.showMessage(EventActivity.this, error);
                        }
                    }.execute("https://new.server.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.EVENTS, false));
                }
                break;
            case R.id.try_again:
                getData();
                break;
            case R.id.push_to_calendar:
                // Request code 0 is the only one this class uses. The result comes back in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_CALENDAR}, 0);
                } else {
                    pushToCalendar();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any request code is handled the same way. An empty result array, as when the request is
        // interrupted, or any denied entry stops here, so export runs only when every requested
        // permission was granted.
        if (grantResults.length == 0) return;
        for (int result: grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        pushToCalendar();
    }

    /**
     * With no calendars on the device it shows an error snackbar. Otherwise it lists their display
     * names, and the index of the tapped name picks the matching MyCalendar.
     */
    private void pushToCalendar() {
        List<MyCalendar> calendars = getCalendar(this);

        if (calendars.size() > 0) {
            String[] calendarNames = new String[calendars.size()];
            for (int i = 0; i < calendars.size(); i++) {
                calendarNames[i] = calendars.get(i).getName();
            }

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_choose_calendar)
                    .setItems(calendarNames, (dialog1, which) -> {
                        // Any parse failure, whether a null extra, a string that is too short or a
                        // non-digit field, falls back to the current time. If both start and end
                        // fail, the result is a zero-length event at now.
                        long startTime;
                        try {
                            Calendar beginCal = Calendar.getInstance();
                            setTime(beginCal, getIntent().getStringExtra("start"));
                            startTime = beginCal.getTimeInMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                            startTime = new Date().getTime();
                        }

                        long endTime;
                        try {
                            Calendar endCal = Calendar.getInstance();
                            setTime(endCal, getIntent().getStringExtra("end"));
                            endTime = endCal.getTimeInMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                            endTime = new Date().getTime();
                        }

                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.DTSTART, startTime);
                        values.put(CalendarContract.Events.DTEND, endTime);
                        values.put(CalendarContract.Events.TITLE, getIntent().getStringExtra("name"));
                        values.put(CalendarContract.Events.CALENDAR_ID, calendars.get(which).getId());
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Dubai");

                        // The permission is checked again when the user picks a calendar. If it is
                        // missing, it is requested again and nothing is inserted.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_CALENDAR}, 0);
                        } else {
                            cr.insert(CalendarContract.Events.CONTENT_URI, values);
                            // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed
                            // or replaced.
                            Snackbar.make(layout, R.string.message_success_calendar, Snackbar.LENGTH_INDEFINITE).show();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            Snackbar.make(layout, R.string.message_error_calendar, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * Reads fixed character positions in "yyyy-MM-dd HH:mm" order: 0–3 year, 5–6 month, 8–9 day,
     * 11–12 hour, 14–15 minute. The separator characters are never checked. One is subtracted from
     * the month because Calendar months start at zero. Seconds and milliseconds keep the values
     * from Calendar.getInstance, because set(year…minute) leaves them unchanged.
     */
    private void setTime(Calendar calendar, String calendarTime) throws Exception {
        int year = Integer.valueOf(calendarTime.substring(0, 4));
        int month = Integer.valueOf(calendarTime.substring(5, 7)) - 1;
        int day = Integer.valueOf(calendarTime.substring(8, 10));
        int hour = Integer.valueOf(calendarTime.substring(11, 13));
        int minute = Integer.valueOf(calendarTime.substring(14, 16));
        calendar.set(year, month, day, hour, minute);
    }

    /**
     * Pairs a calendar's provider row id with its display name. The dialog index "which" maps
     * straight to this list's order.
     */
    private class MyCalendar {
        private long id;
        private String name;

        public MyCalendar(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Queries the calendar provider for the id and display name of every calendar. The id is read
     * as a string and parsed to long, and an empty result gives an empty list.
     */
    public List<MyCalendar> getCalendar(Context context) {
        String[] CALENDAR_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        };

        Uri uri = Uri.parse("content://com.android.calendar/calendars");

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri, CALENDAR_PROJECTION, null, null, null);

        List<MyCalendar> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(CALENDAR_PROJECTION[0]);
            int nameIndex = cursor.getColumnIndex(CALENDAR_PROJECTION[1]);

            do {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                list.add(new MyCalendar(Long.valueOf(id), name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the event request started by getData. The favorite toggle clients are separate
        // objects and are not touched here.
        httpClient.cancel();
    }
}
