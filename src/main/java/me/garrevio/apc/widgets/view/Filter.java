package me.garrevio.apc.widgets.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of tags of a category, shown as one section of the filter sheet.
 */
public class Filter {
    private int id;
    private String name;
    private List<Tag> tags;

    public Filter(int _id, String _name) {
        id = _id;
        name = _name;
        tags = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list, in the order the tags were added.
     */
    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag _tag) {
        tags.add(_tag);
    }
}
