/*
 * Sort options for the events list, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum EventsSort {
    DEFAULT,
    ALPHABET
}
