package com.quarebex.hktramgo;

/**
 * One row of a context menu: an icon resource, the menu text and a description under it.
 */
public class ClsContextMenu {
    private int icon = 0;
    private String menu = null;
    private String description = null;

    public ClsContextMenu (int iIcon, String iMenu, String iDescription) {
        this.icon = iIcon;
        this.menu = iMenu;
        this.description = iDescription;
    }

    public int getIcon() {
        return icon;
    }

    public String getMenu() {
        return menu;
    }

    public String getDescription() {
        return description;
    }
}
