package com.ralvebex.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupWindow;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.action_providers.ContextMenuActionProvider;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.interfaces.OnFavoriteObjectUpdatedListener;
import com.ralvebex.android.model.FavoriteDrugModel;
import com.ralvebex.android.model.FavoriteObjectModel;
import com.ralvebex.android.model.FavoritePharmacyModel;
import com.ralvebex.android.updaters.ContextualMenuUpdater;
import com.ralvebex.android.utils.ErrorUtils;
import com.ralvebex.android.utils.FragmentUtils;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * Base for screens that offer the contextual menu: favorite drug or pharmacy, share, sign-in and
 * register. Subclasses supply ids and names through the getter hooks. A favorite model exists only
 * when its id getter returns non-null.
 */
public class ContextualMenuHandlingFragment extends HostingActivityAccessorFragment implements OnFavoriteObjectUpdatedListener {

    // saved instance state keys
    private final static String FAVORITE_DRUG_MODEL_KEY = "com.ralvebex.android.key_favorite_drug_model";
    private final static String FAVORITE_PHARMACY_MODEL_KEY = "com.ralvebex.android.key_favorite_pharmacy_model";

    // fields
    @Nullable
    protected FavoriteObjectModel mFavoriteDrugModel;

    @Nullable
    protected FavoriteObjectModel mFavoritePharmacyModel;

    // misc
    @Nullable
    private ContextualMenuUpdater contextualMenuUpdater;

    /**
     * Either argument may be null, and each step is skipped independently.
     */
    private void dismissPopupAndShowAuthenticate(@Nullable Activity accessorActivity, @Nullable PopupWindow popupWindow, int authenticationType) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (accessorActivity != null) {
            Interaction.startActionPromptActivity(accessorActivity,
                    authenticationType,
                    false,
                    "Context Menu");
        }
    }

    /**
     * setHasOptionsMenu makes sure onCreateOptionsMenu runs. Invalidating rebuilds the menu from
     * the current models.
     */
    private void refreshContextualMenu() {
        this.setHasOptionsMenu(true);

        if (getHostingActivity() != null) {
            getHostingActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void favoritePharmacyUpdated() {
        // subclasses need to override this if they want to handle pharmacy favorite updates
    }

    /**
     * Override this method in subclasses if a drug id is associated with the screen.
     *
     * @return The drug id string.
     */
    @Nullable
    protected String getDrugId() {
        return null;
    }

    /**
     * Override this method in subclasses if a drug name is associated with the screen.
     *
     * @return The drug name string.
     */
    @Nullable
    protected String getDrugName() {
        return null;
    }

    /**
     * Override this method in subclasses if the drug associated with the screen is a brand name drug.
     *
     * @return True if the drug is a brand name drug.
     */
    protected boolean getIsBrandDrug() {
        return false;
    }

    /**
     * Override this method in subclasses if a pharmacy id is associated with the screen.
     *
     * @return The pharmacy id string.
     */
    @Nullable
    protected String getPharmacyId() {
        return null;
    }

    /**
     * Override this method in subclasses if a pharmacy name is associated with the screen.
     *
     * @return The pharmacy name string.
     */
    @Nullable
    protected String getPharmacyName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // share request
            case Interaction.SHARE_REQUEST_CODE: {
                // Any result other than RESULT_OK is not tracked as a share.
                boolean wasShared = Activity.RESULT_OK == resultCode;

                if (wasShared) {
                    // track user shared
                    RalveBexApplication.getRalveBexApplicationContext().tagEvent(
                            "Social Share",
                            TagEventUtils.getSocialShareMap(getAnalyticsTag()));
                }

                break;
            }
            // All other request codes go to the superclass.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onBackOnTop(@Nullable Bundle data) {
        super.onBackOnTop(data);

        refreshContextualMenu();

        // The favorite status is checked only for signed-in users, once onCreate has created the
        // updater.
        if (contextualMenuUpdater != null && PreferencesHelper.isSignedIn()) {
            contextualMenuUpdater.checkDrugFavoriteStatus(mFavoriteDrugModel);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The getters are called here, so any subclass state they read must already be set before
        // this method runs.
        if (getDrugId() != null) {
            mFavoriteDrugModel = new FavoriteDrugModel(getDrugName(), getDrugId(), getIsBrandDrug());
        }

        if (getPharmacyId() != null) {
            mFavoritePharmacyModel = new FavoritePharmacyModel(getPharmacyName(), getPharmacyId());
        }

        // Restores only the favorited flags. A missing key reads as false.
        if (savedInstanceState != null) {
            if (mFavoriteDrugModel != null) {
                mFavoriteDrugModel.setIsFavorited(savedInstanceState.getBoolean(FAVORITE_DRUG_MODEL_KEY));
            }

            if (mFavoritePharmacyModel != null) {
                mFavoritePharmacyModel.setIsFavorited(savedInstanceState.getBoolean(FAVORITE_PHARMACY_MODEL_KEY));
            }
        }

        // True whenever this screen has no drug model.
        boolean alwaysCheck = mFavoriteDrugModel == null;

        // new Handler() binds to the looper of the calling thread, which is the main thread during
        // onCreate.
        this.contextualMenuUpdater = new ContextualMenuUpdater(getFragmentTag(),
                alwaysCheck,
                this,
                RalveBexApplication.getRestApiClient(),
                RalveBexApplication.getRalveBexApplicationContext(),
                new Handler());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from being duplicated when the menu is invalidated and
        // rebuilt.
        menu.clear();

        // inflate the menu and configure its action provider
        inflater.inflate(R.menu.context_menu, menu);
        // The cast requires menu_favorite_drug in R.menu.context_menu to use
        // ContextMenuActionProvider.
        ContextMenuActionProvider contextMenuActionProvider = (ContextMenuActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_favorite_drug));

        if (mFavoriteDrugModel != null) {
            contextMenuActionProvider.setFavoriteDrug(mFavoriteDrugModel);
        }

        if (mFavoritePharmacyModel != null) {
            contextMenuActionProvider.setFavoritePharmacy(mFavoritePharmacyModel);
        }

        // Share stays hidden unless a subclass overrides shouldShowShareOption.
        contextMenuActionProvider.setShouldShowShareOption(shouldShowShareOption());
        contextMenuActionProvider.setDataUpdater(contextualMenuUpdater);
        contextMenuActionProvider.setDataPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshContextualMenu();

        // refresh the drug's favorite status for signed-in users
        if (contextualMenuUpdater != null && PreferencesHelper.isSignedIn()) {
            contextualMenuUpdater.checkDrugFavoriteStatus(mFavoriteDrugModel);
        }
    }

    /**
     * Only the favorited flags are saved. The models themselves are rebuilt from the getters in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFavoriteDrugModel != null) {
            outState.putBoolean(FAVORITE_DRUG_MODEL_KEY, mFavoriteDrugModel.getIsFavorited());
        }

        if (mFavoritePharmacyModel != null) {
            outState.putBoolean(FAVORITE_PHARMACY_MODEL_KEY, mFavoritePharmacyModel.getIsFavorited());
        }
    }

    public void registerPressed(@Nullable PopupWindow popupWindow) {
        Activity hostingActivity = getHostingActivity();
        dismissPopupAndShowAuthenticate(hostingActivity,
                popupWindow,
                ActionPromptActivity.CONTENT_TYPE_SIGN_UP);
    }

    /**
     * Does nothing when the fragment is detached or has no hosting activity. Confirming the dialog
     * marks the user signed out before opening the welcome screen.
     */
    @Override
    public void sessionTimeout() {
        if (!FragmentUtils.isFragmentAttached(this)) {
            return;
        }

        if (getHostingActivity() == null) {
            return;
        }

        ErrorUtils.showSessionTimeoutDialog(getHostingActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferencesHelper.setSignedIn(false);

                if (getHostingActivity() != null) {
                    Interaction.startWelcomeActivity(getHostingActivity());
                }
            }
        });
    }

    /**
     * The popup is dismissed even when no hosting activity is available to start sharing.
     */
    public void sharePressed(@Nullable PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (getHostingActivity() != null) {
            Interaction.startShareActivity(getHostingActivity(),
                    getContext().getString(R.string.share_prompt),
                    getContext().getString(R.string.share_url),
                    getContext().getString(R.string.share_subject));
        }
    }

    /**
     * Override this method in any subclasses to handle whether share should be a part of contextual menu.
     *
     * @return True if share option should be a part of contextual menu.
     */
    protected boolean shouldShowShareOption() {
        return false;
    }

    public void signInPressed(@Nullable PopupWindow popupWindow) {
        Activity hostingActivity = getHostingActivity();
        dismissPopupAndShowAuthenticate(hostingActivity,
                popupWindow,
                ActionPromptActivity.CONTENT_TYPE_SIGN_IN);
    }
}
