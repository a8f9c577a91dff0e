/*
 * Content sections; AddressAdapter maps each to a PHONE and EMAIL ClickType.
 */
package me.garrevio.apc.util.enums;

public enum Type {
    SPECIAL_OFFERS,
    NEWS,
    EVENTS,
    CLUBS,
    DEALS,
    TICKETS,
    SPORTS
}
