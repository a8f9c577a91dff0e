/*
 * Ticket sort options; TicketCategory has sortByDefault, sortByAlphabet and sortByBestPrice.
 */
package me.garrevio.apc.util.enums;

public enum TicketsSort {
    DEFAULT,
    ALPHABET,
    BEST_PRICE
}
