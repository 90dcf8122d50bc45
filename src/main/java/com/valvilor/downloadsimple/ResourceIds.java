/*
 * Holds fixed integer IDs for strings, drawables, layouts, menus and views, grouped by kind.
 * MainActivity passes them to setContentView, findViewById and the menu inflater.
 */
package com.valvilor.downloadsimple;

public final class ResourceIds {

    /**
     * Each value must match the ID the build assigns to that resource, or lookups reach a
     * different resource or none at all.
     */
    public static final class StringIds {
        public static final int entry9 = 0x7f050009;
        public static final int entry7 = 0x7f050007;
        public static final int entry5 = 0x7f050005;
        public static final int entry8 = 0x7f050008;
        public static final int entry4 = 0x7f050004;
        public static final int entry6 = 0x7f050006;
    }

    public static final class DrawableIds {
        public static final int icon = 0x7f020095;
    }

    public static final class LayoutIds {
        public static final int mainLayout = 0x7f030018;
    }

    public static final class MenuIds {
        public static final int mainMenu = 0x7f0c0000;
    }

    public static final class ViewIds {
        public static final int moreAdsButton = 0x7f0b0060;
        public static final int rateButton = 0x7f0b0061;
        public static final int promoteButton = 0x7f0b0062;
    }

}
