/*
 * Sidebar entries; reordering the constants changes each one's ordinal() value.
 */
package me.garrevio.apc.util.enums;

public enum SidebarLogin {
    HOME,
    ABOUT,
    MEMBERSHIP,
    PARTNERSHIP,
    CONTACTS
}
