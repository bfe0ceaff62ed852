/*
 * Binds the app guide fragment layout to an AppGuideModel and an AppGuideFragment presenter. Model
 * fields fill the title, subtitle, image and three button labels, and a null check on each field
 * decides which views show: a missing button title hides that button, and whether a drawable
 * exists decides between the image and the title block. Three click callbacks route the two
 * optional buttons and the dismiss button to presenter methods, reading the presenter at tap time.
 * Setters record dirty bits and request a rebind; executeBindings takes and clears those bits,
 * recomputes every model-derived value when the model or setup bit is set, and pushes the results
 * to the views.
 */
package com.ralvebex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvebex.android.BR;
import com.ralvebex.android.R;
import com.ralvebex.android.fragments.AppGuideFragment;
import com.ralvebex.android.model.AppGuideModel;
import com.ralvebex.android.widgets.RoundedCornerLinearLayout;
import com.ralvebex.android.widgets.TypefacedTextView;

public class FragmentAppGuideBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These three views have ids but no bound expression; they occupy slots 11 to 13 of the
        // bindings array.
        sViewsWithIds.put(R.id.app_guide_frame, 11);
        sViewsWithIds.put(R.id.app_guide, 12);
        sViewsWithIds.put(R.id.layout_optional_buttons_container, 13);
    }
    // views
    public final LinearLayout appGuide;
    public final RoundedCornerLinearLayout appGuideFrame;
    public final LinearLayout buttonDismiss;
    public final LinearLayout buttonOptionalOne;
    public final LinearLayout buttonOptionalTwo;
    public final TypefacedTextView labelDismissButtonTitle;
    public final TypefacedTextView labelOptionalButtonOneTitle;
    public final TypefacedTextView labelOptionalButtonTwoTitle;
    public final TypefacedTextView labelSubtitle;
    public final TypefacedTextView labelTitle;
    public final LinearLayout layoutOptionalButtonsContainer;
    private final LinearLayout mboundView0;
    private final LinearLayout mboundView1;
    private final ImageView mboundView3;
    // variables
    private AppGuideFragment mPresenter;
    private AppGuideModel mModel;
    // listeners
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback10;
    // dirty flags
    private long mDirtyFlags = -1L;

    public FragmentAppGuideBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 14 slots: 0 to 10 hold views driven by expressions, 11 to 13 the id-only
        // views.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.appGuide = (LinearLayout) bindings[12];
        this.appGuideFrame = (RoundedCornerLinearLayout) bindings[11];
        this.buttonDismiss = (LinearLayout) bindings[9];
        this.buttonDismiss.setTag(null);
        this.buttonOptionalOne = (LinearLayout) bindings[5];
        this.buttonOptionalOne.setTag(null);
        this.buttonOptionalTwo = (LinearLayout) bindings[7];
        this.buttonOptionalTwo.setTag(null);
        this.labelDismissButtonTitle = (TypefacedTextView) bindings[10];
        this.labelDismissButtonTitle.setTag(null);
        this.labelOptionalButtonOneTitle = (TypefacedTextView) bindings[6];
        this.labelOptionalButtonOneTitle.setTag(null);
        this.labelOptionalButtonTwoTitle = (TypefacedTextView) bindings[8];
        this.labelOptionalButtonTwoTitle.setTag(null);
        this.labelSubtitle = (TypefacedTextView) bindings[4];
        this.labelSubtitle.setTag(null);
        this.labelTitle = (TypefacedTextView) bindings[2];
        this.labelTitle.setTag(null);
        this.layoutOptionalButtonsContainer = (LinearLayout) bindings[13];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 2);
        mCallback8 = new OnClickListener(this, 1);
        mCallback10 = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the setup bit is set, but the 0x6 mask in executeBindings includes it, so a
                // full invalidation also recomputes every model-derived value.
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
        if (BR.presenter == variableId) {
            setPresenter((AppGuideFragment) variable);
        }
        else if (BR.model == variableId) {
            setModel((AppGuideModel) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that the variable id is not used by this layout.
            return variableSet;
    }

    public void setPresenter(AppGuideFragment Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // No mask tested in executeBindings includes 0x1, so a new presenter redraws nothing;
            // it takes effect on the next tap, because the callbacks read mPresenter when a button
            // is tapped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }
    public AppGuideFragment getPresenter() {
        return mPresenter;
    }
    public void setModel(AppGuideModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x2 falls inside the 0x6 mask, so a new model causes all texts, images and
            // visibilities to be recomputed.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }
    public AppGuideModel getModel() {
        return mModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; a setter running during this pass sets bits that
            // queue the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelButtonOneTitle = null;
        java.lang.String modelTitle = null;
        boolean modelDrawableNull = false;
        boolean modelButtonTwoTitleNull = false;
        boolean modelButtonOneTitleNull = false;
        Drawable modelDrawable = null;
        int modelButtonOneTitleInvisibleViewGone = 0;
        java.lang.String modelSubtitle = null;
        int modelDrawableInvisibleViewGoneModelDrawableInvisibleViewVisible = 0;
        int modelDrawableInvisibleViewVisibleModelDrawableInvisibleViewGone = 0;
        int modelButtonTwoTitleInvisibleViewGone = 0;
        java.lang.String modelButtonTwoTitle = null;
        AppGuideFragment presenter = mPresenter;
        java.lang.String modelButtonDismissTitle = null;
        AppGuideModel model = mModel;
        boolean modelButtonDismissTitleNull = false;
        int modelButtonDismissTitleInvisibleViewGone = 0;

        // Runs on a model change or on full invalidation. With a null model every string and the
        // drawable stay null, so all three buttons are hidden, the title block shows and the image
        // is hidden.
        if ((dirtyFlags & 0x6L) != 0) {



                // The getters are skipped when no model is set, leaving each value at its null
                // default.
                if (model != null) {
                    // read model.buttonOneTitle
                    modelButtonOneTitle = model.getButtonOneTitle();
                    // read model.title
                    modelTitle = model.getTitle();
                    // read model.drawable
                    modelDrawable = model.getDrawable();
                    // read model.subtitle
                    modelSubtitle = model.getSubtitle();
                    // read model.buttonTwoTitle
                    modelButtonTwoTitle = model.getButtonTwoTitle();
                    // read model.buttonDismissTitle
                    modelButtonDismissTitle = model.getButtonDismissTitle();
                }


                // read model.buttonOneTitle == null
                modelButtonOneTitleNull = (modelButtonOneTitle) == (null);
                // read model.drawable == null
                modelDrawableNull = (modelDrawable) == (null);
                // read model.drawable != null
                boolean modelDrawableJavaLangObjectNull = (modelDrawable) != (null);
                // read model.buttonTwoTitle == null
                modelButtonTwoTitleNull = (modelButtonTwoTitle) == (null);
                // read model.buttonDismissTitle == null
                modelButtonDismissTitleNull = (modelButtonDismissTitle) == (null);
            // Each null check sets one bit of a pair in the local copy of the flags, for example
            // 0x40 for a null first button title and 0x20 otherwise; the flag mapping at the end
            // lists all the pairs.
            if((dirtyFlags & 0x6L) != 0) {
                if(modelButtonOneTitleNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(modelDrawableNull) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(modelDrawableJavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(modelButtonTwoTitleNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(modelButtonDismissTitleNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read model.buttonOneTitle == null ? View.GONE : View.VISIBLE
                modelButtonOneTitleInvisibleViewGone = ((modelButtonOneTitleNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read model.drawable == null ? View.VISIBLE : View.GONE
                modelDrawableInvisibleViewVisibleModelDrawableInvisibleViewGone = ((modelDrawableNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read model.drawable == null ? View.GONE : View.VISIBLE
                modelDrawableInvisibleViewGoneModelDrawableInvisibleViewVisible = ((modelDrawableNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read model.buttonTwoTitle == null ? View.GONE : View.VISIBLE
                modelButtonTwoTitleInvisibleViewGone = ((modelButtonTwoTitleNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read model.buttonDismissTitle == null ? View.GONE : View.VISIBLE
                modelButtonDismissTitleInvisibleViewGone = ((modelButtonDismissTitleNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Listeners are attached only during the setup pass; they stay in place afterwards because
        // each callback object is final and looks up the presenter on every tap.
        if ((dirtyFlags & 0x4L) != 0) {
            this.buttonDismiss.setOnClickListener(mCallback10);
            this.buttonOptionalOne.setOnClickListener(mCallback8);
            this.buttonOptionalTwo.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.buttonDismiss.setVisibility(modelButtonDismissTitleInvisibleViewGone);
            this.buttonOptionalOne.setVisibility(modelButtonOneTitleInvisibleViewGone);
            this.buttonOptionalTwo.setVisibility(modelButtonTwoTitleInvisibleViewGone);
            TextViewBindingAdapter.setText(this.labelDismissButtonTitle, modelButtonDismissTitle);
            TextViewBindingAdapter.setText(this.labelOptionalButtonOneTitle, modelButtonOneTitle);
            TextViewBindingAdapter.setText(this.labelOptionalButtonTwoTitle, modelButtonTwoTitle);
            TextViewBindingAdapter.setText(this.labelSubtitle, modelSubtitle);
            TextViewBindingAdapter.setText(this.labelTitle, modelTitle);
            // The title label and its container share one visibility value, so they are shown or
            // hidden together.
            this.labelTitle.setVisibility(modelDrawableInvisibleViewVisibleModelDrawableInvisibleViewGone);
            this.mboundView1.setVisibility(modelDrawableInvisibleViewVisibleModelDrawableInvisibleViewGone);
            // The drawable is set even when null, and the next line then hides the image view.
            ImageViewBindingAdapter.setImageDrawable(this.mboundView3, modelDrawable);
            this.mboundView3.setVisibility(modelDrawableInvisibleViewGoneModelDrawableInvisibleViewVisible);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean presenterJavaLangObjectNull = false;
        // The presenter is read once into a local, so a concurrent setPresenter cannot change it
        // between the null check and the call.
        AppGuideFragment presenter = mPresenter;



        // Any source id other than 1, 2 or 3 falls through the switch and does nothing.
        switch(sourceId) {
            case 1: {
                    presenterJavaLangObjectNull = (presenter) != (null);
                // A tap that arrives before a presenter is set is ignored.
                if (presenterJavaLangObjectNull) {




                    presenter.buttonOneClick();
                }
                break;
            }
            case 2: {
                    presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.buttonTwoClick();
                }
                break;
            }
            case 3: {
                    presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {




                    presenter.dismissButtonClick();
                }
                break;
            }
        }
    }
    public static FragmentAppGuideBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAppGuideBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent component) {
        return (FragmentAppGuideBinding)android.databinding.DataBindingUtil.<FragmentAppGuideBinding>inflate(inflater, R.layout.fragment_app_guide, root, attachToRoot, component);
    }
    public static FragmentAppGuideBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAppGuideBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent component) {
        // Inflates with no parent, then bind checks the root tag before wrapping it.
        return bind(inflater.inflate(R.layout.fragment_app_guide, null, false), component);
    }
    public static FragmentAppGuideBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAppGuideBinding bind(android.view.View view, android.databinding.DataBindingComponent component) {
        // A view inflated from any other layout carries a different tag and fails here with a
        // RuntimeException that includes the tag it found.
        if (!"layout/fragment_app_guide_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAppGuideBinding(component, view);
    }
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): model
        flag 2 (0x4L): null
        flag 3 (0x8L): model.drawable == null
        flag 4 (0x10L): model.drawable != null
        flag 5 (0x20L): model.buttonOneTitle != null
        flag 6 (0x40L): model.buttonOneTitle == null
        flag 7 (0x80L): model.buttonTwoTitle != null
        flag 8 (0x100L): model.buttonTwoTitle == null
        flag 9 (0x200L): model.buttonDismissTitle != null
        flag 10 (0x400L): model.buttonDismissTitle == null
        flag 11 (0x800L): model.drawable != null
        flag 12 (0x1000L): model.drawable == null
    flag mapping end*/
}
