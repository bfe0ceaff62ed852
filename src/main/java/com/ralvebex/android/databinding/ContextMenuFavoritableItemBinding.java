/*
 * Binds one favoritable row of the context menu to a FavoriteObjectModel: isFavorited picks the
 * row background, check or plus icon, title font and switch state, and the item's title becomes
 * the text. A row tap flips whichever Switch was given as theSwitch. Each checked change on
 * switchFavorite writes the state back into the item and asks dataUpdater to toggle it. The item
 * is observed in slot 0, so an isFavorited notice sets bit 0x8 and triggers a redraw. Listeners
 * are attached only on the full pass, after the switch first gets its state.
 */
package com.ralvebex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnCheckedChangeListener;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.model.FavoriteObjectModel;
import com.ralvebex.android.updaters.ContextualMenuUpdater;
import com.ralvebex.android.widgets.TypefacedTextView;

public class ContextMenuFavoritableItemBinding extends ViewDataBinding implements OnCheckedChangeListener.Listener, OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = null;
    
    public final RelativeLayout contextMenuFavoritableItem;
    
    private ContextualMenuUpdater mDataUpdater;
    
    private FavoriteObjectModel mFavoritableItem;
    
    public final ImageView imageCheck;
    
    public final TypefacedTextView labelTitle;
    
    private Switch mTheSwitch;
    
    public final Switch switchFavorite;
    private final CompoundButton.OnCheckedChangeListener mCallback7;
    private final View.OnClickListener mCallback6;

    // writes the switch state back to favoritableItem.isFavorited
    private InverseBindingListener switchFavoriteandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The switch is read after its change, so the value stored is the new state.
            // mFavoritableItem is read at call time, so a later setFavoritableItem redirects the
            // write.
            boolean checked = switchFavorite.isChecked();
            FavoriteObjectModel favoritableItem = mFavoritableItem;
            if (favoritableItem != null) {
                // With no item bound, the switch value is dropped here, but mCallback7 still runs.
                favoritableItem.setIsFavorited(checked);
            }
        }
    };
    
    /**
     * Replaced by 0x10 in the constructor before the first rebind, so only the full-pass bit is
     * pending at first.
     */
    private long mDirtyFlags = -1L;

    public ContextMenuFavoritableItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, used by favoritableItem as slot 0 in both updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 1);
        // Root at 0, switch at 1, title at 2, check icon at 3; the size 4 must match the tagged
        // views.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.contextMenuFavoritableItem = (RelativeLayout) bindings[0];
        this.contextMenuFavoritableItem.setTag(null);
        this.imageCheck = (ImageView) bindings[3];
        this.imageCheck.setTag(null);
        this.labelTitle = (TypefacedTextView) bindings[2];
        this.labelTitle.setTag(null);
        this.switchFavorite = (Switch) bindings[1];
        this.switchFavorite.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnCheckedChangeListener(this, 2);
        // The ids 1 (row click) and 2 (switch change) are passed back as sourceId to the two
        // callback methods below.
        mCallback6 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-pass bit; both masks used in executeBindings (0x19 and 0x11)
                // include it, so invalidateAll redraws everything and attaches the listeners.
                mDirtyFlags = 0x10L;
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

    /**
     * Accepts dataUpdater, favoritableItem and theSwitch; any other id returns false, and a wrong
     * type fails the cast.
     */
    public boolean setVariable(int variableId, Object variable) {        boolean variableSet = true;
        if (BR.dataUpdater == variableId) {
            setDataUpdater((ContextualMenuUpdater) variable);
        }
        else if (BR.favoritableItem == variableId) {
            setFavoritableItem((FavoriteObjectModel) variable);
        }
        else if (BR.theSwitch == variableId) {
            setTheSwitch((Switch) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDataUpdater(ContextualMenuUpdater DataUpdater) {
        this.mDataUpdater = DataUpdater;
        synchronized(this) {
            // No view reads bit 0x4; the checked-change callback reads mDataUpdater when it fires,
            // so the updater can be set after binding.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.dataUpdater);
        super.requestRebind();
    }
    public void setFavoritableItem(FavoriteObjectModel FavoritableItem) {
        // Moves the observer from the old item to the new one before the field is stored; passing
        // null only removes it.
        updateRegistration(0, FavoritableItem);
        this.mFavoritableItem = FavoritableItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.favoritableItem);
        super.requestRebind();
    }
    public void setTheSwitch(Switch TheSwitch) {
        this.mTheSwitch = TheSwitch;
        // Bit 0x2 drives no view; the row click reads mTheSwitch at tap time.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.theSwitch);
        super.requestRebind();
    }
    public ContextualMenuUpdater getDataUpdater() {
        return mDataUpdater;
    }
    public FavoriteObjectModel getFavoritableItem() {
        return mFavoritableItem;
    }
    public Switch getTheSwitch() {
        return mTheSwitch;
    }
    private boolean onChangeFavoritableItem(FavoriteObjectModel FavoritableItem, int fieldId) {
        // BR._all is treated like a new item (0x1), which also reloads the title. BR.isFavorited
        // sets only 0x8 and leaves the title alone. Any other field returns false and causes no
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.isFavorited) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base class to schedule a rebind; slot 0 is the only one
        // registered.
        switch (localFieldId) {
            case 0:
                return onChangeFavoritableItem((FavoriteObjectModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits set by a setter or notice after this
            // point wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int favoritableItemTitle = 0;
        boolean favoritableItemIsFavorited = false;
        android.widget.Switch theSwitch = mTheSwitch;
        com.ralvebex.android.updaters.ContextualMenuUpdater dataUpdater = mDataUpdater;
        android.graphics.drawable.Drawable colorButton = null;
        java.lang.String textLabelTitle = null;
        com.ralvebex.android.model.FavoriteObjectModel favoritableItem = mFavoritableItem;
        android.graphics.drawable.Drawable resourceCheckmarkColor = null;

        // 0x19 is 0x10 | 0x8 | 0x1: full pass, isFavorited change or new item. For example, an
        // isFavorited notice gives 0x8; 0x8 & 0x19 is nonzero, so the visuals are redone, while
        // 0x8 & 0x11 is 0, so the title is skipped.
        if ((dirtyFlags & 0x19L) != 0) {


                // A null item leaves isFavorited false, giving the unselected background, plus
                // icon and light font.
                if (favoritableItem != null) {
                    // read favoritableItem.isFavorited
                    favoritableItemIsFavorited = favoritableItem.getIsFavorited();
                }
                if((dirtyFlags & 0x19L) != 0) {
                    if(favoritableItemIsFavorited) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }


                // read favoritableItemIsFavorited ? getDrawableFromResource(contextMenuFavoritableItem, R.drawable.white_with_blue_border) : getDrawableFromResource(contextMenuFavoritableItem, R.drawable.unselected_blue_with_border)
                colorButton = favoritableItemIsFavorited ? getDrawableFromResource(contextMenuFavoritableItem, R.drawable.white_with_blue_border) : getDrawableFromResource(contextMenuFavoritableItem, R.drawable.unselected_blue_with_border);
                // read favoritableItemIsFavorited ? getDrawableFromResource(imageCheck, R.drawable.context_icon_check) : getDrawableFromResource(imageCheck, R.drawable.context_icon_plus)
                resourceCheckmarkColor = favoritableItemIsFavorited ? getDrawableFromResource(imageCheck, R.drawable.context_icon_check) : getDrawableFromResource(imageCheck, R.drawable.context_icon_plus);
                // read favoritableItemIsFavorited ? labelTitle.getResources().getString(R.string.open_sans_cond_bold) : labelTitle.getResources().getString(R.string.open_sans_cond_light)
                textLabelTitle = favoritableItemIsFavorited ? labelTitle.getResources().getString(R.string.open_sans_cond_bold) : labelTitle.getResources().getString(R.string.open_sans_cond_light);

            // Only a new item, a BR._all notice or the full pass reloads the title.
            if ((dirtyFlags & 0x11L) != 0) {

                    // The title is read as an int, so the int overload of setText is used below;
                    // with a null item it stays 0.
                    if (favoritableItem != null) {
                        // read favoritableItem.title
                        favoritableItemTitle = favoritableItem.getTitle();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

                android.databinding.adapters.ViewBindingAdapter.setBackground(this.contextMenuFavoritableItem, colorButton);
                android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageCheck, resourceCheckmarkColor);
                com.ralvebex.android.binding.FontBindingAdapter.setFont(this.labelTitle, textLabelTitle);
                // The switch takes the same isFavorited value as the visuals, so the row and the
                // switch agree. On later passes the listeners are already attached, so a value
                // that differs from the switch reaches mCallback7 and the inverse listener.
                android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchFavorite, favoritableItemIsFavorited);
        }
        if ((dirtyFlags & 0x11L) != 0) {

                this.labelTitle.setText(favoritableItemTitle);
        }
        // After the first setChecked: a saved item's switch is turned on without telling
        // dataUpdater, which would toggle the item as the popup opens.
        if ((dirtyFlags & 0x10L) != 0) {

                this.contextMenuFavoritableItem.setOnClickListener(mCallback6);
                // One combined listener is installed, so every checked change reaches both
                // mCallback7 and the write-back into the item.
                android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchFavorite, mCallback7, switchFavoriteandroidCheckedAttrChanged);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // dataUpdater != null
        boolean dataJavaLangObjectNull = false;
        // dataUpdater
        com.ralvebex.android.updaters.ContextualMenuUpdater dataUpdater = mDataUpdater;
        // favoritableItem
        com.ralvebex.android.model.FavoriteObjectModel favoritableItem = mFavoritableItem;

        dataJavaLangObjectNull = (dataUpdater) != (null);
        // With no updater the change is only written back into the item; favoritableItem is passed
        // as it is, even when null.
        if (dataJavaLangObjectNull) {

            dataUpdater.toggleFavoriteItem(favoritableItem);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // theSwitch != null
        boolean theSwitchJavaLangObjectNull = false;
        // theSwitch
        android.widget.Switch theSwitch = mTheSwitch;
        boolean argJavaLangBooleanTheSwitchIsChecked = false;

        theSwitchJavaLangObjectNull = (theSwitch) != (null);
        // With a null theSwitch a row tap does nothing.
        if (theSwitchJavaLangObjectNull) {

            argJavaLangBooleanTheSwitchIsChecked = theSwitch.isChecked();
            argJavaLangBooleanTheSwitchIsChecked = !argJavaLangBooleanTheSwitchIsChecked;
            // Sets the opposite of the current state, so each tap flips it once; listeners on that
            // switch fire as for any checked change.
            theSwitch.setChecked(argJavaLangBooleanTheSwitchIsChecked);
        }
    }
    public static ContextMenuFavoritableItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuFavoritableItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ContextMenuFavoritableItemBinding)DataBindingUtil.inflate(inflater, R.layout.context_menu_favoritable_item, root, attachToRoot, bindingComponent);
    }
    public static ContextMenuFavoritableItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuFavoritableItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.context_menu_favoritable_item, null, false), bindingComponent);
    }
    public static ContextMenuFavoritableItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuFavoritableItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is missing or names another layout, so the constructor's
        // casts run only on this layout's root.
        if (!"layout/context_menu_favoritable_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContextMenuFavoritableItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): favoritableItem
        flag 1 (0x2L): theSwitch
        flag 2 (0x4L): dataUpdater
        flag 3 (0x8L): favoritableItem.isFavorited
        flag 4 (0x10L): null
    flag mapping end*/
}
