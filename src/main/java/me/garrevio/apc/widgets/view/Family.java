package me.garrevio.apc.widgets.view;

/**
 * A row of the family-access list: a group header or a member's name.
 */
public class Family {
    private int type;
    private String title;

    /**
     * type is 1 for a group title such as "Partner", 2 for a member's name.
     */
    public Family(int _type, String _title) {
        type = _type;
        title = _title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
