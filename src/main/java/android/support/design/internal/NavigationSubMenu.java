package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.h;
import android.support.v7.view.menu.j;
import android.support.v7.view.menu.u;

/**
 * Submenu whose constructor accepts only a NavigationMenu as parent, so it cannot be attached to
 * another menu type.
 */
public class NavigationSubMenu extends u {
    public NavigationSubMenu(Context context, android.support.design.internal.NavigationMenu navigationMenu, j item) {
        super(context, navigationMenu, item);
    }

    public void a(boolean structureChanged) {
        super.a(structureChanged);
        // Propagate the change to the parent menu
        ((h) s()).a(structureChanged);
    }
}
