/*
 * Holds the fixed base URLs of the media server's image folders. Each one ends in a slash so that
 * a file name can be added straight after it.
 */
package me.garrevio.apc.util;

public class PhotoPath {
    /**
     * User pictures use two sibling folders, original and 100, under the same users path.
     */
    public static final String USER_PICTURE_ORIGINAL = "http://media.example/uploads/users/original/";
    public static final String USER_PICTURE_SMALL = "http://media.example/uploads/users/100/";
    /**
     * Both DEAL constants point into the venues folders, while SPECIAL_OFFER_MAIN points into the
     * deals folder.
     */
    public static final String DEAL_MAIN = "http://media.example/uploads/venues/main/400/";
    public static final String DEAL_LOGO = "http://media.example/uploads/venues/logo/120/";
    public static final String SPECIAL_OFFER_MAIN = "http://media.example/uploads/deals/400/";
    public static final String SPONSORS = "http://media.example/uploads/sponsors/300/";
    public static final String EVENT_MAIN = "http://media.example/uploads/events/main/400/";
    public static final String SPORT_MAIN = "http://media.example/uploads/sports/main/400/";
    /**
     * Tickets, deals and clubs each have a main-image folder and a logo folder of their own.
     */
    public static final String TICKET_MAIN = "http://media.example/uploads/tickets/image/400/";
    public static final String TICKET_LOGO = "http://media.example/uploads/tickets/logo/120/";
    public static final String NEWS_MAIN = "http://media.example/uploads/news/main/400/";
    public static final String CLUB_MAIN = "http://media.example/uploads/clubs/main/400/";
    public static final String CLUB_LOGO = "http://media.example/uploads/clubs/logo/120/";
    /**
     * Page images are served from the original folder, with no size folder.
     */
    public static final String PAGES = "http://media.example/uploads/pages/original/";
}
