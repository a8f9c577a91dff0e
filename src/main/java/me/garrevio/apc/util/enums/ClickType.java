/*
 * Kinds of contact clicks, each carrying the string returned by getValue. AddressAdapter picks the
 * PHONE or EMAIL constant from the section Type and passes it to ParamsUtils.saveClickToParams.
 * The DEAL_* constants carry venue_ strings, so the value sent differs from the constant name.
 */
package me.garrevio.apc.util.enums;

public enum ClickType {
    SPECIAL_OFFER_LINK("deal_link"),
    SPECIAL_OFFER_PHONE("deal_phone"),
    SPECIAL_OFFER_EMAIL("deal_email"),
    NEWS_LINK("news_link"),
    NEWS_PHONE("news_phone"),
    NEWS_EMAIL("news_email"),
    EVENT_LINK("event_link"),
    EVENT_PHONE("event_phone"),
    EVENT_EMAIL("event_email"),
    CLUB_LINK("club_link"),
    CLUB_PHONE("club_phone"),
    CLUB_EMAIL("club_email"),
    DEAL_LINK("venue_link"),
    DEAL_PHONE("venue_phone"),
    DEAL_EMAIL("venue_email"),
    TICKET_LINK("ticket_link"),
    TICKET_PHONE("ticket_phone"),
    TICKET_EMAIL("ticket_email"),
    SPORT_LINK("sport_link"),
    SPORT_PHONE("sport_phone"),
    SPORT_EMAIL("sport_email");

    private String value;

    ClickType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
