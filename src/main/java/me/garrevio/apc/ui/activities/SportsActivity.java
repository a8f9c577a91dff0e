/*
 * Shows the detail screen for one sports item. It fetches the item by the id extra, builds a
 * DETAILS tab plus a MAP tab when locations exist, and lets the user toggle the favorite mark. The
 * launching intent holds the shared state: initIntent writes the name, photo and favorite into it,
 * and initUI, setFavorite and onClick read them back. onCreate calls getData and then initUI, so
 * extras from the caller show first; a successful response refills the intent, reruns initUI and
 * reveals the data layout. Request, parse and success-flag failures show a retry layout, and a
 * failed auth check opens ExpiredActivity.
 */
package me.garrevio.apc.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.MapFragment;
import me.garrevio.apc.ui.fragments.main.SportDetails;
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

/**
 * The activity is its own click listener; onClick separates the favorite icon from the retry
 * button by view id.
 */
public class SportsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rebuilt on every successful response so a retry cannot pile duplicate tabs onto an earlier
     * adapter. The one created in onCreate never reaches the pager.
     */
    private FragmentViewPagerAdapter adapter;
    private SharedPreferences prefs;
    private ViewPager viewPager;
    private AsyncHttpClient httpClient;
    private TextView nameView;
    private ImageView photoView, favoriteView;
    /**
     * Loading, content and retry states; getData, onSuccess and setErrorView switch between them.
     */
    private View progressView, dataView, errorView;
    /**
     * Needed inside the anonymous client callbacks, where "this" is the client rather than the
     * activity.
     */
    private Context context;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);

        APC application = (APC) getApplication();
        context = this;
        prefs = application.getPreferences();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab strip stays empty until onSuccess sets the adapter, and then takes the titles
        // from it.
        tabLayout.setupWithViewPager(viewPager);

        nameView = findViewById(R.id.name);
        photoView = findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        favoriteView = findViewById(R.id.favorite);

        findViewById(R.id.try_again).setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A failed auth check wins over the success flag and leads to ExpiredActivity.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {

                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            // Missing parts become an empty object or array, so the tabs get "{}"
                            // or "[]" instead of null.
                            JSONObject dataObject = object.optJSONObject("data");

                            if (dataObject == null) {
                                dataObject = new JSONObject();
                            }

                            JSONObject itemObject = dataObject.optJSONObject("item");

                            JSONArray photosArray = dataObject.optJSONArray("photos");

                            JSONArray locationsArray = dataObject.optJSONArray("locations");

                            if (itemObject == null) {
                                itemObject = new JSONObject();
                            }
                            if (photosArray == null) {
                                photosArray = new JSONArray();
                            }
                            if (locationsArray == null) {
                                locationsArray = new JSONArray();
                            }

                            // The title becomes "DETAILS". The tab receives the item, locations
                            // and photos as JSON strings.
                            adapter.addFragment(SportDetails.newInstance(
                                    itemObject.toString(), locationsArray.toString(), photosArray.toString()), "Details".toUpperCase());

                            // With no locations there is a single tab. MAP receives the whole data
                            // object.
                            if (locationsArray.length() > 0) {
                                adapter.addFragment(MapFragment.newInstance(Type.SPORTS, dataObject.toString()), "MAP");
                            }

                            // initUI reads only extras, so initIntent has to fill them first. A
                            // name already made visible from caller extras is not replaced; the
                            // photo and favorite are applied again.
                            initIntent(itemObject);
                            initUI();

                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);

                            // Set after both tabs are added, so the pager sees its final page
                            // count at once.
                            viewPager.setAdapter(adapter);

                        } else {
                            // A false success flag shows the error layout, whose button retries.
                            setErrorView();
                        }
                    } else {
                        // The message from the response goes to ExpiredActivity, and the loading
                        // view is left as it is.
                        ExpiredActivity.start(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON shows the retry layout, the same as a
                    // failed request.
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String error) {
                // The error text is dropped; the retry layout is shown.
                setErrorView();
            }
        };

        getData();

        // Draws any extras the caller passed in; the server values follow when onSuccess calls
        // initUI again.
        initUI();
    }

    /**
     * The name is always written, even when empty. The photo is written only when non-empty, and a
     * bare file name gets the sports image path prefixed; a value starting with "http" is kept as
     * it is. The favorite is false only for the exact string "0", so "1" and a missing field (read
     * as "") both give true.
     */
    private void initIntent(JSONObject object) {
        getIntent().putExtra("name", object.optString("name"));

        String photo = object.optString("image");
        if (!photo.equals("")) {
            if (!photo.startsWith("http")) {
                photo = "http://api.service.example/uploads/sports/main/400/" + photo;
            }
            getIntent().putExtra("photo", photo);
        }

        getIntent().putExtra("favorite", !object.optString("favorite").equals("0"));
    }

    /**
     * The name is set only while its view is hidden, so the first name shown stays. The photo
     * reloads on each call unless empty, and setFavorite runs every time.
     */
    private void initUI() {
        Intent intent = getIntent();
        if (intent.hasExtra("name")) {
            if (nameView.getVisibility() != View.VISIBLE) {
                nameView.setText(intent.getStringExtra("name"));
                nameView.setVisibility(View.VISIBLE);
            }
        }
        if (intent.hasExtra("photo")) {
            String photoUrl = intent.getStringExtra("photo");
            if (!photoUrl.equals("")) {
                Glide.with(this).load(photoUrl).into(photoView);
            }
        }
        setFavorite(intent);
    }

    /**
     * Shows the spinner and hides the retry layout, then requests the item by its id extra, which
     * is 0 when missing, using the token from prefs.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        httpClient.execute("https://api.service.example/api/sports/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs));
    }

    /**
     * Leaves dataView's visibility unchanged.
     */
    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Red icon for true, plain icon for false, INVISIBLE while the extra is absent. Each call with
     * the extra present posts an EventFavorite with the id, the state and the SPORTS type.
     */
    private void setFavorite(Intent intent) {

        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false)) {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            } else {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            }

            EventBus.getDefault().post(new EventFavorite(intent.getIntExtra("id", 0), intent.getBooleanExtra("favorite", false), Type.SPORTS));

            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The current favorite state is passed as the last argument of favoriteToParams. The extra
     * flips and the icon redraws only after a response passes both isAuth and isSuccess. Parse
     * errors are only logged, and network errors show their message.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:
                if (getIntent().getBooleanExtra("favorite", false)) {
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int code) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        getIntent().putExtra("favorite", false);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(context, object.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ViewUtils.showMessage(SportsActivity.this, error);
                        }
                    }.execute("https://api.service.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.SPORTS, true));
                } else {
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int code) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        getIntent().putExtra("favorite", true);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(context, object.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ViewUtils.showMessage(SportsActivity.this, error);
                        }
                    }.execute("https://api.service.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.SPORTS, false));
                }
                break;
            case R.id.try_again:
                getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request client; the favorite clients exist only inside onClick.
        httpClient.cancel();
    }
}
