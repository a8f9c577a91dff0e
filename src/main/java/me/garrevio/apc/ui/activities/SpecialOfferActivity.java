/*
 * Shows the detail screen for one special offer. It fetches the offer by the id extra, builds its
 * tabs from the response and lets the user toggle the favorite mark. The launching intent serves
 * as shared state: initIntent writes server values into it, and initUI, setFavorite and onClick
 * read them back, so the header can show extras supplied by the caller before the response
 * arrives. A successful response rebuilds the pager adapter, refills the intent, reruns initUI and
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
import com.makeramen.roundedimageview.RoundedImageView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.MapFragment;
import me.garrevio.apc.ui.fragments.main.SpecialOfferDetails;
import me.garrevio.apc.ui.fragments.main.SpecialOfferOffers;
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
 * The activity is its own click listener, so one onClick tells the favorite icon and the retry
 * button apart by view id.
 */
public class SpecialOfferActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Client for the detail request. getData reuses it on every retry, its callbacks drive the
     * whole success and error flow, and onDestroy cancels it.
     */
    private AsyncHttpClient httpClient;
    private SharedPreferences prefs;
    private ViewPager viewPager;
    /**
     * Replaced by a fresh instance on each successful response, so a retry after an earlier
     * success does not add a second set of tabs to the old adapter. The instance made in onCreate
     * is never given to the pager.
     */
    private FragmentViewPagerAdapter adapter;
    private TextView nameView, durationView;
    private RoundedImageView logoView;
    private ImageView photoView, favoriteView;
    /**
     * progressView, dataView and errorView give three screen states: loading, content and retry.
     * logoLayout wraps logoView, and its visibility tells initUI whether a logo is already shown.
     */
    private View progressView, dataView, errorView, logoLayout;
    /**
     * Kept for the anonymous client callbacks, where "this" refers to the client rather than the
     * activity.
     */
    private Context context;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer);

        APC application = (APC) getApplication();
        context = this;
        // These preferences supply the token that ParamsUtils adds to every request made here.
        prefs = application.getPreferences();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Linking the tabs before any adapter exists is fine, because the tab strip fills in once
        // onSuccess sets the adapter.
        tabLayout.setupWithViewPager(viewPager);

        nameView = findViewById(R.id.name);
        durationView = findViewById(R.id.duration);
        logoView = findViewById(R.id.logo);
        photoView = findViewById(R.id.photo);
        progressView = findViewById(R.id.progress_bar);
        dataView = findViewById(R.id.data);
        errorView = findViewById(R.id.error_layout);
        logoLayout = findViewById(R.id.logo_layout);
        favoriteView = findViewById(R.id.favorite);

        findViewById(R.id.try_again).setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

        httpClient = new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Auth is checked before the success flag, so a failed auth goes to
                    // ExpiredActivity whatever the success flag says.
                    if (JsonUtils.isAuth(object)) {
                        if (JsonUtils.isSuccess(object)) {

                            adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());

                            // Each missing part below is replaced by an empty object or array. The
                            // fragments therefore always get a JSON string, "{}" or "[]" at worst,
                            // never null.
                            JSONObject dataObject = object.optJSONObject("data");

                            if (dataObject == null) {
                                dataObject = new JSONObject();
                            }

                            JSONObject itemObject = dataObject.optJSONObject("item");

                            JSONObject parentObject = dataObject.optJSONObject("parent");

                            JSONArray photosArray = dataObject.optJSONArray("photos");

                            JSONArray locationsArray = dataObject.optJSONArray("locations");

                            // optString returns an empty string when these three keys are absent,
                            // and they are passed to the details tab unchanged.
                            String photosFolderThumb = dataObject.optString("photos_folder_thumb");

                            String photosFolderFull = dataObject.optString("photos_folder_full");

                            String parentType = dataObject.optString("parent_type");

                            if (itemObject == null) {
                                itemObject = new JSONObject();
                            }
                            if (parentObject == null) {
                                parentObject = new JSONObject();
                            }
                            if (photosArray == null) {
                                photosArray = new JSONArray();
                            }
                            if (locationsArray == null) {
                                locationsArray = new JSONArray();
                            }

                            // Tab order is fixed: OFFERS receives the whole item, and DETAILS
                            // receives the deal id plus the parent, locations, photos and folder
                            // names.
                            adapter.addFragment(SpecialOfferOffers.newInstance(
                                    itemObject.toString()), "OFFERS");
                            adapter.addFragment(SpecialOfferDetails.newInstance(
                                    itemObject.optString("deal_id"), parentObject.toString(), locationsArray.toString(),
                                    photosArray.toString(), photosFolderThumb, photosFolderFull, parentType), "DETAILS");

                            // MAP is added only when there is at least one location, so an offer
                            // without locations has two tabs. MAP receives the whole data object,
                            // not just the locations.
                            if (locationsArray.length() > 0) {
                                adapter.addFragment(MapFragment.newInstance(Type.SPECIAL_OFFERS, dataObject.toString()), "MAP");
                            }

                            // initIntent must run before initUI, because initUI reads only intent
                            // extras. A name, duration or logo the caller already displayed stays
                            // as it is, while the photo and the favorite state are applied again.
                            initIntent(itemObject);
                            initUI();

                            progressView.setVisibility(View.GONE);
                            dataView.setVisibility(View.VISIBLE);

                            // The adapter is set only after all tabs have been added, so the pager
                            // sees the final page count in one step.
                            viewPager.setAdapter(adapter);

                            // This logo comes from the parent object and uses the venue path,
                            // unlike the item logo in initIntent. It is loaded after initUI, so
                            // this later load takes over logoView. An empty logo leaves it alone.
                            String logo = parentObject.optString("logo");
                            if (!logo.equals("")) {
                                // Any value starting with "http" (https included) is used as a
                                // full URL; any other value is treated as a file name.
                                if (!logo.startsWith("http")) {
                                    logo = "http://api.service.example/uploads/venues/logo/120/" + logo;
                                }
                                Glide.with(SpecialOfferActivity.this).load(logo).placeholder(R.drawable.ic_photo_logo_placeholder).into(logoView);
                            }
                        } else {
                            // When the success flag is false, the error layout is shown, whose
                            // button retries getData.
                            setErrorView();
                        }
                    } else {
                        // The screen state is not changed on this branch; the server message is
                        // passed on to ExpiredActivity.
                        ExpiredActivity.start(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is handled like a failed request: the retry layout appears.
                    e.printStackTrace();
                    setErrorView();
                }
            }

            @Override
            public void onFailed(String error) {
                // The error text is not shown; only the retry layout appears.
                setErrorView();
            }
        };

        getData();

        // This first initUI draws whatever extras the caller supplied. The call in onSuccess then
        // adds the server values.
        initUI();
    }

    /**
     * Copies display fields from the item into the activity's own intent, so initUI treats caller
     * extras and server data the same way. Name and duration are always written, even when empty.
     * Logo and photo are written only when non-empty, and a bare file name gets the deal image
     * path prefixed. The favorite flag is true unless the field is exactly "0": "0" gives false,
     * "1" gives true, and a missing field, read as "", also gives true.
     */
    private void initIntent(JSONObject object) {
        getIntent().putExtra("name", object.optString("name"));

        String logo = object.optString("logo");
        if (!logo.equals("")) {
            if (!logo.startsWith("http")) {
                logo = "http://api.service.example/uploads/deals/400/" + logo;
            }
            getIntent().putExtra("logo", logo);
        }
        String photo = object.optString("image");
        if (!photo.equals("")) {
            if (!photo.startsWith("http")) {
                photo = "http://api.service.example/uploads/deals/400/" + photo;
            }
            getIntent().putExtra("photo", photo);
        }

        getIntent().putExtra("duration", object.optString("format_date"));

        getIntent().putExtra("favorite", !object.optString("favorite").equals("0"));
    }

    /**
     * Fills the header from intent extras. Name, duration and logo are set only while their view
     * is not yet visible, so the first value shown stays and later calls leave it. The photo is
     * reloaded on every call unless it is empty, and setFavorite runs on every call.
     */
    private void initUI() {
        Intent intent = getIntent();
        if (intent.hasExtra("name")) {
            if (nameView.getVisibility() != View.VISIBLE) {
                nameView.setText(intent.getStringExtra("name"));
                nameView.setVisibility(View.VISIBLE);
            }
        }
        if (intent.hasExtra("duration")) {
            if (durationView.getVisibility() != View.VISIBLE) {
                durationView.setText(intent.getStringExtra("duration"));
                durationView.setVisibility(View.VISIBLE);
            }
        }
        if (intent.hasExtra("logo")) {
            if (logoLayout.getVisibility() != View.VISIBLE) {
                Glide.with(this).load(intent.getStringExtra("logo")).placeholder(R.drawable.ic_photo_logo_placeholder).into(logoView);
                logoLayout.setVisibility(View.VISIBLE);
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
     * Switches to the loading state, then requests the offer whose id extra is appended to the
     * path; a missing id sends 0. The retry button calls this method again.
     */
    private void getData() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        httpClient.execute("https://api.service.example/api/v2/deals/get_by_id/" + getIntent().getIntExtra("id", 0),
                ParamsUtils.tokenToParams(prefs));
    }

    /**
     * Hides the spinner and shows the retry layout; dataView keeps whatever visibility it had.
     */
    private void setErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Red icon when the extra is true, plain icon when it is false, and INVISIBLE (which still
     * takes layout space) until a caller or initIntent sets the extra. Every call with the extra
     * present posts an EventFavorite carrying the id and state, so each initUI and each successful
     * toggle notifies subscribers.
     */
    private void setFavorite(Intent intent) {

        if (intent.hasExtra("favorite")) {
            if (intent.getBooleanExtra("favorite", false)) {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite_red);
            } else {
                favoriteView.setImageResource(R.drawable.ic_toolbar_favorite);
            }

            EventBus.getDefault().post(new EventFavorite(intent.getIntExtra("id", 0), intent.getBooleanExtra("favorite", false), Type.SPECIAL_OFFERS));

            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * For the favorite icon, the current state goes as the last argument of favoriteToParams: true
     * when the item is a favorite now, false otherwise. Only a response that passes both isAuth
     * and isSuccess flips the extra and redraws the icon. A JSON error is only logged, and a
     * network error shows its message.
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
                            ViewUtils.showMessage(SpecialOfferActivity.this, error);
                        }
                    }.execute("https://api.service.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.SPECIAL_OFFERS, true));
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
                            ViewUtils.showMessage(SpecialOfferActivity.this, error);
                        }
                    }.execute("https://api.service.example/api/favorites/change_favorite", ParamsUtils.favoriteToParams(prefs, getIntent().getIntExtra("id", 0), Type.SPECIAL_OFFERS, false));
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
        // Cancels the detail request client when the activity is torn down; the favorite clients
        // are local to onClick and are not held here.
        httpClient.cancel();
    }
}
