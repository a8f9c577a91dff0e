/*
 * Shows one ticket fetched by the id extra of the launching Intent, and lets the user mark it as a
 * favorite. The activity's own Intent works as shared state: the caller may pre-fill name, price,
 * logo, photo and favorite extras, and initIntent overwrites them from the server reply. initUI
 * copies the extras onto the header views, and setFavorite draws and broadcasts the favorite flag.
 * onCreate builds the client and calls getData; the reply then fills a price tab and an optional
 * details tab. The favorite button sends a change request and, on success, flips the extra and
 * redraws.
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
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.TicketDetails;
import me.garrevio.apc.ui.fragments.main.TicketPrices;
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
 * Each click goes through onClick, which handles only the retry, buy and favorite views registered
 * in onCreate.
 */
public class TicketActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Needed by the anonymous clients, which reach it as TicketActivity.this.context when they
     * start ExpiredActivity.
     */
    private Context context;
    /**
     * Comes from the application object and supplies the token sent with every request here.
     */
    private SharedPreferences prefs;

    private View progressView;
    private View dataView;
    private View errorView;
    private View logoLayout;

    private ImageView favoriteView;
    private TextView nameView;
    private TextView priceView;
    private RoundedImageView logoView;
    private ImageView photoView;

    private ViewPager viewPager;
    private FragmentViewPagerAdapter adapter;

    /**
     * Loads the ticket; it is cancelled in onDestroy so its callbacks stop touching the views
     * afterwards.
     */
    private AsyncHttpClient httpClient;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        APC application = (APC) getApplication();
        context = this;
        prefs = application.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // The back arrow acts like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.discount);
        logoView = (RoundedImageView) findViewById(R.id.logo);
        photoView = (ImageView) findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        logoLayout = findViewById(R.id.logo_layout);

        favoriteView = (ImageView) findViewById(R.id.favorite);

        findViewById(R.id.try_again).setOnClickListener(this);
        findViewById(R.id.buy_ticket).setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        // This adapter is never attached; each successful load builds and attaches a fresh one.
        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

        // Client for the ticket request; getData runs it again on each retry.
        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject json = new JSONObject(response);

                    // A failed auth check sends the user to ExpiredActivity with the server's
                    // message. An unsuccessful but authorised reply shows the error view.
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            // A new adapter on every success means a retry never adds a second
                            // copy of the tabs.
                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            // A missing data, item or photos value is replaced with an empty one,
                            // so the tabs still build. The fields then read as empty or zero.
                            JSONObject data = json.optJSONObject("data");

                            if (data == null) {
                                data = new JSONObject();
                            }

                            JSONObject item = data.optJSONObject("item");
                            JSONObject parent = data.optJSONObject("parent");
                            JSONArray photos = data.optJSONArray("photos");

                            String parentType = "";

                            // The isNull check keeps a missing or JSON-null parent_type as the
                            // empty string, instead of passing on whatever optString gives for
                            // null.
                            if (!data.isNull("parent_type")) {
                                parentType = data.optString("parent_type");
                            }

                            if (item == null) {
                                item = new JSONObject();
                            }

                            if (photos == null) {
                                photos = new JSONArray();
                            }

                            // The prices tab is always present and comes first.
                            adapter.addFragment(TicketPrices.newInstance(item.toString(), parentType),
                                    "Payment & Collection".toUpperCase());

                            // The details tab appears only when the reply has a parent object.
                            if (parent != null) {
                                adapter.addFragment(TicketDetails.newInstance(parent.toString(),
                                        photos.toString()), "Details".toUpperCase());
                            }

                            // initIntent must run before initUI, because initUI reads only the
                            // Intent extras that initIntent has just written.
                            initIntent(item);
                            initUI();

                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);
                            // The adapter is set only after both tabs are added, so the TabLayout
                            // builds its titles from the complete list.
                            viewPager.setAdapter(adapter);
                        } else {
                            setErrorView();
                        }
                    } else {
                        ExpiredActivity.start(TicketActivity.this.context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    // Unparsable JSON is treated like a failed request.
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String response) {
                setErrorView();
            }
        };

        // getData runs before initUI, so extras supplied by the caller show at once while the
        // request is in flight.
        getData();
        initUI();
    }

    /**
     * Writes the server values into the activity's Intent extras, so initUI and setFavorite read a
     * single source.
     */
    private void initIntent(JSONObject item) {
        getIntent().putExtra("name", item.optString("name"));

        String logo = item.optString("logo");

        // An empty logo adds no extra, and the logo layout then stays hidden.
        if (!logo.equals("")) {
            // A bare file name gets the upload path as a prefix. A value starting with "http",
            // which includes https, is used as given.
            if (!logo.startsWith("http")) {
                logo = "http://backend.example/uploads/tickets/logo/120/" + logo;
            }

            getIntent().putExtra("logo", logo);
        }

        String image = item.optString("image");

        if (!image.equals("")) {
            if (!image.startsWith("http")) {
                image = "http://backend.example/uploads/tickets/image/400/" + image;
            }

            getIntent().putExtra("photo", image);
        }

        // Any value other than "0" counts as a favorite, and so does a missing field, because
        // optString returns an empty string for it.
        getIntent().putExtra("favorite", !item.optString("favorite").equals("0"));

        // A missing prices array gives a length of 0, which skips the loop.
        JSONArray prices = item.optJSONArray("prices");
        int length = prices != null ? prices.length() : 0;

        // MAX_VALUE marks "no price seen". With amounts 150, 90 and 200 the loop keeps 90, and the
        // extra becomes "From 90 AED".
        int minPrice = Integer.MAX_VALUE;

        for (int i = 0; i < length; i++) {
            int price = prices.optJSONObject(i).optInt("amount");

            if (price < minPrice) {
                minPrice = price;
            }
        }

        // With no prices at all, no price extra is written, so the price view stays hidden.
        if (minPrice != Integer.MAX_VALUE) {
            getIntent().putExtra("price", "From " + minPrice + " AED");
        }
    }

    /**
     * Called twice, once from onCreate and once after a load. The name, price and logo are set
     * only while their views are not yet visible, so a value shown from the caller's extras is not
     * replaced by the second call.
     */
    private void initUI() {
        final Intent intent = getIntent();

        if (intent.hasExtra("name") && nameView.getVisibility() != View.VISIBLE) {
            nameView.setText(intent.getStringExtra("name"));
            nameView.setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("price") && priceView.getVisibility() != View.VISIBLE) {
            priceView.setText(intent.getStringExtra("price"));
            priceView.setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("logo") && logoLayout.getVisibility() != View.VISIBLE) {
            Glide.with(this).load(intent.getStringExtra("logo")).placeholder(R.drawable.ic_photo_logo_placeholder).into(logoView);
            logoLayout.setVisibility(View.VISIBLE);
        }

        // The photo has no visibility guard, so Glide loads it again on every call.
        if (intent.hasExtra("photo")) {
            String photo = intent.getStringExtra("photo");

            if (!photo.equals("")) {
                Glide.with(this).load(photo).into(photoView);
            }
        }

        // setFavorite runs on every initUI, so each call also posts an EventFavorite.
        setFavorite(intent);
    }

    /**
     * Shows the spinner and hides any earlier error before the request, so this also serves as the
     * retry path.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // A missing id extra falls back to 0 in the URL.
        httpClient.execute("https://backend.example/api/tickets/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs));
    }

    /**
     * The data view is left as it is; only the spinner gives way to the error layout.
     */
    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a favorite extra the button is INVISIBLE, not GONE, so it keeps its space in the
     * layout. This holds until the first successful load.
     */
    private void setFavorite(Intent intent) {
        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false)) {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            } else {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            }

            // Every redraw posts the current state for this ticket id on the default EventBus,
            // tagged as the tickets type.
            EventBus.getDefault().post(new EventFavorite(intent.getIntExtra("id", 0),
                    intent.getBooleanExtra("favorite", false), Type.TICKETS));
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on buy_ticket match no case here and do nothing.
        switch (view.getId()) {
            case R.id.try_again:
                getData();
                break;
            case R.id.favorite:
                // The current flag chooses the branch. When the ticket is a favorite, the request
                // passes true as the last argument, and on success the extra becomes false. The
                // other branch does the reverse.
                if (getIntent().getBooleanExtra("favorite", false)) {
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);

                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json)) {
                                        // The flag is flipped only after a successful, authorised
                                        // reply, so a failed call leaves the icon unchanged.
                                        getIntent().putExtra("favorite", false);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(TicketActivity.this.context, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                            // A network failure shows the response text to the user. JSON errors
                            // only print the stack trace.
                            ViewUtils.showMessage(TicketActivity.this, response);
                        }
                    }.execute("https://backend.example/api/favorites/change_favorite",
                            ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.TICKETS, true));
                } else {
                    // Same flow as the branch above with the values swapped: false goes to the
                    // server and true goes into the extra.
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int statusCode) {
                            try {
                                JSONObject json = new JSONObject(response);

                                if (JsonUtils.isAuth(json)) {
                                    if (JsonUtils.isSuccess(json)) {
                                        getIntent().putExtra("favorite", true);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(TicketActivity.this.context, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                            ViewUtils.showMessage(TicketActivity.this, response);
                        }
                    }.execute("https://backend.example/api/favorites/change_favorite",
                            ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.TICKETS, false));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the ticket client is cancelled here; the favorite clients are local and are not
        // tracked.
        httpClient.cancel();
    }

}
