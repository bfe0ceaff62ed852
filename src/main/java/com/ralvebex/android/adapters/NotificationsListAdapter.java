package com.ralvebex.android.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.api.Results;
import com.ralvebex.android.fragments.NotificationDetailsFragment;
import com.ralvebex.android.fragments.NotificationsFragment;
import com.ralvebex.android.utils.DatasetEmptinessObserver;

import java.util.ArrayList;

/**
 * The rows of the notification inbox: each shows the subject, in bold while unread, and its age
 * (or date). A tap opens the notification's details on top of the inbox. After every change of
 * the list the observer is told whether it is empty.
 */
public class NotificationsListAdapter extends ArrayAdapter<Results.NotificationResult> {

    @NonNull
    private final NotificationsFragment mFragment;
    @Nullable
    private final DatasetEmptinessObserver mObserver;

    /**
     * The coordinator is accepted for the inbox's snackbars; no row action needs one yet.
     */
    public NotificationsListAdapter(@NonNull ArrayList<Results.NotificationResult> items,
                                    @NonNull NotificationsFragment fragment,
                                    @Nullable CoordinatorLayout coordinator,
                                    @Nullable DatasetEmptinessObserver observer) {
        super(fragment.getActivity(), R.layout.list_item_notification, items);
        mFragment = fragment;
        mObserver = observer;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mObserver != null) {
            mObserver.onDatasetChanged(getCount() == 0);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_notification, parent, false);
        }
        final Results.NotificationResult item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.label_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.label_subtitle);

        title.setText(item.subject);
        title.setTypeface(item.is_read ? RalveBexApplication.OPEN_SANS_REGULAR : RalveBexApplication.OPEN_SANS_BOLD);
        subtitle.setText(TextUtils.isEmpty(item.age) ? item.date : item.age);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inbox reloads in onBackOnTop, so the read state shows on return.
                mFragment.addFragmentOnHostingActivity(NotificationDetailsFragment.newInstance(item),
                        NotificationDetailsFragment.FRAGMENT_TAG);
            }
        });
        return convertView;
    }
}
