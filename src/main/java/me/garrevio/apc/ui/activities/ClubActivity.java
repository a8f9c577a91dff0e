/*
 * Shows one club's screen: a header with name, logo, photo, partner badge and favorite toggle,
 * tabs for offers, details and sometimes a map, and a check-in or check-out button. onCreate
 * paints whatever the launching intent already holds through initUI, then getData requests the
 * club by id. On success initIntent copies the response into the activity's own intent and initUI
 * runs again, so the intent is the shared store for header state. The check button starts
 * CheckActivity for a result, and an OK result updates checkIn and repaints the button. The
 * favorite icon sends a toggle request, and only a successful reply rewrites the intent's favorite
 * extra and repaints it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.ClubDetails;
import me.garrevio.apc.ui.fragments.main.ClubOffers;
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

public class ClubActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the result from CheckActivity.
     */
    private static final int CHECK_REQUEST_CODE = 1001;

    private SharedPreferences prefs;
    private Context context;
    /**
     * Both come from the club_realtime block of the response: access decides whether the check
     * button shows at all, checkIn whether it offers check-in or check-out.
     */
    private boolean checkIn = false, access = false;

    private Button checkBtn;
    private FragmentViewPagerAdapter adapter;
    private ImageView photoView, favoriteView;
    private RoundedImageView logoView;
    private TextView nameView, featuredView;
    /**
     * placeHolderCheckBtn is shown and hidden together with checkBtn.
     */
    private View progressView, dataView, errorView, logoLayout, placeHolderCheckBtn;
    private ViewPager viewPager;

    private AsyncHttpClient httpClient;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        APC apc = (APC) getApplication();
        context = this;
        prefs = apc.getPreferences();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // The toolbar's back icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        nameView = (TextView) findViewById(R.id.name);
        logoView = (RoundedImageView) findViewById(R.id.logo);
        photoView = (ImageView) findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        logoLayout = findViewById(R.id.logo_layout);
        placeHolderCheckBtn = findViewById(R.id.place_holder_check_btn);
        favoriteView = (ImageView) findViewById(R.id.favorite);
        featuredView = (TextView) findViewById(R.id.featured);
        checkBtn = (Button) findViewById(R.id.check);

        findViewById(R.id.try_again).setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

        // There is no onStart override; getData shows the progress view itself before the request
        // goes out.
        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int requestCode) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A response that fails the auth check opens ExpiredActivity with the server's
                    // message; a failed success flag shows the error view.
                    if (JsonUtils.isAuth(object))
                        if (JsonUtils.isSuccess(object)) {
                            // Each successful load builds a new adapter, so tabs are never added
                            // to an adapter that already holds them.
                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            // Missing data, item, photos or locations are replaced with empty
                            // JSON, so the fragments always receive valid JSON text; e.g. a
                            // response without locations yields "[]" and no MAP tab.
                            JSONObject data = object.optJSONObject("data");
                            if (data == null) data = new JSONObject();
                            JSONObject item = data.optJSONObject("item");
                            JSONArray photos = data.optJSONArray("photos");
                            JSONArray locations = data.optJSONArray("locations");
                            JSONObject club_realtime = data.optJSONObject("club_realtime");
                            if (item == null) item = new JSONObject();
                            if (photos == null) photos = new JSONArray();
                            if (locations == null) locations = new JSONArray();
                            // The flags are only raised here; an absent block, or values other
                            // than 1, leave them as they were, which is false on the first load.
                            if (club_realtime != null) {
                                if (club_realtime.optInt("access") == 1)
                                    access = true;
                                if (club_realtime.optInt("status") == 1)
                                    checkIn = true;
                            }

                            // Fragments receive their data as JSON text: OFFERS and MAP get the
                            // whole data object, while DETAILS gets item, locations and photos
                            // separately.
                            adapter.addFragment(ClubOffers.newInstance(data.toString()), "OFFERS");
                            adapter.addFragment(ClubDetails.newInstance(item.toString(), locations.toString(), photos.toString()), "DETAILS");
                            if (locations.length() > 0)
                                adapter.addFragment(MapFragment.newInstance(Type.CLUBS, data.toString()), "MAP");

                            // initIntent must run before initUI, because initUI reads the header
                            // values back from the intent.
                            initIntent(item);
                            initUI();

                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);
                            viewPager.setAdapter(adapter);
                        } else
                            setErrorView();
                    else
                        ExpiredActivity.start(context, object.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String response) {
                setErrorView();
            }
        };

        getData();
        // Paints the header from the extras the launching intent already carries, so a passed-in
        // name or logo can show while the request is still running.
        initUI();
    }

    /**
     * Copies the club's header fields into the activity's intent. Relative logo and photo names
     * get the matching upload folder prefixed, e.g. a logo "a.png" becomes a path in the 120 logo
     * folder; empty values add no extra, so initUI leaves that view as it is. favorite becomes
     * true for any value other than "0", even an absent one, since optString then returns an empty
     * string.
     */
    private void initIntent(JSONObject item) {
        getIntent().putExtra("name", item.optString("name"));
        getIntent().putExtra("feature", item.optString("feature"));
        String logo = item.optString("logo");
        if (!logo.equals(""))
            getIntent().putExtra("logo", logo.startsWith("http") ? logo : "http://backend.example/uploads/clubs/logo/120/" + logo);
        String photo = item.optString("image");
        if (!photo.equals(""))
            getIntent().putExtra("photo", photo.startsWith("http") ? photo : "http://backend.example/uploads/clubs/main/400/" + photo);
        getIntent().putExtra("probability", item.optString("probability_str"));
        getIntent().putExtra("favorite", !item.optString("favorite").equals("0"));
    }

    /**
     * Can run more than once: name, logo and badge are applied only while their view is not yet
     * visible, so the first values shown stay, whereas photo, favorite and the check button are
     * repainted on every call.
     */
    private void initUI() {
        Intent intent = getIntent();
        if (intent.hasExtra("name") && nameView.getVisibility() != View.VISIBLE) {
            nameView.setText(intent.getStringExtra("name"));
            nameView.setVisibility(View.VISIBLE);
        }
        if (intent.hasExtra("logo") && logoLayout.getVisibility() != View.VISIBLE) {
            Glide.with(this)
                    .load(intent.getStringExtra("logo"))
                    .placeholder(R.drawable.ic_photo_logo_placeholder)
                    .into(logoView);
            logoLayout.setVisibility(View.VISIBLE);
        }
        if (intent.hasExtra("photo")) {
            String photo = intent.getStringExtra("photo");
            if (!photo.equals(""))
                Glide.with(this)
                        .load(photo)
                        .into(photoView);
        }
        setFavorite(intent);
        if (intent.hasExtra("feature") && featuredView.getVisibility() != View.VISIBLE) {
            // Maps the partner level to badge text and colours; any other value hides the badge.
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
                    break;
            }
        }
        // checkIn true means the user is already in, so the button offers check-out with the red
        // background.
        if (access) {
            if (checkIn) {
                checkBtn.setText(R.string.check_out);
                checkBtn.setBackgroundResource(R.drawable.bg_red_button);
            } else {
                checkBtn.setText(R.string.check_in);
                checkBtn.setBackgroundResource(R.drawable.bg_button);
            }
            checkBtn.setVisibility(View.VISIBLE);
            placeHolderCheckBtn.setVisibility(View.VISIBLE);
        } else {
            checkBtn.setVisibility(View.GONE);
            placeHolderCheckBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A missing id extra requests club 0; hiding the error view first lets try again show progress
     * instead of the old error.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        httpClient.execute("https://backend.example/api/clubs/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs));
    }

    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts an EventFavorite on every call, including the first paint and after each toggle, so
     * EventBus subscribers receive the club's current favorite state; without the extra the icon
     * is INVISIBLE and keeps its space.
     */
    private void setFavorite(Intent intent) {
        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false))
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            else
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            EventBus.getDefault().post(new EventFavorite(intent.getIntExtra("id", 0),
                    intent.getBooleanExtra("favorite", false), Type.CLUBS));

            favoriteView.setVisibility(View.VISIBLE);
        } else
            favoriteView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the close button in CheckActivity returns RESULT_OK; the back buttons return
        // RESULT_CANCELED and leave checkIn unchanged.
        if (requestCode == CHECK_REQUEST_CODE && resultCode == RESULT_OK) {
            checkIn = data.getBooleanExtra("status", false);
            initUI();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check:
                // Passes the current checkIn as status, which tells CheckActivity whether to check
                // in or out.
                Intent intent = new Intent(this, CheckActivity.class);
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                // An empty name is sent when the club data has not loaded a name yet.
                intent.putExtra("name", getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "");
                intent.putExtra("status", checkIn);
                startActivityForResult(intent, CHECK_REQUEST_CODE);
                break;
            case R.id.favorite:
                // The last argument of favoriteToParams is the current state, true when already a
                // favorite; the extra and icon change only after the server confirms, and a
                // network failure shows the response text as a message.
                if (getIntent().getBooleanExtra("favorite", false))
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int requestCode) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        getIntent().putExtra("favorite", false);
                                        setFavorite(getIntent());
                                    }
                                } else
                                    ExpiredActivity.start(context, object.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                            ViewUtils.showMessage(ClubActivity.this, response);
                        }
                    }.execute("https://backend.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs,
                            getIntent().getIntExtra("id", 0), Type.CLUBS, true));
                else
                    new AsyncHttpClient(context) {
                        @Override
                        public void onSuccess(String response, int requestCode) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (JsonUtils.isAuth(object)) {
                                    if (JsonUtils.isSuccess(object)) {
                                        getIntent().putExtra("favorite", true);
                                        setFavorite(getIntent());
                                    }
                                } else
                                    ExpiredActivity.start(context, object.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String response) {
                            ViewUtils.showMessage(ClubActivity.this, response);
                        }
                    }.execute("https://backend.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs,
                            getIntent().getIntExtra("id", 0), Type.CLUBS, false));
                break;
            case R.id.try_again:
                // Repeats the club request after an error; a success then rebuilds the tabs and
                // header.
                getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the club data request started by getData.
        httpClient.cancel();
    }
}
