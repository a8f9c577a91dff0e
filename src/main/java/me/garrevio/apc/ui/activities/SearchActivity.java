/*
 * Android screen that sends a typed query to a search endpoint and shows the results across seven
 * tabs, one per kind of content. onCreate builds the seven pages, wires up the search field and
 * the tabs, and creates the HTTP client. The client's callbacks parse the response into the shared
 * SearchInfos holder and then switch to the first tab that has results. Each search clears
 * SearchInfos, marks it as loading and runs the request. The activity listens on the default
 * EventBus from onCreate until onDestroy, and copies favorite changes onto the matching result
 * objects.
 */
package me.garrevio.apc.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;
import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.fragments.main.SearchFragment;
import me.garrevio.apc.util.EventFavorite;
import me.garrevio.apc.util.JsonUtils;
import me.garrevio.apc.util.ParamsUtils;
import me.garrevio.apc.util.SearchInfos;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.util.enums.Type;
import me.garrevio.apc.widgets.adapters.FragmentViewPagerAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Ticket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the search field, the tab pager and one reusable HTTP client, and acts as the click
 * listener for the back and clear buttons.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created at the end of onCreate and reused for every search; its callbacks are the only place
     * the result lists in searchInfos are filled.
     */
    private AsyncHttpClient httpClient;
    /**
     * Shared result holder: the per-type lists, the tab counter views and the current action
     * state, which is pushed to listeners through notifyDataSetChanged.
     */
    private SearchInfos searchInfos;

    /**
     * Taken from the application object and passed with the query to ParamsUtils.searchToParams on
     * every request.
     */
    private SharedPreferences prefs;

    private EditText searchView;
    private ImageView closeButton;

    private ViewPager listViewPager;
    private FragmentViewPagerAdapter listViewAdapter;
    private TabLayout tabLayout;

    /**
     * Lowercased text of the last submitted search. It starts empty, so an executeHttpClient call
     * made before any search sends an empty query.
     */
    private String lastQuery = "";

    /**
     * The order of the steps matters: the adapter must hold its pages before setupViewPagers
     * attaches it, and the bus registration here is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        EventBus.getDefault().register(this);
        prefs = ((APC) getApplication()).getPreferences();

        searchInfos = new SearchInfos(this);

        // Page order sets the tab indexes: 0 special offers, 1 news, 2 events, 3 clubs, 4 deals, 5
        // tickets, 6 sports. The setCurrentItem chain in onSuccess and the counter switch in
        // setupViewPagers use the same indexes, so any reordering must be made in all three
        // places.
        listViewAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.SPECIAL_OFFERS), getString(R.string.menu_special_offers));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.NEWS), getString(R.string.menu_news));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.EVENTS), getString(R.string.menu_events));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.CLUBS), getString(R.string.menu_clubs));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.DEALS), getString(R.string.menu_deals));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.TICKETS), getString(R.string.menu_tickets));
        listViewAdapter.addFragment(SearchFragment.newInstance(Type.SPORTS), getString(R.string.menu_sports));

        findViewById(R.id.back).setOnClickListener(this);

        // setSearchView assigns searchView and closeButton, which the text watcher and
        // hideKeyboard use later.
        setSearchView();
        setupViewPagers();

        // The anonymous subclass decides how a response changes the screen: success fills the
        // lists, an unauthenticated reply opens ExpiredActivity, and a failure sets the error
        // state.
        httpClient = new AsyncHttpClient(this) {
            @SuppressWarnings("Duplicates")
            @Override
            public void onSuccess(String response, int statusCode) {
                // The action is set to MAIN before parsing, so the finally block reports MAIN even
                // when parsing throws or the reply is not marked successful.
                searchInfos.setAction(Action.MAIN);
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply that passes isAuth but fails isSuccess adds nothing; the lists stay
                    // as search() cleared them, and the finally block still notifies.
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            JSONObject dataJson = json.optJSONObject("data");

                            // Each section key is read separately. A missing key yields null, and
                            // the matching init method catches the resulting NullPointerException,
                            // so the other sections still load.
                            JSONObject dealsJson = dataJson.optJSONObject("deals");
                            JSONObject newsJson = dataJson.optJSONObject("news");
                            JSONObject eventsJson = dataJson.optJSONObject("events");
                            JSONObject clubsJson = dataJson.optJSONObject("clubs");
                            JSONObject venuesJson = dataJson.optJSONObject("venues");
                            JSONObject ticketsJson = dataJson.optJSONObject("tickets");
                            JSONObject sportsJson = dataJson.optJSONObject("sports");

                            // The JSON keys do not match the tab names one to one: "deals" feeds
                            // the special-offers tab and "venues" feeds the deals tab.
                            initSpecialOffers(dealsJson);
                            initNews(newsJson);
                            initEvents(eventsJson);
                            initClubs(clubsJson);
                            initDeals(venuesJson);
                            initTickets(ticketsJson);
                            initSports(sportsJson);

                            // Show the first tab that has results
                            if (searchInfos.getSpecialOffers().size() != 0) {
                                // Worked case: special offers and news are empty and events has 3
                                // items, so the chain stops at setCurrentItem(2).
                                listViewPager.setCurrentItem(0);
                            } else if (searchInfos.getNewsList().size() != 0) {
                                listViewPager.setCurrentItem(1);
                            } else if (searchInfos.getEvents().size() != 0) {
                                listViewPager.setCurrentItem(2);
                            } else if (searchInfos.getClubs().size() != 0) {
                                listViewPager.setCurrentItem(3);
                            } else if (searchInfos.getDeals().size() != 0) {
                                listViewPager.setCurrentItem(4);
                            } else if (searchInfos.getTickets().size() != 0) {
                                listViewPager.setCurrentItem(5);
                            } else if (searchInfos.getSports().size() != 0) {
                                listViewPager.setCurrentItem(6);
                            } else {
                                // With no results in any list, the pager goes back to the first
                                // tab.
                                listViewPager.setCurrentItem(0);
                            }
                        }
                    } else {
                        // An unauthenticated reply hands the server's "message" text to
                        // ExpiredActivity; the finally block still runs afterwards.
                        ExpiredActivity.start(SearchActivity.this, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path (success, not-success, expired and JSON error), so
                    // listeners always leave the loading state set by executeHttpClient.
                    searchInfos.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String error) {
                // Network or request failure: the lists stay as cleared, and the state moves from
                // LOADING to ERROR.
                searchInfos.setAction(Action.ERROR);
                searchInfos.notifyDataSetChanged();
            }
        };
    }

    /**
     * Delivered on the main thread. The type chooses which result list to search, the first item
     * with the same id takes the new favorite flag, and the loop stops there. NEWS events are
     * ignored. No notify call is made; only the flag on the stored object changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventFavorite eventFavorite) {
        switch (eventFavorite.getType()) {
            case SPECIAL_OFFERS:
                for (SpecialOffer specialOffer : searchInfos.getSpecialOffers()) {
                    if (specialOffer.getId() == eventFavorite.getId()) {
                        specialOffer.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
            case NEWS:
                break;
            case EVENTS:
                for (Event event : searchInfos.getEvents()) {
                    if (event.getId() == eventFavorite.getId()) {
                        event.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
            case CLUBS:
                for (Club club : searchInfos.getClubs()) {
                    if (club.getId() == eventFavorite.getId()) {
                        club.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
            case DEALS:
                for (Deal deal : searchInfos.getDeals()) {
                    if (deal.getId() == eventFavorite.getId()) {
                        deal.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
            case TICKETS:
                for (Ticket ticket : searchInfos.getTickets()) {
                    if (ticket.getId() == eventFavorite.getId()) {
                        ticket.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
            case SPORTS:
                for (Sport sport : searchInfos.getSports()) {
                    if (sport.getId() == eventFavorite.getId()) {
                        sport.setFavorite(eventFavorite.isFavorite());
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Builds the location list, sorts it, and then gives each parsed item the location whose
     * lookup matches the item's id. If json or its "items" array is null, the NullPointerException
     * is caught, and any items already added stay in the list.
     */
    private void initSpecialOffers(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            // "locations" is optional: without it lsLoc stays empty and no item gets a location.
            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            // Sorted once, before the per-item findLocation lookups in the loop below.
            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                // The loop index is passed as the item's position in the list; the third argument
                // is null here.
                SpecialOffer specialOffer = JsonUtils.getSpecialOffer(arrayObj.optJSONObject(i), i, null);

                // Matched on the item's own id; when nothing matches, the item keeps whatever
                // location the parser gave it.
                Location location = Location.findLocation(lsLoc, specialOffer.getId());
                if (location != null)
                    specialOffer.setLocation(location);

                searchInfos.getSpecialOffers().add(specialOffer);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initSpecialOffers, applied to news items and the news list.
     */
    private void initNews(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                News news = JsonUtils.getNews(arrayObj.optJSONObject(i), i);

                Location location = Location.findLocation(lsLoc, news.getId());
                if (location != null)
                    news.setLocation(location);

                searchInfos.getNewsList().add(news);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initSpecialOffers, applied to events; these are the objects that
     * onMessageEvent later updates by id.
     */
    private void initEvents(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                Event event = JsonUtils.getEvent(arrayObj.optJSONObject(i), i);

                Location location = Location.findLocation(lsLoc, event.getId());
                if (location != null)
                    event.setLocation(location);

                searchInfos.getEvents().add(event);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initSpecialOffers, applied to clubs, with null as the third parser argument.
     */
    private void initClubs(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                Club club = JsonUtils.getClub(arrayObj.optJSONObject(i), i, null);

                Location location = Location.findLocation(lsLoc, club.getId());
                if (location != null)
                    club.setLocation(location);

                searchInfos.getClubs().add(club);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fed from the "venues" section of the reply, not "deals"; otherwise the same steps as
     * initSpecialOffers.
     */
    private void initDeals(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                Deal deal = JsonUtils.getDeal(arrayObj.optJSONObject(i), i, null);

                Location location = Location.findLocation(lsLoc, deal.getId());
                if (location != null)
                    deal.setLocation(location);

                searchInfos.getDeals().add(deal);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tickets have no locations step; each item is parsed with its index and added. A missing
     * "items" array is caught as a NullPointerException.
     */
    private void initTickets(JSONObject json) {
        try {
            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                Ticket ticket = JsonUtils.getTicket(arrayObj.optJSONObject(i), i);
                searchInfos.getTickets().add(ticket);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as initSpecialOffers, applied to sports items.
     */
    private void initSports(JSONObject json) {
        try {
            JSONArray arrayLoc = json.optJSONArray("locations");

            List<Location> lsLoc = new ArrayList<>();

            if (arrayLoc != null)
                for (int i = 0; i < arrayLoc.length(); i++)
                    lsLoc.add(JsonUtils.getLocation(arrayLoc.optJSONObject(i)));

            Location.sortLocations(lsLoc);

            JSONArray arrayObj = json.optJSONArray("items");

            for (int i = 0, arraySize = arrayObj.length(); i < arraySize; i++) {
                Sport sport = JsonUtils.getSport(arrayObj.optJSONObject(i), i);

                Location location = Location.findLocation(lsLoc, sport.getId());
                if (location != null)
                    sport.setLocation(location);

                searchInfos.getSports().add(sport);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is closed before leaving, so it does not stay open over the
                // previous screen.
                hideKeyboard();
                onBackPressed();
                break;
            case R.id.clear:
                // Setting empty text fires onTextChanged, which hides the clear button again.
                searchView.setText("");
                break;
        }
    }

    /**
     * Exposes the shared holder so other components can read the same lists and state this
     * activity fills.
     */
    public SearchInfos getSearchInfos() {
        return searchInfos;
    }

    /**
     * Hides the keyboard in two ways: the window's soft-input mode is set to always hidden, and
     * the input method manager is asked to close it for the search field's window. searchView must
     * already be set, which setSearchView does during onCreate.
     */
    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Wires the search field: focus and an open keyboard at start, a clear button that follows the
     * text length, and a search triggered by the keyboard's search action.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSearchView() {
        searchView = (EditText) findViewById(R.id.search_edit_text);
        searchView.setFocusable(true);
        searchView.requestFocus();
        // Asks for the keyboard to be visible as soon as the screen opens, since the field already
        // has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only when the field has text; for example, deleting the
                // last character hides it. closeButton is assigned at the end of this method,
                // before any text change can fire.
                if (searchView.getText().toString().length() == 0)
                    closeButton.setVisibility(View.GONE);
                else
                    closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A search turns focus off, and touching the field turns focus on again. Returning false
        // lets the normal touch handling place the cursor and open the keyboard.
        searchView.setOnTouchListener((v, event) -> {
            searchView.setFocusableInTouchMode(true);
            return false;
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a query; other editor actions fall through.
            // Returning false keeps the editor's default handling in both cases.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Dropping focus and hiding the keyboard leave the results visible; the touch
                // listener above restores focus.
                searchView.setFocusable(false);

                hideKeyboard();

                // The query is lowercased before it is stored in lastQuery and sent, so "Jazz" and
                // "jazz" produce the same request.
                String query = searchView.getText().toString().toLowerCase();
                search(query);
            }
            return false;
        });

        closeButton = (ImageView) findViewById(R.id.clear);
        closeButton.setOnClickListener(this);
    }

    /**
     * Attaches the adapter, gives each of the seven tabs the badge layout with a title and a
     * counter, hands each counter view to searchInfos, and recolors the titles whenever the page
     * changes.
     */
    private void setupViewPagers() {
        listViewPager = (ViewPager) findViewById(R.id.list_view);
        listViewPager.setAdapter(listViewAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(listViewPager);

        for (int i = 0; i < 7; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null)
                continue;

            String title;

            // setupWithViewPager normally fills the tab text from the adapter's page titles; the
            // switch is a fallback that gives the same strings when that text is missing.
            if (tab.getText() == null)
                switch (i) {
                    case 0:
                        title = getString(R.string.menu_special_offers).toUpperCase();
                        break;
                    case 1:
                        title = getString(R.string.menu_news).toUpperCase();
                        break;
                    case 2:
                        title = getString(R.string.menu_events).toUpperCase();
                        break;
                    case 3:
                        title = getString(R.string.menu_clubs).toUpperCase();
                        break;
                    case 4:
                        title = getString(R.string.menu_deals).toUpperCase();
                        break;
                    case 5:
                        title = getString(R.string.menu_tickets).toUpperCase();
                        break;
                    case 6:
                        title = getString(R.string.menu_sports).toUpperCase();
                        break;
                    default:
                        title = "";
                }
            else
                title = tab.getText().toString().toUpperCase();

            // A tab whose custom layout has no tab_title view keeps no title, and its counter is
            // never registered.
            tab.setCustomView(R.layout.view_badge_tab);
            if (tab.getCustomView().findViewById(R.id.tab_title) == null)
                continue;

            TextView tabTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
            tabTitle.setText(title);

            TextView tabCounter = (TextView) tab.getCustomView().findViewById(R.id.tab_counter);

            switch (i) {
                case 0:
                    // Page 0 is selected at start, so only its title begins fully white; the
                    // others keep the layout's color until a page is selected.
                    tabTitle.setTextColor(Color.rgb(255, 255, 255));
                    // Each counter view goes to searchInfos, which is then responsible for the
                    // badge numbers.
                    searchInfos.setSpecialOffersCounter(tabCounter);
                    break;
                case 1:
                    searchInfos.setNewsCounter(tabCounter);
                    break;
                case 2:
                    searchInfos.setEventsCounter(tabCounter);
                    break;
                case 3:
                    searchInfos.setClubsCounter(tabCounter);
                    break;
                case 4:
                    searchInfos.setDealsCounter(tabCounter);
                    break;
                case 5:
                    searchInfos.setTicketsCounter(tabCounter);
                    break;
                case 6:
                    searchInfos.setSportsCounter(tabCounter);
                    break;
            }
        }

        // The TabLayout's first child is the strip that holds the tab views. Any TextView that is
        // a direct child of a tab gets the light font; views nested deeper are not changed.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        }

        listViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every title is first dimmed to white at alpha 153 (60% of 255), then the selected
            // one is set to opaque white, so exactly one tab looks active.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < 7; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab.getCustomView().findViewById(R.id.tab_title) != null) {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                        textView.setTextColor(Color.argb(153, 255, 255, 255));
                    }
                }
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab.getCustomView().findViewById(R.id.tab_title) != null) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                    textView.setTextColor(Color.rgb(255, 255, 255));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Stores the query for executeHttpClient and empties the previous results before the new
     * request runs, so the lists never mix two searches.
     */
    private void search(String query) {
        lastQuery = query;

        searchInfos.clear();

        executeHttpClient();
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Public so the last query can be run again. LOADING is notified before the request so
     * listeners can show progress, and setFirst is called before execute. The parameters are
     * rebuilt each time from prefs and lastQuery.
     */
    public void executeHttpClient() {
        searchInfos.setAction(Action.LOADING);
        searchInfos.notifyDataSetChanged();

        searchInfos.setFirst();

        httpClient.execute("https://search-service.example/api/search/query", ParamsUtils.searchToParams(prefs, lastQuery));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the client's request and ends the bus registration made in onCreate, so this
        // activity no longer receives favorite events.
        httpClient.cancel();
        EventBus.getDefault().unregister(this);
    }
}
