/*
 * Binds the authenticate popup layout: three views are taken from the inflated layout, two of them
 * get a bold condensed font, and those two get click listeners that pass sign-in and register taps
 * to the presenter along with the popup window. No view depends on a variable, so only the full
 * pass queued by invalidateAll changes them. popupWindow and presenter are stored and flagged but
 * are only read when a click arrives. Every static inflate and bind method ends in the
 * constructor.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.binding.FontBindingAdapter;
import com.ralvebex.android.fragments.ContextualMenuHandlingFragment;
import com.ralvebex.android.widgets.TypefacedTextView;

public class ContextMenuAuthenticateBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    private static final SparseIntArray sViewsWithIds = null;
    
    public final TypefacedTextView buttonRegister;
    
    public final RelativeLayout contextMenuAuthenticateItem;
    
    private PopupWindow mPopupWindow;
    
    private ContextualMenuHandlingFragment mPresenter;
    
    private final TypefacedTextView mboundView1;
    
    private final View.OnClickListener mCallback13;
    
    private final View.OnClickListener mCallback12;
    
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x4 before
     * any rebind, so the first executeBindings sees only the full-pass bit.
     */
    private long mDirtyFlags = -1L;

    public ContextMenuAuthenticateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, 1 the sign-in text and 2 the register button; the size 3 has to
        // match the number of tagged views in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.buttonRegister = (TypefacedTextView) bindings[2];
        // The tag that mapBindings used to find this view is cleared once the view is held in a
        // field.
        this.buttonRegister.setTag(null);
        this.contextMenuAuthenticateItem = (RelativeLayout) bindings[0];
        this.contextMenuAuthenticateItem.setTag(null);
        this.mboundView1 = (TypefacedTextView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can look it up from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback13 = new OnClickListener(this, 2);
        // The ids 1 and 2 given here are the sourceId values that _internalCallbackOnClick
        // switches on: 1 for the sign-in view and 2 for the register button.
        mCallback12 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so pending 0x1 or 0x2 bits are replaced by the
                // full-pass bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after any setter runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base class was given zero observable slots, so no field change can arrive here that
        // needs a rebind.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // An unknown id returns false so the caller can tell the variable does not belong to this
        // layout; a known id with the wrong type fails the cast with ClassCastException.
        if (BR.popupWindow == variableId) {
            setPopupWindow((PopupWindow) variable);
        }
        else if (BR.presenter == variableId) {
            setPresenter((ContextualMenuHandlingFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPopupWindow(PopupWindow PopupWindow) {
        this.mPopupWindow = PopupWindow;
        // Sets bit 0x1, which no binding reads, so the rebind requested below leaves the views as
        // they are; the new window is picked up only when a click reads mPopupWindow.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.popupWindow);
        super.requestRebind();
    }
    public void setPresenter(ContextualMenuHandlingFragment Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
    public ContextualMenuHandlingFragment getPresenter() {
        return mPresenter;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a setter that runs after the
        // snapshot keeps its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PopupWindow popupWindow = mPopupWindow;
        ContextualMenuHandlingFragment presenter = mPresenter;

        // Only the full pass sets the fonts and listeners. For example, setPresenter alone leaves
        // the flags at 0x2, and 0x2 & 0x4 is 0, so this block is skipped.
        if ((dirtyFlags & 0x4L) != 0) {

                FontBindingAdapter.setFont(this.buttonRegister, this.buttonRegister.getResources().getString(R.string.open_sans_cond_bold));
                this.buttonRegister.setOnClickListener(mCallback13);
                FontBindingAdapter.setFont(this.mboundView1, this.mboundView1.getResources().getString(R.string.open_sans_cond_bold));
                this.mboundView1.setOnClickListener(mCallback12);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // popupWindow
        PopupWindow popupWindow = mPopupWindow;
        // presenter
        ContextualMenuHandlingFragment presenter = mPresenter;



        // With a null presenter a tap does nothing; popupWindow is passed on as it is, even when
        // null. sourceId 1 (mCallback12 on mboundView1) calls signInPressed, and 2 (mCallback13 on
        // buttonRegister) calls registerPressed.
        switch(sourceId) {
            case 1: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.signInPressed(popupWindow);
                }
                break;
            }
            case 2: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.registerPressed(popupWindow);
                }
                break;
            }
        }
    }
    public static ContextMenuAuthenticateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuAuthenticateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ContextMenuAuthenticateBinding)DataBindingUtil.inflate(inflater, R.layout.context_menu_authenticate, root, attachToRoot, bindingComponent);
    }
    public static ContextMenuAuthenticateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuAuthenticateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag is checked the same
        // way as for a view inflated elsewhere.
        return bind(inflater.inflate(R.layout.context_menu_authenticate, null, false), bindingComponent);
    }
    public static ContextMenuAuthenticateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ContextMenuAuthenticateBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is missing or names another layout is rejected here, so the
        // constructor's casts run only on the root of this layout.
        if (!"layout/context_menu_authenticate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContextMenuAuthenticateBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): popupWindow
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
