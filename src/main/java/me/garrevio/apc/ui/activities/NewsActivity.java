/*
 * Shows one news item by requesting it with the id from the launch intent, then filling a header
 * and a tabbed pager from the reply. The header is filled twice: first from any name, date and
 * photo extras the caller supplied, and again after initIntent copies the server's values into the
 * same extras. The anonymous client built in onCreate switches between the loading, data and error
 * views. getData starts a request from onCreate or from the retry button, and onDestroy cancels
 * the client.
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
import me.garrevio.apc.ui.fragments.main.NewsDetails;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView nameView, dateView;
    private ImageView photoView;
    private View progressView, errorView, dataView;

    private AsyncHttpClient httpClient;
    private FragmentViewPagerAdapter adapter;
    private ViewPager viewPager;
    private SharedPreferences prefs;
    private Context context;

    /**
     * getData runs before initUI, so the request is already under way while the header shows
     * whatever extras the caller passed in.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        APC application = (APC) getApplication();

        context = this;
        prefs = application.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs follow whichever adapter the pager gets later, so their titles come from the
        // fragments added in onSuccess.
        tabs.setupWithViewPager(viewPager);

        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.discount);
        photoView = (ImageView) findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);

        findViewById(R.id.try_again).setOnClickListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        // These callbacks drive all view states: progress while loading, data on success, and the
        // error layout with its retry button on an unsuccessful reply or a parse or network failure.
        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.isAuth(jsonObject)) {
                        if (JsonUtils.isSuccess(jsonObject)) {
                            // A new adapter is built for each successful reply, so the tabs hold
                            // only this reply's fragments and none from an earlier one.
                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            JSONObject data = jsonObject.optJSONObject("data");
                            // A missing data, item, photos or locations value falls back to empty
                            // JSON, so NewsDetails always receives parseable strings such as "{}"
                            // and "[]".
                            if (data == null) data = new JSONObject();
                            JSONObject item = data.optJSONObject("item");
                            JSONArray photos = data.optJSONArray("photos");
                            JSONArray locations = data.optJSONArray("locations");

                            if (item == null) item = new JSONObject();
                            if (photos == null) photos = new JSONArray();
                            if (locations == null) locations = new JSONArray();

                            adapter.addFragment(NewsDetails.newInstance(
                                    item.toString(),
                                    locations.toString(),
                                    photos.toString()
                            ), "Details".toUpperCase());

                            // The map tab is added only when there is at least one location, and
                            // it receives the whole data object rather than just the locations.
                            if (locations.length() > 0) { // if show map
                                adapter.addFragment(MapFragment.newInstance(
                                        Type.NEWS, data.toString()
                                ), "MAP");
                            }

                            // initIntent must run before initUI, because initUI reads only the
                            // intent extras that initIntent has just written.
                            initIntent(item);
                            initUI();

                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);
                            viewPager.setAdapter(adapter);
                        } else {
                            // A response that is authorised but not successful shows the error
                            // layout, whose button retries getData.
                            setErrorView();
                        }
                    } else {
                        // An unauthorised reply passes its message to ExpiredActivity instead of
                        // showing the error layout.
                        ExpiredActivity.start(context, jsonObject.optString("message"));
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

        getData();
        initUI();
    }

    /**
     * Copies the reply's name, image and start fields into this activity's intent extras, under
     * the same keys a caller may set, so initUI reads from one source. Name and date are always
     * written, as empty strings when the fields are missing.
     */
    private void initIntent(JSONObject item) {
        getIntent().putExtra("name", item.optString("name"));

        String photo = item.optString("image");
        if (!photo.equals("")) { // store photo
            // An image value without an http prefix is treated as a bare file name and joined to
            // the upload path after its fixed size segment. A full URL is kept as it is.
            if (!photo.startsWith("http")) {
                photo = String.format("http://portal.example/uploads/news/main/%s/%s", "400", photo);
            }
            getIntent().putExtra("photo", photo);
        }
        getIntent().putExtra("date", item.optString("start"));
    }

    /**
     * Name and date are set only while their views are still hidden, so the first value shown,
     * from either the caller or the reply, stays. The photo has no such guard and is loaded again
     * on every call that has a non-empty URL.
     */
    private void initUI() {
        Intent intent = getIntent();

        if (intent.hasExtra("name")) { // name
            if (nameView.getVisibility() != View.VISIBLE) {
                nameView.setText(intent.getStringExtra("name"));
                nameView.setVisibility(View.VISIBLE);
            }
        }

        if (intent.hasExtra("date")) { // date
            if (dateView.getVisibility() != View.VISIBLE) {
                dateView.setText(getString(R.string.formatted_news_date, intent.getStringExtra("date")));
                dateView.setVisibility(View.VISIBLE);
            }
        }

        if (intent.hasExtra("photo")) { // photo
            String url = intent.getStringExtra("photo");
            if (!url.equals("")) {
                Glide.with(this)
                        .load(url)
                        .into(photoView);
            }
        }

    }

    /**
     * Requests the item for the intent's id extra, which falls back to 0 when absent, with
     * parameters built from prefs. The reply arrives in the client callbacks set up in onCreate.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        httpClient.execute(
                "https://portal.example/api/news/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs)
        );
    }

    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        httpClient.cancel();
    }

}
