/*
 * Holds the full request URLs of the members' backend as public string constants, so code that
 * sends requests can refer to each endpoint by name. There are no methods and no state beyond
 * these constants. Some paths sit under a v2 segment while their neighbours do not, so a constant
 * cannot be rebuilt from another by swapping only its last segment.
 */
package me.garrevio.apc.util;

/**
 * Used only through its static fields; nothing in the class needs an instance.
 */
public class RestAPI {
    public static final String LOGIN = "https://members.example/api/auth/login";
    public static final String LOGOUT = "https://members.example/api/auth/logout";
    public static final String FORGOT = "https://members.example/api/auth/forgot_password";
    public static final String REDEEM_CHECK = "https://members.example/api/redeem/check_key";
    /**
     * Despite the constant's name, the path is the v2 check_discount endpoint, not an add
     * operation.
     */
    public static final String REDEEM_ADD = "https://members.example/api/v2/redeem/check_discount";
    public static final String NOTIFICATIONS_NEW = "https://members.example/api/user_notifications/count_new";
    public static final String NOTIFICATIONS_READ_ALL = "https://members.example/api/user_notifications/read_all";
    public static final String NOTIFICATIONS_LIST = "https://members.example/api/user_notifications/get_list";
    public static final String USER_GET = "https://members.example/api/user/get";
    public static final String FCM_TOKEN = "https://members.example/api/user/send_fcm";
    public static final String FEEDBACK = "https://members.example/api/feedbacks/send";
    public static final String CHANGE_PASSWORD = "https://members.example/api/user/change_password";
    public static final String CLUBS = "https://members.example/api/clubs/get_list";
    /**
     * Ends with a slash, so it is a prefix that forms a full path only once an identifier is
     * appended; the same holds for every other constant ending in a slash.
     */
    public static final String CLUB_BY_ID = "https://members.example/api/clubs/get_by_id/";
    /**
     * The special offer constants point at the deals paths, while the DEAL constants below point
     * at the venues paths. Go by the path, not the constant name, when matching a constant to a
     * backend resource.
     */
    public static final String SPECIAL_OFFERS = "https://members.example/api/deals/get_list";
    /**
     * This by-id lookup uses the v2 path, while the matching list request above does not.
     */
    public static final String SPECIAL_OFFER_BY_ID = "https://members.example/api/v2/deals/get_by_id/";
    public static final String CLUB_CATEGORIES = "https://members.example/api/clubs/get_categories";
    public static final String SPECIAL_OFFER_CATEGORIES = "https://members.example/api/deals/get_categories";
    public static final String TRANSACTIONS = "https://members.example/api/user/get_transactions";
    public static final String EVENTS = "https://members.example/api/events/get_list";
    public static final String EVENT_BY_ID = "https://members.example/api/events/get_by_id/";
    /**
     * The path is the venues list even though the constant is named for deals.
     */
    public static final String DEALS = "https://members.example/api/venues/get_list";
    public static final String DEAL_BY_ID = "https://members.example/api/venues/get_by_id/";
    public static final String DEAL_CATEGORIES = "https://members.example/api/venues/get_categories";
    public static final String NEWS = "https://members.example/api/news/get_list";
    public static final String NEWS_BY_ID = "https://members.example/api/news/get_by_id/";
    /**
     * A prefix like the by-id constants; a page identifier must follow the final slash.
     */
    public static final String PAGES = "https://members.example/api/pages/get/";
    public static final String ASSETS = "https://members.example/api/assets/get_list";
    public static final String TICKETS = "https://members.example/api/tickets/get_list";
    public static final String TICKET_BY_ID = "https://members.example/api/tickets/get_by_id/";
    public static final String SPORTS = "https://members.example/api/sports/get_list";
    public static final String SPORT_BY_ID = "https://members.example/api/sports/get_by_id/";
    public static final String CHANGE_FAVORITE = "https://members.example/api/favorites/change_favorite";
    public static final String SEARCH = "https://members.example/api/search/query";
    /**
     * Check-in and check-out both live under the v2 redeem path rather than under the clubs paths.
     */
    public static final String CHECK_IN = "https://members.example/api/v2/redeem/checkInClub";
    public static final String CHECK_OUT = "https://members.example/api/v2/redeem/checkOutClub";
    public static final String SAVE_CLICK = "https://members.example/api/v2/clicks/save_click";
    public static final String SPONSORS = "https://members.example/api/sponsors/get_images";
}
