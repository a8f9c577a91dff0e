/*
 * Reads server JSON into the app's model objects and preferences. isAuth and isSuccess test a
 * response's auth and status flags. getToken stores the member's profile and returns the session
 * token. The get*Categories, get*Filters and get*Tags methods fill the main activity's lists in
 * three passes, each pass keyed by ids the previous pass added. The remaining getters each turn
 * one JSON item into one list item. Fields are read with the opt* methods, so missing values
 * become defaults, and a missing array or object surfaces as a NullPointerException that is caught
 * and skipped.
 */
package me.garrevio.apc.util;

import android.content.SharedPreferences;

import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.categories.ClubCategory;
import me.garrevio.apc.util.categories.DealCategory;
import me.garrevio.apc.util.categories.SpecialOfferCategory;
import me.garrevio.apc.widgets.view.Club;
import me.garrevio.apc.widgets.view.Deal;
import me.garrevio.apc.widgets.view.Event;
import me.garrevio.apc.widgets.view.Filter;
import me.garrevio.apc.widgets.view.Location;
import me.garrevio.apc.widgets.view.News;
import me.garrevio.apc.widgets.view.SpecialOffer;
import me.garrevio.apc.widgets.view.Sport;
import me.garrevio.apc.widgets.view.Tag;
import me.garrevio.apc.widgets.view.Ticket;
import me.garrevio.apc.widgets.view.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean isAuth(JSONObject jsonObject) throws JSONException {
        // optInt yields 0 for a missing or non-numeric field, so such a response counts as not
        // authorised. It coerces numeric strings, so {"auth":"1"} passes. Nothing here actually
        // throws JSONException.
        return jsonObject.optInt("auth") == 1;
    }

    public static boolean isSuccess(JSONObject jsonObject) throws JSONException {
        // Same rule as isAuth: only a status that reads as 1, whether sent as a number or a
        // string, counts as success.
        return jsonObject.optInt("status") == 1;
    }

    /**
     * If the response has no "data" object, data is null and the first read below throws
     * NullPointerException to the caller. Because apply is reached only at the end, nothing is
     * written in that case.
     */
    public static String getToken(SharedPreferences sharedPreferences, JSONObject jsonObject) throws JSONException, NullPointerException {
        JSONObject data = jsonObject.optJSONObject("data");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An absent profile field is stored with optString's default and overwrites any value
        // stored earlier under the same key.
        editor.putString("first_name", data.optString("first_name"));
        editor.putString("last_name", data.optString("last_name"));
        editor.putString("picture", data.optString("picture"));
        editor.putString("epc_number", data.optString("epc_number"));
        editor.putString("membership_type", data.optString("membership_type"));
        editor.putString("mobile_phone", data.optString("mobile_phone"));
        editor.putString("home_phone", data.optString("home_phone"));
        editor.putString("work_phone", data.optString("work_phone"));
        editor.putString("email", data.optString("email"));
        editor.putString("type", data.optString("type"));
        editor.putString("address", data.optString("address"));
        editor.putString("member_children_count", data.optString("member_children_count"));
        editor.putString("date_of_birth", data.optString("date_of_birth"));
        editor.putString("gender", data.optString("gender"));
        editor.putString("expires", data.optString("expires"));
        // card_price is stored as an int; optInt gives 0 when the field is absent.
        editor.putInt("card_price", data.optInt("card_price"));
        // partners is written only when the key is present, so a list stored earlier survives a
        // response without it. The array is kept as JSON text.
        if(data.has("partners")) {
            editor.putString("partners", data.optJSONArray("partners").toString());
        }
        // isNull is true both for an explicit null and for a missing key, so either case stores 0.
        if(data.isNull("saved")) {
            editor.putInt("saved", 0);
        } else {
            editor.putInt("saved", data.optInt("saved"));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the token is returned without waiting for the disk write.
        editor.apply();
        return data.optString("token");
    }

    /**
     * Adds one category per array element in array order. optJSONObject returns null for an
     * element that is not an object, so the read after it throws, and the catch skips only that
     * element.
     */
    static void getSpecialOfferCategories(MainActivity activity, JSONArray categories) {
        for (int i = 0, length = categories.length(); i < length; i++) {
            try {
                JSONObject jsonObject = categories.optJSONObject(i);
                int category_id = jsonObject.optInt("category_id");
                String name = jsonObject.optString("name");
                activity.addSpecialOfferCategory(new SpecialOfferCategory(activity, category_id, name));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after getSpecialOfferCategories, because filters are looked up under each existing
     * category's id as a string; category 7, for example, reads filters["7"]. Keys for unknown
     * categories are ignored. A non-array value is skipped through the caught exception. A
     * non-object entry ends that category's loop, keeping the filters already added.
     */
    static void getSpecialOfferFilters(MainActivity activity, JSONObject filters) {
        for (SpecialOfferCategory category : activity.getSpecialOfferCategories()) {
            String key = String.valueOf(category.getId());
            if (filters.has(key)) {
                try {
                    JSONArray categoryFilters = filters.optJSONArray(key);
                    for (int i = 0, length = categoryFilters.length(); i < length; i++) {
                        JSONObject filter = categoryFilters.optJSONObject(i);
                        int filter_id = filter.optInt("filter_id");
                        String filter_name = filter.optString("name");
                        category.addFilter(new Filter(filter_id, filter_name));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run after the filters are loaded. Tags are keyed by filter id alone, so a filter id
     * that appears in two categories receives the same tags in both.
     */
    static void getSpecialOfferTags(MainActivity activity, JSONObject tags) {
        for (SpecialOfferCategory category : activity.getSpecialOfferCategories()) {
            for (Filter filter: category.getFilters()) {
                String key = String.valueOf(filter.getId());
                if(tags.has(key)) {
                    try {
                        JSONArray filterTags = tags.optJSONArray(key);
                        for (int i = 0, length = filterTags.length(); i < length; i++) {
                            JSONObject tag = filterTags.optJSONObject(i);
                            int tag_id = tag.optInt("tag_id");
                            String tag_name = tag.optString("name");
                            filter.addTag(new Tag(tag_id, tag_name));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same steps and edge cases as getSpecialOfferCategories, adding to the deal list.
     */
    static void getDealCategories(MainActivity activity, JSONArray categories) {
        for (int i = 0, length = categories.length(); i < length; i++) {
            try {
                JSONObject jsonObject = categories.optJSONObject(i);
                int category_id = jsonObject.optInt("category_id");
                String name = jsonObject.optString("name");
                activity.addDealCategory(new DealCategory(activity, category_id, name));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as getSpecialOfferFilters for deals; it needs getDealCategories to have run first.
     */
    static void getDealFilters(MainActivity activity, JSONObject filters) {
        for (DealCategory category : activity.getDealCategories()) {
            String key = String.valueOf(category.getId());
            if (filters.has(key)) {
                try {
                    JSONArray categoryFilters = filters.optJSONArray(key);
                    for (int i = 0, length = categoryFilters.length(); i < length; i++) {
                        JSONObject filter = categoryFilters.optJSONObject(i);
                        int filter_id = filter.optInt("filter_id");
                        String filter_name = filter.optString("name");
                        category.addFilter(new Filter(filter_id, filter_name));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as getSpecialOfferTags for deals; it needs getDealFilters to have run first.
     */
    static void getDealTags(MainActivity activity, JSONObject tags) {
        for (DealCategory category : activity.getDealCategories()) {
            for (Filter filter: category.getFilters()) {
                String key = String.valueOf(filter.getId());
                if(tags.has(key)) {
                    try {
                        JSONArray filterTags = tags.optJSONArray(key);
                        for (int i = 0, length = filterTags.length(); i < length; i++) {
                            JSONObject tag = filterTags.optJSONObject(i);
                            int tag_id = tag.optInt("tag_id");
                            String tag_name = tag.optString("name");
                            filter.addTag(new Tag(tag_id, tag_name));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same steps and edge cases as getSpecialOfferCategories, adding to the club list.
     */
    static void getClubCategories(MainActivity activity, JSONArray categories) {
        for (int i = 0, length = categories.length(); i < length; i++) {
            try {
                JSONObject jsonObject = categories.optJSONObject(i);
                int category_id = jsonObject.optInt("category_id");
                String name = jsonObject.optString("name");
                activity.addClubCategory(new ClubCategory(activity, category_id, name));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as getSpecialOfferFilters for clubs; it needs getClubCategories to have run first.
     */
    static void getClubFilters(MainActivity activity, JSONObject filters) {
        for (ClubCategory category : activity.getClubCategories()) {
            String key = String.valueOf(category.getId());
            if (filters.has(key)) {
                try {
                    JSONArray categoryFilters = filters.optJSONArray(key);
                    for (int i = 0, length = categoryFilters.length(); i < length; i++) {
                        JSONObject filter = categoryFilters.optJSONObject(i);
                        int filter_id = filter.optInt("filter_id");
                        String filter_name = filter.optString("name");
                        category.addFilter(new Filter(filter_id, filter_name));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as getSpecialOfferTags for clubs; it needs getClubFilters to have run first.
     */
    static void getClubTags(MainActivity activity, JSONObject tags) {
        for (ClubCategory category : activity.getClubCategories()) {
            for (Filter filter: category.getFilters()) {
                String key = String.valueOf(filter.getId());
                if(tags.has(key)) {
                    try {
                        JSONArray filterTags = tags.optJSONArray(key);
                        for (int i = 0, length = filterTags.length(); i < length; i++) {
                            JSONObject tag = filterTags.optJSONObject(i);
                            int tag_id = tag.optInt("tag_id");
                            String tag_name = tag.optString("name");
                            filter.addTag(new Tag(tag_id, tag_name));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * listPosition is stored exactly as the caller passes it; nothing here checks it against the
     * list.
     */
    public static SpecialOffer getSpecialOffer(JSONObject jsonObject, int listPosition, SpecialOfferCategory category) {
        // favorite is false only when the field reads "0", whether sent as the string or the
        // number 0; any other value makes the offer a favorite.
        SpecialOffer offer = new SpecialOffer(jsonObject.optInt("id"),
                listPosition, jsonObject.optString("name"),
                jsonObject.optString("starting"), jsonObject.optString("ending"),
                jsonObject.optString("image"), !jsonObject.optString("favorite").equals("0"),
                category, jsonObject.optString("format_date"));
        try {
            // A missing or non-array tags field leaves tags null. The exception from tags.length()
            // is caught, and the offer is returned without tags.
            JSONArray tags = jsonObject.optJSONArray("tags");
            for (int i = 0, length = tags.length(); i < length; i++) {
                String tag = tags.optString(i);
                // optString turns each entry into text, so "12" and 12 both add tag 12. Entries
                // that come out empty are skipped.
                if(!tag.equals("")) {
                    offer.addTag(Integer.parseInt(tag));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return offer;
    }

    public static Deal getDeal(JSONObject jsonObject, int listPosition, DealCategory category) {
        Deal deal = new Deal(jsonObject.optInt("id"),
                listPosition, jsonObject.optString("name"),
                jsonObject.optInt("discount"), jsonObject.optString("image"),
                !jsonObject.optString("favorite").equals("0"),
                jsonObject.optString("logo"), jsonObject.optString("featured"),
                category);
        // Same tag handling as getSpecialOffer. A missing array leaves the deal with no tags.
        try {
            JSONArray tags = jsonObject.optJSONArray("tags");
            for (int i = 0, length = tags.length(); i < length; i++) {
                String tag = tags.optString(i);
                if(!tag.equals("")) {
                    deal.addTag(Integer.parseInt(tag));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return deal;
    }

    public static Club getClub(JSONObject jsonObject, int listPosition, ClubCategory category) {
        Club club = new Club(jsonObject.optInt("id"),
                listPosition, jsonObject.optString("name"),
                jsonObject.optString("logo"), jsonObject.optString("image"),
                jsonObject.optString("featured"), !jsonObject.optString("favorite").equals("0"),
                jsonObject.optString("probability_str"), jsonObject.optInt("probability_percent"),
                category);
        // Same tag handling as getSpecialOffer. A missing array leaves the club with no tags.
        try {
            JSONArray tags = jsonObject.optJSONArray("tags");
            for (int i = 0, length = tags.length(); i < length; i++) {
                String tag = tags.optString(i);
                if(!tag.equals("")) {
                    club.addTag(Integer.parseInt(tag));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return club;
    }

    public static Ticket getTicket(JSONObject jsonObject, int position) {
        // Tickets take no category; the favorite flag follows the same "0" rule as
        // getSpecialOffer.
        return new Ticket(jsonObject.optInt("id"), position, jsonObject.optString("name"), jsonObject.optInt("min_amount"), jsonObject.optString("image"), jsonObject.optString("logo"), !jsonObject.optString("favorite").equals("0"));
    }

    public static Event getEvent(JSONObject jsonObject, int listPosition) {
        // The display date joins the two formatted fields with " / ", so "A" and "B" give "A / B".
        // The raw start and end are passed on separately.
        return new Event(jsonObject.optInt("id"), listPosition, jsonObject.optString("name"),
                jsonObject.optString("formated_start") + " / " + jsonObject.optString("formated_end"),
                jsonObject.optString("start"), jsonObject.optString("end"),
                jsonObject.optString("image"), !jsonObject.optString("favorite").equals("0"));
    }

    public static News getNews(JSONObject jsonObject, int listPosition) {
        return new News(jsonObject.optInt("id"), listPosition, jsonObject.optString("name"),
                jsonObject.optString("format_date"), jsonObject.optString("image"));
    }

    public static Sport getSport(JSONObject jsonObject, int listPosition) {
        return new Sport(jsonObject.optInt("id"), listPosition, jsonObject.optString("name"), jsonObject.optString("image"), !jsonObject.optString("favorite").equals("0"));
    }

    public static Location getLocation(JSONObject jsonObject) {
        // Latitude and longitude are passed through as strings, not parsed here.
        return new Location(jsonObject.optInt("id"),
                jsonObject.optString("latitude"),
                jsonObject.optString("longitude"), jsonObject.optString("email"),
                jsonObject.optString("phone"), jsonObject.optString("full_address"));
    }

    public static Transaction getTransaction(JSONObject jsonObject) {
        try {
            // transaction_id is read as text and then parsed, so numeric and numeric-string values
            // both work. Money fields get an " AED" suffix and the discount a "%" suffix;
            // bill_amount 150 becomes "150 AED". A missing key gives "0 AED" or "0%" instead.
            return new Transaction(Integer.parseInt(jsonObject.optString("transaction_id")),
                jsonObject.optString("venue"), jsonObject.optString("address"),
                jsonObject.optString("created_at"), jsonObject.has("bill_amount") ? jsonObject.optString("bill_amount") + " AED" : "0 AED",
                jsonObject.has("discount") ? jsonObject.optString("discount") + "%" : "0%", jsonObject.has("total") ? jsonObject.optString("total") + " AED" : "0 AED",
                jsonObject.has("saved") ? jsonObject.optString("saved") + " AED" : "0 AED",
                jsonObject.optString("tid"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only when building the Transaction throws NullPointerException, so callers must
        // handle a null result.
        return null;
    }
}
