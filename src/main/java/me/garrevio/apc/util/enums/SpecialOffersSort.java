/*
 * Sort options for special offers, one constant per ordering.
 */
package me.garrevio.apc.util.enums;

public enum SpecialOffersSort {
    DEFAULT,
    ALPHABET,
    ENDING
}
