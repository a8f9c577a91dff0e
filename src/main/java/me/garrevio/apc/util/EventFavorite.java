/*
 * Immutable record that pairs an item id with its favorite flag and content type. All three fields
 * are set in the constructor and are only read afterwards.
 */
package me.garrevio.apc.util;

import me.garrevio.apc.util.enums.Type;

public class EventFavorite {
    private int id;
    private boolean favorite;
    private Type type;

    public EventFavorite(int id, boolean favorite, Type type) {
        this.id = id;
        this.favorite = favorite;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public Type getType() {
        return type;
    }
}
