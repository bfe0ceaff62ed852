/*
 * Each row in ROW_IDS gets this fragment as its click listener, and onClick dispatches on the view
 * id. Topics and FAQ start HelpActivity with a page address and a title, while contact and tour
 * push fragments onto the hosting activity's stack. The options menu is replaced by the security
 * menu, and OptionsMenuHandler sees each selected item before the superclass does.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.activities.FragmentsStackHostingActivity;
import com.ralvebex.android.constants.HelpUrls;
import com.ralvebex.android.utils.Interaction;

/**
 * The help section: help topics and the FAQ as help pages, contact with support, the app tour,
 * security and privacy (app guide 9, from the security menu).
 */
public class HelpChooserFragment extends GenericSectionFragment implements View.OnClickListener {

    /**
     * Every id must be in fragment_help_chooser, or findViewById returns null and onCreateView
     * throws; a new row also needs a case in onClick.
     */
    private static final int[] ROW_IDS = {R.id.row_help_topics, R.id.row_help_faq, R.id.row_help_contact,
            R.id.row_help_tour};

    public static HelpChooserFragment newInstance() {
        final HelpChooserFragment fragment = new HelpChooserFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Support";
    }

    @Override
    public int getSectionIconRes() {
        // Together with getTitleResId, read by GenericSectionFragment.onResume to set the toolbar
        // title and logo.
        return R.drawable.action_bar_icon_support;
    }

    @Override
    public int getTitleResId() {
        return R.string.help_chooser_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_chooser, container, false);
        for (int id : ROW_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the toolbar title is already set when the screen is
        // tagged.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }

    @Override
    public void onClick(View v) {
        final FragmentsStackHostingActivity activity = getHostingActivity();
        // Clicks that arrive while detached are dropped.
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.row_help_topics:
                Interaction.startHelpActivity(activity, HelpUrls.HELP_TOPICS, R.string.help_chooser_topics);
                break;
            case R.id.row_help_faq:
                Interaction.startHelpActivity(activity, HelpUrls.FAQ, R.string.help_chooser_faq);
                break;
            case R.id.row_help_contact:
                addFragmentOnHostingActivity(ContactFragment.newInstance(), ContactFragment.FRAGMENT_TAG);
                break;
            case R.id.row_help_tour:
                addFragmentOnHostingActivity(AppTourFragment.newInstance(false), AppTourFragment.FRAGMENT_TAG);
                break;
            // Not reached while only ROW_IDS rows have this listener.
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Security and privacy come from the security menu, which OptionsMenuHandler answers.
        menu.clear();
        // clear() drops items added before this call, so only the security menu shows.
        inflater.inflate(R.menu.menu_security, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mOptionsMenuHandler.onOptionsItemSelected(item, this) || super.onOptionsItemSelected(item);
    }
}
