/*
 * List dialog for picking one value of a single drug setting (type, form, dosage, quantity, days
 * supply, insurance or location) from a list of strings. newInstance packs the items, title,
 * current position and setting kind into arguments, which onCreate unpacks. onCreateView then
 * builds the adapter with the current row marked and scrolled into view, a single-line uppercase
 * title and a Cancel button. On attach the fragment tagged "DrugDetailsFragment" becomes the
 * listener if found, and each row tap is reported to it with the position, the setting and this
 * dialog. Selection does not close the dialog; only Cancel does.
 */
package com.ralvebex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvebex.android.RalveBexApplication;
import com.ralvebex.android.R;
import com.ralvebex.android.adapters.DrugSettingsAdapter;
import com.ralvebex.android.interfaces.OnItemClickListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DrugDetailsSettingFragment extends ListDialogFragment
        implements OnItemClickListener {

    /**
     * Source-retained, so it only lets lint limit setting parameters to the seven constants below
     * and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DRUG_SETTING_TYPE, DRUG_SETTING_FORM, DRUG_SETTING_DOSAGE, DRUG_SETTING_QUANTITY,
             DRUG_SETTING_DAYS_SUPPLY, DRUG_SETTING_INSURANCE, DRUG_SETTING_LOCATION})
    public @interface DrugSetting {

    }

    public static final int DRUG_SETTING_TYPE = 0;
    public static final int DRUG_SETTING_FORM = 1;
    public static final int DRUG_SETTING_DOSAGE = 2;
    public static final int DRUG_SETTING_QUANTITY = 3;
    public static final int DRUG_SETTING_DAYS_SUPPLY = 4;
    public static final int DRUG_SETTING_INSURANCE = 5;
    public static final int DRUG_SETTING_LOCATION = 6;

    /**
     * The dialog itself is passed along because onItemClick never dismisses it.
     */
    public interface SettingsItemSelectedListener {

        void onSettingsItemSelected(int newItemPosition, @DrugSetting int drugSetting, DialogFragment dialog);

    }

    private ArrayList<String> mItems;
    /**
     * Row marked and scrolled to when the view is built; row taps do not change it.
     */
    private int mSelectedPosition;

    @DrugSetting
    private int mDrugSetting;

    private String mTitle;
    private SettingsItemSelectedListener mListener;

    static DrugDetailsSettingFragment newInstance(
            @NonNull ArrayList<String> items,
            @NonNull String title,
            int selectedPosition,
            @DrugSetting int drugSetting) {
        DrugDetailsSettingFragment fragment = new DrugDetailsSettingFragment();

        Bundle args = new Bundle();
        args.putSerializable("com.ralvebex.android.EXTRA.ITEMS", items);
        args.putString("com.ralvebex.android.EXTRA.TITLE", title);
        args.putInt("com.ralvebex.android.EXTRA.CURRENT_ITEM", selectedPosition);
        args.putInt("com.ralvebex.android.EXTRA.DRUG_SETTING", drugSetting);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If no fragment has that tag, mListener stays null and taps are ignored unless
        // setSettingsItemSelectedListener is called; each re-attach repeats the lookup.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DrugDetailsFragment parent = (DrugDetailsFragment) manager.findFragmentByTag("DrugDetailsFragment");
        if (parent != null) {
            setSettingsItemSelectedListener(parent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raw cast of the serialized list; newInstance stores an ArrayList of strings under this
        // key.
        mItems = (ArrayList) getArguments().getSerializable("com.ralvebex.android.EXTRA.ITEMS");
        mTitle = getArguments().getString("com.ralvebex.android.EXTRA.TITLE");
        mSelectedPosition = getArguments().getInt("com.ralvebex.android.EXTRA.CURRENT_ITEM");
        mDrugSetting = getArguments().getInt("com.ralvebex.android.EXTRA.DRUG_SETTING");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Java assertions are normally disabled on Android, so these checks do not stop execution.
        assert v != null : "DrugDetailsSettingsFragment: createView failed";

        DrugSettingsAdapter adapter = new DrugSettingsAdapter(this);
        adapter.setItems(mItems);
        adapter.setSelectedItem(mSelectedPosition);

        setAdapter(adapter);

        assert mRecyclerView != null;
        // Scrolls after setAdapter so the marked row is visible when the dialog opens.
        mRecyclerView.scrollToPosition(mSelectedPosition);

        addTitleView(R.layout.layout_list_dialog_title_single_line);

        // Looked up after addTitleView so the title label can be found in v.
        TextView titleLabel = ButterKnife.findById(v, R.id.label_dialog_title);
        if (mTitle != null) {
            // toUpperCase uses the default locale.
            titleLabel.setText(mTitle.toUpperCase());
        }

        titleLabel.setTypeface(RalveBexApplication.OPEN_SANS_REGULAR);

        addButton(getString(R.string.button_cancel),
                  ContextCompat.getColor(getContext(), R.color.blue_denim),
                  false,
                  false,
                  new View.OnClickListener() {

                      @Override
                      public void onClick(View view) {
                          animatedDismiss();
                      }
                  });

        return v;
    }

    @Override
    public void onItemClick(int selectedPosition) {
        // Without a listener, a tap does nothing and the dialog stays open.
        if (mListener != null) {
            mListener.onSettingsItemSelected(selectedPosition, mDrugSetting, this);
        }
    }

    public void setSettingsItemSelectedListener(SettingsItemSelectedListener listener) {
        mListener = listener;
    }

}
