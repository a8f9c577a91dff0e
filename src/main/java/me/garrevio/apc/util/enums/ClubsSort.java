/*
 * Sort options for the clubs list, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum ClubsSort {
    DEFAULT,
    ALPHABET,
    MOST_AVAILABLE
}
