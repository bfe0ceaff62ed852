/*
 * Binds the popup menu container to a FavoriteObjectModel and colors the inner arrowed layout
 * white when the item is favorited and light blue otherwise. The item is observed in slot 0, so
 * replacing it or a change to its isFavorited sets a dirty bit, and the next executeBindings works
 * out that single color again. Every static inflate and bind method reaches the constructor, whose
 * invalidateAll queues the first full pass.
 */
package com.ralvebex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.model.FavoriteObjectModel;
import com.ralvebex.android.widgets.LinearLayoutWithTopArrow;

public class ContextMenuPopupMenuBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = null;
    
    public final LinearLayout contextMenuPopupMenu;
    
    private FavoriteObjectModel mFavoritableItem;
    
    private final LinearLayoutWithTopArrow mboundView1;
    
    /**
     * Replaced by 0x4 in the constructor, so the first pass sees only the full-pass bit.
     */
    private long mDirtyFlags = -1L;

    public ContextMenuPopupMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Root at 0 and the arrowed layout at 1; the size 2 must match the tagged views.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.contextMenuPopupMenu = (LinearLayout) bindings[0];
        this.contextMenuPopupMenu.setTag(null);
        this.mboundView1 = (LinearLayoutWithTopArrow) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is part of the 0x7 mask, so the first pass sets a color even before any item
                // is bound.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {        boolean variableSet = true;
        // Only favoritableItem belongs to this layout; any other id returns false.
        if (BR.favoritableItem == variableId) {
            setFavoritableItem((FavoriteObjectModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFavoritableItem(FavoriteObjectModel FavoritableItem) {
        // Moves the observer from the old item to the new one before the field is stored; null
        // only removes it.
        updateRegistration(0, FavoritableItem);
        this.mFavoritableItem = FavoritableItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.favoritableItem);
        super.requestRebind();
    }
    public FavoriteObjectModel getFavoritableItem() {
        return mFavoritableItem;
    }
    private boolean onChangeFavoritableItem(FavoriteObjectModel FavoritableItem, int fieldId) {
        // BR._all and BR.isFavorited set different bits, but both fall inside 0x7, so either one
        // works out the color again; any other field is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.isFavorited) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeFavoritableItem((FavoriteObjectModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and clear under one lock, so a bit set after the snapshot waits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean favoritableItemIsFavorited = false;
        int colorMboundView1 = 0;
        com.ralvebex.android.model.FavoriteObjectModel favoritableItem = mFavoritableItem;

        // 0x7 covers a new item, an isFavorited change and the full pass. For example, a favorited
        // item's isFavorited notice gives 0x2, 0x2 & 0x7 is nonzero, and the color becomes white.
        if ((dirtyFlags & 0x7L) != 0) {


                // A null item keeps isFavorited false, so the layout gets blue_light.
                if (favoritableItem != null) {
                    // read favoritableItem.isFavorited
                    favoritableItemIsFavorited = favoritableItem.getIsFavorited();
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(favoritableItemIsFavorited) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                // read favoritableItemIsFavorited ? getColorFromResource(mboundView1, R.color.white) : getColorFromResource(mboundView1, R.color.blue_light)
                colorMboundView1 = favoritableItemIsFavorited ? getColorFromResource(mboundView1, R.color.white) : getColorFromResource(mboundView1, R.color.blue_light);
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

                // getColorFromResource resolves the color through mboundView1's own resources, so
                // the value passed is a color int, not a resource id.
                this.mboundView1.setBackground_color(colorMboundView1);
        }
    }
    public static ContextMenuPopupMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuPopupMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ContextMenuPopupMenuBinding)DataBindingUtil.inflate(inflater, R.layout.context_menu_popup_menu, root, attachToRoot, bindingComponent);
    }
    public static ContextMenuPopupMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuPopupMenuBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag is checked.
        return bind(inflater.inflate(R.layout.context_menu_popup_menu, null, false), bindingComponent);
    }
    public static ContextMenuPopupMenuBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuPopupMenuBinding bind(View view, DataBindingComponent bindingComponent) {
        // A missing or foreign tag throws before the constructor's casts can run.
        if (!"layout/context_menu_popup_menu_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContextMenuPopupMenuBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): favoritableItem
        flag 1 (0x2L): favoritableItem.isFavorited
        flag 2 (0x4L): null
    flag mapping end*/
}
