/*
 * Sort options for the sports list, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum SportsSort {
    DEFAULT,
    ALPHABET
}
