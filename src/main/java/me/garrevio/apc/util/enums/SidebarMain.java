/*
 * Main sidebar entries; reordering the constants changes each one's ordinal() value.
 */
package me.garrevio.apc.util.enums;

public enum SidebarMain {
    SPECIAL_OFFERS,
    NEWS,
    EVENTS,
    CLUBS,
    DEALS,
    TICKETS,
    SPORTS,
    ASSETS,
    CONTACTS,
    MY_ACCOUNT,
    FAVORITES,
    TRANSACTIONS,
    FEEDBACK,
    SETTINGS
}
