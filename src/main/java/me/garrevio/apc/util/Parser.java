/*
 * Turns JSON response strings into the category, favorites and item models held by MainActivity.
 * Each method parses the string and checks JsonUtils.isAuth: a failed check opens ExpiredActivity
 * with the response's message, and a passed check followed by a failed JsonUtils.isSuccess changes
 * nothing. The category methods fill categories, filters and tags. The item loaders build a list
 * of locations, attach the matching location to each parsed item by id, add each item to its
 * category and, in most loaders, to the matching favorites list, then refresh and sort. A missing
 * key or a malformed body raises JSONException or NullPointerException, which is caught and
 * printed, so the work stops wherever it failed.
 */
package me.garrevio.apc.util;

import java.util.ArrayList;
import java.util.List;

import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.util.categories.DealCategory;
import me.garrevio.apc.util.categories.EventCategory;
import me.garrevio.apc.util.categories.NewsCategory;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.util.categories.SportCategory;
import me.garrevio.apc.util.categories.TicketCategory;
import me.garrevio.apc.util.enums.Action;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Ticket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    /**
     * If data is missing, optJSONObject returns null and the next line throws
     * NullPointerException, which the catch below swallows.
     */
    public static void initSpecialOfferCategories(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    object = object.optJSONObject("data");
                    JsonUtils.getSpecialOfferCategories(activity, object.optJSONArray("categories"));
                    JsonUtils.getSpecialOfferFilters(activity, object.optJSONObject("filters"));
                    JsonUtils.getSpecialOfferTags(activity, object.optJSONObject("tags"));
                }
            } else {
                // A response that fails the auth check ends in ExpiredActivity, whether or not the
                // body also signals success.
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same path as initSpecialOfferCategories, but for the club categories, filters
     * and tags.
     */
    public static void initClubCategories(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    object = object.optJSONObject("data");
                    JsonUtils.getClubCategories(activity, object.optJSONArray("categories"));
                    JsonUtils.getClubFilters(activity, object.optJSONObject("filters"));
                    JsonUtils.getClubTags(activity, object.optJSONObject("tags"));
                }
            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same path as the other category loaders, but for deal categories, filters and
     * tags.
     */
    public static void initDealCategories(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    object = object.optJSONObject("data");
                    JsonUtils.getDealCategories(activity, object.optJSONArray("categories"));
                    JsonUtils.getDealFilters(activity, object.optJSONObject("filters"));
                    JsonUtils.getDealTags(activity, object.optJSONObject("tags"));
                }
            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are only loaded for categories that activity.getSpecialOfferCategories already holds,
     * so this needs the categories to be filled first; items stored under an id with no category
     * are skipped. Every special offer is added both to its category and to the favorites list.
     */
    static void initSpecialOffers(MainActivity activity, String s){
        try {
            JSONObject object = new JSONObject(s);

            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    // A missing locations array leaves jsonArray null, and the length call throws
                    // before any category or the favorites list is touched.
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }

                    // The list is sorted once, before any item looks up its location in it.
                    Location.sortLocations(locations);

                    // The favorites list is marked downloaded and reset to MAIN before any items
                    // are added.
                    activity.getSpecialOfferFavorites().setInfoDownloaded();
                    activity.getSpecialOfferFavorites().setAction(Action.MAIN);
                    // Items are grouped by category id written as a string key, so a category with
                    // id 7 reads the array under "7".
                    jsonObject = jsonObject.optJSONObject("items");

                    SpecialOffer specialOffer;
                    for (SpecialOfferCategory category : activity.getSpecialOfferCategories()){
                        // Each category is marked downloaded even when the response holds no items
                        // for it.
                        category.setInfoDownloaded();
                        category.setAction(Action.MAIN);
                        if (jsonObject.has(String.valueOf(category.getId()))){
                            jsonArray = jsonObject.optJSONArray(String.valueOf(category.getId()));
                            for (int i=0, size=jsonArray.length(); i<size; i++){
                                // The index i counts within this category's array, so it starts
                                // again at 0 for each category.
                                specialOffer = JsonUtils.getSpecialOffer(jsonArray.optJSONObject(i), i, category);
                                // Lookup is by the item's own id. When no location matches, the
                                // item keeps whatever location it already had.
                                location = Location.findLocation(locations, specialOffer.getId());
                                if (location != null){
                                    specialOffer.setLocation(location);
                                }
                                category.addSpecialOffer(specialOffer);
                                // The same object is passed to the favorites list as well, so the
                                // category and the favorites list share one instance.
                                activity.getSpecialOfferFavorites().addSpecialOffer(specialOffer);
                            }
                        }
                        // Every category is refreshed and sorted, including ones that received no
                        // items.
                        category.notifyDataSetChanged();
                        category.sortByDefault();
                    }

                    // The favorites list is refreshed once, after all categories have been filled.
                    activity.getSpecialOfferFavorites().notifyDataSetChanged();
                    activity.getSpecialOfferFavorites().sortByDefault();
                }
                
            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
        
    }

    /**
     * Same steps as initSpecialOffers, using the club categories and club favorites and adding
     * each item with addClub.
     */
    static void initClubs(MainActivity activity, String s){
        try {
            JSONObject object = new JSONObject(s);

            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }
                    
                    Location.sortLocations(locations);

                    activity.getClubFavorites().setInfoDownloaded();
                    activity.getClubFavorites().setAction(Action.MAIN);
                    jsonObject = jsonObject.optJSONObject("items");

                    Club club;
                    for (ClubCategory category : activity.getClubCategories()){
                        category.setInfoDownloaded();
                        category.setAction(Action.MAIN);
                        // Categories with no key in items still get marked, refreshed and sorted
                        // below.
                        if (jsonObject.has(String.valueOf(category.getId()))){
                            jsonArray = jsonObject.optJSONArray(String.valueOf(category.getId()));
                            for (int i=0, size=jsonArray.length(); i<size; i++){
                                club = JsonUtils.getClub(jsonArray.optJSONObject(i), i, category);
                                location = Location.findLocation(locations, club.getId());
                                if (location != null){
                                    club.setLocation(location);
                                }
                                category.addClub(club);
                                activity.getClubFavorites().addClub(club);
                            }
                        }
                        category.notifyDataSetChanged();
                        category.sortByDefault();
                    }
                    
                    activity.getClubFavorites().notifyDataSetChanged();
                    activity.getClubFavorites().sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Same steps as initSpecialOffers, using deal categories and deal favorites; items are added
     * with addVenue.
     */
    static void initDeals(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);

            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }

                    Location.sortLocations(locations);

                    activity.getDealFavorites().setInfoDownloaded();
                    activity.getDealFavorites().setAction(Action.MAIN);
                    jsonObject = jsonObject.optJSONObject("items");

                    Deal deal;
                    for (DealCategory category : activity.getDealCategories()){
                        category.setInfoDownloaded();
                        category.setAction(Action.MAIN);
                        if (jsonObject.has(String.valueOf(category.getId()))){
                            jsonArray = jsonObject.optJSONArray(String.valueOf(category.getId()));
                            for (int i=0, size=jsonArray.length(); i<size; i++){
                                deal = JsonUtils.getDeal(jsonArray.optJSONObject(i), i, category);
                                location = Location.findLocation(locations, deal.getId());
                                if (location != null){
                                    deal.setLocation(location);
                                }
                                // Each deal is added to its category and to the deal favorites
                                // list as the same instance.
                                category.addVenue(deal);
                                activity.getDealFavorites().addVenue(deal);
                            }
                        }
                        category.notifyDataSetChanged();
                        category.sortByDefault();
                    }

                    activity.getDealFavorites().notifyDataSetChanged();
                    activity.getDealFavorites().sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }


    /**
     * Tickets have a single category and a flat items array with no locations. Each ticket goes to
     * the ticket category and the ticket favorites.
     */
    static void initTickets(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    // The category and favorites are marked downloaded before data is read, so a
                    // body missing data or items still leaves them marked, though no items are
                    // added.
                    TicketCategory ticketCategory = activity.getTicketCategory();
                    ticketCategory.setInfoDownloaded();
                    ticketCategory.setAction(Action.MAIN);
                    
                    activity.getTicketFavorites().setInfoDownloaded();
                    activity.getTicketFavorites().setAction(Action.MAIN);

                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("items");
                    
                    for (int i=0, size=jsonArray.length(); i<size; i++){
                        // The index passed is the ticket's position in the items array.
                        Ticket ticket = JsonUtils.getTicket(jsonArray.optJSONObject(i), i);
                        ticketCategory.addTicket(ticket);
                        activity.getTicketFavorites().addTicket(ticket);
                    }
                    
                    ticketCategory.notifyDataSetChanged();
                    ticketCategory.sortByDefault();
                    activity.getTicketFavorites().notifyDataSetChanged();
                    activity.getTicketFavorites().sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * News loads into one category with locations and, unlike the other item loaders, adds nothing
     * to a favorites list.
     */
    static void initNews(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    NewsCategory newsCategory = activity.getNewsCategory();
                    // The category is marked downloaded before the locations are parsed, so it
                    // stays marked even if parsing fails below.
                    newsCategory.setInfoDownloaded();
                    newsCategory.setAction(Action.MAIN);

                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }

                    Location.sortLocations(locations);

                    // The same jsonArray variable is reused for the items once the locations have
                    // been read.
                    jsonArray = jsonObject.optJSONArray("items");
                    for (int i=0, size=jsonArray.length(); i<size; i++){
                        News news = JsonUtils.getNews(jsonArray.optJSONObject(i), i);
                        // A news item with no matching location id is added without a location
                        // being set.
                        location = Location.findLocation(locations, news.getId());
                        if (location != null){
                            news.setLocation(location);
                        }
                        newsCategory.addNews(news);
                    }

                    newsCategory.notifyDataSetChanged();
                    newsCategory.sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Events follow the news steps, and each event is also added to the event favorites list.
     */
    static void initEvents(MainActivity activity, String s) {

        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    EventCategory eventCategory = activity.getEventCategory();
                    eventCategory.setInfoDownloaded();
                    eventCategory.setAction(Action.MAIN);

                    // The favorites list is marked before parsing, as the category is, so both
                    // stay marked if the body is malformed.
                    activity.getEventFavorites().setInfoDownloaded();
                    activity.getEventFavorites().setAction(Action.MAIN);

                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }

                    Location.sortLocations(locations);

                    jsonArray = jsonObject.optJSONArray("items");
                    for (int i=0, size=jsonArray.length(); i<size; i++){
                        // The index i is the event's position in the items array.
                        Event event = JsonUtils.getEvent(jsonArray.optJSONObject(i), i);
                        location = Location.findLocation(locations, event.getId());
                        if (location != null){
                            event.setLocation(location);
                        }
                        eventCategory.addEvent(event);
                        activity.getEventFavorites().addEvent(event);
                    }

                    // The category and the favorites list are refreshed and sorted only after
                    // every event has been added.
                    eventCategory.notifyDataSetChanged();
                    eventCategory.sortByDefault();
                    activity.getEventFavorites().notifyDataSetChanged();
                    activity.getEventFavorites().sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Sports follow the same steps as initEvents, using the sport category and the sport
     * favorites.
     */
    static void initSports(MainActivity activity, String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (JsonUtils.isAuth(object)){
                if (JsonUtils.isSuccess(object)){
                    SportCategory sportCategory = activity.getSportCategory();
                    sportCategory.setInfoDownloaded();
                    sportCategory.setAction(Action.MAIN);

                    activity.getSportFavorites().setInfoDownloaded();
                    activity.getSportFavorites().setAction(Action.MAIN);

                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONArray jsonArray = jsonObject.optJSONArray("locations");
                    List<Location> locations = new ArrayList<>();
                    Location location;
                    for (int i=0; i<jsonArray.length(); i++){
                        location = JsonUtils.getLocation(jsonArray.optJSONObject(i));
                        locations.add(location);
                    }

                    Location.sortLocations(locations);

                    jsonArray = jsonObject.optJSONArray("items");
                    for (int i=0, size=jsonArray.length(); i<size; i++){
                        // Each sport is built from its position in items and then matched to a
                        // location by its id.
                        Sport sport = JsonUtils.getSport(jsonArray.optJSONObject(i), i);
                        location = Location.findLocation(locations, sport.getId());
                        if (location != null){
                            sport.setLocation(location);
                        }
                        sportCategory.addSport(sport);
                        activity.getSportFavorites().addSport(sport);
                    }

                    // The sort follows the refresh call for both the category and the favorites
                    // list, as in the other loaders.
                    sportCategory.notifyDataSetChanged();
                    sportCategory.sortByDefault();
                    activity.getSportFavorites().notifyDataSetChanged();
                    activity.getSportFavorites().sortByDefault();
                }

            } else {
                ExpiredActivity.start(activity, object.optString("message"));
            }
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }
}
