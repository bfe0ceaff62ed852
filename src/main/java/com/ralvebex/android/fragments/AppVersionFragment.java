/*
 * Shows the app's version and, when one is available, its release date, and reports a screen view
 * to analytics on each resume. Both values come from AppUtils and are formatted into string
 * resources.
 */
package com.ralvebex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.utils.AppUtils;

/**
 * Fragment showing the application version and release date
 */
public class AppVersionFragment extends HostingActivityAccessorFragment {

    /**
     * Fragment tag
     */
    public static final String FRAGMENT_TAG = "AppVersionFragment";

    /**
     * Returns new instance of AppVersionFragment
     *
     * @return New instance of AppVersionFragment
     */
    public static AppVersionFragment newInstance() {
        final AppVersionFragment fragment = new AppVersionFragment();
        // This fragment reads no arguments; the empty bundle is still attached as in the other
        // fragments.
        final Bundle args = new Bundle();

        // set arguments
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsTag() {
        return "Application Version";
    }

    @Override
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_version, container, false);

        // show release date only when it is known
        TextView releaseDateText = (TextView) view.findViewById(R.id.text_release_date);
        // May be null, in which case the release date line is hidden entirely.
        String releaseDate = AppUtils.getAppCompileDate();

        if (releaseDate != null) {
            releaseDateText.setVisibility(View.VISIBLE);
            releaseDateText.setText(String.format(getString(R.string.label_help_release_date), releaseDate));
        } else {
            releaseDateText.setVisibility(View.GONE);
        }

        TextView versionText = (TextView) view.findViewById(R.id.text_version);
        // The unknown label is handed in as the fallback for when no version can be obtained.
        String version = AppUtils.getAppVersion(getActivity(), getString(R.string.label_help_unknown));
        versionText.setText(getString(R.string.template_help_version, version));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so coming back to this screen counts as a new view.
        RalveBexApplication.getRalveBexApplicationContext().tagScreen(getAnalyticsTag());
    }
}
