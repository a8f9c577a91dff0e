package me.garrevio.apc.util.enums;

/**
 * Preference keys under which LoadingFragment caches the raw category replies that
 * MainActivity.initCategories parses again.
 */
public enum Config {
    SPECIAL_OFFER_CATEGORIES("special_offer_categories"),
    CLUB_CATEGORIES("club_categories"),
    DEAL_CATEGORIES("deal_categories");

    private String value;

    Config(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
