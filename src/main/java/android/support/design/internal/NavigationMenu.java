/*
 * Makes every submenu added to this menu a NavigationSubMenu tied to the item created for it.
 * addSubMenu registers the item through addInternal, then links the item and the submenu in both
 * directions.
 */
package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;

public class NavigationMenu extends MenuBuilder {
    public NavigationMenu(Context context) {
        super(context);
    }

    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        MenuItemImpl item = (MenuItemImpl) addInternal(group, id, categoryOrder, title);
        NavigationSubMenu navigationSubMenu = new NavigationSubMenu(getContext(), this, item);
        item.setSubMenu(navigationSubMenu);
        return navigationSubMenu;
    }
}
