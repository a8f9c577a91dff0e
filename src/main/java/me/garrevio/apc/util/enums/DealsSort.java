/*
 * Sort options for the deals list, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum DealsSort {
    DEFAULT,
    ALPHABET,
    BEST_DISCOUNT
}
