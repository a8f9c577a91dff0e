package me.garrevio.apc.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.makeramen.roundedimageview.RoundedImageView;

import io.fabric.sdk.android.Fabric;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.login.ContactsFragment;
import me.garrevio.apc.ui.fragments.main.AssetFragment;
import me.garrevio.apc.ui.fragments.main.LoadingFragment;
import me.garrevio.apc.ui.fragments.sidebar.AccountFragment;
import me.garrevio.apc.ui.fragments.sidebar.ClubsFragment;
import me.garrevio.apc.ui.fragments.sidebar.DealsFragment;
import me.garrevio.apc.ui.fragments.sidebar.EventsFragment;
import me.garrevio.apc.ui.fragments.sidebar.FavoritesFragment;
import me.garrevio.apc.ui.fragments.sidebar.FeedbackFragment;
import me.garrevio.apc.ui.fragments.sidebar.NewsFragment;
import me.garrevio.apc.ui.fragments.sidebar.SettingsFragment;
import me.garrevio.apc.ui.fragments.sidebar.SpecialOffersFragment;
import me.garrevio.apc.ui.fragments.sidebar.SportsFragment;
import me.garrevio.apc.ui.fragments.sidebar.TicketsFragment;
import me.garrevio.apc.ui.fragments.sidebar.TransactionsFragment;
import me.garrevio.apc.util.Attachment;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.Parser;
import me.garrevio.apc.util.UserUtils;
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.util.categories.ClubFavorites;
import me.garrevio.apc.util.categories.DealCategory;
import me.garrevio.apc.util.categories.DealFavorites;
import me.garrevio.apc.util.categories.EventCategory;
import me.garrevio.apc.util.categories.EventFavorites;
import me.garrevio.apc.util.categories.NewsCategory;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.util.categories.SpecialOfferFavorites;
import me.garrevio.apc.util.categories.SportCategory;
import me.garrevio.apc.util.categories.SportFavorites;
import me.garrevio.apc.util.categories.TicketCategory;
import me.garrevio.apc.util.categories.TicketFavorites;
import me.garrevio.apc.util.enums.ClubsSort;
import me.garrevio.apc.util.enums.Config;
import me.garrevio.apc.util.enums.DealsSort;
import me.garrevio.apc.util.enums.EventsSort;
import me.garrevio.apc.util.enums.NewsSort;
import me.garrevio.apc.util.enums.SidebarMain;
import me.garrevio.apc.util.enums.SpecialOffersSort;
import me.garrevio.apc.util.enums.SportsSort;
import me.garrevio.apc.util.enums.TicketsSort;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the drawer sections as fragments swapped into R.id.container. It also holds the shared
 * category, favorites, sort and view-mode state the fragments read, and runs fused location
 * updates.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public static final int REQUEST_CODE_TO_LOGIN = 100;
    public static final int REQUEST_MY_LOCATION = 1005;
    private final static String TAG = "MainActivity";

    private APC app;
    private DrawerLayout drawer;
    private RoundedImageView avatar;
    private TextView nameView;
    private TextView emailView;
    private TextView completedProgress;
    private TextView maxProgress;
    private TextView progressPercentage;
    private ProgressBar progressBar;

    private boolean homeVisible = true;
    private boolean categoriesLoading = false;

    private FragmentManager fragmentManager;

    private List<SpecialOfferCategory> SpecialOfferCategories;
    private List<DealCategory> dealCategories;
    private List<ClubCategory> clubCategories;

    private SpecialOfferFavorites specialOfferFavorites;
    private DealFavorites dealFavorites;
    private ClubFavorites clubFavorites;
    private TicketFavorites ticketFavorites;
    private EventFavorites eventFavorites;
    private SportFavorites sportFavorites;

    private TicketCategory ticketCategory;
    private NewsCategory newsCategory;
    private EventCategory eventCategory;
    private SportCategory sportCategory;

    private View transactionsNavbar;

    /**
     * The sort choices live in the activity, so they outlast each fragment that replace swaps out.
     */
    private SpecialOffersSort specialOffersSort = SpecialOffersSort.DEFAULT;
    private ClubsSort clubsSort = ClubsSort.DEFAULT;
    private DealsSort dealsSort = DealsSort.DEFAULT;
    private TicketsSort ticketsSort = TicketsSort.DEFAULT;
    private NewsSort newsSort = NewsSort.DEFAULT;
    private EventsSort eventsSort = EventsSort.DEFAULT;
    private SportsSort sportsSort = SportsSort.DEFAULT;

    /**
     * The shared card, list or map mode. It starts as cards and persists across section changes.
     */
    private ViewsVisible visible = ViewsVisible.CARD_VIEW;

    private SidebarMain sidebarMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sections' fragments need the categories that this method makes, so a recreated
        // screen starts again from the loading screen instead of restoring them first.
        super.onCreate(null);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        MapsInitializer.initialize(getApplicationContext());

        app = (APC) getApplication();
        fragmentManager = getSupportFragmentManager();
        SpecialOfferCategories = new ArrayList<>();
        dealCategories = new ArrayList<>();
        clubCategories = new ArrayList<>();

        specialOfferFavorites = new SpecialOfferFavorites(this,
                0,
                getString(R.string.menu_special_offers));
        dealFavorites = new DealFavorites(this,
                0,
                getString(R.string.menu_deals));
        clubFavorites = new ClubFavorites(this,
                0,
                getString(R.string.menu_clubs));
        ticketFavorites = new TicketFavorites(this,
                0,
                getString(R.string.menu_tickets));
        eventFavorites = new EventFavorites(this,
                0,
                getString(R.string.menu_events));
        sportFavorites = new SportFavorites(this,
                0,
                getString(R.string.menu_sports));

        ticketCategory = new TicketCategory(this,
                1,
                getString(R.string.menu_tickets));
        newsCategory = new NewsCategory(this,
                1,
                getString(R.string.menu_news));
        eventCategory = new EventCategory(this,
                1,
                getString(R.string.menu_events));
        sportCategory = new SportCategory(this,
                1,
                getString(R.string.menu_sports));

        // Views must be bound before setListeners, checkPlayServices and init, which all use them.
        declareViews();
        setListeners();
        homeVisible = true;
        // Runs before any location request, so mLocationRequest is set before onResume uses it.
        registerRequestUpdate(this);

        // An empty stored token sends the user to login for a result. Otherwise the FCM token is
        // sent, a loading screen is shown, and location starts only if Play services are
        // available.
        if (UserUtils.getToken(getPreferences()).equals("")) {
            startActivityForResult(new Intent(this, LoginActivity.class),
                    REQUEST_CODE_TO_LOGIN);
        } else {
            sendTokenFCM();
            openFragment(LoadingFragment.newInstance());
            if (checkPlayServices()) startFusedLocation();
        }
    }

    private void sendTokenFCM() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // No FCM token may be available yet. In that case nothing is sent.
        if (token == null) {
            return;
        }
        try {
            // The server reply is ignored on both success and failure.
            new AsyncHttpClient(this) {
                @Override
                public void onSuccess(String response, int responseCode) {}
                @Override
                public void onFailed(String error) {}
            }.execute("https://backend.example/api/user/send_fcm",
                    ParamsUtils.fcmTokenToParams(getPreferences(), token));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs the extra dex files as soon as the base context is attached, before the rest of
        // the activity runs.
        MultiDex.install(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This does nothing until the client is connected. onConnected calls it again, so the
        // first request starts there.
        startLocationUpdates();
        init();
    }

    @Override
    protected void onStart() {
        // The client exists only after startFusedLocation. onCreate runs before onStart, so a
        // client built there is connected here on the first start.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates can be removed only through a connected client. Without one, no request was
        // made, because startLocationUpdates needs a connection.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TO_LOGIN:
                if (resultCode == RESULT_OK) {
                    String token = data.getStringExtra("token");
                    // All stored preferences are cleared before the new token is saved, so data
                    // from a previous account does not carry over. The app then restarts with the
                    // new token.
                    getPreferences().edit().clear().apply();
                    UserUtils.saveToken(getPreferences(), token);
                    reStart();
                } else {
                    // Cancelling the login leaves no token, so the activity closes instead of
                    // showing content that needs one.
                    finish();
                }
                break;
            case 707:
                if (resultCode == RESULT_OK) {
                    try {
                        // A bad or missing URI is swallowed here and no attachment is posted on
                        // the EventBus.
                        Attachment attachment = new Attachment(this, data.getData());
                        EventBus.getDefault().post(attachment);

                    } catch (URISyntaxException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void initCategories() {
        // Each list is rebuilt from JSON cached in preferences under its Config key, with an empty
        // string when nothing is stored.
        Parser.initSpecialOfferCategories(this, getPreferences().getString(Config.SPECIAL_OFFER_CATEGORIES.getValue(), ""));
        Parser.initClubCategories(this, getPreferences().getString(Config.CLUB_CATEGORIES.getValue(), ""));
        Parser.initDealCategories(this, getPreferences().getString(Config.DEAL_CATEGORIES.getValue(), ""));

        // Called once the categories are loaded, so the first section shown is special offers.
        openSidebar(SidebarMain.SPECIAL_OFFERS);
    }

    public void getNotificationsCount(final TextView counterView) {
        // The cached count is shown first, so the badge has a value while the request is in
        // flight. A failed request leaves the cached value in place.
        setNotificationsCount(counterView,
                getPreferences().getInt("notifications_new", 0));
        new AsyncHttpClient(this) {
            @Override
            public void onSuccess(String response, int responseCode) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            // A missing data field reads as 0, which hides the badge.
                            int number = json.optInt("data");
                            MainActivity.this.getPreferences()
                                    .edit()
                                    .putInt("notifications_new", number)
                                    .apply();
                            MainActivity.this.setNotificationsCount(counterView, number);
                        }
                    } else {
                        // A response that fails the auth check sends the user to the expired
                        // screen with the server message.
                        ExpiredActivity.start(MainActivity.this,
                                json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(String error) {

            }
        }.execute("https://backend.example/api/user_notifications/count_new",
                ParamsUtils.tokenToParams(getPreferences()));
    }

    public void setNotificationsCount(TextView counterView, int count) {
        try {
            if (count > 0) {
                counterView.setVisibility(View.VISIBLE);
                counterView.setText(count+"");
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                counterView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_header:
                openSidebar(SidebarMain.MY_ACCOUNT);
                break;
            case R.id.nav_special_offers:
                openSidebar(SidebarMain.SPECIAL_OFFERS);
                break;
            case R.id.nav_news:
                openSidebar(SidebarMain.NEWS);
                break;
            case R.id.nav_events:
                openSidebar(SidebarMain.EVENTS);
                break;
            case R.id.nav_clubs:
                openSidebar(SidebarMain.CLUBS);
                break;
            case R.id.nav_deals:
                openSidebar(SidebarMain.DEALS);
                break;
            case R.id.nav_tickets:
                openSidebar(SidebarMain.TICKETS);
                break;
            case R.id.nav_sports:
                openSidebar(SidebarMain.SPORTS);
                break;
            case R.id.nav_assets:
                openSidebar(SidebarMain.ASSETS);
                break;
            case R.id.nav_contacts:
                openSidebar(SidebarMain.CONTACTS);
                break;
            case R.id.nav_favorites:
                openSidebar(SidebarMain.FAVORITES);
                break;
            case R.id.nav_my_account:
                openSidebar(SidebarMain.MY_ACCOUNT);
                break;
            case R.id.nav_transactions:
                openSidebar(SidebarMain.TRANSACTIONS);
                break;
            case R.id.nav_feedback:
                openSidebar(SidebarMain.FEEDBACK);
                break;
            case R.id.nav_settings:
                openSidebar(SidebarMain.SETTINGS);
                break;
        }

        // Runs after every click, including ones that match no case.
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!homeVisible && !categoriesLoading) {
            openSidebar(SidebarMain.SPECIAL_OFFERS);
        } else {
            finish();
        }
    }

    private void declareViews() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        avatar = (RoundedImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        emailView = (TextView) findViewById(R.id.email);
        completedProgress = (TextView) findViewById(R.id.completedProgress);
        maxProgress = (TextView) findViewById(R.id.maxProgress);
        progressPercentage = (TextView) findViewById(R.id.progressPercentage);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        transactionsNavbar = findViewById(R.id.nav_transactions);
    }

    private void setListeners() {
        findViewById(R.id.nav_special_offers).setOnClickListener(this);
        findViewById(R.id.nav_news).setOnClickListener(this);
        findViewById(R.id.nav_events).setOnClickListener(this);
        findViewById(R.id.nav_clubs).setOnClickListener(this);
        findViewById(R.id.nav_deals).setOnClickListener(this);
        findViewById(R.id.nav_tickets).setOnClickListener(this);
        findViewById(R.id.nav_sports).setOnClickListener(this);
        findViewById(R.id.nav_assets).setOnClickListener(this);
        findViewById(R.id.nav_contacts).setOnClickListener(this);
        findViewById(R.id.nav_favorites).setOnClickListener(this);
        findViewById(R.id.nav_my_account).setOnClickListener(this);
        findViewById(R.id.nav_transactions).setOnClickListener(this);
        findViewById(R.id.nav_feedback).setOnClickListener(this);
        findViewById(R.id.nav_settings).setOnClickListener(this);
        findViewById(R.id.profile_header).setOnClickListener(this);
    }

    /**
     * Refreshes the drawer header from preferences. It runs on every resume and before each
     * section change.
     */
    public void init() {
        // Missing names give a lone space.
        String name = getPreferences().getString("first_name", "") + " "
                + getPreferences().getString("last_name", "");
        int completed = getPreferences().getInt("saved", 0);
        int max = getPreferences().getInt("card_price", 0);
        int percent = 0;
        try {
            // Integer division truncates, so completed 30 of max 120 gives 25. A zero max throws,
            // the catch leaves percent at 0 and the header still renders.
            percent = completed * 100 / max;
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        String avatarURL = getPreferences().getString("picture", "");
        // Stored pictures without an http prefix are relative names and are resolved under the
        // uploads path. An empty value also gets the prefix.
        if (!avatarURL.startsWith("http")) {
            avatarURL = "http://backend.example/uploads/users/100/" + avatarURL;
        }

        Glide.with(this)
                .load(avatarURL)
                .centerCrop()
                .into(avatar);

        nameView.setText(name);
        emailView.setText(getPreferences().getString("email", ""));
        completedProgress.setText(String.valueOf(completed));
        maxProgress.setText(String.valueOf(max));
        progressPercentage.setText(String.valueOf(percent));
        progressBar.setMax(max);
        // The bar is clamped to its max, so savings above the card price show as full while the
        // text fields still show the raw numbers.
        progressBar.setProgress(completed > max ? max : completed);

        // The transactions entry is shown only for the exact type "member".
        if (getPreferences().getString("type", "").equals("member")) {
            transactionsNavbar.setVisibility(View.VISIBLE);
        } else {
            transactionsNavbar.setVisibility(View.GONE);
        }
    }

    public void openFragment(Fragment fragment) {
        try {
            // A commit after the state is saved throws IllegalStateException. The activity then
            // finishes instead of crashing.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
    }

    public void search() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void notification() {
        startActivity(new Intent(this, NotificationsActivity.class));
    }

    private void openSidebar(SidebarMain value) {
        // Re-selecting the section already shown does nothing, so the fragment is not recreated
        // and the header is not refreshed.
        if (sidebarMain != null && sidebarMain == value) return;
        // update navigationBar
        init();
        switch (value) {
            case SPECIAL_OFFERS:
                openFragment(SpecialOffersFragment.newInstance());
                break;
            case NEWS:
                openFragment(NewsFragment.newInstance());
                break;
            case EVENTS:
                openFragment(EventsFragment.newInstance());
                break;
            case CLUBS:
                openFragment(ClubsFragment.newInstance());
                break;
            case DEALS:
                openFragment(DealsFragment.newInstance());
                break;
            case TICKETS:
                openFragment(TicketsFragment.newInstance());
                break;
            case SPORTS:
                openFragment(SportsFragment.newInstance());
                break;
            case ASSETS:
                openFragment(AssetFragment.newInstance());
                break;
            case CONTACTS:
                openFragment(ContactsFragment.newInstance());
                break;
            case MY_ACCOUNT:
                openFragment(AccountFragment.newInstance());
                break;
            case FAVORITES:
                openFragment(FavoritesFragment.newInstance());
                break;
            case TRANSACTIONS:
                openFragment(TransactionsFragment.newInstance());
                break;
            case FEEDBACK:
                openFragment(FeedbackFragment.newInstance());
                break;
            case SETTINGS:
                openFragment(SettingsFragment.newInstance());
                break;
        }

        // Recorded only after the fragment transaction is issued, so the early return above
        // compares against the section last opened.
        sidebarMain = value;
    }

    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public APC getApp() {
        return app;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public SharedPreferences getPreferences() {
        return app.getPreferences();
    }

    public void logout() {
        app.logout();
    }

    public void reStart() {
        app.reStart();
    }

    public void setHomeVisible(boolean homeVisible) {
        this.homeVisible = homeVisible;
    }

    public void setCategoriesLoading(boolean categoriesLoading) {
        this.categoriesLoading = categoriesLoading;
    }

    public void addSpecialOfferCategory(SpecialOfferCategory category) {
        this.SpecialOfferCategories.add(category);
    }

    public void addVenueCategory(DealCategory category) {
        this.dealCategories.add(category);
    }

    public void addClubCategory(ClubCategory category) {
        this.clubCategories.add(category);
    }

    public List<SpecialOfferCategory> getSpecialOfferCategories() {
        return SpecialOfferCategories;
    }

    public List<DealCategory> getDealCategories() {
        return dealCategories;
    }

    public List<ClubCategory> getClubCategories() {
        return clubCategories;
    }

    public TicketCategory getTicketCategory() {
        return ticketCategory;
    }

    public SpecialOfferFavorites getSpecialOfferFavorites() {
        return specialOfferFavorites;
    }

    public DealFavorites getDealFavorites() {
        return dealFavorites;
    }

    public ClubFavorites getClubFavorites() {
        return clubFavorites;
    }

    public TicketFavorites getTicketFavorites() {
        return ticketFavorites;
    }

    public NewsCategory getNewsCategory() {
        return newsCategory;
    }

    public EventCategory getEventCategory() {
        return eventCategory;
    }

    public SportCategory getSportCategory() {
        return sportCategory;
    }

    public EventFavorites getEventFavorites() {
        return eventFavorites;
    }

    public SportFavorites getSportFavorites() {
        return sportFavorites;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // An empty result (the request was cancelled) or any denied entry ends handling
                // without a post.
                if (grantResults.length == 0) return;
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) return;
                }
                // A Boolean true is posted on the EventBus for subscribers waiting on this
                // permission request.
                EventBus.getDefault().post(true);
                break;
            }
            case REQUEST_MY_LOCATION: {
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) return;
                }
                startLocationUpdates();
                break;
            }
        }
    }

    /**
     * Display modes that sections switch between via getVisible and setVisible.
     */
    public enum ViewsVisible {
        CARD_VIEW, LIST_VIEW, MAP_VIEW
    }

    public ViewsVisible getVisible() {
        return visible;
    }

    public void setVisible(ViewsVisible visible) {
        this.visible = visible;
    }

    public SpecialOffersSort getSpecialOffersSort() {
        return specialOffersSort;
    }

    public void setSpecialOffersSort(SpecialOffersSort specialOffersSort) {
        this.specialOffersSort = specialOffersSort;
    }

    public ClubsSort getClubsSort() {
        return clubsSort;
    }

    public void setClubsSort(ClubsSort clubsSort) {
        this.clubsSort = clubsSort;
    }

    public DealsSort getDealsSort() {
        return dealsSort;
    }

    public void setDealsSort(DealsSort dealsSort) {
        this.dealsSort = dealsSort;
    }

    public TicketsSort getTicketsSort() {
        return ticketsSort;
    }

    public void setTicketsSort(TicketsSort ticketsSort) {
        this.ticketsSort = ticketsSort;
    }

    public NewsSort getNewsSort() {
        return newsSort;
    }

    public void setNewsSort(NewsSort newsSort) {
        this.newsSort = newsSort;
    }

    public EventsSort getEventsSort() {
        return eventsSort;
    }

    public void setEventsSort(EventsSort eventsSort) {
        this.eventsSort = eventsSort;
    }

    public SportsSort getSportsSort() {
        return sportsSort;
    }

    public void setSportsSort(SportsSort sportsSort) {
        this.sportsSort = sportsSort;
    }

    /**
     * Location by Google API
     */
    private Location lastLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private boolean mRequestingLocationUpdates = false;
    private Marker myLocationMarker;

    public void startLocationUpdates() {
        try {
            // mRequestingLocationUpdates stops a second registration when both onResume and
            // onConnected run. It is set only after the request is actually made.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
                // Either fine or coarse permission is enough. With neither, the method returns
                // quietly, and REQUEST_MY_LOCATION retries once permission is granted.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                mRequestingLocationUpdates = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * The caller must check that the client is connected first, as onPause does.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mRequestingLocationUpdates = false;
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With neither location permission granted, no last location is read and no updates are
        // requested.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This may stay null until the first onLocationChanged, so callers of getLastLocation must
        // handle null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }


    /**
     * The Snackbar is anchored to nameView, so this must run after declareViews.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Snackbar.make(nameView, R.string.message_supported, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(nameView, R.string.message_not_supported, Snackbar.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    public void startFusedLocation() {
        // The client is built once. Later calls keep the existing instance and its callbacks.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Must run before startLocationUpdates, which passes mLocationRequest. onCreate calls it
     * before any onResume. The listener argument is not stored.
     */
    public void registerRequestUpdate(final LocationListener listener) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are asked for every 1000 ms at high accuracy.
        mLocationRequest.setInterval(1000);
    }

    public boolean isGoogleApiClientConnected() {
        // False until startFusedLocation has run and the connection is complete.
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Marker getMyLocationMarker() {
        return myLocationMarker;
    }

    public void setMyLocationMarker(Marker myLocationMarker) {
        this.myLocationMarker = myLocationMarker;
    }
}
