package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.h;
import android.support.v7.view.menu.j;
import android.view.SubMenu;

public class NavigationMenu extends h {
    public NavigationMenu(Context context) {
        super(context);
    }

    /**
     * The item must exist first because the submenu is built around it; callers get the submenu
     * back, not the item.
     */
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        j item = (j) a(group, id, categoryOrder, title);
        android.support.design.internal.NavigationSubMenu navigationSubMenu = new android.support.design.internal.NavigationSubMenu(e(), this, item);
        item.a(navigationSubMenu);
        return navigationSubMenu;
    }
}
