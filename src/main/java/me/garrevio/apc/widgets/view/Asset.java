/*
 * Model for a collapsible group that has a name and a list of child entries. It keeps the same
 * expand state and measured body height as Transaction, starting closed at TYPE_EXPAND_LESS with a
 * height of 0 until one is recorded.
 */
package me.garrevio.apc.widgets.view;

import java.util.ArrayList;
import java.util.List;

public class Asset {
    public static final int TYPE_EXPAND_LESS = 1;
    public static final int TYPE_EXPAND_MORE = 2;

    private String name;
    private int expand;
    private int bodyHeight = 0;

    /**
     * getChildList returns this list itself, so changes made through it affect the asset.
     */
    private List<Child> childList;

    public Asset(String name) {
        this.name = name;
        expand = Asset.TYPE_EXPAND_LESS;

        childList = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }

    public void setBodyHeight(int bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public void addChild(String name, String description) {
        // Removes the two-character text sequences backslash-n and backslash-t, not real newline
        // or tab characters: the text a\nb becomes ab. The description must not be null.
        childList.add(new Child(name, description.replace("\\n", "").replace("\\t", "")));
    }

    /**
     * Child is an inner, non-static class, so each Child holds a reference to the Asset that
     * created it.
     */
    public class Child {
        private String name;
        private String description;

        Child(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
