package com.ralvebex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.ActionPromptActivity;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.api.ApiClient;
import com.ralvebex.android.api.ResponseAware;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.decorators.NavigationItemDecoration;
import com.ralvebex.android.handlers.OptionsMenuHandler;
import com.ralvebex.android.utils.Interaction;
import com.ralvebex.android.utils.PreferencesHelper;
import com.ralvebex.android.utils.TagEventUtils;

/**
 * The drawer of MainActivity: a header with the signed-in user, the sections 0 to 7 that
 * MainActivity switches on, and a sign-in/sign-out row, which is the internal position 8.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the hosting activity; told about sections 0 to 7 only.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    static final int POSITION_SIGN_IN_OUT = 8;

    /**
     * Section labels, in MainActivity's order.
     */
    private static final int[] SECTION_TITLES = {R.string.nav_drawer_dashboard, R.string.nav_drawer_search,
            R.string.nav_drawer_my_medications, R.string.nav_drawer_my_pharmacies, R.string.nav_drawer_messages,
            R.string.nav_drawer_my_rx_card, R.string.nav_drawer_help, R.string.nav_drawer_settings};

    @Nullable @Bind(R.id.button_sign_in_out)    Button      mButtonSignInOut;
    @Nullable @Bind(R.id.label_user_name)       TextView    mLabelUserName;
    @Nullable @Bind(R.id.label_user_email)      TextView    mLabelUserEmail;

    @Nullable
    private NavigationDrawerCallbacks mCallbacks;
    @Nullable
    private ActionBarDrawerToggle mDrawerToggle;
    @Nullable
    private DrawerLayout mDrawerLayout;
    @Nullable
    private View mFragmentContainerView;
    @Nullable
    private SectionsAdapter mAdapter;

    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;

    /**
     * The user's name from the last who-am-I answer; the e-mail is kept in PreferencesHelper.
     */
    @Nullable
    private String mUserName;

    /**
     * The sign-in state the header last showed; null before it was shown.
     */
    @Nullable
    private Boolean mShownSignedIn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationDrawerCallbacks) {
            mCallbacks = (NavigationDrawerCallbacks) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ButterKnife.bind(this, view);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview_navigation);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new NavigationItemDecoration(getContext(), R.drawable.navigation_divider));
        mAdapter = new SectionsAdapter();
        list.setAdapter(mAdapter);

        if (mButtonSignInOut != null) {
            mButtonSignInOut.setOnClickListener(new SignInOutClickListener(this));
        }
        showUser();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        mAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Sign-in happens in another activity, so the header follows it when the drawer comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mShownSignedIn == null || mShownSignedIn != PreferencesHelper.isSignedIn()) {
            onSignInStatusChange();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Called by the activity once its toolbar is the action bar. A fresh start selects the current
     * section (the dashboard); a restored activity keeps the fragment it restored.
     *
     * @param fragmentId   id of this fragment's view in the activity's layout
     * @param drawerLayout the layout that holds the drawer
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        if (!mFromSavedInstanceState) {
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Nullable
    private ActionBar getActionBar() {
        Activity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    /**
     * Positions 0 to 7 open a section; position 8 signs in or out and keeps the current section.
     */
    void selectItem(int position) {
        closeDrawer();
        if (position == POSITION_SIGN_IN_OUT) {
            signInOrOut();
            return;
        }
        highlightSelection(position);
        if (position == 1) {
            TagEventUtils.setSearchScreenReference("Menu");
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Marks the section as the current one without opening it.
     */
    public void highlightSelection(int section) {
        mCurrentSelectedPosition = section;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * With a back stack the home button shows Up, which goes to the activity's
     * onOptionsItemSelected, and the drawer is locked shut; at the root it shows the drawer icon.
     */
    public void showNavDrawerIndicator(boolean show) {
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(show);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    GravityCompat.START);
        }
    }

    /**
     * True only for the home item while the drawer icon shows; every other item is left to the
     * fragments' menus.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the header and the sign-in/sign-out row after a sign-in or sign-out; a sign-out
     * lands on the dashboard, so no screen keeps the signed-out account's data.
     */
    public void onSignInStatusChange() {
        if (!PreferencesHelper.isSignedIn() && mCurrentSelectedPosition != 0) {
            selectItem(0);
        }
        reloadWhoAmIData(false);
    }

    /**
     * Shows the stored user at once and, when signed in, asks the server who the user is: the
     * user id, e-mail and partner go into PreferencesHelper (the partner key also tells the
     * dashboard to update its co-brand logo).
     *
     * @param refresh true on a fresh start of the main screen: the partner counts as not known
     *                until the server answers
     */
    public void reloadWhoAmIData(boolean refresh) {
        if (!PreferencesHelper.isSignedIn()) {
            mUserName = null;
        } else {
            if (refresh) {
                RalveBexApplication.getRalveBexApplicationContext().setB2bPartnerNameIsNotKnown();
            }
            ApiClient.getWhoAmI(new ResponseAware<Results.WhoAmIResult>(this) {
                @Override
                public void onSuccess(Results.WhoAmIResult result) {
                    PreferencesHelper.setSavedUserId(result.user_id);
                    if (result.email != null) {
                        PreferencesHelper.setSavedEmail(result.email);
                    }
                    PreferencesHelper.setB2bPartnerName(result.b2b_partner_name);
                    PreferencesHelper.setB2bPartnerKey(getContext(), result.b2b_partner_key);
                    mUserName = TextUtils.join(" ", new String[]{result.first_name == null ? "" : result.first_name,
                            result.last_name == null ? "" : result.last_name}).trim();
                    showUser();
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    super.onFailure(statusCode, message);
                    RalveBexApplication.getRalveBexApplicationContext().setB2bPartnerNameIsNotKnown();
                }
            });
        }
        showUser();
    }

    private void showUser() {
        boolean signedIn = PreferencesHelper.isSignedIn();
        mShownSignedIn = signedIn;
        if (mButtonSignInOut != null) {
            mButtonSignInOut.setText(signedIn ? R.string.nav_drawer_sign_out : R.string.nav_drawer_sign_in);
        }
        if (mLabelUserName != null) {
            mLabelUserName.setText(signedIn ? mUserName : null);
            mLabelUserName.setVisibility(signedIn && !TextUtils.isEmpty(mUserName) ? View.VISIBLE : View.GONE);
        }
        if (mLabelUserEmail != null) {
            String email = signedIn ? PreferencesHelper.getSavedEmail() : null;
            mLabelUserEmail.setText(email);
            mLabelUserEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Signed out, the row opens the sign-in prompt; signed in, it signs out as the dashboard's menu
     * does, from the screen that shows.
     */
    private void signInOrOut() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!PreferencesHelper.isSignedIn()) {
            Interaction.startActionPromptActivity(activity, ActionPromptActivity.CONTENT_TYPE_SIGN_IN, false, "Menu");
        } else {
            new OptionsMenuHandler().signOut(((FragmentsStackHostingActivity) activity).getCurrentFragment());
        }
    }

    /**
     * One text row per section; the current section is highlighted.
     */
    private class SectionsAdapter extends RecyclerView.Adapter<SectionHolder> {
        @Override
        public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SectionHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_navigation, parent, false));
        }

        @Override
        public void onBindViewHolder(SectionHolder holder, int position) {
            TextView label = (TextView) holder.itemView;
            label.setText(SECTION_TITLES[position]);
            holder.itemView.setSelected(position == mCurrentSelectedPosition);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(label.getContext(),
                    position == mCurrentSelectedPosition ? R.color.blue_cell_highlight_light : R.color.white));
        }

        @Override
        public int getItemCount() {
            return SECTION_TITLES.length;
        }
    }

    private class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SectionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectItem(position);
            }
        }
    }
}
