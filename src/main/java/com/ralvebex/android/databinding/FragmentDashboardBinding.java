/*
 * Binds the fragment_dashboard layout's views to fields and holds two variables, a
 * DashboardFragment presenter and a branded-logo flag, which executeBindings applies to the views.
 * Setters record which variable changed as a bit in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the lock, then updates only the views that
 * depend on them. The flag drives the visibility of the background, the plain logo view and the
 * branded logo view. Five click listeners, installed on a full refresh, route every click through
 * _internalCallbackOnClick to whatever presenter is current at click time.
 */
package com.ralvebex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;

/**
 * Acts as the listener for its own click callbacks, so each callback hands its fixed source id
 * back to _internalCallbackOnClick on this binding.
 */
public class FragmentDashboardBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout has no included layouts to bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 9 through 15 of the array that mapBindings fills, for views
        // located by their id rather than by a binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_dashboard, 9);
        sViewsWithIds.put(R.id.logo_branded, 10);
        sViewsWithIds.put(R.id.label_partner_logo, 11);
        sViewsWithIds.put(R.id.container_partner_logo, 12);
        sViewsWithIds.put(R.id.progressbar_logo, 13);
        sViewsWithIds.put(R.id.image_partner_logo, 14);
        sViewsWithIds.put(R.id.button_dashboard, 15);
    }
    // views
    public final com.ralvebex.android.widgets.TypefacedButton buttonDashboard;
    public final com.ralvebex.android.widgets.TypefacedButton buttonSavedDrugs;
    public final com.ralvebex.android.widgets.TypefacedButton buttonSavedPharmacies;
    public final com.ralvebex.android.widgets.TypefacedButton buttonSearchDrugs;
    public final android.widget.LinearLayout containerPartnerLogo;
    public final android.widget.ImageView imageBackground;
    public final android.widget.ImageView imagePartnerLogo;
    public final com.ralvebex.android.widgets.TypefacedTextView labelPartnerLogo;
    public final android.widget.LinearLayout layoutDashboard;
    public final com.ralvebex.android.widgets.RoundedCornerLinearLayout layoutSearchDrugs;
    public final android.widget.ImageView logo;
    public final android.widget.ImageView logoBranded;
    public final android.widget.RelativeLayout logoView;
    public final android.widget.LinearLayout logoViewBranded;
    public final com.ralvebex.android.widgets.RoundedCornerLinearLayout progressbarLogo;
    /**
     * Holds bindings slot 0; within the constructor the parameter named root shadows this field,
     * hence the explicit this.root.
     */
    public final android.widget.FrameLayout root;
    // variables
    private com.ralvebex.android.fragments.DashboardFragment mPresenter;
    /**
     * Defaults to false until setShowingBrandedLogo or setVariable sets it.
     */
    private boolean mShowingBrandedLogo;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentDashboardBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 tells the base class that no observable fields are watched, which is why
        // onFieldChange never has work to do.
        super(bindingComponent, root, 0);
        // Sixteen slots: the tagged views in 0 to 8 plus the seven id-mapped views in 9 to 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.buttonDashboard = (com.ralvebex.android.widgets.TypefacedButton) bindings[15];
        this.buttonSavedDrugs = (com.ralvebex.android.widgets.TypefacedButton) bindings[7];
        // Clears the tag that mapBindings used to find this view; the same is done for every
        // tagged view below.
        this.buttonSavedDrugs.setTag(null);
        this.buttonSavedPharmacies = (com.ralvebex.android.widgets.TypefacedButton) bindings[8];
        this.buttonSavedPharmacies.setTag(null);
        this.buttonSearchDrugs = (com.ralvebex.android.widgets.TypefacedButton) bindings[6];
        this.buttonSearchDrugs.setTag(null);
        this.containerPartnerLogo = (android.widget.LinearLayout) bindings[12];
        this.imageBackground = (android.widget.ImageView) bindings[1];
        this.imageBackground.setTag(null);
        this.imagePartnerLogo = (android.widget.ImageView) bindings[14];
        this.labelPartnerLogo = (com.ralvebex.android.widgets.TypefacedTextView) bindings[11];
        this.layoutDashboard = (android.widget.LinearLayout) bindings[9];
        this.layoutSearchDrugs = (com.ralvebex.android.widgets.RoundedCornerLinearLayout) bindings[4];
        this.layoutSearchDrugs.setTag(null);
        this.logo = (android.widget.ImageView) bindings[3];
        this.logo.setTag(null);
        this.logoBranded = (android.widget.ImageView) bindings[10];
        this.logoView = (android.widget.RelativeLayout) bindings[2];
        this.logoView.setTag(null);
        this.logoViewBranded = (android.widget.LinearLayout) bindings[5];
        this.logoViewBranded.setTag(null);
        this.progressbarLogo = (com.ralvebex.android.widgets.RoundedCornerLinearLayout) bindings[13];
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback5 = new android.databinding.generated.callback.OnClickListener(this, 5);
        mCallback4 = new android.databinding.generated.callback.OnClickListener(this, 4);
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Ensures the first executeBindings pass both sets the visibilities and installs the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the constructor-time -1; because 0x4 falls
                // inside the 0x6 mask, a full refresh also reapplies visibility.
                mDirtyFlags = 0x4l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a lone presenter change that updates no
            // view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false and leaves this binding unchanged.
        if (BR.presenter == variableId) {
            setPresenter((com.ralvebex.android.fragments.DashboardFragment) variable);
        }
        else if (BR.showingBrandedLogo == variableId) {
            // The variable is cast to Boolean and unboxed, so passing null for this id throws a
            // NullPointerException.
            setShowingBrandedLogo((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Click handlers read mPresenter at the moment of the click, so a new presenter takes effect
     * on the next click; executeBindings updates no view for the 0x1 bit itself.
     */
    public void setPresenter(@Nullable com.ralvebex.android.fragments.DashboardFragment Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1l;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public com.ralvebex.android.fragments.DashboardFragment getPresenter() {
        return mPresenter;
    }
    /**
     * Sets bit 0x2 so the next pass reapplies the three logo-related visibilities.
     */
    public void setShowingBrandedLogo(boolean ShowingBrandedLogo) {
        this.mShowingBrandedLogo = ShowingBrandedLogo;
        synchronized(this) {
            mDirtyFlags |= 0x2l;
        }
        notifyPropertyChanged(BR.showingBrandedLogo);
        super.requestRebind();
    }
    public boolean getShowingBrandedLogo() {
        return mShowingBrandedLogo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since the constructor registered no observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass marks
            // its bit for a later pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
        int showingBrandedLogoViewGONEViewVISIBLE = 0;
        int showingBrandedLogoViewVISIBLEViewGONE = 0;
        int showingBrandedLogoViewINVISIBLEViewVISIBLE = 0;
        // read showingBrandedLogo
        boolean showingBrandedLogo = mShowingBrandedLogo;

        // Taken when the flag changed (0x2) or a full refresh was requested (0x4); e.g. flags 0x1
        // alone give 0x1 & 0x6 = 0 and skip this block.
        if ((dirtyFlags & 0x6l) != 0) {
            if((dirtyFlags & 0x6l) != 0) {
                if(showingBrandedLogo) {
                        dirtyFlags |= 0x10l;
                        dirtyFlags |= 0x40l;
                        dirtyFlags |= 0x100l;
                } else {
                        dirtyFlags |= 0x8l;
                        dirtyFlags |= 0x20l;
                        dirtyFlags |= 0x80l;
                }
            }


                // read showingBrandedLogo ? View.GONE : View.VISIBLE
                showingBrandedLogoViewGONEViewVISIBLE = showingBrandedLogo ? android.view.View.GONE : android.view.View.VISIBLE;
                // read showingBrandedLogo ? View.VISIBLE : View.GONE
                showingBrandedLogoViewVISIBLEViewGONE = showingBrandedLogo ? android.view.View.VISIBLE : android.view.View.GONE;
                // read showingBrandedLogo ? View.INVISIBLE : View.VISIBLE
                showingBrandedLogoViewINVISIBLEViewVISIBLE = showingBrandedLogo ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }

        if ((dirtyFlags & 0x6l) != 0) {

            // With the flag true, the background becomes INVISIBLE (keeping its space), logoView
            // GONE and logoViewBranded VISIBLE; with false, the background and logoView are
            // VISIBLE and logoViewBranded is GONE.
            this.imageBackground.setVisibility(showingBrandedLogoViewINVISIBLEViewVISIBLE);
            this.logoView.setVisibility(showingBrandedLogoViewGONEViewVISIBLE);
            this.logoViewBranded.setVisibility(showingBrandedLogoViewVISIBLEViewGONE);
        }
        // Listeners are set only on a full refresh because they never change after construction.
        if ((dirtyFlags & 0x4l) != 0) {

            this.buttonSavedDrugs.setOnClickListener(mCallback4);
            this.buttonSavedPharmacies.setOnClickListener(mCallback5);
            this.buttonSearchDrugs.setOnClickListener(mCallback3);
            this.layoutSearchDrugs.setOnClickListener(mCallback2);
            this.logo.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Ids 1 to 5 come from the callbacks attached to logo, layoutSearchDrugs,
        // buttonSearchDrugs, buttonSavedDrugs and buttonSavedPharmacies, in that order.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                // A click that arrives before a presenter is set is silently ignored; the same
                // holds for every case below.
                if (presenterJavaLangObjectNull) {
                    presenter.onLogoClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onSearchDrugsLayoutClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onSearchDrugsButtonClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onSavedDrugsButtonClick();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.ralvebex.android.fragments.DashboardFragment presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onSavedPharmaciesButtonClick();
                }
                break;
            }
        }
    }
    @Nullable
    public static FragmentDashboardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static FragmentDashboardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates the binding for the fragment_dashboard
        // layout.
        return (FragmentDashboardBinding)DataBindingUtil.<FragmentDashboardBinding>inflate(inflater, com.ralvebex.android.R.layout.fragment_dashboard, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static FragmentDashboardBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static FragmentDashboardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, which checks the
        // root tag.
        return bind(inflater.inflate(com.ralvebex.android.R.layout.fragment_dashboard, null, false), bindingComponent);
    }
    @Nullable
    public static FragmentDashboardBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static FragmentDashboardBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this root tag; any other tag, including
        // null, throws instead of returning null.
        if (!"layout/fragment_dashboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding and re-tags the views, so it is meant for a freshly
        // inflated view.
        return new FragmentDashboardBinding(bindingComponent, view);
    }
}
