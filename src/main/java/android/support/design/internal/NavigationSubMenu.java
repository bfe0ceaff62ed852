/*
 * Submenu created by NavigationMenu whose item-change notifications also reach the parent menu, so
 * edits inside the submenu refresh the whole menu.
 */
package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class NavigationSubMenu extends SubMenuBuilder {
    public NavigationSubMenu(Context context, NavigationMenu navigationMenu, MenuItemImpl item) {
        super(context, navigationMenu, item);
    }

    /**
     * The same structureChanged value goes to this submenu first and then to the parent.
     */
    public void onItemsChanged(boolean structureChanged) {
        super.onItemsChanged(structureChanged);
        // Propagate the change to the parent menu
        ((MenuBuilder) getParentMenu()).onItemsChanged(structureChanged);
    }
}
