/*
 * Maps nine property names, such as model and presenter, to fixed int ids 0 through 8, with _all
 * taking 0.
 */
package com.ralvebex.android;

public class BR {
    public static final int _all = 0;
    public static final int dataUpdater = 1;
    public static final int favoritableItem = 2;
    public static final int isFavorited = 3;
    public static final int model = 4;
    public static final int popupWindow = 5;
    public static final int presenter = 6;
    public static final int showingBrandedLogo = 7;
    public static final int theSwitch = 8;
}
