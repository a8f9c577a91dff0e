package me.garrevio.apc.widgets.view;

/**
 * The phone field of an item, as the server sent it; one number or several separated by ";" or
 * ",". A missing value is kept as an empty string.
 */
public class Phone {
    private String value;

    public Phone(String _value) {
        value = _value == null ? "" : _value.trim();
    }

    public String getValue() {
        return value;
    }
}
