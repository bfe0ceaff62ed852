/*
 * Binds the share row of a contextual menu to a popup window and a presenter fragment, and
 * forwards taps on the row to that presenter. The constructor maps the inflated views, creates one
 * click callback and marks the binding dirty. Setters record a dirty bit and request a rebind, and
 * executeBindings applies view state for the bits it finds. The presenter and popup are read only
 * when a tap arrives, so changing them alters what the tap passes on, not what is drawn.
 */
package com.ralvebex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.binding.FontBindingAdapter;
import com.ralvebex.android.fragments.ContextualMenuHandlingFragment;
import com.ralvebex.android.widgets.TypefacedTextView;

public class ContextMenuShareItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the image_check id to slot 3 of the bindings array, so mapBindings can locate that view
     * by id even though no expression is bound to it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.image_check, 3);
    }
    // views
    public final RelativeLayout contextMenuShareItem;
    public final ImageView imageCheck;
    public final TypefacedTextView labelShare;
    private final LinearLayout mboundView0;
    // variables
    private PopupWindow mPopupWindow;
    private ContextualMenuHandlingFragment mPresenter;
    // listeners
    private final View.OnClickListener mCallback11;
    // dirty flags
    private long mDirtyFlags = -1L;

    public ContextMenuShareItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 4 slots: 0 root layout, 1 the row, 2 the label, 3 the check image.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.contextMenuShareItem = (RelativeLayout) bindings[1];
        this.contextMenuShareItem.setTag(null);
        this.imageCheck = (ImageView) bindings[3];
        this.labelShare = (TypefacedTextView) bindings[2];
        this.labelShare.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the 0x1 and 0x2 bits are dropped here;
                // executeBindings never acts on them, so nothing is lost.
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.popupWindow == variableId) {
            setPopupWindow((PopupWindow) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((ContextualMenuHandlingFragment) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that the variable id is not used by this layout.
            return variableSet;
    }

    public void setPopupWindow(PopupWindow PopupWindow) {
        this.mPopupWindow = PopupWindow;
        synchronized(this) {
            // The bit is set under the same lock executeBindings uses to read and clear the flags,
            // so a change racing a rebind is seen either in the current pass or in the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.popupWindow);
        super.requestRebind();
    }
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
    public void setPresenter(ContextualMenuHandlingFragment Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public ContextualMenuHandlingFragment getPresenter() {
        return mPresenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copies and clears the flags in one locked step, so the pass works on a stable
            // snapshot.
            mDirtyFlags = 0;
        }
        PopupWindow popupWindow = mPopupWindow;
        ContextualMenuHandlingFragment presenter = mPresenter;
        // Only the setup bit acts: the click listener and the bold condensed font are applied once
        // after invalidateAll. Changing the popup or presenter triggers a pass that does nothing.
        if ((dirtyFlags & 0x4L) != 0) {
            this.contextMenuShareItem.setOnClickListener(mCallback11);
            FontBindingAdapter.setFont(this.labelShare, labelShare.getResources().getString(R.string.open_sans_cond_bold));
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        PopupWindow popupWindow = mPopupWindow;
        ContextualMenuHandlingFragment presenter = mPresenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;



        presenterJavaLangObjectNull = (presenter) != (null);
        // A tap with no presenter set is ignored; the popup window is handed over as it is, even
        // when null.
        if (presenterJavaLangObjectNull) {




            presenter.sharePressed(popupWindow);
        }
    }
    public static ContextMenuShareItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuShareItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent component) {
        return (ContextMenuShareItemBinding)android.databinding.DataBindingUtil.<ContextMenuShareItemBinding>inflate(inflater, R.layout.context_menu_share_item, root, attachToRoot, component);
    }
    public static ContextMenuShareItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuShareItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent component) {
        // Inflates with no parent, then bind checks the root tag before wrapping it.
        return bind(inflater.inflate(R.layout.context_menu_share_item, null, false), component);
    }
    public static ContextMenuShareItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuShareItemBinding bind(android.view.View view, android.databinding.DataBindingComponent component) {
        // A view inflated from any other layout carries a different tag and fails here with a
        // RuntimeException that includes the tag it found.
        if (!"layout/context_menu_share_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContextMenuShareItemBinding(component, view);
    }
    /* flag mapping
        flag 0 (0x1L): popupWindow
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
