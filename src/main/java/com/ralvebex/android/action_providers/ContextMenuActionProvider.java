package com.ralvebex.android.action_providers;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ActionProvider;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ralvebex.android.R;
import com.ralvebex.android.databinding.ContextMenuAuthenticateBinding;
import com.ralvebex.android.databinding.ContextMenuFavoritableItemBinding;
import com.ralvebex.android.databinding.ContextMenuPopupMenuBinding;
import com.ralvebex.android.databinding.ContextMenuShareItemBinding;
import com.ralvebex.android.fragments.ContextualMenuHandlingFragment;
import com.ralvebex.android.model.FavoriteObjectModel;
import com.ralvebex.android.updaters.ContextualMenuUpdater;
import com.ralvebex.android.utils.DebugUtils;
import com.ralvebex.android.utils.PreferencesHelper;

import java.lang.ref.WeakReference;

/**
 * Helper class for programmatically constructing context menu popup windows
 */
public class ContextMenuActionProvider extends ActionProvider implements View.OnClickListener {

    /**
     * Weak reference to the object that performs search and favorites fetches
     */
    @NonNull
    private WeakReference<ContextualMenuUpdater> mDataUpdater = new WeakReference<>(null);

    /**
     * Weak references to the fragment that will be the original initiator of the context menu popup
     */
    private WeakReference<ContextualMenuHandlingFragment> mDataPresenter = new WeakReference<>(null);

    /**
     * Weak reference to the view sourcing the context menu
     */
    @NonNull
    private WeakReference<View> mView = new WeakReference<>(null);
    /**
     * Should the share option be visible in the menu
     */
    private boolean mShouldShowShareOption;
    /**
     * Reference to the item object representing the favorite drug
     */
    @Nullable
    private FavoriteObjectModel mFavoriteDrug;
    /**
     * Reference to the item object representing the favorite pharmacy
     */
    @Nullable
    private FavoriteObjectModel mFavoritePharmacy;

    public ContextMenuActionProvider(@NonNull Context context) {
        super(context);
    }

    /**
     * Programmatically adds a "Share" layout to the popup being rendered in
     *
     * @param drugPopup  The root container for the menu
     * @param popup      Reference to the custom popup window
     * @param inflater   The layout inflater used for constructing layouts
     */
    @NonNull
    private View addShareViewForItem(@NonNull ViewGroup drugPopup, PopupWindow popup, @NonNull LayoutInflater inflater) {

        // Inflating with attachToParent true appends the share row to drugPopup right away, so
        // rows appear in the order these helpers are called.
        ContextMenuShareItemBinding resultBinding = DataBindingUtil.inflate(
                inflater, R.layout.context_menu_share_item, drugPopup, true);

        // This may be null if the fragment was never set or has been collected; the binding then
        // gets a null presenter.
        resultBinding.setPresenter(mDataPresenter.get());
        // The row gets the popup so its handler can act on the same window that shows it.
        resultBinding.setPopupWindow(popup);

        return resultBinding.getRoot();
    }

    /**
     * Programmatically adds a favorites star to the popup being rendered in
     *
     * @param drugPopup  The root container for the menu
     * @param dataModel  The item that can be bookmarked here
     * @param inflater   The layout inflater used for constructing layouts
     */
    @NonNull
    private View addViewForItem(@NonNull ViewGroup drugPopup,
                                @NonNull FavoriteObjectModel dataModel,
                                @NonNull LayoutInflater inflater) {

        // Each call appends one more row to drugPopup, so calling it for the drug and then the
        // pharmacy puts the drug row first.
        ContextMenuFavoritableItemBinding resultBinding =
                DataBindingUtil.inflate(inflater, R.layout.context_menu_favoritable_item, drugPopup, true);

        resultBinding.setFavoritableItem(dataModel);
        resultBinding.setDataUpdater(mDataUpdater.get());
        // The binding gets its own switch view as a variable so layout expressions can read the
        // switch's state.
        resultBinding.setTheSwitch(resultBinding.switchFavorite);

        return resultBinding.getRoot();
    }

    /**
     * Creates the default view
     */
    private View createView() {
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the action bar that hosts this view supplies its layout
        // params.
        View result = li.inflate(R.layout.context_menu_actions, null);
        // onClick needs this reference as the popup anchor; each new action view replaces the
        // previous one.
        mView = new WeakReference<>(result);
        // Clicking the action view opens the popup through onClick below.
        result.setOnClickListener(this);

        return result;
    }

    /**
     * Execute a programmatic context menu click by inflating the layout and
     * setting its fields with event handler callbacks
     *
     * @param view   The view that was clicked
     */
    @Override
    public void onClick(View view) {
        // If this is firing somehow before the view is ready
        if (mView.get() == null) {
            DebugUtils.log_d("ContextMenuActionProvider", "mView is null, can't show popup window" );
            return;
        }
        // Inflate the main layout
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent and no attach here, because the PopupWindow becomes the parent of this root.
        ContextMenuPopupMenuBinding binding = DataBindingUtil.inflate(layoutInflater,R.layout.context_menu_popup_menu, null, false);

        // Attach the main layout to the PopupWindow
        ViewGroup drugPopup = (ViewGroup)binding.getRoot();
        PopupWindow popup = new PopupWindow(drugPopup, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);

        // If the user is signed in, show the favoritable item stars
        if (PreferencesHelper.isSignedIn()) {
            // Row order is drug, then pharmacy, then share; the popup-level binding takes the drug
            // when present and the pharmacy only when there is no drug.
            if (mFavoriteDrug != null) {
                addViewForItem(drugPopup, mFavoriteDrug, layoutInflater);
                binding.setFavoritableItem(mFavoriteDrug);
            }
            if (mFavoritePharmacy != null) {
                addViewForItem(drugPopup, mFavoritePharmacy, layoutInflater);
                if (mFavoriteDrug == null) {
                    binding.setFavoritableItem(mFavoritePharmacy);
                }
            }
            if (mShouldShowShareOption) {
                addShareViewForItem(drugPopup, popup, layoutInflater);
            }
        }
        // Otherwise, show the "Create Account" drawer
        else {
            // Signed-out users get the account row instead of favorites; share can still follow
            // it.
            ContextMenuAuthenticateBinding accountBinding =
                    DataBindingUtil.inflate(layoutInflater, R.layout.context_menu_authenticate, drugPopup, true);

            accountBinding.setPresenter(mDataPresenter.get());
            accountBinding.setPopupWindow(popup);
            if (mShouldShowShareOption) {
                addShareViewForItem(drugPopup, popup, layoutInflater);
            }
        }

        // Dimming is done by changing the popup window's own layout params through the
        // WindowManager.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Apply the window manager flags and dims the background of the popup
        if (popup.getContentView().getParent() instanceof View) {
            View parent = (View)popup.getContentView().getParent();
            if (parent.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) parent.getLayoutParams();
                // dimAmount runs from 0 (no dim) to 1 (fully dark); 0.5 darkens the screen behind
                // the popup by half.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.5f;
                wm.updateViewLayout(parent, layoutParams);
            }
        }
        else {
            // Set the background view for the popup menu
            popup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.empty_drawable));

            popup.setOutsideTouchable(true);

            final WindowManager wmFinal = wm;
            // The content view has no window parent until the popup is shown, so dimming waits for
            // the first layout after showAsDropDown.
            drugPopup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the layout that updateViewLayout triggers doesn't run this
                    // again; dimming is applied once per popup.
                    v.removeOnLayoutChangeListener(this);

                    // Walk up to the first ancestor holding WindowManager.LayoutParams, the view
                    // the popup window was added with; if none is found, nothing is dimmed.
                    if(!(v.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                        ViewParent parent = v.getParent();
                        while(parent != null) {
                            if(parent instanceof View && ((View)parent).getLayoutParams() instanceof WindowManager.LayoutParams) {
                                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ((View)parent).getLayoutParams();
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                layoutParams.dimAmount = 0.5f;
                                wmFinal.updateViewLayout((View)parent, layoutParams);
                                return;
                            }
                            parent = parent.getParent();
                        }
                        return;
                    }

                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    layoutParams.dimAmount = 0.5f;
                    wmFinal.updateViewLayout(v, layoutParams);
                }
            });
        }
        // prevent popup from setting overlapAnchor = true
        PopupWindowCompat.setOverlapAnchor(popup, false);
        // Show the popup window right below the clicked view
        PopupWindowCompat.showAsDropDown(popup,mView.get(), 0, 0, Gravity.START);
    }

    /**
     * Both overloads build a fresh view, so the anchor is always the most recently created action
     * view.
     */
    @Override
    public View onCreateActionView() {
        return createView();
    }

    @Override
    public View onCreateActionView(MenuItem item) {
        return createView();
    }

    /**
     * Sets weak reference to the Fragment that renders the context menu
     */
    public void setDataPresenter(@NonNull ContextualMenuHandlingFragment presenter) {
        // A weak reference keeps this provider from holding the fragment alive; later reads may
        // give null.
        mDataPresenter = new WeakReference<>(presenter);
    }

    /**
     * Sets weak reference to the object that performs search and favorites fetches
     */
    public void setDataUpdater(@Nullable ContextualMenuUpdater dataUpdater) {
        mDataUpdater = new WeakReference<>(dataUpdater);
    }

    /**
     * Sets the favoritable item that represents the specific drug selected in the caller fragment
     */
    public void setFavoriteDrug(@Nullable FavoriteObjectModel favoriteDrug) {
        // Read at click time, so a change takes effect the next time the popup opens.
        mFavoriteDrug = favoriteDrug;
    }

    /**
     * Sets the favoritable item that represents the specific pharmacy selected in the caller fragment
     */
    public void setFavoritePharmacy(@Nullable FavoriteObjectModel favoritePharmacy) {
        mFavoritePharmacy = favoritePharmacy;
    }

    /**
     * Sets whether the context menu should allow the user to share a coupon
     */
    public void setShouldShowShareOption(boolean shouldShowShareOption) {
        mShouldShowShareOption = shouldShowShareOption;
    }
}
