/*
 * Sort options for the news list, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum NewsSort {
    DEFAULT,
    ALPHABET
}
