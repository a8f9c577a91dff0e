package me.garrevio.apc.widgets.view;

/**
 * A filter tag. It starts unselected; the filter sheets toggle it.
 */
public class Tag {
    private int id;
    private String name;
    private boolean selected;

    public Tag(int _id, String _name) {
        id = _id;
        name = _name;
        selected = false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean _selected) {
        selected = _selected;
    }
}
