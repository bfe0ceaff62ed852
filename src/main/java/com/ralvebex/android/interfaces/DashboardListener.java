/*
 * Callbacks a dashboard host receives for item selection and sign-in changes.
 */
package com.ralvebex.android.interfaces;

public interface DashboardListener
{
    void onDashboardItemSelected(final int dashboardItem);

    void onDashboardSignInStatusChange();
}
