/*
 * Shows one deal venue. It requests the venue record for the "id" extra, builds tabbed pages from
 * the reply, and fills a header with name, discount, logo, photo, partner badge and favorite icon.
 * The launch Intent acts as shared state: initIntent copies server fields into its extras, and
 * initUI, setFavorite and onClick read them back, so header values passed by the caller show at
 * once and the reply fills the rest. getData shows the progress view and sends the request. The
 * client's callbacks then reveal the data view with a new pager adapter, or show the error view,
 * whose retry button calls getData again.
 */
package me.garrevio.apc.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import me.garrevio.apc.ui.fragments.main.DealDetails;
import me.garrevio.apc.ui.fragments.main.DealOffers;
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

public class DealActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous client callbacks can start other screens with it.
     */
    private Context context;
    private SharedPreferences prefs;

    /**
     * The progress view shows while loading and the error view after a failure; the data view is
     * revealed only by a successful reply.
     */
    private View progressView;
    private View dataView;
    private View errorView;

    private ViewPager viewPager;
    /**
     * Replaced by a new instance on each successful reply, before it is set on the pager.
     */
    private FragmentViewPagerAdapter adapter;
    /**
     * Reused by getData on retry and cancelled in onDestroy.
     */
    private AsyncHttpClient httpClient;

    /**
     * The header views stay hidden until they have data; initUI checks their visibility to decide
     * whether a view is still unfilled.
     */
    private View logoLayout;
    private TextView nameView;
    private TextView discountView;
    private ImageView favoriteView;
    private TextView featuredView;
    private RoundedImageView logoView;
    private ImageView photoView;

    /**
     * Wires the views and the request client, starts the load, then shows whatever header data the
     * caller put in the Intent, so the header can appear before the reply. The lint suppression
     * covers the discount label built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        APC application = (APC) getApplication();
        context = this;
        prefs = application.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from the adapter once the success path attaches one to the
        // pager.
        tabLayout.setupWithViewPager(viewPager);

        nameView = (TextView) findViewById(R.id.name);
        discountView = (TextView) findViewById(R.id.discount);
        logoView = (RoundedImageView) findViewById(R.id.logo);
        photoView = (ImageView) findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        logoLayout = findViewById(R.id.logo_layout);
        favoriteView = (ImageView) findViewById(R.id.favorite);
        featuredView = (TextView) findViewById(R.id.featured);

        findViewById(R.id.try_again).setOnClickListener(this);
        findViewById(R.id.redeem).setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        // Never attached to the pager; the success callback builds its own adapter.
        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

        // A reply that fails to parse, an unsuccessful status or a network failure all end at the
        // error view; a failed auth check opens ExpiredActivity with the server message instead.
        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (JsonUtils.isAuth(jsonObject)) {
                        if (JsonUtils.isSuccess(jsonObject)) {
                            // A new adapter per successful reply keeps tabs from an earlier load
                            // from being added a second time.
                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            JSONObject data = jsonObject.optJSONObject("data");

                            // Missing sections are replaced by empty JSON, so the fragments always
                            // receive parsable text such as "{}" or "[]".
                            if (data == null) {
                                data = new JSONObject();
                            }

                            JSONObject item = data.optJSONObject("item");
                            JSONArray photos = data.optJSONArray("photos");
                            JSONArray locations = data.optJSONArray("locations");

                            if (item == null) {
                                item = new JSONObject();
                            }

                            if (photos == null) {
                                photos = new JSONArray();
                            }

                            if (locations == null) {
                                locations = new JSONArray();
                            }

                            // OFFERS receives the whole data object, while DETAILS receives the
                            // item, locations and photos as separate strings.
                            adapter.addFragment(DealOffers.newInstance(data.toString()), "OFFERS");
                            adapter.addFragment(DealDetails.newInstance(
                                    item.toString(), locations.toString(), photos.toString()), "DETAILS");

                            // The map tab is added only when at least one location exists, so the
                            // pager has two or three tabs.
                            if (locations.length() > 0) {
                                adapter.addFragment(MapFragment.newInstance(
                                        Type.DEALS, data.toString()), "MAP");
                            }

                            // Extras are written before initUI because initUI reads only from the
                            // Intent; header views the caller already filled keep their values.
                            initIntent(item);
                            initUI();

                            // The adapter is attached last, after the header and visibility are
                            // set.
                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);
                            viewPager.setAdapter(adapter);
                        } else {
                            setErrorView();
                        }
                    } else {
                        ExpiredActivity.start(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled like a failed request.
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String result) {
                setErrorView();
            }
        };

        // The request is asynchronous, so this first initUI call sees only the caller's extras.
        getData();
        initUI();
    }

    /**
     * Writes the server item into the launch Intent extras, so that display and click handling
     * read one source. A logo or image name not starting with "http" gets the server's upload
     * folder for that size as a prefix; full URLs are kept as they are. An empty value leaves its
     * extra unset, so any value from the caller survives.
     */
    private void initIntent(JSONObject data) {
        getIntent().putExtra("name", data.optString("name"));
        getIntent().putExtra("feature", data.optString("feature"));

        String logo = data.optString("logo");

        if (!logo.equals("")) {
            if (!logo.startsWith("http")) {
                logo = "http://api.deals-portal.example/uploads/venues/logo/120/" + logo;
            }

            getIntent().putExtra("logo", logo);
        }

        String photo = data.optString("image");

        if (!photo.equals("")) {
            if (!photo.startsWith("http")) {
                photo = "http://api.deals-portal.example/uploads/venues/main/400/" + photo;
            }

            getIntent().putExtra("photo", photo);
        }

        // optInt yields 0 when the discount is absent, and initUI keeps a zero discount hidden.
        getIntent().putExtra("discount", data.optInt("discount"));
        // Any value other than "0", including an absent key, is stored as true; for example "1"
        // gives true and "0" gives false.
        getIntent().putExtra("favorite", !data.optString("favorite").equals("0"));
    }

    /**
     * Runs twice, before and after the load. Each guarded view is filled only while it is not
     * visible, so the first value it gets stays. The photo and favorite icon are applied again on
     * every call.
     */
    private void initUI() {
        Intent intent = getIntent();

        if (intent.hasExtra("name") && nameView.getVisibility() != View.VISIBLE) {
            nameView.setText(intent.getStringExtra("name"));
            nameView.setVisibility(View.VISIBLE);
        }

        // Only a positive discount is shown; for example 25 renders "25 %". A zero leaves the view
        // hidden, so a later call can still fill it.
        if (intent.hasExtra("discount") && discountView.getVisibility() != View.VISIBLE) {
            if (intent.getIntExtra("discount", 0) > 0) {
                discountView.setText(intent.getIntExtra("discount", 0) + " %");
                discountView.setVisibility(View.VISIBLE);
            }
        }

        // The placeholder drawable shows until Glide finishes loading the logo.
        if (intent.hasExtra("logo") && logoLayout.getVisibility() != View.VISIBLE) {
            Glide.with(this)
                    .load(intent.getStringExtra("logo"))
                    .placeholder(R.drawable.ic_photo_logo_placeholder)
                    .into(logoView);
            logoLayout.setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("photo")) {
            String photo = intent.getStringExtra("photo");

            if (!photo.equals("")) {
                Glide.with(this)
                        .load(photo)
                        .into(photoView);
            }
        }

        setFavorite(intent);

        // Each known tier sets its own text, background and text color. An unknown tier sets the
        // badge to GONE, which leaves it open to a later call because it is not VISIBLE.
        if (intent.hasExtra("feature") && featuredView.getVisibility() != View.VISIBLE) {
            switch (intent.getStringExtra("feature")) {
                case "gold":
                    featuredView.setText(R.string.gold_partner);
                    featuredView.setBackgroundResource(R.color.colorGold);
                    featuredView.setTextColor(Color.rgb(121, 78, 11));
                    featuredView.setVisibility(View.VISIBLE);
                    break;
                case "silver":
                    featuredView.setText(R.string.silver_partner);
                    featuredView.setBackgroundResource(R.color.colorSilver);
                    featuredView.setTextColor(Color.rgb(77, 86, 98));
                    featuredView.setVisibility(View.VISIBLE);
                    break;
                case "corporate":
                    featuredView.setText(R.string.corporate_partner);
                    featuredView.setBackgroundResource(R.color.colorCorporate);
                    featuredView.setTextColor(Color.rgb(255, 255, 255));
                    featuredView.setVisibility(View.VISIBLE);
                    break;
                case "valued":
                    featuredView.setText(R.string.valued_partner);
                    featuredView.setBackgroundResource(R.color.colorValued);
                    featuredView.setTextColor(Color.rgb(255, 204, 0));
                    featuredView.setVisibility(View.VISIBLE);
                    break;
                default:
                    featuredView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows progress, hides the error view, then requests the venue by the "id" extra, which falls
     * back to 0 when missing. Token parameters come from prefs. The result arrives through the
     * httpClient callbacks defined in onCreate.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        httpClient.execute("https://api.deals-portal.example/api/venues/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs));
    }

    /**
     * Leaves the data view as it is, so a failed retry after an earlier success shows the error
     * view without hiding the data view.
     */
    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the red or plain icon from the favorite extra and posts an EventFavorite with the id,
     * state and DEALS type on every call, so EventBus subscribers see each change. Without the
     * extra the icon is INVISIBLE, which keeps its layout space, rather than GONE.
     */
    private void setFavorite(Intent intent) {
        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false)) {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            } else {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            }

            EventBus.getDefault().post(new EventFavorite(
                    intent.getIntExtra("id", 0),
                    intent.getBooleanExtra("favorite", false),
                    Type.DEALS));
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                getData();
                break;
            case R.id.favorite:
                // The current extra decides the request; the last argument to favoriteToParams is
                // true when the venue is currently a favorite. The extra flips and the icon
                // redraws only on a successful reply. An authorized but unsuccessful reply changes
                // nothing, and a network failure only shows a message.
                if (getIntent().getBooleanExtra("favorite", false)) {
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String result, int code) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if (JsonUtils.isAuth(jsonObject)) {
                                    if (JsonUtils.isSuccess(jsonObject)) {
                                        getIntent().putExtra("favorite", false);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    // A failed auth check on the toggle also opens ExpiredActivity
                                    // with the server message.
                                    ExpiredActivity.start(context, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            ViewUtils.showMessage(DealActivity.this, result);
                        }
                    }.execute("https://api.deals-portal.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(
                            prefs, getIntent().getIntExtra("id", 0), Type.DEALS, true));
                } else {
                    // Mirrors the branch above, with the flag false and the extra set to true on
                    // success.
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String result, int code) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if (JsonUtils.isAuth(jsonObject)) {
                                    if (JsonUtils.isSuccess(jsonObject)) {
                                        getIntent().putExtra("favorite", true);
                                        setFavorite(getIntent());
                                    }
                                } else {
                                    ExpiredActivity.start(context, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            ViewUtils.showMessage(DealActivity.this, result);
                        }
                    }.execute("https://api.deals-portal.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(
                            prefs, getIntent().getIntExtra("id", 0), Type.DEALS, false));
                }
                break;
            // Passes the id, the name (empty when not yet known) and the fixed type "venue" to the
            // redeem screen.
            case R.id.redeem:
                Intent intent = new Intent(this, RedeemActivity.class);
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                intent.putExtra("name", getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "");
                intent.putExtra("type", "venue");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the main load client; each favorite toggle uses its own client, which is
        // not cancelled here.
        httpClient.cancel();
    }
}
