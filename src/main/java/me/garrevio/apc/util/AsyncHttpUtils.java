/*
 * Builds one HTTP client for a content type of the main screen and gives it to every list view of
 * that type, so the state of all those views follows a single request. When the request starts,
 * the client shows the progress views of that type's categories and favorites lists. On success it
 * checks the auth and status flags and hands the raw body to the matching Parser method. On
 * failure it shows the error views. The four switches list the same seven types, so a Type value
 * outside them gets no client and no view changes.
 */
package me.garrevio.apc.util;

import me.garrevio.apc.network.AsyncHttpClient;
import me.garrevio.apc.ui.activities.ExpiredActivity;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.categories.Category;
import me.garrevio.apc.util.enums.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpUtils {
    /**
     * The activity's categories and favorites lists for this type must already exist when this
     * runs. Categories added to the activity afterwards are not in the loops at the end and get no
     * client.
     */
    public static void setListsHttpClient(final MainActivity activity, final Type type) {
        // One instance is shared by every view of the type. The anonymous subclass captures
        // activity and type, so its callbacks update exactly the views it is attached to below.
        AsyncHttpClient httpClient = new AsyncHttpClient(activity) {
            @Override
            public void onStart() {
                super.onStart();
                // Special offers, clubs and deals hold several categories each, so every category
                // gets its progress view. News, events, tickets and sports have a single category.
                switch (type) {
                    case SPECIAL_OFFERS:
                        for(Category category: activity.getSpecialOfferCategories()) {
                            category.setProgressViewVisible(true);
                        }
                        // The favorites list is a view separate from the categories, so it needs
                        // its own progress state.
                        activity.getSpecialOfferFavorites().setProgressViewVisible(true);
                        break;
                    case NEWS:
                        // News is the only type with no favorites list to update.
                        activity.getNewsCategory().setProgressViewVisible(true);
                        break;
                    case EVENTS:
                        activity.getEventCategory().setProgressViewVisible(true);
                        activity.getEventFavorites().setProgressViewVisible(true);
                        break;
                    case CLUBS:
                        for (Category category : activity.getClubCategories()) {
                            category.setProgressViewVisible(true);
                        }
                        activity.getClubFavorites().setProgressViewVisible(true);
                        break;
                    case DEALS:
                        for (Category category : activity.getDealCategories()) {
                            category.setProgressViewVisible(true);
                        }
                        activity.getDealFavorites().setProgressViewVisible(true);
                        break;
                    case TICKETS:
                        activity.getTicketCategory().setProgressViewVisible(true);
                        activity.getTicketFavorites().setProgressViewVisible(true);
                        break;
                    case SPORTS:
                        activity.getSportCategory().setProgressViewVisible(true);
                        activity.getSportFavorites().setProgressViewVisible(true);
                        break;
                }
            }

            @Override
            public void onSuccess(String response, int statusCode) {
                // The auth check comes before the status check. A response that is not authorised
                // opens the expired screen whatever its status. An authorised response whose
                // status is not 1 reaches no parser and shows the error views, as a failure does.
                try {
                    JSONObject json = new JSONObject(response);
                    if (JsonUtils.isAuth(json)) {
                        if (JsonUtils.isSuccess(json)) {
                            switch (type) {
                                case SPECIAL_OFFERS:
                                    // Each parser receives the raw response string, not the
                                    // JSONObject built above.
                                    Parser.initSpecialOffers(activity, response);
                                    break;
                                case NEWS:
                                    Parser.initNews(activity, response);
                                    break;
                                case EVENTS:
                                    Parser.initEvents(activity, response);
                                    break;
                                case CLUBS:
                                    Parser.initClubs(activity, response);
                                    break;
                                case DEALS:
                                    Parser.initDeals(activity, response);
                                    break;
                                case TICKETS:
                                    Parser.initTickets(activity, response);
                                    break;
                                case SPORTS:
                                    Parser.initSports(activity, response);
                                    break;
                            }
                        } else {
                            onFailed(response);
                        }
                    } else {
                        // optString does not throw when "message" is absent, so the expired screen
                        // opens even without a message.
                        ExpiredActivity.start(activity, json.optString("message"));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object shows the error views, as a failure does.
                    e.printStackTrace();
                    onFailed(response);
                }
            }

            @Override
            public void onFailed(String response) {
                // Mirrors onStart type by type, so every view that showed progress for this
                // request switches to its error view. onSuccess also calls this for an authorised
                // non-success response and for a body that is not JSON.
                switch (type) {
                    case SPECIAL_OFFERS:
                        for (Category category : activity.getSpecialOfferCategories()) {
                            category.setErrorViewVisible(true);
                        }
                        activity.getSpecialOfferFavorites().setErrorViewVisible(true);
                        break;
                    case NEWS:
                        activity.getNewsCategory().setErrorViewVisible(true);
                        break;
                    case EVENTS:
                        activity.getEventCategory().setErrorViewVisible(true);
                        activity.getEventFavorites().setErrorViewVisible(true);
                        break;
                    case CLUBS:
                        for (Category category : activity.getClubCategories()) {
                            category.setErrorViewVisible(true);
                        }
                        activity.getClubFavorites().setErrorViewVisible(true);
                        break;
                    case DEALS:
                        for (Category category : activity.getDealCategories()) {
                            category.setErrorViewVisible(true);
                        }
                        activity.getDealFavorites().setErrorViewVisible(true);
                        break;
                    case TICKETS:
                        activity.getTicketCategory().setErrorViewVisible(true);
                        activity.getTicketFavorites().setErrorViewVisible(true);
                        break;
                    case SPORTS:
                        activity.getSportCategory().setErrorViewVisible(true);
                        activity.getSportFavorites().setErrorViewVisible(true);
                        break;
                }
            }
        };

        // Hands the shared client to each view of the type. This method sends no request itself,
        // so none of the callbacks above run until a request is made through the client.
        switch (type) {
            case SPECIAL_OFFERS:
                for (Category category : activity.getSpecialOfferCategories()) {
                    category.setHttpClient(httpClient);
                }
                activity.getSpecialOfferFavorites().setHttpClient(httpClient);
                break;
            case NEWS:
                activity.getNewsCategory().setHttpClient(httpClient);
                break;
            case EVENTS:
                activity.getEventCategory().setHttpClient(httpClient);
                activity.getEventFavorites().setHttpClient(httpClient);
                break;
            case CLUBS:
                for (Category category : activity.getClubCategories()) {
                    category.setHttpClient(httpClient);
                }
                activity.getClubFavorites().setHttpClient(httpClient);
                break;
            case DEALS:
                for (Category category : activity.getDealCategories()) {
                    category.setHttpClient(httpClient);
                }
                activity.getDealFavorites().setHttpClient(httpClient);
                break;
            case TICKETS:
                activity.getTicketCategory().setHttpClient(httpClient);
                activity.getTicketFavorites().setHttpClient(httpClient);
                break;
            case SPORTS:
                activity.getSportCategory().setHttpClient(httpClient);
                activity.getSportFavorites().setHttpClient(httpClient);
                break;
        }
    }
}
