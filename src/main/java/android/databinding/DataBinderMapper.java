package android.databinding;

import android.view.View;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.databinding.ContextMenuAuthenticateBinding;
import com.ralvebex.android.databinding.ContextMenuFavoritableItemBinding;
import com.ralvebex.android.databinding.ContextMenuPopupMenuBinding;
import com.ralvebex.android.databinding.ContextMenuShareItemBinding;
import com.ralvebex.android.databinding.FragmentAppGuideBinding;
import com.ralvebex.android.databinding.FragmentDashboardBinding;

/**
 * Stands in for the class the data-binding compiler generates, which DataBindingUtil of
 * com.android.databinding:library creates once: it maps each binding layout of the app to its
 * checked-in binding class in databinding/, and the root view's tag to the layout.
 */
class DataBinderMapper {

    /**
     * The app's minimum SDK; from 14 on, ViewDataBinding keeps the binding in a view tag id.
     */
    static final int TARGET_MIN_SDK = 21;

    private static final String[] BR_NAMES = new String[9];

    static {
        BR_NAMES[BR._all] = "_all";
        BR_NAMES[BR.dataUpdater] = "dataUpdater";
        BR_NAMES[BR.favoritableItem] = "favoritableItem";
        BR_NAMES[BR.isFavorited] = "isFavorited";
        BR_NAMES[BR.model] = "model";
        BR_NAMES[BR.popupWindow] = "popupWindow";
        BR_NAMES[BR.presenter] = "presenter";
        BR_NAMES[BR.showingBrandedLogo] = "showingBrandedLogo";
        BR_NAMES[BR.theSwitch] = "theSwitch";
    }

    /**
     * The binding of a layout's root view, or null when the layout is not a binding layout.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.context_menu_authenticate) {
            return ContextMenuAuthenticateBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.context_menu_favoritable_item) {
            return ContextMenuFavoritableItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.context_menu_popup_menu) {
            return ContextMenuPopupMenuBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.context_menu_share_item) {
            return ContextMenuShareItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_app_guide) {
            return FragmentAppGuideBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_dashboard) {
            return FragmentDashboardBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * For layouts with a merge root; none of the app's binding layouts has one.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The layout of a root tag such as "layout/fragment_app_guide_0"; 0 for any other tag.
     */
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/context_menu_authenticate_0":
                return R.layout.context_menu_authenticate;
            case "layout/context_menu_favoritable_item_0":
                return R.layout.context_menu_favoritable_item;
            case "layout/context_menu_popup_menu_0":
                return R.layout.context_menu_popup_menu;
            case "layout/context_menu_share_item_0":
                return R.layout.context_menu_share_item;
            case "layout/fragment_app_guide_0":
                return R.layout.fragment_app_guide;
            case "layout/fragment_dashboard_0":
                return R.layout.fragment_dashboard;
            default:
                return 0;
        }
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
