/*
 * Describes one tab by icon and text resource ids, an optional BFragment class and a badge count.
 * The fields are public, and each except badgeCount also has a getter and setter.
 */
package com.belredor.deliverydriver.model;

import com.belredor.deliverydriver.common.BFragment;

public class Tab {

    public int iconResId;
    public int infoResId;
    public Class<? extends BFragment> fragment;

    public int badgeCount;


    /**
     * Leaves badgeCount at 0.
     */
    public Tab(int iconResId, int infoResId, Class<? extends BFragment> fragment) {
        this.iconResId = iconResId;
        this.infoResId = infoResId;
        this.fragment = fragment;
    }

    /**
     * Leaves fragment null and badgeCount at 0.
     */
    public Tab(int iconResId, int infoResId) {
        this.iconResId = iconResId;
        this.infoResId = infoResId;
    }

    /**
     * Sets no fragment class, so getFragment returns null for tabs made here.
     */
    public Tab(int iconResId, int infoResId, int badgeCount) {
        this.iconResId = iconResId;
        this.infoResId = infoResId;
        this.badgeCount = badgeCount;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getInfoResId() {
        return infoResId;
    }

    public void setInfoResId(int infoResId) {
        this.infoResId = infoResId;
    }

    public Class<? extends BFragment> getFragment() {
        return fragment;
    }

    public void setFragment(Class<? extends BFragment> fragment) {
        this.fragment = fragment;
    }
}
