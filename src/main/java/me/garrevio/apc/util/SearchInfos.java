/*
 * Keeps seven result lists: special offers, news, events, clubs, deals, tickets and sports. Each
 * list is bound in the constructor to its own list adapter. Callers attach optional empty, error
 * and loading views and a counter text view for each category through setters. Callers fill the
 * lists obtained from the getters, choose an Action, and then call notifyDataSetChanged. That
 * method first hides every status view, then reveals empty, error or loading views for all
 * categories according to the action, updates the counters and refreshes all seven adapters.
 * Nothing on screen changes between those calls, so setAction, clear and list edits each need a
 * following notifyDataSetChanged.
 */
package me.garrevio.apc.util;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.adapters.ClubsListAdapter;
import me.garrevio.apc.widgets.adapters.DealsListAdapter;
import me.garrevio.apc.widgets.adapters.EventsListAdapter;
import me.garrevio.apc.widgets.adapters.NewsListAdapter;
import me.garrevio.apc.widgets.adapters.SpecialOffersListAdapter;
import me.garrevio.apc.widgets.adapters.SportsListAdapter;
import me.garrevio.apc.widgets.adapters.TicketsListAdapter;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.News;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Ticket;

/**
 * One instance serves one screen. The activity given to the constructor is handed to every
 * adapter.
 */
public class SearchInfos {

    /**
     * Each list is created once in the constructor and passed to its adapter. After that it is
     * only changed in place, through the getters or clear, and the field is never reassigned.
     */
    private List<SpecialOffer> specialOffers;
    private List<News> newsList;
    private List<Event> events;
    private List<Club> clubs;
    private List<Deal> deals;
    private List<Ticket> tickets;
    private List<Sport> sports;

    private SpecialOffersListAdapter specialOffersListAdapter;
    private NewsListAdapter newsListAdapter;
    private EventsListAdapter eventsListAdapter;
    private ClubsListAdapter clubsListAdapter;
    private DealsListAdapter dealsListAdapter;
    private TicketsListAdapter ticketsListAdapter;
    private SportsListAdapter sportsListAdapter;
    /**
     * Starts true and can only be turned false by setFirst. While it is true, the EMPTY and MAIN
     * actions reveal no empty views, so a screen that has not searched yet shows no "nothing
     * found" placeholders.
     */
    private boolean first;

    /**
     * Every status view starts null and may stay null. Each visibility helper skips a null view,
     * so a category whose view was never attached is simply left out.
     */
    private View emptySpecialOffers;
    private View emptyNews;
    private View emptyEvents;
    private View emptyClubs;
    private View emptyDeals;
    private View emptyTickets;
    private View emptySports;
    private View errorSpecialOffers;
    private View errorNews;
    private View errorEvents;
    private View errorClubs;
    private View errorDeals;
    private View errorTickets;
    private View errorSports;
    private View loadingSpecialOffers;
    private View loadingNews;
    private View loadingEvents;
    private View loadingClubs;
    private View loadingDeals;
    private View loadingTickets;
    private View loadingSports;

    /**
     * Badges showing how many items each category holds. A null counter is skipped in the same way
     * as a null status view.
     */
    private TextView specialOffersCounter;
    private TextView newsCounter;
    private TextView eventsCounter;
    private TextView clubsCounter;
    private TextView dealsCounter;
    private TextView ticketsCounter;
    private TextView sportsCounter;

    /**
     * Starts as EMPTY. It decides which group of status views notifyDataSetChanged reveals, and it
     * must not be null, because switching on a null enum throws NullPointerException.
     */
    private Action action;

    /**
     * All lists start empty, the action is EMPTY and first is true. A notifyDataSetChanged right
     * after construction therefore hides every status view and makes every attached counter
     * invisible.
     */
    public SearchInfos(AppCompatActivity activity) {
        specialOffers = new ArrayList<>();
        newsList = new ArrayList<>();
        events = new ArrayList<>();
        clubs = new ArrayList<>();
        deals = new ArrayList<>();
        tickets = new ArrayList<>();
        sports = new ArrayList<>();

        specialOffersListAdapter = new SpecialOffersListAdapter(activity, specialOffers);
        newsListAdapter = new NewsListAdapter(activity, newsList);
        eventsListAdapter = new EventsListAdapter(activity, events);
        clubsListAdapter = new ClubsListAdapter(activity, clubs);
        dealsListAdapter = new DealsListAdapter(activity, deals);
        ticketsListAdapter = new TicketsListAdapter(activity, tickets);
        sportsListAdapter = new SportsListAdapter(activity, sports);
        action = Action.EMPTY;
        first = true;
    }

    /**
     * Returns the live list, not a copy. Items added to it reach the screen only on the next
     * notifyDataSetChanged.
     */
    public List<SpecialOffer> getSpecialOffers() {
        return specialOffers;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public List<Deal> getDeals() {
        return deals;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public List<Sport> getSports() {
        return sports;
    }

    /**
     * Returns the adapter built in the constructor, which the caller attaches to its list widget.
     */
    public SpecialOffersListAdapter getSpecialOffersListAdapter() {
        return specialOffersListAdapter;
    }

    public NewsListAdapter getNewsListAdapter() {
        return newsListAdapter;
    }

    public EventsListAdapter getEventsListAdapter() {
        return eventsListAdapter;
    }

    public ClubsListAdapter getClubsListAdapter() {
        return clubsListAdapter;
    }

    public DealsListAdapter getDealsListAdapter() {
        return dealsListAdapter;
    }

    public TicketsListAdapter getTicketsListAdapter() {
        return ticketsListAdapter;
    }

    public SportsListAdapter getSportsListAdapter() {
        return sportsListAdapter;
    }

    /**
     * Only stores the view; its visibility is set on the next notifyDataSetChanged. The same holds
     * for every empty, error and loading setter below.
     */
    public void setEmptySpecialOffers(View emptySpecialOffers) {
        this.emptySpecialOffers = emptySpecialOffers;
    }

    public void setEmptyNews(View emptyNews) {
        this.emptyNews = emptyNews;
    }

    public void setEmptyEvents(View emptyEvents) {
        this.emptyEvents = emptyEvents;
    }

    public void setEmptyClubs(View emptyClubs) {
        this.emptyClubs = emptyClubs;
    }

    public void setEmptyDeals(View emptyDeals) {
        this.emptyDeals = emptyDeals;
    }

    public void setEmptyTickets(View emptyTickets) {
        this.emptyTickets = emptyTickets;
    }

    public void setEmptySports(View emptySports) {
        this.emptySports = emptySports;
    }

    /**
     * The error views are all revealed together by the ERROR action, whatever the lists hold.
     */
    public void setErrorSpecialOffers(View errorSpecialOffers) {
        this.errorSpecialOffers = errorSpecialOffers;
    }

    public void setErrorNews(View errorNews) {
        this.errorNews = errorNews;
    }

    public void setErrorEvents(View errorEvents) {
        this.errorEvents = errorEvents;
    }

    public void setErrorClubs(View errorClubs) {
        this.errorClubs = errorClubs;
    }

    public void setErrorDeals(View errorDeals) {
        this.errorDeals = errorDeals;
    }

    public void setErrorTickets(View errorTickets) {
        this.errorTickets = errorTickets;
    }

    public void setErrorSports(View errorSports) {
        this.errorSports = errorSports;
    }

    /**
     * The loading views are all revealed together by the LOADING action.
     */
    public void setLoadingSpecialOffers(View loadingSpecialOffers) {
        this.loadingSpecialOffers = loadingSpecialOffers;
    }

    public void setLoadingNews(View loadingNews) {
        this.loadingNews = loadingNews;
    }

    public void setLoadingEvents(View loadingEvents) {
        this.loadingEvents = loadingEvents;
    }

    public void setLoadingClubs(View loadingClubs) {
        this.loadingClubs = loadingClubs;
    }

    public void setLoadingDeals(View loadingDeals) {
        this.loadingDeals = loadingDeals;
    }

    public void setLoadingTickets(View loadingTickets) {
        this.loadingTickets = loadingTickets;
    }

    public void setLoadingSports(View loadingSports) {
        this.loadingSports = loadingSports;
    }

    /**
     * Only stores the badge; its text and visibility are set on the next notifyDataSetChanged. The
     * same holds for every counter setter below.
     */
    public void setSpecialOffersCounter(TextView specialOffersCounter) {
        this.specialOffersCounter = specialOffersCounter;
    }

    public void setNewsCounter(TextView newsCounter) {
        this.newsCounter = newsCounter;
    }

    public void setEventsCounter(TextView eventsCounter) {
        this.eventsCounter = eventsCounter;
    }

    public void setClubsCounter(TextView clubsCounter) {
        this.clubsCounter = clubsCounter;
    }

    public void setDealsCounter(TextView dealsCounter) {
        this.dealsCounter = dealsCounter;
    }

    public void setTicketsCounter(TextView ticketsCounter) {
        this.ticketsCounter = ticketsCounter;
    }

    public void setSportsCounter(TextView sportsCounter) {
        this.sportsCounter = sportsCounter;
    }

    /**
     * Redraws the whole screen from the current lists, action and first flag, in three steps:
     * reset, set and actions.
     */
    public void notifyDataSetChanged() {
        // INIT === INIT === INIT === INIT === INIT === INIT === INIT === INIT === INIT === INIT === INIT

        setEmptySpecialOffersVisibility(View.GONE);
        // Resetting every status view to GONE before the switch means only the state chosen below
        // stays visible. Without it, a loading view would remain on screen after the action
        // changes to MAIN.
        setErrorSpecialOffersVisibility(View.GONE);
        setLoadingSpecialOffersVisibility(View.GONE);

        setEmptyNewsVisibility(View.GONE);
        setErrorNewsVisibility(View.GONE);
        setLoadingNewsVisibility(View.GONE);

        setEmptyEventsVisibility(View.GONE);
        setErrorEventsVisibility(View.GONE);
        setLoadingEventsVisibility(View.GONE);

        setEmptyClubsVisibility(View.GONE);
        setErrorClubsVisibility(View.GONE);
        setLoadingClubsVisibility(View.GONE);

        setEmptyDealsVisibility(View.GONE);
        setErrorDealsVisibility(View.GONE);
        setLoadingDealsVisibility(View.GONE);

        setEmptyTicketsVisibility(View.GONE);
        setErrorTicketsVisibility(View.GONE);
        setLoadingTicketsVisibility(View.GONE);

        setEmptySportsVisibility(View.GONE);
        setErrorSportsVisibility(View.GONE);
        setLoadingSportsVisibility(View.GONE);

        // SET === SET === SET === SET === SET === SET === SET === SET === SET === SET === SET === SET

        switch (action) {
            // EMPTY and MAIN share one branch, so both show empty views for empty categories only.
            // Example: first false, news empty, clubs holding 4 items, action MAIN: emptyNews
            // becomes visible, emptyClubs stays GONE.
            case EMPTY:
            case MAIN:
                // While first is still true, leaving the switch here keeps every status view
                // hidden, though counters and adapters below are still updated.
                if (first) break;

                // A category counts as empty only when its list size is exactly 0. Each category
                // is tested on its own, so several empty views can show at once.
                if (specialOffers.size() == 0)
                    setEmptySpecialOffersVisibility(View.VISIBLE);

                if (newsList.size() == 0)
                    setEmptyNewsVisibility(View.VISIBLE);

                if (events.size() == 0)
                    setEmptyEventsVisibility(View.VISIBLE);

                if (clubs.size() == 0)
                    setEmptyClubsVisibility(View.VISIBLE);

                if (deals.size() == 0)
                    setEmptyDealsVisibility(View.VISIBLE);

                if (tickets.size() == 0)
                    setEmptyTicketsVisibility(View.VISIBLE);

                if (sports.size() == 0)
                    setEmptySportsVisibility(View.VISIBLE);
                break;
            // Errors are shown for all seven categories at once, even for lists that still hold
            // items; those items stay in their adapters.
            case ERROR:
                setErrorSpecialOffersVisibility(View.VISIBLE);
                setErrorNewsVisibility(View.VISIBLE);
                setErrorEventsVisibility(View.VISIBLE);
                setErrorClubsVisibility(View.VISIBLE);
                setErrorDealsVisibility(View.VISIBLE);
                setErrorTicketsVisibility(View.VISIBLE);
                setErrorSportsVisibility(View.VISIBLE);
                break;
            // Loading views are shown for all seven categories together. The lists are not cleared
            // here, so earlier results remain listed under the loading views unless clear was
            // called first.
            case LOADING:
                setLoadingSpecialOffersVisibility(View.VISIBLE);
                setLoadingNewsVisibility(View.VISIBLE);
                setLoadingEventsVisibility(View.VISIBLE);
                setLoadingClubsVisibility(View.VISIBLE);
                setLoadingDealsVisibility(View.VISIBLE);
                setLoadingTicketsVisibility(View.VISIBLE);
                setLoadingSportsVisibility(View.VISIBLE);
                break;
        }

        // ACTIONS === ACTIONS === ACTIONS === ACTIONS === ACTIONS === ACTIONS === ACTIONS === ACTIONS

        setSpecialOffersCounter(specialOffers.size());
        // Counters are updated after the switch for every action, so a badge can show a count even
        // while error or loading views are visible.
        setNewsCounter(newsList.size());
        setEventsCounter(events.size());
        setClubsCounter(clubs.size());
        setDealsCounter(deals.size());
        setTicketsCounter(tickets.size());
        setSportsCounter(sports.size());

        // Adapters are refreshed last, after the status views and counters reflect the same list
        // sizes.
        specialOffersListAdapter.notifyDataSetChanged();
        newsListAdapter.notifyDataSetChanged();
        eventsListAdapter.notifyDataSetChanged();
        clubsListAdapter.notifyDataSetChanged();
        dealsListAdapter.notifyDataSetChanged();
        ticketsListAdapter.notifyDataSetChanged();
        sportsListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns without effect when no view was attached. This lets screens that lack some
     * categories still use the class. Every visibility helper below follows the same rule.
     */
    private void setEmptySpecialOffersVisibility(int visibility) {
        if (emptySpecialOffers == null) return;
        emptySpecialOffers.setVisibility(visibility);
    }

    private void setEmptyNewsVisibility(int visibility) {
        if (emptyNews == null) return;
        emptyNews.setVisibility(visibility);
    }

    private void setEmptyEventsVisibility(int visibility) {
        if (emptyEvents == null) return;
        emptyEvents.setVisibility(visibility);
    }

    private void setEmptyClubsVisibility(int visibility) {
        if (emptyClubs == null) return;
        emptyClubs.setVisibility(visibility);
    }

    private void setEmptyDealsVisibility(int visibility) {
        if (emptyDeals == null) return;
        emptyDeals.setVisibility(visibility);
    }

    private void setEmptyTicketsVisibility(int visibility) {
        if (emptyTickets == null) return;
        emptyTickets.setVisibility(visibility);
    }

    private void setEmptySportsVisibility(int visibility) {
        if (emptySports == null) return;
        emptySports.setVisibility(visibility);
    }

    /**
     * Same null rule as the empty helpers, applied to the error views.
     */
    private void setErrorSpecialOffersVisibility(int visibility) {
        if (errorSpecialOffers == null) return;
        errorSpecialOffers.setVisibility(visibility);
    }

    private void setErrorNewsVisibility(int visibility) {
        if (errorNews == null) return;
        errorNews.setVisibility(visibility);
    }

    private void setErrorEventsVisibility(int visibility) {
        if (errorEvents == null) return;
        errorEvents.setVisibility(visibility);
    }

    private void setErrorClubsVisibility(int visibility) {
        if (errorClubs == null) return;
        errorClubs.setVisibility(visibility);
    }

    private void setErrorDealsVisibility(int visibility) {
        if (errorDeals == null) return;
        errorDeals.setVisibility(visibility);
    }

    private void setErrorTicketsVisibility(int visibility) {
        if (errorTickets == null) return;
        errorTickets.setVisibility(visibility);
    }

    private void setErrorSportsVisibility(int visibility) {
        if (errorSports == null) return;
        errorSports.setVisibility(visibility);
    }

    /**
     * Same null rule, applied to the loading views.
     */
    private void setLoadingSpecialOffersVisibility(int visibility) {
        if (loadingSpecialOffers == null) return;
        loadingSpecialOffers.setVisibility(visibility);
    }

    private void setLoadingNewsVisibility(int visibility) {
        if (loadingNews == null) return;
        loadingNews.setVisibility(visibility);
    }

    private void setLoadingEventsVisibility(int visibility) {
        if (loadingEvents == null) return;
        loadingEvents.setVisibility(visibility);
    }

    private void setLoadingClubsVisibility(int visibility) {
        if (loadingClubs == null) return;
        loadingClubs.setVisibility(visibility);
    }

    private void setLoadingDealsVisibility(int visibility) {
        if (loadingDeals == null) return;
        loadingDeals.setVisibility(visibility);
    }

    private void setLoadingTicketsVisibility(int visibility) {
        if (loadingTickets == null) return;
        loadingTickets.setVisibility(visibility);
    }

    private void setLoadingSportsVisibility(int visibility) {
        if (loadingSports == null) return;
        loadingSports.setVisibility(visibility);
    }

    /**
     * A count above 0 shows the badge with the count as text, e.g. 3 becomes "3". A count of 0 or
     * less makes it INVISIBLE, which keeps its layout space, and leaves the old text in place. So
     * after 3 then 0 the hidden badge still holds "3".
     */
    @SuppressLint("SetTextI18n")
    private void setSpecialOffersCounter(int count) {
        if (specialOffersCounter == null) return;
        if (count > 0) {
            specialOffersCounter.setVisibility(View.VISIBLE);
            specialOffersCounter.setText(count + "");
        } else {
            specialOffersCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule as the special offers counter, applied to the news badge; the five counters below
     * repeat it for their own categories.
     */
    @SuppressLint("SetTextI18n")
    private void setNewsCounter(int count) {
        if (newsCounter == null) return;
        if (count > 0) {
            newsCounter.setVisibility(View.VISIBLE);
            newsCounter.setText(count + "");
        } else {
            newsCounter.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setEventsCounter(int count) {
        if (eventsCounter == null) return;
        if (count > 0) {
            eventsCounter.setVisibility(View.VISIBLE);
            eventsCounter.setText(count + "");
        } else {
            eventsCounter.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setClubsCounter(int count) {
        if (clubsCounter == null) return;
        if (count > 0) {
            clubsCounter.setVisibility(View.VISIBLE);
            clubsCounter.setText(count + "");
        } else {
            clubsCounter.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDealsCounter(int count) {
        if (dealsCounter == null) return;
        if (count > 0) {
            dealsCounter.setVisibility(View.VISIBLE);
            dealsCounter.setText(count + "");
        } else {
            dealsCounter.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setTicketsCounter(int count) {
        if (ticketsCounter == null) return;
        if (count > 0) {
            ticketsCounter.setVisibility(View.VISIBLE);
            ticketsCounter.setText(count + "");
        } else {
            ticketsCounter.setVisibility(View.INVISIBLE);
        }

    }

    @SuppressLint("SetTextI18n")
    private void setSportsCounter(int count) {
        if (sportsCounter == null) return;
        if (count > 0) {
            sportsCounter.setVisibility(View.VISIBLE);
            sportsCounter.setText(count + "");
        } else {
            sportsCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the action; nothing visible changes until notifyDataSetChanged runs.
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Despite its name this sets first to false, and the change is one-way: no method turns it
     * back to true.
     */
    public void setFirst() {
        this.first = false;
    }

    /**
     * Empties all seven lists in place but neither refreshes the adapters nor updates counters or
     * views. Call notifyDataSetChanged afterwards so the screen matches.
     */
    public void clear() {
        specialOffers.clear();
        newsList.clear();
        events.clear();
        clubs.clear();
        deals.clear();
        tickets.clear();
        sports.clear();
    }
}
