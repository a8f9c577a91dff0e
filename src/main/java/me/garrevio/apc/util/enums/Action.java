/*
 * Category screen states; notifyDataSetChanged switches only between EMPTY and MAIN.
 */
package me.garrevio.apc.util.enums;

public enum Action {
    LOADING,
    ERROR,
    EMPTY,
    MAIN
}
